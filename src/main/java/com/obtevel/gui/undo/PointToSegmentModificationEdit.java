/*
 * Records a change of a point's coordinates that also replaces one segment with two new segments,
 * so the change can be reversed and replayed. The point stays in the project throughout. Its
 * location switches between a copy taken at construction and the target location passed in. redo
 * stores the polygon state, removes the original segment, moves the point, adds the two new
 * segments, and rebuilds polygons and geometry. undo removes the new segments, moves the point
 * back, reinserts the original segment at its recorded index, rebuilds, and restores the stored
 * polygons. The constructor must run before the point is moved and before the original segment is
 * removed, because it reads both.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for a point modification on one of its segments
 */
public class PointToSegmentModificationEdit extends IndependantObtevelEdit {
    /**
     * The segment which has been replaced by the two new segments
     */
    private final Segment replacedSegment;

    /**
     * The name of the segment which has been replaced by the two new segments
     */
    private final String replacedSegmentName;

    /**
     * The index of the segment which has been replaced by the two new segments
     */
    private final int replacedSegmentIndex;

    /**
     * The point to modify
     */
    private final Point point;

    /**
     * The name of the point to modify
     */
    private final String pointName;

    /**
     * The coordinates of the point before edition
     */
    private final Point2D oldCoordinates;

    /**
     * THe coordinates of the point after edition
     */
    private final Point2D newCoordinates;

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
     * @param point           the point to modify
     * @param newCoordinates  the coordinates of the point after edition
     * @param segment1        the first segment in which the original segment has been split
     * @param segment2        the second segment in which the original segment has been split
     */
    public PointToSegmentModificationEdit(final Segment replacedSegment, final Point point, final Point2D newCoordinates, final Segment segment1, final Segment segment2) {
        this.replacedSegment = replacedSegment;
        replacedSegmentName = replacedSegment.getName();
        // Index in the segment list at construction, which undo uses to reinsert the segment at
        // its old position.
        replacedSegmentIndex = Tools.indexOf(Project.getProject().getSegments(), replacedSegment);
        this.point = point;
        pointName = point.getName();
        // Copied into a new object so that later moves of the point do not change the value undo
        // returns to: a point at (3, 4) keeps (3, 4) here even after redo moves it.
        oldCoordinates = new Point2D.Double(point.getX(), point.getY());
        // Kept as passed, without a copy, and applied by each redo.
        this.newCoordinates = newCoordinates;
        this.segment1 = segment1;
        segment1Name = segment1.getName();
        this.segment2 = segment2;
        segment2Name = segment2.getName();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * The point is not checked against the selection because it is only moved back, not removed.
     * Its coordinates are reset after the two new segments leave and before the original segment
     * returns, the reverse of redo's order.
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // Indicate that the edit is no longer done
        done = false;
        // Step 0 - Unselect necessary paintables
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1 || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 1 - Remove first segment
        Project.getProject().removeSegment(segment1);
        // Step 2 - Remove second segment
        Project.getProject().removeSegment(segment2);
        // Step 3 - Change point coordinates
        point.setLocation(oldCoordinates);
        // Step 4 - Add original segment
        Project.getProject().addSegment(replacedSegment, replacedSegmentIndex);
        // Step 5 - Polygonize
        Project.getProject().runPolygonization();
        // Step 6 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 7 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * The point is moved after the original segment is gone and before the new segments are added,
     * so the old segment and the new segments are never in the project at the same step.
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
        // Step 3 - Modify point coordinates
        point.setLocation(newCoordinates);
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
     * Labelled by the point name read in the constructor.
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point", new String[]{"%p", pointName});
    }
}
