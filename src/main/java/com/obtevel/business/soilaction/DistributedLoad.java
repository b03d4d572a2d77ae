/*
 * Models a load spread between two points, with intensities q1 at the first point and q2 at the
 * second, and a direction angle. Every setter reports to the project through setAsModified only
 * when the stored value really changes. Drawing, hit-testing, bounds and selection all rebuild the
 * same eight legs: head points are interpolated linearly from point1 to point2, and tail points
 * are offset from them by 80/zoom times the interpolated q divided by the inherited
 * getMaximumAbsoluteQ. The stored angle is used only when the calculation method is YIELD_DESIGN;
 * otherwise the legs are drawn at 90 degrees. The current stage can override q1 and q2 through its
 * alterer, and the nested importer rebuilds a load from the XML that getXMLForm writes.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Checkable;
import com.obtevel.business.Comment;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Stage;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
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
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

/* modifier les attributs peut amener un changement du Model -> setAsModified */
public class DistributedLoad extends Load
        implements XMLExportable2<DistributedLoad, DistributedLoad.DistributedLoadImporter> {

    /**
     * Chooses what getSelectionBounds returns: the whole load with its legs and end circles, or
     * only the circle around one head or tail end.
     */
    public enum SelectionType {

        ALL_THE_DISTRIBUTED_LOAD,
        JUST_THE_LEFT_HEAD,
        JUST_THE_RIGHT_HEAD,
        JUST_THE_LEFT_TAIL,
        JUST_THE_RIGHT_TAIL
    }
    /**
     * Mutable and private; getPoint1 returns a copy, so callers can only change it through the
     * setters, and those flag the project as modified.
     */
    private final Point2D point1 = new Point2D.Double();
    /**
     * Records whether the user supplied this coordinate. isValid and the check points reject the
     * load while any of the four flags is false; the importer defaults a missing flag to true.
     */
    private boolean point1XEntered = false;
    private boolean point1YEntered = false;
    /**
     * Intensity at point1. Its sign decides which side of the head the leg and arrow point to. A
     * stage alterer can replace it for that stage, see getRealQ1ForStage.
     */
    private double q1 = 0.0;
    private final Point2D point2 = new Point2D.Double();
    private boolean point2XEntered = false;
    private boolean point2YEntered = false;
    private double q2 = 0.0;
    /**
     * In degrees, and read only under YIELD_DESIGN. With the default 90, cos is 0 and sin is 1, so
     * in model space the legs run straight along +y.
     */
    private double angle = 90.0;
    /**
     * Number of legs drawn and tested. The factor i/(LEGS_COUNT-1) runs 0, 1/7, ..., 1, so the
     * first and last legs sit exactly on point1 and point2; the value must stay at least 2 or that
     * division breaks.
     */
    public static final int LEGS_COUNT = 8;

    public DistributedLoad(String name) {
        super(name);
    }

    public Point2D getPoint1() {
        return new Point2D.Double(point1.getX(), point1.getY());
    }

    public double getPoint1X() {
        return point1.getX();
    }

    public double getPoint1Y() {
        return point1.getY();
    }

    /**
     * The coordinates are compared before they are copied, so an unchanged point does not mark the
     * project as modified. A null point is rejected, and the caller's object is copied in, never
     * kept.
     */
    public void setPoint1(Point2D point1) {
        if (point1 == null) {
            throw new IllegalArgumentException("Point 1 must be not null");
        }
        if (this.point1.getX() != point1.getX() || this.point1.getY() != point1.getY()) {
            Project.getProject().setAsModified(this);
        }
        this.point1.setLocation(point1);
    }

    /**
     * Same change check as the Point2D overload, without the null test since primitives are given.
     */
    public void setPoint1(double x, double y) {
        if (point1.getX() != x || point1.getY() != y) {
            Project.getProject().setAsModified(this);
        }
        point1.setLocation(x, y);
    }

    /**
     * Changes only x; y is re-read so it stays as it was.
     */
    public void setPoint1X(double x) {
        if (point1.getX() != x) {
            Project.getProject().setAsModified(this);
        }
        point1.setLocation(x, point1.getY());
    }

    public void setPoint1Y(double y) {
        if (point1.getY() != y) {
            Project.getProject().setAsModified(this);
        }
        point1.setLocation(point1.getX(), y);
    }

    public boolean isPoint1XEntered() {
        return point1XEntered;
    }

    public void setPoint1XEntered(boolean point1XEntered) {
        if (this.point1XEntered != point1XEntered) {
            Project.getProject().setAsModified(this);
        }
        this.point1XEntered = point1XEntered;
    }

    public boolean isPoint1YEntered() {
        return point1YEntered;
    }

    public void setPoint1YEntered(boolean point1YEntered) {
        if (this.point1YEntered != point1YEntered) {
            Project.getProject().setAsModified(this);
        }
        this.point1YEntered = point1YEntered;
    }

    /**
     * Returns the tail of the first leg in model coordinates, with y pointing up. Example: zoom 2,
     * real q1 = 10, maxAbsQ = 20, angle 90 gives an offset of (80/2) * 0.5 = 20 units along +y
     * from point1. The longest leg is always 80/zoom long, so it keeps a fixed screen size at any
     * zoom.
     */
    public Point2D getLeftTailPoint(GraphicalRules graphicalRules) {
        final double zoomFactor = graphicalRules.getZoomFactor();
        double maxAbsQ = getMaximumAbsoluteQ();
        double realQ1 = getRealQ1ForStage(Project.getProject().getCurrentStage());
        double realAngleToUse;
        // The method of the current situation wins; with no stage or no situation, the project
        // default decides. The same rule is repeated in each geometry method, and changing it in
        // only one would make the drawing and the hit-testing disagree.
        if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = Project.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        } else {
            realAngleToUse = Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        }
        return new Point2D.Double(point1.getX() + (80.0 / zoomFactor) * realQ1 / maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0), point1.getY() + (80.0 / zoomFactor) * realQ1 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
    }

    /**
     * Mirror of getLeftTailPoint for point2 and the stage-adjusted q2.
     */
    public Point2D getRightTailPoint(GraphicalRules graphicalRules) {
        final double zoomFactor = graphicalRules.getZoomFactor();
        double maxAbsQ = getMaximumAbsoluteQ();
        double realQ2 = getRealQ2ForStage(Project.getProject().getCurrentStage());
        double realAngleToUse;
        if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = Project.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        } else {
            realAngleToUse = Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        }
        return new Point2D.Double(point2.getX() + (80.0 / zoomFactor) * realQ2 / maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0), point2.getY() + (80.0 / zoomFactor) * realQ2 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
    }

    /**
     * Returns the closest point on the drawn outline to the given model point. It starts with the
     * segment joining the two tails, then tests each of the eight legs. The comparison is strict,
     * so on a tie the earlier candidate, the tail line first, is kept.
     */
    public Point2D getNearestPoint(Point2D point, GraphicalRules graphicalRules) {
        Point2D nearestPoint = Segment.getNearestPointOnSegment(getLeftTailPoint(graphicalRules), getRightTailPoint(graphicalRules), point);
        double distance = nearestPoint.distance(point);
        final double zoomFactor = graphicalRules.getZoomFactor();
        final double maxAbsQ = getMaximumAbsoluteQ();
        final double realAngleToUse;
        if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = Project.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        } else {
            realAngleToUse = Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        }
        double realQ1 = getRealQ1ForStage(Project.getProject().getCurrentStage());
        double realQ2 = getRealQ2ForStage(Project.getProject().getCurrentStage());
        for (int i = 0; i < LEGS_COUNT; i++) {
            double factor = i / (double) (LEGS_COUNT - 1);
            double inverseFactor = 1.0 - factor;
            // Normalised intensity of this leg, interpolated linearly. Example: q1 = 10, q2 = 30,
            // maxAbsQ = 30, i = 7 gives factor 1 and currentQ = 1, which is a full-length leg at
            // point2.
            double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
            Point2D headPoint = new Point2D.Double(
                    point1.getX() * inverseFactor + point2.getX() * factor,
                    point1.getY() * inverseFactor + point2.getY() * factor);
            Point2D tailPoint = new Point2D.Double(
                    headPoint.getX() + (80.0 / zoomFactor) * currentQ * Math.cos(realAngleToUse * Math.PI / 180.0),
                    headPoint.getY() + (80.0 / zoomFactor) * currentQ * Math.sin(realAngleToUse * Math.PI / 180.0));
            Point2D currentNearestPoint = Segment.getNearestPointOnSegment(headPoint, tailPoint, point);
            double currentDistance = currentNearestPoint.distance(point);
            if (currentDistance < distance) {
                distance = currentDistance;
                nearestPoint = currentNearestPoint;
            }
        }
        return nearestPoint;
    }

    public double getQ1() {
        return q1;
    }

    public void setQ1(double q1) {
        if (this.q1 != q1) {
            Project.getProject().setAsModified(this);
        }
        this.q1 = q1;
    }

    /**
     * With no stage the base q1 is returned. Otherwise the stage's DistributedLoadAlterer value is
     * returned if that stage alters this load, else the base value.
     */
    public double getRealQ1ForStage(Stage stage) {
        if (stage == null) {
            return q1;
        } else {
            return stage.isAltered(this) ? stage.getAlterer(this, Stage.DistributedLoadAlterer.class).getQ1() : q1;
        }
    }

    public Point2D getPoint2() {
        return new Point2D.Double(point2.getX(), point2.getY());
    }

    public double getPoint2X() {
        return point2.getX();
    }

    public double getPoint2Y() {
        return point2.getY();
    }

    /**
     * Same contract as setPoint1: null throws, only a real change marks the project, and the
     * coordinates are copied.
     */
    public void setPoint2(Point2D point2) {
        if (point2 == null) {
            throw new IllegalArgumentException("Point 2 must be not null");
        }
        if (this.point2.getX() != point2.getX() || this.point2.getY() != point2.getY()) {
            Project.getProject().setAsModified(this);
        }
        this.point2.setLocation(point2);
    }

    public void setPoint2(double x, double y) {
        if (point2.getX() != x || point2.getY() != y) {
            Project.getProject().setAsModified(this);
        }
        point2.setLocation(x, y);
    }

    public void setPoint2X(double x) {
        if (point2.getX() != x) {
            Project.getProject().setAsModified(this);
        }
        point2.setLocation(x, point2.getY());
    }

    public void setPoint2Y(double y) {
        if (point2.getY() != y) {
            Project.getProject().setAsModified(this);
        }
        point2.setLocation(point2.getX(), y);
    }

    public boolean isPoint2XEntered() {
        return point2XEntered;
    }

    public void setPoint2XEntered(boolean point2XEntered) {
        if (this.point2XEntered != point2XEntered) {
            Project.getProject().setAsModified(this);
        }
        this.point2XEntered = point2XEntered;
    }

    public boolean isPoint2YEntered() {
        return point2YEntered;
    }

    public void setPoint2YEntered(boolean point2YEntered) {
        if (this.point2YEntered != point2YEntered) {
            Project.getProject().setAsModified(this);
        }
        this.point2YEntered = point2YEntered;
    }

    public double getQ2() {
        return q2;
    }

    public void setQ2(double q2) {
        if (this.q2 != q2) {
            Project.getProject().setAsModified(this);
        }
        this.q2 = q2;
    }

    /**
     * Stage-aware q2, resolved the same way as getRealQ1ForStage.
     */
    public double getRealQ2ForStage(Stage stage) {
        if (stage == null) {
            return q2;
        } else {
            return stage.isAltered(this) ? stage.getAlterer(this, Stage.DistributedLoadAlterer.class).getQ2() : q2;
        }
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Stored in degrees. The value affects geometry only when YIELD_DESIGN is the method in
     * effect.
     */
    public void setAngle(double angle) {
        if (this.angle != angle) {
            Project.getProject().setAsModified(this);
        }
        this.angle = angle;
    }

    /**
     * Largest magnitude of the two intensities for the current stage. Example: q1 = -30, q2 = 10
     * gives 30.
     */
    @Override
    public double getAbsoluteQ() {
        return Math.max(Math.abs(getRealQ1ForStage(Project.getProject().getCurrentStage())), Math.abs(getRealQ2ForStage(Project.getProject().getCurrentStage())));
    }

    /**
     * Draws in screen orientation by negating every model y. Each leg is a line with an arrowhead
     * at its head; a line joins the tails, and discs mark both points. Selection adds a dashed
     * overlay and arc handles, and the name is drawn when the project shows load names.
     */
    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        final double zoomFactor = graphicalRules.getZoomFactor();
        // Compared by identity with the selected paintable, so only this exact instance is drawn
        // as selected.
        boolean selected = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;
        boolean enabled;
        // A load disabled in the current stage is skipped entirely when a situation is active.
        // With no situation it is still drawn, but in the disabled colours. With no current stage
        // it always counts as enabled.
        if (Project.getProject().getCurrentStage() != null) {
            if (!Project.getProject().getCurrentStage().isLoadEnabled(this)) {
                if (Project.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return;
                } else {
                    enabled = false;
                }
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }
        Point2D[] headPoints = new Point2D[LEGS_COUNT];
        Point2D[] tailPoints = new Point2D[headPoints.length];
        double maxAbsQ = getMaximumAbsoluteQ();
        double realAngleToUse;
        if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            realAngleToUse = Project.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        } else {
            realAngleToUse = Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
        }
        AdaptiveStroke normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, graphicalRules);
        AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{9, 7}, 0.0f, true, graphicalRules);
        double realQ1 = getRealQ1ForStage(Project.getProject().getCurrentStage());
        double realQ2 = getRealQ2ForStage(Project.getProject().getCurrentStage());
        for (int i = 0; i < headPoints.length; i++) {
            double factor = i / (double) (headPoints.length - 1);
            double inverseFactor = 1.0 - factor;
            double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
            // y is negated to move from model space, y up, to Graphics2D space, y down; the tail
            // below therefore subtracts the sine instead of adding it.
            headPoints[i] = new Point2D.Double(
                    point1.getX() * inverseFactor + point2.getX() * factor,
                    -point1.getY() * inverseFactor - point2.getY() * factor);
            tailPoints[i] = new Point2D.Double(
                    headPoints[i].getX() + (80.0 / zoomFactor) * currentQ * Math.cos(realAngleToUse * Math.PI / 180.0),
                    headPoints[i].getY() - (80.0 / zoomFactor) * currentQ * Math.sin(realAngleToUse * Math.PI / 180.0));
            g2d.setStroke(normalStroke);
            g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
            Line2D line = new Line2D.Double(headPoints[i], tailPoints[i]);
            g2d.draw(line);
            // When selected, a dashed stroke in the selection colour is drawn over the plain line,
            // so both show.
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
                g2d.draw(line);
            }
            // A zero-intensity leg has no length, so it gets no arrowhead. The triangle has its
            // apex on the head and two corners 10/zoom away at 25 degrees either side of the leg
            // direction. It is turned by 180 degrees for negative q, so the arrow always opens
            // toward the tail and points at the head.
            if (currentQ != 0.0) {
                DoublePolygon triangle = new DoublePolygon();
                triangle.addPoint(headPoints[i]);
                double tempAngle = realAngleToUse - 25.0;
                if (currentQ < 0.0) {
                    tempAngle += 180.0;
                }
                triangle.addPoint(new Point2D.Double(headPoints[i].getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), headPoints[i].getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
                tempAngle = realAngleToUse + 25.0;
                if (currentQ < 0.0) {
                    tempAngle += 180.0;
                }
                triangle.addPoint(new Point2D.Double(headPoints[i].getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), headPoints[i].getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
                g2d.setColor(selected ? enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR : enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
                g2d.fill(triangle);
            }
        }
        // The tail line joins the first and last tails; with q1 and q2 of different signs it
        // crosses the line between the two points.
        g2d.setStroke(normalStroke);
        g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
        Line2D tailLine = new Line2D.Double(tailPoints[0], tailPoints[tailPoints.length - 1]);
        g2d.draw(tailLine);
        if (selected) {
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.setStroke(hyphenStroke);
            g2d.draw(tailLine);
            // The arcs are handles around both heads and both tails. Their start angles are offset
            // from the leg angle, so they turn with the load. Arc2D angles are measured as on
            // screen with y up, which is why the raw angle is used here without flipping.
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{50, 2.4f}, 0.0f, true, graphicalRules));
            g2d.draw(new Arc2D.Double(headPoints[0].getX() - 7.0 / zoomFactor, headPoints[0].getY() - 7.0 / zoomFactor, 14.0 / zoomFactor, 14.0 / zoomFactor, realAngleToUse + 60.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[0].getX() - 11.0 / zoomFactor, headPoints[0].getY() - 11.0 / zoomFactor, 22.0 / zoomFactor, 22.0 / zoomFactor, realAngleToUse + 90.0, 180.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[headPoints.length - 1].getX() - 7.0 / zoomFactor, headPoints[headPoints.length - 1].getY() - 7.0 / zoomFactor, 14.0 / zoomFactor, 14.0 / zoomFactor, realAngleToUse + 60.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(headPoints[headPoints.length - 1].getX() - 11.0 / zoomFactor, headPoints[headPoints.length - 1].getY() - 11.0 / zoomFactor, 22.0 / zoomFactor, 22.0 / zoomFactor, realAngleToUse + 90.0, 180.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[0].getX() - 5.0 / zoomFactor, tailPoints[0].getY() - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor, realAngleToUse - 30.0, 150.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[0].getX() - 9.0 / zoomFactor, tailPoints[0].getY() - 9.0 / zoomFactor, 18.0 / zoomFactor, 18.0 / zoomFactor, realAngleToUse - 30.0, 150.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[tailPoints.length - 1].getX() - 5.0 / zoomFactor, tailPoints[tailPoints.length - 1].getY() - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor, realAngleToUse - 120.0, 150.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoints[tailPoints.length - 1].getX() - 9.0 / zoomFactor, tailPoints[tailPoints.length - 1].getY() - 9.0 / zoomFactor, 18.0 / zoomFactor, 18.0 / zoomFactor, realAngleToUse - 120.0, 150.0, Arc2D.OPEN));
        }
        // The black disc is filled first and the smaller coloured disc on top of it, which leaves
        // a black ring; reversing the order would hide the coloured dot.
        double size1 = selected ? 3.5 : 2.5;
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(point1.getX() - size1 / zoomFactor, -point1.getY() - size1 / zoomFactor, size1 * 2.0 / zoomFactor, size1 * 2.0 / zoomFactor));
        g2d.fill(new Ellipse2D.Double(point2.getX() - size1 / zoomFactor, -point2.getY() - size1 / zoomFactor, size1 * 2.0 / zoomFactor, size1 * 2.0 / zoomFactor));
        double size2 = selected ? 2.5 : 1.5;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(point1.getX() - size2 / zoomFactor, -point1.getY() - size2 / zoomFactor, size2 * 2.0 / zoomFactor, size2 * 2.0 / zoomFactor));
        g2d.fill(new Ellipse2D.Double(point2.getX() - size2 / zoomFactor, -point2.getY() - size2 / zoomFactor, size2 * 2.0 / zoomFactor, size2 * 2.0 / zoomFactor));
        // The label is centred on the mean of the four corner points (both heads and both tails)
        // in screen space.
        if (Project.getProject().isShowLoadNames()) {
            Point2D center = new Point2D.Double(
                    (headPoints[0].getX() + headPoints[headPoints.length - 1].getX() + tailPoints[0].getX() + tailPoints[tailPoints.length - 1].getX()) / 4.0,
                    (headPoints[0].getY() + headPoints[headPoints.length - 1].getY() + tailPoints[0].getY() + tailPoints[tailPoints.length - 1].getY()) / 4.0);
            // The stroked outline in the glow colour is drawn before the fill, so the glow
            // surrounds the letters without covering them.
            AdaptiveFontShape fontShape = new AdaptiveFontShape(name, center.getX(), center.getY(), 7.0, AbstractFontShape.AnchorLocation.BOTH_AXES_CENTERED, g2d, graphicalRules);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new AdaptiveStroke(3.0f, graphicalRules));
            g2d.draw(fontShape);
            g2d.setPaint(ENABLED_LOAD_COLOR);
            g2d.fill(fontShape);
        }
    }

    /**
     * Uses the same hiding rule as paint: the load is hidden only when it is disabled in a stage
     * whose current situation is set. The box is the union of two diagonal frames, point1 to right
     * tail and point2 to left tail, which together contain all four corners in model coordinates.
     * A hidden load returns a GraphicalBounds built with true instead of false.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
        if (Project.getProject().getCurrentStage() == null || Project.getProject().getCurrentStage().getCurrentSituation() == null || Project.getProject().getCurrentStage().isLoadEnabled(this)) {
            GraphicalBounds graphicalBounds = new GraphicalBounds(false);
            graphicalBounds.setFrameFromDiagonal(point1, getRightTailPoint(graphicalRules));
            GraphicalBounds graphicalBounds1 = new GraphicalBounds(false);
            graphicalBounds1.setFrameFromDiagonal(point2, getLeftTailPoint(graphicalRules));
            graphicalBounds.setAsUnionWith(graphicalBounds1);
            return graphicalBounds;
        } else {
            return new GraphicalBounds(true);
        }
    }

    /**
     * Default selection covers the whole load.
     */
    @Override
    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
        return getSelectionBounds(graphicalRules, SelectionType.ALL_THE_DISTRIBUTED_LOAD);
    }

    /**
     * Builds the leg geometry in model coordinates (no y flip) and makes circles of radius
     * snap-step/zoom around the two heads and two tails. Each circle is created only if the
     * selection type does not exclude it, so a single-end type builds just its own circle, and ALL
     * builds all four.
     */
    public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType) {
        if (Project.getProject().getCurrentStage() == null || Project.getProject().getCurrentStage().getCurrentSituation() == null || Project.getProject().getCurrentStage().isLoadEnabled(this)) {
            final double zoomFactor = graphicalRules.getZoomFactor();
            Point2D[] headPoints = new Point2D[LEGS_COUNT];
            Point2D[] tailPoints = new Point2D[headPoints.length];
            // Example: snap step 5, zoom 2 gives a radius of 2.5 model units, a constant on-screen
            // size.
            final double radius = Project.getProject().getSnapToGeometryStep() / zoomFactor;
            final double maxAbsQ = getMaximumAbsoluteQ();
            final double realAngleToUse;
            if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null) {
                realAngleToUse = Project.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
            } else {
                realAngleToUse = Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? angle : 90.0;
            }
            double realQ1 = getRealQ1ForStage(Project.getProject().getCurrentStage());
            double realQ2 = getRealQ2ForStage(Project.getProject().getCurrentStage());
            SecureArea leftHeadArea = null;
            SecureArea rightHeadArea = null;
            SecureArea leftTailArea = null;
            SecureArea rightTailArea = null;
            for (int i = 0; i < headPoints.length; i++) {
                double factor = i / (double) (headPoints.length - 1);
                double inverseFactor = 1.0 - factor;
                double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
                headPoints[i] = new Point2D.Double(
                        point1.getX() * inverseFactor + point2.getX() * factor,
                        point1.getY() * inverseFactor + point2.getY() * factor);
                tailPoints[i] = new Point2D.Double(
                        headPoints[i].getX() + (80.0 / zoomFactor) * currentQ * Math.cos(realAngleToUse * Math.PI / 180.0),
                        headPoints[i].getY() + (80.0 / zoomFactor) * currentQ * Math.sin(realAngleToUse * Math.PI / 180.0));
            }
            if (selectionType != SelectionType.JUST_THE_RIGHT_HEAD && selectionType != SelectionType.JUST_THE_LEFT_TAIL && selectionType != SelectionType.JUST_THE_RIGHT_TAIL) {
                leftHeadArea = new SecureArea(new Ellipse2D.Double(headPoints[0].getX() - radius, headPoints[0].getY() - radius, radius * 2.0, radius * 2.0));
            }
            if (selectionType != SelectionType.JUST_THE_LEFT_HEAD && selectionType != SelectionType.JUST_THE_LEFT_TAIL && selectionType != SelectionType.JUST_THE_RIGHT_TAIL) {
                rightHeadArea = new SecureArea(new Ellipse2D.Double(headPoints[headPoints.length - 1].getX() - radius, headPoints[headPoints.length - 1].getY() - radius, radius * 2.0, radius * 2.0));
            }
            if (selectionType != SelectionType.JUST_THE_LEFT_HEAD && selectionType != SelectionType.JUST_THE_RIGHT_HEAD && selectionType != SelectionType.JUST_THE_RIGHT_TAIL) {
                leftTailArea = new SecureArea(new Ellipse2D.Double(tailPoints[0].getX() - radius, tailPoints[0].getY() - radius, radius * 2.0, radius * 2.0));
            }
            if (selectionType != SelectionType.JUST_THE_LEFT_HEAD && selectionType != SelectionType.JUST_THE_RIGHT_HEAD && selectionType != SelectionType.JUST_THE_LEFT_TAIL) {
                rightTailArea = new SecureArea(new Ellipse2D.Double(tailPoints[tailPoints.length - 1].getX() - radius, tailPoints[tailPoints.length - 1].getY() - radius, radius * 2.0, radius * 2.0));
            }
            if (selectionType == SelectionType.JUST_THE_LEFT_HEAD) {
                return leftHeadArea;
            } else if (selectionType == SelectionType.JUST_THE_RIGHT_HEAD) {
                return rightHeadArea;
            } else if (selectionType == SelectionType.JUST_THE_LEFT_TAIL) {
                return leftTailArea;
            } else if (selectionType == SelectionType.JUST_THE_RIGHT_TAIL) {
                return rightTailArea;
            } else {
                // For a whole selection, the tail line and every leg are widened into strokes
                // twice the snap step wide, then joined with the four end circles. Each union step
                // has its own try, so one failing shape only logs a warning and the rest are still
                // added.
                AdaptiveStroke stroke = new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules);
                SecureArea totalArea = new SecureArea(stroke.createStrokedShape(new Line2D.Double(tailPoints[0], tailPoints[tailPoints.length - 1])));
                for (int i = 0; i < headPoints.length; i++) {
                    try {
                        totalArea.add(new SecureArea(stroke.createStrokedShape(new Line2D.Double(headPoints[i], tailPoints[i]))));
                    } catch (Exception e) {
                        Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
                    }
                }
                try {
                    totalArea.add(leftHeadArea);
                } catch (Exception e) {
                    Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
                }
                try {
                    totalArea.add(rightHeadArea);
                } catch (Exception e) {
                    Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
                }
                try {
                    totalArea.add(leftTailArea);
                } catch (Exception e) {
                    Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
                }
                try {
                    totalArea.add(rightTailArea);
                } catch (Exception e) {
                    Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
                }
                return totalArea;
            }
        } else {
            // A hidden load gives an empty area, so it cannot be picked.
            return new SecureArea();
        }
    }

    @Override
    public String getPrettyString() {
        return name;
    }

    /**
     * Copies every geometric and intensity field into a new load with the same name. setPoint1 and
     * setPoint2 on the fresh object report a modification whenever the copied point is not the
     * origin; the other fields are assigned directly and report nothing.
     */
    public DistributedLoad cloneDistributedLoad(boolean keepComments) {
        DistributedLoad distributedLoad = new DistributedLoad(name);
        distributedLoad.setPoint1(point1);
        distributedLoad.point1XEntered = point1XEntered;
        distributedLoad.point1YEntered = point1YEntered;
        distributedLoad.q1 = q1;
        distributedLoad.setPoint2(point2);
        distributedLoad.point2XEntered = point2XEntered;
        distributedLoad.point2YEntered = point2YEntered;
        distributedLoad.q2 = q2;
        distributedLoad.angle = angle;
        return distributedLoad;
    }

    /**
     * Returns false as soon as one of the error rules of getCheckPointsToCheck fails. It has no
     * test that point1 lies left of point2, and nothing depends on the sign of q. The x bounds
     * come from the project.
     */
    @Override
    public boolean isValid() {
        if (name.isEmpty()) {
            return false;
        }
        if (!point1XEntered) {
            return false;
        }
        if (!point1YEntered) {
            return false;
        }
        if (!point2XEntered) {
            return false;
        }
        if (!point2YEntered) {
            return false;
        }
        if (point1.getX() < Project.getProject().getXMin()) {
            return false;
        }
        if (point1.getX() > Project.getProject().getXMax()) {
            return false;
        }
        if (point2.getX() < Project.getProject().getXMin()) {
            return false;
        }
        if (point2.getX() > Project.getProject().getXMax()) {
            return false;
        }
        if (!isPointOnASegment(point1)) {
            return false;
        }
        if (!isPointOnASegment(point2)) {
            return false;
        }
        return true;
    }

    /**
     * Checks every rule rather than stopping at the first failure, so the user sees all problems
     * at once; LinkedHashSet keeps them in the order they were added.
     */
    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
        LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
        if (name.isEmpty()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nom_surcharge_repartie_vide_erreur")));
        }
        if (!point1XEntered) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_charge_repartie_doit_etre_saisi_erreur")));
        }
        if (!point1YEntered) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("y_gauche_charge_repartie_doit_etre_saisi_erreur")));
        }
        if (!point2XEntered) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droit_charge_repartie_doit_etre_saisi_erreur")));
        }
        if (!point2YEntered) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("y_droit_charge_repartie_doit_etre_saisi_erreur")));
        }
        if (point1.getX() < Project.getProject().getXMin()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_surcharge_repartie_inferieur_xmin_erreur")));
        }
        if (point1.getX() > Project.getProject().getXMax()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur")));
        }
        if (point2.getX() < Project.getProject().getXMin()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur")));
        }
        if (point2.getX() > Project.getProject().getXMax()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_surcharge_repartie_superieur_xmax_erreur")));
        }
        // The left-to-right order of the two points is reported here but is not part of isValid.
        if (point1.getX() > point2.getX()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur")));
        }
        if (!isPointOnASegment(point1)) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("charge_repartie_point_1_hors_segment_erreur")));
        }
        if (!isPointOnASegment(point2)) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("charge_repartie_point_2_hors_segment_erreur")));
        }
        // Uses the base q1 and q2, not the stage values, and the project default method, not the
        // situation's. When both are negative it warns under YIELD_DESIGN and only informs
        // otherwise.
        if (q1 < 0.0 && q2 < 0.0) {
            if (Project.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("charge_repartie_inverser_angle_avertissement")));
            } else {
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.INFO, Resource.getLabel("charge_repartie_inverser_angle_info")));
            }
        }
        return checkPoints;
    }

    /**
     * True if any project segment contains the point; with no segments every point fails.
     */
    private boolean isPointOnASegment(Point2D point) {
        for (Segment segment : Project.getProject().getSegments()) {
            if (segment.isPointOnSegment(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists, in project order, the stages that hold an alterer for this load.
     */
    @Override
    public Stage[] getAlteringStages() {
        SmartList<Stage> alteringStages = new SmartList<>();
        for (Stage stage : Project.getProject().getStages()) {
            if (stage.isAltered(this)) {
                alteringStages.add(stage);
            }
        }
        return alteringStages.toArray(new Stage[alteringStages.size()]);
    }

    /**
     * Comments are anchored at the midpoint of the two points, in model coordinates.
     */
    @Override
    public Point2D getAnchorForComments() {
        return new Point2D.Double((point1.getX() + point2.getX()) / 2.0, (point1.getY() + point2.getY()) / 2.0);
    }

    /**
     * The argument names the element, while this.name goes into the name attribute. Comments
     * become nested children, the two points become child elements, and flags, intensities and
     * angle become attributes.
     */
    public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        smartElement.setAttribute2("type", "DistributedLoad");
        smartElement.setAttribute2("name", this.name);
        for (Comment comment : comments) {
            smartElement.addContent2(comment, "comment");
        }
        smartElement.addContent2(XMLUtils.getXMLForm(point1, "point1"));
        smartElement.setAttribute2("point1XEntered", point1XEntered);
        smartElement.setAttribute2("point1YEntered", point1YEntered);
        smartElement.setAttribute2("q1", q1);
        smartElement.addContent2(XMLUtils.getXMLForm(point2, "point2"));
        smartElement.setAttribute2("point2XEntered", point2XEntered);
        smartElement.setAttribute2("point2YEntered", point2YEntered);
        smartElement.setAttribute2("q2", q2);
        smartElement.setAttribute2("angle", angle);
        return smartElement;
    }

    /**
     * Reverses getXMLForm. Fields are written directly, so reading never calls setAsModified.
     */
    public static class DistributedLoadImporter implements XMLExportable2.XMLImporter2<DistributedLoad> {
        @Override
        public DistributedLoad readObjectFrom(SmartElement xmlForm, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            DistributedLoad distributedLoad = new DistributedLoad(xmlForm.getAttributeValue2("name"));
            // The new load is registered as the commentable reference before its comments are
            // read, so comment objects read next can resolve it.
            referencesPackager.addReference("commentable", distributedLoad);
            for (SmartElement commentSmartElement : xmlForm.getChildren2("comment")) {
                distributedLoad.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
            }
            distributedLoad.point1.setLocation(XMLUtils.readPointFrom(xmlForm.getChild2("point1")));
            // A missing flag defaults to true. q1, q2 and angle are read with no default.
            distributedLoad.point1XEntered = xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "point1XEntered", true);
            distributedLoad.point1YEntered = xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "point1YEntered", true);
            distributedLoad.q1 = xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q1");
            distributedLoad.point2.setLocation(XMLUtils.readPointFrom(xmlForm.getChild2("point2")));
            distributedLoad.point2XEntered = xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "point2XEntered", true);
            distributedLoad.point2YEntered = xmlForm.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "point2YEntered", true);
            distributedLoad.q2 = xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q2");
            distributedLoad.angle = xmlForm.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
            return distributedLoad;
        }
    }

    /**
     * Uses the current project.
     */
    public static String generateNextDistributedLoadName() {
        return generateNextDistributedLoadName(Project.getProject());
    }

    /**
     * Starts at the count of existing loads plus one and increments until the label is unused.
     * Example: three loads labelled with 1, 2 and 4 start the search at 4, which is taken, and
     * return 5.
     */
    public static String generateNextDistributedLoadName(Project project) {
        DistributedLoad[] loads = project.getLoads(DistributedLoad.class);
        int nameNumber = loads.length + 1;
        String name = Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", nameNumber + ""});
        while (distributedLoadAlreadyExists(name, project)) {
            name = Resource.getLabel("nouvelle_surcharge_repartie", new String[]{"%n", ++nameNumber + ""});
        }
        return name;
    }

    public static boolean distributedLoadAlreadyExists(String name) {
        return distributedLoadAlreadyExists(name, Project.getProject());
    }

    /**
     * Exact, case-sensitive name match over the project's distributed loads only.
     */
    public static boolean distributedLoadAlreadyExists(String name, Project project) {
        for (DistributedLoad distributedLoad :
                project.getLoads(DistributedLoad.class)) {
            if (distributedLoad.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
