/*
 * Undoable addition of a strut to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this strut, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StrutAdditionEdit extends IndependantObtevelEdit {

    private final Strut strut;
    private final String strutName;

    public StrutAdditionEdit(final Strut strut) {
        this.strut = strut;
        this.strutName = strut.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strut) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(strut);
        Project.getProject().synchronizeReinforcements();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addReinforcement(strut);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_buton", new String[]{"%b", strutName});
    }
}
