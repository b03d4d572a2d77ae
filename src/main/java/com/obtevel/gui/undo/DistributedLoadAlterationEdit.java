/*
 * Undoable change of a distributed load's ends and intensities: redo sets the two points and the
 * two intensities given by the subclass, undo restores those read at construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.soilaction.DistributedLoad;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Each subclass passes the complete new state, made of two points and two intensities, and reads
 * from the load whatever it leaves unchanged. Undo and redo both set all four values.
 */
public abstract class DistributedLoadAlterationEdit extends IndependantObtevelEdit {

    private final DistributedLoad load;
    private final Point2D oldPoint1;
    private final Point2D oldPoint2;
    private final double oldQ1;
    private final double oldQ2;
    private final Point2D newPoint1;
    private final Point2D newPoint2;
    private final double newQ1;
    private final double newQ2;
    private final String labelKey;

    protected DistributedLoadAlterationEdit(final DistributedLoad load, final Point2D newPoint1, final Point2D newPoint2,
            final double newQ1, final double newQ2, final String labelKey) {
        this.load = load;
        // The old state is read when the edit is constructed, so the edit has to be built before
        // the load is changed.
        this.oldPoint1 = load.getPoint1();
        this.oldPoint2 = load.getPoint2();
        this.oldQ1 = load.getQ1();
        this.oldQ2 = load.getQ2();
        // The new points are copied into fresh Point2D.Double objects, so a caller's point changed
        // later does not alter what redo applies.
        this.newPoint1 = new Point2D.Double(newPoint1.getX(), newPoint1.getY());
        this.newPoint2 = new Point2D.Double(newPoint2.getX(), newPoint2.getY());
        this.newQ1 = newQ1;
        this.newQ2 = newQ2;
        this.labelKey = labelKey;
    }

    /**
     * All four values are set every time, in the order point1, point2, q1, q2, even when the
     * subclass changed only one of them.
     */
    private void set(final Point2D point1, final Point2D point2, final double q1, final double q2) {
        load.setPoint1(point1);
        load.setPoint2(point2);
        load.setQ1(q1);
        load.setQ2(q2);
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        set(oldPoint1, oldPoint2, oldQ1, oldQ2);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        set(newPoint1, newPoint2, newQ1, newQ2);
        done = true;
    }

    public String getPresentationName() {
        // The label key comes from the subclass, so moves and reshapes can show different names in
        // the undo history.
        return Resource.getLabel(labelKey);
    }
}
