/*
 * Holds the settings shared by every kind of sensitivity study: which side of a base value to
 * explore and how many steps to take on each side. Subclasses use the per-side count as the centre
 * index and the total as the array length. Changes made through the setters take effect on the
 * next compileValues call.
 */
package com.obtevel.business.sensibility;

public abstract class Sensibility {

    public enum SensibilityDirection {
        /**
         * Covers both sides plus the base value. For example, a count of 5 gives 5 below, 5 above
         * and the centre, 11 slots in all.
         */
        BOTH_DIRECTION() {
            @Override
            protected int getTotalSensibilityStudyCount(int sensibilityStudyCount) {
                return 2 * sensibilityStudyCount + 1;
            }
        },
        /**
         * Covers one side plus the base value, so a count of 5 gives 6 slots. NEGATIVE_ONLY uses
         * the same total.
         */
        POSITIVE_ONLY() {
            @Override
            protected int getTotalSensibilityStudyCount(int sensibilityStudyCount) {
                return sensibilityStudyCount + 1;
            }

        },
        NEGATIVE_ONLY() {
            @Override
            protected int getTotalSensibilityStudyCount(int sensibilityStudyCount) {
                return sensibilityStudyCount + 1;
            }
        };

        protected abstract int getTotalSensibilityStudyCount(int sensibilityStudyCount);
    }

    private SensibilityDirection sensibilityDirection;
    private int sensibilityStudyCount;

    protected Sensibility() {
        sensibilityDirection = SensibilityDirection.BOTH_DIRECTION;
        sensibilityStudyCount = 5;
    }

    public SensibilityDirection getSensibilityDirection() {
        return sensibilityDirection;
    }

    public void setSensibilityDirection(SensibilityDirection sensibilityDirection) {
        this.sensibilityDirection = sensibilityDirection;
    }

    public int getSensibilityStudyCount() {
        return sensibilityStudyCount;
    }

    public void setSensibilityStudyCount(int sensibilityStudyCount) {
        this.sensibilityStudyCount = sensibilityStudyCount;
    }

    /**
     * Passes the length rule to the current direction constant. A null direction makes this throw
     * NullPointerException. A negative count gives a length of zero or less, which makes the
     * subclasses' compileValues fail.
     */
    public int getTotalSensibilityStudyCount() {
        return sensibilityDirection.getTotalSensibilityStudyCount(sensibilityStudyCount);
    }

}
