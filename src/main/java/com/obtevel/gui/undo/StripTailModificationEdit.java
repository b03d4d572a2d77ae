/*
 * Undoable move of a strip's tail: its new length and angle in degrees.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Strip;

public class StripTailModificationEdit extends ReinforcementTailModificationEdit {

    private final Strip strip;

    public StripTailModificationEdit(final Strip strip, final double newLength, final double newAngle) {
        super(strip, strip.getLength(), newLength, newAngle, "bande_modifiee");
        this.strip = strip;
    }

    protected void setLength(final double length) {
        strip.setLength(length);
    }
}
