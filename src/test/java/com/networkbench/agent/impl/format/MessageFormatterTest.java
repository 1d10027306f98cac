/*
 * Checks MessageFormatter's {} substitution. Placeholders take arguments left to right, arrays
 * print their elements, and an escaped placeholder stays literal. A final Throwable argument that
 * no placeholder uses is returned separately in the FormattingTuple.
 */
package com.networkbench.agent.impl.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MessageFormatterTest {

    @Test
    public void placeholdersTakeTheArgumentsInOrder() {
        assertEquals("user 7 sent [1, 2]", MessageFormatter.format("user {} sent {}", 7, new int[]{1, 2}).getMessage());
        // The backslash escapes the first {}, which is printed as is and takes no argument, so 5
        // fills the second.
        assertEquals("{} is 5", MessageFormatter.format("\\{} is {}", 5).getMessage());
    }

    @Test
    public void aTrailingThrowableIsKeptOnlyWhenNoPlaceholderTookIt() {
        Exception error = new IllegalStateException();
        // One placeholder and two arguments: "x" fills the placeholder, and the unused trailing
        // exception is kept as the throwable.
        FormattingTuple kept = MessageFormatter.format("failed {}", new Object[]{"x", error});
        assertEquals("failed x", kept.getMessage());
        assertSame(error, kept.getThrowable());
        // With two placeholders the exception is consumed as text, so no throwable is kept.
        assertNull(MessageFormatter.format("failed {} {}", "x", error).getThrowable());
    }
}
