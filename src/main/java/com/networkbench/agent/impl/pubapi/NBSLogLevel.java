/*
 * Five log levels in ascending order, each paired with an integer from 0 (NONE) to 4 (ERROR) that
 * getLevel returns.
 */
package com.networkbench.agent.impl.pubapi;

public enum NBSLogLevel {
    NONE(0), DEBUG(1), INFO(2), WARNING(3), ERROR(4);
    
    private int level;

    private NBSLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}
