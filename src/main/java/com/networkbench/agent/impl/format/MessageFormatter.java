/*
 * Builds a message by replacing each "{}" placeholder in a pattern with the next argument in
 * order, and returns the text, the arguments and an optional Throwable as a FormattingTuple.
 * format scans left to right for the delimiter. It uses isEscaped and isDoubleEscaped to decide
 * whether a backslash makes the delimiter literal text, and passes each consumed argument to
 * appendValue. appendValue dispatches on the runtime type: plain objects go through a guarded
 * toString, primitive arrays through type-specific appendArray overloads, and object arrays
 * recurse with an identity map that detects arrays containing themselves.
 */
package com.networkbench.agent.impl.format;

import java.util.HashMap;
import java.util.Map;

public final class MessageFormatter {
    static final char OPEN_BRACE = '{';
    static final char CLOSE_BRACE = '}';
    /**
     * The two-character placeholder that format searches for; the step i = delimIndex + 2 depends
     * on this length.
     */
    static final String DELIM_STR = "{}";
    private static final char ESCAPE_CHAR = '\\';

    public static final FormattingTuple format(String messagePattern, Object arg) {
        return format(messagePattern, new Object[]{arg});
    }

    public static final FormattingTuple format(String messagePattern, Object arg1, Object arg2) {
        return format(messagePattern, new Object[]{arg1, arg2});
    }

    /**
     * Returns the last element when it is a Throwable, else null; a null or empty array also gives
     * null. The element stays in argArray and can still fill a placeholder.
     */
    static final Throwable extractThrowable(Object[] argArray) {
        return argArray != null && argArray.length != 0 ? (argArray[argArray.length - 1] instanceof Throwable ? (Throwable)argArray[argArray.length - 1] : null) : null;
    }

    public static final FormattingTuple format(String messagePattern, Object[] argArray) {
        Throwable throwable = extractThrowable(argArray);
        // A null pattern yields a null message but still carries the arguments and the extracted
        // throwable; a null argArray returns the pattern untouched with no arguments.
        if(messagePattern == null) {
            return new FormattingTuple(null, argArray, throwable);
        } else if(argArray == null) {
            return new FormattingTuple(messagePattern);
        } else {
            // i marks the first pattern character not yet copied into sbuf, and every branch below
            // moves it past what it consumed.
            int i = 0;

            StringBuffer sbuf = new StringBuffer(messagePattern.length() + 50);

            int argIndex;
            for(argIndex = 0; argIndex < argArray.length; ++argIndex) {
                int delimIndex = messagePattern.indexOf(DELIM_STR, i);
                // There are fewer placeholders than arguments, so the remaining arguments go
                // unused and the extracted throwable is kept. With no placeholder at all (i still
                // 0) the pattern is returned as is, without copying.
                if(delimIndex == -1) {
                    if(i == 0) {
                        return new FormattingTuple(messagePattern, argArray, throwable);
                    }

                    sbuf.append(messagePattern.substring(i, messagePattern.length()));
                    return new FormattingTuple(sbuf.toString(), argArray, throwable);
                }

                // A single backslash before the delimiter makes it literal: the backslash is
                // dropped, '{' is copied, and i moves to the '}' so it is later copied as plain
                // text. argIndex is decremented so the loop's increment keeps the same argument
                // for the next placeholder. Example: pattern a \{} b with argument x gives a {} b.
                if(isEscaped(messagePattern, delimIndex)) {
                    if(!isDoubleEscaped(messagePattern, delimIndex)) {
                        --argIndex;
                        sbuf.append(messagePattern.substring(i, delimIndex - 1));
                        sbuf.append('{');
                        i = delimIndex + 1;
                    } else {
                        // Two backslashes mean the first escapes the second. Only one backslash is
                        // kept, because the copy stops before delimIndex - 1, and the placeholder
                        // is still replaced. Example: C:\\{} with x gives C:\x.
                        sbuf.append(messagePattern.substring(i, delimIndex - 1));
                        appendValue(sbuf, argArray[argIndex], new HashMap());
                        i = delimIndex + 2;
                    }
                } else {
                    sbuf.append(messagePattern.substring(i, delimIndex));
                    // Each argument gets a fresh map, so cycle detection covers only that
                    // argument's nested arrays.
                    appendValue(sbuf, argArray[argIndex], new HashMap());
                    i = delimIndex + 2;
                }
            }

            // Copies the text after the last used placeholder, so placeholders beyond the number
            // of arguments stay as a literal {}.
            sbuf.append(messagePattern.substring(i, messagePattern.length()));
            // The loop only ends here with argIndex equal to argArray.length, so this takes the
            // branch that passes a null throwable; only the early returns above keep the extracted
            // one.
            return argIndex < argArray.length - 1? new FormattingTuple(sbuf.toString(), argArray, throwable):new FormattingTuple(sbuf.toString(), argArray, null);
        }
    }

    /**
     * True when the character just before the delimiter is a backslash; a delimiter at index 0
     * cannot be escaped.
     */
    static final boolean isEscaped(String messagePattern, int delimiterStartIndex) {
        return delimiterStartIndex == 0?false:messagePattern.charAt(delimiterStartIndex - 1) == ESCAPE_CHAR;
    }

    /**
     * Only used after isEscaped returned true. It checks the character two positions back and is
     * false when fewer than two characters come before the delimiter.
     */
    static final boolean isDoubleEscaped(String messagePattern, int delimiterStartIndex) {
        return delimiterStartIndex >= 2 && messagePattern.charAt(delimiterStartIndex - 2) == ESCAPE_CHAR;
    }

    /**
     * null prints as the word null and non-arrays use toString. Each primitive array type needs
     * its own overload because it cannot be cast to Object[]. The last branch covers all
     * reference-type arrays, including nested ones.
     */
    private static void appendValue(StringBuffer sbuf, Object value, Map<Object[], ?> seenMap) {
        if(value == null) {
            sbuf.append("null");
        } else if(!value.getClass().isArray()) {
            appendToString(sbuf, value);
        } else if(value instanceof boolean[]) {
            appendArray(sbuf, (boolean[])value);
        } else if(value instanceof byte[]) {
            appendArray(sbuf, (byte[])value);
        } else if(value instanceof char[]) {
            appendArray(sbuf, (char[])value);
        } else if(value instanceof short[]) {
            appendArray(sbuf, (short[])value);
        } else if(value instanceof int[]) {
            appendArray(sbuf, (int[])value);
        } else if(value instanceof long[]) {
            appendArray(sbuf, (long[])value);
        } else if(value instanceof float[]) {
            appendArray(sbuf, (float[])value);
        } else if(value instanceof double[]) {
            appendArray(sbuf, (double[])value);
        } else {
            appendArray(sbuf, (Object[])value, seenMap);
        }

    }

    /**
     * A toString that throws does not abort formatting: its stack trace is printed and a fixed
     * marker takes the value's place.
     */
    private static void appendToString(StringBuffer sbuf, Object value) {
        try {
            sbuf.append(value.toString());
        } catch (Throwable t) {
            t.printStackTrace();
            sbuf.append("[FAILED toString()]");
        }

    }

    // Arrays already being printed are tracked in seenMap to stop self-references from recursing forever.
    private static void appendArray(StringBuffer sbuf, Object[] array, Map<Object[], ?> seenMap) {
        sbuf.append('[');
        // Arrays use identity equals and hashCode, so only the very same instance matches.
        // Example: an Object[] a whose only element is a prints [[...]].
        if(!seenMap.containsKey(array)) {
            seenMap.put(array, null);
            int len = array.length;

            for(int i = 0; i < len; ++i) {
                appendValue(sbuf, array[i], seenMap);
                if(i != len - 1) {
                    sbuf.append(", ");
                }
            }

            // Removing the entry after printing means only enclosing arrays count as cycles, so
            // the same array appearing twice side by side is printed in full both times.
            seenMap.remove(array);
        } else {
            sbuf.append("...");
        }

        sbuf.append(']');
    }

    /**
     * All primitive overloads produce the same comma-and-space form: {1, 2} prints as [1, 2] and
     * an empty array as [].
     */
    private static void appendArray(StringBuffer sbuf, boolean[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, byte[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, char[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            // chars are appended as characters, not numeric codes, so {'a','b'} prints [a, b].
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, short[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, int[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, long[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, float[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }

    private static void appendArray(StringBuffer sbuf, double[] array) {
        sbuf.append('[');
        int len = array.length;

        for(int i = 0; i < len; ++i) {
            sbuf.append(array[i]);
            if(i != len - 1) {
                sbuf.append(", ");
            }
        }

        sbuf.append(']');
    }
}
