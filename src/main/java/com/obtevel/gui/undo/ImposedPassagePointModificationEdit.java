/*
 * Undoable move of the situation's imposed passage point.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

/**
 * Maps the base situation-point edit onto the situation's imposed passage point: the three readers
 * let the base constructor capture the old state, and setPoint applies a location with its two
 * entered flags.
 */
public class ImposedPassagePointModificationEdit extends SituationPointModificationEdit {

    public ImposedPassagePointModificationEdit(final Situation situation, final Point2D newLocation) {
        super(situation, newLocation);
    }

    /**
     * The base constructor calls this before this subclass's body runs; it reads only the
     * inherited situation field, which is assigned first.
     */
    protected Point2D getPoint() {
        return situation.getImposedPassagePoint();
    }

    protected boolean isXEntered() {
        return situation.isImposedPassagePointXEntered();
    }

    protected boolean isYEntered() {
        return situation.isImposedPassagePointYEntered();
    }

    /**
     * Redo passes true for both flags, while undo passes the flags recorded at construction.
     */
    protected void setPoint(final Point2D location, final boolean xEntered, final boolean yEntered) {
        situation.setImposedPassagePoint(location);
        situation.setImposedPassagePointXEntered(xEntered);
        situation.setImposedPassagePointYEntered(yEntered);
    }

    public String getPresentationName() {
        return Resource.getLabel("point_passage_impose_modifie");
    }
}
