/*
 * Undoable change of an enum value chosen in a combo box. Changes from the same source that follow
 * each other within 2000 ms are merged, so one undo returns to the value from before the burst.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.UndoableEnumComboBox;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class EnumComboBoxEdit<T extends Enum<T>> extends ObtevelEdit {

    private long time = System.currentTimeMillis();
    private final T oldValue;
    private T newValue;
    private final UndoableEnumComboBox.EnumSource<T> enumSource;
    private final String presentationName;

    public EnumComboBoxEdit(final T oldValue, final T newValue, final UndoableEnumComboBox.EnumSource<T> enumSource,
                            final String presentationName) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.enumSource = enumSource;
        this.presentationName = presentationName;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        enumSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        enumSource.setValue(newValue);
        done = true;
    }

    public boolean addEdit(UndoableEdit anEdit) {
        if (!(anEdit instanceof EnumComboBoxEdit)) {
            return false;
        }
        // The raw-type cast, together with the unchecked cast of newValue below, relies on the
        // identical enumSource implying the same enum type T.
        EnumComboBoxEdit enumComboBoxEdit = (EnumComboBoxEdit) anEdit;
        if (enumComboBoxEdit.enumSource != enumSource) {
            return false;
        }
        // Example: choices A at 0 ms, B at 800 ms and C at 2500 ms. B merges (gap 800), and so
        // does C (gap 1700 measured from 800). This edit ends up as the original value to C.
        if (enumComboBoxEdit.time - time < 2000) {
            time = enumComboBoxEdit.time;
            newValue = (T) enumComboBoxEdit.newValue;
            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        // Shows the enum's toString, which is its constant name unless the enum overrides it.
        return presentationName + " (" + newValue + ")";
    }
}
