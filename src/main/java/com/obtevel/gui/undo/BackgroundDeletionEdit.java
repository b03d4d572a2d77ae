/*
 * Undoable deletion of the project's background image: redo clears the selection if it is the
 * background and removes it from the project, undo sets it back.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Background;
import com.obtevel.business.Project;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class BackgroundDeletionEdit extends IndependantObtevelEdit {

    private final Background background;

    public BackgroundDeletionEdit(final Background background) {
        this.background = background;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        Project.getProject().setBackground(background);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == background) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        Project.getProject().setBackground(null);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("fond_plan_supprime");
    }
}
