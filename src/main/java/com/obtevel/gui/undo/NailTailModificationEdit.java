/*
 * Undoable move of a nail's tail: its new length and angle in degrees.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Nail;

public class NailTailModificationEdit extends ReinforcementTailModificationEdit {

    private final Nail nail;

    public NailTailModificationEdit(final Nail nail, final double newLength, final double newAngle) {
        super(nail, nail.getLength(), newLength, newAngle, "clou_modifie");
        this.nail = nail;
    }

    protected void setLength(final double length) {
        nail.setLength(length);
    }
}
