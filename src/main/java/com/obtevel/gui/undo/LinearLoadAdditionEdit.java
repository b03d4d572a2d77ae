/*
 * Undoable addition of a linear load to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this linear load, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinearLoadAdditionEdit extends IndependantObtevelEdit {

    private final LinearLoad linearLoad;
    private final String linearLoadName;

    public LinearLoadAdditionEdit(final LinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        this.linearLoadName = linearLoad.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == linearLoad) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeLoad(linearLoad);
        Project.getProject().synchronizeLoads();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addLoad(linearLoad);
        Project.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_charge_lineaire", new String[]{"%c", linearLoadName});
    }
}
