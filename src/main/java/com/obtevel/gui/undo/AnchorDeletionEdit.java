/*
 * Undoable deletion of an anchor from the project's reinforcement list. Construction only records
 * the anchor, its name and its index. Redo stores a ReinforcementMemory, drops the anchor from the
 * selection, removes it and synchronizes. Undo reinserts it at the recorded index, synchronizes,
 * then restores the memory.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AnchorDeletionEdit extends IndependantObtevelEdit {

    private final Anchor anchor;
    private final String anchorName;
    private final int anchorIndex;
    private final ReinforcementMemory reinforcementMemory;

    public AnchorDeletionEdit(final Anchor anchor) {
        this.anchor = anchor;
        this.anchorName = anchor.getName();
        // The index is taken before any removal, so undo puts the anchor back exactly where it
        // was.
        this.anchorIndex = Tools.indexOf(Project.getProject().getReinforcements(), anchor);
        this.reinforcementMemory = new ReinforcementMemory();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;

        Project.getProject().addReinforcement(anchor, anchorIndex);
        Project.getProject().synchronizeReinforcements();
        reinforcementMemory.restore();
    }

    public void redo() throws CannotRedoException {
        if(!canRedo()) {
            throw new CannotRedoException();
        }
        // The memory is captured while the anchor is still in the project. Undo restores it only
        // after re-adding and synchronizing, the reverse order.
        reinforcementMemory.store();
        // Identity comparison; clearing the selection stops the graphical panel from keeping a
        // removed anchor selected.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == anchor) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(anchor);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        // Uses the name captured at construction, paired with the "%t" token of the label.
        return Resource.getLabel("supprimer_tirant", new String[]{"%t", anchorName});
    }
}
