/*
 * Holds the immutable values of one slice of a failure surface: its width, base point and base
 * angle, weight, center-of-gravity level, the soil layer at its base, pore and external water
 * pressures at the base, the rds value, and the total and shear stress at the base.
 */
package com.obtevel.business.result;

import com.obtevel.business.SoilLayer;

/**
 * All fields are final and set once in the constructor, so a Slice never changes after it is
 * built.
 */
public class Slice {

    private final double width;
    private final ImmutablePoint2D basePoint;
    private final double baseAngle;
    private final double weight;
    private final double gravityCenterLevel;
    private final SoilLayer baseSoilLayer;
    private final double basePorePressure;
    private final double baseExternalWaterPressure;
    private final double rds;
    private final double baseTotalStress;
    private final double baseShearStress;

    /**
     * Only basePoint is checked, and a null one is rejected. baseSoilLayer may be null, in which
     * case getBaseSoilLayer returns null, so callers must handle that. The numeric values are
     * stored exactly as given, with no range checks.
     */
    public Slice(double width, ImmutablePoint2D basePoint, double baseAngle, double weight, double gravityCenterLevel,
            SoilLayer baseSoilLayer, double basePorePressure, double baseExternalWaterPressure,
            double rds, double baseTotalStress, double baseShearStress) {
        this.width = width;
        if (basePoint == null)
            throw new IllegalArgumentException("Base point must be not null");
        this.basePoint = basePoint;
        this.baseAngle = baseAngle;
        this.weight = weight;
        this.gravityCenterLevel = gravityCenterLevel;
        this.baseSoilLayer = baseSoilLayer;
        this.basePorePressure = basePorePressure;
        this.baseExternalWaterPressure = baseExternalWaterPressure;
        this.rds = rds;
        this.baseTotalStress = baseTotalStress;
        this.baseShearStress = baseShearStress;
    }

    public double getWidth() {
        return width;
    }

    public ImmutablePoint2D getBasePoint() {
        return basePoint;
    }

    public double getBaseAngle() {
        return baseAngle;
    }

    public double getWeight() {
        return weight;
    }

    public double getGravityCenterLevel() {
        return gravityCenterLevel;
    }

    public SoilLayer getBaseSoilLayer() {
        return baseSoilLayer;
    }

    public double getBasePorePressure() {
        return basePorePressure;
    }

    public double getBaseExternalWaterPressure() {
        return baseExternalWaterPressure;
    }

    public double getRds() {
        return rds;
    }

    public double getBaseTotalStress() {
        return baseTotalStress;
    }

    public double getBaseShearStress() {
        return baseShearStress;
    }
}
