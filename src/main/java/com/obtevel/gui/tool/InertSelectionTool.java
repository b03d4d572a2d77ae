/*
 * Tool that changes nothing in the project: dragging pans the view, the wheel and a double click
 * zoom it. It is offered where a node has nothing to draw or pick, and is the base of the tools
 * that only set one location by a click.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.NullPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.tscommon.Resource;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The only state is lastDragPoint, which the drag and drop callbacks share to turn one drag into a
 * series of small pans.
 */
public class InertSelectionTool implements Tool<NullPaintable> {
	/**
	 * Previous component-space drag position, null outside a drag.
	 */
	protected Point lastDragPoint = null;

	@Override
	public void processMouseClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	public void processMouseDoubleClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// A double click doubles the zoom, keeping the clicked component point fixed.
		MainFrame.getMainFrame().getGraphicalPanel().scale(2, point.getComponentPoint());
	}

	@Override
	public void processMouseRightClicked(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
	}

	@Override
	synchronized public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// The first drag event has no earlier position, so the pan starts from the press point
		// rather than losing the first movement.
		if (lastDragPoint == null) {
			lastDragPoint = initialPoint.getComponentPoint();
		}
		// The pixel movement since the last event is divided by the zoom factor to give drawing
		// units: a 20-pixel move at zoom 2 pans by 10.
		MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX()+currentPoint.getComponentPoint().getX())/graphicalRules.getZoomFactor(),  (-lastDragPoint.getY()+currentPoint.getComponentPoint().getY())/graphicalRules.getZoomFactor());
		// Only the step since the previous event is applied each time, so the pans add up to the
		// whole drag.
		lastDragPoint = currentPoint.getComponentPoint();
	}

	@Override
	public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// Clearing the point ends the drag, so the next drag starts fresh from its own press point
		// and the cursor returns to the selection image.
		lastDragPoint = null;
	}

	@Override
	public void processMouseWheelMoved(ComboPoint point, int wheelRotation, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// A negative rotation zooms in around the pointer by 1.1 per notch: two notches scale by
		// 1.21.
		if (wheelRotation < 0) {
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
		} else {
			// A positive rotation zooms out around the centre of the paint zone instead: three
			// notches on an 800x600 zone scale by 1/1.331 around (400, 300).
			Dimension panelDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
			MainFrame.getMainFrame().getGraphicalPanel().scale(1/Math.pow(1.1, wheelRotation), new Point((int)(panelDimension.getWidth()/2), (int)(panelDimension.getHeight()/2)));
		}
	}

	@Override
	public boolean processKeyEvent(KeyEvent keyEvent, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// No key is handled; false is returned for every event.
		return false;
	}

	@Override
	public void processSelection(NullPaintable selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
	}

	@Override
	public NullPaintable[] getSelectablePaintables(ComboPoint point, NullPaintable previouslySelectedPaintable, GraphicalRules graphicalRules) {
		// The empty array leaves nothing for a click to pick.
		return new NullPaintable[] {};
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
	public void load() {
	}

	@Override
	public void unload() {
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
	}

	@Override
	public BufferedImage getCursorImage(ComboPoint point, NullPaintable selectedPaintable, GraphicalRules graphicalRules) {
		// The move cursor shows only between the first drag event and the drop.
		if (lastDragPoint != null) {
			return Image.getImage("move_cursor.png");
		}
		return Image.getImage("select_cursor.png");
	}

	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("select_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_selection_tip");
	}

	@Override
	public boolean equals(Tool<?> anotherTool) {
		// Any instance of the same class counts as the same tool.
		return anotherTool != null && anotherTool.getClass() == getClass();
	}
}
