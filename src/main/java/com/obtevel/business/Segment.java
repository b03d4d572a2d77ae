/*
 * Models a named edge between two distinct project points that carries an ordered list of
 * comments, and provides the geometry, polygon lookup, painting and XML mapping for that edge.
 * Geometric tests use java.awt.geom with a fixed 1e-3 tolerance, while closest points and
 * intersection coordinates come from JTS. Polygon lookups scan the project's polygons, checking
 * both outer segment arrays and inner segment arrays. shouldActuallyPaint combines those links
 * with the current stage and situation, and painting, graphical bounds and selection bounds all
 * obey it. Ordering and equality ignore which endpoint comes first, and XML stores endpoints as
 * indices into the project's point list.
 */
package com.obtevel.business;

import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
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
import com.vividsolutions.jts.algorithm.NonRobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The two endpoints are final and never change after construction; the name, the comment list and
 * the label paint cache are the mutable state.
 */
public class Segment
// ---------------
        implements Comparable<Segment>, Commentable, ElementaryPaintable, XMLExportable2<Segment, Segment.SegmentImporter> {

    /**
     * Rebuilds a segment from an element in the form getXMLForm writes. The packager must already
     * hold the project under "project", and the integer attributes "point1" and "point2" are
     * resolved through project.getPoint. The point-name attributes are never read back.
     */
    public static class SegmentImporter implements XMLExportable2.XMLImporter2<Segment> {
        // -----------------------------------------------------------------
        @Override
        public Segment readObjectFrom(final SmartElement element, final ReferencesPackager packager)
                throws ReferenceNotFoundException, Exception {
            // ----------------------------------------------------------------------
            final Project    project = (Project) packager.getReference("project");
            final Segment newSegment = new Segment(
                    element.getAttributeValue2   ("name"),
                    project.getPoint((Integer) element.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1")),
                    project.getPoint((Integer) element.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2")));
            // The new segment is registered under "commentable" before its comment children are
            // read, so it is already in the packager while each Comment is imported.
            packager.addReference("commentable", newSegment);
            // Comments go straight into the list rather than through addComment, so loading does
            // not call setAsModified on the project.
            for (final SmartElement subElement: element.getChildren2("comment"))
                newSegment.comments.add(XMLUtils.readObjectFrom(Comment.class, subElement, packager));
            return newSegment;
        }
    }

    /**
     * Never null: both the constructor and setName reject null.
     */
    private String name;
    /**
     * Endpoints are distinct Point instances, used directly as Point2D values in every geometric
     * calculation below.
     */
    private final Point segment1, segment2;
    /**
     * Holds comments in display order, with insertion at any index through addComment(comment,
     * index).
     */
    private final SmartList<Comment> comments;

    public Segment(final String name, final Point point1, final Point point2) {
    // ---------------------------------------------------------------------
        super();
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        this.name = name;
        if (point1 == null)
            throw new IllegalArgumentException("Point 1 must be not null");
        segment1 = point1;
        if (point2 == null)
            throw new IllegalArgumentException("Point 2 must be not null");
        segment2 = point2;
        if (point1 == point2)
            throw new IllegalArgumentException("Point 1 and 2 must be different");
        comments = new SmartList<Comment>();
    }

    @Override
    public String getName() {
    // ----------------------
        return name;
    }

    public void setName(final String name) {
    // -------------------------------------
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        // The project is marked modified only when the text actually changes, but refresh runs on
        // every call, including a rename to the same value.
        if (!this.name.equals(name))
            Project.getProject().setAsModified(this);
        this.name = name;
        refresh();
    }

    public Point getPoint1() {
    // -----------------------
        return segment1;
    }

    public Point getPoint2() {
    // -----------------------
        return segment2;
    }

    /**
     * Both endpoints get weight 1. This point also serves as the comment anchor and as the label
     * position in paint.
     */
    public Point2D getCenter() {
    // ---------------------------
        return Tools.getBarycenter(segment1, 1, segment2, 1);
    }

    /**
     * Euclidean distance between the endpoints, for example 5 for (0,0) to (3,4). Both paint and
     * getSelectionBounds scale it by the zoom factor.
     */
    public double getLength() {
    // -------------------------
        return segment1.distance(segment2);
    }

    /**
     * Java picks the Segment overload here because it is the most specific match for this.
     */
    public Point2D getNearestPointOf(final Point2D point) {
    // -----------------------------------------------
        return getNearestPointOnSegment(this, point);
    }

    public static Point2D getNearestPointOnSegment(final Line2D segment, final Point2D point) {
    // -----------------------------------------------------------------------------
        return getNearestPointOnSegment(segment.getP1(), segment.getP2(), point);
    }

    public static Point2D getNearestPointOnSegment(
            final Point2D segmentPoint1, final Point2D segmentPoint2, final Point2D point) {
    // ---------------------------------------------------------------------------------
        return getNearestPointOnSegment(
                segmentPoint1.getX(), segmentPoint1.getY(),
                segmentPoint2.getX(), segmentPoint2.getY(),
                point);
    }

    /**
     * Builds a two-point JTS LineString and a one-point JTS geometry, then asks DistanceOp for the
     * nearest pair, so the result is clamped to the segment rather than to its infinite line. For
     * segment (0,0)-(10,0), point (3,5) gives (3,0) and point (-4,2) gives (0,0).
     */
    public static Point2D getNearestPointOnSegment(
            final double x1, final double y1, final double x2, final double y2,
            final Point2D point) {
    // -------------------------------------------------------------------------
        final LineString lineString = new LineString(
                new CoordinateArraySequence(new Coordinate[] { new Coordinate(x1, y1), new Coordinate(x2, y2) }),
                Project.GEOMETRY_FACTORY);
        // The JTS Point is written fully qualified because the unqualified name Point refers to
        // this package's point class.
        final Coordinate[] coordinates = DistanceOp.closestPoints(lineString,
                new com.vividsolutions.jts.geom.Point(new CoordinateArraySequence(new Coordinate[] {
                        new Coordinate(point.getX(), point.getY())
                }), Project.GEOMETRY_FACTORY));
        // closestPoints returns coordinates in the order of its two geometry arguments, so index 0
        // is the point lying on the segment.
        return new Point2D.Double(coordinates[0].x, coordinates[0].y);
    }

    public static Point2D getNearestPointOnSegment(final Segment segment, final Point2D point) {
    // -----------------------------------------------------------------------------
        return getNearestPointOnSegment(segment.segment1, segment.segment2, point);
    }

    public boolean isPointOnSegment(final Point2D point) {
    // ---------------------------------------------------
        // if the distance between point an segment is less than this value, that's close enough
        final double maxConsideredDistance = 1e-3;
        // ptSegDist measures to the closed segment, not the infinite line. The tolerance is in
        // model units and ignores zoom. For (0,0)-(10,0), the point (5,0.0005) counts as on the
        // segment, but (10.002,0) does not, since it is 0.002 away.
        return new Line2D.Double(segment1, segment2).ptSegDist(point) < maxConsideredDistance;
    }

    /**
     * True when the two segments share a stretch and not just a single point. That happens when
     * they are equal in either endpoint order, when an endpoint of each lies on the other and
     * those two endpoints are not the same point, or when one segment holds both endpoints of the
     * other.
     */
    public boolean collinearlyIntersects(final Segment anotherSegment) {
    // ------------------------------------------------------------------
        // collinear means : at least two common points
        if (equals(anotherSegment))
            return true;
        // For (0,0)-(10,0) against (5,0)-(15,0), (5,0) lies on this segment and (10,0) lies on the
        // other, so they overlap. If the two endpoints were the same shared Point, the segments
        // would only touch, and the equals check rejects that case.
        if (isPointOnSegment(anotherSegment.segment1) && anotherSegment.isPointOnSegment(this.segment2) && !segment2.equals(anotherSegment.segment1))
            return true;
        if (isPointOnSegment(anotherSegment.segment1) && anotherSegment.isPointOnSegment(this.segment1) && !segment1.equals(anotherSegment.segment1))
            return true;
        if (isPointOnSegment(anotherSegment.segment2) && anotherSegment.isPointOnSegment(this.segment2) && !segment2.equals(anotherSegment.segment2))
            return true;
        if (isPointOnSegment(anotherSegment.segment2) && anotherSegment.isPointOnSegment(this.segment1) && !segment1.equals(anotherSegment.segment2))
            return true;
        // Containment cases, for example (2,0)-(4,0) inside (0,0)-(10,0), which the four
        // mixed-endpoint tests above may not catch.
        if (isPointOnSegment(anotherSegment.segment1) && isPointOnSegment(anotherSegment.segment2))
            return true;
        if (anotherSegment.isPointOnSegment(this.segment1) && anotherSegment.isPointOnSegment(this.segment2))
            return true;
        return false;
    }

    /**
     * Returns false as soon as any endpoint of either segment lies within 1e-3 of the other
     * segment, so shared ends and T-junctions do not count. Only a crossing through both interiors
     * reaches intersects. For example, (0,0)-(10,10) and (0,10)-(10,0) cross at (5,5) and give
     * true, while (0,0)-(10,0) and (5,0)-(5,5) give false.
     */
    public boolean strictlyIntersects(final Segment anotherSegment) {
    // ----------------------------------------------------------------
        // strictly means : not at only one common point (they should be no common point)
        if (isPointOnSegment(anotherSegment.segment1))
            return false;
        if (isPointOnSegment(anotherSegment.segment2))
            return false;
        if (anotherSegment.isPointOnSegment(this.segment1))
            return false;
        if (anotherSegment.isPointOnSegment(this.segment2))
            return false;
        return intersects(anotherSegment);
    }

    public boolean strictlyIntersects(final Line2D anotherSegment) {
    // ------------------------------------------------------------------
        // strictly means : not at only one common point (they should be no common point)
        if (isPointOnSegment(anotherSegment.getP1()))
            return false;
        if (isPointOnSegment(anotherSegment.getP2()))
            return false;
        // A plain Line2D has no isPointOnSegment, so its own ptSegDist is used with the same 1e-3
        // tolerance.
        if (anotherSegment.ptSegDist(segment1) < 1e-3)
            return false;
        if (anotherSegment.ptSegDist(segment2) < 1e-3)
            return false;
        return intersects(anotherSegment);
    }

    /**
     * Inclusive test: Line2D.intersectsLine also reports segments that merely touch at an end or
     * overlap collinearly.
     */
    public boolean intersects(final Segment anotherSegment) {
    // ------------------------------------------------------
        return new Line2D.Double(segment1, segment2).intersectsLine(
                new Line2D.Double(anotherSegment.segment1, anotherSegment.segment2));
    }

    public boolean intersects(final Line2D anotherSegment) {
    // ------------------------------------------------------
        return new Line2D.Double(segment1, segment2).intersectsLine(anotherSegment);
    }

    /**
     * Returns null when intersects is false. Otherwise JTS computes the coordinate and only the
     * first reported intersection is used, so when JTS reports two points for a collinear overlap,
     * the second is dropped.
     */
    public Point2D getIntersectionPoint(final Segment anotherSegment) {
    // ------------------------------------------------------------------
        if (!intersects(anotherSegment))
            return null;
        // use JTS to handle calculation accuracy and precision limit
        final NonRobustLineIntersector lineIntersector = new NonRobustLineIntersector();
        lineIntersector.computeIntersection(
                new Coordinate(segment1.getX(), segment1.getY()),
                new Coordinate(segment2.getX(), segment2.getY()),
                new Coordinate(anotherSegment.segment1.getX(), anotherSegment.segment1.getY()),
                new Coordinate(anotherSegment.segment2.getX(), anotherSegment.segment2.getY()));
        final Coordinate coordinate = lineIntersector.getIntersection(0);
        return new Point2D.Double(coordinate.x, coordinate.y);
    }

    /**
     * A crossing of this segment with a grid line, flagged by which family of grid lines produced
     * it. A crossing with a horizontal line and a vertical line at the same spot carries both
     * flags.
     */
    public static class SnappablePoint extends Point2D.Double {
    // ---------------------------------------------------------
        private final boolean onHorizontalGrid, onVerticalGrid;

        /**
         * Private, so instances are only made by getAllSnappablePoints.
         */
        private SnappablePoint(final double x, final double y, final boolean onHorizontalGrid, final boolean onVerticalGrid) {
        // -----------------------------------------------------------------------------------------------------------------
            super(x, y);
            this.onHorizontalGrid = onHorizontalGrid;
            this.onVerticalGrid   = onVerticalGrid  ;
        }

        public boolean isOnHorizontalGrid() {
        // ------------------------------------
            return onHorizontalGrid;
        }

        public boolean isOnVerticalGrid() {
        // ------------------------------------
            return onVerticalGrid;
        }

        /**
         * The radius is the snap-to-grid step divided by the zoom, so it stays constant on screen.
         * For example, a step of 8 at zoom 2 means within 4 model units.
         */
        public boolean isNear(final Point2D point, final double zoomFactor) {
        // ------------------------------------------------------------------
            return distance(point) < Project.getProject().getSnapToGridStep() / zoomFactor;
        }
    }

    /**
     * Finds every crossing of the segment with the vertical lines x = k·gridStep and the
     * horizontal lines y = k·gridStep inside its bounding box. Crossings that coincide on both
     * families are merged into one point flagged on both grids.
     */
    public SnappablePoint[] getAllSnappablePoints() {
    // -----------------------------------------------
        // WARNING! all this algorithm is based on the assumption that grid is aligned with axes!
        final Rectangle2D selectionArea = new Rectangle2D.Double();
        selectionArea.setFrameFromDiagonal(segment1, segment2);
        final double segmentMinX   = selectionArea.getMinX(), segmentMaxX = selectionArea.getMaxX();
        final double segmentMinY   = selectionArea.getMinY(), segmentMaxY = selectionArea.getMaxY();
        final double gridStep      = Project.getProject().getGridSize();
        // Java's % keeps the sign of the dividend, so negative coordinates get gridStep added to
        // make the remainder non-negative. With a step of 10, a minimum of -23 gives remainder -3
        // + 10 = 7, so the lower grid line is -30 and the upper is -20. A minimum of 23 gives
        // remainder 3, so 20 and 30.
        final double remainderX0 = segmentMinX % gridStep + (segmentMinX < 0 ? gridStep : 0);
        final double remainderX1 = segmentMaxX % gridStep + (segmentMaxX < 0 ? gridStep : 0);
        final double remainderY0 = segmentMinY % gridStep + (segmentMinY < 0 ? gridStep : 0);
        final double remainderY1 = segmentMaxY % gridStep + (segmentMaxY < 0 ? gridStep : 0);
        // Minus values are the grid line at or below each bound and Plus values the next line
        // above. The probe lines run from yMinus0 to yPlus1 (or xMinus0 to xPlus1), so they always
        // span the whole bounding box.
        final double xMinus0 = segmentMinX - remainderX0         , xPlus0 = segmentMinX + gridStep - remainderX0;
        final double xMinus1 = segmentMaxX - remainderX1         , xPlus1 = segmentMaxX + gridStep - remainderX1;
        final double yMinus0 = segmentMinY - remainderY0         , yPlus0 = segmentMinY + gridStep - remainderY0;
        final double yMinus1 = segmentMaxY - remainderY1         , yPlus1 = segmentMaxY + gridStep - remainderY1;
        final NonRobustLineIntersector lineIntersector = new NonRobustLineIntersector();
        final SmartList<Point2D> horizontalPoints = new SmartList<Point2D>();
        final SmartList<Point2D> verticalPoints   = new SmartList<Point2D>();
        // Visits the vertical grid lines strictly inside or on the box, from the first one above
        // the minimum X up to the last one at or below the maximum X. A vertical segment normally
        // gets none here, because xPlus0 exceeds xMinus1.
        for (double x = xPlus0; x <= xMinus1; x += gridStep) {
            // WARNING! Raising this x variable like that, accumulates errors a lot...
            lineIntersector.computeIntersection(
                    new Coordinate(segment1.getX(), segment1.getY()),
                    new Coordinate(segment2.getX(), segment2.getY()),
                    new Coordinate(x, yMinus0),
                    new Coordinate(x, yPlus1));
            // No crossing is recorded when the segment misses this grid line over the probed span.
            if (lineIntersector.hasIntersection()) {
                final Coordinate coordinate = lineIntersector.getIntersection(0);
                verticalPoints.add(new Point2D.Double(coordinate.x, coordinate.y));
            }
        }
        // Same sweep over horizontal grid lines; these crossings feed the horizontal list.
        for (double y = yPlus0; y <= yMinus1; y += gridStep) {
            // WARNING! Raising this y variable like that, accumulates errors a lot...
            lineIntersector.computeIntersection(
                    new Coordinate(segment1.getX(), segment1.getY()),
                    new Coordinate(segment2.getX(), segment2.getY()),
                    new Coordinate(xMinus0, y),
                    new Coordinate(xPlus1 , y));
            if (lineIntersector.hasIntersection()) {
                final Coordinate coordinate = lineIntersector.getIntersection(0);
                horizontalPoints.add(new Point2D.Double(coordinate.x, coordinate.y));
            }
        }
        final SmartList<SnappablePoint> snappablePoints = new SmartList<SnappablePoint>();
        // Iterates over an array snapshot of the horizontal points because matched entries are
        // removed from that list inside the loop.
        for (final Point2D horizontalPoint: horizontalPoints.toArray(new Point2D[horizontalPoints.size()])) {
            for (final Point2D verticalPoint: verticalPoints) {
                // Points within 1e-3 in both coordinates count as the same grid node, and the
                // merged point is placed at their average.
                if (
                        Tools.areApproximatelyEqual(horizontalPoint.getX(), verticalPoint.getX(), 1e-3) &&
                                Tools.areApproximatelyEqual(horizontalPoint.getY(), verticalPoint.getY(), 1e-3)) {
                    // create a single point!
                    snappablePoints.add(new SnappablePoint(
                            (horizontalPoint.getX() + verticalPoint.getX()) / 2,
                            (horizontalPoint.getY() + verticalPoint.getY()) / 2,
                            true, true));
                    horizontalPoints.remove(horizontalPoint);
                    // The break right after removing from verticalPoints stops the inner loop from
                    // continuing over the changed list, and it also pairs each horizontal point
                    // with at most one vertical point.
                    verticalPoints.remove(verticalPoint);
                    break;
                }
            }
        }
        // Whatever was not merged keeps a single flag: horizontal-only first, then vertical-only.
        for (final Point2D horizontalPoint: horizontalPoints)
            snappablePoints.add(new SnappablePoint(horizontalPoint.getX(), horizontalPoint.getY(), true, false));
        for (final Point2D verticalPoint: verticalPoints)
            snappablePoints.add(new SnappablePoint(verticalPoint.getX(), verticalPoint.getY(), false, true));
        // The result is grouped as merged, horizontal and vertical points, not sorted along the
        // segment.
        return snappablePoints.toArray(new SnappablePoint[snappablePoints.size()]);
    }

    /**
     * Compares by reference, so a different Point at the same coordinates as an endpoint throws.
     */
    public Point getAnotherPoint(final Point referencePoint) {
    // -------------------------------------------------------
        if (referencePoint != segment1 && referencePoint != segment2)
            throw new IllegalArgumentException("Point is not on this segment");
        return referencePoint == segment1 ? segment2 : segment1;
    }

    public Polygon[] getLinkedPolygons(final boolean alsoSubstratum) {
        return getLinkedPolygons(Project.getProject(), alsoSubstratum);
    }

    /**
     * Collects, in project order, every polygon whose outer segment array or any inner segment
     * array contains this segment, skipping substratum polygons unless alsoSubstratum is set. Each
     * polygon is added at most once.
     */
    public Polygon[] getLinkedPolygons(final Project project, final boolean alsoSubstratum) {
        final SmartList<Polygon> linkedPolygons = new SmartList<Polygon>();
        external: for (final Polygon polygon : project.getPolygons()) {
            if (!alsoSubstratum && polygon.isSubstratumPolygon())
                continue external;
            // Inner arrays are searched only when the outer array lacks the segment; after an
            // inner hit the scan moves straight on to the next polygon.
            if (!Tools.contains(polygon.getSegments(), this)) {
                for (final Segment[] innerSegments : polygon.getInnerSegments())
                    if (Tools.contains(innerSegments, this)) {
                        linkedPolygons.add(polygon);
                        continue external;
                    }
                continue external;
            }
            linkedPolygons.add(polygon);
        }
        return linkedPolygons.toArray(new Polygon[linkedPolygons.size()]);
    }

    public Polygon[] getLinkedEnabledPolygons(final Stage stage, final boolean alsoSubstratum) {
    // ----------------------------------------------------------------------------------------
        return getLinkedEnabledPolygons(stage, Project.getProject(), alsoSubstratum);
    }

    /**
     * Same scan as getLinkedPolygons, with polygons the stage does not enable also skipped.
     */
    public Polygon[] getLinkedEnabledPolygons(final Stage stage, final Project project, final boolean alsoSubstratum) {
    // -----------------------------------------------------------------------------------------------------------------
        final SmartList<Polygon> linkedPolygons = new SmartList<Polygon>();
        external: for (final Polygon polygon : project.getPolygons()) {
            if (!alsoSubstratum && polygon.isSubstratumPolygon())
                continue external;
            if (!stage.isPolygonEnabled(polygon))
                continue external;
            if (!Tools.contains(polygon.getSegments(), this)) {
                for (final Segment[] innerSegments : polygon.getInnerSegments())
                    if (Tools.contains(innerSegments, this)) {
                        linkedPolygons.add(polygon);
                        continue external;
                    }
                continue external;
            }
            linkedPolygons.add(polygon);
        }
        return linkedPolygons.toArray(new Polygon[linkedPolygons.size()]);
    }

    public Polygon getUnderPolygon(final Stage stage) {
    // ------------------------------------------
        return getUnderPolygon(stage, Project.getProject());
    }

    /**
     * Picks which linked polygon lies below the segment. Only the first two linked polygons are
     * ever tested; with more, any others are never returned.
     */
    public Polygon getUnderPolygon(final Stage stage, final Project project) {
    // -----------------------------------------------------------------------
        // with a stage, only enabled polygons are taken into account
        final Polygon[] linkedPolygons = stage != null
                ? getLinkedEnabledPolygons(stage, project, true)
                : getLinkedPolygons(project, true);
        if (linkedPolygons.length == 0)
            return null;
        if (linkedPolygons.length == 1) // only one polygon
            return linkedPolygons[0];
        // An exact X equality test, so a segment that is only nearly vertical goes through the
        // probe below.
        if (segment1.getX() == segment2.getX()) { // vertical NOT sloping
            // there is no way to distinguish which polygon is to the left and which one is to the right...
            // regarding both as under and choosing one of them looks appropriated
            return linkedPolygons[0];
        }
        // Probes a point 1e-3 below the midpoint in model Y, which grows upward since paint
        // negates Y. For (0,5)-(10,5), the probe is (5,4.999), which only the polygon beneath the
        // segment contains.
        final Point2D pointUnderMidPoint = new Point2D.Double(
                (segment1.getX() + segment2.getX()) / 2,
                (segment1.getY() + segment2.getY()) / 2 - 1e-3);
        if (linkedPolygons[0].getPolygonArea().contains(pointUnderMidPoint))
            return linkedPolygons[0];
        if (linkedPolygons[1].getPolygonArea().contains(pointUnderMidPoint))
            return linkedPolygons[1];
        // Neither polygon contains the probe, so the first one is returned after the warning.
        Common.getLogger().warn("None of the two linked polygons is under this segment (" + getName() + ")");
        return linkedPolygons[0];
    }

    /** May be overridden in child classes */
    public void refresh() {}

    /**
     * Orders each segment's endpoints with Point.compareTo, compares the smaller endpoints, then
     * the larger ones on a tie. A-B and B-A therefore compare as 0, and the name plays no part. A
     * null argument ranks below every segment.
     */
    @Override
    public int compareTo(final Segment o) {
    // -------------------------------------
        // segments can be read in reverse order (!!!)
        if (o == null)
            return 1;
        final Point[] points1 = segment1.compareTo(segment2) > 0 ?
                new Point[] { segment2, segment1 } : new Point[] { segment1, segment2 };
        final Point[] points2 = o.segment1.compareTo(o.segment2) > 0 ?
                new Point[] { o.segment2, o.segment1 } : new Point[] { o.segment1, o.segment2 };
        final int minPointsCompareValue = points1[0].compareTo(points2[0]);
        if (minPointsCompareValue == 0) // AND OLNY after compare the biggest point
            return points1[1].compareTo(points2[1]);
        return minPointsCompareValue;
    }

    /**
     * Equality follows compareTo, so two segments with the same endpoints in any order are equal
     * whatever their names or comments.
     */
    @Override
    public boolean equals(final Object o) {
    // ------------------------------------
        if (!(o instanceof Segment))
            return false;
        return compareTo((Segment) o) == 0;
    }

    @Override
    public String toString() {
    // ------------------------
        return name;
    }

    /**
     * With no current stage, the situation passed on is null, which makes the overload return
     * true.
     */
    public boolean shouldActuallyPaint() {
    // -----------------------------------
        return shouldActuallyPaint(
                Project.getProject().getCurrentStage(),
                Project.getProject().getCurrentStage() != null ? Project.getProject().getCurrentStage().getCurrentSituation() : null);
    }

    /**
     * Without a stage or situation every segment is drawn. Otherwise the count of enabled linked
     * polygons, substratum included, decides visibility.
     */
    public boolean shouldActuallyPaint(final Stage stage, final Situation currentSituation) {
    // ----------------------------------------------------------------------------------------
        if (stage == null || currentSituation == null)
            return true;
        // Uses the global project, whatever project the stage belongs to.
        final Polygon[] linkedPolygons = getLinkedEnabledPolygons(stage, true);
        boolean shouldPaint = true;
        // With no polygons the segment is hidden, and with one it is a boundary. With two, it is
        // drawn only if the two polygons' affected soil layers are different objects, compared
        // with !=.
        if (linkedPolygons.length == 0)
            shouldPaint = false;
        else if (linkedPolygons.length == 1)
            shouldPaint = true;
        else if (linkedPolygons.length == 2)
            shouldPaint =
                    stage.getAffectedSoilLayerForPolygon(linkedPolygons[0]) !=
                    stage.getAffectedSoilLayerForPolygon(linkedPolygons[1]); // only between different soil layers
        else // 3 or more polygons sharing a segment ?!
            shouldPaint = true;
        // A hidden segment is still drawn when the stage's manually defined envelope lists it.
        if (!shouldPaint && stage.isEnvelopeManuallyDefined() && Tools.contains(stage.getEnvelopeSegments(), this))
            shouldPaint = true; // reactivate this segment if it's in envelope
        return shouldPaint;
    }

    /** cache of the last computed name shape */
    private AdaptiveFontShape lastFontShape = null;
    /**
     * The label shape cache is reused only while the name is the same String instance (compared
     * with ==), the centre and the zoom are unchanged. A rename to equal text held in a new String
     * instance rebuilds the shape.
     */
    private String lastName = null;
    private double lastZoomFactor = 1.0d, lastCalculatedX = 0f, lastCalculatedY = 0f;
    /**
     * Halo colour stroked around the segment name before the name is filled.
     */
    private static final Color GLOW_COLOR = new Color(0xB6, 0xE6, 0xF2);

    /** @see Paintable */
    @Override
    public void paint(final Graphics2D g2d, final GraphicalRules graphicalRules) {
    // ---------------------------------------------------------------------------
        if (!shouldActuallyPaint())
            return;
        // Draws the line first, then a zoom-dependent label, and returns early when the segment is
        // hidden or too short on screen.
        final double currentZoomFactor = graphicalRules.getZoomFactor();

        boolean isFocused  = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;
        boolean isInsideEnvelope = graphicalRules.isKeyPresent(GraphicalRules.EnvelopeKey.ENVELOPE) &&
                ((Envelope) graphicalRules.get2(GraphicalRules.EnvelopeKey.ENVELOPE)).isSegmentInEnvelope(this);

        final Color lineColor = isFocused? Color.RED : Color.BLACK;
        g2d.setPaint(lineColor);
        // Envelope segments are always 3 thick; otherwise the selected segment is 2 and any other
        // segment 1.
        final float lineThickness = isFocused? isInsideEnvelope? 3f : 2f : isInsideEnvelope? 3f : 1f;
        g2d.setStroke(new AdaptiveStroke(lineThickness, graphicalRules));
        // Y is negated because model Y grows upward while Graphics2D Y grows downward.
        g2d.draw(new Line2D.Double(segment1.getX(), -segment1.getY(), segment2.getX(), -segment2.getY()));

        final double zoomedLength = getLength() * currentZoomFactor;
        // On-screen length below 10 means no label is built or drawn.
        if (zoomedLength < 10)
            return;
        // The label fades in linearly between on-screen lengths of 10 and 30. A length of 20 gives
        // 255 × 10 / 20 = 127.5, truncated to 127.
        final double alphaFactor = zoomedLength >= 30 ? 255 : 255 * (zoomedLength - 10) / 20;
        final int alpha = (int) alphaFactor;

        g2d.setFont(Project.STANDARD_FONT);
        final Point2D center = getCenter();
        final double calculatedX = center.getX(), calculatedY = -center.getY();
        final AdaptiveFontShape adaptedFontShape;
        // The shape is rebuilt and cached whenever any key differs, even when the label ends up
        // not drawn below.
        if (lastFontShape != null && lastName == name && lastCalculatedX == calculatedX && lastCalculatedY == calculatedY
                && lastZoomFactor == currentZoomFactor)
            adaptedFontShape = lastFontShape;
        else {
            adaptedFontShape = new AdaptiveFontShape(
                name, calculatedX, calculatedY, 6, AbstractFontShape.AnchorLocation.BOTH_AXES_CENTERED, g2d, graphicalRules);
            lastFontShape     = adaptedFontShape;
            lastName          = name;
            lastCalculatedX   = calculatedX;
            lastCalculatedY   = calculatedY;
            lastZoomFactor    = currentZoomFactor;
        }

        // Names are shown only outside a staged situation, meaning no current stage or a stage
        // without a current situation, and only when the project enables segment names.
        if (
                (Project.getProject().getCurrentStage() == null || Project.getProject().getCurrentStage().getCurrentSituation() == null) &&
                Project.getProject().isShowSegmentNames()) {
            g2d.setPaint(Tools.getAlphaizedColor(GLOW_COLOR, alpha));
            g2d.setStroke(new AdaptiveStroke(3f, graphicalRules));
            g2d.draw(adaptedFontShape);
            g2d.setPaint(Tools.getAlphaizedColor(isFocused ? Color.RED : Color.BLACK, alpha));
            g2d.fill(adaptedFontShape);
        }
    }

    /** @see Paintable */
    @Override
    public GraphicalBounds getGraphicalBounds(final GraphicalRules graphicalRules) {
    // ----------------------------------------------------------------------------
        if (!shouldActuallyPaint())
            return new GraphicalBounds(true);
        // Visible segments report the axis-aligned box spanned by their endpoints, while hidden
        // ones get the true-flagged GraphicalBounds.
        GraphicalBounds graphicalBounds  = new GraphicalBounds(false);
        graphicalBounds.setFrameFromDiagonal(segment1, segment2);
        return graphicalBounds;
    }

    /** @see com.obtevel.gui.Paintable */
    @Override
    public Shape getSelectionBounds(final GraphicalRules graphicalRules) {
    // --------------------------------------------------------------------
        if (!shouldActuallyPaint())
            return new SecureArea();

        // ratio is the fraction of the segment that the snap step covers on screen. The band drawn
        // below keeps from ratio to 1 − ratio along the segment, leaving the ends near the
        // endpoints out of the hit zone. Step 5, length 20 and zoom 1 give 0.25, so the middle
        // half remains. A zero-length segment gives an infinite ratio and falls into the empty
        // case.
        final double ratio = Project.getProject().getSnapToGeometryStep() / (getLength() * graphicalRules.getZoomFactor());
        // Above one half the two cut points would cross.
        if (ratio > .5d)
            return new SecureArea(); // segment too short: empty area

        // a line is exactly between points
        return new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2f, 0 /* butt cap */, 2 /* bevel join */, graphicalRules)
                .createStrokedShape(new Line2D.Double(
                        Tools.getBarycenter(segment1, ratio, segment2, 1 - ratio),
                        Tools.getBarycenter(segment1, 1 - ratio, segment2, ratio)));
    }

    /** @see com.obtevel.business.ElementaryPaintable */
    @Override
    public String getPrettyString() {
    // ------------------------------
        return Resource.getLabel("segment") + " " + name;
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public Comment getComment(final int index) {
    // ----------------------------------------
        return comments.get(index);
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public Comment[] getComments() {
    // ------------------------------
        return comments.toArray(new Comment[comments.size()]);
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public int getCommentCount() {
    // ----------------------------
        return comments.size();
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public void addComment(final Comment comment) {
    // --------------------------------------------
        addComment(comment, comments.size());
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public void addComment(final Comment comment, final int index) {
    // -------------------------------------------------------------
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        // Adding always marks the project modified, including at the end of the list through the
        // one-argument overload.
        comments.add(index, comment);
        Project.getProject().setAsModified(this);
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public void removeComment(final int index) {
    // ------------------------------------------
        comments.remove(index);
        // Marks modified unconditionally, since the removal by index completed without throwing.
        Project.getProject().setAsModified(this);
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public void removeComment(final Comment comment) {
    // ------------------------------------------------
        if (comment == null)
            throw new IllegalArgumentException("Comment must be not null");
        // Marks modified only when the comment was actually in the list.
        if (comments.remove(comment))
          Project.getProject().setAsModified(this);
    }

    /** @see com.obtevel.business.Commentable */
    @Override
    public void removeComments() {
    // ----------------------------
        if (!comments.isEmpty())
            Project.getProject().setAsModified(this);
        // The emptiness check runs before the clear so that clearing an already empty list does
        // not mark the project modified.
        comments.clear();
    }

    /** @see Commentable */
    @Override
    public Point2D getAnchorForComments() {
    // -------------------------------------
        return getCenter();
    }

    /** @see com.obtevel.business.Checkable */
    @Override
    public boolean isValid() {
    // ------------------------
        return true; // Segment has no constraint
    }

    /** @see com.obtevel.business.Checkable */
    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
        // Segments contribute no check points, so a fresh empty set is returned.
        return new LinkedHashSet<Checkable.CheckPoint>();
    }

    /**
     * Writes the name, the two point names as readable extras that the importer ignores, the
     * endpoint indices, and each comment.
     */
    public SmartElement getXMLForm(final String elementName) {
    // --------------------------------------------------------
        final SmartElement xmlForm = new SmartElement(elementName);
        xmlForm.setAttribute2("name", name);
        xmlForm.setAttribute2("point1NameForTechnicalSupport", segment1.getName());
        xmlForm.setAttribute2("point2NameForTechnicalSupport", segment2.getName());
        // Indices are taken from the global project's point list, so on reading they must match
        // the point order of the project handed to SegmentImporter.
        xmlForm.setAttribute2("point1", Integer.valueOf(Tools.indexOf(Project.getProject().getPoints(), segment1)));
        xmlForm.setAttribute2("point2", Integer.valueOf(Tools.indexOf(Project.getProject().getPoints(), segment2)));
        for (final Comment comment : comments)
            xmlForm.addContent2(comment, "comment");
        return xmlForm;
    }

    public static String getNextValidNumber(final int offset) {
    // --------------------------------------------------------
        return getNextValidNumber(offset, Project.getProject());
    }

    /**
     * Takes the largest integer among segment names, skipping names Integer.parseInt rejects, then
     * adds offset + 1. Names "3", "7" and "A" give "8" with offset 0 or "10" with offset 2. No
     * numeric names gives "1", since the maximum starts at 0.
     */
    public static String getNextValidNumber(final int offset, final Project project) {
    // -------------------------------------------------------------------------
        int maxNumber = 0;
        for (final Segment segment: project.getSegments()) {
            try {
                final int number = Integer.parseInt(segment.getName());
                if (number > maxNumber)
                    maxNumber = number;
            } catch (final NumberFormatException numberFormatException) {}
        }
        return "" + (maxNumber + offset + 1);
    }

    /**
     * Orders names such as "2", "10" and "A" as 2, 10, A, whereas plain string order would put
     * "10" before "2".
     */
    public static final Comparator<Segment> SEGMENT_NAME_COMPARATOR = new Comparator<Segment>() { @Override public int compare(final Segment o1, final Segment o2) {
    // -------------------------------------------------------------------------------------------------------------------------------------------------
        // numeric names first, in numeric order, then the others alphabetically
        int number1 = 0;
        boolean number1OK = true;
        try {
            number1 = Integer.parseInt(o1.getName());
        } catch (final NumberFormatException numberFormatException) {
            number1OK = false;
        }
        int number2 = 0;
        boolean number2OK = true;
        try {
            number2 = Integer.parseInt(o2.getName());
        } catch (final NumberFormatException numberFormatException) {
            number2OK = false;
        }
        if (number1OK) {
            // Both names parse: "2" against "10" gives -8, so "2" comes first.
            if (number2OK)
                return number1 - number2;
            return -1;
        }
        else if (number2OK)
            return +1;
        // Neither name is numeric: String.compareTo order, which is case-sensitive and by UTF-16
        // code unit.
        return o1.getName().compareTo(o2.getName());
    }};
}
