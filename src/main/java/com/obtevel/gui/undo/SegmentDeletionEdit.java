/*
 * Records the deletion of a single segment so it can be reversed and replayed. The constructor
 * records the segment's name and its position in the project's segment list, so it must run before
 * the segment is removed. redo stores the polygon state, clears the selection if it is this
 * segment, removes the segment, and rebuilds polygons and geometry. undo puts the segment back at
 * the recorded index, rebuilds, and restores the stored polygons.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.Tools;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable action for a segment deletion.
 */
public class SegmentDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted segment
     */
    private final Segment segment;

    /**
     * The name of the deleted segment
     */
    private final String segmentName;

    /**
     * The index of the deleted segment
     */
    private final int segmentIndex;

    /**
     * The polygon memory
     */
    private final ObtevelEdit.PolygonMemory polygonMemory;

    /**
     * Main contructor
     *
     * @param segment the segment to delete
     */
    public SegmentDeletionEdit(final Segment segment) {
        this.segment = segment;
        this.segmentName = segment.getName();
        // Read while the segment is still listed; undo reinserts at this index so the list order
        // matches the order before the deletion.
        segmentIndex = Tools.indexOf(Project.getProject().getSegments(), segment);
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * Main undo method
     */
    @Override
    public void undo() throws CannotUndoException {
        // No selection handling is needed here because nothing is removed. The polygon memory is
        // restored last, after the rebuild.
        if (!canUndo()) throw new CannotUndoException();
        // Step 0 - Indicate that the edit is no longer done
        done = false;
        // Step 1 - Add the segment
        Project.getProject().addSegment(segment, segmentIndex);
        // Step 2 - Polygonize
        Project.getProject().runPolygonization();
        // Step 3 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 4 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * Polygons are stored before the removal, so undo returns to the layout that existed with this
     * segment present.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect segment to avoid repaint problems
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the segment
        Project.getProject().removeSegment(segment);
        // Step 3 - Polygonize
        Project.getProject().runPolygonization();
        // Step 4 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 5 - Indicate that the edit is done
        done = true;
    }

    @Override
    public String getPresentationName() {
        // Uses the name read at construction, so the label keeps that name even if the segment is
        // renamed later.
        return Resource.getLabel("supprimer_segment", new String[]{"%s", segmentName});
    }
}
