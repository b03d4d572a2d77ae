/*
 * A combo box lists enum constants and writes each selection the user makes back to an EnumSource
 * as an undoable edit. The public constructors pass either all constants of the enum class or
 * those Tools.arrayAmong keeps with a Selector to the private one. The item listener compares the
 * current selection with previousValue, records an EnumComboBoxEdit, adds a history line,
 * refreshes the main frame, and then remembers the new selection. updateValueFromSource copies the
 * source value into the box with the item listeners detached, so syncing never records an edit.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.EnumComboBoxEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Selector;
import com.tscommon.Tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class UndoableEnumComboBox<T extends Enum<T>> extends GUIFactory.PJComboBox<T> implements UndoableComponent<UndoableEnumComboBox.EnumSource<T>> {
    /** An interface describing an EnumSource, that is to say an object which contains an enum. */
    public static interface EnumSource<T extends Enum<T>> extends UndoableComponent.Source {
        /** Returns the enum of the source. */
        public T getValue();

        /** Sets the enum of the source. */
        public void setValue(T value);
    }

    /**
     * The value last recorded or synced from the source. It becomes the old value of the next
     * EnumComboBoxEdit.
     */
    private T previousValue;
    private final EnumSource<T> enumSource;
    private final String editPresentationName;

    /**
     * <p/>Creates a new UndoableEnumComboBox.</p>
     *
     * @param enumSource the enum source associated with the combo box. Never null. 
     * @param enumClass  the enum class from which to generate all inner values.
     * @param editPresentationName the name of the edit to display in undo/redo menu, in creation tool tips, ...
     */
    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, String editPresentationName) {
        this(enumSource, enumClass.getEnumConstants(), editPresentationName);
    }

    /**
     * <p/>Creates a new UndoableEnumComboBox.</p>
     *
     * @param enumSource the enum source associated with the combo box. Never null.
     * @param enumClass  the enum class from which to generate all inner values.
     * @param selector   a selector to keep only wanted values among the full list.
     * @param editPresentationName the name of the edit to display in undo/redo menu, in creation tool tips, ...
     */
    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, Selector<T> selector, String editPresentationName) {
        this(enumSource, Tools.arrayAmong(enumClass.getEnumConstants(), selector), editPresentationName);
    }

    /**
     * <p/>Creates a new UndoableEnumComboBox.</p>
     *
     * @param enumSource the enum source associated with the combo box. Never null.
     * @param contents   the contents to display in the combo box. Never null.
     * @param editPresentationName the name of the edit to display in undo/redo menu, in creation tool tips, ...
     */
    @SuppressWarnings("unchecked")
    private UndoableEnumComboBox(EnumSource<T> enumSource, T[] contents, String editPresentationName) {
        super(contents);

        // The initial selection is made before the item listener is added, so building the box
        // records no edit.
        setSelectedItem2(enumSource.getValue());
        previousValue = enumSource.getValue();

        this.enumSource = enumSource;
        this.editPresentationName = editPresentationName;

        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);

        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!MainFrame.isMainFrameInitialized()) {
                    return;
                }
                // Swing sends a deselect and a select event for a single change. Because
                // previousValue is updated after the first one, only that first event records an
                // edit. Identity comparison is enough for enum constants.
                if (getSelectedItem2() != previousValue) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new EnumComboBoxEdit<T>(previousValue, getSelectedItem2(), enumSource, editPresentationName).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(editPresentationName + " (" + UndoableEnumComboBox.this.getSelectedItem2() + ")");
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            }
        });
    }

    /** Not usable - this methods will work not as you want so it's deprecated. */
    @Override
    @Deprecated
    public void setSelectedItem(Object o) {
        super.setSelectedItem(o);
    }

    /** {@inheritDoc} */
    @Override
    @Deprecated
    public <U extends T> void setSelectedItem2(U o) {
        super.setSelectedItem2(o);
    }

    /** Not usable - this methods will work not as you want so it's deprecated. */
    @Override
    @Deprecated
    public void setSelectedIndexWithoutNotifyingItemListeners(int index) {
        super.setSelectedIndexWithoutNotifyingItemListeners(index);
    }

    /** Not usable - this methods will work not as you want so it's deprecated. */
    @Override
    @Deprecated
    public void setSelectedIndex(int anIndex) {
        super.setSelectedIndex(anIndex);
    }

    public EnumSource<T> getSource() {
        return enumSource;
    }

    public void updateValueFromSource() {
        // All item listeners, including any added by other code, are detached so the programmatic
        // selection records no edit. They are re-added in their original order afterwards.
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener itemListener : itemListeners) {
            removeItemListener(itemListener);
        }
        try {
            setSelectedItem2(enumSource.getValue());
        } catch (IllegalStateException e) {
            // nothing to do here, it's just that the null value can not be selected in the combo box
        }
        // previousValue is read back from the box rather than from the source, so it matches what
        // is shown even when a null source value left the old selection in place.
        previousValue = getSelectedItem2();
        for (ItemListener itemListener : itemListeners) {
            addItemListener(itemListener);
        }
    }
}
