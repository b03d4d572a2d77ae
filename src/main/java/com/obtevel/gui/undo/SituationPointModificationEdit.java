/*
 * Undoable move of one of a situation's located points (imposed passage point, interval points):
 * redo puts the point at the new location and marks both coordinates as entered, undo restores
 * the location and the entered flags it had at construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class SituationPointModificationEdit extends IndependantObtevelEdit {

    protected final Situation situation;
    private final Point2D oldLocation;
    private final boolean oldXEntered;
    private final boolean oldYEntered;
    private final Point2D newLocation;

    protected SituationPointModificationEdit(final Situation situation, final Point2D newLocation) {
        this.situation = situation;
        this.oldLocation = getPoint();
        this.oldXEntered = isXEntered();
        this.oldYEntered = isYEntered();
        this.newLocation = (Point2D) newLocation.clone();
    }

    protected abstract Point2D getPoint();

    protected abstract boolean isXEntered();

    protected abstract boolean isYEntered();

    protected abstract void setPoint(Point2D location, boolean xEntered, boolean yEntered);

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        setPoint(oldLocation, oldXEntered, oldYEntered);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        setPoint(newLocation, true, true);
        done = true;
    }
}
