/*
 * A component whose value lives in a source and whose every change is recorded as an undoable
 * edit. updateValueFromSource copies the source value into the component without recording one.
 */
package com.obtevel.gui.undo.component;

public interface UndoableComponent<S extends UndoableComponent.Source> {

    /** Marker for the objects holding the value a component edits. */
    public static interface Source {
    }

    public S getSource();

    public void updateValueFromSource();
}
