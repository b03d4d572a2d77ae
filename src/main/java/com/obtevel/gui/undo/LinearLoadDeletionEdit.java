/*
 * Undoable deletion of a linear load from the project's load list. Redo stores the load memory,
 * clears the selection if it is this load, removes the load and synchronizes loads. Undo reinserts
 * it at the index recorded at construction, synchronizes, then restores the memory.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinearLoadDeletionEdit extends IndependantObtevelEdit {

    private final LinearLoad linearLoad;
    private final String linearLoadName;
    private final int linearLoadIndex;
    private final LoadMemory loadMemory;

    public LinearLoadDeletionEdit(final LinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        this.linearLoadName = linearLoad.getName();
        // The position is taken before any removal, so undo can reinsert the load at its former
        // place.
        this.linearLoadIndex = Tools.indexOf(Project.getProject().getLoads(), linearLoad);
        this.loadMemory = new LoadMemory();
    }

    public void undo() throws CannotUndoException {
        if(!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        Project.getProject().addLoad(linearLoad, linearLoadIndex);
        Project.getProject().synchronizeLoads();
        loadMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if(!canRedo()) {
            throw new CannotRedoException();
        }
        // The memory is captured before removal and restored only after reinsertion and
        // synchronization, mirroring the redo order.
        loadMemory.store();
        // Identity check; the panel's selection is cleared so it does not keep a removed load
        // selected.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == linearLoad) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeLoad(linearLoad);
        Project.getProject().synchronizeLoads();
        done = true;
    }

    public String getPresentationName() {
        // Uses the name captured at construction.
        return Resource.getLabel("supprimer_charge_lineaire", new String[]{"%c", linearLoadName});
    }
}
