/*
 * Undoable move of a reinforcement's tail, given as a new length and a new angle in degrees from
 * the head: redo sets both, undo restores those read at construction. The subclass gives the
 * length accessors of its reinforcement kind and the history label.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.Reinforcement;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class ReinforcementTailModificationEdit extends IndependantObtevelEdit {

    private final Reinforcement reinforcement;
    private final double oldLength;
    private final double oldAngle;
    private final double newLength;
    private final double newAngle;
    private final String labelKey;

    protected ReinforcementTailModificationEdit(final Reinforcement reinforcement, final double oldLength, final double newLength, final double newAngle, final String labelKey) {
        this.reinforcement = reinforcement;
        this.oldLength = oldLength;
        this.oldAngle = reinforcement.getAngle();
        this.newLength = newLength;
        this.newAngle = newAngle;
        this.labelKey = labelKey;
    }

    protected abstract void setLength(double length);

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        setLength(oldLength);
        reinforcement.setAngle(oldAngle);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        setLength(newLength);
        reinforcement.setAngle(newAngle);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel(labelKey);
    }
}
