/*
 * Undoable addition of a external groundwater point to a stage, at a given index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.ExternalGroundwaterPoint;

/**
 * Supplies StagePointPresenceEdit with the stage calls that insert and remove an external
 * groundwater point; the constructor hands the caller's index straight to the base class.
 */
public class ExternalGroundwaterPointAdditionEdit extends StagePointPresenceEdit<ExternalGroundwaterPoint> {

    public ExternalGroundwaterPointAdditionEdit(final ExternalGroundwaterPoint point, final Stage stage, final int index) {
        super(point, stage, index, "point_nappe_exterieure_cree");
    }

    /**
     * Inserts at the index given, so the point gets back its exact place in the stage's list.
     */
    protected void add(final ExternalGroundwaterPoint point, final int index) {
        stage.addExternalGroundwaterPoint(point, index);
    }

    /**
     * Removal goes by the point object itself, not by an index.
     */
    protected void remove(final ExternalGroundwaterPoint point) {
        stage.removeExternalGroundwaterPoint(point);
    }
}
