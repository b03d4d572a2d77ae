/*
 * Makes the deletion of one reinforcement strut undoable. The constructor notes the strut's name
 * and its index among the project's reinforcements. Redo first saves each reinforcement's enabled
 * flag per stage, drops the strut from the graphical selection when selected, then removes and
 * synchronizes. Undo re-adds the strut at the noted index, synchronizes, and restores the saved
 * flags, so each stage shows the strut as it did before.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for reinforcement strut deletion.
 */
public class StrutDeletionEdit extends IndependantObtevelEdit {

    private final Strut strut;
    private final String strutName;
    private final int strutIndex;

    private final ReinforcementMemory reinforcementMemory;

    public StrutDeletionEdit(final Strut strut) {
        this.strut = strut;
        // Read once, so the label shown in the history does not depend on the removed strut.
        strutName = strut.getName();
        // Must be read before the strut leaves the list; undo reuses it as the insertion position.
        strutIndex = Tools.indexOf(Project.getProject().getReinforcements(), strut);

        reinforcementMemory = new ReinforcementMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!this.canUndo()) {
            throw new CannotUndoException();
        }

        done = false;
        Project.getProject().addReinforcement(strut, strutIndex);

        Project.getProject().synchronizeReinforcements();
        // Called after synchronization so the saved flags are what remains afterwards.
        reinforcementMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!this.canRedo()) {
            throw new CannotRedoException();
        }

        // Each redo re-captures the flags, including the strut's own, before it is removed.
        reinforcementMemory.store();

        // deselect if paintable is selected
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()
                == strut) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(strut);

        Project.getProject().synchronizeReinforcements();

        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_buton", new String[]{"%b",
                strutName});
    }
}
