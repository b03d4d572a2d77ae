/*
 * Undoable deletion of a distributed load from the project's load list. Construction only records
 * the load, its name and its current index. Redo saves a LoadMemory, clears the selection if it is
 * this load, removes it and synchronizes loads. Undo reinserts it at the recorded index,
 * synchronizes, then restores the memory.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DistributedLoadDeletionEdit extends IndependantObtevelEdit {

    private final DistributedLoad distributedLoad;
    private final String distributedLoadName;
    private final int distributedLoadIndex;
    private final LoadMemory loadMemory;

    public DistributedLoadDeletionEdit(final DistributedLoad distributedLoad) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();
        // The index is taken before anything is removed, so undo puts the load back in its former
        // place.
        this.distributedLoadIndex = Tools.indexOf(Project.getProject().getLoads(), distributedLoad);
        this.loadMemory = new LoadMemory();
    }

    public void undo() throws CannotUndoException {
        if(!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        Project.getProject().addLoad(distributedLoad, distributedLoadIndex);
        Project.getProject().synchronizeLoads();
        loadMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if(!canRedo()) {
            throw new CannotRedoException();
        }
        // The memory is stored while the load is still in the project. Undo restores it only after
        // the load is back and synchronized.
        loadMemory.store();
        // Identity comparison; clearing the selection stops the graphical panel from keeping a
        // deleted load selected.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == distributedLoad) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeLoad(distributedLoad);
        Project.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        // Uses the name captured at construction, paired with the "%c" token of the label.
        return Resource.getLabel("supprimer_charge_repartie", new String[]{"%c", distributedLoadName});
    }
}
