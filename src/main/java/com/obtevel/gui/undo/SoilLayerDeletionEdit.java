/*
 * Deletes one soil layer from the project as an undoable edit. The layer's position is recorded
 * when the edit is built. Redo snapshots the soil-layer and polygon memories before removing the
 * layer, and undo reinserts the same layer object at its old position, synchronizes, and then
 * restores both memories.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerDeletionEdit extends IndependantObtevelEdit {
    
	/** The soil layer to delete. */
    private final SoilLayer soilLayer;
    /** The soil layer name. */
    private final String soilLayerName;
    /** The soil layer index. */
    private final int soilLayerIndex;
    /** The soil layers memory. */
    private final ObtevelEdit.SoilLayerMemory soilLayerMemory;
    /** The polygons memory. */
    private final ObtevelEdit.PolygonMemory polygonMemory;
    
    /**
	 * Constructs a SoilLayerDeletionEdit.
	 * 
	 * @param soilLayer The soil layer to delete
	 */
    public SoilLayerDeletionEdit(SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        soilLayerName = soilLayer.getName();
        // The index is captured at construction, while the layer is still in the list; undo
        // reinserts at this position.
        soilLayerIndex = Tools.indexOf(Project.getProject().getSoilLayers(), soilLayer);
        soilLayerMemory = new ObtevelEdit.SoilLayerMemory();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        Project.getProject().addSoilLayer(soilLayer, soilLayerIndex);
        Project.getProject().synchronizeSoilLayers();
        // The memories are restored only after reinsertion and synchronization, so the layer is
        // back in the list when its stored state is applied.
        soilLayerMemory.restore();
        polygonMemory.restore();
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Snapshots are retaken on every redo, before removal, so they hold the state that undo
        // has to bring back.
        soilLayerMemory.store();
        polygonMemory.store();
        Project.getProject().removeSoilLayer(soilLayer);
        Project.getProject().synchronizeSoilLayers();
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_couche_sol", new String[] {"%s", soilLayerName});
    }
}
