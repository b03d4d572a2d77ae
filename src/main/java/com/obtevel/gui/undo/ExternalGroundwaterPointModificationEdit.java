/*
 * Undoable move of a external groundwater point.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage.ExternalGroundwaterPoint;

import java.awt.geom.Point2D;

/**
 * Binds the generic point-move edit to external groundwater points, passing the target location
 * and the history label key unchanged to AbstractPointModificationEdit.
 */
public class ExternalGroundwaterPointModificationEdit extends AbstractPointModificationEdit {

    public ExternalGroundwaterPointModificationEdit(final ExternalGroundwaterPoint point, final Point2D newLocation) {
        super(point, newLocation, "point_nappe_exterieure_deplace");
    }
}
