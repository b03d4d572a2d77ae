/*
 * Undoable move of the situation's left point of the input interval.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

/**
 * Maps the base situation-point edit onto the situation's left input interval point, giving it the
 * readers for the constructor's snapshot and a setter for the location and both entered flags.
 */
public class LeftInputIntervalPointModificationEdit extends SituationPointModificationEdit {

    public LeftInputIntervalPointModificationEdit(final Situation situation, final Point2D newLocation) {
        super(situation, newLocation);
    }

    /**
     * Runs from the base constructor, before this subclass's body; it reads only the inherited
     * situation field, which is assigned first.
     */
    protected Point2D getPoint() {
        return situation.getLeftInputIntervalPoint();
    }

    protected boolean isXEntered() {
        return situation.isLeftInputIntervalPointXEntered();
    }

    protected boolean isYEntered() {
        return situation.isLeftInputIntervalPointYEntered();
    }

    /**
     * Redo reaches this with both flags true, while undo reaches it with the flags captured at
     * construction.
     */
    protected void setPoint(final Point2D location, final boolean xEntered, final boolean yEntered) {
        situation.setLeftInputIntervalPoint(location);
        situation.setLeftInputIntervalPointXEntered(xEntered);
        situation.setLeftInputIntervalPointYEntered(yEntered);
    }

    public String getPresentationName() {
        return Resource.getLabel("point_gauche_intervalle_entree_modifie");
    }
}
