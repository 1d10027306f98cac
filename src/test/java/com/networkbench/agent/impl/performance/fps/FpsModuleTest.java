/*
 * Drives FpsModule end to end under Robolectric. After initModule starts FpsThreadMonitor, the
 * main looper's logging lines around each message become a frame, reported to listeners with the
 * current activity name. The probe collects those reports, and dispatch() prints the two lines by
 * hand. The module's data is then polled until its background work has produced a record.
 * harvestStop and harvestRestart show that dispatches are ignored while stopped and counted again
 * after a restart.
 */
package com.networkbench.agent.impl.performance.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Printer;
import android.view.Choreographer;

import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.performance.fps.listener.FrameObserver;
import com.networkbench.agent.impl.util.AgentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FpsModuleTest {
    /**
     * Each reported frame, written as the activity name with " vsync" appended when the dropped
     * flag is set.
     */
    private final List<String> frames = new ArrayList<>();

    private final FrameObserver probe = new FrameObserver() {
        boolean started;
        public boolean isFrameStarted() { return started; }
        public void onFrameStart() { started = true; }
        public void onFrameEnd() { started = false; }

        public void onFrame(String activityName, long frameTimeNs, boolean dropped) {
            frames.add(activityName + (dropped ? " vsync" : ""));
        }
    };

    @Test
    public void mainLooperDispatchesBecomeFramesRecordedPerActivity() throws Exception {
        AgentContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        FpsModule module = FpsModule.getInstance();
        // Before initModule nothing has been collected, so the data is an empty string.
        assertEquals("", module.getModuleData());
        module.initModule(RuntimeEnvironment.getApplication(), null, null, 0);
        FpsThreadMonitor.getInstance().addListener(probe);
        assertTrue(FpsThreadMonitor.getInstance().isStarted());

        ScreenNameManager.setCurrentActivityName("A");
        dispatch();
        // A frame the app draws runs the monitor's frame check, which marks the dispatch end.
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> { });
        // Advancing the looper by 50 ms runs the posted frame callback, which is what marks the
        // next dispatch as a vsync frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        dispatch();
        ScreenNameManager.setCurrentActivityName("B");
        dispatch();
        // One entry per dispatch: A, then A after the drawn frame (marked), then B after the
        // activity name changed.
        assertEquals(List.of("A", "A vsync", "B"), frames);

        String data = "";
        // Waits up to 150 × 20 ms for the module to produce its record. A must appear with an fps
        // figure, and B must not appear yet.
        for (int i = 0; i < 150 && data.isEmpty(); i++) {
            Thread.sleep(20);
            data = module.getModuleData();
        }
        assertTrue(data, data.contains("\"activityName\":\"A\"") && data.contains("\"fps\""));
        assertFalse(data, data.contains("\"B\""));

        module.harvestStop();
        // This dispatch comes after harvestStop, so the probe receives nothing and the count stays
        // at 3.
        dispatch();
        FpsThreadMonitor.getInstance().removeListener(probe);
        assertEquals(3, frames.size());

        module.harvestRestart();
        FpsThreadMonitor.getInstance().addListener(probe);
        // Once restarted and with the probe added again, a dispatch is reported once more, making
        // 4.
        dispatch();
        assertEquals(4, frames.size());
        FpsThreadMonitor.getInstance().removeListener(probe);
        module.harvestStop();
    }

    // Robolectric's main looper runs messages without its logging printer, so the test prints
    // the lines Looper.loop() prints around each message.
    private static void dispatch() {
        // Reads the printer installed on the main looper from Looper's private mLogging field, so
        // the monitor's own printer receives the lines.
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        printer.println(">>>>> Dispatching to Handler");
        printer.println("<<<<< Finished to Handler");
    }
}
