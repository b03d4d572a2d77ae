/*
 * Deletes a group of stages as an undoable edit. Redo removes the result files of every situation
 * of the given stages, calls the project's removeStages and leaves no current stage. Undo appends
 * the stored stages back in array order.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StagesDeletionEdit extends IndependantObtevelEdit {
    
	/** The stages to delete. */
    private final Stage[] stages;
    
    /**
	 * Constructs a StagesDeletionEdit.
	 * 
	 * @param stages The stages to delete
	 */
    public StagesDeletionEdit(Stage[] stages) {
        this.stages = stages;
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        for (Stage stage : stages) {
            // Each stage is appended at the current end, so stages [P, Q] come back as the last
            // two stages, P before Q.
            Project.getProject().addStage(stage, Project.getProject().getStageCount());
	    }
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        for (Stage stage : stages) {
	        for (Situation situation : stage.getSituations()) {
	        	situation.removeResultFiles(Project.getProject());
	        }
        }
        // removeStages takes no argument; the array is used only for the result files above and
        // for undo.
        Project.getProject().removeStages();
        // Leaves the project with no current stage after the deletion.
        Project.getProject().setCurrentStage(null);
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_phases");
    }
}
