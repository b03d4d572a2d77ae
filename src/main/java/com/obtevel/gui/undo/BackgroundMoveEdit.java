/*
 * Undoable move of the background image: redo puts its origin at the new point, undo back at the
 * origin it had at construction.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Background;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class BackgroundMoveEdit extends IndependantObtevelEdit {

    private final Background background;
    private final Point2D oldOrigin;
    private final Point2D newOrigin;

    public BackgroundMoveEdit(final Background background, final Point2D newOrigin) {
        this.background = background;
        // The origin is cloned because the Background may hand out the object it keeps; without
        // the copy, the next setOrigin could also change the position undo restores. The edit must
        // therefore be built before the background is moved.
        this.oldOrigin = (Point2D) background.getOrigin().clone();
        // The new origin is also cloned, so a caller's point changed after construction does not
        // alter redo.
        this.newOrigin = (Point2D) newOrigin.clone();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The origin is set from coordinates rather than from the stored point, so the background
        // never holds on to this edit's copies.
        background.setOrigin(oldOrigin.getX(), oldOrigin.getY());
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        background.setOrigin(newOrigin.getX(), newOrigin.getY());
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("fond_plan_recentre");
    }
}
