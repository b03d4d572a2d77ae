/*
 * Undoable addition of a soil layer to the project: redo adds it and synchronizes the stages,
 * undo removes it and synchronizes again.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerAdditionEdit extends IndependantObtevelEdit {

    private final SoilLayer soilLayer;
    /**
     * The name is read once here, so the history label stays the same even if the layer is renamed
     * later.
     */
    private final String soilLayerName;

    public SoilLayerAdditionEdit(SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        soilLayerName = soilLayer.getName();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // Cleared before the removal, whereas redo sets it only after the addition; if
        // addSoilLayer throws during redo, done stays false.
        done = false;
        Project.getProject().removeSoilLayer(soilLayer);
        // Runs after the removal so the synchronization sees the project's layer list without this
        // layer.
        Project.getProject().synchronizeSoilLayers();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().addSoilLayer(soilLayer);
        Project.getProject().synchronizeSoilLayers();
        done = true;
    }

    @Override
    public String getPresentationName() {
        // Passes the placeholder "%s" and the stored name as a pair, so the label names the layer
        // as it was called when the edit was built.
        return Resource.getLabel("ajouter_couche_sol", new String[] {"%s", soilLayerName});
    }
}
