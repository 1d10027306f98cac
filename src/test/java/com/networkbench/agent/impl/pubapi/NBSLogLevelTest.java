package com.networkbench.agent.impl.pubapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NBSLogLevelTest {

    @Test
    public void levelsRiseWithSeverityFromNone() {
        int level = 0;
        for (NBSLogLevel logLevel : NBSLogLevel.values()) {
            assertEquals(level++, logLevel.getLevel());
        }
        assertEquals(4, NBSLogLevel.ERROR.getLevel());
    }
}
