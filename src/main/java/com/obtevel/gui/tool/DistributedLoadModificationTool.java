/*
 * Lets the user edit a selected distributed load on the graphical panel by mouse and keyboard.
 * Dragging the load body moves the whole load, dragging a head moves one end, and dragging a tail
 * changes the intensity at that end; with no selection, or with Ctrl held, a drag pans the view
 * instead. The first drag event records the grabbed point and the drag kind; each later drag or
 * wheel event recomputes a snapped end point. paint and getCursorImage read that state to show a
 * dashed preview and a matching cursor. On drop the state is cleared and the result becomes an
 * undoable edit plus a history line, and Delete or Backspace removes the load the same way.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.DistributedLoad;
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
import com.obtevel.gui.undo.DistributedLoadDeletionEdit;
import com.obtevel.gui.undo.DistributedLoadLeftHeadModificationEdit;
import com.obtevel.gui.undo.DistributedLoadLeftTailModificationEdit;
import com.obtevel.gui.undo.DistributedLoadModificationEdit;
import com.obtevel.gui.undo.DistributedLoadRightHeadModificationEdit;
import com.obtevel.gui.undo.DistributedLoadRightTailModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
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
 * The Tool callbacks receive the currently selected DistributedLoad. The tool keeps its drag state
 * in the four fields below, and processMouseDropped is the only place that clears it.
 */
public class DistributedLoadModificationTool implements Tool<DistributedLoad> {

	/**
	 * Point grabbed at the start of a load drag, in real coordinates: a tail point, a head point
	 * or the nearest point on the load. It is non-null only between the first drag event and the
	 * drop, and the drag, wheel, paint and cursor code all test it to know whether a load drag is
	 * under way.
	 */
	private Point2D startDragPoint;

	/**
	 * Current snapped position of the grabbed point, recomputed on every drag and wheel event.
	 * paint reads it to build the preview, and processMouseDropped resets it to null.
	 */
	private Point2D endDragPoint = null;

	/**
	 * Which part of the load the drag acts on. It is chosen once, on the first drag event, and
	 * reset to null on drop.
	 */
	private DragType dragType;

	/**
	 * Component (pixel) position of the previous pan event. It is non-null only while the view is
	 * being panned; processMouseDropped skips creating an edit and getCursorImage shows the zoom
	 * overlay while it is set.
	 */
	private Point lastDragPoint;

	/**
	 * Starts idle, with no load drag and no pan in progress.
	 */
	public DistributedLoadModificationTool() {
		startDragPoint = null;
		lastDragPoint = null;
	}

	/**
	 * Clicks, double clicks and right clicks do nothing here; all editing goes through drag, drop,
	 * wheel and key events.
	 */
	@Override
	public void processMouseClicked(ComboPoint point, DistributedLoad selectedPaintable,
	        GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, DistributedLoad selectedPaintable,
	        GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, DistributedLoad selectedPaintable,
	        GraphicalRules graphicalRules) {
	}

	/**
	 * Runs on every drag event. Because && binds tighter than ||, a load drag that has already
	 * started continues even if Ctrl is pressed later, while a new drag pans the view when nothing
	 * is selected or Ctrl is down.
	 */
	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint,
	        DistributedLoad selectedPaintable, GraphicalRules graphicalRules) {
		// If no paintable selected or CTRL is down (selection is in move mode),
		// then move the visible part of the canvas!
		if (selectedPaintable != null && !MainFrame.getMainFrame().isCtrlDown()
		        || startDragPoint != null) {
			// The grabbed part is chosen only once per drag. The selection zones are tested in
			// order left tail, right tail, left head, right head, so where zones overlap the first
			// match wins and tails take priority over heads.
			if (startDragPoint == null) {
				if (selectedPaintable.getSelectionBounds(graphicalRules,
				        DistributedLoad.SelectionType.JUST_THE_LEFT_TAIL).contains(initialPoint.getRealPoint())) {
					// For tail drags the grab reference is the tail end of the arrow, while for
					// head drags it is the load's anchor point itself (getPoint1 or getPoint2).
					startDragPoint = selectedPaintable.getLeftTailPoint(graphicalRules);
					dragType = DragType.MODIFY_LEFT_TAIL;
				} else if (selectedPaintable.getSelectionBounds(graphicalRules,
				        DistributedLoad.SelectionType.JUST_THE_RIGHT_TAIL).contains(initialPoint.getRealPoint())) {
					startDragPoint = selectedPaintable.getRightTailPoint(graphicalRules);
					dragType = DragType.MODIFY_RIGHT_TAIL;
				} else if (selectedPaintable.getSelectionBounds(graphicalRules,
				        DistributedLoad.SelectionType.JUST_THE_LEFT_HEAD).contains(initialPoint.getRealPoint())) {
					startDragPoint = selectedPaintable.getPoint1();
					dragType = DragType.MODIFY_LEFT_HEAD;
				} else if (selectedPaintable.getSelectionBounds(graphicalRules,
				        DistributedLoad.SelectionType.JUST_THE_RIGHT_HEAD).contains(initialPoint.getRealPoint())) {
					startDragPoint = selectedPaintable.getPoint2();
					dragType = DragType.MODIFY_RIGHT_HEAD;
				} else {
					// For a whole-load move, the point on the load nearest to the press is kept so
					// the offset between the cursor and the load stays constant during the move.
					startDragPoint = selectedPaintable.getNearestPoint(initialPoint.getRealPoint(),
					        graphicalRules);
					dragType = DragType.MOVE_ALL;
				}
			}

			// Translates point1 (the left head) by the cursor's offset from the grab point, then
			// snaps that head. Example: point1 (2,3), grab (5,3), cursor (6,1) gives a candidate
			// head of (2-5+6, 3-3+1) = (3,1).
			if (dragType == DragType.MOVE_ALL) {
				Point2D currentLocationOfHead = new Point2D.Double(selectedPaintable.getPoint1X()
				        - startDragPoint.getX() + currentPoint.getRealPoint().getX(),
				        selectedPaintable.getPoint1Y() - startDragPoint.getY()
				                + currentPoint.getRealPoint().getY());

				// Collects the project points whose selection bounds contain the candidate head;
				// the count decides the snapping rule below.
				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.getSelectionBounds(graphicalRules).contains(currentLocationOfHead)) {
						points.add(point);
					}
				}

				// With exactly one point the head lands on it. With none, segments are tried next.
				// With two or more the hit is ambiguous, so points are ignored and only grid
				// snapping applies.
				if (points.size() == 1) {
					currentLocationOfHead = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(
						        currentLocationOfHead)) {
							segments.add(segment);
						}
					}
					// With exactly one segment the head is first grid-snapped along that segment
					// (when snapping is on) and then projected onto it with getNearestPointOf, so
					// it ends on the segment. With several segments only plain grid snapping is
					// used.
					if (segments.size() == 1) {
						// Holding Shift turns grid snapping off for this move, even when the
						// project has snap-to-grid enabled.
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(
							        Project.getProject(), currentLocationOfHead, segments.get(0),
							        graphicalRules.getZoomFactor());
						}
						currentLocationOfHead = segments.get(0).getNearestPointOf(
						        currentLocationOfHead);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						currentLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
						        currentLocationOfHead, graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
					        currentLocationOfHead, graphicalRules.getZoomFactor());
				}

				// Converts the snapped head back into the position of the grabbed point by adding
				// the same offset. Continuing the example, if the head snapped to (3,0),
				// endDragPoint becomes (3-2+5, 0-3+3) = (6,0).
				endDragPoint = new Point2D.Double(currentLocationOfHead.getX()
				        - selectedPaintable.getPoint1X() + startDragPoint.getX(),
				        currentLocationOfHead.getY() - selectedPaintable.getPoint1Y()
				                + startDragPoint.getY());
			} else if (dragType == DragType.MODIFY_LEFT_HEAD
			        || dragType == DragType.MODIFY_RIGHT_HEAD) {
				Point2D currentLocation = currentPoint.getRealPoint();

				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.getSelectionBounds(graphicalRules).contains(currentLocation)) {
						points.add(point);
					}
				}

				if (points.size() == 1) {
					currentLocation = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(currentLocation)) {
							segments.add(segment);
						}
					}
					if (segments.size() == 1) {
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							currentLocation = ToolUtils.getSnappedPointOnSegment(
							        Project.getProject(), currentLocation, segments.get(0),
							        graphicalRules.getZoomFactor());
						}
						currentLocation = segments.get(0).getNearestPointOf(currentLocation);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
						        currentLocation, graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
					        currentLocation, graphicalRules.getZoomFactor());
				}

				endDragPoint = currentLocation;
			} else {
				Point2D currentLocation = currentPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
					        currentLocation, graphicalRules.getZoomFactor());
				}
				endDragPoint = currentLocation;
			}
		} else {
			// On the first pan event the press position is used as the reference, so the view
			// moves from where the drag began.
			if (lastDragPoint == null) {
				lastDragPoint = initialPoint.getComponentPoint();
			}
			// Converts the pixel delta into real units by dividing by the zoom factor. Example: a
			// 30-pixel move at zoom 60 translates the view by 0.5.
			MainFrame
			        .getMainFrame()
			        .getGraphicalPanel()
			        .translate(
			                (-lastDragPoint.getX() + currentPoint.getComponentPoint().getX())
			                        / graphicalRules.getZoomFactor(),
			                (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY())
			                        / graphicalRules.getZoomFactor());
			// Keeping the last position makes each event translate only by the increment since the
			// previous event, not by the whole drag distance.
			lastDragPoint = currentPoint.getComponentPoint();
		}
	}

	/**
	 * Ends a drag. The drag fields are copied and cleared first, so paint and getCursorImage stop
	 * showing the preview, while the copies still drive the edit built below.
	 */
	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint,
	        DistributedLoad selectedPaintable, GraphicalRules graphicalRules) {
		Point2D tempStartDragPoint = startDragPoint;
		endDragPoint = null;
		startDragPoint = null;
		DragType tempDragType = dragType;
		dragType = null;

		// An edit is built only when a load is selected and the gesture was not a pan. After a
		// pan, the else branch only clears the pan reference.
		if (selectedPaintable != null && lastDragPoint == null) {
			lastDragPoint = null;

			// The final head position is recomputed from the drop point with the same snapping
			// rules as processMouseDragged, because endDragPoint has already been cleared.
			if (tempDragType == DragType.MOVE_ALL) {
				Point2D finalLocationOfHead = new Point2D.Double(selectedPaintable.getPoint1X()
				        - tempStartDragPoint.getX() + finalPoint.getRealPoint().getX(),
				        selectedPaintable.getPoint1Y() - tempStartDragPoint.getY()
				                + finalPoint.getRealPoint().getY());

				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.getSelectionBounds(graphicalRules).contains(finalLocationOfHead)) {
						points.add(point);
					}
				}

				if (points.size() == 1) {
					finalLocationOfHead = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(
						        finalLocationOfHead)) {
							segments.add(segment);
						}
					}
					if (segments.size() == 1) {
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(
							        Project.getProject(), finalLocationOfHead, segments.get(0),
							        graphicalRules.getZoomFactor());
						}
						finalLocationOfHead = segments.get(0).getNearestPointOf(finalLocationOfHead);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						finalLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
						        finalLocationOfHead, graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					finalLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
					        finalLocationOfHead, graphicalRules.getZoomFactor());
				}

				// do_() is called first and its result is handed to the undo manager, so the move
				// is recorded for undo.
				MainFrame
				        .getMainFrame()
				        .getUndoManager()
				        .addEdit(
				                new DistributedLoadModificationEdit(selectedPaintable,
				                        finalLocationOfHead).do_());

				// Adds a localized entry to the history panel, looked up by resource key.
				MainFrame.getMainFrame().getCartouchePanel()
				        .addHistoryLine(Resource.getLabel("charge_repartie_deplacee"));
			} else if (tempDragType == DragType.MODIFY_LEFT_HEAD
			        || tempDragType == DragType.MODIFY_RIGHT_HEAD) {
				// Head drops use the same point, then segment, then grid snapping as the drag
				// preview, so the committed end matches what was previewed.
				Point2D finalLocation = finalPoint.getRealPoint();

				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.getSelectionBounds(graphicalRules).contains(finalLocation)) {
						points.add(point);
					}
				}

				if (points.size() == 1) {
					finalLocation = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(finalLocation)) {
							segments.add(segment);
						}
					}
					if (segments.size() == 1) {
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							finalLocation = ToolUtils.getSnappedPointOnSegment(
							        Project.getProject(), finalLocation, segments.get(0),
							        graphicalRules.getZoomFactor());
						}
						finalLocation = segments.get(0).getNearestPointOf(finalLocation);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						finalLocation = ToolUtils.getSnappedPoint(Project.getProject(),
						        finalLocation, graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation,
					        graphicalRules.getZoomFactor());
				}

				// The edit class depends on which end was dragged; both receive the snapped
				// location as the new anchor.
				ObtevelEdit edit;
				if (tempDragType == DragType.MODIFY_LEFT_HEAD) {
					edit = new DistributedLoadLeftHeadModificationEdit(selectedPaintable,
					        finalLocation);
				} else {
					edit = new DistributedLoadRightHeadModificationEdit(selectedPaintable,
					        finalLocation);
				}

				MainFrame.getMainFrame().getUndoManager().addEdit(edit.do_());

				MainFrame.getMainFrame().getCartouchePanel()
				        .addHistoryLine(Resource.getLabel("charge_repartie_modifiee"));
			} else {
				// Tail drops are only grid-snapped, matching the tail branch in
				// processMouseDragged.
				Point2D finalLocation = finalPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation,
					        graphicalRules.getZoomFactor());
				}

				ObtevelEdit edit;
				if (tempDragType == DragType.MODIFY_LEFT_TAIL) {
					// The new intensity is the drag vector from the head projected onto the load
					// direction and scaled: distance × zoom / 80 × max |Q| × cos(load angle in
					// radians − direction of the cursor from the head). Example: distance 2, zoom
					// 40, max |Q| 100, cursor along the load direction: 2×40/80×100 = 100. A
					// perpendicular cursor gives 0, and dragging backwards gives a negative value.
					double newQ1 = selectedPaintable.getPoint1().distance(finalLocation)
					        * graphicalRules.getZoomFactor() / 80d * Load.getMaximumAbsoluteQ()
					        * Math.cos(selectedPaintable.getAngle() * Math.PI / 180
					                - AbstractPoint.getAbsoluteAngle(selectedPaintable.getPoint1(),
					                        finalLocation));
					edit = new DistributedLoadLeftTailModificationEdit(selectedPaintable, newQ1);
				} else {
					// Same projection as for the left tail, measured from point2 for the right
					// end.
					double newQ2 = selectedPaintable.getPoint2().distance(finalLocation)
					        * graphicalRules.getZoomFactor() / 80d * Load.getMaximumAbsoluteQ()
					        * Math.cos(selectedPaintable.getAngle() * Math.PI / 180
					                - AbstractPoint.getAbsoluteAngle(selectedPaintable.getPoint2(),
					                        finalLocation));
					edit = new DistributedLoadRightTailModificationEdit(selectedPaintable, newQ2);
				}

				MainFrame.getMainFrame().getUndoManager().addEdit(edit.do_());

				MainFrame.getMainFrame().getCartouchePanel()
				        .addHistoryLine(Resource.getLabel("charge_repartie_modifiee"));
			}

			// Refreshes the frame after the edit so views reflect the changed or moved load.
			MainFrame.getMainFrame().updateAll();
		} else {
			// Clears the pan reference so the next pan starts again from its own press position.
			lastDragPoint = null;
		}
	}

	/**
	 * Negative wheel rotation zooms in by 1.1 per notch, around the cursor. Positive rotation
	 * zooms out by the inverse around the centre of the paint zone. Example: −2 scales by 1.21 at
	 * the cursor, and +1 scales by about 0.909 at the centre.
	 */
	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation,
	        DistributedLoad selectedPaintable, GraphicalRules graphicalRules) {
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel()
			        .scale(Math.pow(1.1d, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension) graphicalRules
			        .get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame
			        .getMainFrame()
			        .getGraphicalPanel()
			        .scale(1 / Math.pow(1.1d, wheelRotation),
			                new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}

		// When a load drag is in progress, the preview end point is recomputed with the same rules
		// as processMouseDragged, because the zoom factor feeds both the selection bounds and the
		// snapping.
		if (startDragPoint != null) {
			if (dragType == DragType.MOVE_ALL) {
				Point2D locationOfHead = new Point2D.Double(selectedPaintable.getPoint1X()
				        - startDragPoint.getX() + point.getRealPoint().getX(),
				        selectedPaintable.getPoint1Y() - startDragPoint.getY()
				                + point.getRealPoint().getY());

				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point pt : Project.getProject().getPoints()) {
					if (pt.getSelectionBounds(graphicalRules).contains(locationOfHead)) {
						points.add(pt);
					}
				}

				if (points.size() == 1) {
					locationOfHead = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(locationOfHead)) {
							segments.add(segment);
						}
					}
					if (segments.size() == 1) {
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							locationOfHead = ToolUtils.getSnappedPointOnSegment(
							        Project.getProject(), locationOfHead, segments.get(0),
							        graphicalRules.getZoomFactor());
						}
						locationOfHead = segments.get(0).getNearestPointOf(locationOfHead);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						locationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
						        locationOfHead, graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					locationOfHead = ToolUtils.getSnappedPoint(Project.getProject(),
					        locationOfHead, graphicalRules.getZoomFactor());
				}

				endDragPoint = new Point2D.Double(locationOfHead.getX()
				        - selectedPaintable.getPoint1X() + startDragPoint.getX(),
				        locationOfHead.getY() - selectedPaintable.getPoint1Y()
				                + startDragPoint.getY());
			} else if (dragType == DragType.MODIFY_LEFT_HEAD
			        || dragType == DragType.MODIFY_RIGHT_HEAD) {
				Point2D location = point.getRealPoint();

				SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
				for (com.obtevel.business.Point pt : Project.getProject().getPoints()) {
					if (pt.getSelectionBounds(graphicalRules).contains(location)) {
						points.add(pt);
					}
				}

				if (points.size() == 1) {
					location = points.get(0).getLocation();
				} else if (points.isEmpty()) {
					SmartList<Segment> segments = new SmartList<Segment>();
					for (Segment segment : Project.getProject().getSegments()) {
						if (segment.getSelectionBounds(graphicalRules).contains(location)) {
							segments.add(segment);
						}
					}
					if (segments.size() == 1) {
						if (Project.getProject().isSnapToGrid()
						        && !MainFrame.getMainFrame().isShiftDown()) {
							location = ToolUtils.getSnappedPointOnSegment(Project.getProject(),
							        location, segments.get(0), graphicalRules.getZoomFactor());
						}
						location = segments.get(0).getNearestPointOf(location);
					} else if (Project.getProject().isSnapToGrid()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						location = ToolUtils.getSnappedPoint(Project.getProject(), location,
						        graphicalRules.getZoomFactor());
					}
				} else if (Project.getProject().isSnapToGrid()
				        && !MainFrame.getMainFrame().isShiftDown()) {
					location = ToolUtils.getSnappedPoint(Project.getProject(), location,
					        graphicalRules.getZoomFactor());
				}

				endDragPoint = location;
			} else {
				Point2D location = point.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					location = ToolUtils.getSnappedPoint(Project.getProject(), location,
					        graphicalRules.getZoomFactor());
				}
				endDragPoint = location;
			}
		}
	}

	/**
	 * Returns false until the main frame exists, so key events that arrive early are left
	 * unhandled.
	 */
	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, DistributedLoad selectedPaintable,
	        GraphicalRules graphicalRules) {
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}

		// Reacts only to a press of Delete or Backspace with no modifier keys; releases, typed
		// events and modified presses fall through to false.
		if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		        && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0) {
			// With nothing selected the key is not consumed and false is returned, so other
			// handlers can still act on it.
			if (selectedPaintable != null) {
				MainFrame.getMainFrame().getUndoManager()
				        .addEdit(new DistributedLoadDeletionEdit(selectedPaintable).do_());

				MainFrame.getMainFrame().getCartouchePanel()
				        .addHistoryLine(Resource.getLabel("charge_repartie_supprimee"));

				MainFrame.getMainFrame().updateAll();

				// Consuming the event and returning true marks the deletion as handled.
				keyEvent.consume();

				return true;
			}
		}

		return false;
	}

	/**
	 * On selection, marks the load node as selected in the staging panel and shows a load property
	 * panel for the selected load.
	 */
	@Override
	public void processSelection(DistributedLoad selectedPaintable,
	        SelectionSource selectionSource, GraphicalRules graphicalRules) {
		MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);

		MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(selectedPaintable));
	}

	/**
	 * If the already selected load is still under the cursor, it is returned alone, so it wins
	 * over other overlapping loads. Otherwise every project load whose selection bounds contain
	 * the point is returned in project order, and the array is empty when none match.
	 */
	@Override
	public DistributedLoad[] getSelectablePaintables(ComboPoint point,
	        DistributedLoad previouslySelectedPaintable, GraphicalRules graphicalRules) {
		if (previouslySelectedPaintable != null
		        && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(
		                point.getRealPoint())) {
			return new DistributedLoad[] { previouslySelectedPaintable };
		}
		SmartList<DistributedLoad> distributedLoads = new SmartList<DistributedLoad>();
		for (DistributedLoad distributedLoad : Project.getProject()
		        .getLoads(DistributedLoad.class)) {
			if (distributedLoad.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				distributedLoads.add(distributedLoad);
			}
		}
		return (DistributedLoad[]) distributedLoads
		        .toArray(new DistributedLoad[distributedLoads.size()]);
	}

	/**
	 * Only distributed loads stay selected while this tool is active.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof DistributedLoad;
	}

	/**
	 * Returns true unless the main frame is initialized and Ctrl is down. A Ctrl-drag therefore
	 * keeps the current selection, and processMouseDragged pans the view.
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		if (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown()) {
			return true;
		}
		return false;
	}

	/**
	 * Draws on top of the scene: a cursor highlight at high zoom and, during a load drag, a dashed
	 * gray outline of the load as it would look after the drop, plus a Q label for tail drags.
	 */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		double zoomFactor = graphicalRules.getZoomFactor();

		// The mouse position may be absent, for example when the cursor is outside the panel, in
		// which case the highlight and the Q label are skipped.
		java.awt.Point mousePosition = (java.awt.Point) graphicalRules.get2(
		        GraphicalRules.PointKey.MOUSE_POSITION, null);

		Dimension panelDimensions = (Dimension) graphicalRules
		        .get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

		java.awt.geom.Point2D realCoordinates;

		// Converts the pixel mouse position into real coordinates using the current transform and
		// the paint-zone size.
		if (mousePosition != null) {
			realCoordinates = GraphicalPanel.getRealCoordinates(
			        mousePosition,
			        (AffineTransform) graphicalRules
			                .get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
			        panelDimensions.width, panelDimensions.height);

			// Highlights the mouse position when zoomed in far enough
			if ((0.001 * graphicalRules.getZoomFactor()) > 2.0) {
				// The highlight is drawn only when 0.001 × zoom exceeds 2, that is above a zoom of
				// 2000. The offset is half the width, so the translucent red disc is centred on
				// the cursor, with y negated as everywhere in paint.
				g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
				g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999,
				        -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997,
				        0.0023799999999999997));
			}
		} else {
			realCoordinates = null;
		}

		// Without a load drag there is no preview to draw.
		if (startDragPoint == null) {
			return;
		}

		// The preview uses a thin 6-on, 6-off dashed line in gray.
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 6, 6 }, 0.0f, true, graphicalRules));
		g2d.setColor(Color.GRAY);

		// The preview is built from the selected load held in the graphical rules; the drag fields
		// are offsets relative to it.
		DistributedLoad selectedDistributedLoad = (DistributedLoad) graphicalRules
		        .get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);

		// A whole-load move shifts both heads by endDragPoint − startDragPoint. Drawing
		// coordinates use negated y, which is why the y terms change sign.
		if (dragType == DragType.MOVE_ALL) {
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X()
			        - startDragPoint.getX() + endDragPoint.getX(),
			        -selectedDistributedLoad.getPoint1Y() + startDragPoint.getY()
			                - endDragPoint.getY());

			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X()
			        - startDragPoint.getX() + endDragPoint.getX(),
			        -selectedDistributedLoad.getPoint2Y() + startDragPoint.getY()
			                - endDragPoint.getY());

			// Each tail lies from its head at a length of Q × 80 / max |Q| / zoom along the load
			// angle, using +cos for x and −sin for y in the flipped space. Example: Q1 50, max |Q|
			// 100, zoom 40, angle 90° gives length 1, straight up in real coordinates. This is the
			// inverse of the drop formula.
			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad
			        .getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead
			        .getY()
			        - selectedDistributedLoad.getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
			        + selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newRightHead
			        .getY()
			        - selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			// Joins the two tail ends, forming the far edge of the load diagram.
			g2d.draw(new Line2D.Double(newLeftTail, newRightTail));

			// Draws 8 evenly spaced arrows, with i/7 running from 0 to 1. i = 0 joins the left
			// head to the left tail, i = 7 joins the right head to the right tail, and i = 3 sits
			// 3/7 of the way along, interpolated by barycenters with weight factor2 on the left
			// and factor1 on the right.
			for (int i = 0; i < 8; i++) {
				double factor1 = i / 7d;
				double factor2 = 1 - factor1;
				g2d.draw(new Line2D.Double(Tools.getBarycenter(newLeftHead, factor2, newRightHead,
				        factor1), Tools.getBarycenter(newLeftTail, factor2, newRightTail, factor1)));
			}
		} else if (dragType == DragType.MODIFY_LEFT_HEAD) {
			// A left-head drag moves only the left anchor to the preview point and keeps the right
			// anchor where it is; the intensities are unchanged.
			Point2D newLeftHead = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());

			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
			        -selectedDistributedLoad.getPoint2Y());

			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad
			        .getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead
			        .getY()
			        - selectedDistributedLoad.getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
			        + selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newRightHead
			        .getY()
			        - selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			g2d.draw(new Line2D.Double(newLeftTail, newRightTail));

			for (int i = 0; i < 8; i++) {
				double factor1 = i / 7d;
				double factor2 = 1 - factor1;
				g2d.draw(new Line2D.Double(Tools.getBarycenter(newLeftHead, factor2, newRightHead,
				        factor1), Tools.getBarycenter(newLeftTail, factor2, newRightTail, factor1)));
			}
		} else if (dragType == DragType.MODIFY_RIGHT_HEAD) {
			// A right-head drag mirrors the left case: the left anchor stays and the right anchor
			// follows the preview point.
			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
			        -selectedDistributedLoad.getPoint1Y());

			Point2D newRightHead = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());

			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad
			        .getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead
			        .getY()
			        - selectedDistributedLoad.getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
			        + selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newRightHead
			        .getY()
			        - selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			g2d.draw(new Line2D.Double(newLeftTail, newRightTail));

			for (int i = 0; i < 8; i++) {
				double factor1 = i / 7d;
				double factor2 = 1 - factor1;
				g2d.draw(new Line2D.Double(Tools.getBarycenter(newLeftHead, factor2, newRightHead,
				        factor1), Tools.getBarycenter(newLeftTail, factor2, newRightTail, factor1)));
			}
		} else if (dragType == DragType.MODIFY_LEFT_TAIL) {
			// The left intensity is recomputed with the same projection as processMouseDropped, so
			// the previewed arrow length equals what the drop will commit.
			double newQ1 = selectedDistributedLoad.getPoint1().distance(endDragPoint)
			        * graphicalRules.getZoomFactor()
			        / 80
			        * Load.getMaximumAbsoluteQ()
			        * Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
			                - AbstractPoint.getAbsoluteAngle(selectedDistributedLoad.getPoint1(),
			                        endDragPoint));

			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
			        -selectedDistributedLoad.getPoint1Y());

			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
			        -selectedDistributedLoad.getPoint2Y());

			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + newQ1
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead
			        .getY()
			        - newQ1
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			Point2D newRightTail = new Point2D.Double(newRightHead.getX()
			        + selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newRightHead
			        .getY()
			        - selectedDistributedLoad.getQ2()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			g2d.draw(new Line2D.Double(newLeftTail, newRightTail));

			for (int i = 0; i < 8; i++) {
				double factor1 = i / 7d;
				double factor2 = 1 - factor1;
				g2d.draw(new Line2D.Double(Tools.getBarycenter(newLeftHead, factor2, newRightHead,
				        factor1), Tools.getBarycenter(newLeftTail, factor2, newRightTail, factor1)));
			}
		} else if (dragType == DragType.MODIFY_RIGHT_TAIL) {
			// Same projection for the right tail, measured from point2, while Q1 stays as it is.
			double newQ2 = selectedDistributedLoad.getPoint2().distance(endDragPoint)
			        * graphicalRules.getZoomFactor()
			        / 80
			        * Load.getMaximumAbsoluteQ()
			        * Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
			                - AbstractPoint.getAbsoluteAngle(selectedDistributedLoad.getPoint2(),
			                        endDragPoint));

			Point2D newLeftHead = new Point2D.Double(selectedDistributedLoad.getPoint1X(),
			        -selectedDistributedLoad.getPoint1Y());

			Point2D newRightHead = new Point2D.Double(selectedDistributedLoad.getPoint2X(),
			        -selectedDistributedLoad.getPoint2Y());

			Point2D newLeftTail = new Point2D.Double(newLeftHead.getX() + selectedDistributedLoad
			        .getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newLeftHead
			        .getY()
			        - selectedDistributedLoad.getQ1()
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			Point2D newRightTail = new Point2D.Double(newRightHead.getX() + newQ2
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.cos(selectedDistributedLoad.getAngle() / 180 * Math.PI), newRightHead
			        .getY()
			        - newQ2
			        * 80d
			        / Load.getMaximumAbsoluteQ()
			        / zoomFactor
			        * Math.sin(selectedDistributedLoad.getAngle() / 180 * Math.PI));

			g2d.draw(new Line2D.Double(newLeftTail, newRightTail));

			for (int i = 0; i < 8; i++) {
				double factor1 = i / 7d;
				double factor2 = 1 - factor1;
				g2d.draw(new Line2D.Double(Tools.getBarycenter(newLeftHead, factor2, newRightHead,
				        factor1), Tools.getBarycenter(newLeftTail, factor2, newRightTail, factor1)));
			}
		}

		// The numeric Q label appears only for tail drags while the mouse is over the panel.
		if (realCoordinates != null
		        && (dragType == DragType.MODIFY_LEFT_TAIL || dragType == DragType.MODIFY_RIGHT_TAIL)) {
			// The current font is saved so the label can be drawn in italics and the font restored
			// afterwards.
			Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.ITALIC));

			String info;
			Point2D referencePoint = dragType == DragType.MODIFY_LEFT_TAIL ? selectedDistributedLoad
			        .getPoint1() : selectedDistributedLoad.getPoint2();
			try {
				// Formats the same projected Q used for the preview and the drop, followed by the
				// force unit of the project's unit system.
				info = "Q=" + PropertyPanel.getDynamicNumberFormatter().valueToString((
				        referencePoint.distance(endDragPoint) * graphicalRules.getZoomFactor()
				                / 80
				                * Load.getMaximumAbsoluteQ()
				                * Math.cos(selectedDistributedLoad.getAngle() * Math.PI / 180
				                        - AbstractPoint.getAbsoluteAngle(referencePoint, endDragPoint)))) + " "
				        + Project.getProject().getUnitSystem().getForceUnitString();
			} catch (ParseException e) {
				// If the formatter throws a ParseException, a "#" placeholder is shown instead of
				// a number.
				info = "Q=# " + Project.getProject().getUnitSystem().getForceUnitString();
			}
			// Places the label 20/zoom real units away from the cursor on both drawing axes. That
			// is 20 pixels at any zoom, using the same pixel-to-real conversion as panning,
			// anchored by its top-left.
			g2d.fill(new AdaptiveFontShape(info,
			        realCoordinates.getX() + 20d / graphicalRules.getZoomFactor(), -realCoordinates
			                .getY()
			                + 20d / graphicalRules.getZoomFactor(), 8,
			        AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));

			// Restores the saved font so later painting is not drawn in italics.
			g2d.setFont(tempFont);
		}
	}

	/**
	 * Picks a move cursor with overlays that show what a drag or drop would do. The outer test
	 * holds during a load drag, or when no pan is under way and Ctrl is not held (or the frame is
	 * not yet initialized). Panning or Ctrl without a load drag falls through to the zoom overlay.
	 */
	@Override
	public BufferedImage getCursorImage(ComboPoint point, DistributedLoad selectedPaintable,
	        GraphicalRules graphicalRules) {
		if (lastDragPoint == null
		        && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())
		        || startDragPoint != null) {
			// During a whole-load move, the same point and segment checks as processMouseDragged
			// are repeated on the candidate left head, so the overlay names the target the head
			// will snap to.
			if (startDragPoint != null) {
				if (dragType == DragType.MOVE_ALL) {
					Point2D locationOfLeftHead = new Point2D.Double(selectedPaintable.getPoint1X()
					        - startDragPoint.getX() + point.getRealPoint().getX(),
					        selectedPaintable.getPoint1Y() - startDragPoint.getY()
					                + point.getRealPoint().getY());

					SmartList<com.obtevel.business.Point> points = new SmartList<com.obtevel.business.Point>();
					for (com.obtevel.business.Point p : Project.getProject().getPoints()) {
						if (p.getSelectionBounds(graphicalRules).contains(locationOfLeftHead)) {
							points.add(p);
						}
					}

					// A single point under the head shows the point overlay, because the head will
					// land on that point.
					if (points.size() == 1) {
						return Image.getImage("move_cursor.png", "point_layered_cursor.png");
					} else if (points.isEmpty()) {
						SmartList<Segment> segments = new SmartList<Segment>();
						for (Segment s : Project.getProject().getSegments()) {
							if (s.getSelectionBounds(graphicalRules).contains(locationOfLeftHead)) {
								segments.add(s);
							}
						}
						// With a single segment under the head and grid snapping active, the
						// overlay also shows whether the snap falls on a grid line or a grid
						// crossing.
						if (segments.size() == 1) {
							Segment segment = segments.get(0);

							if (Project.getProject().isSnapToGrid()
							        && !MainFrame.getMainFrame().isShiftDown()) {
								double gridSize = Project.getProject().getGridSize();
								// Tests for a horizontal segment lying on a grid line: both ends
								// have the same y within 1e-3, and y modulo the grid size is
								// within 1e-3 of 0 or of the grid size. Example: grid 0.5 and y
								// 1.4999 give a remainder of 0.4999, which is above 0.499, so the
								// segment counts as on the grid.
								if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment
								        .getPoint2().getY(), 1E-3d)
								        && (Math.abs(segment.getPoint1().getY() % gridSize) < 1E-3d || Math
								                .abs(segment.getPoint1().getY() % gridSize) > gridSize - 1E-3d)) {
									// On a horizontal grid-line segment, only the segment's
									// snappable points that also sit on a vertical grid line are
									// of interest, since those are the grid crossings.
									Segment.SnappablePoint[] snappablePoints = Tools
									        .arrayAmong(
									                segment.getAllSnappablePoints(),
									                new Selector<Segment.SnappablePoint>() {
										                @Override
										                public boolean shouldSelect(
										                        Segment.SnappablePoint t) {
											                return t.isOnVerticalGrid();
										                }
									                });

									for (Segment.SnappablePoint p : snappablePoints) {
										if (p.isNear(locationOfLeftHead,
										        graphicalRules.getZoomFactor())) {
											// A crossing near the head shows the full grid
											// overlay; otherwise the horizontal-grid overlay is
											// shown.
											return Image
											        .getImage("move_cursor.png",
											                "segment_layered_cursor.png",
											                "grid_layered_cursor.png");
										}
									}

									return Image.getImage("move_cursor.png",
									        "segment_layered_cursor.png",
									        "horizontal_grid_layered_cursor.png");
								} else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(),
								        segment.getPoint2().getX(), 1E-3d)
								        && (Math.abs(segment.getPoint1().getX() % gridSize) < 1E-3d || Math
								                .abs(segment.getPoint1().getX() % gridSize) > gridSize - 1E-3d)) {
									Segment.SnappablePoint[] snappablePoints = Tools
									        .arrayAmong(
									                segment.getAllSnappablePoints(),
									                new Selector<Segment.SnappablePoint>() {
										                @Override
										                public boolean shouldSelect(
										                        Segment.SnappablePoint t) {
											                return t.isOnHorizontalGrid();
										                }
									                });

									for (Segment.SnappablePoint p : snappablePoints) {
										if (p.isNear(locationOfLeftHead,
										        graphicalRules.getZoomFactor())) {
											return Image
											        .getImage("move_cursor.png",
											                "segment_layered_cursor.png",
											                "grid_layered_cursor.png");
										}
									}

									return Image.getImage("move_cursor.png",
									        "segment_layered_cursor.png",
									        "vertical_grid_layered_cursor.png");
								} else {
									// For an oblique or off-grid segment, the snappable points
									// near the head are collected, and the overlay depends on how
									// many there are.
									Segment.SnappablePoint[] snappablePoints = segment
									        .getAllSnappablePoints();
									SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();
									for (Segment.SnappablePoint p : snappablePoints) {
										if (p.isNear(locationOfLeftHead,
										        graphicalRules.getZoomFactor())) {
											nearSnappablePoints.add(p);
										}
									}

									if (nearSnappablePoints.isEmpty()) {
										return Image.getImage("move_cursor.png",
										        "segment_layered_cursor.png");
									} else if (nearSnappablePoints.size() == 1) {
										if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
											if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
												return Image.getImage("move_cursor.png",
												        "segment_layered_cursor.png",
												        "grid_layered_cursor.png");
											}
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png",
											        "horizontal_grid_layered_cursor.png");
										} else if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png",
											        "vertical_grid_layered_cursor.png");
										} else {
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png");
										}
									} else {
										// With several near points, the closest one decides the
										// overlay. On equal distances the earliest point is kept,
										// because the comparison is strict.
										double distance = nearSnappablePoints.get(0).distance(
										        locationOfLeftHead);
										Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints
										        .get(0);
										for (int i = 1; i < nearSnappablePoints.size(); i++) {
											Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints
											        .get(i);
											double currentDistance = currentSnappablePoint
											        .distance(locationOfLeftHead);
											if (currentDistance < distance) {
												distance = currentDistance;
												nearestSnappablePoint = currentSnappablePoint;
											}
										}

										if (nearestSnappablePoint.isOnHorizontalGrid()) {
											if (nearestSnappablePoint.isOnVerticalGrid()) {
												return Image.getImage("move_cursor.png",
												        "segment_layered_cursor.png",
												        "grid_layered_cursor.png");
											}
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png",
											        "horizontal_grid_layered_cursor.png");
										} else if (nearestSnappablePoint.isOnVerticalGrid()) {
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png",
											        "vertical_grid_layered_cursor.png");
										} else {
											return Image.getImage("move_cursor.png",
											        "segment_layered_cursor.png");
										}
									}
								}
							} else {
								// With snapping off or Shift held, the head simply follows the
								// segment, so only the segment overlay is shown.
								return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
							}
						} else if (!segments.isEmpty()) {
							// Several segments under the head show the plural overlay; in that
							// case the head is only grid-snapped.
							return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
						} else {
							// With no point or segment under the head, the grid overlay is chosen
							// by isPointNearTheGrid on the raw cursor. Element 0 alone gives the
							// horizontal overlay, element 1 alone gives the vertical overlay, and
							// both give the full grid overlay.
							if (Project.getProject().isSnapToGrid()
							        && MainFrame.isMainFrameInitialized()
							        && !MainFrame.getMainFrame().isShiftDown()) {
								boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project
								        .getProject(), point.getRealPoint(), graphicalRules
								        .getZoomFactor());
								if (pointNearTheGrid[0]) {
									if (pointNearTheGrid[1]) {
										return Image.getImage("move_cursor.png",
										        "grid_layered_cursor.png");
									} else {
										return Image.getImage("move_cursor.png",
										        "horizontal_grid_layered_cursor.png");
									}
								} else if (pointNearTheGrid[1]) {
									return Image.getImage("move_cursor.png",
									        "vertical_grid_layered_cursor.png");
								} else {
									return Image.getImage("move_cursor.png");
								}
							} else {
								return Image.getImage("move_cursor.png");
							}
						}
					} else {
						// Two or more points under the head show the plural points overlay.
						return Image.getImage("move_cursor.png", "points_layered_cursor.png");
					}
				} else {
					// For head and tail drags, only the grid state near the raw cursor is
					// reflected in the overlay.
					if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
					        && !MainFrame.getMainFrame().isShiftDown()) {
						boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project
						        .getProject(), point.getRealPoint(), graphicalRules
						        .getZoomFactor());
						if (pointNearTheGrid[0]) {
							if (pointNearTheGrid[1]) {
								return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
							} else {
								return Image.getImage("move_cursor.png",
								        "horizontal_grid_layered_cursor.png");
							}
						} else if (pointNearTheGrid[1]) {
							return Image.getImage("move_cursor.png",
							        "vertical_grid_layered_cursor.png");
						} else {
							return Image.getImage("move_cursor.png");
						}
					} else {
						return Image.getImage("move_cursor.png");
					}
				}
			} else {
				// When no drag is in progress, the cursor previews what a drag would grab. It uses
				// the same selection candidates as a click and the same zone order as
				// processMouseDragged: left tail, right tail, left head, right head, then the
				// whole load.
				DistributedLoad[] selectablePaintables = getSelectablePaintables(point,
				        selectedPaintable, graphicalRules);
				if (selectablePaintables.length == 1) {
					if (selectablePaintables[0].getSelectionBounds(graphicalRules,
					        DistributedLoad.SelectionType.JUST_THE_LEFT_TAIL).contains(point.getRealPoint())) {
						return Image.getImage("move_cursor.png",
						        "distributed_load_left_tail_move_layered_cursor.png");
					} else if (selectablePaintables[0].getSelectionBounds(graphicalRules,
					        DistributedLoad.SelectionType.JUST_THE_RIGHT_TAIL).contains(point.getRealPoint())) {
						return Image.getImage("move_cursor.png",
						        "distributed_load_right_tail_move_layered_cursor.png");
					} else if (selectablePaintables[0].getSelectionBounds(graphicalRules,
					        DistributedLoad.SelectionType.JUST_THE_LEFT_HEAD).contains(point.getRealPoint())) {
						return Image.getImage("move_cursor.png",
						        "distributed_load_left_head_move_layered_cursor.png");
					} else if (selectablePaintables[0].getSelectionBounds(graphicalRules,
					        DistributedLoad.SelectionType.JUST_THE_RIGHT_HEAD).contains(point.getRealPoint())) {
						return Image.getImage("move_cursor.png",
						        "distributed_load_right_head_move_layered_cursor.png");
					} else {
						return Image.getImage("move_cursor.png",
						        "distributed_load_move_layered_cursor.png");
					}
				} else if (selectablePaintables.length >= 2) {
					return Image.getImage("move_cursor.png", "distributed_loads_layered_cursor.png");
				} else {
					return Image.getImage("move_cursor.png");
				}
			}
		} else {
			// Shown while panning, or when Ctrl is held with no load drag in progress.
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("move_distributed_load_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_charge_repartie_tip");
	}

	/**
	 * Equality is by class only: every instance of this tool matches, whatever its drag state.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof DistributedLoadModificationTool;
	}

	/**
	 * Activating or deactivating the tool does no setup or teardown, and the drag fields are not
	 * reset here.
	 */
	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

	/**
	 * The part of the load a drag acts on. Head kinds move an anchor point, tail kinds change the
	 * intensity at that end, and MOVE_ALL translates the whole load.
	 */
	private static enum DragType {
		MOVE_ALL, MODIFY_LEFT_HEAD, MODIFY_RIGHT_HEAD, MODIFY_LEFT_TAIL, MODIFY_RIGHT_TAIL
	}
}
