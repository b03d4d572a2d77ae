/*
 * Keeps the application's list of edits without a size limit and lets the user jump to any point
 * in it: undoOrRedoTo compares the target's position with that of the last done edit and steps
 * backward or forward one edit at a time, logging each step to the history panel. After every
 * single undo or redo the project's modified flag is set or cleared by comparing the last done
 * edit with the one the main frame recorded at save time. Only ObtevelEdit instances are stored,
 * which keeps the casts in the getters valid.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * OBTEVEL-specific undo/redo manager.
 */
public class ObtevelUndoManager extends UndoManager {

    public ObtevelUndoManager() {
        // A negative limit turns off Swing's trimming, so no edit is dropped for size.
        setLimit(-1); // with infinite limit
    }

    public ObtevelEdit getEdit(final int index) {
        return (ObtevelEdit) edits.get(index);
    }

    /**
     * Copies the whole list in order, including undone edits that lie after the current position.
     */
    public ObtevelEdit[] getEdits() {
        final ObtevelEdit[] obtevelEdits = new ObtevelEdit[edits.size()];
        for (int i = 0; i < edits.size(); i++) {
            obtevelEdits[i] = (ObtevelEdit) edits.get(i);
        }
        return obtevelEdits;
    }

    public int getEditsCount() {
        return edits.size();
    }

    /**
     * Returns the last done edit.
     *
     * @return last done edit
     */
    public ObtevelEdit getLastDoneEdit() {
        return (ObtevelEdit) editToBeUndone();
    }

    /**
     * Undo or redo to the specified edit.
     *
     * @param obtevelEdit edit to undo or redo to
     */
    public void undoOrRedoTo(final ObtevelEdit obtevelEdit)
            throws CannotUndoException, CannotRedoException {

        // Positions in this array cover both done and undone edits, so one index comparison
        // decides the direction.
        final ObtevelEdit[] edits = getEdits();
        final ObtevelEdit edit = getLastDoneEdit();

        // -1 stands for nothing done yet, a position before the first edit.
        int lastDoneIndex = -1;
        if (edit != null) {
            if (!Tools.contains(edits, edit)) {
                // should never occur, probably a bug
                throw new InternalError();
            }
            lastDoneIndex = Tools.indexOf(edits, edit);
        }

        int index = -1;
        // A null target also maps to -1, meaning undo everything.
        if (obtevelEdit != null) {
            if (!Tools.contains(edits, obtevelEdit)) {
                throw new IllegalArgumentException("Specified edit doesn't belong to registered edits");
            }
            index = Tools.indexOf(edits, obtevelEdit);
        }

        if (lastDoneIndex == index) {
            // no undo nor redo, all done
            return;
        } else if (lastDoneIndex > index) { // undo lastDoneIndex - index times
            // Example: with edits A, B, C and C last done, a target of A undoes C then B and stops
            // once A is the edit to be undone; a null target keeps going until nothing is left,
            // when editToBeUndone returns null.
            do {
                try {
                    // The name is read before undo because afterwards it would describe the
                    // previous edit.
                    final String actionString = getUndoPresentationName();
                    undo();
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
                            Resource.getLabel("action_annulee", new String[]{"%a",
                                    Tools.convertToPretty(actionString)}));
                } catch (CannotUndoException e) {
                    break;
                }
            } while (editToBeUndone() != obtevelEdit);
            // The main frame is refreshed once after the whole run, not per step.
            MainFrame.getMainFrame().updateAll();
            return;
        } else { // redo index - lastDoneIndex times
            // Example: with A last done and C as target, B and then C are redone, after which C is
            // the edit to be undone.
            while (editToBeUndone() != obtevelEdit) { // equality is by reference
                try {
                    final String actionString = getRedoPresentationName();
                    redo();
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
                            Resource.getLabel("action_retablie", new String[]{"%a",
                                    Tools.convertToPretty(actionString)}));
                } catch (CannotRedoException e) {
                    break;
                }
            }
            MainFrame.getMainFrame().updateAll();
        }
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        super.undo();
        // Example: saved right after B; undoing B leaves A last done, so the project is marked
        // modified, and redoing B matches the saved edit again and clears the flag.
        if (getLastDoneEdit() != MainFrame.getMainFrame().getSavedEdit()) {
            Project.getProject().setAsModified(null);
        } else {
            Project.getProject().resetModified();
        }
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        super.redo();
        if (getLastDoneEdit() != MainFrame.getMainFrame().getSavedEdit()) {
            Project.getProject().setAsModified(null);
        } else {
            Project.getProject().resetModified();
        }
    }

    @Override
    public synchronized boolean addEdit(final UndoableEdit anEdit) {
        // Anything else is reported as absorbed but is not stored.
        if (!(anEdit instanceof ObtevelEdit)) { // shouldn't occur
            return true;
        }
        return super.addEdit(anEdit);
    }

    /**
     * Swing calls die on each discarded edit and empties the list, after which a garbage
     * collection is requested explicitly.
     */
    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();

        // here is the point were cleaning up is usefull
        System.gc();
    }
}
