/*
 * Undoable addition of a groundwater bottom point to a stage, at a given index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterBottomPoint;

public class GroundwaterBottomPointAdditionEdit extends StagePointPresenceEdit<GroundwaterBottomPoint> {

    public GroundwaterBottomPointAdditionEdit(final GroundwaterBottomPoint point, final Stage stage, final int index) {
        super(point, stage, index, "point_fond_nappe_cree");
    }

    protected void add(final GroundwaterBottomPoint point, final int index) {
        stage.addGroundwaterBottomPoint(point, index);
    }

    protected void remove(final GroundwaterBottomPoint point) {
        stage.removeGroundwaterBottomPoint(point);
    }
}
