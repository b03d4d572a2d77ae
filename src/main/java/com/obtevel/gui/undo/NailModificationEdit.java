/*
 * Undoable move of a nail's head.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Nail;

import java.awt.geom.Point2D;

/**
 * Binds the generic reinforcement head move to nails, passing the new head point and the history
 * label key to the base class.
 */
public class NailModificationEdit extends ReinforcementHeadModificationEdit {

    public NailModificationEdit(final Nail nail, final Point2D newHead) {
        super(nail, newHead, "clou_deplace");
    }
}
