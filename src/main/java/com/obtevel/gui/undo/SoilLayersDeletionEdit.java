/*
 * Deletes several soil layers at once as an undoable edit. Each layer's position is recorded at
 * construction. Redo snapshots the soil-layer and polygon memories before removing the layers, and
 * undo reinserts them at their recorded positions before synchronizing and restoring both
 * memories.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayersDeletionEdit extends IndependantObtevelEdit {
    
	/** The soil layers to delete. */
	private final SoilLayer[] soilLayers;
    /** The soil layers indices. */
    private final int[] soilLayersIndices;
    /** The soil layers memory. */
    private final ObtevelEdit.SoilLayerMemory soilLayerMemory;
    /** The polygons memory. */
    private final ObtevelEdit.PolygonMemory polygonMemory;
    
    /**
	 * Constructs a SoilLayersDeletionEdit.
	 * 
	 * @param soilLayers The soil layers to delete
	 */
    public SoilLayersDeletionEdit(SoilLayer[] soilLayers) {
        this.soilLayers = soilLayers;
        soilLayersIndices = new int[soilLayers.length];
        for (int i=0; i<soilLayersIndices.length; i++) {
        	// Every index is taken from the full list before any removal, so each one is a
        	// position in the original ordering.
        	soilLayersIndices[i] = Tools.indexOf(Project.getProject().getSoilLayers(), soilLayers[i]);
        }
        soilLayerMemory = new ObtevelEdit.SoilLayerMemory();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        for (int i=0; i<soilLayers.length; i++) {
        	 // Insertion follows array order, which restores the original positions when the
        	 // indices ascend. Example: removing B (1) and D (3) from [A, B, C, D] leaves [A, C];
        	 // inserting B at 1 gives [A, B, C], then D at 3 gives [A, B, C, D].
        	 Project.getProject().addSoilLayer(soilLayers[i], soilLayersIndices[i]);
        }
        Project.getProject().synchronizeSoilLayers();
        soilLayerMemory.restore();
        polygonMemory.restore();
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        soilLayerMemory.store();
        polygonMemory.store();
        for (SoilLayer soilLayer : soilLayers) {
        	// Layers are removed by object rather than by index, so earlier removals do not shift
        	// later ones.
        	Project.getProject().removeSoilLayer(soilLayer);
        }
        Project.getProject().synchronizeSoilLayers();
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_couches_sol");
    }
}
