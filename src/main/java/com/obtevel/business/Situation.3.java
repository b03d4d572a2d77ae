/*
 * Holds the settings of one stability analysis situation: the output interval points with their
 * "entered" flags, the division counts, the failure surface type, the scan settings, the soil
 * layer conditions, the result bounds and the computed failure surfaces. Each setter compares the
 * new value with the stored one. It calls Project.getProject().setAsModified only when they
 * differ, so writing back an unchanged value leaves the project's modified state alone. The result
 * display setters pass null to setAsModified, and every other notifying setter passes this
 * situation. getPotentialFailureSurfaceCount combines several of these fields into the number of
 * candidate surfaces for the chosen surface type and calculation method.
 */
package com.obtevel.business;

import com.obtevel.business.result.FailureSurface;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;

/**
 * Besides holding data, the class takes part in comments, XML export through its nested importer
 * type, and printing in the four SituationPrintType modes.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

	/**
	 * The point is final and is changed in place with setLocation, so the object reference never
	 * changes. The two Entered flags record separately whether each coordinate was supplied; they
	 * are not derived from the stored coordinates.
	 */
	private final Point2D leftOutputIntervalPoint;
	private boolean leftOutputIntervalPointXEntered;
	private boolean leftOutputIntervalPointYEntered;

	/**
	 * Kept final like the left point. getRightOutputIntervalPoint hands out a copy, so callers
	 * cannot move the stored point without going through a setter that notifies the project.
	 */
	private final Point2D rightOutputIntervalPoint;
	private boolean rightOutputIntervalPointXEntered;
	private boolean rightOutputIntervalPointYEntered;

	/**
	 * In the YIELD_DESIGN branch of getPotentialFailureSurfaceCount each divisions count
	 * contributes count + 1 positions. The Enabled flags are not consulted there.
	 */
	private int inputIntervalDivisionsCount;
	private boolean inputIntervalDivisionsCountEnabled;

	private int outputIntervalDivisionsCount;
	private boolean outputIntervalDivisionsCountEnabled;

	private ConcavityDirection concavityDirection;

	private int discretization;

	private FailureSurfaceType failureSurfaceType;

	/**
	 * Read only by the AUTOMATIC_CIRCULAR_SURFACE branch of getPotentialFailureSurfaceCount, where
	 * it is squared or cubed depending on incrementOnRadius.
	 */
	private int intervalsCount;

	private double incrementOnRadius;

	/**
	 * These three counts multiply together to give the MANUAL_CIRCULAR_SURFACE candidate count.
	 */
	private int xCentersCount;
	private int yCentersCount;
	private int incrementsOnRadiusCount;

	/**
	 * For POLYGONAL_SURFACE the candidate count is the product of each point's movement location
	 * count.
	 */
	private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;

	/**
	 * YIELD_DESIGN selects a count formula that ignores failureSurfaceType altogether.
	 */
	private CalculationMethod calculationMethod;

	private double accuracyOnRadius;

	private ScanType scanType;

	private double centerAngle;
	private boolean centerAngleEnabled;

	private double xf;

	private int slicesCount;

	private TgAlphaExponent tgAlphaExponent;

	/**
	 * An ordered list. Its order changes only through switchSoilLayerConditions, which swaps
	 * neighbouring entries.
	 */
	private final SmartList<SoilLayerCondition> soilLayerConditions;

	private SoilLayerConditionRelation soilLayerConditionRelation;

	/**
	 * This flag and the bound fields below are result display filters. Their setters report the
	 * change to the project with null rather than this situation.
	 */
	private boolean showAllFailureSurfaces;

	private double inferiorBoundFValue;
	private boolean inferiorBoundEnabled;

	private double superiorBoundFValue;
	private boolean superiorBoundEnabled;

	/**
	 * This class only reads from this list; it is exposed as an array copy or by index.
	 */
	private final SmartList<FailureSurface> failureSurfaces;

	/**
	 * How the soil layer conditions are combined. toString of each constant returns a label looked
	 * up through Resource.getLabel, so the displayed text depends on the loaded resources.
	 */
	public enum SoilLayerConditionRelation implements XMLEnumExportable<SoilLayerConditionRelation> {
		AND {
			public String toString() {
				return Resource.getLabel("et");
			}
		},
		OR {
			public String toString() {
				return Resource.getLabel("ou");
			}
		};
	}

	/**
	 * getPotentialFailureSurfaceCount branches on this type. GENETIC_POLYGONAL_SURFACE takes the
	 * final else branch and counts as one candidate.
	 */
	public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType> {
		AUTOMATIC_CIRCULAR_SURFACE {
			public String toString() {
				return Resource.getLabel("automatic_circular_surface");
			}
		},
		MANUAL_CIRCULAR_SURFACE {
			public String toString() {
				return Resource.getLabel("manual_circular_surface");
			}
		},
		POLYGONAL_SURFACE {
			public String toString() {
				return Resource.getLabel("polygonal_surface");
			}
		},
		GENETIC_POLYGONAL_SURFACE {
			public String toString() {
				return Resource.getLabel("genetic_polygonal_surface");
			}
		};
	}

	public enum ConcavityDirection implements XMLEnumExportable<ConcavityDirection> {
		CONCAVITY_UPWARD {
			public String toString() {
				return Resource.getLabel("concavite_haut");
			}
		},
		CONCAVITY_DOWNWARD {
			public String toString() {
				return Resource.getLabel("concavite_bas");
			}
		};
	}

	/**
	 * Selects which section is produced when the situation is printed: the input data, or results
	 * grouped by failure surface, by reinforcement, or by slice.
	 */
	public static enum SituationPrintType {
		DATA, RESULTS_BY_FAILURE_SURFACE, RESULTS_BY_REINFORCEMENTS, RESULTS_BY_SLICE;
	}

	/**
	 * Only x is replaced. The current y is read back and passed to setLocation unchanged.
	 */
	public void setLeftOutputIntervalPointX(double leftOutputIntervalPointX) {
		if (leftOutputIntervalPoint.getX() != leftOutputIntervalPointX)
			Project.getProject().setAsModified(Situation.this);
		leftOutputIntervalPoint.setLocation(leftOutputIntervalPointX, leftOutputIntervalPoint.getY());
	}

	public void setLeftOutputIntervalPointY(double leftOutputIntervalPointY) {
		if (leftOutputIntervalPoint.getY() != leftOutputIntervalPointY)
			Project.getProject().setAsModified(Situation.this);
		leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint.getX(), leftOutputIntervalPointY);
	}

	public boolean isLeftOutputIntervalPointXEntered() {
		return leftOutputIntervalPointXEntered;
	}

	public void setLeftOutputIntervalPointXEntered(boolean leftOutputIntervalPointXEntered) {
		if (this.leftOutputIntervalPointXEntered != leftOutputIntervalPointXEntered)
			Project.getProject().setAsModified(Situation.this);
		this.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
	}

	public boolean isLeftOutputIntervalPointYEntered() {
		return leftOutputIntervalPointYEntered;
	}

	public void setLeftOutputIntervalPointYEntered(boolean leftOutputIntervalPointYEntered) {
		if (this.leftOutputIntervalPointYEntered != leftOutputIntervalPointYEntered)
			Project.getProject().setAsModified(Situation.this);
		this.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
	}

	/**
	 * Returns a new Point2D.Double, so changes made to the returned point never reach the stored
	 * one.
	 */
	public Point2D getRightOutputIntervalPoint() {
		return new Point2D.Double(rightOutputIntervalPoint.getX(), rightOutputIntervalPoint.getY());
	}

	public double getRightOutputIntervalPointX() {
		return rightOutputIntervalPoint.getX();
	}

	public double getRightOutputIntervalPointY() {
		return rightOutputIntervalPoint.getY();
	}

	/**
	 * A null point is rejected before the comparison, which would otherwise dereference it.
	 * setLocation copies the coordinates, so the caller's object is not kept.
	 */
	public void setRightOutputIntervalPoint(Point2D rightOutputIntervalPoint) {
		if (rightOutputIntervalPoint == null)
			throw new IllegalArgumentException("Right output interval point must be not null");
		// The project is marked modified if either coordinate differs. Since NaN != NaN is true,
		// passing NaN always marks it.
		if (this.rightOutputIntervalPoint.getX() != rightOutputIntervalPoint.getX() || this.rightOutputIntervalPoint.getY() != rightOutputIntervalPoint.getY())
			Project.getProject().setAsModified(Situation.this);
		this.rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint);
	}

	public void setRightOutputIntervalPoint(double rightOutputIntervalPointX, double rightOutputIntervalPointY) {
		if (rightOutputIntervalPoint.getX() != rightOutputIntervalPointX || rightOutputIntervalPoint.getY() != rightOutputIntervalPointY)
			Project.getProject().setAsModified(Situation.this);
		rightOutputIntervalPoint.setLocation(rightOutputIntervalPointX, rightOutputIntervalPointY);
	}

	public void setRightOutputIntervalPointX(double rightOutputIntervalPointX) {
		if (rightOutputIntervalPoint.getX() != rightOutputIntervalPointX)
			Project.getProject().setAsModified(Situation.this);
		rightOutputIntervalPoint.setLocation(rightOutputIntervalPointX, rightOutputIntervalPoint.getY());
	}

	public void setRightOutputIntervalPointY(double rightOutputIntervalPointY) {
		if (rightOutputIntervalPoint.getY() != rightOutputIntervalPointY)
			Project.getProject().setAsModified(Situation.this);
		rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint.getX(), rightOutputIntervalPointY);
	}

	public boolean isRightOutputIntervalPointXEntered() {
		return rightOutputIntervalPointXEntered;
	}

	public void setRightOutputIntervalPointXEntered(boolean rightOutputIntervalPointXEntered) {
		if (this.rightOutputIntervalPointXEntered != rightOutputIntervalPointXEntered)
			Project.getProject().setAsModified(Situation.this);
		this.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
	}

	public boolean isRightOutputIntervalPointYEntered() {
		return rightOutputIntervalPointYEntered;
	}

	public void setRightOutputIntervalPointYEntered(boolean rightOutputIntervalPointYEntered) {
		if (this.rightOutputIntervalPointYEntered != rightOutputIntervalPointYEntered)
			Project.getProject().setAsModified(Situation.this);
		this.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
	}

	public int getInputIntervalDivisionsCount() {
		return inputIntervalDivisionsCount;
	}

	public void setInputIntervalDivisionsCount(int inputIntervalDivisionsCount) {
		if (this.inputIntervalDivisionsCount != inputIntervalDivisionsCount)
			Project.getProject().setAsModified(Situation.this);
		this.inputIntervalDivisionsCount = inputIntervalDivisionsCount;
	}

	public boolean isInputIntervalDivisionsCountEnabled() {
		return inputIntervalDivisionsCountEnabled;
	}

	public void setInputIntervalDivisionsCountEnabled(boolean inputIntervalDivisionsCountEnabled) {
		if (this.inputIntervalDivisionsCountEnabled != inputIntervalDivisionsCountEnabled)
			Project.getProject().setAsModified(Situation.this);
		this.inputIntervalDivisionsCountEnabled = inputIntervalDivisionsCountEnabled;
	}

	public int getOutputIntervalDivisionsCount() {
		return outputIntervalDivisionsCount;
	}

	public void setOutputIntervalDivisionsCount(int outputIntervalDivisionsCount) {
		if (this.outputIntervalDivisionsCount != outputIntervalDivisionsCount)
			Project.getProject().setAsModified(Situation.this);
		this.outputIntervalDivisionsCount = outputIntervalDivisionsCount;
	}

	public boolean isOutputIntervalDivisionsCountEnabled() {
		return outputIntervalDivisionsCountEnabled;
	}

	public void setOutputIntervalDivisionsCountEnabled(boolean outputIntervalDivisionsCountEnabled) {
		if (this.outputIntervalDivisionsCountEnabled != outputIntervalDivisionsCountEnabled)
			Project.getProject().setAsModified(Situation.this);
		this.outputIntervalDivisionsCountEnabled = outputIntervalDivisionsCountEnabled;
	}

	public ConcavityDirection getConcavityDirection() {
		return concavityDirection;
	}

	/**
	 * Rejecting null here keeps concavityDirection non-null through this setter. The scan type,
	 * tgalpha exponent and relation setters follow the same rule.
	 */
	public void setConcavityDirection(ConcavityDirection concavityDirection) {
		if (concavityDirection == null)
			throw new IllegalArgumentException("Concavity direction must be not null");
		if (this.concavityDirection != concavityDirection)
			Project.getProject().setAsModified(Situation.this);
		this.concavityDirection = concavityDirection;
	}

	public double getAccuracyOnRadius() {
		return accuracyOnRadius;
	}

	public void setAccuracyOnRadius(double accuracyOnRadius) {
		if (this.accuracyOnRadius != accuracyOnRadius)
			Project.getProject().setAsModified(Situation.this);
		this.accuracyOnRadius = accuracyOnRadius;
	}

	public ScanType getScanType() {
		return scanType;
	}

	/**
	 * The YIELD_DESIGN branch of getPotentialFailureSurfaceCount dereferences scanType, so it
	 * relies on this field holding a value.
	 */
	public void setScanType(ScanType scanType) {
		if (scanType == null)
			throw new IllegalArgumentException("Scan type must be not null");
		if (this.scanType != scanType)
			Project.getProject().setAsModified(Situation.this);
		this.scanType = scanType;
	}

	public double getCenterAngle() {
		return centerAngle;
	}

	public void setCenterAngle(double centerAngle) {
		if (this.centerAngle != centerAngle)
			Project.getProject().setAsModified(Situation.this);
		this.centerAngle = centerAngle;
	}

	public boolean isCenterAngleEnabled() {
		return centerAngleEnabled;
	}

	public void setCenterAngleEnabled(boolean centerAngleEnabled) {
		if (this.centerAngleEnabled != centerAngleEnabled)
			Project.getProject().setAsModified(Situation.this);
		this.centerAngleEnabled = centerAngleEnabled;
	}

	public double getXf() {
		return xf;
	}

	public void setXf(double xf) {
		if (this.xf != xf)
			Project.getProject().setAsModified(Situation.this);
		this.xf = xf;
	}

	public int getSlicesCount() {
		return slicesCount;
	}

	public void setSlicesCount(int slicesCount) {
		if (this.slicesCount != slicesCount)
			Project.getProject().setAsModified(Situation.this);
		this.slicesCount = slicesCount;
	}

	public TgAlphaExponent getTgAlphaExponent() {
		return tgAlphaExponent;
	}

	public void setTgAlphaExponent(TgAlphaExponent tgAlphaExponent) {
		if (tgAlphaExponent == null)
			throw new IllegalArgumentException("tgalpha exponent must be not null");
		if (this.tgAlphaExponent != tgAlphaExponent)
			Project.getProject().setAsModified(Situation.this);
		this.tgAlphaExponent = tgAlphaExponent;
	}

	public int getDiscretization() {
		return discretization;
	}

	public void setDiscretization(int discretization) {
		if (this.discretization != discretization)
			Project.getProject().setAsModified(Situation.this);
		this.discretization = discretization;
	}

	/**
	 * Copies the list into a new array. Reordering or replacing entries in the array leaves the
	 * list as it was, but the SoilLayerCondition objects themselves are shared.
	 */
	public SoilLayerCondition[] getSoilLayerConditions() {
		return soilLayerConditions.toArray(new SoilLayerCondition[soilLayerConditions.size()]);
	}

	public SoilLayerCondition getSoilLayerCondition(int soilLayerConditionsIndex) {
		return soilLayerConditions.get(soilLayerConditionsIndex);
	}

	public int getSoilLayerConditionsCount() {
		return soilLayerConditions.size();
	}

	/**
	 * Appends a new default condition at the end. The project is marked modified only if the list
	 * reports that the add succeeded.
	 */
	public void addSoilLayerCondition() {
		if (soilLayerConditions.add(new SoilLayerCondition()))
			Project.getProject().setAsModified(Situation.this);
	}

	public void addSoilLayerCondition(SoilLayerCondition soilLayerCondition) {
		if (soilLayerCondition == null)
			throw new IllegalArgumentException("Soil layer condition must be not null");
		if (soilLayerConditions.add(soilLayerCondition))
			Project.getProject().setAsModified(Situation.this);
	}

	/**
	 * Swaps two adjacent conditions. Both must be non-null and already in the list, and their
	 * indices must differ by exactly one. Passing the same condition twice gives equal indices,
	 * which fails the adjacency test and throws.
	 */
	public void switchSoilLayerConditions(SoilLayerCondition soilLayerCondition1, SoilLayerCondition soilLayerCondition2) {
		if (soilLayerCondition1 == null)
			throw new IllegalArgumentException("Soil layer condition 1 must be not null");
		if (soilLayerCondition2 == null)
			throw new IllegalArgumentException("Soil layer condition 2 must be not null");
		if (!soilLayerConditions.contains(soilLayerCondition1))
			throw new IllegalArgumentException("Soil layer condition 1 is not contained by this situation");
		if (!soilLayerConditions.contains(soilLayerCondition2))
			throw new IllegalArgumentException("Soil layer condition 2 is not contained by this situation");
		int soilLayerCondition1Index = soilLayerConditions.indexOf(soilLayerCondition1);
		int soilLayerCondition2Index = soilLayerConditions.indexOf(soilLayerCondition2);
		if (soilLayerCondition1Index + 1 != soilLayerCondition2Index && soilLayerCondition1Index != soilLayerCondition2Index + 1)
			throw new IllegalArgumentException("Soil layer condition 1 and soil layer condition 2 are not contiguous");
		// The entry at index2 is removed and reinserted at index1, which works in either order.
		// With [A,B,C], switch(A,B) removes B at 1 and inserts it at 0, giving [B,A,C].
		// switch(B,A) removes A at 0 and inserts it at 1, also giving [B,A,C].
		soilLayerConditions.add(soilLayerCondition1Index, soilLayerConditions.remove(soilLayerCondition2Index));
		Project.getProject().setAsModified(Situation.this);
	}

	/**
	 * Unlike the add methods, this marks the project modified on every call without checking a
	 * result.
	 */
	public void removeSoilLayerCondition(int soilLayerConditionIndex) {
		soilLayerConditions.remove(soilLayerConditionIndex);
		Project.getProject().setAsModified(Situation.this);
	}

	/**
	 * Emptiness is checked before clearing, so clearing an already empty list does not mark the
	 * project modified.
	 */
	public void removeSoilLayerConditions() {
		if (!soilLayerConditions.isEmpty())
			Project.getProject().setAsModified(Situation.this);
		soilLayerConditions.clear();
	}

	public SoilLayerConditionRelation getSoilLayerConditionRelation() {
		return soilLayerConditionRelation;
	}

	public void setSoilLayerConditionRelation(SoilLayerConditionRelation soilLayerConditionRelation) {
		if (soilLayerConditionRelation == null)
			throw new IllegalArgumentException("Soil layer condition relation must be not null");
		if (this.soilLayerConditionRelation != soilLayerConditionRelation)
			Project.getProject().setAsModified(Situation.this);
		this.soilLayerConditionRelation = soilLayerConditionRelation;
	}

	public int getPotentialFailureSurfaceCount() {
		// All counts here use int arithmetic, so large inputs can overflow without any error.
		if (calculationMethod != CalculationMethod.YIELD_DESIGN) {
			if (failureSurfaceType == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
				// An incrementOnRadius of exactly zero squares the count instead of cubing it.
				// With intervalsCount 10 the result is 200 at zero increment and 2000 otherwise.
				if (incrementOnRadius == 0.) {
					return 2 * intervalsCount * intervalsCount;
				} else {
					return 2 * intervalsCount * intervalsCount * intervalsCount;
				}
			} else if (failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
				// For example, 5 x centers, 4 y centers and 3 radius increments give 60 candidate
				// surfaces.
				return xCentersCount * yCentersCount * incrementsOnRadiusCount;
			} else if (failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
				// Starting from 1 means an empty point list yields 1. Two points with 3 and 4
				// locations yield 12.
				int count = 1;
				for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
					count *= polygonalSurfacePoint.getMovement().getLocationCount();
				}
				return count;
			} else {
				return 1;
			}
		} else {
			// For example, 2 calculation cycles with 4 input and 9 output divisions give 2 * 5 *
			// 10 = 100.
			return scanType.getCalculationCyclesCount() * (inputIntervalDivisionsCount + 1) * (outputIntervalDivisionsCount + 1);
		}
	}

	public boolean isShowAllFailureSurfaces() {
		return showAllFailureSurfaces;
	}

	/**
	 * This passes null instead of this situation to setAsModified, as the bound setters below also
	 * do.
	 */
	public void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
		if (this.showAllFailureSurfaces != showAllFailureSurfaces)
			Project.getProject().setAsModified(null);
		this.showAllFailureSurfaces = showAllFailureSurfaces;
	}

	public double getInferiorBoundFValue() {
		return inferiorBoundFValue;
	}

	public void setInferiorBoundFValue(double inferiorBoundFValue) {
		if (this.inferiorBoundFValue != inferiorBoundFValue)
			Project.getProject().setAsModified(null);
		this.inferiorBoundFValue = inferiorBoundFValue;
	}

	public boolean isInferiorBoundEnabled() {
		return inferiorBoundEnabled;
	}

	public void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
		if (this.inferiorBoundEnabled != inferiorBoundEnabled)
			Project.getProject().setAsModified(null);
		this.inferiorBoundEnabled = inferiorBoundEnabled;
	}

	public double getSuperiorBoundFValue() {
		return superiorBoundFValue;
	}

	public void setSuperiorBoundFValue(double superiorBoundFValue) {
		if (this.superiorBoundFValue != superiorBoundFValue)
			Project.getProject().setAsModified(null);
		this.superiorBoundFValue = superiorBoundFValue;
	}

	public boolean isSuperiorBoundEnabled() {
		return superiorBoundEnabled;
	}

	public void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
		if (this.superiorBoundEnabled != superiorBoundEnabled)
			Project.getProject().setAsModified(null);
		this.superiorBoundEnabled = superiorBoundEnabled;
	}

	/**
	 * Returns an array copy of the computed surfaces. The FailureSurface objects in it are the
	 * same instances held in the list.
	 */
	public FailureSurface[] getFailureSurfaces() {
		return failureSurfaces.toArray(new FailureSurface[failureSurfaces.size()]);
	}

	public FailureSurface getFailureSurface(int failureSurfaceIndex) {
		return failureSurfaces.get(failureSurfaceIndex);
	}

	public int getFailureSurfacesCount() {
		return failureSurfaces.size();
	}
}
