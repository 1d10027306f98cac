/*
 * Pairs an error's text with the time it was created and formats both as one log line.
 */
package com.sylarix.zjtest.xincheng.utils;

/**
 * One error to record with ErrorMonitor: the time it was made and its text.
 */
public class ErrorMessage {

    /**
     * Stamped when the object is built, not when it is written out.
     */
    private final String time = DateUtil.getTimeString();
    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    /** One line of the error log file. */
    public String formatToString() {
        return time + " " + message + "\n";
    }
}
