/*
 * Records the deletion of several points, together with the segments removed with them, so the
 * batch can be reversed and replayed. The constructor looks up each point's and each segment's
 * position in the project's lists, so it must run before any of them are removed. redo stores the
 * polygon state, clears a selection that falls on any removed object, removes segments then
 * points, and rebuilds polygons and geometry. undo inserts points then segments back at the
 * recorded positions, rebuilds, and restores the stored polygons.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for multiple points deletion.
 */
public class PointsDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted points
     */
    private final Point[] points;

    /**
     * The indices of the deleted points
     */
    private final int[] pointIndices;

    /**
     * The segments which have been removed with the points
     */
    private final Segment[] segments;

    /**
     * The indices of the deleted segments
     */
    private final int[] segmentIndices;

    /**
     * The polygon memory
     */
    private final ObtevelEdit.PolygonMemory polygonMemory;

    /**
     * Main contructor
     *
     * @param points   the points to delete
     * @param segments the segments to delete
     */
    public PointsDeletionEdit(final Point[] points, final Segment[] segments) {
        this.points = points;
        this.pointIndices = new int[points.length];
        for (int i = 0; i < pointIndices.length; i++)
            pointIndices[i] = Tools.indexOf(Project.getProject().getPoints(), points[i]);
        this.segments = segments;
        this.segmentIndices = new int[segments.length];
        for (int i = 0; i < segmentIndices.length; i++)
            segmentIndices[i] = Tools.indexOf(Project.getProject().getSegments(), segments[i]);
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * Main undo method
     */
    @Override
    public void undo() throws CannotUndoException {
        // Each insertion uses its recorded index directly. Points are inserted before segments,
        // the reverse of redo's removals, and the polygon memory is restored only after the
        // rebuild.
        if (!canUndo()) throw new CannotUndoException();
        // Step 0 - Indicate that the edit is no longer done
        done = false;
        // Step 1 - Add the points
        for (int i = 0; i < points.length; i++)
            Project.getProject().addPoint(points[i], pointIndices[i]);
        // Step 2 - Add the segments
        for (int i = 0; i < segments.length; i++)
            Project.getProject().addSegment(segments[i], segmentIndices[i]);
        // Step 3 - Polygonize
        Project.getProject().runPolygonization();
        // Step 4 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 5 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * Polygons are stored before any removal, so undo can return to the layout that existed before
     * this deletion.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect segments to avoid repaint problems
        if (Tools.contains(points, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()) || Tools.contains(segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the segments
        for (final Segment segment : segments)
            Project.getProject().removeSegment(segment);
        // Step 3 - Remove the points
        for (final Point point : points)
            Project.getProject().removePoint(point);
        // Step 4 - Polygonize
        Project.getProject().runPolygonization();
        // Step 5 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 6 - Indicate that the edit is done
        done = true;
    }

    /**
     * The label carries no names and no count.
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_points");
    }
}
