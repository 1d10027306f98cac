/*
 * Checks ThreadCpuUtils against this JVM's own threads. loadCpuInfoMap fills a map keyed by thread
 * id with each thread's name and CPU time. collectThreads followed later by filterBusyThreads
 * keeps the threads whose CPU use between the two calls reaches a given share. spin() makes a
 * named thread busy-loop for a set time, so that one known thread burns CPU.
 */
package com.networkbench.agent.impl.performance.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.networkbench.agent.impl.performance.thread.model.ThreadExceptionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThreadCpuUtilsTest {
    /**
     * The real process id, so the tests read this process's own thread data.
     */
    private final int pid = (int) ProcessHandle.current().pid();

    @Test
    public void snapshotListsThisProcessThreadsByTid() throws Exception {
        Thread busy = spin("snaphog", 500);
        // Gives the spinner time to build up CPU time before the snapshot is taken.
        Thread.sleep(300);
        Map<Integer, ThreadExceptionItem> cpu = new HashMap<>();
        ThreadCpuUtils.loadCpuInfoMap(pid, cpu);
        busy.join();

        ThreadExceptionItem found = null;
        for (Map.Entry<Integer, ThreadExceptionItem> entry : cpu.entrySet()) {
            assertEquals((int) entry.getKey(), entry.getValue().tid);
            found = "snaphog".equals(entry.getValue().name) ? entry.getValue() : found;
        }
        // If no thread named snaphog was listed, found stays null and this line throws, failing
        // the test.
        assertTrue(found.cpuTime > 0);
    }

    @Test
    public void onlyThreadsBusySinceTheCollectionPassTheFilter() throws Exception {
        // collectThreads takes no pid, so the shadowed process id is set to the real one for it to
        // read this process's threads.
        ShadowProcess.setPid(pid);
        Thread busy = spin("cpuhog", 1200);
        Thread.sleep(200);
        List<ThreadExceptionItem> threads = new ArrayList<>();
        ThreadCpuUtils.collectThreads(threads);
        // This is the window the filter measures. The spinner keeps burning CPU through it, while
        // the test thread sleeps and so falls below the share.
        Thread.sleep(800);

        // A low share, so that the spinning thread passes even on a loaded machine.
        List<String> names = new ArrayList<>();
        for (Object item : ThreadCpuUtils.filterBusyThreads(pid, threads, 0.02)) {
            names.add(((ThreadExceptionItem) item).name);
        }
        busy.join();

        assertTrue(names.toString(), names.contains("cpuhog"));
        assertFalse(names.toString(), names.contains("main"));
    }

    private static Thread spin(String name, long millis) {
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Math.sqrt(Math.random());
            }
        }, name);
        thread.start();
        return thread;
    }
}
