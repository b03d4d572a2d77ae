/*
 * Base of the tools that set one location of the current situation on the drawing: a click puts
 * it at the clicked point (snapped to the grid unless Shift is held) through the undoable edit that
 * the subclass builds, and adds the subclass's history line. The view pans and zooms as with the
 * inert selection tool.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Project;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.ObtevelEdit;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public abstract class GenericPoint2DModificationTool extends InertSelectionTool {

	/**
	 * The edit that puts the location at the given point; it is applied by the tool.
	 */
	public abstract ObtevelEdit getEditObject(Point2D location);

	public abstract String getHistoryLineForEdit();

	@Override
	public void processMouseClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		Point2D location = point.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
		}
		MainFrame.getMainFrame().getUndoManager().addEdit(getEditObject(location).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(getHistoryLineForEdit());
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (lastDragPoint != null) {
			return Image.getImage("move_cursor.png");
		}
		return Image.getImage("crosshair_cursor.png");
	}
}
