/*
 * Undoable addition or deletion of one of a stage's hydraulic points (groundwater, groundwater
 * bottom, external groundwater): an addition inserts the point at its index on redo and removes it
 * on undo, a deletion does the reverse and puts the point back at the index it had. The subclass
 * gives the stage's list operations for its kind of point and the history label.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

import java.util.Arrays;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class StagePointPresenceEdit<T extends AbstractPoint> extends IndependantObtevelEdit {

    protected final Stage stage;
    private final T point;
    private final int index;
    private final boolean addition;
    private final String labelKey;

    /**
     * An addition at the given index.
     */
    protected StagePointPresenceEdit(final T point, final Stage stage, final int index, final String labelKey) {
        this.stage = stage;
        this.point = point;
        this.index = index;
        this.addition = true;
        this.labelKey = labelKey;
    }

    /**
     * A deletion of a point among the given points of the stage.
     */
    protected StagePointPresenceEdit(final T point, final Stage stage, final T[] points, final String labelKey) {
        this.stage = stage;
        this.point = point;
        this.index = Arrays.asList(points).indexOf(point);
        this.addition = false;
        this.labelKey = labelKey;
    }

    protected abstract void add(T point, int index);

    protected abstract void remove(T point);

    private void apply(final boolean add) {
        if (add) {
            add(point, index);
        } else {
            remove(point);
        }
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        apply(!addition);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        apply(addition);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel(labelKey);
    }
}
