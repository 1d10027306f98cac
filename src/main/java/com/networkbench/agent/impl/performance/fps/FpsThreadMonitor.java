/*
 * Measures main-thread frame durations and hands them to registered FrameObservers. A
 * LooperMonitor dispatch listener brackets each main-looper message with dispatchFrameStart and
 * dispatchFrameEnd. Meanwhile run(), queued by reflection into Choreographer's input callbacks,
 * sets frameDropped whenever a Choreographer frame runs inside that message. At dispatch end the
 * duration is measured from the message start, or from the frame's intended vsync time when the
 * flag is set. init must run first on the main thread; start, reached through addListener, then
 * begins per-frame queueing, and stop ends it once the last listener is removed.
 */
package com.networkbench.agent.impl.performance.fps;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import com.networkbench.agent.impl.format.LogUtil;
import com.networkbench.agent.impl.harvest.ScreenNameManager;
import com.networkbench.agent.impl.looper.LooperMonitor;
import com.networkbench.agent.impl.performance.fps.listener.FrameObserver;
import com.networkbench.agent.impl.util.reflect.ReflectUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

public class FpsThreadMonitor implements Runnable {

    private static final FpsThreadMonitor INSTANCE = new FpsThreadMonitor();

    public static FpsThreadMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Returned by the dispatch listener's isValid and checked by scheduleFrameCheck, which stops
     * re-queueing once it is false.
     */
    private volatile boolean started = false;

    /**
     * Only one source of intended frame time is used: this array when it could be read, otherwise
     * the display event receiver below.
     */
    private long[] frameInfo;
    private Object vsyncReceiver;
    private Choreographer choreographer;

    private LooperMonitor.DispatchListener frameCallback;

    private long[] timestamps = new long[4];
    private final HashSet<FrameObserver> listeners = new HashSet<FrameObserver>();
    /**
     * nanoTime at the start of the current message, which is the default measuring point at
     * dispatch end.
     */
    private volatile long lastFrameTime = 0L;
    /**
     * Set by run() during a message and cleared at the end of every dispatch, so it applies to the
     * message in which run() was called.
     */
    private boolean frameDropped = false;
    private long frameIntervalNs = 16666666;
    private boolean ready = false;

    public boolean isReady() {
        return ready;
    }

    public void init() {
        // Off the main thread the AssertionError is only logged, and initialization continues
        // anyway.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            try{
                throw new AssertionError("must be init in main thread!");
            }catch (Throwable e){
                LogUtil.log(FpsModule.TAG, "FpsThreadMonitor init error: ", e);
            }
        }
        frameCallback = new LooperMonitor.DispatchListener() {
            @Override
            public boolean isValid() {
                return started;
            }

            @Override
            public void dispatchStart() {
                super.dispatchStart();
                dispatchFrameStart();
            }

            @Override
            public void dispatchEnd() {
                super.dispatchEnd();
                dispatchFrameEnd();
            }
        };

        LooperMonitor.register(frameCallback);

        // Until this is set, start and stop return without doing anything.
        ready = true;
        choreographer = Choreographer.getInstance();

        // the frame data array of Choreographer's FrameInfo is read by reflection; its field name depends on the API level
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            Object mFrameInfo = ReflectUtils.getFieldValue(choreographer, "mFrameInfo", null);
            frameInfo = ReflectUtils.getFieldValue(mFrameInfo, "mFrameInfo", null);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Object mFrameInfo = ReflectUtils.getFieldValue(choreographer, "mFrameInfo", null);
            frameInfo = ReflectUtils.getFieldValue(mFrameInfo, "frameInfo", null);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            frameInfo = (long[]) ReflectUtils.readField(ReflectUtils.readField(choreographer, "mFrameInfo", false), "mFrameInfo", false);
        } else {
            vsyncReceiver = ReflectUtils.getFieldValue(choreographer, "mDisplayEventReceiver", null);
        }

        // On newer releases where the array could not be read, fall back to the vsync receiver so
        // getIntendedFrameTimeNs still has a source.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && frameInfo == null) {
            vsyncReceiver = ReflectUtils.getFieldValue(choreographer, "mDisplayEventReceiver", null);
        }
        LogUtil.log(FpsModule.TAG, "FpsThreadMonitor#vsyncReceiver : " + vsyncReceiver);
    }

    public void addListener(FrameObserver listener) {
        // The first listener starts monitoring. start is synchronized and checks started again, so
        // concurrent callers start it only once.
        if (!started) {
            start();
        }
        synchronized (listeners) {
            listeners.add(listener);
        }

    }

    public void removeListener(FrameObserver listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // stop leaves an already queued frame check in place. When that check runs, it finds
            // started false and does not queue itself again.
            if (listeners.isEmpty()) {
                stop();
            }
        }
    }

    private void dispatchFrameStart() {
        timestamps[0] = System.nanoTime();
        lastFrameTime = timestamps[0];
        timestamps[2] = SystemClock.currentThreadTimeMillis();
        synchronized (listeners) {
            for (final FrameObserver listener : listeners) {
                // Only observers not already inside a frame get onFrameStart, so a second start
                // does not restart an observer's frame.
                if (!listener.isFrameStarted()) {
                    listener.onFrameStart();
                }
            }
        }
    }


    private void markFrameDropped(long expectedTimeNs) {
        this.frameDropped = true;
    }

    private void dispatchFrameEnd() {
        // Example: a message starting at 100 ms, whose frame's vsync was at 90 ms and which ends
        // at 120 ms, reports 30 ms when frameDropped is set and 20 ms otherwise.
        long expectedTimeNs = lastFrameTime;
        if (frameDropped) {
            expectedTimeNs = getIntendedFrameTimeNs(expectedTimeNs);
        }
        long now = System.nanoTime();
        synchronized (listeners) {
            for (final FrameObserver listener : listeners) {
                // Observers that never received onFrameStart for this message, such as ones added
                // mid-message, get no callback for it.
                if (listener.isFrameStarted()) {
                    listener.onFrame(ScreenNameManager.getCurrentActivityName(), now - expectedTimeNs, frameDropped);
                    listener.onFrameEnd();
                }
            }
        }
        // Reset after every message so the flag never carries into the next one.
        frameDropped = false;
    }

    public synchronized void start() {
        LogUtil.log(FpsModule.TAG, "FpsThreadMonitor#onStart");
        if (!ready) {
            return;
        }

        if (!started) {
            started = true;
            scheduleFrameCheck();
        }
    }

    private volatile boolean frameCheckQueued = false;

    /**
     * Queues run() with Choreographer's input callbacks, which run first in each frame. It is
     * added to the queue directly so that it asks for no frame of its own, and run() queues it
     * again for the next frame.
     */
    private void scheduleFrameCheck() {
        // frameCheckQueued keeps this Runnable from being added twice before it runs.
        if (!started || choreographer == null || frameCheckQueued) {
            return;
        }
        try {
            Object[] queues = ReflectUtils.getFieldValue(choreographer, "mCallbackQueues", null);
            Object queue = queues[Choreographer.CALLBACK_INPUT];
            Method add = queue.getClass().getDeclaredMethod("addCallbackLocked", long.class, Object.class, Object.class);
            add.setAccessible(true);
            // Choreographer guards its callback queues with mLock, and the Choreographer itself
            // serves as the lock if that field cannot be read.
            synchronized (ReflectUtils.getFieldValue(choreographer, "mLock", (Object) choreographer)) {
                // A due time of -1 is earlier than any frame time, so the callback runs in the
                // next frame Choreographer performs.
                add.invoke(queue, -1L, this, null);
            }
            // On failure this stays false and nothing is queued, so frameDropped is never set and
            // durations are measured from message start.
            frameCheckQueued = true;
        } catch (Throwable e) {
            LogUtil.log(FpsModule.TAG, "FpsThreadMonitor frame check not queued", e);
        }
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        try {
            // Runs inside Choreographer's frame work, so it marks the current looper message as
            // one that performed a frame. The argument is not used.
            markFrameDropped(lastFrameTime);
            // Cleared first because scheduleFrameCheck returns early while it is true.
            frameCheckQueued = false;
            scheduleFrameCheck();
        } catch (Exception e) {
            LogUtil.log(FpsModule.TAG, "FpsThreadMonitor", e);
        } finally {
            LogUtil.log(FpsModule.TAG, "[FpsThreadMonitor#run] inner cost : " + (System.nanoTime() - start));
        }
    }


    public synchronized void stop() {
        // Only started is cleared here; the looper dispatch listener stays registered until
        // releaseCallback.
        if (!ready) {
            return;
        }
        if (started) {
            started = false;
        }
    }


    public boolean isStarted() {
        return this.started;
    }


    /**
     * Reads the reflected frame data array, whose index depends on the API level, or the
     * receiver's mTimestampNanos on older releases and where that array could not be read.
     * defaultValue is returned if the receiver's read fails.
     */
    private long getIntendedFrameTimeNs(long defaultValue) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (frameInfo == null) {
                return ReflectUtils.getFieldValue(vsyncReceiver, "mTimestampNanos", defaultValue);
            } else {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? frameInfo[2] : frameInfo[1];
            }
        } else {
            try {
                return ReflectUtils.getFieldValue(vsyncReceiver, "mTimestampNanos", defaultValue);
            } catch (Throwable e) {
                LogUtil.log(FpsModule.TAG, "FpsThreadMonitor getIntendedFrameTimeNs error: ", e);
                return defaultValue;
            }
        }
    }

    public void releaseCallback() {
        // Leaves started and ready unchanged, and a later init registers a fresh dispatch
        // listener.
        if(frameCallback != null) {
            LooperMonitor.unregister(frameCallback);
        }
    }

}
