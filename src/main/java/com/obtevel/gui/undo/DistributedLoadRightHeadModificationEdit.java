/*
 * Undoable move of the right end of a distributed load.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;

import java.awt.geom.Point2D;

public class DistributedLoadRightHeadModificationEdit extends DistributedLoadAlterationEdit {

    public DistributedLoadRightHeadModificationEdit(final DistributedLoad load, final Point2D newPoint2) {
        super(load, load.getPoint1(), newPoint2, load.getQ1(), load.getQ2(), "charge_repartie_modifiee");
    }
}
