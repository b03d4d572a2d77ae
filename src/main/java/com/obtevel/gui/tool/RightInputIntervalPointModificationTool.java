/*
 * Gives the generic point-modification tool what it needs to move the right point of the input
 * interval: an icon, a tooltip, a history label and an edit for the current situation.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Project;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.RightInputIntervalPointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class RightInputIntervalPointModificationTool extends GenericPoint2DModificationTool {
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_right_input_interval_point_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_droit_intervalle_entree_tip");
	}

	/**
	 * Builds the edit against the current stage's current situation at the time of the call, using
	 * the given location.
	 */
	@Override
	public ObtevelEdit getEditObject(Point2D location) {
		return new RightInputIntervalPointModificationEdit(Project.getProject().getCurrentStage().getCurrentSituation(), location);
	}

	@Override
	public String getHistoryLineForEdit() {
		return Resource.getLabel("point_droit_intervalle_entree_modifie");
	}
}
