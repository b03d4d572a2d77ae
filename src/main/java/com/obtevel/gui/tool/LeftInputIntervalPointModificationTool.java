/*
 * Gives the generic point-modification tool what it needs to move the left point of the input interval:
 * an icon, a tooltip, a history label and an edit for the current situation.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Project;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.LeftInputIntervalPointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class LeftInputIntervalPointModificationTool extends GenericPoint2DModificationTool {
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_left_input_interval_point_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_gauche_intervalle_entree_tip");
	}

	@Override
	public ObtevelEdit getEditObject(Point2D location) {
		return new LeftInputIntervalPointModificationEdit(Project.getProject().getCurrentStage().getCurrentSituation(), location);
	}

	@Override
	public String getHistoryLineForEdit() {
		return Resource.getLabel("point_gauche_intervalle_entree_modifie");
	}
}
