/*
 * Lets the user add linear loads to the project in the graphical panel and delete or select them.
 * A double-click creates a load of maximum absolute Q at a location snapped to a point, a segment
 * or the grid. A drag sets the start with the same snapping and takes Q and the angle from the
 * dragged vector. A CTRL-drag pans the panel instead. processMouseDragged fills the drag fields,
 * paint and getCursorImage read them to preview the result, and processMouseDropped clears them
 * and creates the load.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.LoadPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.undo.LinearLoadAdditionEdit;
import com.obtevel.gui.undo.LinearLoadDeletionEdit;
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

public class LinearLoadCreationTool implements Tool<LinearLoad> {

	/**
	 * Start of the load drag in real coordinates, snapped to a point, a segment or the grid. It
	 * stays null while no load drag is in progress, and while it is non-null a CTRL pan cannot
	 * start.
	 */
	private Point2D startDragPoint;
	/**
	 * Current end of the load drag in real coordinates, snapped only to the grid; paint reads it
	 * to draw the guide line and the Q/angle preview.
	 */
	private Point2D endDragPoint=null;
	/**
	 * Last mouse position, in component pixels, of a CTRL pan. While it is non-null the drag keeps
	 * panning even if CTRL is released, until processMouseDropped resets it.
	 */
	private Point lastDragPoint;

	/**
	 * Starts with no load drag and no pan in progress.
	 */
	public LinearLoadCreationTool() {
		startDragPoint=null;
		lastDragPoint=null;
	}

	/**
	 * A single click does nothing; loads are created only by a double-click or a drag.
	 */
	@Override
	public void processMouseClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// If a linear load was hit, don't do anything
		if (selectedPaintable != null) {
			return;
		}

		// Get the mouse point and locate a calculation point, segment or snap the point to the grid, if applicable, in order to add a linear load to the project.
		Point2D location=point.getRealPoint();
		// Find point(s) near the mouse point in order to create the linear load at the designated location
		SmartList<com.obtevel.business.Point> points=new SmartList<com.obtevel.business.Point>();
		// Collects every calculation point whose selection bounds contain the mouse. Exactly one
		// point pins the load onto it, none falls back to segments, and several are ambiguous, so
		// only grid snapping applies.
		for (com.obtevel.business.Point calculationPoint : Project.getProject().getPoints()) {
			if (calculationPoint.getSelectionBounds(graphicalRules).contains(location)) {
				points.add(calculationPoint);
			}
		}
		if (points.size()==1) {
			// Just one point : put the new linear load ON that point
			location=points.get(0).getLocation();
		} else if (points.isEmpty()) {
			// No point : look for a segment
			SmartList<Segment> segments=new SmartList<Segment>();
			for (Segment segment : Project.getProject().getSegments()) {
				if (segment.getSelectionBounds(graphicalRules).contains(location)) {
					segments.add(segment);
				}
			}
			if (segments.size()==1) {
				// Just one segment : put the new linear load ON the segment (snap it on segment grid if the project allows it)
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					// Holding Shift disables grid snapping here and in every other snapping step
					// of this tool.
					location=ToolUtils.getSnappedPointOnSegment(Project.getProject(), location, segments.get(0), graphicalRules.getZoomFactor());
				}
				// Taking the segment's nearest point after the optional segment-grid snap makes
				// sure the final location lies on the segment even when snapping was skipped.
				location=segments.get(0).getNearestPointOf(location);
			} else if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// No segment or several segments and no point found, snap the point to grid if the project allows it
				location=ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
		} else {
			// Several points found, snap the point to grid if the project allows it
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location=ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
		}
		// Create the linear load and add undoable addition
		LinearLoad newLinearLoad=new LinearLoad(LinearLoad.generateNextLinearLoadName());
		// The location is flagged as entered on both axes, and Q takes the maximum absolute value
		// because a double-click gives no drag length to derive it from.
		newLinearLoad.setPoint(location);
		newLinearLoad.setPointXEntered(true);
		newLinearLoad.setPointYEntered(true);
		newLinearLoad.setQ(Load.getMaximumAbsoluteQ());
		// do_() applies the addition, and its result is registered with the undo manager so the
		// creation can be undone.
		MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAdditionEdit(newLinearLoad).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_creee"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
		// Selecting the new load and running processSelection opens its property panel right away,
		// as after a drop.
		processSelection(newLinearLoad, SelectionSource.MOUSE_CLICKED, graphicalRules);
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// Panning applies when a pan is already running or CTRL is down at the first drag event.
		// An ongoing load drag (startDragPoint set) falls through the empty branch and keeps
		// updating its end point.
		if (lastDragPoint!=null || (lastDragPoint==null && MainFrame.getMainFrame().isCtrlDown())) {
			// If CTRL or lastDragPoint is not null (meaning CTRL is still down), drag the whole schema
			if (startDragPoint!=null) {
				// Impossible to use CTRL to drag the schema if a load drag is already in progress
			} else {
				if (lastDragPoint==null) {
					// The first pan event measures from the drag's initial component point.
					lastDragPoint=initialPoint.getComponentPoint();
				}
				// The pixel delta is divided by the zoom factor to give real units. For example, a
				// 50 px move at zoom 100 translates the schema by 0.5.
				MainFrame.getMainFrame().getGraphicalPanel().translate(
						(-lastDragPoint.getX()+currentPoint.getComponentPoint().getX())/graphicalRules.getZoomFactor(),
						(-lastDragPoint.getY()+currentPoint.getComponentPoint().getY())/graphicalRules.getZoomFactor());
				// Storing the current point makes each event translate only by the move since the
				// previous event, not by the total from the drag start.
				lastDragPoint=currentPoint.getComponentPoint();
				return;
			}
		}
		// The start point is computed once per drag, from the drag's initial point, with the same
		// point/segment/grid rules as a double-click.
		if (startDragPoint==null) {
			// Calculate the start point
			Point2D initialLocation=initialPoint.getRealPoint();
			// Find point(s) near the mouse point in order to create the linear load at the designated location
			SmartList<com.obtevel.business.Point> points=new SmartList<com.obtevel.business.Point>();
			for (com.obtevel.business.Point calculationPoint : Project.getProject().getPoints()) {
				if (calculationPoint.getSelectionBounds(graphicalRules).contains(initialLocation)) {
					points.add(calculationPoint);
				}
			}
			if (points.size()==1) {
				// Just one point : put the new linear load ON that point
				initialLocation=points.get(0).getLocation();
			} else if (points.isEmpty()) {
				// No point : look for a segment
				SmartList<Segment> segments=new SmartList<Segment>();
				for (Segment segment : Project.getProject().getSegments()) {
					if (segment.getSelectionBounds(graphicalRules).contains(initialLocation)) {
						segments.add(segment);
					}
				}
				if (segments.size()==1) {
					// Just one segment : put the new linear load ON the segment (snap it on segment grid if the project allows it)
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
						initialLocation=ToolUtils.getSnappedPointOnSegment(Project.getProject(), initialLocation, segments.get(0), graphicalRules.getZoomFactor());
					}
					initialLocation=segments.get(0).getNearestPointOf(initialLocation);
				} else if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					// No segment or several segments and no point found, snap the point to grid if the project allows it
					initialLocation=ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
				}
			} else {
				// Several points found, snap the point to grid if the project allows it
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					initialLocation=ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
				}
			}
			startDragPoint=initialLocation;
		}
		// Calculate (or re-calculate) the end point (snap it on grid if the project allows it)
		Point2D currentLocation=currentPoint.getRealPoint();
		// The end point snaps only to the grid, never to points or segments.
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			currentLocation=ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
		}
		endDragPoint=currentLocation;
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// A pan drag ended: reset the pan state and create nothing.
		if (lastDragPoint!=null) {
			// If lastDragPoint is not null, meaning that a CTRL+drag has been stopped, the tool doesn't have to create any linear load
			lastDragPoint=null;
			return;
		}
		// The start is read before the fields are cleared, so paint stops drawing the guide line
		// once the drop is handled.
		Point2D initialLocation=startDragPoint;
		endDragPoint=null;
		startDragPoint=null;
		// Calculate the end point (snap it on grid if the project allows it)
		Point2D finalLocation=finalPoint.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			finalLocation=ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
		}
		// Create the linear load and add undoable addition
		LinearLoad newLinearLoad=new LinearLoad(LinearLoad.generateNextLinearLoadName());
		newLinearLoad.setPoint(initialLocation);
		newLinearLoad.setPointXEntered(true);
		newLinearLoad.setPointYEntered(true);
		// Q is the drag length in screen pixels (real length times zoom) divided by 80, times the
		// maximum absolute Q, so 80 px gives the maximum. For example, a length of 0.4 at zoom 100
		// is 40 px, which gives 0.5 × max Q; the same real length at another zoom gives another Q.
		newLinearLoad.setQ(initialLocation.distance(finalLocation)*graphicalRules.getZoomFactor()/80.0*Load.getMaximumAbsoluteQ());
		// The absolute angle from start to end, in radians, is stored in degrees; for example π/2
		// becomes 90.
		newLinearLoad.setAngle(AbstractPoint.getAbsoluteAngle(initialLocation, finalLocation)*180.0/Math.PI);
		MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAdditionEdit(newLinearLoad).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_creee"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
		processSelection(newLinearLoad, SelectionSource.MOUSE_CLICKED, graphicalRules);
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// A negative rotation zooms in by 1.1 per notch around the mouse (-2 gives 1.21×). A
		// positive rotation zooms out by the inverse around the panel centre.
		if (wheelRotation<0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension=(Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, wheelRotation), new Point(panelDimension.width/2, panelDimension.height/2));
		}
		// During a load drag the end point is refreshed from the wheel event's point, so the
		// preview follows the new scale.
		if (startDragPoint!=null) {
			// Calculate (or re-calculate) the end point (snap it on grid if the project allows it)
			Point2D currentLocation=point.getRealPoint();
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				currentLocation=ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
			}
			endDragPoint=currentLocation;
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// If no mainframe, exit immediately
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Only a plain key press of Delete or Backspace with no modifiers deletes, and only when a
		// load is selected.
		if (keyEvent.getKeyCode()==KeyEvent.VK_DELETE || keyEvent.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
			if (keyEvent.getID()==KeyEvent.KEY_PRESSED) {
				if (keyEvent.getModifiers()==0) {
					// Delete linear load if possible
					if (selectedPaintable!=null) {
						// The deletion runs through an undoable edit, like the addition.
						MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(selectedPaintable).do_());
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_supprimee"));
						MainFrame.getMainFrame().updateAll();
						// Consuming the event and returning true mark it handled; every other case
						// returns false so other handlers may process the key.
						keyEvent.consume();
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void processSelection(LinearLoad selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		// Marks the load node in the staging panel and shows a LoadPropertyPanel for the given
		// load.
		MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(selectedPaintable));
	}

	@Override
	public LinearLoad[] getSelectablePaintables(ComboPoint point, LinearLoad previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// If the already selected paintable is hit, it exclusively stays under the mouse point
		if (previouslySelectedPaintable!=null) {
			// If the previously selected load is still under the mouse, only it is returned, so a
			// click keeps that load instead of switching to an overlapping one.
			if (previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				return new LinearLoad[] {previouslySelectedPaintable};
			}
		}
		// The list of linear loads is retrieved and returned in the appropriate array
		SmartList<LinearLoad> loads=new SmartList<LinearLoad>();
		// Otherwise the result holds every linear load whose selection bounds contain the mouse,
		// and is empty when none does.
		for (LinearLoad load : Project.getProject().getLoads(LinearLoad.class)) {
			if (load.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				loads.add(load);
			}
		}
		return loads.toArray(new LinearLoad[loads.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		// Only linear loads stay selected with this tool; any other paintable does not.
		return paintable instanceof LinearLoad;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// If the CTRL key is down, the drag moves the schema, so don't select any linear load
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Draw a small circle at the mouse point if the zoom is large enough
		Point mousePosition=(Point)graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		Dimension panelDimensions=(Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
		Point2D realCoordinates;
		if (mousePosition!=null) {
			realCoordinates=GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform)graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM), panelDimensions.width, panelDimensions.height);
			// The marker is drawn only when 0.001 × zoom exceeds 2, that is above zoom 2000. Like
			// all drawing here, it negates the real Y coordinate.
			if (0.001*graphicalRules.getZoomFactor()>2.0) {
				g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
				g2d.fill(new Ellipse2D.Double(realCoordinates.getX()-0.0011899999999999999, -realCoordinates.getY()-0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
			}
		} else {
			realCoordinates=null;
		}
		// Without a load drag there is nothing more to draw.
		if (startDragPoint==null) {
			return;
		}
		// Draw the guide line
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {6.0f, 6.0f}, 0.0f, true, graphicalRules));
		g2d.setColor(Color.GRAY);
		// endDragPoint is non-null here because processMouseDragged sets it in the same call that
		// sets startDragPoint.
		g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY()));
		if (realCoordinates!=null) {
			// Display the value
			Font tempFont=g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.ITALIC));
			String info;
			try {
				// Uses the same Q formula as processMouseDropped, so the label shows the value a
				// drop at this end point would create. A formatting failure shows "#" instead of
				// the number.
				info="Q="+PropertyPanel.getDynamicNumberFormatter().valueToString(startDragPoint.distance(endDragPoint)*graphicalRules.getZoomFactor()/80.0*Load.getMaximumAbsoluteQ())+" "+Project.getProject().getUnitSystem().getForceUnitString();
			} catch(ParseException e) {
				info="Q=# "+Project.getProject().getUnitSystem().getForceUnitString();
			}
			info+=", ";
			try {
				// The angle is shown in degrees with the 0-decimal formatter, falling back to "#"
				// on a formatting failure.
				info+="A="+GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(startDragPoint, endDragPoint)*180.0/Math.PI)+Project.getProject().getUnitSystem().getAngleUnitString();
			} catch(ParseException e) {
				info+="A=#"+Project.getProject().getUnitSystem().getAngleUnitString();
			}
			// The label sits 20 px right of and below the mouse; dividing by zoom converts those
			// pixels to real units.
			g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX()+20.0/graphicalRules.getZoomFactor(), -realCoordinates.getY()+20.0/graphicalRules.getZoomFactor(), 8.0, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));
			// Restores the font saved before switching to italic.
			g2d.setFont(tempFont);
		}
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// If CTRL is down then the draw cursor must be moved into a move cursor
		if ((lastDragPoint!=null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint==null) {
			return Image.getImage("move_cursor.png","zoom_layered_cursor.png");
		}
		// A cursor must be set based on the point's nature : near a segment grid if it is, far from it otherwise (returns immediately)
		if (startDragPoint==null) {
			SmartList<com.obtevel.business.Point> points=new SmartList<com.obtevel.business.Point>();
			for (com.obtevel.business.Point calculationPoint : Project.getProject().getPoints()) {
				if (calculationPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
					points.add(calculationPoint);
				}
			}
			if (points.size()==1) {
				// Just one point : draw point cursor
				return Image.getImage("draw_cursor.png","point_layered_cursor.png");
			} else if (points.isEmpty()) {
				// No point : look for a segment
				SmartList<Segment> segments=new SmartList<Segment>();
				for (Segment segment : Project.getProject().getSegments()) {
					if (segment.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
						segments.add(segment);
					}
				}
				if (segments.size()==1) {
					// Just one segment : select that segment's cursor to put the new linear load ON the segment
					{
						Segment segment=segments.get(0);
						if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
							// If the segment lies on a horizontal or a vertical grid line, take an horizontal or vertical grid lines cursor, or a full grid one if the point is located on both
							double gridSize=Project.getProject().getGridSize();
							// A segment counts as horizontal when both Y values match within 0.001
							// and its Y is within 0.001 of a grid line. Taking the absolute
							// remainder handles negatives: with grid size 1, y = -2.0004 gives a
							// remainder of -0.0004, absolute 0.0004, which is below 0.001.
							if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
									&& (Math.abs(segment.getPoint1().getY()%gridSize)<0.001 || Math.abs(segment.getPoint1().getY()%gridSize)>(gridSize-0.001))) {
								// Horizontal segment on an horizontal grid line
								Segment.SnappablePoint[] snappablePoints=Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
									@Override
									public boolean shouldSelect(Segment.SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});
								for (Segment.SnappablePoint snappablePoint : snappablePoints) {
									if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
										return Image.getImage("draw_cursor.png","segment_layered_cursor.png","grid_layered_cursor.png");
									}
								}
								return Image.getImage("draw_cursor.png","segment_layered_cursor.png","horizontal_grid_layered_cursor.png");
							} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
									&& (Math.abs(segment.getPoint1().getX()%gridSize)<0.001 || Math.abs(segment.getPoint1().getX()%gridSize)>(gridSize-0.001))) {
								// Vertical segment on a vertical grid line
								Segment.SnappablePoint[] snappablePoints=Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
									@Override
									public boolean shouldSelect(Segment.SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
								for (Segment.SnappablePoint snappablePoint : snappablePoints) {
									if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
										return Image.getImage("draw_cursor.png","segment_layered_cursor.png","grid_layered_cursor.png");
									}
								}
								return Image.getImage("draw_cursor.png","segment_layered_cursor.png","vertical_grid_layered_cursor.png");
							} else {
								// Natural case, go on with natural algorithm
								Segment.SnappablePoint[] snappablePoints=segment.getAllSnappablePoints();
								SmartList<Segment.SnappablePoint> nearSnappablePoints=new SmartList<Segment.SnappablePoint>();
								for (Segment.SnappablePoint snappablePoint : snappablePoints) {
									if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
										nearSnappablePoints.add(snappablePoint);
									}
								}
								if (nearSnappablePoints.isEmpty()) {
									return Image.getImage("draw_cursor.png","segment_layered_cursor.png");
								}
								if (nearSnappablePoints.size()==1) {
									// Only one snappable point near the mouse point
									if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
										if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
											return Image.getImage("draw_cursor.png","segment_layered_cursor.png","grid_layered_cursor.png");
										}
										return Image.getImage("draw_cursor.png","segment_layered_cursor.png","horizontal_grid_layered_cursor.png");
									}
									if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png","segment_layered_cursor.png","vertical_grid_layered_cursor.png");
									}
									return Image.getImage("draw_cursor.png","segment_layered_cursor.png");
								}
								// The nearest point is the point with the smallest distance
								double distance=nearSnappablePoints.get(0).distance(point.getRealPoint());
								Segment.SnappablePoint nearestSnappablePoint=nearSnappablePoints.get(0);
								for (int i=1; i<nearSnappablePoints.size(); i++) {
									Segment.SnappablePoint currentSnappablePoint=nearSnappablePoints.get(i);
									double currentDistance=currentSnappablePoint.distance(point.getRealPoint());
									if (currentDistance<distance) {
										distance=currentDistance;
										nearestSnappablePoint=currentSnappablePoint;
									}
								}
								if (nearestSnappablePoint.isOnHorizontalGrid()) {
									if (nearestSnappablePoint.isOnVerticalGrid()) {
										return Image.getImage("draw_cursor.png","segment_layered_cursor.png","grid_layered_cursor.png");
									}
									return Image.getImage("draw_cursor.png","segment_layered_cursor.png","horizontal_grid_layered_cursor.png");
								}
								if (nearestSnappablePoint.isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png","segment_layered_cursor.png","vertical_grid_layered_cursor.png");
								}
								return Image.getImage("draw_cursor.png","segment_layered_cursor.png");
							}
						}
						// With snapping off or Shift held, the segment cursor shows without grid
						// layers.
						return Image.getImage("draw_cursor.png","segment_layered_cursor.png");
					}
				} else if (!segments.isEmpty()) {
					// Many segments : select a midway between all segment cursors, showing that various segments are near the mouse point
					return Image.getImage("draw_cursor.png","segments_layered_cursor.png");
				} else if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
					// Select the appropriate grid cursor if the point is near the grid
					boolean[] pointNearTheGrid=ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
					if (pointNearTheGrid[0]) {
						// Near the horizontal grid
						if (pointNearTheGrid[1]) {
							return Image.getImage("draw_cursor.png","grid_layered_cursor.png");
						}
						return Image.getImage("draw_cursor.png","horizontal_grid_layered_cursor.png");
					}
					if (pointNearTheGrid[1]) {
						return Image.getImage("draw_cursor.png","vertical_grid_layered_cursor.png");
					}
				}
				return Image.getImage("draw_cursor.png");
			} else {
				// More than one point : stack the point cursors
				return Image.getImage("draw_cursor.png","points_layered_cursor.png");
			}
		}
		// During a drag, the cursor shows whether the end point is near the grid (if the project snaps to it)
		if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
			boolean[] pointNearTheGrid=ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
			if (pointNearTheGrid[0]) {
				// Near the horizontal grid
				if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png","grid_layered_cursor.png");
				}
				return Image.getImage("draw_cursor.png","horizontal_grid_layered_cursor.png");
			}
			if (pointNearTheGrid[1]) {
				return Image.getImage("draw_cursor.png","vertical_grid_layered_cursor.png");
			}
			return Image.getImage("draw_cursor.png");
		}
		return Image.getImage("draw_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		// Icon shown for this tool.
		return Image.getIcon("draw_linear_load_icon.png");
	}

	@Override
	public String getTooltip() {
		// Tooltip label for this tool.
		return Resource.getLabel("outil_creation_charge_lineaire_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Tools are compared by class, so any two instances of this tool are equal.
		return anotherTool instanceof LinearLoadCreationTool;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

}
