/*
 * Holds one computed failure surface given as a polyline of construction points, together with the
 * point count of the surface, and draws it on a Graphics2D. No centre is stored: getCenter derives
 * a point on every call from the first, last and middle construction points. paint uses that
 * derived point for the diamond, the construction line and the F label. Visibility is decided from
 * GraphicalRules: the surface is drawn when it is the critical or the selected surface, or when
 * all surfaces are shown and its total F passes the enabled bounds. An F error hides it. Every
 * drawn y coordinate is negated.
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
import java.awt.geom.Point2D;
import java.text.ParseException;

public class FailurePolyline extends SimpleFailureSurface {
    /**
     * Only stored and returned by its getter; paint never reads it.
     */
    private final int surfacePointCount;

    public FailurePolyline(final Situation situation, final int surfaceNumber, final ImmutablePoint2D interval1Point, final ImmutablePoint2D interval2Point,
            final double soilF, final double loadF, final double totalF,
            final CalculationMethod calculationMethod,
            final ReinforcementStress<?>[] reinforcementStresses, final ImmutablePoint2D[] constructionPoints, final double lambda, final double mu,
            final int rootCount, final Slice[] slices, final int surfacePointCount) {
        super(situation, surfaceNumber, interval1Point, interval2Point, soilF, loadF, totalF, calculationMethod, reinforcementStresses,
                constructionPoints, lambda, mu, rootCount, slices);
        this.surfacePointCount = surfacePointCount;
    }

    @Override
    public ImmutablePoint2D getCenter() {
        // Same middle-index rule as paint: 6 points give index 2, and fewer than two points give
        // -1, which falls through to the origin.
        final int midIndex = constructionPoints.length / 2 - 1;
        if (midIndex >= 0 && midIndex < constructionPoints.length) {
            // The chord length from the first to the last construction point becomes the distance
            // from the middle point to the returned centre.
            final double distance = constructionPoints[0].distance(constructionPoints[constructionPoints.length - 1]);
            // A quarter turn is added to the chord's angle, so the centre is offset perpendicular
            // to the chord. With first (0,0), last (10,0), middle point (5,-2), and if the angle
            // returned for that horizontal chord is 0, the result is (5, 8).
            final double absoluteAngle = AbstractPoint.getAbsoluteAngle(constructionPoints[0], constructionPoints[constructionPoints.length - 1])
                    + Math.PI / 2.0;
            return new ImmutablePoint2D(constructionPoints[midIndex].getX() + distance * Math.cos(absoluteAngle), constructionPoints[midIndex].getY()
                    + distance * Math.sin(absoluteAngle));
        } else {
            // (ligne trop courte pour calculer ses coordonnées) :
            return new ImmutablePoint2D(0.0, 0.0);
        }
    }

    public int getSurfacePointCount() {
        return surfacePointCount;
    }

    @Override
    public void paint(final Graphics2D g2d, final GraphicalRules graphicalRules) {

        // An F error hides the surface completely, even when it is the critical or the selected
        // one.
        if (getFError() != null) {
            // Cette ligne de rupture n'est pas visible
            return;
        }

        // Identity comparison: only this exact instance is highlighted, not another surface with
        // the same values.
        boolean critical = false;
        if (graphicalRules.isKeyPresent(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE)
                && graphicalRules.get2(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE) == this) {
            critical = true;
        }

        boolean selected = false;
        if (graphicalRules.isKeyPresent(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE)
                && graphicalRules.get2(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE) == this) {
            selected = true;
        }

        // The bounds apply only to the show-all case, and both comparisons are strict: with an
        // upper bound of 2.0, F = 2.0 is still drawn and F = 2.01 is not.
        boolean showAllFailureSurfaces = false;
        if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES)) {
            if ((Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES) == true) {
                showAllFailureSurfaces = true;
                if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED)
                        && (Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED) == true) {
                    if (graphicalRules.isKeyPresent(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE)
                            && getTotalF() < (Double) graphicalRules.get2(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE)) {
                        showAllFailureSurfaces = false;
                    }
                }
                if (graphicalRules.isKeyPresent(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED)
                        && (Boolean) graphicalRules.get2(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED) == true) {
                    if (graphicalRules.isKeyPresent(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE)
                            && getTotalF() > (Double) graphicalRules.get2(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE)) {
                        showAllFailureSurfaces = false;
                    }
                }
            }
        }

        // Screen-sized offsets below are divided by this factor; at zoom 4 the diamond
        // half-diagonal 2.5 becomes 0.625 drawing units.
        final double zoomFactor = graphicalRules.getZoomFactor();

        if (critical || selected || showAllFailureSurfaces) {
            // A thicker red stroke marks the critical surface; every other visible surface uses a
            // thin black one.
            g2d.setStroke(new AdaptiveStroke(critical ? 2f : 0.6f, graphicalRules));
            g2d.setColor(critical ? Color.RED : Color.BLACK);

            // Draws one segment per consecutive pair of points; zero or one point draws no
            // segment.
            for (int i = 1; i < constructionPoints.length; i++) {
                g2d.draw(new Line2D.Double(constructionPoints[i - 1].getX(), -constructionPoints[i - 1].getY(), constructionPoints[i].getX(),
                        -constructionPoints[i].getY()));
            }

            // Each end gets an outward extension half as long as its end segment: with the last
            // two points (4,0) and (6,0), the stroke runs from (6,0) to (7,0).
            if (constructionPoints.length >= 2) {
                double offsetX = constructionPoints[1].getX() - constructionPoints[0].getX();
                double offsetY = constructionPoints[1].getY() - constructionPoints[0].getY();
                g2d.draw(new Line2D.Double(constructionPoints[0].getX(), -constructionPoints[0].getY(), constructionPoints[0].getX() - offsetX
                        / 2, -constructionPoints[0].getY() + offsetY / 2));
                offsetX = constructionPoints[constructionPoints.length - 2].getX() - constructionPoints[constructionPoints.length - 1].getX();
                offsetY = constructionPoints[constructionPoints.length - 2].getY() - constructionPoints[constructionPoints.length - 1].getY();
                g2d.draw(new Line2D.Double(constructionPoints[constructionPoints.length - 1].getX(),
                        -constructionPoints[constructionPoints.length - 1].getY(),
                        constructionPoints[constructionPoints.length - 1].getX() - offsetX / 2, -constructionPoints[constructionPoints.length - 1]
                                .getY()
                        + offsetY / 2));
            }

            if (critical || selected) {
                // Le centre de la ligne de rupture n'est affiché que si c'est une ligne de rupture critique ou si c'est une surface sélectionnée

                // Centre (petit losange) :
                g2d.setColor(Color.BLACK);
                final DoublePolygon shape = new DoublePolygon();
                // Derived anew on each paint. For a polyline with fewer than two points this is
                // the origin, so the diamond and label are drawn there.
                final Point2D center = getCenter(); // calcul du centre...
                shape.addPoint(center.getX() - 2.5 / zoomFactor, -center.getY());
                shape.addPoint(center.getX(), -center.getY() - 2.5 / zoomFactor);
                shape.addPoint(center.getX() + 2.5 / zoomFactor, -center.getY());
                shape.addPoint(center.getX(), -center.getY() + 2.5 / zoomFactor);
                g2d.fill(shape);

                // Guards the construction line: it is skipped when the array has fewer than two
                // points, giving index -1.
                final int midIndex = constructionPoints.length / 2 - 1;
                if (midIndex >= 0 && midIndex < constructionPoints.length) {
                    // Ligne de construction associée à la ligne de rupture :

                    // Ligne perpendiculaire à la ligne de rupture :
                    g2d.setColor(critical ? Color.RED : Color.DARK_GRAY);
                    g2d.draw(new Line2D.Double(center.getX(), -center.getY(), constructionPoints[midIndex].getX(), -constructionPoints[midIndex].getY()));

                    // Double flèches indiquant qu'il s'agit d'une construction :
                    final double absoluteAngle = AbstractPoint.getAbsoluteAngle(constructionPoints[midIndex], center);
                    // The arrowhead strokes start at the middle point and measure one twelfth of
                    // this distance, which by construction of getCenter equals the chord length. A
                    // chord of 24 gives strokes of length 2, at 0.4 rad either side of the
                    // computed angle.
                    final double distance = center.distance(constructionPoints[midIndex]);
                    g2d.draw(new Line2D.Double(constructionPoints[midIndex].getX(), -constructionPoints[midIndex].getY(),
                            constructionPoints[midIndex].getX() + distance / 12.0 * Math.cos(absoluteAngle + 0.4), -constructionPoints[midIndex]
                            .getY()
                            - distance / 12.0 * Math.sin(absoluteAngle + 0.4)));
                    g2d.draw(new Line2D.Double(constructionPoints[midIndex].getX(), -constructionPoints[midIndex].getY(),
                            constructionPoints[midIndex].getX() + distance / 12.0 * Math.cos(absoluteAngle - 0.4), -constructionPoints[midIndex]
                            .getY()
                            - distance / 12.0 * Math.sin(absoluteAngle - 0.4)));
                }

                // Le texte final doit être posé avec les bonnes coordonnées pour être strictement centré :

                String fString;
                // The formatter's ParseException is caught, and "#" is shown instead of a number.
                try {
                    fString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(getTotalF());
                } catch (final ParseException e) {
                    fString = "#";
                }
                // Placed 6 / zoomFactor above the derived centre on screen, anchored by its bottom
                // edge and horizontally centred.
                final AdaptiveFontShape fontShape = new AdaptiveFontShape(fString, center.getX(), -center.getY() - 6.0 / zoomFactor, 8.0,
                        AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d, graphicalRules);

                // The wide half-transparent outline is drawn first and the narrower opaque white
                // one on top, giving a soft edge around a solid halo.
                if (critical || selected) {
                    // Affichage d'un halo blanc pour rendre le texte plus lisible :
                    g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 127));
                    g2d.setStroke(new AdaptiveStroke(8.0f, graphicalRules));
                    g2d.draw(fontShape);
                    g2d.setColor(Color.WHITE);
                    g2d.setStroke(new AdaptiveStroke(5.0f, graphicalRules));
                    g2d.draw(fontShape);
                }

                // Affichage de la valeur de F en tant que texte std :
                g2d.setColor(critical ? Color.RED : Color.BLACK);
                // The fill is last so that the halo outlines stay behind the text.
                g2d.fill(fontShape);
            }
        }
    }
}
