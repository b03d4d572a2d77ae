/*
 * Assigns a copy of a database soil layer to a polygon as an undoable edit. The copy is made once
 * in the constructor, so every redo adds that same instance to the project's soil layers before
 * affecting it. Every undo restores the previous layer and then removes the copy again.
 * getNewSoilLayer exposes the copy, so callers work with the project's layer rather than the
 * database one.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerAffectationFromDatabaseEdit extends IndependantObtevelEdit {
    
	/** The polygon the soil layer affectation belongs to. */
    private final Polygon polygon;
    /** The polygon name. */
    private final String polygonName;
    /** The old soil layer affected to the polygon. */
    private final SoilLayer oldSoilLayer;
    /** The old soil layer name. */
    private final String oldSoilLayerName;
    /** The database cloned soil layer to affect to the polygon. */
    private final SoilLayer newSoilLayer;
    /** The new soil layer name. */
    private final String newSoilLayerName;
    
    /**
	 * Constructs a SoilLayerAffectationFromDatabaseEdit.
	 * 
	 * @param polygon The polygon the soil layer affectation belongs to
	 * @param databaseSoilLayer The database soil layer to affect to the polygon
	 */
    public SoilLayerAffectationFromDatabaseEdit(Polygon polygon, SoilLayer databaseSoilLayer) {
        this.polygon = polygon;
        polygonName = polygon.getName();
        oldSoilLayer = Project.getProject().getAffectedSoilLayerForPolygon(polygon);
        if (oldSoilLayer != null) {
            oldSoilLayerName = oldSoilLayer.getName();
        } else {
            oldSoilLayerName = Resource.getLabel("substratum");
        }
        // Cloned once, so repeated undo/redo cycles add and remove the same object, which undo
        // then locates with Tools.indexOf.
        this.newSoilLayer = databaseSoilLayer.cloneSoilLayer(false);
        newSoilLayerName = newSoilLayer.getName();
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The old layer is reaffected before the copy is removed, so at no step does the polygon
        // refer to a layer that has already left the project list.
        Project.getProject().setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
        Project.getProject().removeSoilLayer(Tools.indexOf(Project.getProject().getSoilLayers(), newSoilLayer));
        // Soil layers are synchronized after every change to the list, in both undo and redo.
        Project.getProject().synchronizeSoilLayers();
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // The copy is added and synchronized before it is affected, so the polygon's layer is
        // already in the project list.
        Project.getProject().addSoilLayer(newSoilLayer);
        Project.getProject().synchronizeSoilLayers();
        Project.getProject().setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        return Resource.getLabel("affecter_couche_sol", new String[] {"%s", newSoilLayerName, "%p", polygonName});
    }
    
    /**
	 * Returns the new soil layer affected to the polygon.
	 * 
	 * @return The new soil layer affected to the polygon
	 */
    public SoilLayer getNewSoilLayer() {
        return newSoilLayer;
    }
}
