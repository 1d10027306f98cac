/*
 * Tracks one page's load state by repeatedly scanning its window view tree. Each scanView walk
 * sorts views into content that counts as shown and placeholders or empty content, then asks
 * RectCoverageCalc whether the shown content covers enough of the area between the status and
 * navigation bars. A scan that returns true fixes the status (normal or timeout) and its time, and
 * getVisibleTime measures from construction to that moment. Requests passed to addRequest let a
 * page with no empty content count as normal once every still-reachable request has finished.
 */
package com.networkbench.agent.impl.pagescan;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.R;
import com.networkbench.agent.impl.data.type.TrackedRequest;
import com.networkbench.agent.impl.floatbtnmanager.RootViewInfo;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.harvest.HarvestConfiguration;
import com.networkbench.agent.impl.instrumentation.NBSViewStatus;
import com.networkbench.agent.impl.session.screen.NBSScreenRecordingUtil;
import com.networkbench.agent.impl.session.screen.NBSViewHelper;
import com.networkbench.agent.impl.util.Logger;
import com.networkbench.agent.impl.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewStatusCalculator {

    private static final String TAG = "ViewStatusCalc";
    /**
     * Moves from unknown to timeout or normal through scanView, or to interrupt through
     * markInterrupted, which overwrites whatever was set.
     */
    private PageStatus status = PageStatus.PAGE_STATUS_UNKNOWN;
    /**
     * Both clocks start at construction, so the timeout counts from when the calculator is made,
     * not from the first scan.
     */
    private long startTime = System.currentTimeMillis();
    private long statusChangeTime;
    private PageCalc coverageCalc = new RectCoverageCalc();
    private long firstCheckTime = startTime;
    /**
     * Per-scan list, filled during the tree walk with weak references to views tagged invalid or
     * to empty text, image and web views; it is cleared at every scan start and end.
     */
    private List<WeakReference<View>> disabledViews = new ArrayList<>();
    /**
     * Loaded once at construction, so configuration changes reach only calculators created
     * afterwards.
     */
    private List<String> viewClassWhitelist = loadWhitelist();
    /**
     * Never reset, so once any scan finds a focused EditText, every later scan that reaches the
     * coverage step ends as normal.
     */
    private boolean hasFocusedInput = false;
    /**
     * Both bar heights are found during the walk, before checkCoverage runs in the same scan, and
     * stay 0 until their background views are visited.
     */
    private int statusBarHeight;
    private int navigationBarHeight;
    private List<WeakReference<TrackedRequest>> trackedRequests = new ArrayList<>();
    private int timeoutMs;

    public ViewStatusCalculator(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public boolean scanView(View decorView) {
        disabledViews.clear();

        // Timeout is checked first, so even a null root gives true; example: timeout 5000, built
        // at t=0, a scan at t=5001 sets TIMEOUT.
        if (isTimedOut()) {
            status = PageStatus.PAGE_STATUS_TIMEOUT;
            statusChangeTime = System.currentTimeMillis();
            Logger.debug(TAG, "page visible has timeout");
            return true;
        }

        // A missing or unmeasured root returns false so the scheduler keeps polling.
        if (decorView == null || decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return false;
        }

        if (!isVisibleOnScreen(decorView)) {
            Logger.debug(TAG, "decorView is not visible");
            return false;
        }

        if (decorView instanceof ViewGroup) {
            if (!hasChildren((ViewGroup) decorView)) {
                Logger.debug(TAG, "decorView has no child");
                return false;
            }
        }

        List<View> validViews = collectValidViews(decorView);
        List<Rect> validRects = new ArrayList<>();
        for (View view : validViews) {
            validRects.add(NBSViewHelper.getVisibleRect(view));
        }

        List<Rect> disabledRects = new ArrayList<>();
        for (WeakReference<View> viewRef : disabledViews) {
            disabledRects.add(NBSViewHelper.getVisibleRect(viewRef.get()));
        }
        Logger.debug(TAG, "avalidRects size:" + validRects.size() + ", disableRects size:" + disabledRects.size());

        // The area passed excludes both bars, e.g. a 2400-pixel root with 80 and 120 pixel bars is
        // judged against 2200 rows.
        boolean isNormal = coverageCalc.checkCoverage(
                validRects,
                disabledRects,
                decorView.getWidth(),
                decorView.getHeight() - statusBarHeight - navigationBarHeight);

        // Three routes to normal: enough coverage, a focused input field, or no empty content seen
        // while all tracked requests are done; coverage is computed first in every case, so the
        // stored percent is refreshed.
        if (isNormal || hasFocusedInput || (disabledViews.size() == 0 && allRequestsComplete())) {
            markNormal();
            disabledViews.clear();
            return true;
        }

        disabledViews.clear();
        return false;
    }

    private boolean hasChildren(ViewGroup viewGroup) {
        if (viewGroup == null) return false;
        return viewGroup.getChildCount() > 0;
    }

    private void markNormal() {
        status = PageStatus.PAGE_STATUS_NORMAL;
        statusChangeTime = System.currentTimeMillis();
    }

    /**
     * Walks the tree depth first; a view that counts as content is added whole and its children
     * are not visited, while a ViewGroup that does not count has each child walked in turn.
     */
    private List<View> collectValidViews(View view) {
        List<View> validViews = new ArrayList<>();

        if (view == null) {
            return validViews;
        }
        // Gone, invisible or fully clipped views are skipped together with their whole subtree.
        if (!isVisibleOnScreen(view)) {
            Logger.debug(TAG, "view is not visible, skip calc rect view is:" + view);
            return validViews;
        }

        // The tag overrides class checks, compared case-insensitively: invalid marks the view as
        // empty content, ignore drops its subtree, valid counts it whole; any other value falls
        // through to the normal checks.
        Object statusTag = view.getTag(R.string.view_status_tag);
        if (statusTag != null) {
            if (statusTag.toString().equalsIgnoreCase(NBSViewStatus.VIEW_STATUS_INVALID.getViewStatusValue())) {
                disabledViews.add(new WeakReference<>(view));
                return validViews;
            } else if (statusTag.toString().equalsIgnoreCase(NBSViewStatus.VIEW_STATUS_IGNORE.getViewStatusValue())) {
                return validViews;
            } else if (statusTag.toString().equalsIgnoreCase(NBSViewStatus.VIEW_STATUS_VALID.getViewStatusValue())) {
                validViews.add(view);
                return validViews;
            }
        }

        if (isValidView(view)) {
            validViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                validViews.addAll(collectValidViews(viewGroup.getChildAt(i)));
            }
        }
        return validViews;
    }

    private boolean isVisibleOnScreen(View target) {
        return target.getVisibility() == View.VISIBLE && target.getGlobalVisibleRect(new Rect());
    }

    /**
     * Besides answering, this records bar heights and adds empty content views to disabledViews.
     */
    private boolean isValidView(View view) {
        if (view == null) {
            return false;
        }

        // The content check runs first, so a TextView holding text counts before the ViewGroup and
        // bar checks below.
        if (isViewClassAllowed(view)) {
            return true;
        }

        // Returning false for a ViewGroup lets the caller descend into its children.
        if (view instanceof ViewGroup || view instanceof ViewStub) {
            return false;
        }

        if (view.getId() == android.R.id.statusBarBackground) {
            statusBarHeight = view.getHeight();
            return false;
        } else if (view.getId() == android.R.id.navigationBarBackground) {
            navigationBarHeight = view.getHeight();
            return false;
        } else if (isContentView(view)) {
            disabledViews.add(new WeakReference<>(view));
        }
        return false;
    }

    /**
     * Text, image and web views are treated as content slots; the two extra WebView classes are
     * matched by name so they need not be on the classpath.
     */
    private boolean isContentView(View view) {
        if (view instanceof ViewStub) {
            return false;
        }

        if (view instanceof EditText || view instanceof TextView || view instanceof ImageView) {
            return true;
        }

        if ((view instanceof WebView) || isInstanceOfClass(view, "com.tencent.smtt.sdk.WebView") || isInstanceOfClass(view, "com.uc.webview.export.WebView")) {
            return true;
        }

        return false;
    }

    private boolean isViewClassAllowed(View view) {
        try {
            if (view instanceof ViewStub) {
                return false;
            }

            // A focused EditText counts at once and sets hasFocusedInput; an unfocused one falls
            // into the TextView branch, so it counts only when it holds text.
            if (view instanceof EditText && view.hasFocus()) {
                hasFocusedInput = true;
                return true;
            }

            if (view instanceof TextView) {
                if (((TextView) view).getText() != null && ((TextView) view).getText().length() > 0) {
                    return true;
                }
            } else if (view instanceof ImageView) {
                if (hasBitmapDrawable((ImageView) view)) {
                    return true;
                }
            } else if ((view instanceof WebView) || isInstanceOfClass(view, "com.tencent.smtt.sdk.WebView") || isInstanceOfClass(view, "com.uc.webview.export.WebView")) {
                return true;
            }

            // The whitelist is also reached by views that failed the branches above, so an empty
            // TextView still counts if its class is listed.
            for (String viewClassName : viewClassWhitelist) {
                if (isInstanceOfClass(view, viewClassName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "error in isViewClassAvalid", e);
        }

        return false;
    }

    /**
     * Only these drawable types count as a loaded image; any other drawable type leaves the
     * ImageView as empty content.
     */
    private boolean hasBitmapDrawable(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable != null && (drawable instanceof BitmapDrawable ||
                drawable instanceof TransitionDrawable ||
                drawable instanceof NinePatchDrawable ||
                drawable instanceof AnimationDrawable ||
                drawable instanceof PictureDrawable);
    }

    /**
     * The class is looked up by name on every call, and a name that cannot be loaded gives false.
     */
    private boolean isInstanceOfClass(View view, String className) {
        try {
            if (Class.forName(className).isAssignableFrom(view.getClass())) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            // class is not on the classpath
        }
        return false;
    }

    /**
     * Returns the first root view whose class name NBSScreenRecordingUtil accepts as a decor view,
     * or null when none matches.
     */
    private View findDecorView() {
        List<RootViewInfo> rootViews = NBSViewHelper.getRootViews();

        RootViewInfo decorViewRoot = null;
        for (int i = 0; i < rootViews.size(); i++) {
            RootViewInfo rootView = rootViews.get(i);
            if (NBSScreenRecordingUtil.isDecorViewClass(rootView.getView().getClass().getName())) {
                decorViewRoot = rootView;
                break;
            }
        }

        return decorViewRoot != null ? decorViewRoot.getView() : null;
    }

    private List<String> loadWhitelist() {
        List<String> viewClassWhitelist = new ArrayList<>(20);

        HarvestConfiguration configuration = Harvest.getInstance().getConfiguration();
        if (configuration == null || StringUtil.isEmpty(configuration.getViewClassWhitelist())) {
            return viewClassWhitelist;
        }

        // How the configured string is split is left to StringUtil.splitToList.
        return StringUtil.splitToList(configuration.getViewClassWhitelist());
    }

    public long getVisibleTime() {
        // statusChangeTime stays 0 until a status is set, making the difference negative, which
        // clamps to 0; example: built at 1000, normal at 1800, gives 800.
        long visibleTime = statusChangeTime - startTime;
        return visibleTime <= 0 ? 0 : visibleTime;
    }

    public int getCoveragePercent() {
        return coverageCalc.getCoveragePercent();
    }

    public int getStatus() {
        return status.getStatusCode();
    }

    private boolean isTimedOut() {
        // firstCheckTime is set from the clock at construction, so the positive check holds for
        // any real start time.
        return firstCheckTime > 0 && System.currentTimeMillis() - firstCheckTime > timeoutMs;
    }

    public void markInterrupted() {
        status = PageStatus.PAGE_STATUS_INTERRUPT;
        statusChangeTime = System.currentTimeMillis();
    }

    private boolean allRequestsComplete() {
        // A request already garbage collected counts as finished, and an empty list counts as all
        // complete.
        for (WeakReference<TrackedRequest> requestRef : trackedRequests) {
            TrackedRequest request = requestRef.get();
            if (request != null && !request.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null requests are dropped; references are only added, never pruned.
     */
    public void addRequest(TrackedRequest request) {
        if (request != null) {
            trackedRequests.add(new WeakReference<>(request));
        }
    }

    /**
     * Because the timeout counts from construction, lowering it can make the very next scan time
     * out.
     */
    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
