/*
 * Checks two static helpers of GraphicalPanel with no window shown. One is the transform that fits
 * given bounds into a panel and converts pixels back to real coordinates; the other is number
 * parsing from user text.
 */
package com.obtevel.gui;

import static org.junit.Assert.assertEquals;

import com.tscommon.GraphicalBounds;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import org.junit.Test;

public class GraphicalPanelTest {

	/** Zoom to bounds: the bounds fill the limiting side, centred, with y upwards. */
	@Test
	public void zoomToBoundsCentresAndFlipsY() {
		// The bounds span 40 units in x and 10 in y, as the centre (20, 5) shows. Fitting them in
		// 400 × 300 allows 400 / 40 = 10 px per unit across and 300 / 10 = 30 px per unit down, so
		// the limit is 10. The 300 px of height then cover 30 units centred on y = 5, and the top
		// edge is at 5 + 15 = 20.
		GraphicalBounds bounds = new GraphicalBounds(0, 40, 0, 10);
		AffineTransform at = GraphicalPanel.calculateAffineTransform(400, 300, bounds);
		Point2D centre = GraphicalPanel.getRealCoordinates(new Point(200, 150), at, 400, 300);
		assertEquals(20, centre.getX(), 1e-9);
		assertEquals(5, centre.getY(), 1e-9);
		Point2D topLeft = GraphicalPanel.getRealCoordinates(new Point(0, 0), at, 400, 300);
		assertEquals(0, topLeft.getX(), 1e-9);
		assertEquals(5 + 15, topLeft.getY(), 1e-9);
	}

	@Test
	public void smartParseAcceptsCommaAndFortranExponent() {
		// Surrounding spaces are ignored, a comma counts as the decimal point and D as the
		// exponent letter: 1,5D3 gives 1500. The integer parser rounds, so "2.6" gives 3.
		assertEquals(1.5e3, GraphicalPanel.smartParseDouble(" 1,5D3 "), 1e-9);
		assertEquals(3, GraphicalPanel.smartParseInteger("2.6"));
	}
}
