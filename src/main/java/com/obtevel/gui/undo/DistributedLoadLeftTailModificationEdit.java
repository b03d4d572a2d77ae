/*
 * Undoable change of the left intensity of a distributed load.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;

public class DistributedLoadLeftTailModificationEdit extends DistributedLoadAlterationEdit {

    public DistributedLoadLeftTailModificationEdit(final DistributedLoad load, final double newQ1) {
        super(load, load.getPoint1(), load.getPoint2(), newQ1, load.getQ2(), "charge_repartie_modifiee");
    }
}
