/*
 * Undoable move of the left end of a distributed load.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;

import java.awt.geom.Point2D;

public class DistributedLoadLeftHeadModificationEdit extends DistributedLoadAlterationEdit {

    public DistributedLoadLeftHeadModificationEdit(final DistributedLoad load, final Point2D newPoint1) {
        super(load, newPoint1, load.getPoint2(), load.getQ1(), load.getQ2(), "charge_repartie_modifiee");
    }
}
