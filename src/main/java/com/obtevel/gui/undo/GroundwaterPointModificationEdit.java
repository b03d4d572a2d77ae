/*
 * Undoable move of a groundwater point.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage.GroundwaterPoint;

import java.awt.geom.Point2D;

/**
 * Binds the generic point-move edit to groundwater points, handing the target location and the
 * history label key to AbstractPointModificationEdit.
 */
public class GroundwaterPointModificationEdit extends AbstractPointModificationEdit {

    public GroundwaterPointModificationEdit(final GroundwaterPoint point, final Point2D newLocation) {
        super(point, newLocation, "point_nappe_deplace");
    }
}
