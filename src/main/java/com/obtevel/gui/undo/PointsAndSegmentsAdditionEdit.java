/*
 * Records an addition of several points and segments that may replace existing segments, so the
 * whole batch can be reversed and replayed at once. Only the replaced segments have their
 * positions recorded at construction, which must happen while they are still in the project; the
 * added points and segments are just held. redo stores the polygon state, removes the replaced
 * segments, adds the new points and then the new segments, and rebuilds polygons and geometry.
 * undo removes the new segments and points, reinserts the replaced segments, and finishes by
 * rebuilding and restoring the stored polygons. The label counts segments when any were added and
 * counts points otherwise.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.tscommon.Common;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for multiple points or segments addition
 */
public class PointsAndSegmentsAdditionEdit extends IndependantObtevelEdit {
    /**
     * The segments that has been replaced
     */
    private final Segment[] replacedSegments;

    /**
     * The names of segments that has been replaced
     */
    private final String[] replacedSegmentNames;

    /**
     * The indices of segments that has been replaced
     */
    private final int[] replacedSegmentIndices;

    /**
     * The points that has been added
     */
    private final Point[] points;

    /**
     * The names of the points that has been added
     */
    private final String[] pointNames;

    /**
     * The segments that has been added
     */
    private final Segment[] segments;

    /**
     * The names of the segments that has been added
     */
    private final String[] segmentNames;

    /**
     * The polygon memory
     */
    private final ObtevelEdit.PolygonMemory polygonMemory;

    /**
     * Constructor
     *
     * @param replacedSegments the segments that has been replaced
     * @param points           the points that has been added
     * @param segments         the segments that has been added
     */
    public PointsAndSegmentsAdditionEdit(final Segment[] replacedSegments, final Point[] points, final Segment[] segments) {
        this.replacedSegments = replacedSegments;
        replacedSegmentNames = new String[replacedSegments.length];
        for (int i = 0; i < replacedSegmentNames.length; i++)
            replacedSegmentNames[i] = replacedSegments[i].getName();
        replacedSegmentIndices = new int[replacedSegments.length];
        for (int i = 0; i < replacedSegmentIndices.length; i++)
            replacedSegmentIndices[i] = Tools.indexOf(Project.getProject().getSegments(), replacedSegments[i]);
        this.points = points;
        pointNames = new String[points.length];
        for (int i = 0; i < pointNames.length; i++)
            pointNames[i] = points[i].getName();
        this.segments = segments;
        segmentNames = new String[segments.length];
        for (int i = 0; i < segmentNames.length; i++)
            segmentNames[i] = segments[i].getName();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * The selection is cleared if it is one of the added points or segments, the objects this
     * method removes. Segments go before points, the reverse of redo's additions.
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // Indicate that the edit is no longer done
        done = false;
        // Step 0 - unselect relevant paintables (for them to be repainted properly)
        if (Tools.contains(points, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()) || Tools.contains(segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 1 - Remove the segments
        for (final Segment segment : segments)
            Project.getProject().removeSegment(segment);
        // Step 2 - Remove the points
        for (final Point point : points)
            Project.getProject().removePoint(point);
        // Step 3 - Restore the original segments
        for (int i = 0; i < replacedSegments.length; i++) {
            // Reinsertion at the recorded index can fail when the list is shorter than that index:
            // index 7 in a list of 5 segments throws. In that case the segment is logged as
            // misplaced and added without an index instead.
            try {
                Project.getProject().addSegment(replacedSegments[i], replacedSegmentIndices[i]);
            } catch (final IndexOutOfBoundsException e) {
                Common.getLogger().warn("In class PointsAndSegmentsAdditionEdit, a segment was not restored at original index");
                Project.getProject().addSegment(replacedSegments[i]);
            }
        }
        // Step 4 - Polygonize
        Project.getProject().runPolygonization();
        // Step 5 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 6 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * Only the replaced segments are checked against the selection, because when redo follows an
     * undo the added objects are not in the project. Points are added before segments, and none of
     * the additions takes an index.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect relevant paintables (for them to be repainted properly)
        if (Tools.contains(replacedSegments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the segments
        for (final Segment replacedSegment : replacedSegments)
            Project.getProject().removeSegment(replacedSegment);
        // Step 3 - Add the replacement points
        for (final Point point : points)
            Project.getProject().addPoint(point);
        // Step 4 - Add the replacement segments
        for (final Segment segment : segments)
            Project.getProject().addSegment(segment);
        // Step 5 - Polygonize
        Project.getProject().runPolygonization();
        // Step 6 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 7 - Indicate that the edit is done
        done = true;
    }

    /**
     * With 0 added segments and 3 added points the else branch runs and the points label gets "3"
     * for its count placeholder. If any segment was added, the segments label is used and the
     * points count is ignored.
     */
    @Override
    public String getPresentationName() {
        if (segments.length > 0)
            return Resource.getLabel("ajouter_segments", new String[]{"%i", "" + segments.length});
        else
            return Resource.getLabel("ajouter_points", new String[]{"%i", "" + points.length});
    }
}
