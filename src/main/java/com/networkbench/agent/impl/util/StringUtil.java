/*
 * Small string helpers; isEmpty treats null as empty.
 */
package com.networkbench.agent.impl.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String truncate(String s, int maxLength) {
        // "abcdef" with 3 gives "abc"; null and short strings come back as given, and a negative
        // maxLength throws on a non-empty string.
        return s != null && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    /**
     * Splits a comma-separated list, trimming each entry and leaving out empty ones.
     */
    public static List<String> splitToList(String s) {
        List<String> list = new ArrayList<>();
        // " a, ,b," gives [a, b]: blank entries are skipped, and a null string throws.
        for (String item : s.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
