/*
 * All three fields are final and set once in the constructor, so an item never changes after it is
 * built.
 */
package com.networkbench.agent.impl.performance.fps;

/**
 * One histogram entry with its drop level: count frames that took frameSpan intervals.
 */
class FrameLevelItem {
    final int level;
    final int frameSpan;
    final int count;

    FrameLevelItem(int level, int frameSpan, int count) {
        this.level = level;
        this.frameSpan = frameSpan;
        this.count = count;
    }
}
