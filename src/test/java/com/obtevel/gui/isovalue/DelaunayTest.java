/*
 * Exercises the code behind isovalue maps. One test inserts points into the triangulation and
 * checks the vertices and total area of the triangles it returns. The other checks which colour a
 * three-colour scale over 0 to 1 picks for a value.
 */
package com.obtevel.gui.isovalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tscommon.RainbowManager;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class DelaunayTest {

	/** A square gives two triangles over its four corners; a repeated point is ignored. */
	@Test
	public void squareGivesTwoTrianglesOfTheInsertedPoints() {
		Delaunay delaunay = new Delaunay();
		Point2D[] corners = {new Point2D.Double(0, 0), new Point2D.Double(1, 0), new Point2D.Double(1, 1), new Point2D.Double(0, 1)};
		for (Point2D corner : corners) {
			delaunay.insertPoint(corner, null);
		}
		// Inserting (1, 1) again must not add a vertex, which the later counts of 2 triangles and
		// 4 distinct points catch.
		delaunay.insertPoint(new Point2D.Double(1, 1), null);
		Set<Point2D> used = new HashSet<Point2D>();
		double area = 0;
		for (Point2D[] t : delaunay.computeTriangles()) {
			for (Point2D p : t) {
				used.add(p);
			}
			// Half the absolute cross product of two edge vectors is a triangle's area, and the
			// two halves of the unit square must add up to 1.
			area += Math.abs((t[1].getX() - t[0].getX()) * (t[2].getY() - t[0].getY()) - (t[2].getX() - t[0].getX()) * (t[1].getY() - t[0].getY())) / 2;
		}
		assertEquals(2, delaunay.computeTriangles().size());
		// Point2D equality compares coordinates, so the HashSet counts distinct positions.
		assertEquals(4, used.size());
		assertEquals(1, area, 1e-9);
	}

	/** The isovalue colour scale gives each value the colour of the band it lies in. */
	@Test
	public void rainbowScaleColoursByBand() {
		RainbowManager scale = new RainbowManager(new Color[]{Color.BLUE, Color.GREEN, Color.RED}, 0, 1);
		assertEquals(Color.BLUE.getRGB(), scale.getColorForValue(0.25, true).getRGB());
		assertEquals(Color.GREEN.getRGB(), scale.getColorForValue(0.75, true).getRGB());
		// assertSame requires the very same Color object for two values in one band, not just an
		// equal colour.
		assertSame(scale.getColorForValue(0.5, true), scale.getColorForValue(0.6, true));
	}
}
