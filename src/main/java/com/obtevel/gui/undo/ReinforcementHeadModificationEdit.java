/*
 * Undoable move of a reinforcement's head: redo puts the head at the new point, undo back where it
 * was at construction. The history label is given by the subclass.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Reinforcement;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class ReinforcementHeadModificationEdit extends IndependantObtevelEdit {

    private final Reinforcement reinforcement;
    private final Point2D oldHead;
    private final Point2D newHead;
    private final String labelKey;

    protected ReinforcementHeadModificationEdit(final Reinforcement reinforcement, final Point2D newHead, final String labelKey) {
        this.reinforcement = reinforcement;
        this.oldHead = reinforcement.getPoint();
        this.newHead = (Point2D) newHead.clone();
        this.labelKey = labelKey;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        reinforcement.setPoint(oldHead);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        reinforcement.setPoint(newHead);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel(labelKey);
    }
}
