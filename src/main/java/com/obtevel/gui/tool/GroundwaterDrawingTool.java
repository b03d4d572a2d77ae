/*
 * Lets the user create, move, select and delete groundwater points of the current stage by
 * clicking and dragging in the graphical panel. A click on empty space adds a point at the cursor,
 * snapped to the grid unless Shift is held, and records an undoable addition; a click on an
 * existing point's location selects that point instead. Dragging a selected point shows an arrow
 * from the point to its target, and dropping records a modification edit. Dragging with no
 * selection, or with Ctrl held, pans the view. The three drag fields are shared by the drag, drop,
 * wheel, paint and cursor methods to tell an arrow drag from a pan.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterPoint;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GroundwaterPropertyPanel;
import com.obtevel.gui.undo.GroundwaterPointAdditionEdit;
import com.obtevel.gui.undo.GroundwaterPointDeletionEdit;
import com.obtevel.gui.undo.GroundwaterPointModificationEdit;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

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

public class GroundwaterDrawingTool implements Tool<GroundwaterPoint> {
	
	/**
	 * startDragPoint is the point being moved and endDragPoint its current target. Both are set
	 * only during an arrow drag and are cleared on drop; paint reads endDragPoint whenever
	 * startDragPoint is non-null.
	 */
	private Point2D startDragPoint, endDragPoint = null;
	/**
	 * Component (pixel) position of the previous pan event. A non-null value means a pan is in
	 * progress, which stops the drop from moving a point.
	 */
	private Point lastDragPoint;
	
	public GroundwaterDrawingTool() {
		startDragPoint = null;
		lastDragPoint = null;
	}
	
	@Override
	public void processMouseClicked(ComboPoint point, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// While a point is selected, a click neither selects another point nor creates one.
		if(selectedPaintable != null) return;
		Point2D location = point.getRealPoint();
		// Snapping needs the project's snap-to-grid setting and no Shift key, so Shift gives free
		// placement.
		if(Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
		}
		for(GroundwaterPoint groundwaterPoint : Project.getProject().getCurrentStage().getGroundwaterPoints()) {
			// If a point already sits at the target location, it is selected rather than
			// duplicated.
			if(groundwaterPoint.equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(groundwaterPoint);
				processSelection(groundwaterPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		GroundwaterPoint newGroundwaterPoint = Project.getProject().getCurrentStage().new GroundwaterPoint(
				location.getX(), location.getY(), 0
				);
		// The insertion index is computed from the list before the point is added, so the new
		// point lands where ABSCISSA_ORDER_ALGORITHM places it. The edit is applied by do_() and
		// then handed to the undo manager.
		MainFrame.getMainFrame().getUndoManager().addEdit(
				new GroundwaterPointAdditionEdit(
						newGroundwaterPoint, Project.getProject().getCurrentStage(),
						GroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterPoint, Project.getProject().getCurrentStage().getGroundwaterPoints())
						).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_cree"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterPoint);
		// A new property panel is installed so that it reflects the stage, now including the new
		// point.
		MainFrame.getMainFrame().setPropertyPanel(new GroundwaterPropertyPanel(Project.getProject().getCurrentStage()));
		MainFrame.getMainFrame().updateAll();
		
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint finalPoint, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {}
	
	@Override
	public void processMouseRightClicked(ComboPoint finalPoint, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {}

	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, GroundwaterPoint selectedPaintable,
			GraphicalRules graphicalRules) {
		
		// Arrow-drag mode starts when a point is selected and Ctrl is up. Once startDragPoint is
		// set, it continues on later events even if the selection or Ctrl state changes. Any other
		// drag pans the view.
		if((selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown()) || startDragPoint != null) {
			if(startDragPoint == null) {
				// Set only on the first event. The selected point itself serves as the arrow's
				// start.
				startDragPoint = selectedPaintable;
			}
			GroundwaterPoint[] selectablePaintables = getSelectablePaintables(currentPoint, null, graphicalRules);
			// If the cursor is inside exactly one point's selection bounds, the arrow aims at that
			// point. With no hit or several hits, it aims at the cursor location, snapped if
			// snapping applies.
			if(selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = currentPoint.getRealPoint();
				if(Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(
							Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
			return;
		}
		
		if(lastDragPoint == null) {
			// The first pan event measures from the press position.
			lastDragPoint = initialPoint.getComponentPoint();
		}
		
		// The pixel delta is divided by the zoom factor to give a translation in real units; for
		// example, 20 px at zoom 10 moves the view by 2.
		MainFrame.getMainFrame().getGraphicalPanel().translate((- lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
				(- lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
		
		// Storing the current position keeps each step incremental; otherwise every event would
		// re-apply the full offset from the press.
		lastDragPoint = currentPoint.getComponentPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, GroundwaterPoint selectedPaintable,
			GraphicalRules graphicalRules) {
		// The arrow state is cleared first, so paint stops drawing the arrow whichever branch
		// follows.
		endDragPoint = null;
		startDragPoint = null;
		// A point is moved only if one was selected and no pan took place.
		if(selectedPaintable != null && lastDragPoint == null) {
			lastDragPoint = null;
			GroundwaterPoint[] selectablePaintables = getSelectablePaintables(finalPoint, null, graphicalRules);
			// Dropping onto exactly one point's bounds cancels the move.
			if(selectablePaintables.length == 1) {
				return;
			}
			Point2D finalLocation = finalPoint.getRealPoint();
			// The check for an occupied location runs only when snapping; an unsnapped drop uses
			// the raw location.
			if(Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				finalLocation = ToolUtils.getSnappedPointWithXMinMax(
						Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
				for(GroundwaterPoint groundwaterPoint : Project.getProject().getCurrentStage().getGroundwaterPoints()) {
					if(groundwaterPoint.equals(finalLocation)) {
						return;
					}
				}
			}
			// The edit is applied through do_() with the final location, and the result is pushed
			// to the undo manager.
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new GroundwaterPointModificationEdit(
						selectedPaintable, finalLocation
						).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_deplace"));
			MainFrame.getMainFrame().updateAll();
			return;
		}
		// Ends any pan so that the next drag picks a fresh reference point.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ComboPoint pointWhereWheeled, int wheelRotation, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// Wheel-up (negative rotation) zooms in about the cursor by 1.1 per notch, so -2 gives
		// 1.21. Wheel-down zooms out about the panel center, so +1 gives about 0.909.
		if(wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), pointWhereWheeled.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation), 
						new Point(panelDimension.width/2, panelDimension.height/2));
		}
		// After a zoom, the same screen position maps to another real location, so the arrow
		// target is recomputed the same way as in processMouseDragged.
		if(startDragPoint != null) {
			GroundwaterPoint[] selectablePaintables = getSelectablePaintables(pointWhereWheeled, null, graphicalRules);
			if(selectablePaintables.length == 1) {
				endDragPoint = selectablePaintables[0];
			} else {
				Point2D currentLocation = pointWhereWheeled.getRealPoint();
				if(Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// Until the main frame exists, key events are reported as unhandled.
		if(!MainFrame.isMainFrameInitialized()) return false;
		// Only a bare Delete or Backspace press with a selected point deletes it. The event is
		// consumed and true is returned so that no other handler acts on it.
		if((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& keyEvent.getID() == KeyEvent.KEY_PRESSED
				&& keyEvent.getModifiers() == 0
				&& selectedPaintable != null) {
			GroundwaterPoint groundwaterPoint = (GroundwaterPoint) selectedPaintable;
			MainFrame.getMainFrame().getUndoManager().addEdit(new GroundwaterPointDeletionEdit(groundwaterPoint, Project.getProject().getCurrentStage()).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_nappe_supprime"));
			MainFrame.getMainFrame().updateAll();
			keyEvent.consume();
			return true;
		}
		return false;
	}
	
	@Override
	public void processSelection(GroundwaterPoint selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		// The selection is forwarded only when the current property panel is a
		// GroundwaterPropertyPanel; otherwise it is ignored.
		if(!(MainFrame.getMainFrame().getPropertyPanel() instanceof GroundwaterPropertyPanel)) return;
		((GroundwaterPropertyPanel) MainFrame.getMainFrame().getPropertyPanel()).setSelectedGroundwaterPoint(selectedPaintable);
	}
	
	@Override
	public GroundwaterPoint[] getSelectablePaintables(ComboPoint point, GroundwaterPoint previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// The previously selected point wins when the cursor is inside its bounds, so overlapping
		// points do not change the choice. Otherwise every point whose bounds contain the cursor
		// is returned, and the array is empty if none does. Callers in this class pass null.
		if(previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
			return new GroundwaterPoint[]{previouslySelectedPaintable};
		}
		SmartList<GroundwaterPoint> groundwaterPoints = new SmartList<GroundwaterPoint>();
		for(GroundwaterPoint groundwaterPoint : Project.getProject().getCurrentStage().getGroundwaterPoints()) {
			if(groundwaterPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				groundwaterPoints.add(groundwaterPoint);
			}
		}
		return groundwaterPoints.toArray(new GroundwaterPoint[groundwaterPoints.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return (paintable instanceof GroundwaterPoint);
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held, a drag pans, so the selection is left as it is at drag start. Before the
		// main frame exists, this returns true.
		if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		// Draws a faint red marker of diameter 0.001*2.38 real units at the cursor, only when
		// 0.001*zoom > 2 (zoom above 2000), where the marker is wider than about 4.8 px. Y is
		// negated here as in all drawing in this class.
		if(0.001 * graphicalRules.getZoomFactor() > 2 && mousePosition != null) {
			g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
			Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			Point2D realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition, 
					(AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			g2d.fill(new Ellipse2D.Double(
					realCoordinates.getX() - 0.001 * 1.19,
					- realCoordinates.getY() - 0.001 * 1.19,
					0.001 * 2.38, 0.001 * 2.38));
		}
		// Without an arrow drag, a dashed grey preview links the hover location to the neighbours
		// a new point would get. It needs a mouse position, a stage and at least one point.
		if(startDragPoint == null) {
			if(mousePosition == null) return;
			if(Project.getProject().getCurrentStage() == null) return;
			if(Project.getProject().getCurrentStage().getGroundwaterPointCount() == 0) return;
			Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			Point2D location = GraphicalPanel.getRealCoordinates(mousePosition, 
					(AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			if(Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location = ToolUtils.getSnappedPointWithXMinMax(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
			for(GroundwaterPoint groundwaterPoint : Project.getProject().getCurrentStage().getGroundwaterPoints()) {
				// When the hover location coincides with an existing point, that point is selected
				// during painting and no preview is drawn.
				if(groundwaterPoint.equals(location)) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(groundwaterPoint);
					processSelection(groundwaterPoint, SelectionSource.MOUSE_CLICKED, graphicalRules);
					MainFrame.getMainFrame().updateAll();
					return;
				}
			}
			GroundwaterPoint newGroundwaterPoint = Project.getProject().getCurrentStage().new GroundwaterPoint(
					location.getX(), location.getY(), 0
					);
			// index is where the point would be inserted, so the previous neighbour is index-1 and
			// the next is the point now at index. With three points, index 1 draws to points 0 and
			// 1, and index 3 draws only to point 2.
			int index = GroundwaterPoint.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newGroundwaterPoint, Project.getProject().getCurrentStage().getGroundwaterPoints());
			g2d.setStroke(new AdaptiveStroke(0.8F, 0, 2, 10F, new float[]{6, 6}, 0, true, graphicalRules));
			g2d.setColor(Color.GRAY);
			if(index > 0) {
				Stage.GroundwaterPoint previousPoint = Project.getProject().getCurrentStage().getGroundwaterPoint(index - 1);
				g2d.draw(new Line2D.Double(location.getX(), - location.getY(),
						previousPoint.getX(), - previousPoint.getY()));
			}
			if(index < Project.getProject().getCurrentStage().getGroundwaterPointCount()) {
				Stage.GroundwaterPoint nextPoint = Project.getProject().getCurrentStage().getGroundwaterPoint(index);
				g2d.draw(new Line2D.Double(location.getX(), - location.getY(),
						nextPoint.getX(), - nextPoint.getY()));
			}
			
		} else {
			// During an arrow drag, a solid black line from start to end is drawn, plus two barbs
			// at end.
			g2d.setStroke(new AdaptiveStroke(0.8F, graphicalRules));
			g2d.setColor(Color.BLACK);
			g2d.draw(new Line2D.Double(
					startDragPoint.getX(), - startDragPoint.getY(), endDragPoint.getX(), - endDragPoint.getY()));
			// The barbs are drawn at plus and minus 30 degrees (PI/6) around the angle that
			// AbstractPoint.getAbsoluteAngle gives for end and start.
			double absoluteAngle = AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint);
			double distance = startDragPoint.distance(endDragPoint);
			// The head size is the drag length clamped to 50/zoom (50 px on screen), divided by
			// 2.5, with each barb a third of that. At zoom 10 a long drag gives 5/2.5 = 2, so each
			// barb is 0.667 units, or about 6.7 px.
			distance = Tools.restrict(distance, 0, 50/graphicalRules.getZoomFactor()) / 2.5;
			g2d.draw(new Line2D.Double(
					endDragPoint.getX(), - endDragPoint.getY(),
					endDragPoint.getX() + (distance/3) * Math.cos(absoluteAngle + (Math.PI / 6)),
					- endDragPoint.getY() - (distance/3) * Math.sin(absoluteAngle + (Math.PI / 6))));
			g2d.draw(new Line2D.Double(
					endDragPoint.getX(), - endDragPoint.getY(),
					endDragPoint.getX() + (distance/3) * Math.cos(absoluteAngle - (Math.PI / 6)),
					- endDragPoint.getY() - (distance/3) * Math.sin(absoluteAngle - (Math.PI / 6))));
		}
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, GroundwaterPoint selectedPaintable, GraphicalRules graphicalRules) {
		// Shows the pan cursor while panning or when Ctrl is held, but not during an arrow drag.
		if((lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		GroundwaterPoint[] selectablePaintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);
		// Hovering over one point and hovering over several points show different overlays.
		if(selectablePaintables.length == 1) {
			return Image.getImage("move_cursor.png", "groundwater_point_layered_cursor.png");
		} else if(selectablePaintables.length >= 2) {
			return Image.getImage("move_cursor.png", "groundwater_points_layered_cursor.png");
		}
		// The snap overlay checks XMin first, then XMax, then the grid lines. Its base image is
		// the move cursor during an arrow drag and the draw cursor otherwise.
		if(Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
			ToolUtils.MagnetizationResult magnetizationResult = ToolUtils.analyzeMagnetization(
					Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
			if(magnetizationResult.isMagnetizedOnXMin()) {
				if(magnetizationResult.isMagnetizedOnHorizontalGrid()) {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "x_min_and_horizontal_grid_layered_cursor.png");
				} else {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "x_min_layered_cursor.png");
				}
			} else if(magnetizationResult.isMagnetizedOnXMax()) {
				if(magnetizationResult.isMagnetizedOnHorizontalGrid()) {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "x_max_and_horizontal_grid_layered_cursor.png");
				} else {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "x_max_layered_cursor.png");
				}
			} else if(magnetizationResult.isMagnetizedOnHorizontalGrid()) {
				if(magnetizationResult.isMagnetizedOnVerticalGrid()) {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "grid_layered_cursor.png");
				} else {
					return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "horizontal_grid_layered_cursor.png");
				}
			} else if(magnetizationResult.isMagnetizedOnVerticalGrid()) {
				return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png", "vertical_grid_layered_cursor.png");
			} else {
				return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png");
			}
		} else {
			return Image.getImage((startDragPoint != null) ? "move_cursor.png" : "draw_cursor.png");
		}
	}
	
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_groundwater_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_dessin_nappe_tip");
	}
	
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Equality is by class only, so any two instances count as the same tool.
		return anotherTool instanceof GroundwaterDrawingTool;
	}
	
	@Override
	public void load() {}
	
	@Override
	public void unload() {}
	
}
