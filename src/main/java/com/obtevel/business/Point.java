/*
 * Models a named project point at inherited x/y coordinates that keeps an ordered list of
 * comments, paints itself as a small marker with a name label, and writes and reads itself as XML.
 * Linked segments are found on demand by scanning the current Project's segments for ones whose
 * endpoint is this exact instance. refresh uses their directions to choose the label angle, and
 * setLocation refreshes both the point and those segments. paint caches the label shape and reuses
 * it while name, angle, zoom and position are unchanged. Changes to the name or comments flag the
 * project as modified.
 */
package com.obtevel.business;

import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.GUIFactory;
import com.tscommon.GraphicalBounds;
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

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Point extends AbstractPoint implements Comparable<Point>,
		Commentable, ElementaryPaintable,
		XMLExportable2<Point, Point.PointImporter> {

	private String name;

	/**
	 * Kept in insertion order and exported in that order as "comment" children by getXMLForm.
	 */
	private final SmartList<Comment> comments;

	/**
	 * Cache for paint: the label shape is rebuilt only when one of these last values differs from
	 * the current one.
	 */
	private AdaptiveFontShape lastFontShape = null;
	private String lastName = null;
	private double lastZoomFactor = 1f;
	private double lastCalculatedX = 0f;
	private double lastCalculatedY = 0f;
	private double lastBestAbsoluteAngle = 0d;
	/**
	 * Label direction in radians, written only by refresh and read by paint; it stays 0 (label to
	 * the right) until refresh first runs.
	 */
	private double currentBestAbsoluteAngle = 0d;

	/**
	 * Outline colour drawn under the name so the text stands out from lines behind it.
	 */
	private static final Color GLOW_COLOR = new Color(255, 213, 98);

	/**
	 * Use it when you want point display names in order.
	 * <p>
	 * Numbers are lower than non-numbers. Numbers are sorted numerically. Non
	 * numbers are sorted using natural string comparison.
	 */
	public static final Comparator<Point> POINT_NAME_COMPARATOR = new Comparator<Point>() {
		// Example: "2" vs "10" both parse, giving 2 - 10 = -8, so "2" sorts before "10", unlike
		// plain string order. "10" vs "A" gives -1, and "A" vs "B" falls through to
		// String.compareTo.
		public int compare(Point o1, Point o2) {
			int number1;
			boolean isNumber1;
			try {
				number1 = Integer.parseInt(o1.getName());
				isNumber1 = true;
			} catch (NumberFormatException e) {
				// Number1 is not a number. Its value can be forgiven.
				number1 = 0;
				isNumber1 = false;
			}
			int number2;
			boolean isNumber2;
			try {
				number2 = Integer.parseInt(o2.getName());
				isNumber2 = true;
			} catch (NumberFormatException e) {
				// Number2 is not a number. Its value can be forgiven.
				number2 = 0;
				isNumber2 = false;
			}
			if (isNumber1) {
				if (isNumber2) {
					return number1 - number2;
				}
				// Number1: yes, Number2: no
				return -1;
			}
			if (isNumber2) {
				// Number1: no, Number2: yes
				return 1;
			}
			return o1.getName().compareTo(o2.getName());
		}
	};

	/**
	 * Every constructor rejects a null name and starts with an empty comment list.
	 */
	public Point(final String name) {
		super();
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		comments = new SmartList<Comment>();
	}

	public Point(final String name, final double x, final double y) {
		super(x, y);
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		comments = new SmartList<Comment>();
	}

	public Point(final String name, final Point2D point) {
		super(point);
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		this.name = name;
		comments = new SmartList<Comment>();
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must be not null");
		}
		// The project is flagged only for a real change, but refresh runs either way.
		if (!this.name.equals(name)) {
			Project.getProject().setAsModified(this);
		}
		this.name = name;
		refresh();
	}

	/**
	 * Returns a new object, so changing the result does not move the point.
	 */
	public Point2D getLocation() {
		return new Point2D.Double(x, y);
	}

	/**
	 * This method calls refresh(). This method also calls refresh() on all the
	 * linked segments.
	 */
	@Override
	public void setLocation(final double x, final double y) {
		// The coordinates must be stored first, because refresh and each segment's refresh read
		// the new position.
		super.setLocation(x, y);
		refresh();
		for (final Segment segment : getLinkedSegments()) {
			segment.refresh();
		}
	}

	/**
	 * Uses the current project; the result is a new array, empty when no segment uses this point.
	 */
	public Segment[] getLinkedSegments() {
		return getLinkedSegments(Project.getProject());
	}

	public Segment[] getLinkedSegments(final Project project) {
		final SmartList<Segment> segments = new SmartList<Segment>();
		for (final Segment segment : project.getSegments()) {
			// Matches by identity, so another Point with the same name or coordinates is not
			// treated as linked.
			if (segment.getPoint1() == this || segment.getPoint2() == this) {
				segments.add(segment);
			}
		}
		return segments.toArray(new Segment[segments.size()]);
	}

	/**
	 * Use this method when a segment linked to this point has changed.
	 */
	public void refresh() {
		// Picks the label angle from the directions of the linked segments, each measured from
		// this point toward the segment's other end.
		final Segment[] linkedSegments = getLinkedSegments();
		double bestOffsetFound;
		double tempBestAbsoluteAngle;
		// With no segments the label sits at π/4, up and to the right of the marker.
		if (linkedSegments.length == 0) {
			// No linked segments.
			tempBestAbsoluteAngle = Math.PI / 4;
		} else if (linkedSegments.length == 1) {
			// Only one linked segment: the name goes on the opposite side.
			final Segment linkedSegment = linkedSegments[0];
			// With one segment the label goes opposite it: a segment heading at angle 0 puts the
			// label at π.
			if (linkedSegment.getPoint1() == this) {
				tempBestAbsoluteAngle = (getAbsoluteAngle(this,
						linkedSegment.getPoint2()) + Math.PI)
						% (Math.PI * 2d);
			} else {
				tempBestAbsoluteAngle = (getAbsoluteAngle(this,
						linkedSegment.getPoint1()) + Math.PI)
						% (Math.PI * 2d);
			}
		} else {
			// Many linked segments. This is the default case.
			tempBestAbsoluteAngle = 0d;
			bestOffsetFound = 0d;
			double angleOfFirstSegment;
			double angleOfSecondSegment;
			double offset;

			// First, sorting the angles of the linked segments.
			final double[] angles = new double[linkedSegments.length];
			for (int i = 0; i < angles.length; i++) {
				final Segment linkedSegment = linkedSegments[i];
				if (linkedSegment.getPoint1() == this) {
					angles[i] = getAbsoluteAngle(this,
							linkedSegment.getPoint2());
				} else {
					angles[i] = getAbsoluteAngle(this,
							linkedSegment.getPoint1());
				}
			}
			Arrays.sort(angles);

			// Then, taking the middle of the widest gap between two segments.
			for (int i = 0; i < angles.length; i++) {
				angleOfFirstSegment = angles[i];
				if (i == 0) {
					angleOfSecondSegment = angles[angles.length - 1]
							- (Math.PI * 2d);
				} else {
					angleOfSecondSegment = angles[i - 1];
				}
				offset = angleOfFirstSegment - angleOfSecondSegment;
				// Example with angles 0.5, 1.0, 4.0: the wrap gap is 0.5 - (4.0 - 2π) ≈ 2.78 with
				// middle ≈ 5.39, the gap 4.0 - 1.0 = 3.0 is wider, so the result is 2.5. Since the
				// comparison is strict, the first of equal gaps wins.
				if (offset > bestOffsetFound) {
					bestOffsetFound = offset;
					tempBestAbsoluteAngle = ((angleOfFirstSegment + angleOfSecondSegment) / 2d + (Math.PI * 2d))
							% (Math.PI * 2d);
				}
			}
		}
		currentBestAbsoluteAngle = tempBestAbsoluteAngle;
	}

	/**
	 * If null is passed into this method, 1 will be returned.
	 */
	public int compareTo(final Point point) {
		// Orders by x, then by y, using exact double comparison; a null argument counts as smaller
		// than this point.
		if (point == null) {
			return 1;
		}
		if (point.x == x) {
			if (point.y == y) {
				return 0;
			} else if (point.y > y) {
				return -1;
			} else {
				return 1;
			}
		} else if (point.x > x) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns true if there is no current situation, or if at least one linked
	 * segment should actually be painted.
	 */
	public boolean shouldActuallyPaint() {
		// With no stage or no current situation every point is painted; otherwise a point with no
		// linked segments is hidden.
		if (Project.getProject().getCurrentStage() == null
				|| Project.getProject().getCurrentStage()
						.getCurrentSituation() == null) {
			return true;
		}		
		for (final Segment segment : getLinkedSegments()) {
			if (segment.shouldActuallyPaint()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized because paint reads and updates the cached label fields.
	 */
	@Override
	public synchronized void paint(final Graphics2D g2d,
			final GraphicalRules graphicalRules) {
		if (!shouldActuallyPaint()) {
			return;
		}

		final double zoomFactor = graphicalRules.getZoomFactor();

		// Selected only when the rule holds this very instance.
		final boolean selected = graphicalRules.get2(
				GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;

		// Paint little circle.
		if (selected) {
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 20f, new float[] { 3f, 2.4f },
					0.0f, true, graphicalRules));
			g2d.setPaint(Color.RED);
			g2d.draw(new Ellipse2D.Double(x - 6 / zoomFactor, -y - 6
					/ zoomFactor, 12 / zoomFactor, 12 / zoomFactor));
			g2d.setPaint(Color.BLACK);
			g2d.fill(new Ellipse2D.Double(x - 3.5 / zoomFactor,
					-y - 3.5 / zoomFactor, 7 / zoomFactor, 7 / zoomFactor));
			g2d.setPaint(Color.RED);
			g2d.fill(new Ellipse2D.Double(x - 2.5 / zoomFactor,
					-y - 2.5 / zoomFactor, 5 / zoomFactor, 5 / zoomFactor));
		} else {
			// Unselected: a black disc of 5 with a blue core of 3.
			g2d.setPaint(Color.BLACK);
			g2d.fill(new Ellipse2D.Double(x - 2.5 / zoomFactor,
					-y - 2.5 / zoomFactor, 5 / zoomFactor, 5 / zoomFactor));
			g2d.setPaint(Color.BLUE);
			g2d.fill(new Ellipse2D.Double(x - 1.5 / zoomFactor,
					-y - 1.5 / zoomFactor, 3 / zoomFactor, 3 / zoomFactor));
		}

		// Paint the name only when there is no current situation and point
		// names are shown.
		g2d.setFont(Project.STANDARD_FONT);

		// The label centre is 10 units (divided by zoom) from the point along the chosen angle;
		// sin is subtracted because the drawn y axis is negated.
		final double currentX = x + 10 * Math.cos(currentBestAbsoluteAngle)
				/ zoomFactor;
		final double currentY = -y - 10 * Math.sin(currentBestAbsoluteAngle)
				/ zoomFactor;
		AdaptiveFontShape adaptiveFontShape;
		// lastName is compared by reference, so only the same String instance lets the cached
		// shape be reused.
		if (lastFontShape == null || lastName != name
				|| lastBestAbsoluteAngle != currentBestAbsoluteAngle
				|| lastZoomFactor != zoomFactor
				|| currentX != lastCalculatedX || currentY != lastCalculatedY) {
			// We need to recalculate, no matter what strategy is used.
			adaptiveFontShape = new AdaptiveFontShape(name, currentX,
													  currentY, 6d,
													  AbstractFontShape.AnchorLocation.BOTH_AXES_CENTERED,
													  g2d, graphicalRules);
			lastFontShape = adaptiveFontShape;
			lastName = name;
			lastCalculatedX = currentX;
			lastCalculatedY = currentY;
			lastZoomFactor = zoomFactor;
			lastBestAbsoluteAngle = currentBestAbsoluteAngle;
		} else {
			adaptiveFontShape = lastFontShape;
		}
		// The shape is built or cached even when it is not drawn; it is drawn only with no current
		// situation and point names switched on, as a glow outline of width 3 under a filled red
		// or black label.
		if (Project.getProject().getCurrentStage() == null
				|| Project.getProject().getCurrentStage()
						.getCurrentSituation() == null) {
			if (Project.getProject().isShowPointNames()) {
				g2d.setPaint(GLOW_COLOR);
				g2d.setStroke(new AdaptiveStroke(3f, graphicalRules));
				g2d.draw(adaptiveFontShape);
				g2d.setPaint(selected ? Color.RED : Color.BLACK);
				g2d.fill(adaptiveFontShape);
			}
		}
	}

	public GraphicalBounds getGraphicalBounds(
			final GraphicalRules graphicalRules) {
		// Returns the GraphicalBounds(true) form when the point is hidden, and otherwise a box
		// that is the single point (x, y).
		if (!shouldActuallyPaint()) {
			return new GraphicalBounds(true);
		}
				
		return new GraphicalBounds(x, x, y, y);
	}

	public Shape getSelectionBounds(final GraphicalRules graphicalRules) {
		if (!shouldActuallyPaint()) {
			return new SecureArea();
		}
	
		// A circle whose radius is the snap-to-geometry step divided by zoom, e.g. step 5 at zoom
		// 2 gives radius 2.5; a hidden point gets an empty SecureArea.
		final double zoomFactor = graphicalRules.getZoomFactor();
		final double geometryStep = Project.getProject().getSnapToGeometryStep();
		return new Ellipse2D.Double(x - geometryStep / zoomFactor, y
				- geometryStep / zoomFactor, 2 * geometryStep / zoomFactor, 2 * geometryStep
				/ zoomFactor);
	}

	/**
	 * Gives "<point label> name (x=… y=…)", and "#" for a coordinate the formatter rejects.
	 */
	public String getPrettyString() {
		String xString;
		try {
			xString = GUIFactory.DECIMAL_FORMATTER_000.valueToString(x);
		} catch (final ParseException e) {
			xString = "#";
		}
		String yString;
		try {
			yString = GUIFactory.DECIMAL_FORMATTER_000.valueToString(y);
		} catch (final ParseException e) {
			yString = "#";
		}
		return new StringBuilder().append(Resource.getLabel("point"))
				.append(' ').append(name).append(" (x=").append(xString)
				.append(" y=").append(yString).append(')').toString();
	}

	public Comment getComment(final int index) {
		return comments.get(index);
	}

	public Comment[] getComments() {
		return comments.toArray(new Comment[comments.size()]);
	}

	public int getCommentCount() {
		return comments.size();
	}

	public void addComment(final Comment comment) {
		addComment(comment, comments.size());
	}

	/**
	 * Always flags the project, and the comment goes at the given position in the list.
	 */
	public void addComment(final Comment comment, final int index) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		comments.add(index, comment);
		Project.getProject().setAsModified(this);
	}

	/**
	 * Flags the project whenever it is called, unlike the Comment overload, which flags only if
	 * something was removed.
	 */
	public void removeComment(final int index) {
		comments.remove(index);
		Project.getProject().setAsModified(this);
	}

	public void removeComment(final Comment comment) {
		if (comment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		if (comments.remove(comment)) {
			Project.getProject().setAsModified(this);
		}
	}

	/**
	 * Flags the project only when there were comments to clear.
	 */
	public void removeComments() {
		if (!comments.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		comments.clear();
	}

	/**
	 * A new copy of the location, so comments anchor at the point itself.
	 */
	public Point2D getAnchorForComments() {
		return new Point2D.Double(x, y);
	}

	/**
	 * Returns true if this Point is valid.
	 * <p>
	 * i.e. this point does NOT have its x superior to Project's xMax or x
	 * inferior to Project's xMin.
	 * 
	 * @return true if this Point is valid.
	 */
	public boolean isValid() {
		// Only x is checked, and values equal to XMin or XMax count as valid.
		if (x > Project.getProject().getXMax()
				|| x < Project.getProject().getXMin()) {
			return false;
		}
		return true;
	}

	/**
	 * This method returns a <b>non null</b> Set of checkPoints.
	 * <p>
	 * A checkPoint is a point of interest representing an entity that needs checking.
	 * Any entity that is interesting to check should be represented as a checkPoint.
	 * 
	 * @return a <b>non null</b> Set of checkPoints.
	 */
	public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
		// Insertion-ordered set that stays empty when x is within range and holds one error entry
		// for each bound that x goes past.
		final LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<Checkable.CheckPoint>();
		if (x > Project.getProject().getXMax()) {
			checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel("x_superieur_xmax_erreur")));
		}
		if (x < Project.getProject().getXMin()) {
			checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel("x_inferieur_xmin_erreur")));
		}
		return checkPoints;
	}

	/**
	 * The element name comes from the caller; the point's name, x and y are attributes, plus one
	 * "comment" child per comment.
	 */
	public SmartElement getXMLForm(final String name) {
		final SmartElement smartElement = new SmartElement(name);
		smartElement.setAttribute2("name", this.name);
		smartElement.setAttribute2("x", java.lang.Double.valueOf(x));
		smartElement.setAttribute2("y", java.lang.Double.valueOf(y));
		for (final Comment comment : comments) {
			smartElement.addContent2(comment, "comment");
		}
		return smartElement;
	}

	public static class PointImporter implements
			XMLExportable2.XMLImporter2<Point> {

		/**
		 * Fields are set directly, so no refresh or segment search runs during loading, and the
		 * loaded comments do not flag the project as modified.
		 */
		public Point readObjectFrom(final SmartElement smartElement,
				final ReferencesPackager referencesPackager)
				throws ReferenceNotFoundException, Exception {
			final Point point = new Point(smartElement
					.getAttributeValue2("name"));
			// x and y pass through Tools.formatValue with the same formatter getPrettyString uses.
			point.x = Tools
					.formatValue(
							(java.lang.Double) smartElement.getAttributeValue2(
									XMLExportablePrototype2.DOUBLE, "x"),
							GUIFactory.DECIMAL_FORMATTER_000);
			point.y = Tools
					.formatValue(
							(java.lang.Double) smartElement.getAttributeValue2(
									XMLExportablePrototype2.DOUBLE, "y"),
							GUIFactory.DECIMAL_FORMATTER_000);
			// Comments.
			referencesPackager.addReference("commentable", point);
			for (final SmartElement commentSmartElement : smartElement
					.getChildren2("comment")) {
				point.comments.add(XMLUtils.readObjectFrom(Comment.class,
						commentSmartElement, referencesPackager));
			}
			return point;
		}
	}

	public static String getNextValidNumber(final int offset) {
		return getNextValidNumber(offset, Project.getProject());
	}

	/**
	 * Returns a String as the "next number" that does not exist in the project in
	 * order to create a new Point. It is sometimes practical to give unique
	 * numbers to Point names, and this method is there to help it.
	 * 
	 * @param offset
	 *            offset always added to the max number found + 1.
	 * @param project
	 *            the project whose points are examined.
	 * @return a String as the "next number" that does not exist in the project
	 *         in order to create a new Point.
	 */
	public static String getNextValidNumber(final int offset,
			final Project project) {
		// Starting at 0 means negative or missing numeric names are ignored; names "3", "7", "A"
		// with offset 0 give "8", and a project with no numeric names gives offset + 1.
		int maxNumber = 0;
		for (final Point point : project.getPoints()) {
			try {
				final int i = Integer.parseInt(point.getName());
				if (i > maxNumber) {
					maxNumber = i;
				}
			} catch (final NumberFormatException e) {
				// Name was not a number. Its value can be forgiven.
			}
		}
		return "" + (maxNumber + offset + 1);
	}
}
