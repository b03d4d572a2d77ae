/*
 * Undoable addition of a nail to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this nail, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class NailAdditionEdit extends IndependantObtevelEdit {

    private final Nail nail;
    private final String nailName;

    public NailAdditionEdit(final Nail nail) {
        this.nail = nail;
        this.nailName = nail.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(nail);
        Project.getProject().synchronizeReinforcements();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addReinforcement(nail);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_clou", new String[]{"%c", nailName});
    }
}
