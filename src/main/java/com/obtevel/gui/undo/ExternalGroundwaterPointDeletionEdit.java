/*
 * Undoable deletion of a external groundwater point from a stage; undo puts it back at its index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.ExternalGroundwaterPoint;

public class ExternalGroundwaterPointDeletionEdit extends StagePointPresenceEdit<ExternalGroundwaterPoint> {

    public ExternalGroundwaterPointDeletionEdit(final ExternalGroundwaterPoint point, final Stage stage) {
        super(point, stage, stage.getExternalGroundwaterPoints(), "point_nappe_exterieure_supprime");
    }

    protected void add(final ExternalGroundwaterPoint point, final int index) {
        stage.addExternalGroundwaterPoint(point, index);
    }

    protected void remove(final ExternalGroundwaterPoint point) {
        stage.removeExternalGroundwaterPoint(point);
    }
}
