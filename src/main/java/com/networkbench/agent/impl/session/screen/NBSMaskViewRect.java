/*
 * The three references are final, but the Rect stays mutable and is kept as given, so changing it
 * later changes the masked area.
 */
package com.networkbench.agent.impl.session.screen;

import android.graphics.Rect;

/**
 * A screen area to mask, with what it belongs to and that owner's class name.
 */
public class NBSMaskViewRect {
    public final Rect rect;
    public final NBSMaskViewType type;
    public final String name;

    public NBSMaskViewRect(Rect rect, NBSMaskViewType type, String name) {
        this.rect = rect;
        this.type = type;
        this.name = name;
    }
}
