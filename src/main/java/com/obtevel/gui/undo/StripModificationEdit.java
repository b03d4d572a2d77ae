/*
 * Undoable move of a strip's head.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Strip;

import java.awt.geom.Point2D;

public class StripModificationEdit extends ReinforcementHeadModificationEdit {

    public StripModificationEdit(final Strip strip, final Point2D newHead) {
        // Only passes the strip, its new head and the label key; undo and redo are entirely
        // inherited.
        super(strip, newHead, "bande_deplacee");
    }
}
