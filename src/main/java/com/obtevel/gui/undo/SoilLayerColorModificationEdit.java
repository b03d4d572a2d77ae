/*
 * Undoable change of a soil layer's color: redo sets the new one, undo the one it had at
 * construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerColorModificationEdit extends IndependantObtevelEdit {

    private final SoilLayer soilLayer;
    /**
     * Read at construction, so the edit must be built before the layer's color is changed; built
     * after, undo would put back the new color.
     */
    private final java.awt.Color oldColor;
    private final java.awt.Color newColor;

    public SoilLayerColorModificationEdit(final SoilLayer soilLayer, final java.awt.Color newColor) {
        this.soilLayer = soilLayer;
        this.oldColor = soilLayer.getColor();
        this.newColor = newColor;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Restores the construction-time color, not whatever color the layer has when undo runs.
        soilLayer.setColor(oldColor);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // done is set only after setColor returns, so a failing setColor leaves the edit marked as
        // not done.
        soilLayer.setColor(newColor);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("couleur_modifiee");
    }
}
