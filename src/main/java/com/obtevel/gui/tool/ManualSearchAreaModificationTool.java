/*
 * Puts the start point of the current situation's manual search area of circle centres at the
 * clicked point, and marks both of its coordinates as entered.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Project;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.ObtevelEdit;
import com.obtevel.gui.undo.SituationPointModificationEdit;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * Only the edit differs from the other point tools: it targets the situation's start point and its
 * entered flags.
 */
public class ManualSearchAreaModificationTool extends GenericPoint2DModificationTool {
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_manual_search_area_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_zone_recherche_tip");
	}

	@Override
	public ObtevelEdit getEditObject(Point2D location) {
		// The anonymous subclass tells the shared point edit how to read and write the start point
		// and its two entered flags.
		return new SituationPointModificationEdit(Project.getProject().getCurrentStage().getCurrentSituation(), location) {
			protected Point2D getPoint() {
				// Builds a new point from the two coordinates, so the value it returns is separate
				// from the situation's stored start point.
				return new Point2D.Double(situation.getStartPointX(), situation.getStartPointY());
			}

			protected boolean isXEntered() {
				return situation.isStartPointXEntered();
			}

			protected boolean isYEntered() {
				return situation.isStartPointYEntered();
			}

			// The point and both flags are written in one call, so one step of the edit sets
			// position and entered state together.
			protected void setPoint(Point2D location, boolean xEntered, boolean yEntered) {
				situation.setStartPoint(location);
				situation.setStartPointXEntered(xEntered);
				situation.setStartPointYEntered(yEntered);
			}

			// The undo label matches the history line.
			public String getPresentationName() {
				return getHistoryLineForEdit();
			}
		};
	}

	@Override
	public String getHistoryLineForEdit() {
		return Resource.getLabel("zone_recherche_modifiee");
	}
}
