/*
 * Undoable move of the situation's left point of the output interval.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

/**
 * Maps the base situation-point edit onto the situation's left output interval point, giving it
 * the readers for the constructor's snapshot and a setter for the location and both entered flags.
 */
public class LeftOutputIntervalPointModificationEdit extends SituationPointModificationEdit {

    public LeftOutputIntervalPointModificationEdit(final Situation situation, final Point2D newLocation) {
        super(situation, newLocation);
    }

    /**
     * Runs from the base constructor, before this subclass's body; it reads only the inherited
     * situation field, which is assigned first.
     */
    protected Point2D getPoint() {
        return situation.getLeftOutputIntervalPoint();
    }

    protected boolean isXEntered() {
        return situation.isLeftOutputIntervalPointXEntered();
    }

    protected boolean isYEntered() {
        return situation.isLeftOutputIntervalPointYEntered();
    }

    /**
     * Redo reaches this with both flags true, while undo reaches it with the flags captured at
     * construction.
     */
    protected void setPoint(final Point2D location, final boolean xEntered, final boolean yEntered) {
        situation.setLeftOutputIntervalPoint(location);
        situation.setLeftOutputIntervalPointXEntered(xEntered);
        situation.setLeftOutputIntervalPointYEntered(yEntered);
    }

    public String getPresentationName() {
        return Resource.getLabel("point_gauche_intervalle_sortie_modifie");
    }
}
