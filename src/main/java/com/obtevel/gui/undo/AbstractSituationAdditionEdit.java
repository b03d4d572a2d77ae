/*
 * Base undoable edit for adding a situation to a stage at a given index. Undo deletes its result
 * files and takes it out of the stage; redo puts the same instance back at that index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class AbstractSituationAdditionEdit extends IndependantObtevelEdit {

    protected final Situation situation;
    protected final String situationName;
    protected final int index;
    protected final Stage parentStage;

    protected AbstractSituationAdditionEdit(final Situation situation, final int index, final Stage parentStage) {
        this.situation = situation;
        // The name is captured once, so it stays the same even if the situation is renamed later.
        this.situationName = situation.getName();
        this.index = index;
        this.parentStage = parentStage;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;

        // The situation is found by index, not by the stored reference, so this relies on it still
        // sitting at the recorded position. Its result files are removed before it leaves the
        // stage.
        parentStage.getSituation(index).removeResultFiles(Project.getProject());
        parentStage.removeSituation(index);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // The same Situation object is reinserted, so any state it held is kept.
        parentStage.addSituation(situation, index);
        done = true;
    }
}
