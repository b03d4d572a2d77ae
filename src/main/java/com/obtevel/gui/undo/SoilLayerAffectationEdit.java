/*
 * Assigns a soil layer to one polygon at project level as an undoable edit, remembering the layer
 * the polygon had when the edit was built. Redo applies the new layer and undo puts the old one
 * back; a null layer stands for the substratum and is shown with the substratum label.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SoilLayerAffectationEdit extends IndependantObtevelEdit {
    
	/** The polygon the soil layer affectation belongs to. */
    private final Polygon polygon;
    /** The polygon name. */
    private final String polygonName;
    /** The old soil layer affected to the polygon. */
    private final SoilLayer oldSoilLayer;
    /** The old soil layer name. */
    private final String oldSoilLayerName;
    /** The new soil layer to affect to the polygon. */
    private final SoilLayer newSoilLayer;
    /** The new soil layer name. */
    private final String newSoilLayerName;
    
    /**
	 * Constructs a SoilLayerAffectationEdit.
	 * 
	 * @param polygon The polygon the soil layer affectation belongs to
	 * @param newSoilLayer The new soil layer to affect to the polygon
	 */
    public SoilLayerAffectationEdit(Polygon polygon, SoilLayer newSoilLayer) {
        this.polygon = polygon;
        polygonName = polygon.getName();
        // Read at construction, so the edit must be built before the new layer is applied, or old
        // and new would be the same.
        oldSoilLayer = Project.getProject().getAffectedSoilLayerForPolygon(polygon);
        // A null affectation is named with the substratum label instead of a layer name.
        if (oldSoilLayer != null) {
            oldSoilLayerName = oldSoilLayer.getName();
        } else {
            oldSoilLayerName = Resource.getLabel("substratum");
        }
        this.newSoilLayer = newSoilLayer;
        if (newSoilLayer != null) {
            newSoilLayerName = newSoilLayer.getName();
        } else {
            newSoilLayerName = Resource.getLabel("substratum");
        }
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Restores exactly what was read in the constructor, null included.
        Project.getProject().setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        Project.getProject().setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
        done = true;
    }
    
    @Override
    public String getPresentationName() {
        // Passes the new layer name and the polygon name alongside the %s and %p markers of the
        // label.
        return Resource.getLabel("affecter_couche_sol", new String[] {"%s", newSoilLayerName, "%p", polygonName});
    }
}
