/*
 * Stands in where a Paintable is required but nothing should appear. Painting does nothing, bounds
 * and selection area keep it out of lasso and click selection, its name and pretty string are
 * empty, and it always counts as valid with no check points.
 */
package com.obtevel.business;

import com.obtevel.gui.GraphicalRules;
import com.tscommon.GraphicalBounds;
import com.tscommon.SecureArea;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link NullPaintable} is a implementation of the {@link Paintable} interface that does not paint anything and can be used as a placeholder.
 * 
 */
public final class NullPaintable implements Paintable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Paintable#paint(java.awt.Graphics2D, com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Paintable#getGraphicalBounds(com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
		// Cet objet ne doit pas être capturé via le lasso
		return new GraphicalBounds(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Paintable#getSelectionBounds(com.obtevel.gui.GraphicalRules)
	 */
	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules) {
		// Ne doit pas être cliqué via le clic
		return new SecureArea();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Paintable#getPrettyString()
	 */
	@Override
	public String getPrettyString() {
		// Empty text, so it adds nothing where pretty strings are shown.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Checkable#getName()
	 */
	@Override
	public String getName() {
		// Empty name, matching the empty pretty string.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obtevel.business.Checkable#isValid()
	 */
	@Override
	public boolean isValid() {
		// Always valid, so a check never flags it.
		return true;
	}

	// On cache toutes les erreurs de cet objet !
	@Override
	public Set<CheckPoint> getCheckPointsToCheck() {
		// A new empty set on each call, so a caller adding to it changes nothing shared.
		return new LinkedHashSet<>();
	}

}
