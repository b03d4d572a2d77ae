/*
 * Adapts the generic 2D point modification tool to the imposed passage point of the current
 * stage's current situation, supplying its icon, tooltip, undoable edit and history label.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Project;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.ImposedPassagePointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class ImposedPassagePointModificationTool extends GenericPoint2DModificationTool {
	
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_imposed_passage_point_icon.png");
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_point_passage_impose_tip");
	}

	@Override
	public ObtevelEdit getEditObject(Point2D location) {
		// The current stage and situation are looked up on each call, so the edit targets
		// whichever situation is current when the location is committed.
		return new ImposedPassagePointModificationEdit(Project.getProject().getCurrentStage().getCurrentSituation(), location);
	}

	@Override
	public String getHistoryLineForEdit() {
		return Resource.getLabel("point_passage_impose_modifie");
	}
}
