/*
 * Undoable change of the background image's scale: redo gives both axes the new scale, undo puts
 * back the two scales it had at construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Background;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class BackgroundScaleEdit extends IndependantObtevelEdit {

    private final Background background;
    private final double oldXScale;
    private final double oldYScale;
    private final double newScale;

    public BackgroundScaleEdit(final Background background, final double newScale) {
        this.background = background;
        // Both axis scales are saved because redo applies one value to both axes. For example, old
        // scales 1.0 and 2.0 with a new scale 1.5 give 1.5 and 1.5 on redo, and 1.0 and 2.0 again
        // on undo.
        this.oldXScale = background.getXScale();
        this.oldYScale = background.getYScale();
        this.newScale = newScale;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        background.setXScale(oldXScale);
        background.setYScale(oldYScale);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        background.setXScale(newScale);
        background.setYScale(newScale);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("echelle_fond_plan_modifiee");
    }
}
