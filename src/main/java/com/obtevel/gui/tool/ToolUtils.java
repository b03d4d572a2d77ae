/*
 * Static helpers that turn raw model positions into snapped ones and build segments without
 * leaving crossings unsplit. Every snap tolerance is configured in pixels and divided by the zoom
 * factor to get model units, so the on-screen snap radius stays constant while zooming. Grid
 * snapping is applied first, then snapping to the project's x bounds or to a segment's snappable
 * points. smartlyCreateSegmentsBetweenPoints checks that no two project points coincide, splits
 * existing segments where the new one crosses them, and registers the result as one undoable edit.
 * Further helpers check whether an array of paintables shares one exact class.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.ElementaryPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.PointsAndSegmentsAdditionEdit;
import com.obtevel.gui.undo.SegmentAdditionEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class ToolUtils {

    private ToolUtils() {

    }

    /**
     * Returns {near a horizontal grid line, near a vertical grid line}: index 0 tests y, index 1
     * tests x. With a snap step of 10, zoom 2 and grid 100, the tolerance is 5 model units. y=203
     * gives remainder 3 < 5, and y=297 gives 97 > 95; both count as near.
     */
    public static boolean[] isPointNearTheGrid(Project project, Point2D point, double zoomFactor) {

        final double snapToGridRealDistance = ((double) project.getSnapToGridStep()) / zoomFactor;

        final double gridSize = project.getGridSize();

        double x = point.getX();
        double y = point.getY();

        // Java's % keeps the dividend's sign, so the absolute value is used. For y=-297 the
        // remainder is -97, abs 97 > 95, so it still counts as near.
        return new boolean[]{Math.abs(y % gridSize) < snapToGridRealDistance || Math.abs(y % gridSize) > gridSize - snapToGridRealDistance,
                Math.abs(x % gridSize) < snapToGridRealDistance || Math.abs(x % gridSize) > gridSize - snapToGridRealDistance};
    }

    public static MagnetizationResult analyzeMagnetization(Project project, Point2D point, double zoomFactor) {

        final double snapToGridRealDistance = ((double) project.getSnapToGridStep()) / zoomFactor;

        final double gridSize = project.getGridSize();

        double x = point.getX();
        double y = point.getY();

        // Uses the same grid test as isPointNearTheGrid, flagging y near a horizontal line and x
        // near a vertical line.
        boolean magnetizedOnHorizontalGrid = Math.abs(y % gridSize) < snapToGridRealDistance || Math.abs(y % gridSize) > gridSize - snapToGridRealDistance;
        boolean magnetizedOnVerticalGrid = Math.abs(x % gridSize) < snapToGridRealDistance || Math.abs(x % gridSize) > gridSize - snapToGridRealDistance;

        // The x bounds have their own tolerance, taken from the geometry snap step rather than the
        // grid step.
        final double snapToGeometryRealDistance = (double) project.getSnapToGeometryStep() / zoomFactor;
        // The bounds come from Project.getProject(), not from the project argument used for the
        // grid values above.
        boolean xMin = Math.abs(point.getX() - Project.getProject().getXMin()) < snapToGeometryRealDistance;
        boolean xMax = Math.abs(point.getX() - Project.getProject().getXMax()) < snapToGeometryRealDistance;

        return new MagnetizationResult(magnetizedOnHorizontalGrid, magnetizedOnVerticalGrid, xMin, xMax);
    }

    /**
     * Immutable set of four flags saying which guides a point lies close to, for example for
     * drawing snap feedback.
     */
    public static class MagnetizationResult {

        private final boolean magnetizedOnHorizontalGrid;
        private final boolean magnetizedOnVerticalGrid;
        private final boolean magnetizedOnXMin;
        private final boolean magnetizedOnXMax;

        public MagnetizationResult(boolean magnetizedOnHorizontalGrid, boolean magnetizedOnVerticalGrid, boolean magnetizedOnXMin, boolean magnetizedOnXMax) {
            this.magnetizedOnHorizontalGrid = magnetizedOnHorizontalGrid;
            this.magnetizedOnVerticalGrid = magnetizedOnVerticalGrid;
            this.magnetizedOnXMin = magnetizedOnXMin;
            this.magnetizedOnXMax = magnetizedOnXMax;
        }

        public boolean isMagnetizedOnHorizontalGrid() {
            return magnetizedOnHorizontalGrid;
        }

        public boolean isMagnetizedOnVerticalGrid() {
            return magnetizedOnVerticalGrid;
        }

        public boolean isMagnetizedOnXMin() {
            return magnetizedOnXMin;
        }

        public boolean isMagnetizedOnXMax() {
            return magnetizedOnXMax;
        }
    }

    /**
     * Moves each coordinate onto the nearest grid line when it is within the snap tolerance. If
     * the tolerance exceeds half the grid, every point snaps unconditionally to its nearest line.
     */
    public static Point2D getSnappedPoint(Project project, Point2D point, double zoomFactor) {

        final double snapDistance = (double) project.getSnapToGridStep() / zoomFactor;

        final double gridSize = project.getGridSize();

        double x = point.getX();
        double y = point.getY();

        // Grille

        double xRest = x % gridSize;
        double yRest = y % gridSize;

        // A tolerance wider than half a cell would make both neighbouring lines qualify, so the
        // nearest line is chosen instead. With grid 10 and tolerance 6, x=16 has remainder 6, not
        // below 5, so x becomes 16+10-6 = 20.
        if (snapDistance > gridSize / 2) {

            if (xRest != 0) {

                if (Math.abs(xRest) < gridSize / 2) {
                    x -= xRest;
                } else {
                    // Rounds away from zero to the next line, using the sign of x because the
                    // remainder is signed. x=-16: -16 + (-10) - (-6) = -20.
                    x += Math.signum(x) * gridSize - xRest;
                }
            }

            if (yRest != 0) {

                if (Math.abs(yRest) < gridSize / 2) {
                    y -= yRest;
                } else {
                    y += Math.signum(y) * gridSize - yRest;
                }
            }

        } else {

            // Otherwise only values close to a line move. With grid 10 and tolerance 2, x=13 has
            // remainder 3 and stays; x=19 has remainder 9 > 8 and becomes 19+10-9 = 20.
            if (xRest != 0) {

                if (Math.abs(xRest) < snapDistance) {
                    x -= xRest;
                } else if (Math.abs(xRest) > gridSize - snapDistance) {
                    x += Math.signum(x) * gridSize - xRest;
                }
            }

            if (yRest != 0) {

                if (Math.abs(yRest) < snapDistance) {
                    y -= yRest;
                } else if (Math.abs(yRest) > gridSize - snapDistance) {
                    y += Math.signum(y) * gridSize - yRest;
                }
            }
        }

        return new Point2D.Double(x, y);
    }

    /**
     * Grid snapping runs first, then x alone is pulled onto the project's xMin or xMax within the
     * geometry tolerance; y keeps its grid-snapped value.
     */
    public static Point2D getSnappedPointWithXMinMax(Project project, Point2D point, double zoomFactor) {

        Point2D snappedPoint = getSnappedPoint(project, point, zoomFactor);

        // Geométrie

        final double snapDistance = (double) project.getSnapToGeometryStep() / zoomFactor;

        double x = snappedPoint.getX();

        // Both tests read the x captured before either move. If a point is close to both bounds,
        // the xMax assignment runs last and wins.
        if (Math.abs(x - project.getXMin()) < snapDistance) {
            snappedPoint.setLocation(project.getXMin(), snappedPoint.getY());
        }

        if (Math.abs(x - project.getXMax()) < snapDistance) {
            snappedPoint.setLocation(project.getXMax(), snappedPoint.getY());
        }

        return snappedPoint;
    }

    /**
     * Replaces the point with the nearest of the segment's snappable points lying within snap
     * range. If none is in range, the original point object is returned unchanged.
     */
    public static Point2D getSnappedPointOnSegment(Project project, Point2D point, Segment segment, double zoomFactor) {

        Point2D newPoint = point;

        final double gridSize = project.getGridSize();
        
        Segment.SnappablePoint[] rawSnappablePoints;

        // A horizontal segment lying on a horizontal grid line already has every point on the
        // grid, so only its crossings with vertical lines are kept as targets. The next branch
        // does the same for vertical segments. Both tests use a 1e-3 tolerance.
        if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1e-3) && (Math.abs(segment.getPoint1().getY() % gridSize) < 1e-3
                    || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize -  1e-3)) {
            rawSnappablePoints = (Segment.SnappablePoint[]) Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                @Override
                public boolean shouldSelect(Segment.SnappablePoint t) {
                    return t.isOnVerticalGrid();
                }
            });
        } else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1e-3) && (Math.abs(segment.getPoint1().getX() % gridSize) < 1e-3
                    || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize -  1e-3)) {
            rawSnappablePoints = (Segment.SnappablePoint[]) Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                @Override
                public boolean shouldSelect(Segment.SnappablePoint t) {
                    return t.isOnHorizontalGrid();
                }
            });
        } else {
            rawSnappablePoints = segment.getAllSnappablePoints();
        }
        
        SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();

        for (Segment.SnappablePoint snappablePoint : rawSnappablePoints) {
            if (snappablePoint.isNear(point, zoomFactor)) {
                nearSnappablePoints.add(snappablePoint);
            }
        }
        
        if (!nearSnappablePoints.isEmpty()) {
        
            if (nearSnappablePoints.size() == 1) {
                
                newPoint = nearSnappablePoints.get(0);
            } else {
                
                double distance = nearSnappablePoints.get(0).distance(point);
                Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);

                // A linear scan for the minimum distance. The strict < keeps the earliest
                // candidate on a tie.
                for (int i=1; i < nearSnappablePoints.size(); i++) {

                    final Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);

                    final double currentDistance = currentSnappablePoint.distance(point);
                    if (currentDistance < distance) {
                        distance = currentDistance;
                        nearestSnappablePoint = currentSnappablePoint;
                    }
                }
                
                newPoint = nearestSnappablePoint;
            }
            
        }

        return newPoint;
    }

    /**
     * Adds a segment from startPoint to endPoint, splitting it at existing points and crossings.
     * Equal endpoints do nothing, and any pair of coinciding project points aborts with
     * IllegalGeometryStateException before anything changes.
     */
    public static void smartlyCreateSegmentsBetweenPoints(Point startPoint, Point endPoint) throws IllegalGeometryStateException {

        if (startPoint.equals(endPoint)) {
            return;
        }

        final Project project = Project.getProject();

        // Validity checking
        for (int i=0; i < project.getPointCount(); i++) {
            // Compares every pair once, so the check costs quadratic time in the number of points.
            for (int j=i+1; j < project.getPointCount(); j++) {
                if (project.getPoint(i).equals(project.getPoint(j))) {
                    throw new IllegalGeometryStateException(new Point[] {project.getPoint(i), project.getPoint(j)});
                }
            }
        }

        // A candidate used only for geometric tests, unless nothing lies on its path; in that case
        // it is added as is.
        final Segment maybeNewSegment = new Segment(Segment.getNextValidNumber(0),
                                                    startPoint,
                                                    endPoint);

        // Maps each location on the candidate to what is there: the crossed segment for a strict
        // intersection, or the Point itself for an existing point. A repeated location keeps only
        // the last value put.
        final HashMap<Point2D, ElementaryPaintable> map = new HashMap<Point2D, ElementaryPaintable>();

        for (Segment segment : project.getSegments()) {
            if (maybeNewSegment.strictlyIntersects(segment)) {
                map.put(maybeNewSegment.getIntersectionPoint(segment), segment);
            }
        }

        for (Point point : project.getPoints()) {
            // startPoint is skipped because it is where the first new piece begins, not a split
            // location.
            if (point != startPoint) {
                if (maybeNewSegment.isPointOnSegment(point)) {
                    map.put(point, point);
                }
            }
        }

        if (!map.isEmpty()) {

            final SmartList<Point2D> list = new SmartList<Point2D>(map.keySet());
            // Sorting by distance from startPoint orders the split locations along the path, so
            // each piece links the previous location to the next.
            Collections.sort(list, new DistanceComparator(startPoint));

            final SmartList<Segment> segmentsToCreate = new SmartList<Segment>();
            final SmartList<Segment> segmentsToRemove = new SmartList<Segment>();
            final SmartList<Point> pointsToCreate = new SmartList<Point>();

            Point previousPoint = startPoint;
            Segment intersectedSegment;
            Segment newSegment;
            int countForPoints = 0;
            int countForSegments = 0;

            for (Point2D point : list) {

                if (point instanceof Point) {

                    // The counters rise with each pending segment and point and are passed to
                    // getNextValidNumber. Undoing the increment when an identical segment already
                    // exists keeps the sequence without a gap.
                    newSegment = new Segment(Segment.getNextValidNumber(countForSegments++), previousPoint, (Point) point);
                    boolean alreadyExists = false;
                    for (Segment segment : project.getSegments()) {
                        if (newSegment.equals(segment)) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (alreadyExists) {
                        countForSegments--;
                    } else {
                        segmentsToCreate.add(newSegment);
                    }
                    previousPoint = (Point) point;

                } else {

                    // A crossing becomes a new point with formatted coordinates. The crossed
                    // segment is replaced by two halves meeting it, and the path piece from the
                    // previous location ends there.
                    final Point newPoint = new Point(
                            Point.getNextValidNumber(countForPoints++),
                            getFormattedPoint(point));
                    pointsToCreate.add(newPoint);
                    intersectedSegment = (Segment) map.get(point);

                    segmentsToRemove.add(intersectedSegment);

                    newSegment = new Segment(Segment.getNextValidNumber(countForSegments++), previousPoint, newPoint);
                    segmentsToCreate.add(newSegment);

                    newSegment = new Segment(Segment.getNextValidNumber(countForSegments++), newPoint, intersectedSegment.getPoint1());
                    segmentsToCreate.add(newSegment);

                    newSegment = new Segment(Segment.getNextValidNumber(countForSegments++), newPoint, intersectedSegment.getPoint2());
                    segmentsToCreate.add(newSegment);

                    previousPoint = newPoint;
                }
            }

            // Nothing is registered when every piece already exists. Otherwise the edit is
            // executed through do_() before it goes to the undo manager, and a history line is
            // logged.
            if (!segmentsToCreate.isEmpty()) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new PointsAndSegmentsAdditionEdit(segmentsToRemove.toArray(new Segment[segmentsToRemove.size()]),
                                                                                                    pointsToCreate.toArray(new Point[pointsToCreate.size()]),
                                                                                                    segmentsToCreate.toArray(new Segment[segmentsToCreate.size()])).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segments_crees"));
            }

        } else {
            MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentAdditionEdit(maybeNewSegment).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segment_cree"));
        }
    }

    /**
     * Crossing locations pass through this before they become Points, so new points carry values
     * from Tools.formatValue rather than the raw intersection result.
     */
    public static Point2D getFormattedPoint(Point2D point) {
        return new Point2D.Double(
                Tools.formatValue(point.getX(), GUIFactory.DECIMAL_FORMATTER_000),
                Tools.formatValue(point.getY(), GUIFactory.DECIMAL_FORMATTER_000));
    }

    /**
     * @return just one class (and not a sub class) or null if the array does not contain paintables of the same class
     */
    public static Class<? extends Paintable> getClassOfPaintables(Paintable[] paintables) {

        if (paintables == null) {
            return null;
        }

        if (paintables.length == 0) {
            return null;
        }

        // Compares exact runtime classes, so mixing a class with its subclass returns null. Two
        // Segments give Segment.class.
        Class<? extends Paintable> clazz = paintables[0].getClass();

        for (int i=1; i < paintables.length; i++) {
            if (!paintables[i].getClass().equals(clazz)) {
                return null;
            }
        }

        return clazz;
    }

    /**
     * False for null, empty or mixed arrays. A superclass argument also gives false because the
     * match is exact.
     */
    public static boolean arePaintablesAllOfClass(Paintable[] paintables, Class<? extends Paintable> paintableClass) {
        Class<? extends Paintable> clazz = getClassOfPaintables(paintables);

        if (clazz == null) {
            return false;
        }

        return clazz.equals(paintableClass);
    }

    /**
     * Orders points by ascending Euclidean distance from a fixed origin and returns 0 for equal
     * distances. Collections.sort is stable, so tied points keep their incoming order.
     */
    public static class DistanceComparator implements Comparator<Point2D> {

        private final Point2D startPoint;

        public DistanceComparator(Point2D startPoint) {
            this.startPoint = startPoint;
        }

        @Override
        public int compare(Point2D o1, Point2D o2) {

            final double distance1 = startPoint.distance(o1);
            final double distance2 = startPoint.distance(o2);
            if (distance1 == distance2) {
                return 0;
            }

            if (distance1 < distance2) {
                return -1;
            }

            return 1;
        }
    }

    /**
     * Carries the two coinciding project points that stopped segment creation, so the caller can
     * point them out.
     */
    public static class IllegalGeometryStateException extends Exception {

        private final Point[] pair;

        public IllegalGeometryStateException(Point[] pair) {
            this.pair = pair;
        }

        public Point[] getPair() {
            return pair;
        }
    }
}
