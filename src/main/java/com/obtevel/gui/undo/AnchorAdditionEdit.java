/*
 * Undoable addition of a anchor to the project. redo adds it and synchronizes the stages, which
 * enable it in each stage; undo clears the selection if it is this anchor, removes it and
 * synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AnchorAdditionEdit extends IndependantObtevelEdit {

    private final Anchor anchor;
    private final String anchorName;

    public AnchorAdditionEdit(final Anchor anchor) {
        this.anchor = anchor;
        this.anchorName = anchor.getName();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == anchor) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().removeReinforcement(anchor);
        Project.getProject().synchronizeReinforcements();
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addReinforcement(anchor);
        Project.getProject().synchronizeReinforcements();
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_tirant", new String[]{"%t", anchorName});
    }
}
