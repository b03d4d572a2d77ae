/*
 * Records the deletion of several segments so the batch can be reversed and replayed. The
 * constructor records each segment's position in the project's segment list, so it must run before
 * any of them are removed. redo stores the polygon state, clears a selection that falls on any of
 * these segments, removes them, and rebuilds polygons and geometry. undo reinserts them at the
 * recorded positions, rebuilds, and restores the stored polygons.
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
 * An undoable action for multiple segments deletion.
 */
public class SegmentsDeletionEdit extends IndependantObtevelEdit {
    /**
     * The deleted segments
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
     * @param segments the segments to delete
     */
    public SegmentsDeletionEdit(final Segment[] segments) {
        this.segments = segments;
        segmentIndices = new int[segments.length];
        // Positions are read with every segment present. Undo reinserts in array order, so the
        // original order returns only when the array is sorted by ascending index: segments at 2
        // and 5 go back as 2 then 5.
        for (int i = 0; i < segmentIndices.length; i++)
            segmentIndices[i] = Tools.indexOf(Project.getProject().getSegments(), segments[i]);
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    /**
     * Main undo method
     */
    @Override
    public void undo() throws CannotUndoException {
        // Nothing is removed here, so the selection is left alone. Each segment is inserted
        // directly at its recorded index, and the stored polygons are restored after the rebuild.
        if (!canUndo()) throw new CannotUndoException();
        // Step 0 - Indicate that the edit is no longer done
        done = false;
        // Step 1 - Add all the segments back
        for (int i = 0; i < segments.length; i++)
            Project.getProject().addSegment(segments[i], segmentIndices[i]);
        // Step 2 - Polygonize
        Project.getProject().runPolygonization();
        // Step 3 - Refresh geometry
        Project.getProject().refreshGeometry();
        // Step 4 - Restore polygons
        polygonMemory.restore();
    }

    /**
     * Polygons are stored before any segment is removed, so undo can return to the layout from
     * before this deletion.
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Step 0 - Memorize the polygons
        polygonMemory.store();
        // Step 1 - Unselect segments to avoid repaint problems
        if (Tools.contains(segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()))
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        // Step 2 - Remove the segments
        for (final Segment segment : segments)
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
        // The label carries no names and no count.
        return Resource.getLabel("supprimer_segments");
    }
}
