/*
 * Represents a closed region as an outer ring of Segment objects plus zero or more inner rings
 * that are cut out as holes, and turns those rings into Java2D areas for surface measurement,
 * painting and selection. The constructor rotates every ring so the segment with the smallest name
 * comes first, which lets equals compare rings position by position. For approximate comparison,
 * areas are rebuilt as JTS polygons whose collinear edges are merged and whose rings get a
 * canonical start vertex and direction. Painting, bounds and change tracking all read the shared
 * Project.getProject() instance and its current stage, and the nested importer rebuilds a polygon
 * from the XML that getXMLForm writes.
 */
package com.obtevel.business;

import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Hatching;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ring arrays are fixed at construction; only the name and the comment list change afterwards,
 * and setName and the comment methods report such changes to the project.
 */
public class Polygon implements Comparable<Polygon>, Commentable, XMLExportable2<Polygon, Polygon.PolygonImporter>, Activable {

	private String name;
	/**
	 * Outer boundary, stored in rotated order; getPolygon expects consecutive entries, and the
	 * last with the first, to share an endpoint object.
	 */
	private final Segment[] segments;
	/**
	 * One array per hole, each rotated like the outer ring, with the list of holes itself rotated
	 * as well; may be empty but not null.
	 */
	private final Segment[][] innerSegments;

	/**
	 * Comments attached to this polygon, in display order; the importer fills it directly.
	 */
	private final SmartList<Comment> comments;

	/**
	 * A rotation by zero quarter turns is the identity transform, so path iterators built with it
	 * return the area's coordinates unchanged.
	 */
	private static final AffineTransform IDENTITY = AffineTransform.getQuadrantRotateInstance(0);

	/**
	 * Orders larger surfaces first: surfaces 10 and 4 give -1, so the 10 comes before the 4. Equal
	 * or identical polygons return 0 before any area is computed, and different polygons with the
	 * same surface also give 0.
	 */
	public static final Comparator<Polygon> SURFACE_COMPARATOR = new Comparator<Polygon>() {
		@Override
		public int compare(Polygon o1, Polygon o2) {
			if(o1 == o2 || o1.equals(o2)) return 0;

			double surface1 = o1.getSurface();
			double surface2 = o2.getSurface();

			if(surface1 > surface2) return -1;
			if(surface2 > surface1) return +1;

			return 0;
		}
	};

	/**
	 * Orders points by x, then by y when the x values are approximately equal within 0.001.
	 * Coordinates are scaled by 1000 and truncated to int before subtracting, so (1.2, 5.0)
	 * against (1.2004, 3.0) falls to the y test and gives 5000 - 3000 = 2000, placing the second
	 * point first.
	 */
	public static final Comparator<Point2D> POINT_COORDINATE_COMPARATOR = new Comparator<Point2D>() {
		@Override
		public int compare(Point2D o1, Point2D o2) {
			if (Tools.areApproximatelyEqual(o1.getX(), o2.getX(), 0.001)) {
				return ((int) (o1.getY() * 1000.0)) - ((int) (o2.getY() * 1000.0));
			}
			return ((int) (o1.getX() * 1000.0)) - ((int) (o2.getX() * 1000.0));
		}
	};

	/**
	 * Fill used when a polygon has no soil-layer colour to show, and the background of the
	 * selection hatching.
	 */
	private static final Color TRANSPARENT_WHITE = Tools.getAlphaizedColor(Color.WHITE);
	private static final Color TRANSLUCENT_RED = Tools.getAlphaizedColor(Color.RED, 80);

	/**
	 * Alpha applied to a soil layer's colour when the paint mode is COLORS.
	 */
	public static final int PAINT_ALPHA_VALUE = 180;

	/**
	 * Validation runs in order: null name, null outer array, any null outer segment, then fewer
	 * than three outer segments. innerSegments must not be null (an empty array means no holes),
	 * because the two-dimensional sortSegments reads its length.
	 */
	public Polygon(String name, Segment[] segments, Segment[][] innerSegments) {
		if(name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;

		if(segments == null) throw new IllegalArgumentException("Segments must be not null");
		for(Segment segment : segments) {
			if(segment == null) throw new IllegalArgumentException("Segment must be not null");
		}
		if(segments.length < 3) {
			throw new IllegalArgumentException("A polygon must be created with at least three segments");
		}
		// Rotation keeps the cyclic order of the ring, so the shared endpoints that getPolygon
		// relies on are still adjacent afterwards.
		this.segments = sortSegments(segments);

		this.innerSegments = sortSegments(innerSegments);

		comments = new SmartList<Comment>();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		if(name == null) throw new IllegalArgumentException("Name must be not null");
		// The comparison must run before the assignment; setting the same name again does not mark
		// the project as modified.
		if(!this.name.equals(name)) Project.getProject().setAsModified(this);
		this.name = name;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this polygon and
	 * bypasses the constructor's checks.
	 */
	public Segment[] getSegments() {
		return segments;
	}

	public Segment[][] getInnerSegments() {
		return innerSegments;
	}

	/**
	 * Only the outer ring is checked; a DummySegment whose name matches DummyLocation.BOTTOM marks
	 * the polygon as resting on the substratum bottom.
	 */
	public boolean isSubstratumPolygon() {
		for(Segment segment : segments) {
			if(segment instanceof DummySegment && segment.getName().equals(DummyLocation.BOTTOM.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sums both endpoints of every outer segment and divides by twice the segment count. In a
	 * closed ring each vertex is counted twice, so the result is the mean of the vertices, not the
	 * area centroid: the square (0,0), (2,0), (2,2), (0,2) sums to (8, 8) over 8, giving (1, 1).
	 * Holes are ignored.
	 */
	public Point2D getGravityCenter() {
		double x = 0;
		double y = 0;
		for(Segment segment : segments) {
			x += segment.getPoint1().getX();
			y += segment.getPoint1().getY();
			x += segment.getPoint2().getX();
			y += segment.getPoint2().getY();
		}
		x /= segments.length * 2;
		y /= segments.length * 2;

		return new Point2D.Double(x, y);
	}

	/**
	 * Uses the area with the holes already subtracted, so a hole reduces the surface.
	 */
	public double getSurface() {
		return getSurface(getPolygonArea());
	}

	public static double getSurface(SecureArea area) {
		// A flatness of 1.0 flattens any curves, so approxArea only sees MOVETO, LINETO and CLOSE
		// segments.
		return approxArea(area.getPathIterator(IDENTITY, 1.0));
	}

	/**
	 * Shoelace formula: adds the cross product of every edge of every closed subpath and halves
	 * the absolute total. For the unit square (0,0) to (1,0) to (1,1) to (0,1) and close, the edge
	 * terms are 0, 1, 1 and 0, so the result is 0.5 × 2 = 1. Signed terms from all subpaths share
	 * one sum before the absolute value is taken, so subpaths of opposite orientation cancel each
	 * other.
	 */
	private static double approxArea(PathIterator i) {
		double a = 0.0;

		double[] coords = new double[6];

		// NaN marks "no current subpath"; any edge built from these values makes the sum NaN.
		double startX = Double.NaN;
		double startY = Double.NaN;
		Line2D seg = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);

		while(!i.isDone()) {
			int segType = i.currentSegment(coords);
			double x = coords[0];
			double y = coords[1];

			switch (segType) {
				case PathIterator.SEG_MOVETO:

					startX = x;
					startY = y;
					// Only the end point is set, so the next LINETO starts its edge from this
					// MOVETO point.
					seg.setLine(Double.NaN, Double.NaN, x, y);

					break;
				case PathIterator.SEG_LINETO:

					seg.setLine(seg.getX2(), seg.getY2(), x, y);
					a += hexArea(seg);

					break;
				case PathIterator.SEG_CLOSE:

					// The closing edge returns from the last point to the subpath start,
					// completing the ring for the formula.
					seg.setLine(seg.getX2(), seg.getY2(), startX, startY);
					a += hexArea(seg);

					// Resetting after a close means an edge that arrives without a new MOVETO adds
					// NaN instead of reusing stale coordinates.
					startX = startY = Double.NaN;
					seg.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);

					break;
			}
			i.next();
		}
		// A NaN sum is reported as positive infinity rather than as a number.
		if(Double.isNaN(a)) return Double.POSITIVE_INFINITY;
		return .5 * Math.abs(a);
	}

	private static double hexArea(Line2D seg) {
		// Cross product x1·y2 − x2·y1, twice the signed area of the triangle formed by the origin
		// and the segment.
		return seg.getX1() * seg.getY2() - seg.getX2() * seg.getY1();
	}

	public static boolean areApproximatelyEqualForPolygonization(Polygon polygon1, Polygon polygon2) {
		// Exactly equal areas short-circuit; otherwise both are converted to canonical JTS
		// polygons and compared vertex by vertex with a 0.0001 tolerance. The converted results
		// are used without a null test, so both areas must produce a polygon.
		if(polygon1.getPolygonArea().equals(polygon2.getPolygonArea())) {
			return true;
		}

		com.vividsolutions.jts.geom.Polygon polygon1_;
		com.vividsolutions.jts.geom.Polygon polygon2_;

		polygon1_ = getSmartJTSPolygonFrom(polygon1);
		polygon2_ = getSmartJTSPolygonFrom(polygon2);

		return polygon1_.equalsExact(polygon2_, 0.0001);
	}

	public static boolean areApproximatelyEqualForPolygonization(SecureArea area1, SecureArea area2) {
		// Two areas that both fail conversion count as equal; if only one fails, they differ.
		if(area1.equals(area2)) {
			return true;
		}

		com.vividsolutions.jts.geom.Polygon polygon1_;
		com.vividsolutions.jts.geom.Polygon polygon2_;

		polygon1_ = getSmartJTSPolygonFrom(area1);
		polygon2_ = getSmartJTSPolygonFrom(area2);

		if (polygon1_ == null && polygon2_ == null) return true;
		if (polygon1_ == null || polygon2_ == null) return false;
		return polygon1_.equalsExact(polygon2_, 0.0001);
	}

	public static com.vividsolutions.jts.geom.Polygon getSmartJTSPolygonFrom(Polygon polygon) {
		return getSmartJTSPolygonFrom(polygon.getPolygonArea());
	}

	/**
	 * Works in four passes: collect each closed subpath as a list of straight pieces, merge
	 * consecutive collinear pieces, rotate and possibly reverse each vertex list to a canonical
	 * start and direction, then build JTS rings with the last subpath as the shell and the earlier
	 * ones as holes. Returns null when there is no ring, when merging collapses a ring, or when
	 * the shell has fewer than three vertices. Curved path segments match no case and add nothing.
	 */
	public static com.vividsolutions.jts.geom.Polygon getSmartJTSPolygonFrom(SecureArea area) {
		PathIterator pathIterator = area.getPathIterator(IDENTITY);
		SmartList<SmartList<Line2D>> rings = new SmartList<SmartList<Line2D>>();
		SmartList<Line2D> currentRing = new SmartList<Line2D>();

		double[] coords = new double[6];

		double startX = Double.NaN;
		double startY = Double.NaN;
		Line2D seg = new Line2D.Double(Double.NaN, Double.NaN, Double.NaN, Double.NaN);

		while(!pathIterator.isDone()) {
			int segType = pathIterator.currentSegment(coords);
			double x = coords[0];
			double y = coords[1];

			switch (segType) {
				case PathIterator.SEG_MOVETO:

					startX = x;
					startY = y;
					seg.setLine(Double.NaN, Double.NaN, x, y);

					break;
				case PathIterator.SEG_LINETO:

					seg.setLine(seg.getX2(), seg.getY2(), x, y);
					currentRing.add(new Line2D.Double(seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2()));

					break;
				case PathIterator.SEG_CLOSE:

					seg.setLine(seg.getX2(), seg.getY2(), startX, startY);
					// A closing edge shorter than 0.0001 is dropped and the last piece's end is
					// moved onto the start instead: a path ending at (0, 0.00005) that started at
					// (0, 0) ends its last piece exactly at (0, 0).
					if (seg.getP1().distance(seg.getP2()) > 0.0001) {
						currentRing.add(new Line2D.Double(seg.getX1(), seg.getY1(), seg.getX2(), seg.getY2()));
					} else if (!currentRing.isEmpty()) {
						currentRing.getLast().setLine(currentRing.getLast().getX1(), currentRing.getLast().getY1(), seg.getX2(), seg.getY2());
					}
					// A subpath that closes without any LINETO leaves an empty list and is not
					// kept as a ring.
					if (!currentRing.isEmpty()) {
						rings.add(currentRing);
						currentRing = new SmartList<Line2D>();
					}

					startX = startY = Double.NaN;
					seg.setLine(Double.NaN, Double.NaN, Double.NaN, Double.NaN);

					break;
			}
			pathIterator.next();
		}

		if (rings.isEmpty()) return null;

		// Each piece is compared with the next one, wrapping from the last piece to the first. If
		// the shared middle point lies within 0.0001 of the straight line from the first start to
		// the second end, both pieces are replaced by that line. For (0,0)-(1,0) followed by
		// (1,0)-(2,0), the point (1,0) lies on (0,0)-(2,0), so a single piece (0,0)-(2,0) remains.
		for (SmartList<Line2D> ring : rings) {
			try {
				for (int i = 0; i < ring.size(); i++) {
					Line2D currentSegment = ring.get(i);
					Line2D nextSegment = i == ring.size() - 1 ? ring.get(0) : ring.get(i + 1);
					Point2D point1 = currentSegment.getP1();
					Point2D point2 = currentSegment.getP2();
					Point2D point3 = nextSegment.getP2();
					Line2D tempLine = new Line2D.Double(point1, point3);
					if (tempLine.ptSegDist(point2) < 0.0001) {
						// In the wrap-around case the merged pieces sit at both ends of the list,
						// so the first and the last are removed and the merged line is appended;
						// the loop then stops, so this ring is not examined again.
						if (i == ring.size() - 1) {
							ring.remove(0);
							ring.remove(ring.size() - 1);
							ring.add(tempLine);
							break;
						} else {
							ring.remove(i);
							ring.remove(i);
							// Inserting at i and then stepping back makes the next iteration
							// compare the merged piece with its new successor, so runs of three or
							// more collinear pieces collapse into one.
							ring.add(i--, tempLine);
						}
					}
				}
			} catch (IndexOutOfBoundsException e) {
				// A ring that shrinks too far makes the removals run out of range, and the whole
				// conversion then returns null.
				return null;
			}
		}

		// Pieces are chained end to start, so the start point of each piece lists every vertex
		// exactly once.
		SmartList<SmartList<Point2D>> rings2 = new SmartList<SmartList<Point2D>>();
		for (SmartList<Line2D> ring : rings) {
			SmartList<Point2D> ring2 = new SmartList<Point2D>();
			for (Line2D line : ring) {
				ring2.add(line.getP1());
			}
			rings2.add(ring2);
		}

		for (int i = 0; i < rings2.size(); i++) {
			SmartList<Point2D> ring2 = rings2.get(i);

			// Collections.min returns an element of the list itself, so indexOf finds the position
			// of the smallest point.
			int indexOfMin = ring2.indexOf(Collections.min(ring2, POINT_COORDINATE_COMPARATOR));
			int indexOfNextAfterMin = (indexOfMin + 1) % ring2.size();
			int indexOfPreviousBeforeMin = (indexOfMin - 1 + ring2.size()) % ring2.size();

			SmartList<Point2D> newRing2 = new SmartList<Point2D>();

			// Chooses the direction that visits the smaller neighbour of the smallest point first.
			// For the ring B, A, C with A smallest, the ring is read forward as A, C, B if C is
			// smaller than B, otherwise backward as A, B, C. Either way, the same shape yields the
			// same vertex sequence whatever its start point or orientation.
			if (POINT_COORDINATE_COMPARATOR.compare(ring2.get(indexOfNextAfterMin), ring2.get(indexOfPreviousBeforeMin)) < 0) {
				for (int j = indexOfMin; j < ring2.size(); j++) {
					newRing2.add(ring2.get(j));
				}
				for (int j = 0; j < indexOfMin; j++) {
					newRing2.add(ring2.get(j));
				}
			} else {
				for (int j = indexOfMin; j >= 0; j--) {
					newRing2.add(ring2.get(j));
				}
				for (int j = ring2.size() - 1; j > indexOfMin; j--) {
					newRing2.add(ring2.get(j));
				}
			}

			rings2.set(i, newRing2);
		}

		Coordinate[] mainCoordinates;
		// The subpath read last from the area's iterator is taken as the shell.
		SmartList<Point2D> mainRing2 = rings2.getLast();
		// One extra slot repeats the first vertex, because a JTS ring must be explicitly closed.
		mainCoordinates = new Coordinate[mainRing2.size() + 1];
		for (int i = 0; i < mainCoordinates.length - 1; i++) {
			mainCoordinates[i] = new Coordinate(mainRing2.get(i).getX(), mainRing2.get(i).getY());
		}
		mainCoordinates[mainCoordinates.length - 1] = new Coordinate(mainRing2.get(0).getX(), mainRing2.get(0).getY());

		// Fewer than four coordinates means fewer than three distinct vertices, which a JTS ring
		// cannot hold, so no polygon is returned.
		if (mainCoordinates.length < 4) return null;

		LinearRing mainLinearRing = new LinearRing(new CoordinateArraySequence(mainCoordinates), Project.GEOMETRY_FACTORY);

		SmartList<LinearRing> holeLinearRings = new SmartList<LinearRing>();

		if (rings2.size() > 1) {
			for (int i = 0; i < rings2.size() - 1; i++) {
				SmartList<Point2D> holeRing2 = rings2.get(i);

				Coordinate[] holeCoordinates = new Coordinate[holeRing2.size() + 1];
				for (int j = 0; j < holeCoordinates.length - 1; j++) {
					holeCoordinates[j] = new Coordinate(holeRing2.get(j).getX(), holeRing2.get(j).getY());
				}
				holeCoordinates[holeCoordinates.length - 1] = new Coordinate(holeRing2.get(0).getX(), holeRing2.get(0).getY());

				// Holes too small to form a ring are skipped instead of failing the whole
				// conversion.
				if (holeCoordinates.length >= 4) {
					holeLinearRings.add(new LinearRing(new CoordinateArraySequence(holeCoordinates), Project.GEOMETRY_FACTORY));
				}
			}
		}

		return new com.vividsolutions.jts.geom.Polygon(mainLinearRing, holeLinearRings.toArray(new LinearRing[holeLinearRings.size()]), Project.GEOMETRY_FACTORY);
	}

	public SecureArea getPolygonArea() {
		return getPolygonArea(false);
	}

	/**
	 * Builds the outer ring and subtracts each hole in turn. With reverseY set, every y is
	 * negated; paint uses that form, while the surface, JTS conversion and selection shape use the
	 * unflipped one.
	 */
	private SecureArea getPolygonArea(boolean reverseY) {
		SecureArea area = new SecureArea(getPolygon(segments, reverseY));
		for(int i = 0; i < innerSegments.length; i++) {
			area.subtract(new SecureArea(getPolygon(innerSegments[i], reverseY)));
		}
		return area;
	}

	public SecureArea getHolesArea() {
		return getHolesArea(false);
	}

	private SecureArea getHolesArea(boolean reverseY) {
		SecureArea area = new SecureArea();
		// Holes are united; an exception while building one hole is swallowed, so the other holes
		// are still added.
		for(int i = 0; i < innerSegments.length; i++) {
			try {
				area.add(new SecureArea(getPolygon(innerSegments[i], reverseY)));
			} catch(Exception e) {}
		}
		return area;
	}

	public void refresh() {}

	private static DoublePolygon getPolygon(Segment[] segments) {
		return getPolygon(segments, false);
	}

	/**
	 * For each segment, keeps the endpoint it shares with the next segment, wrapping to the first,
	 * so the vertices follow the ring whatever direction each segment is stored in. Sharing is
	 * tested by reference, not by coordinates. For segments (A,B), (C,B), (A,C), the vertices are
	 * B, C, then A.
	 */
	private static DoublePolygon getPolygon(Segment[] segments, boolean reverseY) {
		SmartList<Point2D> points = new SmartList<Point2D>();
		for(int i = 0; i < segments.length; i++) {
			Segment currentSegment = segments[i];

			Segment nextSegment = ((i == segments.length - 1) ? (segments[0]) : (segments[i + 1]));
			if (currentSegment.getPoint1() == nextSegment.getPoint1() || currentSegment.getPoint1() == nextSegment.getPoint2()) {
				if (reverseY) {
					points.add(new Point2D.Double(currentSegment.getPoint1().getX(), -currentSegment.getPoint1().getY()));
				} else {
					points.add(currentSegment.getPoint1());
				}
			} else {
				if (reverseY) {
					points.add(new Point2D.Double(currentSegment.getPoint2().getX(), -currentSegment.getPoint2().getY()));
				} else {
					points.add(currentSegment.getPoint2());
				}
			}
		}
		return new DoublePolygon(points.toArray(new Point2D[points.size()]));
	}

	@Override
	public int compareTo(Polygon polygon) {
		// Every non-null polygon compares as equal to any other; only null is ordered, and it
		// sorts before any polygon.
		if(polygon == null) return 1;
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Name and comments are ignored: two polygons are equal when their rotated outer rings and
		// holes hold matching segments at the same positions.
		if(!(o instanceof Polygon)) return false;
		Polygon p = (Polygon) o;
		// Lengths are checked first so the positional loops below never index past the shorter
		// array.
		if(p.segments.length != segments.length) return false;
		if(p.innerSegments.length != innerSegments.length) return false;
		for(int i = 0; i < innerSegments.length; i++) {
			if(p.innerSegments[i].length != innerSegments[i].length) return false;
		}

		for(int i = 0; i < segments.length; i++) {
			if(p.segments[i] != segments[i]) {
				// Identical references are accepted at once; otherwise the runtime classes must
				// match before equals is consulted, so a DummySegment never equals a plain
				// Segment.
				if(!p.segments[i].getClass().equals(segments[i].getClass()) || !p.segments[i].equals(segments[i])) {
					return false;
				}
			}
		}
		for(int i = 0; i < innerSegments.length; i++) {
			for(int j = 0; j < innerSegments[i].length; j++) {
				if(p.innerSegments[i][j] != innerSegments[i][j]) {
					if(!p.innerSegments[i][j].getClass().equals(innerSegments[i][j].getClass()) || !p.innerSegments[i][j].equals(innerSegments[i][j])) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Hidden when the current stage has a current situation and does not enable this polygon;
		// the same test guards both bounds methods.
		if(Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isPolygonEnabled(this)) return;

		SecureArea zone = getPolygonArea(true);

		Project.PaintMode paintMode = Project.getProject().getPaintMode();

		Paint polygonPaint;

		// With no current stage, the project-level soil layer assignment chooses the fill; with a
		// stage, the stage's own assignment is used.
		if (Project.getProject().getCurrentStage() == null) {
			SoilLayer affectedSoilLayer =
					Project.getProject().getAffectedSoilLayerForPolygon(this);
			if (affectedSoilLayer != null) {
				if(paintMode == Project.PaintMode.COLORS) {
					polygonPaint = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
				} else if(paintMode == Project.PaintMode.PATTERNS) {
					polygonPaint = new SoilLayer.PatternPaint(affectedSoilLayer.getPattern());
				} else {
					polygonPaint = TRANSPARENT_WHITE;
				}
			} else {
				// No assigned soil layer selects the substratum paint, which is detected by
				// reference below to add its second layer.
				polygonPaint = Project.SUBSTRATUM_PAINT1;
			}
		} else if(Project.getProject().getCurrentStage().isPolygonEnabled(this)) {
			SoilLayer affectedSoilLayer =
					Project.getProject().getCurrentStage().getAffectedSoilLayerForPolygon(this);
			if (affectedSoilLayer != null) {
				if (paintMode == Project.PaintMode.COLORS) {
					polygonPaint = Tools.getAlphaizedColor(affectedSoilLayer.getColor(), PAINT_ALPHA_VALUE);
				} else if (paintMode == Project.PaintMode.PATTERNS) {
					polygonPaint = new SoilLayer.PatternPaint(affectedSoilLayer.getPattern());
				} else {
					polygonPaint = TRANSPARENT_WHITE;
				}
			} else {
				polygonPaint = Project.SUBSTRATUM_PAINT1;
			}
        } else {
			polygonPaint = TRANSPARENT_WHITE;
		}

		g2d.setPaint(polygonPaint);
		g2d.fill(zone);
		// The second substratum paint is filled over the first, so the two combine in the same
		// zone.
		if (polygonPaint == Project.SUBSTRATUM_PAINT1) {
			g2d.setPaint(Project.SUBSTRATUM_PAINT2);
			g2d.fill(zone);
		}

		// Selection is tested by reference against the paintable stored in the graphical rules.
		boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);
		if(selected) {
			g2d.setPaint(new Hatching((Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS), TRANSPARENT_WHITE, TRANSLUCENT_RED));
			// Subtracting the outline stroked at twice the snap step pulls the hatched region
			// inside the polygon's edge; zone is changed in place, so the red outline below
			// follows the shrunk shape, not the original edge.
			zone.subtract(new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2, 2, 1, graphicalRules).createStrokedShape(zone)));

			g2d.fill(zone);

			g2d.setStroke(new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules));
			g2d.setPaint(Color.RED);

			g2d.draw(zone);
		}
	}

	@Override
	public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
		if(Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isPolygonEnabled(this)) return new GraphicalBounds(true);
		// Otherwise the bounds are the rectangle enclosing the selection shape, which is already
		// inset from the edge.
		return new GraphicalBounds(getSelectionBounds(graphicalRules).getBounds2D());
	}

	@Override
	public Shape getSelectionBounds(GraphicalRules graphicalRules) {
		if(Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isPolygonEnabled(this)) return new SecureArea();

		// Applies the same inset as the selection hatching in paint, but to the unflipped area.
		SecureArea zone = getPolygonArea();
		zone.subtract(new SecureArea(new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2, 2, 1, graphicalRules).createStrokedShape(zone)));

		return zone;
	}

	@Override
	public String getPrettyString() {
		// The localized label for a polygon followed by its name.
		String s = Resource.getLabel("polygone") + " " + name;
		return s;
	}

	@Override
	public Comment getComment(int index) {
		return comments.get(index);
	}

	@Override
	public Comment[] getComments() {
		return comments.toArray(new Comment[comments.size()]);
	}

	@Override
	public int getCommentCount() {
		return comments.size();
	}

	@Override
	public void addComment(Comment comment) {
		// Appends by inserting at the current size, so the modification is reported exactly as for
		// an indexed insert.
		addComment(comment, comments.size());
	}

	@Override
	public void addComment(Comment comment, int index) {
		if(comment == null) throw new IllegalArgumentException("Comment must be not null");
		comments.add(index, comment);
		Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComment(int index) {
		// Marks the project as modified unconditionally; an out-of-range index fails in the list
		// before the mark is set.
		comments.remove(index);
		Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComment(Comment comment) {
		if(comment == null) throw new IllegalArgumentException("Comment must be not null");
		// Only a comment that was actually present marks the project as modified.
		if(comments.remove(comment)) Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComments() {
		// The emptiness check must come before clear, otherwise the list would always look empty
		// and no change would be reported.
		if(!comments.isEmpty()) Project.getProject().setAsModified(this);
		comments.clear();
	}

	@Override
	public Point2D getAnchorForComments() {
		// Comments are anchored at the vertex mean computed by getGravityCenter.
		return getGravityCenter();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
		// Returns a new empty set on each call, so a caller may add to it without affecting later
		// calls.
		return new LinkedHashSet<Checkable.CheckPoint>();
	}


	/**
	 * Writes the outer segments, then one hole element per inner ring, then the comments, all in
	 * their rotated stored order. Plain segments are stored by their index in the project's
	 * segment list. Dummy segments carry a type code: 1 when neither endpoint is a DummyPoint
	 * (both stored as point indices), 2 when exactly one is (dummyIndex tells which, and that
	 * endpoint is stored by name), and 3 when both are (both by name).
	 */
	public SmartElement getXMLForm(String name) {
		SmartElement smartElement = new SmartElement(name);
		smartElement.setAttribute2("name", getName());

		for(Segment segment : segments) {
			SmartElement segmentSmartElement = new SmartElement("segment");
			if(segment instanceof DummySegment) {
				segmentSmartElement.setAttribute2("dummy", Boolean.valueOf(true));
				DummySegment dummySegment = (DummySegment) segment;
				if(!(dummySegment.getPoint1() instanceof DummyPoint) && !(dummySegment.getPoint2() instanceof DummyPoint)) {
					segmentSmartElement.setAttribute2("type", 1);
					// The attributes ending in NameForTechnicalSupport are written for reading the
					// file only; the importer never reads them.
					segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", segment.getPoint1().getName());
					segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", segment.getPoint2().getName());
					segmentSmartElement.setAttribute2("point1", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint1()));
					segmentSmartElement.setAttribute2("point2", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint2()));
				} else if(dummySegment.getPoint1() instanceof DummyPoint && !(dummySegment.getPoint2() instanceof DummyPoint)) {
					segmentSmartElement.setAttribute2("type", 2);
					segmentSmartElement.setAttribute2("dummyIndex", 1);
					// For a dummy endpoint, the support attribute holds the BOTTOM label while
					// point1 holds the dummy point's own name, which the importer uses to pick its
					// x.
					segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
					segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", segment.getPoint2().getName());
					segmentSmartElement.setAttribute2("point1", segment.getPoint1().getName());
					segmentSmartElement.setAttribute2("point2", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint2()));
				} else if(!(dummySegment.getPoint1() instanceof DummyPoint) && dummySegment.getPoint2() instanceof DummyPoint) {
					segmentSmartElement.setAttribute2("type", 2);
					segmentSmartElement.setAttribute2("dummyIndex", 2);
					segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", segment.getPoint1().getName());
					segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
					segmentSmartElement.setAttribute2("point1", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint1()));
					segmentSmartElement.setAttribute2("point2", segment.getPoint2().getName());
				} else {
					segmentSmartElement.setAttribute2("type", 3);
					segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
					segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
					segmentSmartElement.setAttribute2("point1", segment.getPoint1().getName());
					segmentSmartElement.setAttribute2("point2", segment.getPoint2().getName());
				}
			} else {
				segmentSmartElement.setAttribute2("segmentNameForTechnicalSupport", segment.getName());
				segmentSmartElement.setAttribute2("index", Tools.indexOf(Project.getProject().getSegments(), segment));
			}
			smartElement.addContent2(segmentSmartElement);
		}

		// Holes repeat the outer-ring encoding exactly, so the importer can decode both with the
		// same rules.
		for(Segment[] hole : innerSegments) {
			SmartElement holeSmartElement = new SmartElement("hole");
			for(Segment segment : hole) {
				SmartElement segmentSmartElement = new SmartElement("segment");
				if(segment instanceof DummySegment) {
					segmentSmartElement.setAttribute2("dummy", Boolean.valueOf(true));
					DummySegment dummySegment = (DummySegment) segment;
					if(!(dummySegment.getPoint1() instanceof DummyPoint) && !(dummySegment.getPoint2() instanceof DummyPoint)) {
						segmentSmartElement.setAttribute2("type", 1);
						segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", segment.getPoint1().getName());
						segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", segment.getPoint2().getName());
						segmentSmartElement.setAttribute2("point1", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint1()));
						segmentSmartElement.setAttribute2("point2", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint2()));
					} else if(dummySegment.getPoint1() instanceof DummyPoint && !(dummySegment.getPoint2() instanceof DummyPoint)) {
						segmentSmartElement.setAttribute2("type", 2);
						segmentSmartElement.setAttribute2("dummyIndex", 1);
						segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
						segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", segment.getPoint2().getName());
						segmentSmartElement.setAttribute2("point1", segment.getPoint1().getName());
						segmentSmartElement.setAttribute2("point2", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint2()));
					} else if(!(dummySegment.getPoint1() instanceof DummyPoint) && dummySegment.getPoint2() instanceof DummyPoint) {
						segmentSmartElement.setAttribute2("type", 2);
						segmentSmartElement.setAttribute2("dummyIndex", 2);
						segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", segment.getPoint1().getName());
						segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
						segmentSmartElement.setAttribute2("point1", Tools.indexOf(Project.getProject().getPoints(), segment.getPoint1()));
						segmentSmartElement.setAttribute2("point2", segment.getPoint2().getName());
					} else {
						segmentSmartElement.setAttribute2("type", 3);
						segmentSmartElement.setAttribute2("point1NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
						segmentSmartElement.setAttribute2("point2NameForTechnicalSupport", DummyLocation.BOTTOM.toString());
						segmentSmartElement.setAttribute2("point1", segment.getPoint1().getName());
						segmentSmartElement.setAttribute2("point2", segment.getPoint2().getName());
					}
				} else {
					segmentSmartElement.setAttribute2("segmentNameForTechnicalSupport", segment.getName());
					segmentSmartElement.setAttribute2("index", Tools.indexOf(Project.getProject().getSegments(), segment));
				}
				holeSmartElement.addContent2(segmentSmartElement);
			}
			smartElement.addContent2(holeSmartElement);
		}

		for(Comment comment : comments) smartElement.addContent2(comment, "comment");

		return smartElement;
	}

	/**
	 * Reverses getXMLForm against the Project found under the "project" reference; point and
	 * segment indices are resolved in that project's lists, so they must match the lists the file
	 * was written from.
	 */
	public static class PolygonImporter implements XMLExportable2.XMLImporter2<Polygon> {
		@Override
		public Polygon readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			Project project = (Project) referencesPackager.getReference("project");
			SmartList<Segment> segments = new SmartList<Segment>();
			for(SmartElement segmentSmartElement : smartElement.getChildren2("segment")) {
				if(segmentSmartElement.attributeExists2("dummy") && segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "dummy")) {
					// A missing type reads as 1, so dummy segments without a type code resolve
					// both endpoints as project points.
					int type = segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "type", 1);
					if(type == 1) {
						Point point1 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1"));
						Point point2 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2"));
						segments.add(new DummySegment(DummyLocation.getDummyLocation(point1, project), point1, point2));
					} else if(type == 2) {
						if(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "dummyIndex") == 1) {
							String point1Name = segmentSmartElement.getAttributeValue2("point1");
							// A dummy endpoint is rebuilt at the project's xMin when its stored
							// name is "xMin", otherwise at xMax, and always at the substratum
							// bottom height.
							DummyPoint point1 = new DummyPoint(DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
							Point point2 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2"));
							segments.add(new DummySegment(DummyLocation.getDummyLocation(point2, project), point1, point2));
						} else {
							Point point1 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1"));
							String point2Name = segmentSmartElement.getAttributeValue2("point2");
							DummyPoint point2 = new DummyPoint(DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
							segments.add(new DummySegment(DummyLocation.getDummyLocation(point1, project), point1, point2));
						}
					} else {
						String point1Name = segmentSmartElement.getAttributeValue2("point1");
						DummyPoint point1 = new DummyPoint(DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
						String point2Name = segmentSmartElement.getAttributeValue2("point2");
						DummyPoint point2 = new DummyPoint(DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
						segments.add(new DummySegment(DummyLocation.BOTTOM, point1, point2));
					}
				} else {
					// Without a true dummy attribute the element is a plain segment, resolved by
					// index in the project's segment list.
					segments.add(project.getSegment(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "index")));
				}
			}

			SmartList<Segment[]> holes = new SmartList<Segment[]>();
			for(SmartElement holeSmartElement : smartElement.getChildren2("hole")) {
				SmartList<Segment> holeSegments = new SmartList<Segment>();
				for(SmartElement segmentSmartElement : holeSmartElement.getChildren2("segment")) {
					if(segmentSmartElement.attributeExists2("dummy") && segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "dummy")) {
						int type = segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "type", 1);
						if(type == 1) {
							Point point1 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1"));
							Point point2 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2"));
							holeSegments.add(new DummySegment(DummyLocation.getDummyLocation(point1, project), point1, point2));
						} else if(type == 2) {
							if(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "dummyIndex") == 1) {
								String point1Name = segmentSmartElement.getAttributeValue2("point1");
								DummyPoint point1 = new DummyPoint(DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
								Point point2 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2"));
								holeSegments.add(new DummySegment(DummyLocation.getDummyLocation(point2, project), point1, point2));
							} else {
								Point point1 = project.getPoint(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1"));
								String point2Name = segmentSmartElement.getAttributeValue2("point2");
								DummyPoint point2 = new DummyPoint(DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
								holeSegments.add(new DummySegment(DummyLocation.getDummyLocation(point1, project), point1, point2));
							}
						} else {
							String point1Name = segmentSmartElement.getAttributeValue2("point1");
							DummyPoint point1 = new DummyPoint(DummyLocation.getDummyLocation(point1Name), new Point2D.Double(point1Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
							String point2Name = segmentSmartElement.getAttributeValue2("point2");
							DummyPoint point2 = new DummyPoint(DummyLocation.getDummyLocation(point2Name), new Point2D.Double(point2Name.equals("xMin")?(project.getXMin()):(project.getXMax()), project.getSubstratumBottomCotation()));
							holeSegments.add(new DummySegment(DummyLocation.BOTTOM, point1, point2));
						}
					} else {
						holeSegments.add(project.getSegment(segmentSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "index")));
					}
				}
				holes.add(holeSegments.toArray(new Segment[holeSegments.size()]));
			}

			// The constructor rotates the rings again; since they were written in rotated order,
			// the result matches the saved polygon.
			Polygon polygon = new Polygon(smartElement.<String>getAttributeValue2("name"), segments.toArray(new Segment[segments.size()]), holes.toArray(new Segment[holes.size()][]));
			// The polygon is registered as the commentable reference before its comments are read,
			// so comment import can resolve it.
			referencesPackager.addReference("commentable", polygon);
			for(SmartElement commentSmartElement : smartElement.getChildren2("comment")) {
				// Comments are added to the list directly instead of through addComment, so
				// loading does not mark the project as modified.
				polygon.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
			}

			return polygon;
		}
	}

	/**
	 * Rotates, never reorders, so the ring's cyclic order survives. Names that parse as integers
	 * compare numerically and come before all other names, which compare as strings. Names 7, 3
	 * and B give the minimum 3 at index 1, so the result is 3, B, 7. An empty array has no
	 * minimum, and Collections.min throws.
	 */
	public static Segment[] sortSegments(Segment[] segments) {
		Segment[] sortedSegments = new Segment[segments.length];
		//Rotates the segments so that the smallest one comes first.
		int indexOfMin = Tools.indexOf(segments, Collections.min(Arrays.asList(segments), new Comparator<Segment>() {
			@Override
			public int compare(Segment o1, Segment o2) {
				int i1;
				boolean b1;

				try {
					i1 = Integer.parseInt(o1.getName());
					b1 = true;
				} catch (NumberFormatException e) {
					i1 = 0;
					b1 = false;
				}

				int i2;
				boolean b2;

				try {
					i2 = Integer.parseInt(o2.getName());
					b2 = true;
				} catch (NumberFormatException e) {
					i2 = 0;
					b2 = false;
				}

				if (b1) {
					if (b2) {
						return (i1 - i2);
					} else {
						return -1;
					}
				} else {
					if (b2) {
						return 1;
					} else {
						return o1.getName().compareTo(o2.getName());
					}
				}
			}
		}));

		// Index (i + indexOfMin) modulo the length wraps past the end, turning the array into a
		// rotation that starts at the minimum.
		for(int i = 0; i < sortedSegments.length; i++) {
			sortedSegments[i] = segments[(i + indexOfMin) % sortedSegments.length];
		}

		return sortedSegments;
	}

	private static Segment[][] sortSegments(Segment[][] segments) {
		// No holes yields a fresh empty array without calling Collections.min, which would throw
		// on an empty list.
		if(segments.length == 0) return new Segment[0][];
		//Sorts each subarray individually.
		Segment[][] semiSortedSegments = new Segment[segments.length][];
		for(int i = 0; i < semiSortedSegments.length; i++) {
			semiSortedSegments[i] = sortSegments(segments[i]);
		}

		Segment[][] sortedSegments = new Segment[semiSortedSegments.length][];

		//Rotates them so that the subarray beginning with the smallest name comes first.
		int indexOfMin = Tools.indexOf(semiSortedSegments, Collections.min(Arrays.asList(semiSortedSegments), new Comparator<Segment[]>() {
			@Override
			public int compare(Segment[] o1, Segment[] o2) {
				return o1[0].getName().compareTo(o2[0].getName());
			}
		}));

		for(int i = 0; i < sortedSegments.length; i++) {
			sortedSegments[i] = semiSortedSegments[(i + indexOfMin) % sortedSegments.length];
		}
		return sortedSegments;
	}

	public static String getNextValidNumber(int offset) {
		return getNextValidNumber(offset, Project.getProject());
	}

	/**
	 * Takes the largest integer name among the project's polygons and adds offset + 1; names that
	 * are not integers are skipped. Names 3, 7 and A with offset 0 give 8, and offset 2 gives 10.
	 * With no integer names the maximum stays 0, so offset 0 gives 1.
	 */
	public static String getNextValidNumber(int offset, Project project) {
		int maxNumber = 0;
		for(Polygon polygon : project.getPolygons()) {
			try {
				int i = Integer.parseInt(polygon.getName());
				if(i > maxNumber) maxNumber = i;
			} catch(NumberFormatException e) {}
		}
		return ""+(maxNumber + offset + 1);
	}
}
