/*
 * Builds a series of points for a sensitivity study by moving both coordinates at once from a
 * point read once per compileValues call from the supplied source. X and Y each have their own
 * gap, so every step moves the same distance along a fixed line. The inherited direction and count
 * set the array length and fix where the source point sits: at the centre, first or last.
 */
package com.obtevel.business.sensibility;

import java.awt.geom.Point2D;

public class Point2DSensibility extends Sensibility {

    public interface Point2DSource {
        Point2D getValue();
    }

    private final Point2DSource point2DSource;
    private double gapX;
    private double gapY;

    public Point2DSensibility(Point2DSource point2DSource, double gapX, double gapY) {
        this.point2DSource = point2DSource;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    public double getGapX() {
        return gapX;
    }

    public void setGapX(double gapX) {
        this.gapX = gapX;
    }

    public double getGapY() {
        return gapY;
    }

    public void setGapY(double gapY) {
        this.gapY = gapY;
    }

    // Steps from the source point by the gaps, below and/or above it depending on the direction.
    public Point2D[] compileValues() {
        Point2D[] values = new Point2D[getTotalSensibilityStudyCount()];
        if (getSensibilityDirection() == SensibilityDirection.BOTH_DIRECTION) {
            // The slot holding the source point keeps the exact object that getValue returns.
            // Every other slot is a new Point2D.Double, so a later change made to that returned
            // object alters this slot alone.
            values[getSensibilityStudyCount()] = point2DSource.getValue();
            for (int i = getSensibilityStudyCount() - 1; i >= 0; i--) {
                values[i] = new Point2D.Double(values[i + 1].getX() - gapX, values[i + 1].getY() - gapY);
            }
            for (int i = getSensibilityStudyCount() + 1; i < values.length; i++) {
                values[i] = new Point2D.Double(values[i - 1].getX() + gapX, values[i - 1].getY() + gapY);
            }
        } else if (getSensibilityDirection() == SensibilityDirection.POSITIVE_ONLY) {
            // With POSITIVE_ONLY, count 2, source (1, 1), gapX 0.5 and gapY 2, the result is (1,
            // 1), (1.5, 3), (2, 5).
            values[0] = point2DSource.getValue();
            for (int i = 1; i < values.length; i++) {
                values[i] = new Point2D.Double(values[i - 1].getX() + gapX, values[i - 1].getY() + gapY);
            }
        } else {
            values[values.length - 1] = point2DSource.getValue();
            for (int i = values.length - 2; i >= 0; i--) {
                values[i] = new Point2D.Double(values[i + 1].getX() - gapX, values[i + 1].getY() - gapY);
            }
        }
        return values;
    }
}
