/*
 * Undoable change of an IntegerField's value. Changes to the same source that follow each other
 * within 2000 ms are merged into this edit, as for DoubleFieldEdit.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.IntegerField;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Records one change of an IntegerField value and can absorb later changes to the same source. The
 * edit keeps the first old value and the latest new value, so one undo returns the field to where
 * it was before the whole run of changes.
 */
public class IntegerFieldEdit extends ObtevelEdit {

    /**
     * Set at creation and moved forward on each merge, so the 2000 ms window is measured from the
     * latest merged change.
     */
    private long time = System.currentTimeMillis();
    private final int oldValue;
    private int newValue;
    private final IntegerField.IntegerSource integerSource;
    private final String presentationName;

    public IntegerFieldEdit(final int oldValue, final int newValue, final IntegerField.IntegerSource integerSource,
                        final String presentationName) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.integerSource = integerSource;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Restores the value from before the first merged change, not just before the last one.
        integerSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        integerSource.setValue(newValue);
        done = true;
    }

    public boolean addEdit(UndoableEdit anEdit) {
        if (!(anEdit instanceof IntegerFieldEdit)) {
            return false;
        }
        IntegerFieldEdit integerFieldEdit = (IntegerFieldEdit) anEdit;
        // Compared by identity: edits on a different source object never merge, even if it holds
        // the same value.
        if (integerFieldEdit.integerSource != integerSource) {
            return false;
        }
        // Example: this edit at 1000 ms and the next at 2500 ms differ by 1500, which is under
        // 2000, so they merge and time becomes 2500; a change at 4600 would then also merge, so a
        // run lasts as long as each gap stays under 2000.
        if (integerFieldEdit.time - time < 2000) {
            time = integerFieldEdit.time;
            newValue = integerFieldEdit.newValue;
            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        // Shows the latest merged value, so the label changes as more edits are absorbed.
        return presentationName + " (" + newValue + ")";
    }
}
