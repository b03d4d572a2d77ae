/*
 * Tool for adding, moving and deleting external groundwater points on the current stage from the
 * graphical panel, and for panning and zooming that panel. A click with nothing selected creates a
 * point through an undoable edit, or selects the existing point found at that location. A drag on
 * a selected point records a start and end in shared fields that paint uses to draw an arrow, and
 * the drop applies the move through a modification edit. A drag that is not a point drag pans the
 * panel, and lastDragPoint tracks the pan between calls until the drop clears it. paint also
 * previews where a new point would go and which neighbouring points it would sit between.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Stage.ExternalGroundwaterPoint;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ExternalGroundwaterPropertyPanel;
import com.obtevel.gui.undo.ExternalGroundwaterPointAdditionEdit;
import com.obtevel.gui.undo.ExternalGroundwaterPointDeletionEdit;
import com.obtevel.gui.undo.ExternalGroundwaterPointModificationEdit;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class ExternalGroundwaterDrawingTool implements Tool<ExternalGroundwaterPoint>{
	/**
	 * Point where a point drag started, which is the selected point itself; non-null means a point
	 * drag is in progress, and the drop resets it to null.
	 */
	private Point2D startDragPoint;
	/**
	 * Current drag target: either the single point under the mouse or the possibly snapped mouse
	 * location; paint reads it while startDragPoint is non-null.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Component-pixel position of the previous pan event; non-null means a panel pan is in
	 * progress, which also changes the cursor and stops the drop from moving a point.
	 */
	private Point lastDragPoint;

	public ExternalGroundwaterDrawingTool() {
		super();
		startDragPoint = null;
		lastDragPoint = null;
	}

	/**
	 * Clicks only act when nothing is selected. The snapped location is compared against existing
	 * points, so clicking onto an existing point selects it instead of creating a duplicate.
	 */
	@Override
	public void processMouseClicked(ComboPoint point, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// checking that no point is selected
		if (selectedPaintable != null) {
			return;
		}

		// Real (model) coordinates, not component pixels.
		Point2D location = point.getRealPoint();
		// snapping if correct
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			// Holding Shift turns snapping off for this click.
			location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
		}
		// checking existing points
		for (ExternalGroundwaterPoint existingPoint : Project.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
			if (existingPoint.equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(existingPoint);
				processSelection(existingPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		// if ok
		final ExternalGroundwaterPoint newExternalGroundwaterPoint = Project.getProject().getCurrentStage().new ExternalGroundwaterPoint(location.getX(),
				location.getY());
		// The new point is inserted at the index given by abscissa ordering, so the stage list
		// stays sorted by x; do_() applies the edit before it is registered for undo.
		MainFrame.getMainFrame().getUndoManager()
				.addEdit(new ExternalGroundwaterPointAdditionEdit(newExternalGroundwaterPoint, Project.getProject().getCurrentStage(),
						ExternalGroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newExternalGroundwaterPoint, Project.getProject().getCurrentStage().getExternalGroundwaterPoints())).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_exterieure_cree"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newExternalGroundwaterPoint);
		// The property panel is replaced so it shows the current stage's points, including the new
		// one.
		MainFrame.getMainFrame().setPropertyPanel(new ExternalGroundwaterPropertyPanel(Project.getProject().getCurrentStage()));
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {}

	@Override
	public void processMouseRightClicked(ComboPoint point, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {}

	/**
	 * A point drag runs when a point is selected and Ctrl is up, or when one is already under way;
	 * once started it continues even if Ctrl is pressed later. Otherwise the drag pans the panel.
	 */
	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		if ((selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown()) || startDragPoint != null) {
			// drag start
			if (startDragPoint == null) {
				// Captured only on the first drag event, so later events keep the original start.
				startDragPoint = selectedPaintable;
			}

			// existing point under the mouse?
			ExternalGroundwaterPoint[] selectablePaintables = getSelectablePaintables(currentPoint, null, graphicalRules);
			// Exactly one point under the cursor makes that point the target; with zero or several
			// hits the mouse location is used instead.
			if (selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = currentPoint.getRealPoint();
				// snapping if correct
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}

			return;
		}

		// panel move
		if (lastDragPoint == null) {
			lastDragPoint = initialPoint.getComponentPoint();
		}
		// The pan uses the pixel change since the last event divided by the zoom factor. For
		// example, moving from (100,50) to (120,40) at zoom 2 translates by (10,-5) in real units.
		MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
				(-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
		// Stored so the next event applies only the new change and not the total distance from the
		// drag start.
		lastDragPoint = currentPoint.getComponentPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// Both drag fields are cleared first, so paint stops drawing the arrow whatever branch
		// follows.
		endDragPoint = null;
		startDragPoint = null;
		// selection modification
		if (selectedPaintable != null && lastDragPoint == null) {
			lastDragPoint = null;
			// look if final point have been magnetized
			ExternalGroundwaterPoint[] selectablePaintables = getSelectablePaintables(finalPoint, null, graphicalRules);
			// Dropping onto exactly one existing point leaves the dragged point where it was.
			if (selectablePaintables.length == 1) {
				// if yes, do nothing
				return;
			} else {
				Point2D finalLocation = finalPoint.getRealPoint();
				// if not, snapping if correct
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					finalLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
					// look if point is alone now
					for (ExternalGroundwaterPoint externalGroundwaterPoint : Project.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
						// Only when snapping applies is the target checked against existing
						// points; a match cancels the move so two points never share a snapped
						// spot.
						if (externalGroundwaterPoint.equals(finalLocation)) {
							return;
						}
					}
				}
				// if ok
				MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointModificationEdit(selectedPaintable, finalLocation).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_exterieure_deplace"));
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}

		// panel move
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// zoom
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// update drag end
		if (startDragPoint != null) {
			ExternalGroundwaterPoint[] selectablePaintables = getSelectablePaintables(point, null, graphicalRules);
			if (selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = point.getRealPoint();
				// snapping if correct
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		}
	}

	/**
	 * Returns true only when the key deletes the selected point, so unhandled keys can go on to
	 * other handlers.
	 */
	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// main frame must already have been initialized
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}

		// does input fit ?
		if (((keyEvent.getKeyCode() != KeyEvent.VK_DELETE && keyEvent.getKeyCode() != KeyEvent.VK_BACK_SPACE) || keyEvent.getID() != KeyEvent.KEY_PRESSED || keyEvent.getModifiers() != 0)
				|| selectedPaintable == null) {
			return false;
		}

		// otherwise deletes point
		ExternalGroundwaterPoint externalGroundwaterPoint = selectedPaintable;
		MainFrame.getMainFrame().getUndoManager().addEdit(new ExternalGroundwaterPointDeletionEdit(externalGroundwaterPoint, Project.getProject().getCurrentStage()).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_exterieure_supprime"));
		MainFrame.getMainFrame().updateAll();

		// Consumed so the same key press is not handled again elsewhere.
		keyEvent.consume();
		return true;
	}

	@Override
	public void processSelection(ExternalGroundwaterPoint selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		// Only updates the property panel when it is the external groundwater one; any other panel
		// is left as it is.
		if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof ExternalGroundwaterPropertyPanel)) {
			return;
		}

		((ExternalGroundwaterPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedExternalGroundwaterPoint(selectedPaintable);
	}

	/**
	 * Returns every point whose selection bounds contain the mouse location; an empty array means
	 * nothing is under the mouse.
	 */
	@Override
	public ExternalGroundwaterPoint[] getSelectablePaintables(ComboPoint point, ExternalGroundwaterPoint previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// if previously selected point is under mouse, return it only
		if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
			return new ExternalGroundwaterPoint[] { previouslySelectedPaintable };
		}

		// look for the external groundwater points under the mouse
		SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints = new SmartList<ExternalGroundwaterPoint>();
		for (ExternalGroundwaterPoint externalGroundwaterPoint : Project.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
			if (externalGroundwaterPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				externalGroundwaterPoints.add(externalGroundwaterPoint);
			}
		}

		return (ExternalGroundwaterPoint[]) externalGroundwaterPoints.toArray(new ExternalGroundwaterPoint[externalGroundwaterPoints.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof ExternalGroundwaterPoint;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// ctrl version is for panel moving only
		return !MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown();
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// red point
		Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		// The translucent red marker is drawn only above a zoom factor of 2000, at the mouse
		// position converted to real coordinates.
		if (0.001 * graphicalRules.getZoomFactor() > 2 && mousePosition != null) {
			g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = ((Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS));
			Point2D realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
					panelDimensions.width, panelDimensions.height);
			// Y is negated because real coordinates are drawn with a flipped vertical axis; every
			// drawing call in this method does the same.
			g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999,
					0.0023799999999999997, 0.0023799999999999997));
		}

		// With no point drag running, paint previews the point a click would create; a missing
		// mouse, a missing stage or a stage with no points means there is nothing to link to.
		if (startDragPoint == null) {
			if (mousePosition == null) {
				return;
			}
			if (Project.getProject().getCurrentStage() == null) {
				return;
			}
			if (Project.getProject().getCurrentStage().getExternalGroundwaterPointCount() == 0) {
				return;
			}
			Dimension panelDimensions = ((Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS));
			Point2D location = GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
					panelDimensions.width, panelDimensions.height);
			// snapping if correct
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
			// checking existing points
			for (ExternalGroundwaterPoint existingPoint : Project.getProject().getCurrentStage().getExternalGroundwaterPoints()) {
				// When the snapped hover location matches an existing point, that point is
				// selected and no preview is drawn.
				if (existingPoint.equals(location)) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(existingPoint);
					processSelection(existingPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
					MainFrame.getMainFrame().updateAll();
					return;
				}
			}
			// preview of the point to be created
			final ExternalGroundwaterPoint newExternalGroundwaterPoint = Project.getProject().getCurrentStage().new ExternalGroundwaterPoint(location.getX(),
					location.getY());
			// The same index the click would use, so the dashed lines join exactly the two
			// neighbours the new point would sit between.
			final int index = ExternalGroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newExternalGroundwaterPoint,
					Project.getProject().getCurrentStage().getExternalGroundwaterPoints());
			// drawing check lines
			g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] { 6.0f, 6.0f }, 0.0f, true,
					graphicalRules));
			g2d.setColor(Color.GRAY);
			// Index 0 has no previous point, and an index equal to the point count has no next
			// point; each of these cases draws a single line.
			if (index > 0) {
				ExternalGroundwaterPoint previousPoint = Project.getProject().getCurrentStage().getExternalGroundwaterPoint(index - 1);
				g2d.draw(new Line2D.Double(location.getX(), -location.getY(), previousPoint.getX(), -previousPoint.getY()));
			}
			if (index < Project.getProject().getCurrentStage().getExternalGroundwaterPointCount()) {
				ExternalGroundwaterPoint nextPoint = Project.getProject().getCurrentStage().getExternalGroundwaterPoint(index);
				g2d.draw(new Line2D.Double(location.getX(), -location.getY(), nextPoint.getX(), -nextPoint.getY()));
			}
			return;
		}

		// line
		g2d.setStroke(new AdaptiveStroke(0.8f, graphicalRules));
		g2d.setColor(Color.BLACK);
		// During a point drag, a solid black line joins the drag start to its current target.
		g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));

		// arrows
		double absoluteAngle = AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint);
		double distance = startDragPoint.distance(endDragPoint);
		// The arrowhead grows with drag length but is capped at 50 pixels' worth of real distance.
		// For example, at zoom 10 a distance of 8 is clamped to 5, then 2 after dividing by 2.5,
		// giving barbs of about 0.67.
		distance = Tools.restrict(distance, 0.0, 50.0 / graphicalRules.getZoomFactor());
		distance /= 2.5;
		// Two barbs at plus and minus 30 degrees from the computed angle form the arrowhead at the
		// end point.
		g2d.draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3. * Math.cos(absoluteAngle + Math.PI / 6),
				-endDragPoint.getY() - distance / 3. * Math.sin(absoluteAngle + Math.PI / 6)));
		g2d.draw(new Line2D.Double(endDragPoint.getX(), -endDragPoint.getY(), endDragPoint.getX() + distance / 3. * Math.cos(absoluteAngle - Math.PI / 6),
				-endDragPoint.getY() - distance / 3. * Math.sin(absoluteAngle - Math.PI / 6)));
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, ExternalGroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// panel move
		if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}

		// points under the mouse
		ExternalGroundwaterPoint[] selectablePaintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);
		// One point under the mouse and several points get different cursors, since several hits
		// mean the drop or click will not pick a single point.
		if (selectablePaintables.length == 1) {
			return Image.getImage("move_cursor.png", "external_groundwater_point_layered_cursor.png");
		} else if (selectablePaintables.length >= 2) {
			return Image.getImage("move_cursor.png", "external_groundwater_points_layered_cursor.png");
		}

		// draw or move cursor
		if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
			// magnetized cursor
			ToolUtils.MagnetizationResult magnetizationResult = ToolUtils.analyzeMagnetization(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
			if (magnetizationResult.isMagnetizedOnXMin()) {
				if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
					// Each base image is the move cursor during a point drag and the draw cursor
					// otherwise.
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_and_horizontal_grid_layered_cursor.png");
				} else {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
				}
			} else if (magnetizationResult.isMagnetizedOnXMax()) {
				if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_and_horizontal_grid_layered_cursor.png");
				} else {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "x_max_layered_cursor.png");
				}
			} else if (magnetizationResult.isMagnetizedOnHorizontalGrid()) {
				if (magnetizationResult.isMagnetizedOnVerticalGrid()) {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "grid_layered_cursor.png");
				} else {
					return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "horizontal_grid_layered_cursor.png");
				}
			} else if (magnetizationResult.isMagnetizedOnVerticalGrid()) {
				return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png", "vertical_grid_layered_cursor.png");
			} else {
				return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
			}
		} else {
			return Image.getImage(startDragPoint != null ? "move_cursor.png" : "draw_cursor.png");
		}
	}

	@Override
	public void load() {}

	@Override
	public void unload() {}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_external_groundwater_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_nappe_exterieure_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of this tool counts as equal, since the tool's drag state is not compared.
		return anotherTool instanceof ExternalGroundwaterDrawingTool;
	}
}
