/*
 * Lets the user drag a selected nail in the graphical panel, either moving it whole or moving only
 * its tail, and otherwise scrolls or zooms the view. On its first drag event, processMouseDragged
 * records the kind of drag and the grabbed point. Every later drag or wheel event updates
 * endDragPoint, which paint reads to draw a dashed preview. processMouseDropped clears that shared
 * state and commits an undoable edit to the project. The nail head snaps onto the one segment
 * under it, or to the grid when snapping is on and Shift is up, and getCursorImage repeats the
 * same decisions to choose a layered cursor.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.NailDeletionEdit;
import com.obtevel.gui.undo.NailModificationEdit;
import com.obtevel.gui.undo.NailTailModificationEdit;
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
 * Allow nail modification
 */
public class NailModificationTool implements Tool<Nail>
{
	/**
	 * Set on the first drag event of a nail drag: the current tail for a tail drag, or the point
	 * on the nail nearest the press for a move. While it is non-null a nail drag is in progress,
	 * and paint, the wheel handler and the cursor code all test it.
	 */
	private Point2D startDragPoint = null;
	/**
	 * Where the grabbed point would land, in real coordinates with y pointing up; it is only
	 * meaningful while startDragPoint is non-null.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Kind of the current nail drag, chosen once per drag and reset to null on drop.
	 */
	private DragType dragType;
	/**
	 * Previous component-pixel position during a scroll drag; a non-null value also tells
	 * processMouseDropped that the drag was a scroll, so it makes no edit.
	 */
	private Point lastDragPoint = null;

	public NailModificationTool()
	{
		super();
	}

	public void processMouseClicked(ComboPoint point, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Nothing to do
	}



	public void processMouseDoubleClicked(ComboPoint point, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Nothing to do
	}

	public void processMouseRightClicked(ComboPoint point, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Nothing to do
	}

	/**
	 * The test groups as (nail selected and Ctrl up) or drag already started, so a nail drag keeps
	 * going even if Ctrl is pressed midway. Every other drag scrolls the view.
	 */
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Check if we're still drawing
		if (selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown() || startDragPoint != null)
		{
			// Only the first event of a drag decides between tail modification and moving the
			// whole nail.
			if (startDragPoint == null)
			{
				// It can be either a move or a tail modification. Determine which one
				if (selectedPaintable.getSelectionBounds(graphicalRules, Nail.SelectionType.JUST_THE_TAIL)
						.contains(initialPoint.getRealPoint()))
				{
					// Grabbing the tail makes the tail itself the start point, so endDragPoint
					// becomes the new tail position directly.
					startDragPoint = selectedPaintable.getTailPoint();
					dragType = DragType.MODIFY_TAIL;
				}
				else
				{
					// The grab point is projected onto the head–tail segment, so the offset
					// between the cursor and the head stays fixed while moving.
					startDragPoint = Segment.getNearestPointOnSegment(
							selectedPaintable.getPoint(), selectedPaintable.getTailPoint(),
							initialPoint.getRealPoint());
					dragType = DragType.MOVE_ALL;
				}
			}
	
			// Candidate head = head − start + cursor; for example head (2,5), start (3,4) and
			// cursor (4,4) give head (3,5). After snapping, endDragPoint shifts the start by the
			// same head displacement.
			if (dragType == DragType.MOVE_ALL)
			{
				Point2D currentLocationOfHead = new Point2D.Double(
						selectedPaintable.getPointX() - startDragPoint.getX() + currentPoint.getRealPoint().getX(), 
						selectedPaintable.getPointY() - startDragPoint.getY() + currentPoint.getRealPoint().getY()
				);
				// Get segments at the point position
				SmartList<Segment> segments = new SmartList<Segment>();
				// Collects every segment whose selection bounds contain the candidate head; only a
				// count of exactly one triggers segment snapping.
				for (Segment segment: Project.getProject().getSegments())
				{
					if (segment.getSelectionBounds(graphicalRules).contains(currentLocationOfHead))
					{
						segments.add(segment);
					}
				}
				
				// Snap to segment if only one segment near, to the grid otherwise
				if (segments.size() == 1)
				{
					// With a single segment, grid snapping is done along that segment rather than
					// in free space; with none or several segments, the grid branch below applies
					// instead.
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
					{
						// If we are snapping to grid, then look after the best point on the segment.
						currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(
								Project.getProject(),
								currentLocationOfHead, 
								segments.get(0), graphicalRules.getZoomFactor()
						);
					}
					// Projecting onto the segment keeps the head on it even when grid snapping is
					// off or Shift is held.
					currentLocationOfHead = segments.get(0).getNearestPointOf(currentLocationOfHead);
				}
				else if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				{
					// If we are snapping to grid, then look after the best point on the grid.
					currentLocationOfHead = ToolUtils.getSnappedPoint(
							Project.getProject(), 
							currentLocationOfHead, 
							graphicalRules.getZoomFactor()
					);
				}
				// Converts the snapped head back into the grabbed point's position by adding the
				// start-to-head offset again.
				endDragPoint = new Point2D.Double(
						currentLocationOfHead.getX() - selectedPaintable.getPointX() + startDragPoint.getX(), 
						currentLocationOfHead.getY() - selectedPaintable.getPointY() + startDragPoint.getY()
				);
			}
			else
			{
				// A tail follows the cursor and snaps only to the grid, never to segments.
				Point2D currentLocation = currentPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				{
					//If we are snapping to grid, then look after the best point on the grid.
					currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		}
		else {
			// Make the view scroll
			if (lastDragPoint == null) {
				// The first scroll event measures from the press position.
				lastDragPoint = initialPoint.getComponentPoint();
			}
			// Pixel movement divided by the zoom factor gives real units; for example 50 px at
			// zoom 100 translates the view by 0.5.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
				(- lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
				(- lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor()
			);
			// Stored so the next event translates only by the new increment.
			lastDragPoint = currentPoint.getComponentPoint();
		}
	}

	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// The fields are copied and cleared before anything else, so the preview stops and the
		// next drag starts fresh, even when the method returns early.
		Point2D tempStartDragPoint = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		DragType tempDragType = dragType;
		dragType = null;

		// No edit is made when no nail is selected or when the drag was a scroll.
		if (selectedPaintable == null || lastDragPoint != null) {
			lastDragPoint = null;
			return;
		}
		lastDragPoint = null;

		if (tempDragType == DragType.MOVE_ALL)
		{
			// The final head is recomputed from the drop point using the same rules as
			// processMouseDragged, because endDragPoint has already been cleared.
			Point2D finalLocationOfHead = new Point2D.Double(
					selectedPaintable.getPointX() - tempStartDragPoint.getX() + finalPoint.getRealPoint().getX(), 
					selectedPaintable.getPointY() - tempStartDragPoint.getY() + finalPoint.getRealPoint().getY()
			);
			// Get segments at the point position
			SmartList<Segment> segments = new SmartList<Segment>();
			for (Segment segment: Project.getProject().getSegments())
			{
				if (segment.getSelectionBounds(graphicalRules).contains(finalLocationOfHead))
				{
					segments.add(segment);
				}
			}
			
			// Snap to segment if only one segment near, to the grid otherwise
			if (segments.size() == 1)
			{
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				{
					// If we are snapping to grid, then look after the best point on the segment.
					finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(
							Project.getProject(),
							finalLocationOfHead, 
							segments.get(0), graphicalRules.getZoomFactor()
					);
				}
				finalLocationOfHead = segments.get(0).getNearestPointOf(finalLocationOfHead);
			}
			else if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
			{
				// If we are snapping to grid, then look after the best point on the grid.
				finalLocationOfHead = ToolUtils.getSnappedPoint(
						Project.getProject(), 
						finalLocationOfHead, 
						graphicalRules.getZoomFactor()
				);
			}
			// do_() applies the move and returns the edit, which is then registered so it can be
			// undone; a labelled line is added to the history.
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new NailModificationEdit(selectedPaintable, finalLocationOfHead).do_()
			);
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_deplace"));
		} else {
			// The tail drop snaps only to the grid, as during the drag.
			Point2D finalLocation = finalPoint.getRealPoint();
			// If isSnapToGrid is true
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
			{
				//If we are snapping to grid, then look after the best point on the grid.
				finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
			}
			// The new length is the head-to-drop distance, and the angle is converted from radians
			// to degrees; for example π/2 becomes 90.
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new NailTailModificationEdit(selectedPaintable, 
					selectedPaintable.getPoint().distance(finalLocation),
					AbstractPoint.getAbsoluteAngle(finalLocation, selectedPaintable.getPoint()) * 180.0 / Math.PI)
						.do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_modifie"));
		}
		// Refreshes all views after either kind of edit.
		MainFrame.getMainFrame().updateAll();
	}

	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Make the view zoom in / out
		if (wheelRotation < 0)
		{
			// Each negative notch zooms in by 1.1 around the cursor; a rotation of −2 scales by
			// 1.21.
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, - wheelRotation), point.getComponentPoint());
		}
		else
		{
			Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			// Positive rotation zooms out around the centre of the paint zone; a rotation of 2
			// scales by 1/1.21, about 0.826.
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// Checks wether we are currently drawing
		if (startDragPoint != null)
		{
			// During a nail drag the preview is recomputed from the wheel point using the same
			// head or tail rules as processMouseDragged, so it follows the cursor through the zoom
			// change.
			if (dragType == DragType.MOVE_ALL)
			{
				Point2D locationOfHead = new Point2D.Double(
						selectedPaintable.getPointX() - startDragPoint.getX() + point.getRealPoint().getX(), 
						selectedPaintable.getPointY() - startDragPoint.getY() + point.getRealPoint().getY()
				);
				// Get segments at the point position
				SmartList<Segment> segments = new SmartList<Segment>();
				for (Segment segment: Project.getProject().getSegments())
				{
					if (segment.getSelectionBounds(graphicalRules).contains(locationOfHead))
					{
						segments.add(segment);
					}
				}
				
				// Snap to segment if only one segment near, to the grid otherwise
				if (segments.size() == 1)
				{
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
					{
						// If we are snapping to grid, then look after the best point on the segment.
						locationOfHead = ToolUtils.getSnappedPointOnSegment(
								Project.getProject(),
								locationOfHead, 
								segments.get(0), graphicalRules.getZoomFactor()
						);
					}
					locationOfHead = segments.get(0).getNearestPointOf(locationOfHead);
				}
				else if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				{
					// If we are snapping to grid, then look after the best point on the grid.
					locationOfHead = ToolUtils.getSnappedPoint(
							Project.getProject(), 
							locationOfHead, 
							graphicalRules.getZoomFactor()
					);
				}
				endDragPoint = new Point2D.Double(
						locationOfHead.getX() - selectedPaintable.getPointX() + startDragPoint.getX(), 
						locationOfHead.getY() - selectedPaintable.getPointY() + startDragPoint.getY()
				);
			}
			else
			{
				Point2D location = point.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
				{
					//If we are snapping to grid, then look after the best point on the grid.
					location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
				}
				endDragPoint = location;
			}
		}
	}

	public boolean processKeyEvent(KeyEvent keyEvent, Nail selectedPaintable, GraphicalRules graphicalRules)
	{
		// Returns false before the main frame exists, because the branch below relies on it.
		if (!MainFrame.isMainFrameInitialized()) return false;

		// Only an unmodified press of Delete or Backspace with a nail selected deletes it, through
		// an undoable edit. The event is consumed and true is returned; every other key returns
		// false.
		if (
				(keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) 
				&& keyEvent.getID() == KeyEvent.KEY_PRESSED
				&& keyEvent.getModifiers() == 0
				&& selectedPaintable != null
		)
		{
			MainFrame.getMainFrame().getUndoManager().addEdit(
				new NailDeletionEdit(selectedPaintable).do_()
			);
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_supprime"));
			MainFrame.getMainFrame().updateAll();
			keyEvent.consume();
			return true;
		}
		return false;
	}

	public void processSelection(Nail selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules)
	{
		// Selecting a nail highlights the reinforcement node in the staging panel and opens a
		// property panel bound to that nail.
		MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
	}

	public Nail[] getSelectablePaintables(Tool.ComboPoint point, Nail previouslySelectedPaintable,  GraphicalRules graphicalRules)
	{
		// A previously selected nail still under the point is returned alone, so overlapping nails
		// cannot take the selection from it.
		if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
		{
			return new Nail[]{previouslySelectedPaintable};
		}

		SmartList<Nail> nails = new SmartList<Nail>();
		// Otherwise every nail whose bounds contain the point is returned, which may be an empty
		// array.
		for (Nail nail: Project.getProject().getReinforcements(Nail.class))
		{
			if (nail.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
			{
				nails.add(nail);
			}
		}
		return nails.toArray(new Nail[nails.size()]);
	}
	
	public boolean shouldRemainSelected(Paintable paintable)
	{
		// Any nail keeps the selection when this tool is active; other paintables do not.
		return (paintable instanceof Nail);
	}

	public boolean shouldUpdateSelectionWhenStartingDrag()
	{
		// Holding Ctrl at drag start keeps the current selection, matching the scroll path in
		// processMouseDragged. True is returned while the main frame is not initialized.
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		} else {
			return true;
		}
	}
	
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules)
	{
		// Paint pointer
		Point2D realCoordinates;
		// The mouse position may be absent, in which case no pointer dot or label is drawn.
		Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
		if (mousePosition != null)
		{
			realCoordinates = GraphicalPanel.getRealCoordinates(
					mousePosition,
					(AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
					panelDimensions.width, 
					panelDimensions.height);
			
			// The dot radius is fixed in real units, not pixels, and the dot is drawn only when
			// 0.001 × zoom exceeds 2, that is above zoom 2000.
			double radius = 0.5 / 1000 * 2.38;
			if (0.001 * graphicalRules.getZoomFactor() > 2.0)
			{
				g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
				// Drawing space has y pointing down while model coordinates have y pointing up,
				// hence the negation.
				g2d.fill(
					new Ellipse2D.Double(
						realCoordinates.getX() - radius, 
						// y has to be negative
						-realCoordinates.getY() - radius,
						radius * 2, 
						radius * 2
					)
				);
			}
		}
		else
		{
			realCoordinates = null;
		}

		// Outside a nail drag, only the pointer dot is painted.
		if (startDragPoint == null) return;
		
		// A dashed gray stroke with a 6-on, 6-off pattern marks the preview.
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{6, 6}, 0, true, graphicalRules));
		g2d.setColor(Color.GRAY);
		// The nail currently selected in the graphical rules is read as the one being dragged.
		Nail selectedNail = (Nail) graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);
		
		// 3.5 pixels converted to real units keeps the head circle the same size on screen at
		// every zoom.
		double radius = 3.5 /* pixels */ / graphicalRules.getZoomFactor();

		// Preview head = head + (end − start), written directly in the flipped drawing space.
		if (dragType == DragType.MOVE_ALL)
		{
			// Draw the line 
			Point2D newHead = new Point2D.Double(
				selectedNail.getPointX() - startDragPoint.getX() + endDragPoint.getX(), 
				// y is negative
				-  selectedNail.getPointY() + startDragPoint.getY() - endDragPoint.getY()
			);
			// The tail lies length units back from the head along the angle in degrees; for
			// example an angle of 0, length 3 and head x 5 put the tail at x 2.
			Point2D newTail = new Point2D.Double(
				newHead.getX() - selectedNail.getLength() * Math.cos(selectedNail.getAngle() / 180 * Math.PI), 
				newHead.getY() + selectedNail.getLength() * Math.sin(selectedNail.getAngle() / 180 * Math.PI)
			);
			g2d.draw(new Line2D.Double(newHead, newTail));
			
			// Draw circle on head position
			g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules));
			g2d.draw(
				new Ellipse2D.Double(
					newHead.getX() - radius, 
					newHead.getY() - radius,
					radius * 2, 
					radius * 2
				)
			);
		}
		else
		{
			// For a tail drag the head stays put and the line runs to the dragged tail.
			Point2D head = new Point2D.Double(
				selectedNail.getPointX(), 
				// y has to be negative
				-  selectedNail.getPointY()
			);
			Point2D newTail = new Point2D.Double(
				endDragPoint.getX(), 
				// y has to be negative
				-  endDragPoint.getY()
			);
			g2d.draw(new Line2D.Double(head, newTail));
		}
		
		// Print position information next to cursor
		if (realCoordinates != null && dragType == DragType.MODIFY_TAIL)
		{
			// The font is saved so it can be restored after the italic label.
			Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.ITALIC));
			String info;
			try
			{
				// Length with two decimals in the project length unit; a formatter ParseException
				// shows '#' instead.
				info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(
					(selectedNail.getPoint().distance(endDragPoint))
				) + " " + Project.getProject().getUnitSystem().getLengthUnitString();
			}
			catch (ParseException e)
			{
				info = "L=#" + " " + Project.getProject().getUnitSystem().getLengthUnitString();
			}
			
			info += ", ";

			try
			{
				// The angle uses the same radian-to-degree conversion as the drop, so the label
				// matches the value committed at that point.
				info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(
					AbstractPoint.getAbsoluteAngle(endDragPoint, selectedNail.getPoint()) * 180.0 / Math.PI
				) + Project.getProject().getUnitSystem().getAngleUnitString();
			}
			catch (ParseException e)
			{
				info += "A=#" + Project.getProject().getUnitSystem().getAngleUnitString();
			}

			// The label is placed 20 pixels right of and below the cursor, converted to real
			// units, with size 8.
			g2d.fill(
				new AdaptiveFontShape(
						info, 
						realCoordinates.getX() + 
							20 / graphicalRules.getZoomFactor(), 
						-realCoordinates.getY() + 
							20 / graphicalRules.getZoomFactor(),
						8,
						AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, 
						g2d,
						graphicalRules)
			);
			g2d.setFont(tempFont);
		}
	}

	public BufferedImage getCursorImage(ComboPoint point, Nail selectedPaintable,  GraphicalRules graphicalRules)
	{
		// The nail cursors apply when no scroll is in progress and Ctrl is up (or the frame is not
		// ready), or whenever a nail drag is active; otherwise the scroll cursor is returned.
		if (lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())  || startDragPoint != null) {
			
			// During a nail drag the cursor layers reflect the same snapping the drag and drop
			// will perform.
			if (startDragPoint != null)
			{
				if (dragType == DragType.MOVE_ALL)
				{
					// Same candidate head as in processMouseDragged, before snapping.
					Point2D locationOfHead = new Point2D.Double(
							selectedPaintable.getPointX() - startDragPoint.getX() + point.getRealPoint().getX(), 
							selectedPaintable.getPointY() - startDragPoint.getY() + point.getRealPoint().getY()
					);
					// Get segments at the point position
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment: Project.getProject().getSegments())
					{
						if (segment.getSelectionBounds(graphicalRules).contains(locationOfHead))
						{
							segments.add(segment);
						}
					}
					
					// Choose the proper cursor
					if (segments.size() == 1)
					{
						Segment segment = segments.get(0);
						if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
						{
							// Check if we are on a horizontal or vertical segment, and if it can be snapped to grid
							double gridSize = Project.getProject().getGridSize();
							// A segment counts as horizontal on a grid line when its endpoint y
							// values match within 0.001 and y lies within 0.001 of a multiple of
							// the grid size. The remainder is tested near 0 and near gridSize; for
							// example gridSize 0.5 and y 1.4996 leave 0.4996, which is above
							// 0.499.
							if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
									&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001
											|| Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001 ))
							{
								// It is a horizontal segment 
								Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(
										segment.getAllSnappablePoints(),
										new Selector<Segment.SnappablePoint>() {
											// On a horizontal grid line only crossings with
											// vertical grid lines add snapping, so only those
											// points are tested; if none is near, the
											// horizontal-grid layer is shown.
											public boolean shouldSelect(Segment.SnappablePoint t)
											{
												return t.isOnVerticalGrid();
											}
										}
								);
								for (Segment.SnappablePoint snappablePoint: snappablePoints)
								{
									if (snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor()))
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
							}
							else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
									&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001
											|| Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001 ))
							{
								// It is a vertical segment
								Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(
										segment.getAllSnappablePoints(),
										new Selector<Segment.SnappablePoint>() {
											public boolean shouldSelect(Segment.SnappablePoint t)
											{
												return t.isOnHorizontalGrid();
											}
										}
								);
								for (Segment.SnappablePoint snappablePoint: snappablePoints)
								{
									if (snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor()))
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
									}
								}
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else
							{
								// Depending of the position of the point, several possibilities
								Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
								// For an oblique segment, nearby snappable points are gathered:
								// none gives the plain segment cursor, one is judged by its grid
								// flags, and several defer to the nearest.
								SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();
								for (Segment.SnappablePoint snappablePoint: snappablePoints)
								{
									if (snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor()))
									{
										nearSnappablePoints.add(snappablePoint);
									}
								}
								// Choose cursor accordingly
								if (nearSnappablePoints.isEmpty())
								{
									return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
								}
								else if (nearSnappablePoints.size() == 1)
								{
									if (nearSnappablePoints.get(0).isOnHorizontalGrid())
									{
										if (nearSnappablePoints.get(0).isOnVerticalGrid())
										{
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										}
										else
										{
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									}
									else if (nearSnappablePoints.get(0).isOnVerticalGrid())
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									}
									else
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
									}
								}
								else 
								{
									// Linear minimum search by distance; on a tie the earlier
									// point wins.
									double distance = nearSnappablePoints.get(0).distance(locationOfHead);
									Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
									for (int i = 1; i < nearSnappablePoints.size(); i++)
									{
										Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
										double currentDistance = currentSnappablePoint.distance(locationOfHead);
										if (currentDistance < distance)
										{
											distance = currentDistance;
											nearestSnappablePoint = currentSnappablePoint;
										}
									}
									if (nearestSnappablePoint.isOnHorizontalGrid())
									{
										if (nearestSnappablePoint.isOnVerticalGrid())
										{
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
										}
										else
										{
											return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
										}
									}
									else if (nearestSnappablePoint.isOnVerticalGrid())
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
									}
									else
									{
										return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
									}
								}
							}
						}
						else
						{
							// Not snapped anyways		
							return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
						}
					}
					else if (segments.size() >= 2)
					{
						// Several segments under the head disable segment snapping in the drag, so
						// only the multi-segment layer is shown.
						return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
					}
					else
					{
						// In free space the two flags from isPointNearTheGrid, index 0 for
						// horizontal and index 1 for vertical grid lines, choose the layer.
						if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown())
						{
							boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
									Project.getProject(), 
									locationOfHead, 
									graphicalRules.getZoomFactor()
							);
							if (pointNearTheGrid[0])
							{
								// On horizontal grid
								if (pointNearTheGrid[1])
								{
									// On both grids
									return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
								}
								else
								{
									// Only on horizontal grid
									return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
								}
							}
							else
							{
								// Not on horizontal grid
								if (pointNearTheGrid[1])
								{
									// But on vertical grid
									return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
								}
								else
								{
									//Neither on vertical grid nor on horizontal grid
									 return Image.getImage("move_cursor.png");
								}
							}
						}
						else
						{
							// Not snapped to the grid
							return Image.getImage("move_cursor.png");
						}
					}
				}
				else
				{
					// A tail drag tests the raw cursor point against the grid, because tails never
					// snap to segments.
					if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown())
					{
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(
								Project.getProject(), 
								point.getRealPoint(), 
								graphicalRules.getZoomFactor()
						);
						if (pointNearTheGrid[0])
						{
							// On horizontal grid
							if (pointNearTheGrid[1])
							{
								// On both grids
								return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
							}
							else
							{
								// Only on horizontal grid
								return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
							}
						}
						else
						{
							// Not on horizontal grid
							if (pointNearTheGrid[1])
							{
								// But on vertical grid
								return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
							}
							else
							{
								//Neither on vertical grid nor on horizontal grid
								 return Image.getImage("move_cursor.png");
							}
						}
					}
					else
					{
						// Not snapped to the grid
						return Image.getImage("move_cursor.png");
					}
				}
			} else {
				// Depending of the point, choose the icon to display, if any
				Nail[] selectablePaintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);
				// When hovering, getSelectablePaintables is reused, so a previously selected nail
				// under the point wins over others.
				if (selectablePaintables.length == 1)
				{
					// The tail area gets its own cursor, matching the test processMouseDragged
					// uses to start a tail modification.
					if (selectablePaintables[0]
							.getSelectionBounds(graphicalRules, Nail.SelectionType.JUST_THE_TAIL)
							.contains(point.getRealPoint()))
					{
						return Image.getImage("move_cursor.png", "nail_tail_move_layered_cursor.png");
					}
					else
					{
						return Image.getImage("move_cursor.png", "nail_move_layered_cursor.png");
					}
				}
				else if (selectablePaintables.length >= 2)
				{
					return Image.getImage("move_cursor.png", "nails_layered_cursor.png");
				}
				else
				{
					return Image.getImage("move_cursor.png");
				}
			}
			
		} else {
			// In scroll mode
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}
	
	public ImageIcon getIcon()
	{
		return Image.getIcon("move_nail_icon.png");
	}

	public String getTooltip()
	{
		return Resource.getLabel("outil_modification_clou_tip");
	}
	
	/**
	 * Any two instances compare equal through this method; because its parameter is Tool<?>, it
	 * overloads rather than overrides Object.equals.
	 */
	public boolean equals(Tool<?> anotherTool)
	{
		return anotherTool instanceof NailModificationTool;
	}
	
	public void load() {
		// Nothing to do
	}
	
	public void unload() {
		// Nothing to do
	}
	
	/**
	 * Kind of nail drag; processMouseDragged picks it on the first event and processMouseDropped
	 * resets it.
	 */
	private enum DragType 
	{
		MOVE_ALL,
		MODIFY_TAIL
	}
}
