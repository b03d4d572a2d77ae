/*
 * Undoable addition of a single point to the project. redo adds it and refreshes the geometry;
 * undo clears the selection if it is this point, removes it and refreshes the geometry.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class PointAdditionEdit extends IndependantObtevelEdit {

    private final Point point;
    private final String pointName;

    public PointAdditionEdit(final Point point) {
        this.point = point;
        this.pointName = point.getName();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        Project.getProject().removePoint(point);
        Project.getProject().refreshGeometry();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        Project.getProject().addPoint(point);
        Project.getProject().refreshGeometry();
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_point", new String[]{"%p", pointName});
    }
}
