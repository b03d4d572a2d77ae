/*
 * Undoable addition of a single segment to the project. redo stores the polygons, adds the segment
 * and rebuilds polygons and geometry; undo removes it, rebuilds and restores the stored polygons.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Adds or removes one segment and keeps the project's polygons in step. Redo snapshots the
 * polygons before adding, then re-runs polygonization and the geometry refresh. Undo removes the
 * segment, rebuilds, and then lays the snapshot back over the rebuilt polygons.
 */
public class SegmentAdditionEdit extends IndependantObtevelEdit {

    private final Segment segment;
    private final String segmentName;
    /**
     * Holds the polygons as they were just before the last redo; only redo fills it and only undo
     * reads it back.
     */
    private final ObtevelEdit.PolygonMemory polygonMemory;

    public SegmentAdditionEdit(final Segment segment) {
        this.segment = segment;
        this.segmentName = segment.getName();
        polygonMemory = new ObtevelEdit.PolygonMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;
        // Clears the selection first so the panel does not keep a segment that is about to leave
        // the project.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment)
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        Project.getProject().removeSegment(segment);
        Project.getProject().runPolygonization();
        Project.getProject().refreshGeometry();
        // Restored last, after the rebuild, so the stored pre-addition polygons replace the ones
        // polygonization just produced.
        polygonMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();
        // Stored before addSegment, so the snapshot never contains this segment; each redo takes a
        // fresh snapshot.
        polygonMemory.store();
        Project.getProject().addSegment(segment);
        Project.getProject().runPolygonization();
        Project.getProject().refreshGeometry();
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_segment", new String[]{"%s", segmentName});
    }
}
