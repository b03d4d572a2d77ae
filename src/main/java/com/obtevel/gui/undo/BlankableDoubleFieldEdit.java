/*
 * Undoable change of a blankable double field. Quick successive changes to the same source merge
 * into one edit. When the field was still blank at creation, undo and redo also switch its entered
 * flag off and on.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.BlankableDoubleField;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class BlankableDoubleFieldEdit extends ObtevelEdit {

    /**
     * Creation time in milliseconds. addEdit moves it forward to the time of each merged edit, so
     * the merge window slides.
     */
    private long time = System.currentTimeMillis();
    private final double oldValue;
    private double newValue;
    private final BlankableDoubleField.BlankableDoubleSource doubleSource;
    private final String presentationName;
    private final NumberFormatter numberFormatter;
    private final boolean enablingEdit;

    /**
     * enablingEdit is true when the source is not yet entered at creation, meaning this edit is
     * the one that fills a blank field. Only such an edit clears the entered flag on undo and sets
     * it on redo.
     */
    public BlankableDoubleFieldEdit(final double oldValue, final double newValue, final BlankableDoubleField.BlankableDoubleSource doubleSource,
                        final String presentationName, final NumberFormatter numberFormatter) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.doubleSource = doubleSource;
        this.presentationName = presentationName;
        this.numberFormatter = numberFormatter;
        // faut pas revenir à l'état grisé !
        enablingEdit = !doubleSource.isEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        doubleSource.setValue(oldValue);
        if (enablingEdit) {
            doubleSource.setEntered(false);
        }
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        doubleSource.setValue(newValue);
        if (enablingEdit) {
            doubleSource.setEntered(true);
        }
        done = true;
    }

    public boolean addEdit(UndoableEdit anEdit) {
        if (!(anEdit instanceof BlankableDoubleFieldEdit)) {
            return false;
        }
        BlankableDoubleFieldEdit doubleFieldEdit = (BlankableDoubleFieldEdit) anEdit;
        if (doubleFieldEdit.doubleSource != doubleSource) {
            return false;
        }
        // The incoming edit must come under 2000 ms after the last merged one. Example: edits at
        // 1000, 2500 and 4400 ms all merge (gaps of 1500 and 1900), spanning 3.4 s. oldValue and
        // enablingEdit stay those of the first edit, and newValue becomes the last.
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
            // If formatting fails, "#" stands in for the number, so a presentation name is still
            // produced.
            value = numberFormatter.valueToString(newValue);
        } catch (ParseException e) {
            value = "#";
        }
        return presentationName + " (" + value + ")";
    }
}
