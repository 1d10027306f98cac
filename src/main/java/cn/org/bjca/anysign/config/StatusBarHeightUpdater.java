/*
 * Runnable posted to an Activity's content view by BJCAAnySignConfigManager. Once the view is laid
 * out, it measures the window's visible display frame. It then writes the frame's top edge into
 * the manager's package-private statusBarHeight field, replacing the initial -1.
 */
package cn.org.bjca.anysign.config;

import android.graphics.Rect;
import android.view.Window;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
final class StatusBarHeightUpdater implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private final Window window;
        private BJCAAnySignConfigManager configManager;
        StatusBarHeightUpdater(BJCAAnySignConfigManager configManager,Window window) {
            this.window = window;
            this.configManager=configManager;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Filled by getWindowVisibleDisplayFrame with the area not covered by system bars.
            Rect rect = new Rect();
            // 可见区域的顶部即状态栏高度
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The frame's top is the status bar's height in pixels; it is 0 when the window covers
            // the status bar.
            configManager.statusBarHeight =rect.top;
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
