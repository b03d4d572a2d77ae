/*
 * Moves the geometry's points on the drawing: a drag that starts on a point drops it at the
 * release point (snapped to the grid unless Shift is held) as an undoable edit; any other drag pans
 * the view, and the wheel zooms, as with the inert selection tool.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

public class PointModificationTool extends InertSelectionTool {

	/** Pixels around a point within which a drag grabs it. */
	private static final double GRAB_DISTANCE = 6;

	private Point draggedPoint = null;

	@Override
	synchronized public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (lastDragPoint == null && draggedPoint == null) {
			draggedPoint = getPointNear(initialPoint.getRealPoint(), graphicalRules);
		}
		if (draggedPoint == null) {
			super.processMouseDragged(initialPoint, currentPoint, selectedPaintable, graphicalRules);
		} else {
			lastDragPoint = currentPoint.getComponentPoint();
		}
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (draggedPoint != null) {
			Point2D location = finalPoint.getRealPoint();
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
			MainFrame.getMainFrame().getUndoManager().addEdit(new GeometryPropertyPanel.GeometryPointModificationEdit(draggedPoint, location).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_deplace"));
			draggedPoint = null;
			MainFrame.getMainFrame().updateAll();
		}
		super.processMouseDropped(initialPoint, finalPoint, selectedPaintable, graphicalRules);
	}

	/** The project's point nearest to location within the grab distance, or null. */
	static Point getPointNear(Point2D location, GraphicalRules graphicalRules) {
		Point nearest = null;
		double best = GRAB_DISTANCE / graphicalRules.getZoomFactor();
		for (Point point : Project.getProject().getPoints()) {
			double distance = location.distance(point.getX(), point.getY());
			if (distance <= best) {
				best = distance;
				nearest = point;
			}
		}
		return nearest;
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("points_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_points_tip");
	}
}
