/*
 * Undoable blanking of a blankable integer field: redo clears the source's entered flag, undo sets it
 * again. The value itself is kept.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.BlankableIntegerField;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Only the entered flag is switched; the source's value is left as it is.
 */
public class BlankableIntegerFieldBlankEdit extends IndependantObtevelEdit {

    private final BlankableIntegerField.BlankableIntegerSource source;
    private final String presentationName;

    public BlankableIntegerFieldBlankEdit(final BlankableIntegerField.BlankableIntegerSource source, final String presentationName) {
        this.source = source;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Because the value was kept, marking the source entered again brings back the number it
        // held before it was blanked.
        source.setEntered(true);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        source.setEntered(false);
        done = true;
    }

    public String getPresentationName() {
        // The " (-)" suffix marks a blanking in the undo history, as opposed to a value change.
        return presentationName + " (-)";
    }
}
