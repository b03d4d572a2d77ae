/*
 * An edit that never absorbs the edit following it: each one stays a separate undo step.
 */
package com.obtevel.gui.undo;

import javax.swing.undo.UndoableEdit;

public abstract class IndependantObtevelEdit extends ObtevelEdit {

    public boolean addEdit(UndoableEdit anEdit) {
        return false;
    }
}
