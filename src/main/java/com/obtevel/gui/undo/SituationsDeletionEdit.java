/*
 * Records the removal of several situations from a stage so they can be reversed and replayed. No
 * positions are recorded. redo deletes each held situation's result files, calls the stage's
 * removeSituations without naming any situation, and clears the stage's current situation. undo
 * adds the held situations back in array order.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for multiple situation deletion.
 */
public class SituationsDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted situations
     */
    private final Situation[] situations;

    /**
     * The parent stage
     */
    private final Stage parentStage;

    /**
     * Main constructor
     *
     * @param situations  the situations whose deletion has been requested
     * @param parentStage the parent stage
     */
    public SituationsDeletionEdit(final Situation[] situations, final Stage parentStage) {
        this.situations = situations;
        this.parentStage = parentStage;
    }

    @Override
    public void undo() throws CannotUndoException {
        // Each insertion index is the current count, so every situation is appended. With 2
        // situations left and 3 to restore, they go to 2, 3 and 4 in array order, and the current
        // situation that redo cleared is not set again.
        if (!canUndo()) throw new CannotUndoException();
        // Step 1 - Indicate that the edit is no longer done
        done = false;
        // Step 2 - Re-add the situations
        for (final Situation situation : situations)
            parentStage.addSituation(situation, parentStage.getSituationCount());
    }

    @Override
    public void redo() throws CannotRedoException {
        // Result files are removed only for the held situations, before the stage-wide removal
        // call.
        if (!canRedo()) throw new CannotRedoException();
        // Step 1 - Remove the result files of the situations
        for (final Situation situation : situations)
            situation.removeResultFiles(Project.getProject());
        // Step 2 - Delete all the situations
        parentStage.removeSituations();
        // Reset the current situation
        parentStage.setCurrentSituation(null);
        // Step 3 - Indicate that the edit is now done
        done = true;
    }

    @Override
    public String getPresentationName() {
        // The label carries no names and no count.
        return Resource.getLabel("supprimer_situations");
    }
}
