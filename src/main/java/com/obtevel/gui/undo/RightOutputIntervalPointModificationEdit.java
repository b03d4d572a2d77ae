/*
 * Undoable move of the situation's right point of the output interval.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

/**
 * Maps the base situation-point edit onto the situation's right output interval point, giving it
 * the readers for the constructor's snapshot and a setter for the location and both entered flags.
 */
public class RightOutputIntervalPointModificationEdit extends SituationPointModificationEdit {

    public RightOutputIntervalPointModificationEdit(final Situation situation, final Point2D newLocation) {
        super(situation, newLocation);
    }

    /**
     * Runs from the base constructor, before this subclass's body; it reads only the inherited
     * situation field, which is assigned first, so no subclass field is needed.
     */
    protected Point2D getPoint() {
        return situation.getRightOutputIntervalPoint();
    }

    protected boolean isXEntered() {
        return situation.isRightOutputIntervalPointXEntered();
    }

    protected boolean isYEntered() {
        return situation.isRightOutputIntervalPointYEntered();
    }

    /**
     * Redo reaches this with both flags true, while undo reaches it with the flags captured at
     * construction.
     */
    protected void setPoint(final Point2D location, final boolean xEntered, final boolean yEntered) {
        situation.setRightOutputIntervalPoint(location);
        situation.setRightOutputIntervalPointXEntered(xEntered);
        situation.setRightOutputIntervalPointYEntered(yEntered);
    }

    public String getPresentationName() {
        return Resource.getLabel("point_droit_intervalle_sortie_modifie");
    }
}
