/*
 * Undoable move, by a translation that brings its left end to the new point, of a distributed load.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;

import java.awt.geom.Point2D;

public class DistributedLoadModificationEdit extends DistributedLoadAlterationEdit {

    public DistributedLoadModificationEdit(final DistributedLoad load, final Point2D newPoint1) {
        super(load, newPoint1, new Point2D.Double(load.getPoint2X() + newPoint1.getX() - load.getPoint1X(),
                load.getPoint2Y() + newPoint1.getY() - load.getPoint1Y()), load.getQ1(), load.getQ2(), "charge_repartie_deplacee");
    }
}
