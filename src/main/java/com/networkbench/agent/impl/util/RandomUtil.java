/*
 * One SecureRandom, created at class load and shared by every caller across threads.
 */
package com.networkbench.agent.impl.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new SecureRandom();

    public static Random getRandom() {
        return RANDOM;
    }
}
