/*
 * A check box whose state lives in a BooleanSource. Each click the user makes is written to the
 * source through an undoable edit, with a history line and a refresh of the main frame.
 * updateValueFromSource copies the source state into the box without recording an edit.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.IndependantObtevelEdit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableCheckBox extends JCheckBox implements UndoableComponent<UndoableCheckBox.BooleanSource> {
    /** An object which contains a boolean. */
    public static interface BooleanSource extends UndoableComponent.Source {
        public boolean getValue();

        public void setValue(boolean value);
    }

    private final BooleanSource source;
    private final ItemListener itemListener;

    public UndoableCheckBox(final BooleanSource source, String text, final String editPresentationName) {
        super(text, source.getValue());
        this.source = source;
        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!MainFrame.isMainFrameInitialized() || isSelected() == source.getValue()) {
                    return;
                }
                MainFrame.getMainFrame().getUndoManager().addEdit(new CheckBoxEdit(source, isSelected(), editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(editPresentationName + " (" + (isSelected() ? "X" : "-") + ")");
                MainFrame.getMainFrame().updateAll();
            }
        };
        addItemListener(itemListener);
    }

    public BooleanSource getSource() {
        return source;
    }

    public void updateValueFromSource() {
        removeItemListener(itemListener);
        setSelected(source.getValue());
        addItemListener(itemListener);
    }

    /** Undoable change of a boolean source. */
    private static class CheckBoxEdit extends IndependantObtevelEdit {
        private final BooleanSource source;
        private final boolean newValue;
        private final String presentationName;

        CheckBoxEdit(BooleanSource source, boolean newValue, String presentationName) {
            this.source = source;
            this.newValue = newValue;
            this.presentationName = presentationName;
        }

        public void undo() throws CannotUndoException {
            if (!canUndo()) {
                throw new CannotUndoException();
            }
            done = false;
            source.setValue(!newValue);
        }

        public void redo() throws CannotRedoException {
            if (!canRedo()) {
                throw new CannotRedoException();
            }
            source.setValue(newValue);
            done = true;
        }

        public String getPresentationName() {
            return presentationName;
        }
    }
}
