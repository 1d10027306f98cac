/*
 * FRAGMENT is the only kind of owner a masked area has.
 */
package com.networkbench.agent.impl.session.screen;

/**
 * What a masked screen area belongs to.
 */
public enum NBSMaskViewType {
    FRAGMENT
}
