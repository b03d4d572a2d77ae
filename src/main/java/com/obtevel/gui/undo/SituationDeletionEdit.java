/*
 * Records the removal of one situation from a stage so it can be reversed and replayed. The
 * constructor finds the situation's position in the stage, which must still contain it. redo
 * deletes the situation's result files and removes it by that position, and undo inserts the same
 * situation object back at that position. None of these methods touches polygons or the graphical
 * selection.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for a situation deletion.
 */
public class SituationDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted situation
     */
    private final Situation situation;

    /**
     * The situation's name
     */
    private final String situationName;

    /**
     * The situation's index
     */
    private final int index;

    /**
     * The parent stage
     */
    private final Stage parentStage;

    /**
     * Main constructor
     *
     * @param situation   the situation whose deletion has been requested
     * @param parentStage the parent stage
     */
    public SituationDeletionEdit(final Situation situation, final Stage parentStage) {
        this.situation = situation;
        situationName = situation.getName();
        // The index stays -1 when the situation is not in the stage. When the same object appears
        // more than once, the loop keeps the last position: matches at 0 and 2 give 2.
        int indexTemp = -1;
        for (int i = 0; i < parentStage.getSituationCount(); i++)
            if (situation == parentStage.getSituation(i))
                indexTemp = i;
        this.index = indexTemp;
        this.parentStage = parentStage;
    }

    @Override
    public void undo() throws CannotUndoException {
        // Only the situation object is put back, at the index found in the constructor; undo does
        // not act on the result files that redo removed.
        if (!canUndo()) throw new CannotUndoException();
        // Step 1 - indicate that the edit is no longer done
        done = false;
        // Step 2 - re-add the situation
        parentStage.addSituation(situation, index);
    }

    /**
     * Works by position, not by object: the situation fetched at the stored index is the one whose
     * result files are removed and which is then removed. The stage must therefore hold this
     * situation at that index, as the constructor found it and as undo leaves it.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 1 - remove the result files of the situation
        parentStage.getSituation(index).removeResultFiles(Project.getProject());
        // Step 2 - deleting the situation
        parentStage.removeSituation(index);
        // Step 3 - indicate that the edit is now done
        done = true;
    }

    @Override
    public String getPresentationName() {
        // Labelled by the situation name read at construction.
        return Resource.getLabel("supprimer_situation_2", new String[]{"%s", situationName});
    }
}
