/*
 * Records the deletion of one point, together with the segments removed with it, so the deletion
 * can be reversed and replayed on the shared project. The constructor reads each object's position
 * in the project's point and segment lists, so it must run while those objects are still listed.
 * redo stores the polygon state and clears a selection on any removed object. It then removes the
 * segments and the point and rebuilds polygons and geometry. undo inserts the point and segments
 * back at the recorded positions, rebuilds, and then restores the polygon state that redo stored,
 * so a redo has to have run before any undo.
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
 * An undoable action for a point deletion.
 */
public class PointDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted point
     */
    private final Point point;

    /**
     * The name of the deleted point
     */
    private final String pointName;

    /**
     * The segments which have been removed with the point
     */
    private final Segment[] segments;

    /**
     * The names of the deleted segments
     */
    private final String[] segmentNames;

    /**
     * The index of the deleted point
     */
    private final int pointIndex;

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
     * @param point    the point to delete
     * @param segments the segments to delete
     */
    public PointDeletionEdit(final Point point, final Segment[] segments) {
        this.point = point;
        // The name is read now, so the undo label keeps the name the point had when the edit was
        // built.
        this.pointName = point.getName();
        this.segments = segments;
        segmentNames = new String[segments.length];
        for (int i = 0; i < segmentNames.length; i++)
            segmentNames[i] = segments[i].getName();
        pointIndex = Tools.indexOf(Project.getProject().getPoints(), point);
        segmentIndices = new int[segments.length];
        // Indices come from the list with every deleted segment present. Undo inserts them in
        // array order, so the original order returns only when this array is sorted by ascending
        // index: for example, indices 2 then 5 land back at 2 and 5.
        for (int i = 0; i < segmentIndices.length; i++)
            segmentIndices[i] = Tools.indexOf(Project.getProject().getSegments(), segments[i]);
        // Filled by the store call at the start of each redo; undo's restore reads what that call
        // kept.
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * Main undo method
     */
    @Override
    public void undo() throws CannotUndoException {
        // Undo reverses redo's order: the point goes back before its segments, each at the index
        // recorded in the constructor. No selection is touched here because nothing is removed,
        // and the polygon memory is restored last, after polygonization and the geometry refresh.
        if (!canUndo()) throw new CannotUndoException();
        // Step 0 - Indicate that the edit is no longer done
        done = false;
        // Step 1 - Add the point
        Project.getProject().addPoint(point, pointIndex);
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
     * Serves for the first application and for every later redo. Polygons are stored before
     * anything is removed, so a later undo returns to the layout from before this deletion. The
     * selection is cleared only when it is the point or one of the segments removed with it.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect segments to avoid repaint problems
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point || Tools.contains(segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the segments
        for (final Segment segment : segments)
            Project.getProject().removeSegment(segment);
        // Step 3 - Remove the point
        Project.getProject().removePoint(point);
        // Step 4 - Polygonize
        Project.getProject().runPolygonization();
        // Step 5 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 6 - Indicate that the edit is done
        done = true;
    }

    /**
     * Fills the label's placeholder, passed as a token and value pair, with the point name
     * captured at construction.
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_point", new String[]{"%p", pointName});
    }
}
