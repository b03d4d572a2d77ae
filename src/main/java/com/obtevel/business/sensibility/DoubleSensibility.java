/*
 * Builds a series of double values for a sensitivity study by stepping a fixed gap away from one
 * base value. The base value is read from the supplied source once per compileValues call, so
 * later changes to the source show up only on the next call. The inherited direction and count
 * decide the array length and where the base value sits.
 */
package com.obtevel.business.sensibility;

public class DoubleSensibility extends Sensibility {

    public interface DoubleSource {
        double getValue();
    }

    private final DoubleSource doubleSource;
    private double gap;

    public DoubleSensibility(DoubleSource doubleSource, double gap) {
        this.doubleSource = doubleSource;
        this.gap = gap;
    }

    public double getGap() {
        return gap;
    }

    public void setGap(double gap) {
        this.gap = gap;
    }

    // Steps from the source value by the gap, below and/or above it depending on the direction.
    public double[] compileValues() {
        // For BOTH_DIRECTION with count 5, source 10 and gap 0.5, the array has 11 slots: index 5
        // holds 10, index 0 holds 7.5 and index 10 holds 12.5.
        double[] values = new double[getTotalSensibilityStudyCount()];
        if (getSensibilityDirection() == SensibilityDirection.BOTH_DIRECTION) {
            values[getSensibilityStudyCount()] = doubleSource.getValue();
            for (int i = getSensibilityStudyCount() - 1; i >= 0; i--) {
                values[i] = values[i + 1] - gap;
            }
            for (int i = getSensibilityStudyCount() + 1; i < values.length; i++) {
                values[i] = values[i - 1] + gap;
            }
        } else if (getSensibilityDirection() == SensibilityDirection.POSITIVE_ONLY) {
            values[0] = doubleSource.getValue();
            for (int i = 1; i < values.length; i++) {
                values[i] = values[i - 1] + gap;
            }
        } else {
            // For NEGATIVE_ONLY the base value goes in the last slot and each earlier slot is one
            // gap lower.
            values[values.length - 1] = doubleSource.getValue();
            for (int i = values.length - 2; i >= 0; i--) {
                values[i] = values[i + 1] - gap;
            }
        }
        return values;
    }
}
