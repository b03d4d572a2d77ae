/*
 * Base undoable edit for adding a stage to the project at a given index. Undo deletes the result
 * files of each of its situations and removes it by index; redo reinserts the same stage object at
 * that index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class AbstractStageAdditionEdit extends IndependantObtevelEdit {

    protected final Stage stage;
    protected final String stageName;
    protected final int index;

    protected AbstractStageAdditionEdit(final Stage stage, final int index) {
        this.stage = stage;
        this.stageName = stage.getName();
        this.index = index;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;

        // The loop walks the stored stage reference, while removeStage works by position. Undo is
        // therefore correct only if this stage is still at the recorded index.
        for(Situation situation: stage.getSituations()){
            situation.removeResultFiles(Project.getProject());
        }
        Project.getProject().removeStage(index);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addStage(stage, index);
        done = true;
    }
}
