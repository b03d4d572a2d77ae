/*
 * Undoable deletion of a groundwater point from a stage; undo puts it back at its index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterPoint;

public class GroundwaterPointDeletionEdit extends StagePointPresenceEdit<GroundwaterPoint> {

    public GroundwaterPointDeletionEdit(final GroundwaterPoint point, final Stage stage) {
        super(point, stage, stage.getGroundwaterPoints(), "point_nappe_supprime");
    }

    protected void add(final GroundwaterPoint point, final int index) {
        stage.addGroundwaterPoint(point, index);
    }

    protected void remove(final GroundwaterPoint point) {
        stage.removeGroundwaterPoint(point);
    }
}
