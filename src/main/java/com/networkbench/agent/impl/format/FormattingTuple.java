/*
 * Immutable result holder. The one-argument constructor is for a message with no arguments and no
 * throwable.
 */
package com.networkbench.agent.impl.format;

/**
 * Result of MessageFormatter: the formatted text, the arguments and the throwable that was not
 * used as an argument.
 */
public class FormattingTuple {
    private final String message;
    private final Object[] argArray;
    private final Throwable throwable;

    public FormattingTuple(String message) {
        this(message, null, null);
    }

    public FormattingTuple(String message, Object[] argArray, Throwable throwable) {
        this.message = message;
        this.argArray = argArray;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when no throwable was left over, or when the message-only constructor was used.
     */
    public Throwable getThrowable() {
        return throwable;
    }
}
