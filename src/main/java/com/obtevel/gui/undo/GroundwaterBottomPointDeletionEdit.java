/*
 * Undoable deletion of a groundwater bottom point from a stage; undo puts it back at its index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterBottomPoint;

public class GroundwaterBottomPointDeletionEdit extends StagePointPresenceEdit<GroundwaterBottomPoint> {

    public GroundwaterBottomPointDeletionEdit(final GroundwaterBottomPoint point, final Stage stage) {
        super(point, stage, stage.getGroundwaterBottomPoints(), "point_fond_nappe_supprime");
    }

    protected void add(final GroundwaterBottomPoint point, final int index) {
        stage.addGroundwaterBottomPoint(point, index);
    }

    protected void remove(final GroundwaterBottomPoint point) {
        stage.removeGroundwaterBottomPoint(point);
    }
}
