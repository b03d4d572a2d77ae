/*
 * Lets the user draw strips on the graphical panel. A double-click drops a strip of length 5 at
 * the clicked point. A left-drag fixes startDragPoint once, updates endDragPoint on each move, and
 * paint draws these as a dashed preview with a length and angle label; releasing the button
 * creates a strip with the dragged length and angle. A Ctrl-drag pans the panel instead, tracked
 * through lastDragPoint, and the wheel zooms. Points snap to a single segment under the cursor or
 * to the grid unless Shift is held, getCursorImage shows the same snapping state, and creations
 * and deletions are registered as undoable edits.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.StripAdditionEdit;
import com.obtevel.gui.undo.StripDeletionEdit;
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
 * Class implementing the strip creation tool.
 */
public class StripCreationTool implements Tool<Strip> {
	/**
	 * Start point when the user drags the mouse with the left button pressed.
	 */
	private Point2D startDragPoint = null;
	
	/**
	 * End point when the user drags the mouse with the left button pressed.
	 */
	private Point2D endDragPoint = null;
	
	/**
	 * Component point at wich the user sarted the last mouse drag while the control key was pressed
	 * and during which the graphical panel was translated.
	 */
	private Point lastDragPoint = null;
	
	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseClicked(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processMouseClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
		// Nothing to do here
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseDoubleClicked(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processMouseDoubleClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
		// A double-click over a strip that is already selected creates nothing, so a second strip
		// is not stacked on top of it.
		if ((selectedPaintable != null)) {
			// The user has clicked on an already selected paintable.
			return;
		}
		
		// The real point is in model units, not component pixels, so it can be tested against
		// segment bounds and snapped to the grid.
		Point2D location = point.getRealPoint();
		// Now we test if the user has clicked on a segment
		SmartList<Segment> segments = new SmartList<Segment>();
		// Collects every segment whose selection bounds contain the click. Only a single hit is
		// treated as a snap target; zero or several hits fall back to plain grid snapping.
		for (Segment segment : Project.getProject().getSegments()) {
			if (segment.getSelectionBounds(graphicalRules).contains(location)) {
				segments.add(segment);
			}
		}
		// With one segment hit, grid snapping is limited to grid points of that segment, and the
		// point is then projected onto the segment. The projection runs even with Shift held, so
		// the strip still starts on the segment.
		if (segments.size() == 1) {
			// We have clicked on exactly one segment-
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// We snap to the grid, but only to the closest points of the segment for which we
				// snap to the grid
				location = ToolUtils.getSnappedPointOnSegment(Project.getProject(), location, segments.get(0), graphicalRules.getZoomFactor());
			}
			// And we "snap" to the segment
			location = segments.get(0).getNearestPointOf(location);
		} else {
			// Shift turns grid snapping off, so the raw clicked point is used.
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// We are not in "snap to object" mode, therefore we have to "snap to grid"
				location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
		}
		// The name comes from Strip's generator, so each new strip gets the next generated name
		// rather than a fixed one.
		Strip newStrip = new Strip(Strip.generateNextStripName());
		
		// Both coordinates are flagged as entered, exactly as on the drag-and-drop path.
		newStrip.setPoint(location);
		newStrip.setPointXEntered(true);
		newStrip.setPointYEntered(true);
		// A double-click gives no direction, so only a fixed length of 5 is set and the angle
		// keeps whatever Strip starts with.
		newStrip.setLength(5);
		
		// Now we create the undoable edit for this action
		MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(newStrip).do_());
		
		// The history line is added after the addition edit has been applied and registered with
		// the undo manager.
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
		
		// We set the new strip as the selected object.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrip);
		
		// And process the selection
		processSelection(newStrip, SelectionSource.MOUSE_CLICKED, graphicalRules);
		
		// The full refresh comes last, after the selection and the property panel have been
		// updated, so every view shows the new strip.
		MainFrame.getMainFrame().updateAll();
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseRightClicked(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processMouseRightClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
		
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseDragged(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint,
			Strip selectedPaintable, GraphicalRules graphicalRules) {
		// True when a pan is already under way (lastDragPoint set) or when Ctrl is held at its
		// start. Once a pan has started it continues even if Ctrl is released before the button.
		if (((lastDragPoint == null) && MainFrame.getMainFrame().isCtrlDown()) || (lastDragPoint != null)) {
			// A strip drag already under way is not turned into a pan when Ctrl is pressed partway
			// through it.
			if (startDragPoint == null) {
				// On the first pan event the reference is the press location. After that it is the
				// previous event's location.
				if (lastDragPoint == null) {
					// We must translate the graphical panel
					lastDragPoint = initialPoint.getComponentPoint();
				}
				// The pixel delta since the last event is divided by the zoom factor to get real
				// units. For example, a 50-pixel move at zoom 25 translates the view by 2 units.
				MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + currentPoint.getComponentPoint().getX())/graphicalRules.getZoomFactor(), (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY())/graphicalRules.getZoomFactor());
				// Storing the current point keeps each translation incremental; reusing the press
				// point would add the whole offset again on every event.
				lastDragPoint = currentPoint.getComponentPoint();
				// A pan never touches startDragPoint, so paint draws no strip preview while
				// panning.
				return;
			}
		}
		// Only the first drag event of a gesture resolves the start point, including segment
		// snapping. Later events reuse it unchanged.
		if (startDragPoint == null) {
			Point2D initialLocation = initialPoint.getRealPoint();
			// Now we test if the user has clicked on a segment
			SmartList<Segment> segments = new SmartList<Segment>();
			for (Segment segment : Project.getProject().getSegments()) {
				if (segment.getSelectionBounds(graphicalRules).contains(initialLocation)) {
					segments.add(segment);
				}
			}
			if (segments.size() == 1) {
				// We have clicked on exactly one segment-
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					// We snap to the grid, but only to the closest points of the segment for which we
					// snap to the grid
					initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), initialLocation, segments.get(0), graphicalRules.getZoomFactor());
				}
				// And we "snap" to the segment
				initialLocation = segments.get(0).getNearestPointOf(initialLocation);
			} else {
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					// We are not in "snap to object" mode, therefore we have to "snap to grid"
					initialLocation = ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
				}
			}
			// Once set, this field marks a strip drag as under way for paint, the wheel handler
			// and getCursorImage.
			startDragPoint = initialLocation;
		}
		
		// The moving end is snapped only to the grid, never to a segment.
		Point2D currentLocation = currentPoint.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			// We are not in "snap to object" mode, therefore we have to "snap to grid"
			currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
		}
		// paint reads this field to draw the preview line and its label.
		endDragPoint = currentLocation;
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseDropped(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Strip selectedPaintable,
			GraphicalRules graphicalRules) {
		// Releasing the button after a pan only ends the pan; no strip is created.
		if (lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		
		// The start point is copied before the fields are cleared, so the preview disappears on
		// the next repaint.
		Point2D initialLocation = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		
		// The final point is taken again from the release location rather than from endDragPoint,
		// using the same grid snapping as the drag events.
		Point2D finalLocation = finalPoint.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			// We are not in "snap to object" mode, therefore we have to "snap to grid"
			finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
		}
		
		Strip newStrip = new Strip(Strip.generateNextStripName());
		
		newStrip.setPoint(initialLocation);
		newStrip.setPointXEntered(true);
		newStrip.setPointYEntered(true);
		// The length is the Euclidean distance; for example, start (0,0) and end (3,4) give 5.
		newStrip.setLength(initialLocation.distance(finalLocation));
		// The angle is converted from radians to degrees, so π/2 becomes 90. The argument order
		// (final, then initial) is the same one paint uses, so the created strip matches its
		// preview label.
		newStrip.setAngle(AbstractPoint.getAbsoluteAngle(finalLocation, initialLocation)*180.0/Math.PI);
		
		// Now we create the undoable edit for this action
		MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(newStrip).do_());
		
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
		
		// We set the new strip as the selected object.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newStrip);
		
		// And process the selection
		processSelection(newStrip, SelectionSource.MOUSE_CLICKED, graphicalRules);
		
		MainFrame.getMainFrame().updateAll();
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processMouseWheelMoved(com.obtevel.gui.tool.Tool.ComboPoint, int, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Strip selectedPaintable,
			GraphicalRules graphicalRules) {
		// A negative rotation zooms in by 1.1 to the power of the step count around the cursor;
		// for example, -2 gives 1.21. A positive rotation zooms out around the paint zone's
		// centre.
		if (wheelRotation < 0) {
			// We wheel up from the user perspective
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			// We wheel down from the user perspective
			Dimension panelDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			// A rotation of 1 scales by 1/1.1, about 0.909. A rotation of 0 also lands here and
			// scales by 1, so the view does not change.
			MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, wheelRotation), new Point(panelDimension.width/2, panelDimension.height/2));
		}
		
		// Zooming changes which real point lies under the still cursor, so an active drag's end
		// point is recomputed to keep the preview under the pointer.
		if (startDragPoint != null) {
			Point2D currentLocation = point.getRealPoint();
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// We are not in "snap to object" mode, therefore we have to "snap to grid"
				currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
			}
			endDragPoint = currentLocation;
		}
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processKeyEvent(java.awt.event.KeyEvent, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, Strip selectedPaintable, GraphicalRules graphicalRules) {
		// No key is handled before the main frame exists.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		
		// Deletes only on a key press of Delete or Backspace with no modifier and a strip
		// selected. Anything else returns false so other handlers can take the event.
		if ((((keyEvent.getKeyCode() == KeyEvent.VK_DELETE) || (keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)) && (keyEvent.getID() == KeyEvent.KEY_PRESSED) && (keyEvent.getModifiers() == 0) && (selectedPaintable != null))) {
			// The deletion goes through an undoable edit, the mirror of the creation paths.
			MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(selectedPaintable).do_());
			
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_supprimee"));
			
			MainFrame.getMainFrame().updateAll();
			
			// The event is consumed and true is returned so the key is not processed again
			// elsewhere.
			keyEvent.consume();
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#processSelection(com.obtevel.business.Paintable, com.obtevel.gui.tool.Tool.SelectionSource, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void processSelection(Strip selectedPaintable, SelectionSource selectionSource,
			GraphicalRules graphicalRules) {
		// Used both right after a strip is created and when the selection mechanism selects a
		// strip. It marks the reinforcement node in the staging panel and shows a property panel
		// for that strip.
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#getSelectablePaintables(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public Strip[] getSelectablePaintables(ComboPoint point, Strip previouslySelectedPaintable,
			GraphicalRules graphicalRules) {
		// If the previously selected strip is still under the pointer, it is returned alone.
		// Repeated clicks then keep it selected instead of jumping to an overlapping strip.
		if (previouslySelectedPaintable != null) {
			if (previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				// This is the first priority : when the user click on the many same paintable successively. We don't
				// forget them !
				return new Strip[]{previouslySelectedPaintable};
			}
		}

		SmartList<Strip> strips = new SmartList<Strip>();
		// Otherwise every strip whose bounds contain the point is returned, in project order. The
		// array is empty when none match.
		for (Strip strip : Project.getProject().getReinforcements(Strip.class)) {
			if (strip.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				strips.add(strip);
			}
		}
			
		return strips.toArray(new Strip[strips.size()]);
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#shouldRemainSelected(com.obtevel.business.Paintable)
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only strips stay selected while this tool is active; any other paintable is deselected.
		return paintable instanceof Strip;
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#shouldUpdateSelectionWhenStartingDrag()
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// Holding Ctrl means the drag will pan, so the selection must not change when it starts.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#paint(java.awt.Graphics2D, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// The mouse position is null when the pointer is not over the panel, and then no pointer
		// marker or label is drawn.
		Point mousePosition = (Point)graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		Dimension panelDimensions = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
    	Point2D realCoordinates;
    	if (mousePosition != null) {
    		// The user is actually pointing a location in the paint panel
    		realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform)graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
    		// We display a little red circle showing the location where he is pointing.
    		if ((0.001*graphicalRules.getZoomFactor()) > 2) {
    			// The faint red marker appears only when 0.001 times the zoom exceeds 2, that is
    			// at zooms above 2000. It is centred on the pointer, with y negated because
    			// drawing space flips the real y axis.
    			g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
    			g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999, -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
    		}
    	} else {
    		realCoordinates = null;
    	}
    	
		// With no strip drag under way, including during a pan, no preview is drawn.
		// processMouseDragged sets endDragPoint in the same call that sets startDragPoint, so it
		// is non-null past this point.
		if (startDragPoint == null) {
			return;
		}
		// A gray dashed line (6 on, 6 off) joins the start and the current end.
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[]{6.0f, 6.0f}, 0.0f, true, graphicalRules));
		g2d.setColor(Color.GRAY);
		// The y coordinates are negated to match the flipped drawing space, as for the marker.
		g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));
		// We print information near the mouse location
		if (realCoordinates != null) {
			// We set text information in italics
			Font tempFont = g2d.getFont();
			// The label is drawn in italics. The original font is restored afterwards so later
			// painting is unaffected.
			g2d.setFont( tempFont.deriveFont(Font.ITALIC) );
			
			String info;
			try {
				// If the formatter throws, the length is shown as # followed by the unit instead
				// of failing the paint.
				info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint.distance(endDragPoint)) + " " + Project.getProject().getUnitSystem().getLengthUnitString();
			} catch (ParseException e) {
				// Only if the value cannot be formatted
				info = "L=#" + " " + Project.getProject().getUnitSystem().getLengthUnitString();
			}
			info += ", ";
			try {
				// Uses the same angle expression as processMouseDropped, so the label shows the
				// angle the strip will get.
				info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint)*180/Math.PI) + Project.getProject().getUnitSystem().getAngleUnitString();
			} catch (ParseException e) {
				// Only if the value cannot be formatted
				info += "A=#" + Project.getProject().getUnitSystem().getAngleUnitString();
			}
			// Dividing by zoom turns a fixed 20-pixel offset into real units; at zoom 40 the label
			// sits 0.5 units right of and below the pointer.
			g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20.0/graphicalRules.getZoomFactor(), -realCoordinates.getY() + 20.0/graphicalRules.getZoomFactor(), 8.0, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));
			
			// We cancel the font style changing
			g2d.setFont(tempFont);
		}
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#getCursorImage(com.obtevel.gui.tool.Tool.ComboPoint, com.obtevel.business.Paintable, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public BufferedImage getCursorImage(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
		// && binds tighter than ||. A strip drag under way always gets drawing cursors. Otherwise
		// the move/zoom cursor is shown while a pan is under way or Ctrl is held.
		if ((lastDragPoint == null) && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()) || (startDragPoint != null)) {
			// Before a drag, the cursor previews what a click would snap to: a segment, the grid,
			// or both.
			if (startDragPoint == null) {
				SmartList<Segment> segments = new SmartList<Segment>();
				// First we check if the cursor is located on a segment
				for (Segment segment : Project.getProject().getSegments()) {
					if (segment.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
						segments.add(segment);
					}
				}
				
				if (segments.size() == 1) {
					// There is just one segment located under the pointer
					Segment segment = segments.get(0);
					
					// We check if we are near a snap to grid point of the segment, except in snap to object mode
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
						// We are not in "snap to object" mode
						double gridSize = Project.getProject().getGridSize();
						// Case of a horizontal segment lying on a horizontal grid line, tested
						// with a tolerance of 0.001. With grid size 1 and y = 2.9995, the
						// remainder 0.9995 exceeds 0.999, so the segment counts as on the grid.
						// Only its points on vertical grid lines can then add information.
						if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001 )
								&& ((Math.abs(segment.getPoint1().getY()%gridSize) < 0.001 ) || (Math.abs(segment.getPoint1().getY()%gridSize) > gridSize - 0.001 ))) 
						{
							// Keeps only the snappable points that fall on vertical grid lines.
							Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
								public boolean shouldSelect(Segment.SnappablePoint t) {
									return t.isOnVerticalGrid();
								}
							});
							for (Segment.SnappablePoint snappablePoint : snappablePoints) {
								if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
									// We are near a snap to grid location. 
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
							}
							// Away from those points the segment still lies on a horizontal grid
							// line, hence the horizontal grid layer.
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						} else {
							// The same test with x for a vertical segment on a vertical grid line,
							// which keeps points on horizontal grid lines.
							if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001 )
									&& ((Math.abs(segment.getPoint1().getX()%gridSize) < 0.001 ) || (Math.abs(segment.getPoint1().getX()%gridSize) > gridSize - 0.001 ))) 
			                {
			                	// This segment is "on the grid"
			                	Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
									public boolean shouldSelect(Segment.SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
								for (Segment.SnappablePoint snappablePoint : snappablePoints) {
									if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
										// We are near a snap to grid location. 
										return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
			                }
						}
						
						// For any other segment, the layer depends on which of its snappable
						// points are near the pointer.
						Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
						SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();
						for (Segment.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
								nearSnappablePoints.add(snappablePoint);
							}
						}
						// With no nearby snappable point, only the segment layer is shown.
						if (nearSnappablePoints.isEmpty()) {
							// We are near no snap to grid location. 
			            	return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						} else if (nearSnappablePoints.size() == 1) {
							// We are near only one location, we show it
							if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
								// The layer follows the point's flags: both give the full grid
								// cursor, one gives the horizontal or vertical layer, and neither
								// gives the segment layer only.
								if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						} else {
							// This is the hairy case : we are near at least two snap locations, we'll show the closest
							double distance = nearSnappablePoints.get(0).distance(point.getRealPoint());
							// Linear scan for the nearest point. On a tie the strict < keeps the
							// earlier point.
							Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
							for (int i = 1; i < nearSnappablePoints.size(); i++) {
								Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
								double currentDistance = currentSnappablePoint.distance(point.getRealPoint());
								if (currentDistance < distance) {
									distance = currentDistance;
									nearestSnappablePoint = currentSnappablePoint;
								}
							}
							// The nearest point's flags pick the layer, by the same rule as for a
							// single point.
							if (nearestSnappablePoint.isOnHorizontalGrid()) {
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								} else {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							} else if (nearestSnappablePoint.isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
							}
						}
					} else {
						// With snapping off or Shift held, the segment layer is shown without grid
						// information.
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				} else if (!segments.isEmpty()) {
					// There are more than one segments are located under the pointer
					return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
				} else {
					// Else there are no segments located under the pointer : we must test if we are pointing
					// in snap to grid mode
					if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
						// Index 0 maps to the horizontal grid layer and index 1 to the vertical
						// one; when both are true the full grid cursor is shown.
						boolean[] pointNearTheGrid = (ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor()));
						if (pointNearTheGrid[0]) {
							if (pointNearTheGrid[1]) {
								return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
							} else {
								return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						} else if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
						}
						return Image.getImage("draw_cursor.png");
					} else {
						return Image.getImage("draw_cursor.png");
					}
				}
			} else {
				// During a strip drag, segments are ignored, matching processMouseDragged, which
				// snaps the moving end only to the grid.
				if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
					boolean[] pointNearTheGrid = (ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor()));
					if (pointNearTheGrid[0]) {
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
						} else {
							return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
						}
					} else if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
					}
					return Image.getImage("draw_cursor.png");
				} else {
					return Image.getImage("draw_cursor.png");
				}
			}
		} else {
			// This move/zoom cursor is shown during a pan or while Ctrl is held without a strip
			// drag.
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#load()
	 */
	@Override
	public void load() {
		
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#unload()
	 */
	@Override
	public void unload() {
		
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#getIcon()
	 */
	@Override
	public ImageIcon getIcon() {
		// The icon and tooltip come from image and label resources looked up by key.
		return Image.getIcon("draw_strip_icon.png");
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#getTooltip()
	 */
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_bande_tip");
	}

	/* (non-Javadoc)
	 * @see com.obtevel.gui.tool.Tool#equals(com.obtevel.gui.tool.Tool)
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any StripCreationTool instance is equal to any other, whatever its drag state.
		return anotherTool instanceof StripCreationTool;
	}

}
