/*
 * Kinds of touch gesture a TouchGesture can record.
 */
package com.networkbench.agent.impl.gesture;

public enum GestureType {
    DOWN, SCROLL, DOUBLE_TAP, DOUBLE_TAP_EVENT, FLING
}
