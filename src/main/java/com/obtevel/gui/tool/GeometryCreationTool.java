/*
 * Implements the interactive drawing tool of the graphical panel, which builds the project's
 * points and segments. Single clicks, drags and double clicks do one of three things: create or
 * reuse points, link them through ToolUtils.smartlyCreateSegmentsBetweenPoints, or split an
 * existing segment with a new point. Added points and split segments go through undo edits, and
 * MainFrame.updateAll follows. Two remembered points, fed by processSelection and by the click and
 * drop handlers, chain successive clicks into a polyline. The drag fields hold a preview that
 * paint draws as a dashed line, with crosses where it cuts existing segments. Ctrl-drags pan the
 * view instead of drawing, the wheel zooms, and the cursor image shows what a click would snap to.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.ElementaryPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.undo.PointAdditionEdit;
import com.obtevel.gui.undo.PointDeletionEdit;
import com.obtevel.gui.undo.PointOnSegmentAdditionEdit;
import com.obtevel.gui.undo.SegmentDeletionEdit;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.event.ActionListenerWithArguments;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class GeometryCreationTool implements Tool<ElementaryPaintable> {
	/**
	 * Real-coordinate start of the drawing drag; set by the first drawing step of
	 * processMouseDragged and cleared by processMouseDropped. Paint, the wheel handler, the pan
	 * checks and the cursor read it as a non-null "drawing drag in progress" flag. It holds a free
	 * location, an existing model point, or a projection onto a segment.
	 */
	private Point2D startDragPoint = null;
	/**
	 * Current real-coordinate end of the preview, recomputed on each drag step and each wheel step
	 * while startDragPoint is set; paint uses it as the second end of the dashed line.
	 */
	private Point2D endDragPoint = null;
	/**
	 * Component (pixel) position of the previous pan step. When non-null a pan is running, so it
	 * continues even if Ctrl is released mid-drag, until the drop clears it.
	 */
	private Point lastDragPoint = null;
	/**
	 * The most recently selected or created point, i.e. the current end of the polyline; null when
	 * no point is active.
	 */
	private com.obtevel.business.Point veryLastSelectedPoint = null;
	/**
	 * The point that was current before veryLastSelectedPoint; processSelection shifts
	 * veryLastSelectedPoint into it on a click, and a non-null value means the next click may be
	 * linked to it.
	 */
	private com.obtevel.business.Point lastSelectedPoint = null;
	
	/**
	 * Acts on a single click according to the two remembered points. If both are null and no
	 * segment was clicked, a lone point is selected or created. If only lastSelectedPoint is null,
	 * nothing happens. If only veryLastSelectedPoint is null, the click location becomes a point
	 * linked to lastSelectedPoint; processSelection leaves this state when a click selects nothing
	 * after a point was current. If both are set, they are linked when distinct and the property
	 * panel shows the newest point.
	 */
	@Override
	public void processMouseClicked(ComboPoint point, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		Point2D location = point.getRealPoint();
		// The remembered previous point may have been deleted or undone since it was stored; a
		// point no longer in the project is forgotten so it is never linked to.
		if (!Tools.contains(Project.getProject().getPoints(), this.lastSelectedPoint)) {
			this.lastSelectedPoint = null;
		}
		// Si l'on clique lorsque l'on a pas déjà cliqué avant, et lorsque l'on a pas cliqué
		// sur un segment, alors c'est un point seul !
		if (this.lastSelectedPoint == null && this.veryLastSelectedPoint == null && !(selectedPaintable instanceof Segment)) {
			// Snapping applies when the project enables it and Shift is not held, so holding Shift
			// places the point exactly where clicked.
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
			boolean alreadyExistingPointFound = false;
			// A location equal to an existing point reuses that point instead of adding a second
			// one at the same coordinates; it becomes the selection and the start of the next
			// link.
			for (com.obtevel.business.Point existingPoint : Project.getProject().getPoints()) {
				if (existingPoint.equals(location)) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(existingPoint);
					MainFrame.getMainFrame().updateAll();
					alreadyExistingPointFound = true;
					this.veryLastSelectedPoint = existingPoint;
					break;
				}
			}
			if (!alreadyExistingPointFound) {
				// A new point gets the next free number and formatted coordinates; do_() applies
				// the addition and its result is registered with the undo manager, so the creation
				// can be undone.
				com.obtevel.business.Point newPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(location));
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_cree"));
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
				MainFrame.getMainFrame().updateAll();
				// Remembering the new point makes it the start of the next link; a later click
				// that selects another point or nothing shifts it into lastSelectedPoint.
				this.veryLastSelectedPoint = newPoint;
			}
		}
		else if (this.lastSelectedPoint == null) {
			// Ne rien faire si l'on a déjà commencé une ligne brisée
		}
		else if (this.veryLastSelectedPoint == null) {
			// On cherche à relier le point cliqué avec le dernier point cliqué
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				// Same snapping rule as for a lone point, applied to the far end of the new link.
				location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
			}
			boolean alreadyExistingPointFound = false;
			// If the location matches an existing point, the link goes to that point rather than
			// to a new one placed on top of it.
			for (com.obtevel.business.Point existingPoint : Project.getProject().getPoints()) {
				if (existingPoint.equals(location)) {
					try {
						// On IllegalGeometryStateException the user gets a warning naming the two
						// points the exception carries; selection and the remembered point are
						// still updated afterwards, so drawing continues from the clicked point.
						ToolUtils.smartlyCreateSegmentsBetweenPoints(this.lastSelectedPoint, existingPoint);
					}
					catch (ToolUtils.IllegalGeometryStateException ex) {
						JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points",
								new String[]{"%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()}),
								Resource.getLabel("attention"), JOptionPane.WARNING_MESSAGE);
					}
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(existingPoint);
					MainFrame.getMainFrame().updateAll();
					alreadyExistingPointFound = true;
					this.veryLastSelectedPoint = existingPoint;
					break;
				}
			}
			if (!alreadyExistingPointFound) {
				// The end point is added as its own undo edit before linking is attempted, so it
				// stays in the project even when linking fails with the warning below.
				com.obtevel.business.Point newPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(location));
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(newPoint).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_cree"));
				try {
					ToolUtils.smartlyCreateSegmentsBetweenPoints(this.lastSelectedPoint, newPoint);
				}
				catch (ToolUtils.IllegalGeometryStateException ex) {
					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points",
							new String[]{"%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()}), Resource.getLabel("attention"),
							JOptionPane.WARNING_MESSAGE);
				}
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
				MainFrame.getMainFrame().updateAll();
				this.veryLastSelectedPoint = newPoint;
			}
		}
		else {
			// Clicking the point that is already current leaves both fields equal, and then
			// nothing is linked.
			if (!this.veryLastSelectedPoint.equals(this.lastSelectedPoint)) {
				// On cherche à relier le point qui n'a pas encore les points reliés
				try {
					ToolUtils.smartlyCreateSegmentsBetweenPoints(this.lastSelectedPoint, this.veryLastSelectedPoint);
				}
				catch (ToolUtils.IllegalGeometryStateException ex) {
					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points",
							new String[]{"%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()}), Resource.getLabel("attention"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
			// The property panel is rebuilt for the newest point whether a link was made, skipped
			// or refused.
			MainFrame.getMainFrame().setPropertyPanel(new GeometryPropertyPanel(this.veryLastSelectedPoint));
			MainFrame.getMainFrame().updateAll();
		}
	}
	
	/**
	 * Inserts a point on a double-clicked segment; any other target is ignored. With snapping the
	 * location is first moved to a snap position on that segment. If an existing point equals it,
	 * that point is only selected. Otherwise the segment is split at the new point.
	 */
	@Override
	public void processMouseDoubleClicked(ComboPoint point, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (!(selectedPaintable instanceof Segment)) {
			return;
		}
		
		Point2D location = point.getRealPoint();
		if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
			location = ToolUtils.getSnappedPointOnSegment(Project.getProject(), location, (Segment)selectedPaintable,
					graphicalRules.getZoomFactor());
		}
		for (com.obtevel.business.Point existingPoint : Project.getProject().getPoints()) {
			if (existingPoint.equals(location)) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(existingPoint);
				MainFrame.getMainFrame().updateAll();
				return;
			}
		}
		
		Segment oldSegment = (Segment)selectedPaintable;
		// The new point sits at the segment's nearest point to the location, so an unsnapped click
		// slightly off the line still lands on it.
		com.obtevel.business.Point newPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
				ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(location)));
		// Two segments run from each end of the old segment to the new point; their numbers are
		// requested with arguments 0 and 1 before either is added. All three segments and the
		// point go into one PointOnSegmentAdditionEdit, so the split is a single undo step.
		Segment segment1 = new Segment(Segment.getNextValidNumber(0), oldSegment.getPoint1(), newPoint);
		Segment segment2 = new Segment(Segment.getNextValidNumber(1), oldSegment.getPoint2(), newPoint);
		MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(oldSegment, newPoint, segment1,
				segment2).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_cree"));
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPoint);
		MainFrame.getMainFrame().updateAll();
		// The inserted point becomes the start of the next link.
		this.veryLastSelectedPoint = newPoint;
	}
	
	/**
	 * Builds a context menu for the clicked target. With nothing under the cursor it offers
	 * project entries: grid settings and zoom reset. For a point or otherwise a segment it offers
	 * delete and zoom-to entries, each headed by the target's name.
	 */
	@Override
	public void processMouseRightClicked(ComboPoint point, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		JPopupMenu popupMenu = new JPopupMenu();
		if (selectedPaintable == null) {
			popupMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + Project.getProject().getCalculationTitle()
					+ "\""));
			popupMenu.addSeparator();
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"),
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							new AdvancedParametersWizard();
						}
			}));
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"),
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
						}
			}));
		}
		else if (selectedPaintable instanceof com.obtevel.business.Point) {
			popupMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("point") + " " + selectedPaintable.getName()));
			popupMenu.addSeparator();
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"),
					new ActionListenerWithArguments(selectedPaintable) {
						@Override
						public void actionPerformed(ActionEvent e) {
							com.obtevel.business.Point point = (com.obtevel.business.Point)getArgument(0);
							// The point's linked segments are handed to the same
							// PointDeletionEdit, so the point and its attached segments form one
							// undo step.
							MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(
									point, point.getLinkedSegments()).do_());
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_supprime"));
							MainFrame.getMainFrame().updateAll();
						}
			}));
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"),
					Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
						}
			}));
		}
		else {
			popupMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("segment") + " " + selectedPaintable.getName()));
			popupMenu.addSeparator();
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"),
					new ActionListenerWithArguments(selectedPaintable) {
						@Override
						public void actionPerformed(ActionEvent e) {
							Segment segment = (Segment)getArgument(0);
							MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).do_());
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segment_supprime"));
							MainFrame.getMainFrame().updateAll();
						}
			}));
			popupMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"),
					Image.getIcon("zoom_to_selected_paintable_icon.png"), new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
						}
			}));
		}
		// The menu opens at the click's pixel position on the paint panel.
		popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(),
				point.getComponentPoint().x, point.getComponentPoint().y);
	}
	
	/**
	 * Handles each drag step. A pan runs when one is already in progress or Ctrl is held, but
	 * never once a drawing drag has started. Otherwise the first step fixes the start of the
	 * drawing drag and every step moves its end.
	 */
	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, ElementaryPaintable initialPaintable,
			GraphicalRules graphicalRules) {
		if ((this.lastDragPoint != null || MainFrame.getMainFrame().isCtrlDown()) && this.startDragPoint == null) {
			if (this.lastDragPoint == null) {
				this.lastDragPoint = initialPoint.getComponentPoint();
			}
			// The translation is the pixel delta since the previous step divided by the zoom
			// factor, which turns pixels into real units; moving 20 pixels right at zoom 4
			// translates by 5. Storing the current pixel position afterwards makes each step move
			// by its own delta only.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
					(-this.lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
					(-this.lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
			this.lastDragPoint = currentPoint.getComponentPoint();
			return;
		}
		
		// The start is fixed once per drag. On empty space it is the press location, snapped if
		// snapping applies. On a point it is the point itself. On a segment it is the segment's
		// nearest point to the press location, snapped along that segment first when snapping
		// applies.
		if (this.startDragPoint == null) {
			if (initialPaintable == null) {
				Point2D initialLocation = initialPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					initialLocation = ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
				}
				this.startDragPoint = initialLocation;
			}
			else if (initialPaintable instanceof com.obtevel.business.Point) {
				this.startDragPoint = (com.obtevel.business.Point)initialPaintable;
			}
			else {
				Point2D initialLocation = initialPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), initialLocation, (Segment)initialPaintable,
							graphicalRules.getZoomFactor());
				}
				this.startDragPoint = ((Segment)initialPaintable).getNearestPointOf(initialLocation);
			}
		}
		
		// The end follows the cursor. A single point under it is used as is, and a single segment
		// gives the cursor's projection onto it. With nothing or several paintables under the
		// cursor, the free location is used, grid-snapped when snapping applies.
		ElementaryPaintable[] selectablePaintables = getSelectablePaintables(currentPoint, null, graphicalRules);
		if (selectablePaintables.length == 1) {
			if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
				this.endDragPoint = (com.obtevel.business.Point)selectablePaintables[0];
			}
			else {
				Point2D currentLocation = currentPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), currentLocation,
							(Segment)selectablePaintables[0], graphicalRules.getZoomFactor());
				}
				this.endDragPoint = ((Segment)selectablePaintables[0]).getNearestPointOf(currentLocation);
			}
		}
		else {
			Point2D currentLocation = currentPoint.getRealPoint();
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
			}
			this.endDragPoint = currentLocation;
		}
	}
	
	/**
	 * Finishes a gesture. A pan simply ends. A drawing drag turns its start and end into model
	 * points, either reusing an existing point at the same spot, splitting a segment or adding a
	 * free point. It then links them when they differ and makes the end point current.
	 */
	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, ElementaryPaintable initialPaintable,
			GraphicalRules graphicalRules) {
		// Clearing lastDragPoint ends the pan; without it the next drag would keep panning even
		// without Ctrl.
		if (this.lastDragPoint != null) {
			this.lastDragPoint = null;
			return;
		}
		
		// Counts points added during this drop; it only decides whether a creation history line is
		// written when start and end coincide and no link is made.
		int createdPointsTotalCount = 0;
		
		com.obtevel.business.Point startPoint = null;
		// On empty space the start reuses an existing point equal to the drag start; the loop does
		// not stop at a match, so with several equal points the last one wins. Without a match a
		// free point is added through its own undo edit.
		if (initialPaintable == null) {
			for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
				if (point.equals(this.startDragPoint)) {
					startPoint = point;
				}
			}
			if (startPoint == null) {
				startPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(this.startDragPoint));
				createdPointsTotalCount++;
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(startPoint).do_());
			}
		}
		else if (initialPaintable instanceof com.obtevel.business.Point) {
			startPoint = (com.obtevel.business.Point)initialPaintable;
		}
		else {
			// On a segment the start reuses an existing point at the drag start, such as one of
			// the segment's ends, and otherwise splits the segment there exactly as a double click
			// would.
			for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
				if (point.equals(this.startDragPoint)) {
					startPoint = point;
				}
			}
			if (startPoint == null) {
				Segment oldSegment = (Segment)initialPaintable;
				startPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(this.startDragPoint)));
				createdPointsTotalCount++;
				Segment segment1 = new Segment(Segment.getNextValidNumber(0), oldSegment.getPoint1(), startPoint);
				Segment segment2 = new Segment(Segment.getNextValidNumber(1), oldSegment.getPoint2(), startPoint);
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(
						oldSegment, startPoint, segment1, segment2).do_());
			}
		}
		
		// The preview is cleared before the end is resolved, so paint stops drawing the dashed
		// line and no drawing drag counts as running from here on.
		this.endDragPoint = null;
		this.startDragPoint = null;
		
		// The end is resolved like a drag end but now produces model points. A single point hit is
		// reused. A single segment hit is split at the projected location unless a point already
		// sits there. Otherwise a free point at the location is reused or added.
		ElementaryPaintable[] selectablePaintables = getSelectablePaintables(finalPoint, null, graphicalRules);
		com.obtevel.business.Point endPoint = null;
		if (selectablePaintables.length == 1) {
			if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
				endPoint = (com.obtevel.business.Point)selectablePaintables[0];
			}
			else {
				Point2D finalLocation = finalPoint.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					finalLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), finalLocation,
							(Segment)selectablePaintables[0], graphicalRules.getZoomFactor());
				}
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.equals(finalLocation)) {
						endPoint = point;
					}
				}
				if (endPoint == null) {
					Segment oldSegment = (Segment)selectablePaintables[0];
					endPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
							ToolUtils.getFormattedPoint(oldSegment.getNearestPointOf(finalLocation)));
					createdPointsTotalCount++;
					Segment segment1 = new Segment(Segment.getNextValidNumber(0), oldSegment.getPoint1(), endPoint);
					Segment segment2 = new Segment(Segment.getNextValidNumber(1), oldSegment.getPoint2(), endPoint);
					MainFrame.getMainFrame().getUndoManager().addEdit(new PointOnSegmentAdditionEdit(
							oldSegment, endPoint, segment1, segment2).do_());
				}
			}
		}
		else {
			Point2D finalLocation = finalPoint.getRealPoint();
			if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
				finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
			}
			for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
				if (point.equals(finalLocation)) {
					endPoint = point;
				}
			}
			if (endPoint == null) {
				endPoint = new com.obtevel.business.Point(com.obtevel.business.Point.getNextValidNumber(0),
						ToolUtils.getFormattedPoint(finalLocation));
				createdPointsTotalCount++;
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointAdditionEdit(endPoint).do_());
			}
		}
		
		// Start and end are linked only when they differ. Releasing on the start keeps just the
		// created points, with one history line if any was created: a drag that begins and ends on
		// the same empty spot adds one point, the end lookup finds it, count is 1, and one line is
		// written.
		if (!startPoint.equals(endPoint)) {
			try {
				ToolUtils.smartlyCreateSegmentsBetweenPoints(startPoint, endPoint);
			}
			catch (ToolUtils.IllegalGeometryStateException ex) {
				JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("existe_doublon_points",
						new String[]{"%p1", ex.getPair()[0].getName(), "%p2", ex.getPair()[1].getName()}), Resource.getLabel("attention"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
		else {
			if (createdPointsTotalCount > 0) {
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_cree"));
			}
		}
		
		// The end point becomes the selection and the start of the next click link.
		MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(endPoint);
		this.veryLastSelectedPoint = endPoint;
		MainFrame.getMainFrame().updateAll();
	}
	
	/**
	 * Negative rotation zooms in by 1.1 per notch around the cursor; positive rotation zooms out
	 * by the same ratio around the panel centre. Rotation −2 scales by 1.21 at the cursor;
	 * rotation 1 scales by about 0.909 at the centre.
	 */
	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, (-wheelRotation)), point.getComponentPoint());
		}
		else {
			Dimension panelDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation),
					new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		
		// Zooming changes which real location lies under the unmoved cursor, so during a drawing
		// drag the preview end is recomputed with the same rules as a drag step.
		if (this.startDragPoint != null) {
			ElementaryPaintable[] selectablePaintables = getSelectablePaintables(point, null, graphicalRules);
			if (selectablePaintables.length == 1) {
				if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
					this.endDragPoint = (com.obtevel.business.Point)selectablePaintables[0];
				}
				else {
					Point2D currentLocation = point.getRealPoint();
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
						currentLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), currentLocation,
								(Segment)selectablePaintables[0], graphicalRules.getZoomFactor());
					}
					this.endDragPoint = ((Segment)selectablePaintables[0]).getNearestPointOf(currentLocation);
				}
			}
			else {
				Point2D currentLocation = point.getRealPoint();
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
				}
				this.endDragPoint = currentLocation;
			}
		}
	}
	
	/**
	 * Delete or Backspace, pressed with no modifier, removes the selected point with its linked
	 * segments, or the selected segment, through an undo edit. Only then is the event consumed and
	 * true returned. Before the main frame exists every key returns false.
	 */
	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				&& keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0) {
			if (selectedPaintable != null) {
				if (selectedPaintable instanceof com.obtevel.business.Point) {
					com.obtevel.business.Point point = (com.obtevel.business.Point)selectedPaintable;
					MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments())
							.do_());
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_supprime"));
					MainFrame.getMainFrame().updateAll();
					keyEvent.consume();
					return true;
				}
				if (selectedPaintable instanceof Segment) {
					Segment segment = (Segment)selectedPaintable;
					MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).do_());
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segment_supprime"));
					MainFrame.getMainFrame().updateAll();
					keyEvent.consume();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Updates the two remembered points from a selection change. A press changes nothing, and
	 * Escape forgets both, ending the polyline. A click on a point shifts the current point into
	 * lastSelectedPoint and makes the clicked one current. A click on a segment forgets both. A
	 * click on nothing shifts the current point back and leaves none current. Other sources change
	 * nothing.
	 */
	@Override
	public void processSelection(ElementaryPaintable selectedPaintable, SelectionSource selectionSource,
			GraphicalRules graphicalRules) {
		if (selectionSource == SelectionSource.MOUSE_PRESSED) {
			return;
		}
		if (selectionSource == SelectionSource.ESCAPE_KEY_PRESSED) {
			this.lastSelectedPoint = null;
			this.veryLastSelectedPoint = null;
		}
		else if (selectionSource == SelectionSource.MOUSE_CLICKED) {
			if (selectedPaintable instanceof com.obtevel.business.Point) {
				this.lastSelectedPoint = this.veryLastSelectedPoint;
				this.veryLastSelectedPoint = (com.obtevel.business.Point)selectedPaintable;
				// The shifted point may have been deleted since it was stored; it is dropped so it
				// is never linked to.
				if (!Tools.contains(Project.getProject().getPoints(), this.lastSelectedPoint)) {
					this.lastSelectedPoint = null;
				}
			}
			else if (selectedPaintable instanceof Segment) {
				this.lastSelectedPoint = null;
				this.veryLastSelectedPoint = null;
			}
			else {
				this.lastSelectedPoint = this.veryLastSelectedPoint;
				this.veryLastSelectedPoint = null;
				if (!Tools.contains(Project.getProject().getPoints(), this.lastSelectedPoint)) {
					this.lastSelectedPoint = null;
				}
			}
		}
	}
	
	/**
	 * Lists the paintables under the cursor. A previously selected paintable still under it is
	 * returned alone, so it keeps priority. Otherwise every point whose selection bounds contain
	 * the cursor is returned, and segments are examined only when no point matches, so points win
	 * over segments. The array may be empty.
	 */
	@Override
	public ElementaryPaintable[] getSelectablePaintables(ComboPoint point,
			ElementaryPaintable previouslySelectedPaintable, GraphicalRules graphicalRules) {
		if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules)
				.contains(point.getRealPoint())) {
			return new ElementaryPaintable[]{previouslySelectedPaintable};
		}
		
		SmartList<ElementaryPaintable> elementaryPaintables = new SmartList<ElementaryPaintable>();
		for (com.obtevel.business.Point dbPoint : Project.getProject().getPoints()) {
			if (dbPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				elementaryPaintables.add(dbPoint);
			}
		}
		if (!elementaryPaintables.isEmpty()) {
			return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
		}
		
		for (Segment dbSegment : Project.getProject().getSegments()) {
			if (dbSegment.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				elementaryPaintables.add(dbSegment);
			}
		}
		
		return elementaryPaintables.toArray(new ElementaryPaintable[elementaryPaintables.size()]);
	}
	
	/**
	 * Any elementary paintable may stay selected while this tool is active.
	 */
	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof ElementaryPaintable;
	}
	
	/**
	 * With Ctrl held a drag pans the view, so the selection is left unchanged when such a drag
	 * starts.
	 */
	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Paints the tool overlay in real coordinates, negating y for every drawn shape. At very high
	 * zoom a faint red disc marks the cursor. While a drawing drag runs or a point is selected, a
	 * dashed gray line previews the next segment, and each existing segment it would cross gets a
	 * cross.
	 */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		Point mousePosition = (Point)graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
		Point2D realCoordinates = null;
		if (mousePosition != null) {
			Dimension panelDimensions = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition,
					(AffineTransform)graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
					panelDimensions.width, panelDimensions.height);
		}
		
		// The disc appears only above zoom factor 2000, since 0.001 × zoom must exceed 2.
		if (0.001 * graphicalRules.getZoomFactor() > 2 && mousePosition != null) {
			g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
			g2d.fill(new Ellipse2D.Double(
					realCoordinates.getX() - 0.0011899999999999999,
					-realCoordinates.getY() - 0.0011899999999999999,
					0.0023799999999999997, 0.0023799999999999997));
		}
		
		// With no drag and no selected point there is nothing to preview.
		if (this.startDragPoint == null
				&& !(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() instanceof com.obtevel.business.Point)) {
			return;
		}
		if (mousePosition == null) {
			return;
		}
		
		Point2D p1, p2;
		if (this.startDragPoint != null) {
			p1 = this.startDragPoint;
			p2 = this.endDragPoint;
		}
		else {
			// Without a drag the preview end is resolved like a click: a single point under the
			// cursor, the projection onto a single segment, or the snapped free location. In the
			// last two cases an existing point equal to the result replaces it, so the line ends
			// on that point.
			ElementaryPaintable[] selectablePaintables = getSelectablePaintables(
					new ComboPoint(mousePosition, realCoordinates), null, graphicalRules);
			if (selectablePaintables.length == 1) {
				if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
					realCoordinates = (com.obtevel.business.Point)selectablePaintables[0];
				}
				else {
					if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
						realCoordinates = ToolUtils.getSnappedPointOnSegment(Project.getProject(),
								realCoordinates, (Segment)selectablePaintables[0], graphicalRules.getZoomFactor());
					}
					realCoordinates = ((Segment)selectablePaintables[0]).getNearestPointOf(realCoordinates);
					for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
						if (point.equals(realCoordinates)) {
							realCoordinates = point;
						}
					}
				}
			}
			else {
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					realCoordinates = ToolUtils.getSnappedPoint(Project.getProject(), realCoordinates,
							graphicalRules.getZoomFactor());
				}
				for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
					if (point.equals(realCoordinates)) {
						realCoordinates = point;
					}
				}
			}
			// The preview starts at the selected point's location.
			p1 = ((com.obtevel.business.Point)MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()).getLocation();
			p2 = realCoordinates;
		}
		
		// Dashed stroke for the preview line, then a plain stroke for the crosses drawn below.
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
				10f, new float[]{6f, 6f}, 0f, true, graphicalRules));
		g2d.setColor(Color.GRAY);
		g2d.draw(new Line2D.Double(p1.getX(), -p1.getY(), p2.getX(), -p2.getY()));
		g2d.setStroke(new AdaptiveStroke(0.8f, graphicalRules));
		
		final Line2D line = new Line2D.Double(p1, p2);
		RobustLineIntersector lineIntersector = null;
		
		// Each existing segment whose line meets the preview goes to a JTS RobustLineIntersector,
		// created only on the first hit, and its first intersection is used.
		for (Segment existingSegment : Project.getProject().getSegments()) {
			if (line.intersectsLine(new Line2D.Double(existingSegment.getPoint1(), existingSegment.getPoint2()))) {
				if (lineIntersector == null) {
					lineIntersector = new RobustLineIntersector();
				}
				lineIntersector.computeIntersection(new Coordinate(p1.getX(), p1.getY()),
						new Coordinate(p2.getX(), p2.getY()),
						new Coordinate(existingSegment.getPoint1().getX(), existingSegment.getPoint1().getY()),
						new Coordinate(existingSegment.getPoint2().getX(), existingSegment.getPoint2().getY()));
				Coordinate intersection = lineIntersector.getIntersection(0);
				// Meetings within 0.001 of either preview end in both coordinates are skipped, so
				// segments that merely share the start or end point are not marked.
				if ((Tools.areApproximatelyEqual(intersection.x, p1.getX(), 0.001)
						&& Tools.areApproximatelyEqual(intersection.y, p1.getY(), 0.001))
						|| (Tools.areApproximatelyEqual(intersection.x, p2.getX(), 0.001)
						&& Tools.areApproximatelyEqual(intersection.y, p2.getY(), 0.001))) {
					continue;
				}
				// The cross half-size is 5.5 divided by the zoom factor, so it keeps the same
				// pixel size at every zoom; at zoom 10 it spans 0.55 real units each way.
				double dist = 5.5 / graphicalRules.getZoomFactor();
				g2d.draw(new Line2D.Double(intersection.x + dist, -intersection.y + dist,
						intersection.x - dist, -intersection.y - dist));
				g2d.draw(new Line2D.Double(intersection.x + dist, -intersection.y - dist,
						intersection.x - dist, -intersection.y + dist));
			}
		}
	}
	
	/**
	 * Chooses the cursor image. It shows the pan cursor while a pan runs, or while Ctrl is held
	 * with no drawing drag. Otherwise it shows point or segment overlays for one paintable under
	 * the cursor, plural overlays for several, and grid overlays from the snap state over empty
	 * space.
	 */
	@Override
	public BufferedImage getCursorImage(ComboPoint point, ElementaryPaintable selectedPaintable, GraphicalRules graphicalRules) {
		if ((this.lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()))
				&& this.startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		
		// The selected paintable is passed so it wins when it lies under the cursor.
		ElementaryPaintable[] selectablePaintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);
		if (selectablePaintables.length == 1) {
			if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
				return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
			} else if (selectablePaintables[0] instanceof Segment) {
				Segment segment = (Segment)selectablePaintables[0];
				if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
					double gridSize = Project.getProject().getGridSize();
					// A horizontal segment lies on a grid row when its y is within 0.001 of a
					// multiple of gridSize. Both remainder tests are needed because the remainder
					// of an on-grid value can fall just below gridSize, and Math.abs covers
					// negative y. With gridSize 0.5 and y −1.4999, the remainder's magnitude is
					// 0.4999, above 0.499, so the row counts. On such a segment only snap points
					// on vertical grid lines matter.
					if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
							&& (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001
							|| Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
						// Near a crossing with a vertical grid line the full grid overlay is
						// shown; otherwise the horizontal one.
						Segment.SnappablePoint[] snappablePoints =
								Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
									@Override
									public boolean shouldSelect(Segment.SnappablePoint t) {
										return t.isOnVerticalGrid();
									}
								});
						for (Segment.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
							}
						}
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
					}
					else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
							&& (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001
							|| Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
						// Mirror of the horizontal case for a vertical segment lying on a grid
						// column; only snap points on horizontal grid lines matter.
						Segment.SnappablePoint[] snappablePoints =
								Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
									@Override
									public boolean shouldSelect(Segment.SnappablePoint t) {
										return t.isOnHorizontalGrid();
									}
								});
						for (Segment.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
							}
						}
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
					}
					else {
						// For any other segment, the snap points near the cursor decide: none
						// gives the plain segment overlay, and one gives the overlay matching its
						// horizontal and vertical grid flags.
						Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
						SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();
						for (Segment.SnappablePoint snappablePoint : snappablePoints) {
							if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
								nearSnappablePoints.add(snappablePoint);
							}
						}
						if (nearSnappablePoints.isEmpty()) {
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						}
						else if (nearSnappablePoints.size() == 1) {
							if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
								if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
									return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
								}
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
							}
							if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
						}
						// Several near snap points are reduced to the closest one by a linear
						// search; on equal distances the earlier one is kept.
						double distance = nearSnappablePoints.get(0).distance(point.getRealPoint());
						Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
						for (int i = 1; i < nearSnappablePoints.size(); i++) {
							Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
							double currentDistance = currentSnappablePoint.distance(point.getRealPoint());
							if (currentDistance < distance) {
								distance = currentDistance;
								nearestSnappablePoint = currentSnappablePoint;
							}
						}
						if (nearestSnappablePoint.isOnHorizontalGrid()) {
							if (nearestSnappablePoint.isOnVerticalGrid()) {
								return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
							}
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
						}
						if (nearestSnappablePoint.isOnVerticalGrid()) {
							return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
						}
						return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
					}
				}
				else {
					return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
				}
			}
		} else if (selectablePaintables.length >= 2) {
			// The first entry decides; getSelectablePaintables never mixes points with segments,
			// so several points give the points overlay and several segments the segments overlay.
			if (selectablePaintables[0] instanceof com.obtevel.business.Point) {
				return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
			} else if (selectablePaintables[0] instanceof Segment) {
				return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
			}
		}
		
		// Selon les propriétés d'aimantage de la grille, on affiche différemment le curseur.
		if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
				&& !MainFrame.getMainFrame().isShiftDown()) {
			// Index 0 of the result selects the horizontal overlay, index 1 the vertical one, and
			// both together the full grid overlay.
			boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(),
					graphicalRules.getZoomFactor());
			if (pointNearTheGrid[0]) {
				if (pointNearTheGrid[1]) {
					return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
				}
				return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
			} else if (pointNearTheGrid[1]) {
				return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
			}
			// Snapping is on but the cursor is near no grid line, so only the plain drawing cursor
			// is shown.
			return Image.getImage("draw_cursor.png");
		}
		return Image.getImage("draw_cursor.png");
	}
	
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("draw_geometry_icon.png");
	}
	
	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_creation_geometrie_tip");
	}
	
	/**
	 * Takes a Tool rather than an Object; any two instances of this tool count as equal.
	 */
	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof GeometryCreationTool;
	}
	
	/**
	 * On activation a selected point becomes the current point, so drawing continues from it. With
	 * nothing selected the current point is cleared. A selected segment leaves the remembered
	 * state unchanged, and lastSelectedPoint is never touched here.
	 */
	@Override
	public void load() {
		Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if (selectedPaintable instanceof com.obtevel.business.Point) {
			this.veryLastSelectedPoint = (com.obtevel.business.Point)selectedPaintable;
		}
		else if (selectedPaintable == null) {
			this.veryLastSelectedPoint = null;
		}
	}
	
	/**
	 * Nothing is released on deactivation; the remembered points and drag fields keep their
	 * values.
	 */
	@Override
	public void unload() {}
}
