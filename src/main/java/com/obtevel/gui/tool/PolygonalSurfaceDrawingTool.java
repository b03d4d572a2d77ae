/*
 * Draws the current situation's polygonal failure surface: each click appends a point at the
 * clicked location (snapped to the grid unless Shift is held) as an undoable edit. The view pans and
 * zooms as with the inert selection tool.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.IndependantObtevelEdit;
import com.tscommon.Resource;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Only clicks add points. Drags and the wheel keep the inherited pan and zoom behaviour, which
 * updates lastDragPoint.
 */
public class PolygonalSurfaceDrawingTool extends InertSelectionTool {

	@Override
	public void processMouseClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// Real coordinates of the click. Grid snapping needs the project setting on and Shift
		// released.
		Point2D location = point.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
		}
		Situation situation = Project.getProject().getCurrentStage().getCurrentSituation();
		// The point is an inner-class instance created through the situation. The edit keeps this
		// one object, so undo and redo remove and add the same point.
		MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(situation, situation.new PolygonalSurfacePoint(location.getX(), location.getY(), 0)).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_surface_polygonale_ajoute"));
		// Refreshes the frame after every added point.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// The move cursor shows only while an inherited pan is in progress; otherwise the polygon
		// cursor is shown.
		return lastDragPoint != null ? Image.getImage("move_cursor.png") : Image.getImage("polygon_layered_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		// Uses the same icon as the point modification tool.
		return Image.getIcon("points_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_surface_polygonale_tip");
	}

	/** Undoable addition of a point at the end of a situation's polygonal surface. */
	private static class PointAdditionEdit extends IndependantObtevelEdit {
		/**
		 * Both references are final, so the edit always acts on the situation that was current
		 * when the click happened.
		 */
		private final Situation situation;
		private final Situation.PolygonalSurfacePoint point;

		PointAdditionEdit(Situation situation, Situation.PolygonalSurfacePoint point) {
			this.situation = situation;
			this.point = point;
		}

		public void undo() throws CannotUndoException {
			if (!canUndo()) {
				throw new CannotUndoException();
			}
			done = false;
			// Removes the exact object added earlier, not a point at the same coordinates.
			situation.removePolygonalSurfacePoint(point);
		}

		public void redo() throws CannotRedoException {
			if (!canRedo()) {
				throw new CannotRedoException();
			}
			// Adds the same object again, so a later undo can still find it.
			situation.addPolygonalSurfacePoint(point);
			done = true;
		}

		public String getPresentationName() {
			return Resource.getLabel("point_surface_polygonale_ajoute");
		}
	}
}
