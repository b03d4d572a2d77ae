/*
 * Undoable exchange of the places of two situations of a stage. Redo and undo both swap them.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Swaps the places of two situations in a stage. Because a swap undoes itself, undo and redo make
 * the same call, and the edit stores no positions.
 */
public class SituationsSwitchEdit extends IndependantObtevelEdit {

    private final Situation situation1;
    private final Situation situation2;
    private final Stage stage;

    public SituationsSwitchEdit(final Situation situation1, final Situation situation2, final Stage stage) {
        this.situation1 = situation1;
        this.situation2 = situation2;
        this.stage = stage;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Same call as redo: swapping the same pair again restores the earlier order.
        stage.switchSituations(situation1, situation2);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.switchSituations(situation1, situation2);
        done = true;
    }

    public String getPresentationName() {
        // The label is fixed and does not name the two situations.
        return Resource.getLabel("situations_echangees");
    }
}
