/*
 * Undoable change of the right intensity of a distributed load.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;

public class DistributedLoadRightTailModificationEdit extends DistributedLoadAlterationEdit {

    public DistributedLoadRightTailModificationEdit(final DistributedLoad load, final double newQ2) {
        super(load, load.getPoint1(), load.getPoint2(), load.getQ1(), newQ2, "charge_repartie_modifiee");
    }
}
