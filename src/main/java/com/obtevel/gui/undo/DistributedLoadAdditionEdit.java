/*
 * Undoable addition of a distributed load to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this distributed load, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DistributedLoadAdditionEdit extends IndependantObtevelEdit {

    private final DistributedLoad distributedLoad;
    private final String distributedLoadName;

    public DistributedLoadAdditionEdit(final DistributedLoad distributedLoad) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == distributedLoad) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeLoad(distributedLoad);
        Project.getProject().synchronizeLoads();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addLoad(distributedLoad);
        Project.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_charge_repartie", new String[]{"%c", distributedLoadName});
    }
}
