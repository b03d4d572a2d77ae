/*
 * Undoable blanking of a blankable double field: redo clears the source's entered flag, undo sets it
 * again. The value itself is kept.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.BlankableDoubleField;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class BlankableDoubleFieldBlankEdit extends IndependantObtevelEdit {

    private final BlankableDoubleField.BlankableDoubleSource source;
    private final String presentationName;

    public BlankableDoubleFieldBlankEdit(final BlankableDoubleField.BlankableDoubleSource source, final String presentationName) {
        this.source = source;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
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
        return presentationName + " (-)";
    }
}
