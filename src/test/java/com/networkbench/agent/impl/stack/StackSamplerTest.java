/*
 * Checks StackSampler, which samples a watched thread's stack at a fixed interval in the
 * background and hands out snapshots oldest first, each with a time and a stack trace. A thread
 * parked in blockedInLoad is sampled every 20 ms for 600 ms, and every snapshot must show that
 * method. An interval of 0 is refused at construction.
 */
package com.networkbench.agent.impl.stack;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StackSamplerTest {

    @Test
    public void samplesTheWatchedThreadsStackOldestFirst() throws Exception {
        Thread watched = new Thread(StackSamplerTest::blockedInLoad);
        watched.start();
        StackSampler sampler = new StackSampler(20, watched, 0);
        sampler.start();
        Thread.sleep(600);
        List<StackSnapshot> snapshots = sampler.getSnapshots();
        sampler.stop();
        // Interrupting wakes the watched thread from its 5 s sleep, so it ends along with the
        // test.
        watched.interrupt();

        // A 1000 ms window at 20 ms keeps 51 samples and hands out the 50 oldest.
        assertTrue(String.valueOf(snapshots.size()), snapshots.size() >= 5 && snapshots.size() <= 50);
        for (int i = 0; i < snapshots.size(); i++) {
            assertTrue(i == 0 || snapshots.get(i).time >= snapshots.get(i - 1).time);
            boolean inLoad = false;
            for (StackTraceElement element : snapshots.get(i).stackTrace) {
                inLoad |= element.getMethodName().equals("blockedInLoad");
            }
            assertTrue(inLoad);
        }
    }

    @Test(expected = Exception.class)
    public void aZeroIntervalIsRefused() throws Exception {
        new StackSampler(0, Thread.currentThread(), 0);
    }

    private static void blockedInLoad() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // sampling is over
        }
    }
}
