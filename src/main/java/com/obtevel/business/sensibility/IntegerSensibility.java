/*
 * Builds a series of int values for a sensitivity study by stepping a fixed gap away from a value
 * read once from the supplied source on each compileValues call. The inherited direction and count
 * set the array length and place the source value at the centre, in the first slot or in the last
 * slot.
 */
package com.obtevel.business.sensibility;

public class IntegerSensibility extends Sensibility {

    public interface IntegerSource {
        int getValue();
    }

    private final IntegerSource integerSource;
    private int gap;

    public IntegerSensibility(IntegerSource integerSource, int gap) {
        this.integerSource = integerSource;
        this.gap = gap;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    // Steps from the source value by the gap, below and/or above it depending on the direction.
    public int[] compileValues() {
        // A count of 0 gives a one-slot array holding only the source value. The sums use int
        // arithmetic, so a large gap wraps silently on overflow. A negative gap reverses the
        // order, so values fall as the index rises.
        int[] values = new int[getTotalSensibilityStudyCount()];
        if (getSensibilityDirection() == SensibilityDirection.BOTH_DIRECTION) {
            values[getSensibilityStudyCount()] = integerSource.getValue();
            for (int i = getSensibilityStudyCount() - 1; i >= 0; i--) {
                values[i] = values[i + 1] - gap;
            }
            for (int i = getSensibilityStudyCount() + 1; i < values.length; i++) {
                values[i] = values[i - 1] + gap;
            }
        } else if (getSensibilityDirection() == SensibilityDirection.POSITIVE_ONLY) {
            values[0] = integerSource.getValue();
            for (int i = 1; i < values.length; i++) {
                values[i] = values[i - 1] + gap;
            }
        } else {
            // With NEGATIVE_ONLY, count 3, source 20 and gap 2, the array is 14, 16, 18, 20.
            values[values.length - 1] = integerSource.getValue();
            for (int i = values.length - 2; i >= 0; i--) {
                values[i] = values[i + 1] - gap;
            }
        }
        return values;
    }
}
