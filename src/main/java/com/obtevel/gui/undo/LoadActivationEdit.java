/*
 * Undoable toggle of a load's activation in a stage: redo and undo both switch the load's enabled
 * flag in that stage.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Load;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Toggles whether a load is enabled in one stage. Both undo and redo flip the current flag instead
 * of setting a stored value, so each call reverses the previous one.
 */
public class LoadActivationEdit extends IndependantObtevelEdit {

    private final Load load;
    private final Stage stage;
    private final boolean enabling;

    public LoadActivationEdit(final Load load, final Stage stage) {
        this.load = load;
        this.stage = stage;
        // Read once at construction, from the state before any toggle by this edit; it fixes the
        // label and does not follow later flips.
        this.enabling = !stage.isLoadEnabled(load);
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Flipping rather than restoring means undo expects the flag to be as redo left it; a
        // change made elsewhere in between would be reversed instead.
        stage.setLoadEnabled(load, !stage.isLoadEnabled(load));
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setLoadEnabled(load, !stage.isLoadEnabled(load));
        done = true;
    }

    public String getPresentationName() {
        // The label key depends only on the direction recorded at construction.
        return Resource.getLabel(enabling ? "charge_activee" : "charge_desactivee");
    }
}
