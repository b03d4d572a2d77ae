/*
 * Lets the user edit a selected linear load on the graphical panel. Dragging the tail turns the
 * load (only its angle changes), dragging anywhere else on it moves its point, snapped to a single
 * segment or to the grid. Ctrl-drag, or a drag with nothing selected, pans the view. Drops become
 * undoable edits plus a history line; Delete or Backspace removes the load.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.LoadPropertyPanel;
import com.obtevel.gui.undo.IndependantObtevelEdit;
import com.obtevel.gui.undo.LinearLoadDeletionEdit;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Per-gesture state lives in the fields below. The drag calls fill them, paint and getCursorImage
 * read them, and the drop clears all of them before it decides whether to commit.
 */
public class LinearLoadModificationTool implements Tool<LinearLoad> {

	/**
	 * MOVE_HEAD translates the whole load and keeps its tail offset. MODIFY_TAIL keeps the head
	 * fixed and commits only a new angle.
	 */
	private static enum DragType {MOVE_HEAD, MODIFY_TAIL};

	/** Grab point in real coordinates; non-null only while a load drag is under way. */
	private Point2D startDragPoint = null;
	/** Snapped target: the new head for MOVE_HEAD, the snapped mouse for MODIFY_TAIL. */
	private Point2D endDragPoint = null;
	/**
	 * Set on the first load-drag event and kept until the drop, so a gesture cannot switch between
	 * moving and turning partway through.
	 */
	private DragType dragType = null;
	/** Pixel position of the previous pan step; non-null only while panning. */
	private Point lastDragPoint = null;

	public LinearLoadModificationTool() {
	}

	@Override
	public void processMouseClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
	}

	/**
	 * Snapping needs the project setting on and Shift released, so holding Shift gives free
	 * placement for that gesture.
	 */
	private static boolean shouldSnapToGrid() {
		return Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown();
	}

	/** Head candidate snapped onto the single segment under it, else to the grid. */
	private static Point2D snapHead(Point2D head, GraphicalRules graphicalRules) {
		// Collects the segments whose zoom-dependent selection bounds contain the head. Only
		// exactly one hit attaches the head to a segment; zero or overlapping segments fall back
		// to plain grid snapping.
		SmartList<Segment> segments = new SmartList<Segment>();
		for (Segment segment : Project.getProject().getSegments()) {
			if (segment.getSelectionBounds(graphicalRules).contains(head)) {
				segments.add(segment);
			}
		}
		if (segments.size() == 1) {
			if (shouldSnapToGrid()) {
				head = ToolUtils.getSnappedPointOnSegment(Project.getProject(), head, segments.get(0), graphicalRules.getZoomFactor());
			}
			// This projection runs whether or not grid snapping applied, so the returned head is
			// always the segment's nearest point to the candidate.
			return segments.get(0).getNearestPointOf(head);
		}
		if (shouldSnapToGrid()) {
			head = ToolUtils.getSnappedPoint(Project.getProject(), head, graphicalRules.getZoomFactor());
		}
		return head;
	}

	/**
	 * Requires startDragPoint and dragType to be set. For MOVE_HEAD the mouse's offset from the
	 * grab point is added to the current head before snapHead settles it: head (10,5), grab (12,6)
	 * and mouse (20,8) give the candidate (18,7). A tail drag uses the mouse point itself,
	 * grid-snapped.
	 */
	private Point2D computeEndPoint(Point2D current, LinearLoad load, GraphicalRules graphicalRules) {
		if (dragType == DragType.MOVE_HEAD) {
			return snapHead(new Point2D.Double(load.getPointX() - startDragPoint.getX() + current.getX(),
			        load.getPointY() - startDragPoint.getY() + current.getY()), graphicalRules);
		}
		if (shouldSnapToGrid()) {
			return ToolUtils.getSnappedPoint(Project.getProject(), current, graphicalRules.getZoomFactor());
		}
		return current;
	}

	/** Angle in degrees from the head to the given point, flipped by 180° when the stage's q is negative. */
	private static double computeAngle(LinearLoad load, Point2D tail) {
		// getAbsoluteAngle gives radians, and 180/PI turns them into degrees. With a negative q on
		// the current stage, 180 is added, so 30 degrees is stored as 210.
		double angle = AbstractPoint.getAbsoluteAngle(load.getPoint(), tail) * 180.0 / Math.PI;
		if (load.getRealQForStage(Project.getProject().getCurrentStage()) < 0.0) {
			angle += 180.0;
		}
		// Java's % keeps the dividend's sign, so the check below moves negative results into the
		// range 0 to 360: -90 becomes 270, and 510 becomes 150.
		angle = angle % 360.0;
		if (angle < 0.0) {
			angle += 360.0;
		}
		return angle;
	}

	@Override
	public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// Pans only while no load drag has started, so pressing Ctrl partway through a move does
		// not turn the gesture into a pan.
		if ((selectedPaintable == null || MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null) {
			if (lastDragPoint == null) {
				lastDragPoint = initialPoint.getComponentPoint();
			}
			// The pixel change since the previous step is divided by the zoom factor to give real
			// units: 30 pixels at zoom 10 translates by 3. lastDragPoint is then moved forward so
			// that no pixel is counted twice.
			MainFrame.getMainFrame().getGraphicalPanel().translate(
			        (-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
			        (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
			lastDragPoint = currentPoint.getComponentPoint();
			return;
		}
		if (startDragPoint == null) {
			// The test uses the press point, not the current mouse position, so where the gesture
			// began decides between turning and moving.
			if (selectedPaintable.getSelectionBounds(graphicalRules, LinearLoad.SelectionType.JUST_THE_TAIL).contains(initialPoint.getRealPoint())) {
				startDragPoint = selectedPaintable.getTailPoint(graphicalRules);
				dragType = DragType.MODIFY_TAIL;
			} else {
				// The raw press point serves as the grab point. It is not projected onto the load,
				// and computeEndPoint uses only its offset.
				startDragPoint = initialPoint.getRealPoint();
				dragType = DragType.MOVE_HEAD;
			}
		}
		// Recomputed on every event, since the snapped target depends on the current mouse
		// position and zoom.
		endDragPoint = computeEndPoint(currentPoint.getRealPoint(), selectedPaintable, graphicalRules);
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// State is copied into locals and the fields are cleared before any return, so the next
		// gesture always starts clean.
		DragType tempDragType = dragType;
		boolean wasPanning = lastDragPoint != null;
		boolean wasDragging = startDragPoint != null;
		Point2D finalLocation = null;
		if (wasDragging && selectedPaintable != null) {
			// Recomputed from the drop point with the same snapping as the preview, instead of
			// reusing endDragPoint.
			finalLocation = computeEndPoint(finalPoint.getRealPoint(), selectedPaintable, graphicalRules);
		}
		startDragPoint = null;
		endDragPoint = null;
		dragType = null;
		lastDragPoint = null;
		// Nothing is committed after a pan, or when no load drag began, such as a press and
		// release with no drag event.
		if (selectedPaintable == null || wasPanning || finalLocation == null) {
			return;
		}
		if (tempDragType == DragType.MOVE_HEAD) {
			// do_() applies the move, and the edit it returns is what the undo manager stores.
			MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadMoveEdit(selectedPaintable, finalLocation).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_deplacee"));
		} else {
			// The angle runs from the load's current point to the snapped drop point, including
			// the 180-degree flip for negative q.
			MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAngleEdit(selectedPaintable, computeAngle(selectedPaintable, finalLocation)).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_modifiee"));
		}
		// Reached only after an edit was committed.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// Each notch scales by 1.1. Negative rotation zooms in around the mouse (-2 gives 1.21);
		// positive rotation zooms out around the panel centre (1 gives about 0.909).
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation),
			        new Point(panelDimension.width / 2, panelDimension.height / 2));
		}
		// Zooming changes the segment bounds and the grid snapping, so an active drag's target is
		// recomputed at the wheel position.
		if (startDragPoint != null && selectedPaintable != null) {
			endDragPoint = computeEndPoint(point.getRealPoint(), selectedPaintable, graphicalRules);
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// Does nothing and reports the key as unhandled until the main frame exists.
		if (!MainFrame.isMainFrameInitialized()) {
			return false;
		}
		// Only an unmodified Delete or Backspace press with a load selected is handled; every
		// other key is left for other handlers.
		if (!((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		        && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0 && selectedPaintable != null)) {
			return false;
		}
		MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(selectedPaintable).do_());
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_supprimee"));
		MainFrame.getMainFrame().updateAll();
		// Consumed so no other listener also acts on this key press.
		keyEvent.consume();
		return true;
	}

	@Override
	public void processSelection(LinearLoad selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
		MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(selectedPaintable));
	}

	@Override
	public LinearLoad[] getSelectablePaintables(ComboPoint point, LinearLoad previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// The already selected load wins when the point is on it, so overlapping loads cannot take
		// the selection. Otherwise every load under the point is returned, possibly none.
		if (previouslySelectedPaintable != null
		        && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
			return new LinearLoad[] {previouslySelectedPaintable};
		}
		SmartList<LinearLoad> loads = new SmartList<LinearLoad>();
		for (LinearLoad load : Project.getProject().getLoads(LinearLoad.class)) {
			if (load.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
				loads.add(load);
			}
		}
		return loads.toArray(new LinearLoad[loads.size()]);
	}

	@Override
	public boolean shouldRemainSelected(Paintable paintable) {
		return paintable instanceof LinearLoad;
	}

	@Override
	public boolean shouldUpdateSelectionWhenStartingDrag() {
		// With Ctrl held the selection is left unchanged at drag start, so a Ctrl-drag pans
		// without reselecting.
		return !(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown());
	}

	/** Dashed gray preview of the moved or turned load, drawn with y negated. */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Nothing is drawn until a load drag has produced a target.
		if (startDragPoint == null || endDragPoint == null) {
			return;
		}
		LinearLoad load = (LinearLoad) graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);
		if (load == null) {
			return;
		}
		g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] {6, 6}, 0, true, graphicalRules));
		g2d.setColor(Color.GRAY);
		// Dividing by the zoom keeps the head circle 3.5 pixels in radius at any zoom.
		double radius = 3.5 / graphicalRules.getZoomFactor();
		Point2D tail = load.getTailPoint(graphicalRules);
		if (dragType == DragType.MOVE_HEAD) {
			// The tail keeps its offset from the head (new tail = tail - head + new head), then y
			// is negated. Head (10,5), tail (8,5) and new head (18,7) give a tail at (16,7), drawn
			// at (16,-7).
			Point2D head = new Point2D.Double(endDragPoint.getX(), -endDragPoint.getY());
			Point2D newTail = new Point2D.Double(tail.getX() - load.getPointX() + endDragPoint.getX(),
			        -(tail.getY() - load.getPointY() + endDragPoint.getY()));
			g2d.draw(new Line2D.Double(head, newTail));
			g2d.draw(new Ellipse2D.Double(head.getX() - radius, head.getY() - radius, 2 * radius, 2 * radius));
		} else {
			// The preview keeps the current length and shows only the new direction; sin is
			// subtracted because drawing y is negated.
			double length = load.getPoint().distance(tail);
			double angle = AbstractPoint.getAbsoluteAngle(load.getPoint(), endDragPoint);
			Point2D head = new Point2D.Double(load.getPointX(), -load.getPointY());
			g2d.draw(new Line2D.Double(head, new Point2D.Double(head.getX() + length * Math.cos(angle),
			        head.getY() - length * Math.sin(angle))));
		}
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, LinearLoad selectedPaintable, GraphicalRules graphicalRules) {
		// A pan in progress, or Ctrl held with no load drag, shows the pan cursor.
		if ((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null) {
			return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
		}
		if (startDragPoint != null) {
			return Image.getImage("move_cursor.png");
		}
		// Before any drag, the overlay shows whether the press would hit one load or several.
		LinearLoad[] loads = getSelectablePaintables(point, selectedPaintable, graphicalRules);
		if (loads.length == 1) {
			return Image.getImage("move_cursor.png", "linear_load_layered_cursor.png");
		} else if (loads.length >= 2) {
			return Image.getImage("move_cursor.png", "linear_loads_layered_cursor.png");
		}
		return Image.getImage("move_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("linear_loads_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_charge_lineaire_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		return anotherTool instanceof LinearLoadModificationTool;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}

	/** Undoable move of a linear load's point. */
	private static class LinearLoadMoveEdit extends IndependantObtevelEdit {
		/**
		 * oldPoint is copied at construction, so the edit must be created before do_() changes the
		 * load.
		 */
		private final LinearLoad load;
		private final Point2D oldPoint;
		private final Point2D newPoint;

		LinearLoadMoveEdit(LinearLoad load, Point2D newPoint) {
			this.load = load;
			this.oldPoint = new Point2D.Double(load.getPointX(), load.getPointY());
			this.newPoint = new Point2D.Double(newPoint.getX(), newPoint.getY());
		}

		public void undo() throws CannotUndoException {
			if (!canUndo()) {
				throw new CannotUndoException();
			}
			// done is cleared before the restore and set after the apply, which keeps canUndo and
			// canRedo in step.
			done = false;
			load.setPoint(oldPoint);
		}

		public void redo() throws CannotRedoException {
			if (!canRedo()) {
				throw new CannotRedoException();
			}
			load.setPoint(newPoint);
			done = true;
		}

		public String getPresentationName() {
			return Resource.getLabel("charge_lineaire_deplacee");
		}
	}

	/** Undoable change of a linear load's angle, in degrees. */
	private static class LinearLoadAngleEdit extends IndependantObtevelEdit {
		private final LinearLoad load;
		private final double oldAngle;
		private final double newAngle;

		LinearLoadAngleEdit(LinearLoad load, double newAngle) {
			this.load = load;
			// Read at construction, so this is the angle from before do_() runs.
			this.oldAngle = load.getAngle();
			this.newAngle = newAngle;
		}

		public void undo() throws CannotUndoException {
			if (!canUndo()) {
				throw new CannotUndoException();
			}
			done = false;
			load.setAngle(oldAngle);
		}

		public void redo() throws CannotRedoException {
			if (!canRedo()) {
				throw new CannotRedoException();
			}
			load.setAngle(newAngle);
			done = true;
		}

		public String getPresentationName() {
			return Resource.getLabel("charge_lineaire_modifiee");
		}
	}
}
