/*
 * Holds one triangle of sampled values: three corner points, a value at each, the filled triangle
 * shape, its bounding rectangle and a Situation. The shape and rectangle are built once in the
 * constructor, so point tests run against cached geometry. getColorForPoint blends the three
 * corner values for a point inside the triangle and asks the Situation's gradient manager for the
 * color of the blended value.
 */
package com.obtevel.gui.isovalue;

import com.obtevel.business.Situation;
import com.obtevel.business.result.ImmutablePoint2D;
import com.tscommon.SecureArea;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 *@param p1 the first point of the IsovalueTriangle
 *@param p2 the second point of the IsovalueTriangle
 *@param p3 the third point of the IsovalueTriangle
 *@param v1 the value in p1 of the IsovalueTriangle
 *@param v2 the value in p2 of the IsovalueTriangle
 *@param v3 the value in p3 of the IsovalueTriangle
 *@param situation the Situation associated to the IsovalueTriangle
**/
public class IsovalueTriangle
{
    private final ImmutablePoint2D p1;
    private final ImmutablePoint2D p2;
    private final ImmutablePoint2D p3;

    private final double v1;
    private final double v2;
    private final double v3;

    private final SecureArea area;
    private final Rectangle2D bounds;
    private final Situation situation;

    public IsovalueTriangle(
        final ImmutablePoint2D p1,
        final ImmutablePoint2D p2,
        final ImmutablePoint2D p3,
        final double v1,
        final double v2,
        final double v3,
        final Situation situation)
    {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;

        final Path2D.Double path = new Path2D.Double();
        path.moveTo(p1.getX(), p1.getY());
        path.lineTo(p2.getX(), p2.getY());
        path.lineTo(p3.getX(), p3.getY());

        this.area = new SecureArea(path);
        // The bounds are taken once from the area, so boundsContain is a plain rectangle test that
        // is cheaper than areaContains and can rule points out before the exact shape test.
        this.bounds = area.getBounds2D();
        this.situation = situation;
    }

    public ImmutablePoint2D getPoint1()
    {
        return p1;
    }

    public ImmutablePoint2D getPoint2()
    {
        return p2;
    }

    public ImmutablePoint2D getPoint3()
    {
        return p3;
    }

    public double getValue1()
    {
        return v1;
    }

    public double getValue2()
    {
        return v2;
    }

    public double getValue3()
    {
        return v3;
    }

    public boolean boundsContain(final Point2D p)
    {
        return bounds.contains(p);
    }

    public boolean areaContains(final Point2D p)
    {
        return area.contains(p);
    }

    public SecureArea getArea()
    {
        return area;
    }

    public Color getColorForPoint(final Point2D p)
    {
        // Alpha 0 makes this color fully transparent. It is returned for points outside the
        // triangle and whenever a corner's line misses the opposite edge.
        final Color defaultColor = new Color(0, 0, 0, 0);

        if(!area.contains(p)) return defaultColor;

        final double ponderationFor1;
        final double ponderationFor2;
        final double ponderationFor3;

        // A point equal to a corner takes that corner's value alone. This also keeps the general
        // branch from dividing by a zero corner distance.
        if(p.equals(p1))
        {
            ponderationFor1 = 1.0;
            ponderationFor2 = 0.0;
            ponderationFor3 = 0.0;
        }
        else if(p.equals(p2))
        {
            ponderationFor1 = 0.0;
            ponderationFor2 = 1.0;
            ponderationFor3 = 0.0;
        }
        else if(p.equals(p3))
        {
            ponderationFor1 = 0.0;
            ponderationFor2 = 0.0;
            ponderationFor3 = 1.0;
        }
        else
        {
            // Each corner is weighted by 1 minus the ratio of its distance to p over its distance
            // to where the line from that corner through p meets the opposite edge. For example,
            // with p1=(0,0), p2=(4,0), p3=(0,4) and p=(1,1), the line from p1 meets p2-p3 at
            // (2,2), which gives a weight of 0.5. The other two corners get 0.25 each, so values
            // 10, 20 and 30 blend to 17.5.
            final double d12 = p1.distance(p2);
            final double d23 = p2.distance(p3);
            final double d31 = p3.distance(p1);

            final double d1p = p1.distance(p);
            final ImmutablePoint2D vector1p = new ImmutablePoint2D(
                (p.getX() - p1.getX()) / d1p,
                (p.getY() - p1.getY()) / d1p);

            // The segment is extended past p by the longer of the two edges that meet at p1. No
            // point of the opposite edge lies farther from p1 than both of that edge's ends, so
            // the segment always reaches across it.
            double maxLength = d12 > d31 ? d12 : d31;
            final ImmutablePoint2D p1pp = new ImmutablePoint2D(
                p.getX() + vector1p.getX() * maxLength,
                p.getY() + vector1p.getY() * maxLength);

            final double d2p = p2.distance(p);
            final ImmutablePoint2D vector2p = new ImmutablePoint2D(
                (p.getX() - p2.getX()) / d2p,
                (p.getY() - p2.getY()) / d2p);
            maxLength = d12 > d23 ? d12 : d23;
            final ImmutablePoint2D p2pp = new ImmutablePoint2D(
                p.getX() + vector2p.getX() * maxLength,
                p.getY() + vector2p.getY() * maxLength);

            final double d3p = p3.distance(p);
            final ImmutablePoint2D vector3p = new ImmutablePoint2D(
                (p.getX() - p3.getX()) / d3p,
                (p.getY() - p3.getY()) / d3p);
            maxLength = d23 > d31 ? d23 : d31;
            final ImmutablePoint2D p3pp = new ImmutablePoint2D(
                p.getX() + vector3p.getX() * maxLength,
                p.getY() + vector3p.getY() * maxLength);

            // One intersector is reused for all three tests. Each computeIntersection replaces the
            // previous result, so each intersection is read right after its own test.
            final RobustLineIntersector lineIntersector = new RobustLineIntersector();
            lineIntersector.computeIntersection(
                new Coordinate(p1.getX(), p1.getY()),
                new Coordinate(p1pp.getX(), p1pp.getY()),
                new Coordinate(p2.getX(), p2.getY()),
                new Coordinate(p3.getX(), p3.getY()));

            // Without a crossing this corner has no weight, so the point falls back to the
            // transparent color.
            if(!lineIntersector.hasIntersection()) return defaultColor;
            Coordinate intersection = lineIntersector.getIntersection(0);
            final ImmutablePoint2D p1p = new ImmutablePoint2D(intersection.x, intersection.y);

            lineIntersector.computeIntersection(
                new Coordinate(p2.getX(), p2.getY()),
                new Coordinate(p2pp.getX(), p2pp.getY()),
                new Coordinate(p3.getX(), p3.getY()),
                new Coordinate(p1.getX(), p1.getY()));

            if(!lineIntersector.hasIntersection()) return defaultColor;
            intersection = lineIntersector.getIntersection(0);
            final ImmutablePoint2D p2p = new ImmutablePoint2D(intersection.x, intersection.y);

            lineIntersector.computeIntersection(
                new Coordinate(p3.getX(), p3.getY()),
                new Coordinate(p3pp.getX(), p3pp.getY()),
                new Coordinate(p1.getX(), p1.getY()),
                new Coordinate(p2.getX(), p2.getY()));

            if(!lineIntersector.hasIntersection()) return defaultColor;
            intersection = lineIntersector.getIntersection(0);
            final ImmutablePoint2D p3p = new ImmutablePoint2D(intersection.x, intersection.y);

            // These weights are the point's barycentric coordinates. They sum to 1, so the blended
            // value stays between the smallest and largest corner values.
            ponderationFor1 = 1 - p1.distance(p) / p1.distance(p1p);
            ponderationFor2 = 1 - p2.distance(p) / p2.distance(p2p);
            ponderationFor3 = 1 - p3.distance(p) / p3.distance(p3p);
        }

        return situation.getGradientManager().getColorForValue(
            v1 * ponderationFor1 +
            v2 * ponderationFor2 +
            v3 * ponderationFor3, true);
    }

    @Override
    public String toString()
    {
        return "IsovalueTriangle " + p1 + "(" + v1 + ") " + p2 + "(" + v2 + ") " + p3 + "(" + v3 + ")";
    }
}
