/*
 * Undoable change of a blankable integer field. Quick successive changes to the same source merge
 * into one edit. When the field was still blank at creation, undo and redo also switch its entered
 * flag off and on.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.BlankableIntegerField;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class BlankableIntegerFieldEdit extends ObtevelEdit {

    /**
     * The creation time drives merging in addEdit; it moves forward to the time of each edit that
     * is merged in.
     */
    private long time = System.currentTimeMillis();
    private final int oldValue;
    private int newValue;
    private final BlankableIntegerField.BlankableIntegerSource integerSource;
    private final String presentationName;
    private final boolean enablingEdit;

    public BlankableIntegerFieldEdit(final int oldValue, final int newValue, final BlankableIntegerField.BlankableIntegerSource integerSource,
                        final String presentationName) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.integerSource = integerSource;
        this.presentationName = presentationName;
        // The blank state is captured at construction, so the edit must be built before the source
        // is marked entered; otherwise undo would not blank the field again.
        enablingEdit = !integerSource.isEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        integerSource.setValue(oldValue);
        // An edit that gave a blank field its first value blanks it again on undo, so the field
        // returns to its former state and not just to its old number.
        if (enablingEdit) {
            integerSource.setEntered(false);
        }
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        integerSource.setValue(newValue);
        if (enablingEdit) {
            integerSource.setEntered(true);
        }
        done = true;
    }

    /**
     * An edit is merged only when it is of this type and changes the same source.
     */
    public boolean addEdit(UndoableEdit anEdit) {
        if (!(anEdit instanceof BlankableIntegerFieldEdit)) {
            return false;
        }
        BlankableIntegerFieldEdit integerFieldEdit = (BlankableIntegerFieldEdit) anEdit;
        if (integerFieldEdit.integerSource != integerSource) {
            return false;
        }
        // The gap is measured from the last merged edit, so a chain keeps merging. For example,
        // edits at 0, 1500 and 3000 ms merge into one, because each gap is 1500 ms. oldValue stays
        // the first value, so one undo goes back past the whole chain. The merged edit's own
        // enablingEdit is not used.
        if (integerFieldEdit.time - time < 2000) {
            time = integerFieldEdit.time;
            newValue = integerFieldEdit.newValue;
            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        // The name shows the latest value, which after a merge is the last one typed.
        return presentationName + " (" + newValue + ")";
    }
}
