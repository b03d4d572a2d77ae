package com.obtevel.business;

import com.obtevel.gui.GraphicalRules;
import com.tscommon.GraphicalBounds;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A {@link Paintable} is an object that can be painted.
 * 
 */
public interface Paintable extends Checkable {

	/**
	 * Paints the {@link Paintable}.
	 * 
	 * @param g2d the Graphics2D on which to paint.
	 * @param graphicalRules the graphical rules.
	 */
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules);

	/**
	 * @param graphicalRules the graphical rules.
	 * @return the graphical bounds.
	 */
	public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules);

	/**
	 * @param graphicalRules the graphical rules.
	 * @return the area to test for mouse selection.
	 */
	public Shape getSelectionBounds(GraphicalRules graphicalRules);

	/**
	 * @return this object useful information to be displayed in the checker table.
	 */
	public String getPrettyString();

}
