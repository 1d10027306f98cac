/*
 * Exercises the page-scan pieces. CustomPageTracker and CustomPageRecorder name and end pages,
 * RectCoverageCalc applies the coverage rule, and ViewStatusScanner with its ViewStatusCalculator
 * judges a laid-out view tree. The tracker, recorder and scanner are shared instances, so the
 * tests undo what they touch: pages are drained with takePages before counting, and the scanner
 * timeout is put back to 5000 ms. scan() starts a background scan and polls the calculator until
 * its status leaves UNKNOWN.
 */
package com.networkbench.agent.impl.pagescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.networkbench.agent.impl.asyncaction.page.CustomPageRecorder;
import com.networkbench.agent.impl.harvest.ScreenNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageScanTest {

    @Test
    public void aCustomPageEndsUnderItsNameAndAnOpenOneWithTheActivity() {
        CustomPageTracker tracker = CustomPageTracker.getInstance();
        // Drains pages left by earlier tests, so that the count at the end covers only this test's
        // two pages.
        CustomPageRecorder.INSTANCE.takePages();
        String id = tracker.startCustomPage();
        // An id that was never returned by startCustomPage does not end the open page, so tracking
        // goes on.
        tracker.endCustomPage("unknown-id", "Checkout");
        assertTrue(tracker.isTracking());
        tracker.endCustomPage(id, "Checkout");
        assertFalse(tracker.isTracking());

        ScreenNameManager.setCurrentActivityName("com.example.CartActivity");
        // This page is started and stopped without a name, so it is recorded under the current
        // activity name. The later end with the old id adds nothing, as the final count of two
        // shows.
        tracker.startCustomPage();
        tracker.stopCurrentPage();
        tracker.endCustomPage(id, "Checkout");

        List<JsonObject> pages = CustomPageRecorder.INSTANCE.takePages();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).toString(), pages.get(0).toString().matches("\\{\"name\":\"Checkout\",\"endTime\":\\d+,\"auto\":false}"));
        assertTrue(pages.get(1).toString(), pages.get(1).toString().startsWith("{\"name\":\"com.example.CartActivity\""));
    }

    @Test
    public void coverageNeedsFourFifthsOfTheWidthAndThreeFifthsOfTheHeight() {
        RectCoverageCalc calc = new RectCoverageCalc();
        List<Rect> none = Collections.emptyList();
        // The union spans columns 0–800 (80% of 1000) and rows 0–600 (60%), exactly the two
        // thresholds. The percent is 80 × 60 / 100 = 48, not the area of the two rects.
        assertTrue(calc.checkCoverage(List.of(new Rect(0, 0, 500, 300), new Rect(400, 250, 800, 600)), none, 1000, 1000));
        assertEquals(48, calc.getCoveragePercent());
        // The second list is taken out of the first: removing rows 0–200 leaves 500 of 1000 rows.
        // That is under three fifths, so the check fails even though the full width is covered.
        assertFalse(calc.checkCoverage(List.of(new Rect(0, 0, 1000, 700)), List.of(new Rect(0, 0, 1000, 200)), 1000, 1000));
    }

    @Test
    public void theScannerReportsAFilledPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setText("Orders");
        ImageView emptyImage = new ImageView(activity);
        root.addView(text);
        root.addView(emptyImage);
        root.layout(0, 0, 1000, 1000);
        text.layout(0, 0, 900, 700);
        emptyImage.layout(0, 900, 100, 1000);

        // The empty image takes its columns and rows out: 800 of 1000 wide, 700 of 1000 high.
        ViewStatusCalculator calc = scan("filled", root);
        assertEquals(PageStatus.PAGE_STATUS_NORMAL.getStatusCode(), calc.getStatus());
        // 56 is 80% of the width times 70% of the height.
        assertEquals(56, calc.getCoveragePercent());
    }

    @Test
    public void theScannerGivesUpAfterTheTimeout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ImageView emptyImage = new ImageView(activity);
        root.addView(emptyImage);
        root.layout(0, 0, 1000, 1000);
        emptyImage.layout(0, 0, 1000, 1000);

        // A root filled only by an empty image never meets the thresholds, so the shortened
        // timeout ends the scan. The timeout is set back afterwards because the scanner instance
        // is shared with the other test.
        ViewStatusScanner.getInstance().setTimeout(200);
        ViewStatusCalculator calc = scan("empty", root);
        ViewStatusScanner.getInstance().setTimeout(5000);
        assertEquals(PageStatus.PAGE_STATUS_TIMEOUT.getStatusCode(), calc.getStatus());
        // The visible time includes the whole 200 ms the scan waited before giving up.
        assertTrue(calc.getVisibleTime() > 200);
    }

    private static ViewStatusCalculator scan(String uuid, FrameLayout root) throws InterruptedException {
        ViewStatusScanner scanner = ViewStatusScanner.getInstance();
        scanner.setRootView(root);
        scanner.startScan(uuid, () -> true);
        ViewStatusCalculator calc = scanner.getScanInfo(uuid);
        // Polls up to 100 × 20 ms, about two seconds. A status still UNKNOWN after that leaves the
        // caller's assertion to fail.
        for (int i = 0; i < 100 && calc.getStatus() == PageStatus.PAGE_STATUS_UNKNOWN.getStatusCode(); i++) {
            Thread.sleep(20);
        }
        return calc;
    }
}
