/*
 * Deletes one stage as an undoable edit. The stage's position is found at construction. Redo
 * removes the result files of each of its situations and then removes the stage at that position,
 * and undo inserts the same stage object back there.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StageDeletionEdit extends IndependantObtevelEdit {
    
	/** The stage to delete. */
    private final Stage stage;
    /** The stage name. */
    private final String stageName;
    /** The stage index. */
    private final int index;
    
    /**
	 * Constructs a StageDeletionEdit.
	 * 
	 * @param stage The stage to delete
	 */
    public StageDeletionEdit(Stage stage) {
        this.stage = stage;
        stageName = stage.getName();
        // Stays -1 when the stage is not in the project; if the same object appeared twice, the
        // last match wins.
        int foundIndex = -1;
        for (int i=0; i<Project.getProject().getStageCount(); i++) {
        	if (stage == Project.getProject().getStage(i)) {
        		foundIndex = i;
        	}
        }
        this.index = foundIndex;
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        Project.getProject().addStage(stage, index);
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        for (Situation situation : stage.getSituations()) {
        	// Result files are removed while the stage is still in the project, before removeStage
        	// runs.
        	situation.removeResultFiles(Project.getProject());
        }
        // Removes by the index captured at construction, not by looking the stage up again.
        Project.getProject().removeStage(index);
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_phase_2", new String[] {"%p", stageName});
    }
}
