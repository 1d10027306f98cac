/*
 * Serializable settings bag that the host puts into the launch intent under EXTRA_OPTIONS.
 * PluginWebViewActivity reads it once in onCreate to drive the toolbar, web settings, cookies and
 * back handling. There are no defaults beyond Java's, so unset booleans are false, strings null
 * and colors 0.
 */
package com.sylarix.zjtest.xincheng.webview;

import java.io.Serializable;

public class PluginWebViewOptions implements Serializable {

    /**
     * Fixed so the serialized form stays readable between builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_OPTIONS = "pluginWebViewOptions";

    /**
     * Must be non-empty, or the activity finishes without loading anything.
     */
    private String entryUrl;

    private String title;

    /**
     * Color ints are applied directly, so the default 0 is fully transparent.
     */
    private int barColor;

    private int fontColor;

    /**
     * "1" shows back, "2" shows close and "3" shows both; null or any other value shows neither.
     */
    private String iconMode;

    private boolean showLocationBar;

    private boolean showZoomControls;

    private boolean hidden;

    /**
     * When false, back always closes the page, even if web history exists.
     */
    private boolean hardwareBackEnabled;

    private boolean mediaPlaybackRequiresUserGesture;

    private boolean shareEnabled;

    /**
     * Takes precedence over clearSessionCache; both act on the process-wide cookie store when the
     * web view is configured.
     */
    private boolean clearAllCache;

    private boolean clearSessionCache;

    /**
     * Replaces the whole user agent and wins over appendUserAgent, which is joined with no
     * separator.
     */
    private String overrideUserAgent;

    private String appendUserAgent;

    /**
     * Forwarded verbatim as the "jsonobject" extra of the share broadcast.
     */
    private String sourceJson;

    public String getEntryUrl() {
        return entryUrl;
    }

    public void setEntryUrl(String entryUrl) {
        this.entryUrl = entryUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getIconMode() {
        return iconMode;
    }

    public void setIconMode(String iconMode) {
        this.iconMode = iconMode;
    }

    public boolean isShowLocationBar() {
        return showLocationBar;
    }

    public void setShowLocationBar(boolean showLocationBar) {
        this.showLocationBar = showLocationBar;
    }

    public boolean isShowZoomControls() {
        return showZoomControls;
    }

    public void setShowZoomControls(boolean showZoomControls) {
        this.showZoomControls = showZoomControls;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHardwareBackEnabled() {
        return hardwareBackEnabled;
    }

    public void setHardwareBackEnabled(boolean hardwareBackEnabled) {
        this.hardwareBackEnabled = hardwareBackEnabled;
    }

    public boolean isMediaPlaybackRequiresUserGesture() {
        return mediaPlaybackRequiresUserGesture;
    }

    public void setMediaPlaybackRequiresUserGesture(boolean mediaPlaybackRequiresUserGesture) {
        this.mediaPlaybackRequiresUserGesture = mediaPlaybackRequiresUserGesture;
    }

    public boolean isClearAllCache() {
        return clearAllCache;
    }

    public void setClearAllCache(boolean clearAllCache) {
        this.clearAllCache = clearAllCache;
    }

    public boolean isClearSessionCache() {
        return clearSessionCache;
    }

    public void setClearSessionCache(boolean clearSessionCache) {
        this.clearSessionCache = clearSessionCache;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public String getOverrideUserAgent() {
        return overrideUserAgent;
    }

    public void setOverrideUserAgent(String overrideUserAgent) {
        this.overrideUserAgent = overrideUserAgent;
    }

    public String getAppendUserAgent() {
        return appendUserAgent;
    }

    public void setAppendUserAgent(String appendUserAgent) {
        this.appendUserAgent = appendUserAgent;
    }

    public String getSourceJson() {
        return sourceJson;
    }

    public void setSourceJson(String sourceJson) {
        this.sourceJson = sourceJson;
    }
}
