/*
 * Undoable addition of a groundwater point to a stage, at a given index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterPoint;

public class GroundwaterPointAdditionEdit extends StagePointPresenceEdit<GroundwaterPoint> {

    public GroundwaterPointAdditionEdit(final GroundwaterPoint point, final Stage stage, final int index) {
        super(point, stage, index, "point_nappe_cree");
    }

    protected void add(final GroundwaterPoint point, final int index) {
        stage.addGroundwaterPoint(point, index);
    }

    protected void remove(final GroundwaterPoint point) {
        stage.removeGroundwaterPoint(point);
    }
}
