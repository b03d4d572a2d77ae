/*
 * Records the split of one segment by a new point into two segments, so the split can be reversed
 * and replayed on the shared project. The constructor reads the original segment's position in the
 * project's segment list, so it must run while that segment is still listed; the point and the two
 * halves are only held, not located. redo stores the polygon state, swaps the original segment for
 * the point and the two halves, and rebuilds polygons and geometry. undo removes the halves and
 * the point, puts the original segment back at its recorded index, rebuilds, and restores the
 * stored polygons. Each method expects the project to be in the state the other leaves.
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
 * An undoable action for a point addition on a segment
 */
public class PointOnSegmentAdditionEdit extends IndependantObtevelEdit {
    /**
     * The segment on which the point has been added
     */
    private final Segment replacedSegment;

    /**
     * The name of the segment on which the point has been added
     */
    private final String replacedSegmentName;

    /**
     * The index of the segment on which the point has been added
     */
    private final int replacedSegmentIndex;

    /**
     * The added point
     */
    private final Point point;

    /**
     * The name of the added point
     */
    private final String pointName;

    /**
     * The first segment in which the original segment has been split
     */
    private final Segment segment1;

    /**
     * The name of the first segment in which the original segment has been split
     */
    private final String segment1Name;

    /**
     * The second segment in which the original segment has been split
     */
    private final Segment segment2;

    /**
     * The name of the second segment in which the original segment has been split
     */
    private final String segment2Name;

    /**
     * The polygon memory
     */
    private final ObtevelEdit.PolygonMemory polygonMemory;

    /**
     * Main constructor
     *
     * @param replacedSegment the segment to replace
     * @param point           the point to add
     * @param segment1        the first segment in which the original segment has been split
     * @param segment2        the second segment in which the original segment has been split
     */
    public PointOnSegmentAdditionEdit(final Segment replacedSegment, final Point point, final Segment segment1, final Segment segment2) {
        this.replacedSegment = replacedSegment;
        replacedSegmentName = replacedSegment.getName();
        // Recorded before redo removes the segment; undo reinserts at this index so the segment
        // keeps its place in the list.
        replacedSegmentIndex = Tools.indexOf(Project.getProject().getSegments(), replacedSegment);
        this.point = point;
        // Read at construction for the undo label.
        pointName = point.getName();
        this.segment1 = segment1;
        segment1Name = segment1.getName();
        this.segment2 = segment2;
        segment2Name = segment2.getName();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * The selection is cleared if it is any of the three objects about to leave the project; the
     * original segment is not checked because it is absent at this point. The halves go before the
     * point, the reverse of redo. The original segment returns at its old index, whereas redo
     * added the new objects without an index.
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // Indicate that the edit is no longer done
        done = false;
        // Step 0 - Remove selected paintable to avoid "ghost" segments
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1 || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 1 - Remove first segment
        Project.getProject().removeSegment(segment1);
        // Step 2 - Remove second segment
        Project.getProject().removeSegment(segment2);
        // Step 3 - Remove point
        Project.getProject().removePoint(point);
        // Step 4 - Add replaced segment
        Project.getProject().addSegment(replacedSegment, replacedSegmentIndex);
        // Step 5 - Polygonize
        Project.getProject().runPolygonization();
        // Step 6 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 7 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * Among the objects removed here only the original segment can be selected, so it is the only
     * one checked. The point and both halves are added without an index, unlike undo's reinsertion
     * of the original segment.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect segments to avoid repaint problems
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacedSegment)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the replaced segment
        Project.getProject().removeSegment(replacedSegment);
        // Step 3 - Add the replacement point
        Project.getProject().addPoint(point);
        // Step 4 - Add the first replacement segment
        Project.getProject().addSegment(segment1);
        // Step 5 - Add the second replacement segment
        Project.getProject().addSegment(segment2);
        // Step 6 - Polygonize
        Project.getProject().runPolygonization();
        // Step 7 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 8 - Indicate that the edit is done
        done = true;
    }

    /**
     * Labelled by the added point's name as read in the constructor.
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_point", new String[]{"%p", pointName});
    }
}
