/*
 * Process-wide singleton that connects frame monitoring to the agent's module lifecycle.
 * initModule registers its FrameListener with FpsThreadMonitor on the main thread, and adding that
 * listener starts frame tracking. Frame histograms then arrive through recordFrames into an
 * FpsDataStore, whose data getModuleData returns once initialization has succeeded. harvestStop
 * detaches the listener and the looper callback, and harvestRestart repeats initialization.
 */
package com.networkbench.agent.impl.performance.fps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.networkbench.agent.impl.format.AgentLog;
import com.networkbench.agent.impl.format.LogUtil;
import com.networkbench.agent.impl.harvest.config.model.HarvestConfiguration;
import com.networkbench.agent.impl.module.AgentModule;
import com.networkbench.agent.impl.performance.fps.listener.FrameObserver;
import com.networkbench.agent.impl.util.AgentContext;
import com.networkbench.agent.impl.util.SafeRunnable;
import com.networkbench.agent.impl.util.concurrent.NamedThreadFactory;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FpsModule implements AgentModule {

    public static final String TAG = "FpsModule";
    private static FpsModule instance;

    final ExecutorService executor;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    private final FrameObserver frameListener = new FrameListener(this);
    volatile FpsDataStore fpsData = new FpsDataStore();

    private FpsModule() {
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("FpsModuleService"));
    }

    public static synchronized FpsModule getInstance() {
        if (instance == null) {
            instance = new FpsModule();
        }
        return instance;
    }

    public FrameObserver getFrameListener() {
        return frameListener;
    }

    @Override
    public void initModule(Context context, AgentLog agentLog, HarvestConfiguration config, int portKeyLimit) {
        // FpsThreadMonitor.init expects the main thread, where Choreographer.getInstance returns
        // the main looper's instance, so calls from other threads post the work there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            initFps();
        } else {
            new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                @Override
                public void tryCatchRun() {
                    initFps();
                }
            });
        }
    }

    private void initFps() {
        try{
            LogUtil.log(TAG, "FpsModuleWrapperinitModule");
            FpsThreadMonitor.getInstance().init();
            FpsThreadMonitor.getInstance().addListener(frameListener);
            // Set only when both calls finish without throwing. After a failed init, getModuleData
            // returns an empty string and harvestStop does nothing.
            initialized.set(true);
        }catch (Throwable tr){
            LogUtil.log(TAG, "FpsModuleWrapperinitModule error:" + tr.getMessage());
        }
    }

    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public String getModuleData() {
        if(initialized.get()){
            return fpsData.getData();
        }else {
            return "";
        }

    }

    @Override
    public void harvestRestart() {
        // The shown initModule ignores the log, config and limit arguments, so nulls and zero are
        // passed.
        initModule(AgentContext.getInstance().getContext(),null,null,0);

    }

    @Override
    public void harvestStop() {
        if (initialized.get()) {
            // Removing the last listener also stops the monitor, and releaseCallback then
            // unregisters the looper dispatch listener.
            FpsThreadMonitor.getInstance().removeListener(frameListener);
            FpsThreadMonitor.getInstance().releaseCallback();
        }

    }

    public void recordFrames(String activityName, HashMap<Integer, Integer> frameCounts, long duration) {
        fpsData.addData(activityName, frameCounts, duration);
    }
}
