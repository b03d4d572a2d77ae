/*
 * Undoable change of a DoubleField's value. Changes to the same source that follow each other
 * within 2000 ms are merged into this edit. One undo then restores the value from before the whole
 * burst, and the presentation name shows the latest value.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.DoubleField;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class DoubleFieldEdit extends ObtevelEdit {

    /**
     * Creation time in milliseconds; addEdit advances it to the time of each merged edit.
     */
    private long time = System.currentTimeMillis();
    private final double oldValue;
    private double newValue;
    private final DoubleField.DoubleSource doubleSource;
    private final String presentationName;
    private final NumberFormatter numberFormatter;

    public DoubleFieldEdit(final double oldValue, final double newValue, final DoubleField.DoubleSource doubleSource,
                        final String presentationName, final NumberFormatter numberFormatter) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.doubleSource = doubleSource;
        this.presentationName = presentationName;
        this.numberFormatter = numberFormatter;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        doubleSource.setValue(oldValue);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        doubleSource.setValue(newValue);
        done = true;
    }

    public boolean addEdit(UndoableEdit anEdit) {
        // Only another DoubleFieldEdit on the identical source object can merge. Edits of other
        // fields, or other edit classes, stay separate.
        if (!(anEdit instanceof DoubleFieldEdit)) {
            return false;
        }
        DoubleFieldEdit doubleFieldEdit = (DoubleFieldEdit) anEdit;
        if (doubleFieldEdit.doubleSource != doubleSource) {
            return false;
        }
        // Example: this edit holds 3.0 to 3.5 at t=0, and an edit to 4.0 arrives at t=1200 ms. The
        // gap of 1200 is under 2000, so this edit now reads 3.0 to 4.0, and the next window is
        // measured from 1200.
        if (doubleFieldEdit.time - time < 2000) {
            time = doubleFieldEdit.time;
            newValue = doubleFieldEdit.newValue;
            return true;
        } else {
            return false;
        }
    }

    public String getPresentationName() {
        String value;
        try {
            // The formatter renders the value the same way the field displays it. "#" replaces it
            // if formatting fails.
            value = numberFormatter.valueToString(newValue);
        } catch (ParseException e) {
            value = "#";
        }
        return presentationName + " (" + value + ")";
    }
}
