/*
 * Singleton for the capture plugin. getInstance(Context) builds it around the shared base manager
 * and refreshes its application context on every call; after that, the no-argument getInstance
 * returns the same object. The two manifest checks read the app's own PackageInfo and return the
 * entries of the fixed plugin lists that the manifest lacks. Display, buffer and context calls
 * pass straight to the base, and the drawable getters load images by file name through it.
 */
package cn.org.bjca.anysign.android.api.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.org.bjca.anysign.android.api.plugin.CameraActivity;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;

import java.util.ArrayList;

/**
 * 插件（拍照、录音）使用的配置单例。屏幕参数、上下文和缓存交给 {@link BJCAAnySignConfigManager}，
 * 这里只补上插件界面的按钮图片，以及插件需要而应用清单未声明的权限和Activity。
 */
public class ConfigManager {

    /**
     * The manifest is checked against this fixed list; an entry added here is reported by
     * getUnsupportedPermissions whenever the manifest lacks it.
     */
    private static final String[] PLUGIN_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Compared with ActivityInfo.name, which holds the fully qualified class name, so getName() is
     * used rather than the simple name.
     */
    private static final String[] PLUGIN_ACTIVITIES = {CameraActivity.class.getName()};

    /**
     * Shared by all callers; it is created once, under the class lock, in getInstance(Context).
     */
    private static ConfigManager instance;
    private final BJCAAnySignConfigManager base;
    // Only the manifest is read through it, so the application context is enough.
    private Context context;

    private ConfigManager(BJCAAnySignConfigManager base) {
        this.base = base;
    }

    /**
     * synchronized so two first calls cannot build two instances. The base fetched on later calls
     * is not stored: base stays the one passed on the first call.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        BJCAAnySignConfigManager base = BJCAAnySignConfigManager.getInstance(context);
        if (instance == null) {
            instance = new ConfigManager(base);
        }
        // Rewritten on every call, so the last caller's application context is the one
        // getPackageInfo uses.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * getInstance(Context) must have been called first.
     */
    public static ConfigManager getInstance() {
        // The base's result is not used, and this returns null if getInstance(Context) has never
        // run.
        BJCAAnySignConfigManager.getInstance();
        return instance;
    }

    /**
     * @return 插件需要、清单中没有申请的权限
     */
    public ArrayList<String> getUnsupportedPermissions() {
        ArrayList<String> declared = new ArrayList<String>();
        // A NameNotFoundException yields null, and requestedPermissions is null when the manifest
        // requests nothing. In both cases declared stays empty and every plugin permission is
        // reported.
        PackageInfo info = getPackageInfo(PackageManager.GET_PERMISSIONS);
        if (info != null && info.requestedPermissions != null) {
            for (String permission : info.requestedPermissions) {
                declared.add(permission);
            }
        }
        // Example: if the manifest requests only CAMERA, the result is [RECORD_AUDIO].
        return missing(PLUGIN_PERMISSIONS, declared);
    }

    /**
     * @return 插件需要、清单中没有声明的Activity
     */
    public ArrayList<String> getUndeclaredActivities() {
        ArrayList<String> declared = new ArrayList<String>();
        // The GET_ACTIVITIES flag is what fills info.activities; without it, every plugin activity
        // would look undeclared.
        PackageInfo info = getPackageInfo(PackageManager.GET_ACTIVITIES);
        if (info != null && info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                declared.add(activity.name);
            }
        }
        return missing(PLUGIN_ACTIVITIES, declared);
    }

    /**
     * Reads context, so getInstance(Context) or setContext must have run first.
     */
    private PackageInfo getPackageInfo(int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Keeps the order of needed and tests each name with List.contains; an empty needed array
     * gives an empty result.
     */
    private static ArrayList<String> missing(String[] needed, ArrayList<String> declared) {
        ArrayList<String> result = new ArrayList<String>();
        for (String name : needed) {
            if (!declared.contains(name)) {
                result.add(name);
            }
        }
        return result;
    }

    public void clearBuffer() {
        base.clearBuffer();
    }

    public void setContext(Context context) {
        base.setContext(context);
        // Updates both the base and this object's own application context, which the manifest
        // checks read.
        this.context = context.getApplicationContext();
    }

    public void recycle() {
        base.recycle();
    }

    public void saveContext() {
        base.saveContext();
    }

    public void restoreContext() {
        base.restoreContext();
    }

    public int dipToPixel(int dip) {
        return base.dipToPixel(dip);
    }

    public int getScreenWidthPixals() {
        return base.getScreenWidthPixals();
    }

    public int getScreenHeightPixals() {
        return base.getScreenHeightPixals();
    }

    public int getFitPxSize(int a) {
        return base.getFitPxSize(a);
    }

    public boolean isBelow7InchDevice() {
        return base.isBelow7InchDevice();
    }

    public int getSystemBarHeight() {
        return base.getSystemBarHeight();
    }

    // ------------------------ 拍照界面

    public Drawable getCameraShootBtn() {
        // The file name is the only link between a getter and its image, so it must match the name
        // of the image file the base loads.
        return base.loadXsspDrawable("camera_shoot_btn.png");
    }

    public Drawable getCameraCloseBtn() {
        return base.loadXsspDrawable("camera_close_btn.png");
    }

    public Drawable getCameraSwitchBtn() {
        return base.loadXsspDrawable("camera_switch_btn.png");
    }

    // ------------------------ 照片确认界面

    public Drawable getPicPreviewBtnOk() {
        return base.loadXsspDrawable("pic_preview_btn_ok.png");
    }

    public Drawable getPicPreviewBtnOkBg() {
        return base.loadXsspDrawable("pic_preview_btn_ok_bg.png");
    }

    public Drawable getPicPreviewBtnCancel() {
        return base.loadXsspDrawable("pic_preview_btn_cancel.png");
    }

    public Drawable getPicPreviewBtnCancelBg() {
        return base.loadXsspDrawable("pic_preview_btn_cancel_bg.png");
    }

    // ------------------------ 录音对话框

    public Drawable getAudioBackground() {
        return base.loadXsspDrawable("audio_background.png");
    }

    public Drawable getAudioBtnSave() {
        return base.loadXsspDrawable("audio_btn_save.png");
    }

    public Drawable getAudioBtnRecording() {
        return base.loadXsspDrawable("audio_btn_recording.png");
    }

    public Drawable getAudioBtnStopRecording() {
        return base.loadXsspDrawable("audio_btn_stop_recording.png");
    }

    public Drawable getAudioBtnPlay() {
        return base.loadXsspDrawable("audio_btn_play.png");
    }

    public Drawable getAudioBtnStopPlay() {
        return base.loadXsspDrawable("audio_btn_stop_play.png");
    }
}
