/*
 * Draws a logarithmic spiral failure surface whose center is its pole, and also stores the driving
 * moment and center angle. Painting runs only when fError is null. It draws the surface when the
 * GraphicalRules mark it as critical or selected, or when all surfaces are shown and totalF lies
 * inside any enabled bounds. The curve is a polyline through the construction points, with short
 * outward stubs at both ends. Critical or selected surfaces also get a pole marker, a radius with
 * an arrowhead, and the formatted total factor above the pole. Model y values are negated for
 * drawing, and pixel sizes are divided by the zoom factor.
 */
package com.obtevel.business.result;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Situation;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.DoublePolygon;
import com.tscommon.GUIFactory;
import com.tscommon.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.text.ParseException;

public class LogarithmicFailureSpiral extends FailureSurface {

    /**
     * Required non-null. It is also returned by getCenter, so callers that handle any
     * FailureSurface get the pole as the center.
     */
    private final ImmutablePoint2D pole;
    /**
     * Stored and exposed only; paint does not use it.
     */
    private final double drivingMoment;
    private final double centerAngle;

    public LogarithmicFailureSpiral(Situation situation, int surfaceNumber, ImmutablePoint2D interval1Point,
            ImmutablePoint2D interval2Point, double soilF, double loadF, double totalF,
            CalculationMethod calculationMethod, ReinforcementStress<?>[] reinforcementStresses,
            ImmutablePoint2D[] constructionPoints, ImmutablePoint2D pole, double drivingMoment,
            double centerAngle) {
        super(situation, surfaceNumber, interval1Point, interval2Point, soilF, loadF, totalF, calculationMethod,
                reinforcementStresses, constructionPoints);
        if (pole == null)
            throw new IllegalArgumentException("Pole must be not null");
        this.pole = pole;
        this.drivingMoment = drivingMoment;
        this.centerAngle = centerAngle;
    }

    public ImmutablePoint2D getPole() {
        return pole;
    }

    public ImmutablePoint2D getCenter() {
        return getPole();
    }

    public double getDrivingMoment() {
        return drivingMoment;
    }

    public double getCenterAngle() {
        return centerAngle;
    }

    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        // A surface with any FError is never drawn, even when it is the critical or selected one.
        if (getFError() != null)
            return;
        boolean critical = false;
        // Compares by identity, so only this exact instance counts as critical; an equal but
        // separate surface does not.
        if (graphicalRules.isKeyPresent(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE) &&
                graphicalRules.get2(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE) == this)
            critical = true;
        boolean selected = false;
        if (graphicalRules.isKeyPresent(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE) &&
                graphicalRules.get2(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE) == this)
            selected = true;
        boolean showAllFailureSurfaces = false;
        // A filter rejects a surface outside its enabled bound. For example, with the inferior
        // bound enabled at 1.2, a surface with totalF 1.1 is hidden unless it is critical or
        // selected.
        if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES) &&
                (Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES)) {
            showAllFailureSurfaces = true;
            if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED) &&
                    (Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED) &&
                    graphicalRules.isKeyPresent(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE) &&
                    getTotalF() < (Double) graphicalRules.get2(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE))
                showAllFailureSurfaces = false;
            if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED) &&
                    (Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED) &&
                    graphicalRules.isKeyPresent(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE) &&
                    getTotalF() > (Double) graphicalRules.get2(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE))
                showAllFailureSurfaces = false;
        }
        // Sizes given in pixels are divided by this factor to turn them into model units, so
        // markers and offsets keep a fixed on-screen size at any zoom.
        double zoomFactor = graphicalRules.getZoomFactor();
        if (critical || selected || showAllFailureSurfaces) {
            // The critical surface is drawn red with a 2-unit adaptive stroke; every other visible
            // surface is black with 0.6.
            g2d.setStroke(new AdaptiveStroke(critical ? 2 : 0.6f, graphicalRules));
            g2d.setColor(critical ? Color.RED : Color.BLACK);
            // The y values are negated because model y points up while Graphics2D y points down.
            for (int i = 1; i < constructionPoints.length; i++)
                g2d.draw(new Line2D.Double(constructionPoints[i - 1].getX(), -constructionPoints[i - 1].getY(),
                        constructionPoints[i].getX(), -constructionPoints[i].getY()));
            // Each end gets a stub half as long as its end segment, pointing away from the curve.
            // For example, with p0 (0,0) and p1 (2,1), the stub runs from p0 to (-1,-0.5) in model
            // coordinates.
            if (constructionPoints.length >= 2) {
                double offsetX = constructionPoints[1].getX() - constructionPoints[0].getX();
                double offsetY = constructionPoints[1].getY() - constructionPoints[0].getY();
                g2d.draw(new Line2D.Double(constructionPoints[0].getX(), -constructionPoints[0].getY(),
                        constructionPoints[0].getX() - offsetX / 2, -constructionPoints[0].getY() + offsetY / 2));
                // Mirrors the start stub using the last two points, extending past the final
                // point.
                offsetX = constructionPoints[constructionPoints.length - 2].getX() -
                        constructionPoints[constructionPoints.length - 1].getX();
                offsetY = constructionPoints[constructionPoints.length - 2].getY() -
                        constructionPoints[constructionPoints.length - 1].getY();
                g2d.draw(new Line2D.Double(constructionPoints[constructionPoints.length - 1].getX(),
                        -constructionPoints[constructionPoints.length - 1].getY(),
                        constructionPoints[constructionPoints.length - 1].getX() - offsetX / 2,
                        -constructionPoints[constructionPoints.length - 1].getY() + offsetY / 2));
            }
            if (critical || selected) {
                g2d.setColor(Color.BLACK);
                DoublePolygon polygon = new DoublePolygon();
                // Diamond with a half-size of 2.5 pixels around the pole, each vertex offset along
                // one axis.
                polygon.addPoint(pole.getX() - 2.5f / zoomFactor, -pole.getY());
                polygon.addPoint(pole.getX(), -pole.getY() - 2.5f / zoomFactor);
                polygon.addPoint(pole.getX() + 2.5f / zoomFactor, -pole.getY());
                polygon.addPoint(pole.getX(), -pole.getY() + 2.5f / zoomFactor);
                g2d.fill(polygon);
                // Picks the point just before the middle: 10 points give index 4, 4 give index 1.
                // One point or none gives -1, which skips the radius and arrowhead.
                int midIndex = constructionPoints.length / 2 - 1;
                if (midIndex >= 0 && midIndex < constructionPoints.length) {
                    g2d.setColor(critical ? Color.RED : Color.DARK_GRAY);
                    g2d.draw(new Line2D.Double(pole.getX(), -pole.getY(),
                            constructionPoints[midIndex].getX(), -constructionPoints[midIndex].getY()));
                    // The arrowhead is two strokes of length radius/12, turned 0.4 rad to either
                    // side of the angle that AbstractPoint.getAbsoluteAngle returns for the mid
                    // point and the pole.
                    double absoluteAngle = AbstractPoint.getAbsoluteAngle(constructionPoints[midIndex], pole);
                    double distance = pole.distance(constructionPoints[midIndex]);
                    g2d.draw(new Line2D.Double(constructionPoints[midIndex].getX(),
                            -constructionPoints[midIndex].getY(),
                            constructionPoints[midIndex].getX() + distance / 12 * Math.cos(absoluteAngle + 0.4),
                            -constructionPoints[midIndex].getY() - distance / 12 * Math.sin(absoluteAngle + 0.4)));
                    g2d.draw(new Line2D.Double(constructionPoints[midIndex].getX(),
                            -constructionPoints[midIndex].getY(),
                            constructionPoints[midIndex].getX() + distance / 12 * Math.cos(absoluteAngle - 0.4),
                            -constructionPoints[midIndex].getY() - distance / 12 * Math.sin(absoluteAngle - 0.4)));
                }
                // Formats totalF with two decimals; if the formatter throws ParseException, "#" is
                // shown instead of failing the paint.
                String fString;
                try {
                    fString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(getTotalF());
                } catch (ParseException e) {
                    fString = "#";
                }
                // The label is anchored at its bottom center, 6 pixels above the pole, at size 8.
                AdaptiveFontShape fontShape = new AdaptiveFontShape(fString, pole.getX(),
                        -pole.getY() - 6 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED,
                        g2d, graphicalRules);
                if (critical || selected) {
                    // A wide half-transparent white outline, then a narrower opaque one, form a
                    // halo so the label stays readable over the lines beneath.
                    g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 127));
                    g2d.setStroke(new AdaptiveStroke(8.0f, graphicalRules));
                    g2d.draw(fontShape);
                    g2d.setColor(Color.WHITE);
                    g2d.setStroke(new AdaptiveStroke(5.0f, graphicalRules));
                    g2d.draw(fontShape);
                }
                g2d.setColor(critical ? Color.RED : Color.BLACK);
                g2d.fill(fontShape);
            }
        }
    }
}
