/*
 * Undoable move of a point: redo puts it at the new location, undo back where it was at
 * construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.AbstractPoint;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Subclasses supply only the point, its target location and the label key; the two locations are
 * fixed at construction.
 */
public abstract class AbstractPointModificationEdit extends IndependantObtevelEdit {

    private final AbstractPoint point;
    private final Point2D oldLocation;
    private final Point2D newLocation;
    private final String labelKey;

    protected AbstractPointModificationEdit(final AbstractPoint point, final Point2D newLocation, final String labelKey) {
        this.point = point;
        // The current coordinates are copied at construction, so the edit must be built before the
        // point is moved; later moves of the point do not change what undo restores.
        this.oldLocation = new Point2D.Double(point.getX(), point.getY());
        // The target is copied too, so a caller that reuses or keeps changing its Point2D while
        // dragging cannot alter what redo applies.
        this.newLocation = new Point2D.Double(newLocation.getX(), newLocation.getY());
        this.labelKey = labelKey;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        point.setLocation(oldLocation.getX(), oldLocation.getY());
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        point.setLocation(newLocation.getX(), newLocation.getY());
        done = true;
    }

    public String getPresentationName() {
        // The label key is looked up on every call, so the name follows the current resource
        // labels.
        return Resource.getLabel(labelKey);
    }
}
