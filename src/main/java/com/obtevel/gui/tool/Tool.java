/*
 * Defines the contract for an interactive editing tool, typed by the kind of Paintable it acts on.
 * Mouse, wheel and key handlers each receive a ComboPoint pairing screen and model coordinates,
 * the currently selected paintable and the GraphicalRules. Selection runs in two steps:
 * getSelectablePaintables offers the candidates under a point, then processSelection is told which
 * one was chosen and which SelectionSource caused it. load and unload bracket the period during
 * which the tool is the selected one, and SEPARATOR_TOOL is a built-in tool that reacts to
 * nothing.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.gui.GraphicalRules;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public interface Tool<P extends Paintable> {

	/**
	 * An inert tool that ignores every event. It returns no selectable paintables, no cursor image
	 * and no icon, so callers must accept null from getCursorImage and getIcon. Only its tooltip
	 * carries a value.
	 */
	static Tool SEPARATOR_TOOL = new Tool<NullPaintable>() {

		@Override
		public void processMouseClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		}

		@Override
		public void processMouseDoubleClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {			
		}

		@Override
		public void processMouseRightClicked(ComboPoint point, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {
		}

		@Override
		public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {			
		}

		@Override
		public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {			
		}

		@Override 
		public void processMouseWheelMoved(ComboPoint point, int wheelRotation, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {
		}

		// Returning false leaves every key event unconsumed, so the event keeps flowing to other
		// listeners.
		@Override
		public boolean processKeyEvent(KeyEvent keyEvent, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {
			return false;
		}

		@Override
		public void processSelection(NullPaintable selecteNullPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
		}

		@Override
		public NullPaintable[] getSelectablePaintables(ComboPoint point, NullPaintable previouslySelectedPaintable, GraphicalRules graphicalRules) {
			// An empty array rather than null, so callers can iterate the result without a null
			// check.
			return new NullPaintable[0];
		}

		@Override
		public boolean shouldRemainSelected(Paintable paintable) {
			return false;
		}

		@Override
		public boolean shouldUpdateSelectionWhenStartingDrag() {
			return false;
		}

		@Override
		public void paint(Graphics2D g2, GraphicalRules graphicalRules) {
		}

		@Override
		public BufferedImage getCursorImage(ComboPoint comboPoint, NullPaintable selecteNullPaintable, GraphicalRules graphicalRules) {
			return null;
		}

		@Override
		public ImageIcon getIcon() {
			return null;
		}

		@Override
		public String getTooltip() {
			return "Separator";
		}

		// Equality is identity: only the SEPARATOR_TOOL instance itself matches.
		@Override
		public boolean equals(Tool tool) {
			return tool == SEPARATOR_TOOL;
		}

		@Override
		public void load() {			
		}

		@Override
		public void unload() {			
		}
	};

	/**
	 * The point arrives already resolved into both pixel and model coordinates, so implementations
	 * need not convert it again.
	 */
	public void processMouseClicked(ComboPoint point, P selectedPaintable, GraphicalRules graphicalRules);

	public void processMouseDoubleClicked(ComboPoint point, P selectedPaintable, GraphicalRules graphicalRules);

	public void processMouseRightClicked(ComboPoint point, P selectedPaintable, GraphicalRules graphicalRules);

	/**
	 * Called repeatedly while dragging; initialPoint stays at the press location and currentPoint
	 * follows the mouse.
	 */
	public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, P selectedPaintable, GraphicalRules graphicalRules);

	/**
	 * Ends the drag begun in processMouseDragged, with the same initialPoint and the point where
	 * the button was released.
	 */
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, P selectedPaintable, GraphicalRules graphicalRules);

	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, P selectedPaintable, GraphicalRules graphicalRules);

	/**
	 * @return true if the event should be consumed
	 */
	public boolean processKeyEvent(KeyEvent keyEvent, P selectedPaintable, GraphicalRules graphicalRules);

	public void processSelection(P selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules);

	/**
	 * Returns the paintables that could be selected at the point; the previous selection is passed
	 * in so an implementation can take it into account.
	 */
	public P[] getSelectablePaintables(ComboPoint point, P previouslySelectedPaintable, GraphicalRules graphicalRules);

	public boolean shouldRemainSelected(Paintable paintable);

	/**
	 * Tells the caller whether to recompute the selection at the start of a drag before forwarding
	 * drag events.
	 */
	public boolean shouldUpdateSelectionWhenStartingDrag();

	public void paint(Graphics2D g2, GraphicalRules graphicalRules);

	public BufferedImage getCursorImage(ComboPoint comboPoint, P selectedPoint, GraphicalRules graphicalRules);

	public ImageIcon getIcon();

	public String getTooltip();

	/**
	 * Because the parameter is a Tool, this overloads rather than overrides Object.equals, so
	 * hash-based collections and calls through Object do not use it.
	 */
	public boolean equals(Tool<?> tool);

	/**
	 * Called when the tool is selected
	 */
	public void load();

	/**
	 * Called when the tool is deselected
	 */
	public void unload();

	/**
	 * Tells processSelection what caused the selection change, including a keyboard escape as well
	 * as the mouse gestures.
	 */
	enum SelectionSource {
		MOUSE_PRESSED,
		MOUSE_CLICKED,
		MOUSE_DRAGGED,
		ESCAPE_KEY_PRESSED
	}

	/**
	 * Carries one location in two coordinate systems: the integer pixel position inside the
	 * component and the double-precision model position.
	 */
	class ComboPoint {

		private final Point componentPoint;
		private final Point2D realPoint;

		public ComboPoint(Point componentPoint, Point2D realPoint) {
			this.componentPoint = componentPoint;
			this.realPoint = realPoint;
		}

		public Point getComponentPoint() {
			return componentPoint;
		}

		public Point2D getRealPoint() {
			return realPoint;
		}

		@Override
		public String toString() {
			// Both coordinates are dereferenced here, so a ComboPoint built with a null part fails
			// only when printed.
			return "["+componentPoint.toString() + "," + realPoint.toString()+"]";
		}
	}
}
