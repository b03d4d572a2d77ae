/*
 * Lets the user place struts in the graphical panel: a double click on empty space adds a strut at
 * the clicked point, and a plain drag adds one angled from the press point towards the release
 * point. Both paths snap the point onto a single segment under the mouse, or to the grid, unless
 * Shift is held. Each then registers an undoable addition, selects the new strut and opens its
 * property panel. A Ctrl-drag pans the view instead. The three drag fields carry state between the
 * drag, drop, wheel, paint and cursor callbacks, and a drop clears them.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.StrutAdditionEdit;
import com.obtevel.gui.undo.StrutDeletionEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.ImageIcon;

/**
 * This tool allows creation of struts.
 * 
 * @see Tool
 * 
 */
public class StrutCreationTool implements Tool<Strut> {

	/**
	 * The first point in a drag operation.
	 */
	private Point2D startDragPoint, endDragPoint = null;

	/**
	 * Component-pixel position of the previous pan step; non-null exactly while a Ctrl-drag pan is
	 * in progress, and reset by processMouseDropped.
	 */
	private Point lastDragPoint;

	/**
	 * Starts with no drag or pan under way, so paint draws only the mouse marker and the cursor
	 * logic takes the snapping branches.
	 */
	public StrutCreationTool() {
		startDragPoint = null;
		lastDragPoint = null;
	}

	@Override
	public void processMouseClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
		// if there is a paintable under the mouse, do nothing else than selecting it
		if (selectedPaintable != null) {
			// Returning early means a double click on an existing strut only keeps it selected and
			// never stacks a second strut on it.
			return;
		}
		// we want to create a reinforcement
		Point2D location = point.getRealPoint();
		// snap it to a segment if necessary
		SmartList<Segment> segments = new SmartList<>();
		for (Segment segment : Project.getProject().getSegments()) {
			if (segment.getSelectionBounds(graphicalRules).contains(location)) {
				segments.add(segment);
			}
		}
		// Zero segments, or several overlapping ones, give no unambiguous target, so the point is
		// only snapped to the grid. Holding Shift disables snapping entirely.
		if (segments.size() != 1) {
			// not on a single segment: only snap to the grid
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
		} else {
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// Grid snapping along the segment may still leave the point slightly off it, so
				// the nearest-point projection that follows always puts the strut exactly on the
				// segment.
				location = ToolUtils.getSnappedPointOnSegment(Project.getProject(), location, segments.get(0), graphicalRules
						.getZoomFactor());
			}
			// make sure that it is on the segment
			location = segments.get(0).getNearestPointOf(location);
		}
		// create a new strut at this location
		Strut newStrut = new Strut(Strut.generateNextStrutName());
		newStrut.setPoint(location);
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		// do_ is called on the addition edit before it is handed to the undo manager, so the strut
		// exists in the project before the selection and property panel below refer to it.
		MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(newStrut).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		// Reuses the selection handling so a new strut gets the same staging-panel and
		// property-panel update as one picked with the mouse; updateAll then refreshes the views
		// last.
		processSelection(newStrut, SelectionSource.MOUSE_CLICKED, graphicalRules);
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Strut selectedPaintable,
			GraphicalRules graphicalRules) {
		// A pan starts only if Ctrl is down on the first drag event and no strut drag has begun;
		// once lastDragPoint is set, the pan continues even after Ctrl is released.
		if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null) && startDragPoint == null) {
			if (lastDragPoint == null) {
				lastDragPoint = initialPoint.getComponentPoint();
			}
			// The pixel delta is divided by the zoom factor to give a shift in real units: moving
			// 30 pixels at zoom 10 translates by 3.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
					(-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
			lastDragPoint = currentPoint.getComponentPoint();
			return;
		}
		// The start point is computed and snapped only once, on the first non-pan drag event,
		// using the same segment and grid rules as a double click; later events only move the end
		// point.
		if (startDragPoint == null) {
			Point2D initialLocation = initialPoint.getRealPoint();
			// snap it to a segment if necessary
			SmartList<Segment> segments = new SmartList<>();
			for (Segment segment : Project.getProject().getSegments()) {
				if (segment.getSelectionBounds(graphicalRules).contains(initialLocation)) {
					segments.add(segment);
				}
			}
			if (segments.size() != 1) {
				// not on a single segment: only snap to the grid
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					initialLocation = ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules
							.getZoomFactor());
				}
			} else {
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), initialLocation, segments.get(0),
							graphicalRules.getZoomFactor());
				}
				// make sure that it is on the segment
				initialLocation = segments.get(0).getNearestPointOf(initialLocation);
			}
			startDragPoint = initialLocation;
		}
		// The end point is the raw real mouse position, unsnapped, since it only sets the
		// direction of the strut.
		endDragPoint = currentPoint.getRealPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Strut selectedPaintable,
			GraphicalRules graphicalRules) {
		// Ending a pan creates nothing; clearing lastDragPoint lets the next drag choose between
		// panning and drawing again.
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		Point2D initialLocation = startDragPoint;
		// Both drag points are cleared before the strut is created, so paint stops drawing the
		// guide line and getCursorImage leaves the drawing state.
		endDragPoint = null;
		startDragPoint = null;
		// we want to create a reinforcement
		// create a new strut at this location
		Strut newStrut = new Strut(Strut.generateNextStrutName());
		newStrut.setPoint(initialLocation);
		newStrut.setPointXEntered(true);
		newStrut.setPointYEntered(true);
		// The angle runs from the snapped start point to the release point, and its radian value
		// is turned into degrees: π/4 becomes 45.
		newStrut.setAngle(AbstractPoint.getAbsoluteAngle(initialLocation, finalPoint.getRealPoint()) * 180.0 / Math.PI);
		MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(newStrut).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrut);
		processSelection(newStrut, SelectionSource.MOUSE_CLICKED, graphicalRules);
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Strut selectedPaintable, GraphicalRules graphicalRules) {
		// zoom in or out
		if (wheelRotation < 0) {
			// Wheel up zooms in around the mouse by 1.1 per notch (rotation −2 scales by 1.21).
			// Wheel down zooms out around the panel centre (rotation 1 scales by about 0.909).
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// update the end of the drag point
		if (startDragPoint != null) {
			// Zooming changes which real point lies under the mouse, so the end point is refreshed
			// to keep the guide line pointing at the cursor.
			endDragPoint = point.getRealPoint();
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, Strut selectedPaintable, GraphicalRules graphicalRules) {
		// Before the main frame exists the key is left unhandled.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& keyEvent.getID() == KeyEvent.KEY_PRESSED) {
			// Delete or Backspace combined with any modifier is left to other handlers; without
			// modifiers it is consumed only when a strut is selected, and false lets others
			// process it otherwise.
			if (keyEvent.getModifiers() != 0) {
				return false;
			}
			// if a paintable is selected, delete it
			if (selectedPaintable != null) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(selectedPaintable).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_supprime"));
				MainFrame.getMainFrame().updateAll();
				keyEvent.consume();
				return true;
			}
		}
		return false;
	}

	@Override
	public void processSelection(Strut selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		// Marks the reinforcement node in the staging panel and replaces the property panel with
		// one for the given strut; it is also called right after each creation.
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
	}

	@Override
	public Strut[] getSelectablePaintables(ComboPoint point, Strut previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// If the current selection still lies under the point it is returned alone, so clicking it
		// keeps it selected even where other struts overlap.
		if (previouslySelectedPaintable != null
				&& previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
			return new Strut[] { previouslySelectedPaintable };
		}
		// add all reinforcements under the mouse
		SmartList<Strut> struts = new SmartList<>();
		for (Strut strut : Project.getProject().getReinforcements(Strut.class)) {
			if (strut.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				struts.add(strut);
			}
		}
		// An empty array is returned when no strut's selection bounds contain the point.
		return struts.toArray(new Strut[struts.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof Strut;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held the selection is left unchanged when a drag starts, matching the pan
		// branch in processMouseDragged.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// draws a point at the mouse location
		Point mousePosition = graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		Dimension panelDimensions = graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
		Point2D realCoordinates;
		if (mousePosition != null) {
			realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition, graphicalRules
					.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			// The red marker is filled only when 0.001 real units span more than 2 pixels, i.e. at
			// a zoom factor above 2000. Y is negated because drawing space has y pointing down.
			if (0.001 * graphicalRules.getZoomFactor() > 2) {
				g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
				g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.001 * 1.19, -realCoordinates.getY() - 0.001 * 1.19, 0.001 * 2 * 1.19,
						0.001 * 2 * 1.19));
			}
		} else {
			realCoordinates = null;
		}
		// Without a strut drag in progress only the mouse marker is drawn.
		if (startDragPoint == null) {
			return;
		}
		// draw a line from the start drag point towards the end drag point
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 6, 6 }, 0, true,
				graphicalRules));
		g2d.setColor(Color.GRAY);
		// The dashed guide line has a fixed length of 2 real units in the drag direction instead
		// of reaching the end point: at angle 0 it runs from (x, −y) to (x + 2, −y).
		double absoluteAngle = AbstractPoint.getAbsoluteAngle(startDragPoint, endDragPoint);
		g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(),
				startDragPoint.getX() + 2 * Math.cos(absoluteAngle), -startDragPoint.getY() - 2 * Math.sin(absoluteAngle)));
		if (realCoordinates != null) {
			// write the angle
			Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.ITALIC));
			String info;
			try {
				// The label shows the drag angle in degrees with the project's angle unit. If
				// formatting fails, "#" replaces the number.
				info = "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(absoluteAngle * 180.0 / Math.PI)
						+ Project.getProject().getUnitSystem().getAngleUnitString();
			} catch (ParseException e) {
				info = "A=#" + Project.getProject().getUnitSystem().getAngleUnitString();
			}
			// An offset of 20 divided by the zoom factor places the label about 20 pixels right of
			// and below the cursor at any zoom; the original font is restored afterwards.
			g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20 / graphicalRules.getZoomFactor(), -realCoordinates.getY()
					+ 20 / graphicalRules.getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));
			g2d.setFont(tempFont);
		}
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
		// The pan cursor appears while panning, or while Ctrl is held before a strut drag; once a
		// drag has started, the drawing cursor takes precedence.
		if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
				&& startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (startDragPoint != null) {
			return Image.getImage("draw_cursor.png");
		}
		// add all segments under the mouse
		SmartList<Segment> segments = new SmartList<>();
		// Hit-testing segments here mirrors the snapping done on a double click, so the cursor
		// predicts where the strut will land.
		for (Segment segment : Project.getProject().getSegments()) {
			if (segment.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				segments.add(segment);
			}
		}
		if (segments.size() == 1) {
			// draw segment cursor
			Segment segment = segments.get(0);
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				double gridSize = Project.getProject().getGridSize();
				// Horizontal means both y values are within 0.001. The remainder is also tested
				// against gridSize − 0.001 because floating-point % can fall just below the grid
				// size: with grid 0.5 and y 0.9995 the remainder 0.4995 still counts as on the
				// grid.
				if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
						&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY()
								% gridSize) > gridSize - 0.001)) {
					// segment is horizontal and on the grid
					Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(),
							new Selector<Segment.SnappablePoint>() {
								@Override
								public boolean shouldSelect(Segment.SnappablePoint t) {
									return t.isOnVerticalGrid();
								}
							});
					for (Segment.SnappablePoint snappablePoint : snappablePoints) {
						if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
							// we are near the junction of the two lines, draw the 4-way arrow
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
						}
					}
					// we are near a point on the horizontal line, draw the 2-way arrow
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
				}
				// The same test as above, applied to x for a vertical segment lying on a vertical
				// grid line.
				if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
						&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX()
								% gridSize) > gridSize - 0.001)) {
					// segment is vertical and on the grid
					Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(),
							new Selector<Segment.SnappablePoint>() {
								@Override
								public boolean shouldSelect(Segment.SnappablePoint t) {
									return t.isOnHorizontalGrid();
								}
							});
					for (Segment.SnappablePoint snappablePoint : snappablePoints) {
						if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
							// we are near the junction of the two lines, draw the 4-way arrow
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
						}
					}
					// we are near a point on the vertical line, draw the 2-way arrow
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
				}
				// segment is not on the grid, check if the point is near one snappable point
				Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
				// add all freely snappable points near current position
				SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<>();
				for (Segment.SnappablePoint snappablePoint : snappablePoints) {
					if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
						nearSnappablePoints.add(snappablePoint);
					}
				}
				if (nearSnappablePoints.isEmpty()) {
					// no snappable point found
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
				}
				if (nearSnappablePoints.size() == 1) {
					// only one snappable point found
					if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
						if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
							// we are near the junction of the two lines, draw the 4-way arrow
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
						}
						// we are near a point on the horizontal line, draw the 2-way arrow
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
					}
					if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
						// we are near a point on the vertical line, draw the 2-way arrow
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
					}
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
				}
				// find the nearest snappable point
				double distance = nearSnappablePoints.get(0).distance(point.getRealPoint());
				Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
				for (int i = 1; i < nearSnappablePoints.size(); ++i) {
					Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
					double currentDistance = currentSnappablePoint.distance(point.getRealPoint());
					if (currentDistance < distance) {
						distance = currentDistance;
						nearestSnappablePoint = currentSnappablePoint;
					}
				}
				if (nearestSnappablePoint.isOnHorizontalGrid()) {
					if (nearestSnappablePoint.isOnVerticalGrid()) {
						// we are near the junction of the two lines, draw the 4-way arrow
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
					}
					// we are near a point on the horizontal line, draw the 2-way arrow
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
				}
				if (nearestSnappablePoint.isOnVerticalGrid()) {
					// we are near a point on the vertical line, draw the 2-way arrow
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
				}
				return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
			}
			// Snapping disabled, or Shift held, over one segment: only the segment layer is added.
			return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
		}
		// Over several overlapping segments a distinct cursor shows that no single segment will be
		// snapped to.
		if (!segments.isEmpty()) {
			return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
		}
		// Away from segments, the two flags returned for the mouse position choose among junction,
		// horizontal and vertical grid layers.
		if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
			boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules
					.getZoomFactor());
			if (pointNearTheGrid[0]) {
				if (pointNearTheGrid[1]) {
					// we are near the junction of the two lines, draw the 4-way arrow
					return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
				}
				// we are near a point on the horizontal line, draw the 2-way arrow
				return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
			}
			if (pointNearTheGrid[1]) {
				// we are near a point on the vertical line, draw the 2-way arrow
				return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
			}
			return Image.getImage("draw_cursor.png");
		}
		// With snapping off, Shift held, or the main frame not yet set up, the plain drawing
		// cursor is used.
		return Image.getImage("draw_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_strut_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_buton_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of this class matches, whatever its drag state.
		return anotherTool instanceof StrutCreationTool;
	}

	@Override
	public void load() {
		// nothing to do
	}

	@Override
	public void unload() {
		// nothing to do
	}
}
