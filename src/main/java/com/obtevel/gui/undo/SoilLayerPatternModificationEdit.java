/*
 * Undoable change of a soil layer's pattern: redo sets the new one, undo the one it had at
 * construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerPatternModificationEdit extends IndependantObtevelEdit {

    private final SoilLayer soilLayer;
    /**
     * Taken from the layer when the edit is built, so it must be created before setPattern is
     * called with the new pattern, or undo would restore that same new pattern.
     */
    private final com.obtevel.business.SoilLayer.Pattern oldPattern;
    private final com.obtevel.business.SoilLayer.Pattern newPattern;

    public SoilLayerPatternModificationEdit(final SoilLayer soilLayer, final com.obtevel.business.SoilLayer.Pattern newPattern) {
        this.soilLayer = soilLayer;
        this.oldPattern = soilLayer.getPattern();
        this.newPattern = newPattern;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Puts back the construction-time pattern, whatever pattern the layer holds at that
        // moment.
        soilLayer.setPattern(oldPattern);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // The flag is set after the change, so an exception from setPattern leaves done false.
        soilLayer.setPattern(newPattern);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("motif_modifie");
    }
}
