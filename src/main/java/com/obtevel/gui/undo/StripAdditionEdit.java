/*
 * Undoable addition of a strip to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this strip, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class StripAdditionEdit extends IndependantObtevelEdit {

    private final Strip strip;
    private final String stripName;

    public StripAdditionEdit(final Strip strip) {
        this.strip = strip;
        this.stripName = strip.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strip) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(strip);
        Project.getProject().synchronizeReinforcements();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addReinforcement(strip);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_bande", new String[]{"%b", stripName});
    }
}
