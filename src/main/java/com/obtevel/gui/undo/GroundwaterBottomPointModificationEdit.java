/*
 * Undoable move of a groundwater bottom point.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage.GroundwaterBottomPoint;

import java.awt.geom.Point2D;

/**
 * Binds the generic point-move edit to groundwater bottom points, passing the target location and
 * the history label key unchanged to AbstractPointModificationEdit.
 */
public class GroundwaterBottomPointModificationEdit extends AbstractPointModificationEdit {

    public GroundwaterBottomPointModificationEdit(final GroundwaterBottomPoint point, final Point2D newLocation) {
        super(point, newLocation, "point_fond_nappe_deplace");
    }
}
