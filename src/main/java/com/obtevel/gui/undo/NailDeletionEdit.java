/*
 * Undoable deletion of a nail from the project's reinforcement list. Redo saves a
 * ReinforcementMemory, clears the selection if it is this nail, removes it and synchronizes
 * reinforcements. Undo reinserts it at the index captured at construction, synchronizes, then
 * restores the memory.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class NailDeletionEdit extends IndependantObtevelEdit {

    private final Nail nail;
    private final String nailName;
    private final int nailIndex;
    private final ReinforcementMemory reinforcementMemory;

    public NailDeletionEdit(final Nail nail) {
        this.nail = nail;
        this.nailName = nail.getName();
        // Recorded before any removal, so undo restores the nail's original position in the list.
        this.nailIndex = Tools.indexOf(Project.getProject().getReinforcements(), nail);
        this.reinforcementMemory = new ReinforcementMemory();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;

        Project.getProject().addReinforcement(nail, nailIndex);
        Project.getProject().synchronizeReinforcements();
        reinforcementMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if(!canRedo()) {
            throw new CannotRedoException();
        }
        // The memory is stored while the nail is still present. Undo restores it only after
        // re-adding and synchronizing.
        reinforcementMemory.store();
        // Identity comparison; a removed nail is not left as the panel's selected item.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(nail);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        // Uses the name captured at construction, so a later rename does not change the label.
        return Resource.getLabel("supprimer_clou", new String[]{"%c", nailName});
    }
}
