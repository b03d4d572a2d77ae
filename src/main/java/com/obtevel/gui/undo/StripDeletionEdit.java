/*
 * Records the removal of one reinforcement strip from the project so it can be undone and redone;
 * the removal itself happens in redo, which do_ also calls. The constructor captures the strip's
 * name and its position in the reinforcement list. Redo snapshots every reinforcement's per-stage
 * enabled flags, clears the selection if it is the strip, and removes it. Undo puts the strip back
 * at the captured position, synchronizes, then writes the snapshot back.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit for reinforcement strip deletion.
 */
public class StripDeletionEdit extends IndependantObtevelEdit {

    private final Strip strip;
    private final String stripName;
    private final int stripIndex;

    private final ReinforcementMemory reinforcementMemory;

    public StripDeletionEdit(final Strip strip) {
        this.strip = strip;
        // Kept so the presentation name stays readable after the strip is gone.
        stripName = strip.getName();
        // Taken at construction, before any removal, so undo reinserts the strip where it stood.
        stripIndex = Tools.indexOf(Project.getProject().getReinforcements(), strip);

        reinforcementMemory = new ReinforcementMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!this.canUndo()) {
            throw new CannotUndoException();
        }

        done = false;
        Project.getProject().addReinforcement(strip, stripIndex);

        Project.getProject().synchronizeReinforcements();
        // Restore runs last so the stored flags are the final values written, after the re-add and
        // synchronization.
        reinforcementMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!this.canRedo()) {
            throw new CannotRedoException();
        }

        // Stored while the strip is still present, so its own per-stage flags are part of the
        // snapshot.
        reinforcementMemory.store();

        // deselect if paintable is selected
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()
                == strip) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(strip);

        Project.getProject().synchronizeReinforcements();

        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_bande", new String[]{"%b",
                stripName});
    }
}
