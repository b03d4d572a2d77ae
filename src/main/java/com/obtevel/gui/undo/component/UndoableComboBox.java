/*
 * A combo box lists objects and writes each selection the user makes back to an ObjectSource as an
 * undoable edit, with a history line and a refresh of the main frame. The source may be given
 * after construction through setSource, which then selects its value. updateValueFromSource copies
 * the source value into the box with the item listener detached, so syncing never records an edit.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.IndependantObtevelEdit;
import com.tscommon.GUIFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableComboBox<T> extends GUIFactory.PJComboBox<T> implements UndoableComponent<UndoableComboBox.ObjectSource<T>> {
    /** An object which contains a value. */
    public static interface ObjectSource<T> extends UndoableComponent.Source {
        public T getValue();

        public void setValue(T value);
    }

    private ObjectSource<T> source;
    private T previousValue;
    private final ItemListener itemListener;
    /** Component type of the contents array, so getValues gives an array of the same type. */
    private final Class<?> itemType;

    public UndoableComboBox(ObjectSource<T> source, T[] contents, String editPresentationName) {
        this(contents, editPresentationName);
        setSource(source);
    }

    public UndoableComboBox(T[] contents, final String editPresentationName) {
        super(contents);
        itemType = contents.getClass().getComponentType();
        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
        itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!MainFrame.isMainFrameInitialized() || source == null || getSelectedItem2() == previousValue) {
                    return;
                }
                MainFrame.getMainFrame().getUndoManager().addEdit(new ComboBoxEdit<T>(source, previousValue, getSelectedItem2(), editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(editPresentationName + " (" + getSelectedItem2() + ")");
                MainFrame.getMainFrame().updateAll();
                previousValue = getSelectedItem2();
            }
        };
        addItemListener(itemListener);
    }

    public void setSource(ObjectSource<T> source) {
        this.source = source;
        updateValueFromSource();
    }

    public ObjectSource<T> getSource() {
        return source;
    }

    public void updateValueFromSource() {
        removeItemListener(itemListener);
        setSelectedItem2(source.getValue());
        previousValue = getSelectedItem2();
        addItemListener(itemListener);
    }

    /** The items the box lists, in order. */
    @SuppressWarnings("unchecked")
    public T[] getValues() {
        T[] values = (T[]) java.lang.reflect.Array.newInstance(itemType, getItemCount());
        for (int i = 0; i < values.length; i++) {
            values[i] = getItemAt(i);
        }
        return values;
    }

    /** Replaces the listed items, then selects the source's value, recording no edit. */
    public void updateContentAndValueFromSource(T[] values) {
        removeItemListener(itemListener);
        setNewValues(values);
        addItemListener(itemListener);
        updateValueFromSource();
    }

    /** Undoable change of an object source. */
    private static class ComboBoxEdit<T> extends IndependantObtevelEdit {
        private final ObjectSource<T> source;
        private final T oldValue;
        private final T newValue;
        private final String presentationName;

        ComboBoxEdit(ObjectSource<T> source, T oldValue, T newValue, String presentationName) {
            this.source = source;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.presentationName = presentationName;
        }

        public void undo() throws CannotUndoException {
            if (!canUndo()) {
                throw new CannotUndoException();
            }
            done = false;
            source.setValue(oldValue);
        }

        public void redo() throws CannotRedoException {
            if (!canRedo()) {
                throw new CannotRedoException();
            }
            source.setValue(newValue);
            done = true;
        }

        public String getPresentationName() {
            return presentationName + " (" + newValue + ")";
        }
    }
}
