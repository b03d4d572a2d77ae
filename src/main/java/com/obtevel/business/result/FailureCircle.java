/*
 * Holds one computed circular failure surface: its centre, radius, driving moment and interval
 * flag are kept alongside the data stored by SimpleFailureSurface, and the surface can draw itself
 * on a Graphics2D. paint reads GraphicalRules to decide whether this instance is the critical
 * surface, the selected one, or one of all surfaces whose total F lies inside the enabled bounds,
 * and it draws nothing in any other case or when an F error is set. The construction points are
 * stroked as a polyline with a short extension past both ends. Critical or selected surfaces also
 * get a diamond at the centre, a construction line with a double arrowhead, and the formatted
 * total F with a white halo. Every drawn y coordinate is negated.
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

public class FailureCircle extends SimpleFailureSurface {
    /**
     * Never null, because the constructor rejects null; it positions the diamond, the construction
     * line and the F label in paint.
     */
    private final ImmutablePoint2D center;
    private final double radius;
    private final double drivingMoment;
    private final boolean interval;


    public FailureCircle(final Situation situation, final int surfaceNumber, final ImmutablePoint2D interval1Point,
            final ImmutablePoint2D interval2Point, final double soilF, final double loadF, final double totalF,
            final CalculationMethod calculationMethod,
            final ReinforcementStress<?>[] reinforcementStresses, final ImmutablePoint2D[] constructionPoints, final double lambda,
            final double mu, final int rootCount, final Slice[] slices,
            final ImmutablePoint2D center, final double radius, final double drivingMoment, final boolean interval) {

        super(situation, surfaceNumber, interval1Point, interval2Point, soilF, loadF, totalF, calculationMethod, reinforcementStresses,
                constructionPoints, lambda, mu, rootCount, slices);
        // Only the centre is validated; radius and driving moment are stored exactly as given.
        if (center == null) {
            throw new IllegalArgumentException("Center must be not null");
        }
        this.center = center;
        this.radius = radius;
        this.drivingMoment = drivingMoment;
        this.interval = interval;
    }

    @Override
    public ImmutablePoint2D getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public double getDrivingMoment() {
        return drivingMoment;
    }


    /**
     * Si true, il s'agit d'un intervalle de ruptures (sinon : c'est une "ligne" de ruptures)
     */
    public boolean isInterval() {
        return interval;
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

        // The bounds filter only the show-all case; critical and selected surfaces are drawn
        // whatever their F. With the lower bound enabled at 1.0, F = 0.95 is hidden while F = 1.0
        // stays visible, because both comparisons are strict.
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

        // Screen-sized offsets below are divided by this factor, so at zoom 2 the diamond
        // half-diagonal 2.5 becomes 1.25 drawing units.
        final double zoomFactor = graphicalRules.getZoomFactor();

        if (critical || selected || showAllFailureSurfaces) {
            // A thicker red stroke marks the critical surface; every other visible surface uses a
            // thin black one.
            g2d.setStroke(new AdaptiveStroke(critical ? 2f : 0.6f, graphicalRules));
            g2d.setColor(critical ? Color.RED : Color.BLACK);

            // Draws one segment per consecutive pair of points, so an array of zero or one point
            // draws nothing here.
            for (int i = 1; i < constructionPoints.length; i++) {
                g2d.draw(new Line2D.Double(constructionPoints[i - 1].getX(), -constructionPoints[i - 1].getY(), constructionPoints[i].getX(),
                        -constructionPoints[i].getY()));
            }

            // Extends the line past the first point by half the first segment, pointing away from
            // the second point: with p0 = (0,0) and p1 = (2,1) the extra stroke ends at (-1,-0.5).
            if (constructionPoints.length >= 2) {
                double offsetX = constructionPoints[1].getX() - constructionPoints[0].getX();
                double offsetY = constructionPoints[1].getY() - constructionPoints[0].getY();
                g2d.draw(new Line2D.Double(constructionPoints[0].getX(), -constructionPoints[0].getY(), constructionPoints[0].getX() - offsetX
                        / 2, -constructionPoints[0].getY() + offsetY / 2));
                // The offset is reversed here (previous point minus last point), so subtracting
                // half of it again continues the line outward beyond the last point.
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
                // Four vertices at left, top, right and bottom of the centre form a small filled
                // diamond.
                DoublePolygon shape = new DoublePolygon();
                shape.addPoint(center.getX() - 2.5 / zoomFactor, -center.getY());
                shape.addPoint(center.getX(), -center.getY() - 2.5 / zoomFactor);
                shape.addPoint(center.getX() + 2.5 / zoomFactor, -center.getY());
                shape.addPoint(center.getX(), -center.getY() + 2.5 / zoomFactor);
                g2d.fill(shape);

                // Picks the point just before the middle of the array: 6 points give index 2 and 5
                // give index 1. Fewer than two points give -1, and the construction line is then
                // skipped.
                int midIndex = constructionPoints.length / 2 - 1;
                if (midIndex >= 0 && midIndex < constructionPoints.length) {
                    // Ligne de construction associée à la ligne de rupture :

                    // Ligne perpendiculaire à la ligne de rupture :
                    g2d.setColor(critical ? Color.RED : Color.DARK_GRAY);
                    g2d.draw(new Line2D.Double(center.getX(), -center.getY(), constructionPoints[midIndex].getX(), -constructionPoints[midIndex].getY()));

                    // Double flèches indiquant qu'il s'agit d'une construction :
                    final double absoluteAngle = AbstractPoint.getAbsoluteAngle(constructionPoints[midIndex], center);
                    final double distance = center.distance(constructionPoints[midIndex]);
                    // Each arrowhead stroke starts at the middle point, is one twelfth of the
                    // centre distance long, and lies 0.4 rad on one side of the angle returned for
                    // the pair (middle point, centre). A radius of 12 gives strokes of length 1.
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

                // The label sits 6 / zoomFactor above the centre on screen, anchored by its bottom
                // edge and horizontally centred, so it does not cover the diamond.
                final AdaptiveFontShape fontShape = new AdaptiveFontShape(fString, center.getX(), -center.getY() - 6.0 / zoomFactor, 8.0,
                        AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d, graphicalRules);
                if (critical || selected) {
                    // Affichage d'un halo blanc pour rendre le texte plus lisible en cas de positionnement sur une ligne
                    g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 127));
                    // The halo is drawn as two outlines: first a wide one in white passed with
                    // alpha 127, then a narrower one in opaque white.
                    g2d.setStroke(new AdaptiveStroke(8.0f, graphicalRules));
                    g2d.draw(fontShape);
                    g2d.setColor(Color.WHITE);
                    g2d.setStroke(new AdaptiveStroke(5.0f, graphicalRules));
                    g2d.draw(fontShape);
                }

                // Affichage de la valeur de F en tant que texte std :
                g2d.setColor(critical ? Color.RED : Color.BLACK);
                // The fill comes after the halo so that the halo strokes do not cover the glyphs.
                g2d.fill(fontShape);
            }
        }
    }
}
