/*
 * Holds the calculation settings for one stage's stability analysis: the calculation method, the
 * safety factor set, the failure-surface kind, the circular search grid, the polygonal points and
 * the yield-design input and output intervals. Most numeric inputs are paired with an entered or
 * enabled flag. isValid checks these settings by method and surface kind and returns false at the
 * first missing or out-of-range input. isValidForCalculation also requires the stage and the
 * project to be valid. Drawing code bounds either the critical failure surface, once results are
 * loaded, or the project's points, and filters surfaces against optional F bounds.
 */
package com.obtevel.business;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.print.Printable;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import java.awt.Shape;
import java.awt.geom.Point2D;

public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {
        
    /**
     * Each constant's toString returns a label looked up from Resource under a fixed key, so the
     * displayed text does not come from the constant name.
     */
    public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType> {
        AUTOMATIC_CIRCULAR_SURFACE {
            @Override
            public String toString() {
                return Resource.getLabel("automatic_circular_surface");
            }
        },
        MANUAL_CIRCULAR_SURFACE {
            @Override
            public String toString() {
                return Resource.getLabel("manual_circular_surface");
            }
        },
        POLYGONAL_SURFACE {
            @Override
            public String toString() {
                return Resource.getLabel("polygonal_surface");
            }
        },
        GENETIC_POLYGONAL_SURFACE {
            @Override
            public String toString() {
                return Resource.getLabel("genetic_polygonal_surface");
            }
        }
    }

    /**
     * Used as the type argument of Printable, so each value names one kind of printout of this
     * situation.
     */
    public enum SituationPrintType {
        DATA,
        RESULTS_BY_FAILURE_SURFACE,
        RESULTS_BY_REINFORCEMENTS,
        RESULTS_BY_SLICE
    }

    private final Stage stage;

    private CalculationMethod calculationMethod;
    private SafetyFactorSet safetyFactorSet;

    private FailureSurfaceType failureSurfaceType;

    private boolean incrementOnRadiusEnabled;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;
    /**
     * The coordinates only count once both entered flags below are true; isValid checks both flags
     * before range-checking X.
     */
    private final Point2D imposedPassagePoint;
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    private SoilLayer assignedSoilLayer;
    private boolean substratumAssigned;
    private boolean startPointXEntered;
    private boolean startPointYEntered;
    private boolean xIncrementEnabled;
    private boolean yIncrementEnabled;
    private int xCentersCount;
    private boolean xCentersCountEnabled;
    private int yCentersCount;
    private boolean yCentersCountEnabled;
    private int incrementsOnRadiusCount;
    private boolean incrementsOnRadiusCountEnabled;
    /**
     * For POLYGONAL_SURFACE outside yield design, isValid requires at least two points, each of
     * them valid.
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
    /**
     * The four interval points are checked only under YIELD_DESIGN: each X must lie in the
     * project's [xMin, xMax] and, when a slope envelope exists, inside it.
     */
    private final Point2D leftInputIntervalPoint;
    private boolean leftInputIntervalPointXEntered;
    private boolean leftInputIntervalPointYEntered;
    private final Point2D rightInputIntervalPoint;
    private boolean rightInputIntervalPointXEntered;
    private boolean rightInputIntervalPointYEntered;
    private final Point2D leftOutputIntervalPoint;
    private boolean leftOutputIntervalPointXEntered;
    private boolean leftOutputIntervalPointYEntered;
    private final Point2D rightOutputIntervalPoint;
    private boolean rightOutputIntervalPointXEntered;
    private boolean rightOutputIntervalPointYEntered;
    private boolean inputIntervalDivisionsCountEnabled;
    private boolean outputIntervalDivisionsCountEnabled;
    private ScanType scanType;
    private boolean centerAngleEnabled;

    /**
     * Works with the two optional F bounds below to filter which surfaces shouldDrawFailureSurface
     * lets through.
     */
    private boolean showAllFailureSurfaces;

    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;

    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    
    /**
     * The critical and selected surfaces get special treatment when drawing and bounding.
     */
    private FailureSurface criticalFailureSurface, selectedFailureSurface;

    /**
     * With showAll off, only surfaces that are neither critical nor selected return true. With
     * showAll on, a surface whose total F lies within the enabled bounds returns true, including
     * the critical one. The bounds are strict, so F equal to a bound stays in. Example: bounds 1.0
     * and 2.0 both enabled and F = 0.8 gives false at the first test, so the surface falls back to
     * the not-critical, not-selected rule.
     */
    private boolean shouldDrawFailureSurface(FailureSurface failureSurface) {
        boolean oldShowAllfailureSurfaces = showAllFailureSurfaces;

        if (showAllFailureSurfaces) {
            if (inferiorBoundEnabled) {
                if (failureSurface.getTotalF() < inferiorBoundFValue) {
                    oldShowAllfailureSurfaces = false;
                }
            }

            if (superiorBoundEnabled) {
                if (failureSurface.getTotalF() > superiorBoundFValue) {
                    oldShowAllfailureSurfaces = false;
                }
            }
        }

        return oldShowAllfailureSurfaces || (failureSurface != criticalFailureSurface && failureSurface != selectedFailureSurface);
    }
    
    @Override
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
        GraphicalBounds graphicalBounds = new GraphicalBounds(true);

        // This branch applies only when results are loaded, a critical surface exists and its
        // getFError is null. It unions zero-size boxes at the surface center and at each
        // construction point.
        if (areResultsLoaded() && criticalFailureSurface != null && criticalFailureSurface.getFError() == null) {
            graphicalBounds.setAsUnionWith(new GraphicalBounds(criticalFailureSurface.getCenter().getX(), criticalFailureSurface.getCenter().getX(), criticalFailureSurface.getCenter().getY(), criticalFailureSurface.getCenter().getY()));

            for (ImmutablePoint2D point2D : criticalFailureSurface.getConstructionPoints()) {
                graphicalBounds.setAsUnionWith(new GraphicalBounds(point2D.getX(), point2D.getX(), point2D.getY(), point2D.getY()));
            }
        } else {
            // With no points, the X range comes from the project and Y is fixed at -10 to 10, so
            // the bounds are never empty.
            if (Project.getProject().getPointCount() == 0) {
                graphicalBounds.setAsUnionWith(new GraphicalBounds(Project.getProject().getXMin(), Project.getProject().getXMax(), -10.0, 10.0));
            } else {

                for (Point point : Project.getProject().getPoints()) {
                    graphicalBounds.setAsUnionWith(point.getGraphicalBounds(graphicalRules));
                }

                // The ±1e100 seeds are replaced by any real Y. This branch runs only when points
                // exist, so both end up as the actual point extremes.
                double yMin = +1.0e100;
                double yMax = -1.0e100;

                for (Point point : Project.getProject().getPoints()) {
                    if (point.getY() < yMin) {
                        yMin = point.getY();
                    }
                    if (point.getY() > yMax) {
                        yMax = point.getY();
                    }
                }

                // Spans the full project width at the points' Y range, so the view covers xMin to
                // xMax even when the points do not.
                graphicalBounds.setAsUnionWith(new GraphicalBounds(Project.getProject().getXMin(), Project.getProject().getXMax(), yMin, yMax));
            }
        }

        return graphicalBounds;
    }

    @Override
    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
        // The selection area is the same box as the drawing bounds; GraphicalBounds is returned
        // directly as the Shape.
        return getGraphicalBounds(graphicalRules);
    }

    @Override
    public String getPrettyString() {
        // The pretty string is always empty.
        return "";
    }

    private final SmartList<Comment> comments;

    @Override
    public Comment getComment(int index) {
        return comments.get(index);
    }

    @Override
    public Comment[] getComments() {
        // Builds a new array on each call, so callers cannot change the list through it.
        return comments.toArray(new Comment[comments.size()]);
    }

    @Override
    public int getCommentCount() {
        return comments.size();
    }

    @Override
    public void addComment(Comment comment) {
        // Appends at the end of the list.
        addComment(comment, comments.size());
    }

    @Override
    public void addComment(Comment comment, int index) {
        // Null is rejected before the list is touched. The project is marked modified only after
        // the insert returns, so an insert that throws leaves the modified state as it was.
        if (comment == null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        comments.add(index, comment);
        Project.getProject().setAsModified(this);
    }

    @Override
    public void removeComment(int index) {
        // Marks the project modified without checking what was removed.
        comments.remove(index);
        Project.getProject().setAsModified(this);
    }

    @Override
    public void removeComment(Comment comment) {
        if (comment == null) {
            throw new IllegalArgumentException("Comment must be not null");
        }
        // Marks the project modified only when the comment was actually present.
        if (comments.remove(comment)) {
            Project.getProject().setAsModified(this);
        }
    }

    @Override
    public void removeComments() {
        // Emptiness is tested before clearing, since it cannot be told afterwards; clearing an
        // empty list leaves the project unmodified.
        if (!comments.isEmpty()) {
            Project.getProject().setAsModified(this);
        }
        comments.clear();
    }

    @Override
    public Point2D getAnchorForComments() {
        // Comments are anchored where the owning stage anchors its own.
        return stage.getAnchorForComments();
    }

    @Override
    public boolean isValid() {
        // More than 50000 potential surfaces fails at once, before any other check.
        if (getPotentialFailureSurfaceCount() > 50000) return false;
        
        double xmin = Project.getProject().getXMin();
        double xmax = Project.getProject().getXMax();

        if (calculationMethod != CalculationMethod.YIELD_DESIGN && failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
            for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
                if (!polygonalSurfacePoint.isValid()) {
                    return false;
                }
            }

            if (polygonalSurfacePoints.size() < 2) {
                return false;
            }
        }

        // Covers the automatic and manual circular types and GENETIC_POLYGONAL_SURFACE, whenever
        // the method is not yield design.
        if (calculationMethod != CalculationMethod.YIELD_DESIGN && failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
            // A manual search needs both start coordinates, both increments enabled, both center
            // counts enabled and at least 1, and a radius increment count that is enabled and not
            // zero.
            if (failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                if (!startPointXEntered || !startPointYEntered) {
                    return false;
                }

                if (!xIncrementEnabled) {
                    return false;
                }

                if (!yIncrementEnabled) {
                    return false;
                }

                if (xCentersCount < 1 && xCentersCountEnabled) {
                    return false;
                }
                if (!xCentersCountEnabled) {
                    return false;
                }

                if (yCentersCount < 1 && yCentersCountEnabled) {
                    return false;
                }
                if (!yCentersCountEnabled) {
                    return false;
                }

                if (!incrementsOnRadiusCountEnabled) {
                    return false;
                }
                if (incrementsOnRadiusCountEnabled && incrementsOnRadiusCount == 0) {
                    return false;
                }
            }

            // An enabled limit emergence abscissa must not exceed xMax. The check below also
            // requires it to be enabled, so a valid situation always has one.
            if (limitEmergenceAbscissaEnabled && limitEmergenceAbscissa > xmax) {
                return false;
            }

            // An imposed passage point needs both coordinates entered, and its X must lie within
            // [xMin, xMax]; its Y is not range-checked.
            if (circularSearchType == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                if (!imposedPassagePointXEntered || !imposedPassagePointYEntered) {
                    return false;
                }
                
                if (imposedPassagePointXEntered && imposedPassagePointYEntered) {
                    if (imposedPassagePoint.getX() < xmin || imposedPassagePoint.getX() > xmax) {
                        return false;
                }
                }
            }

            // These two flags are required for every surface type in this branch, not only the
            // manual one.
            if (!incrementOnRadiusEnabled) {
                return false;
            }

            if (!limitEmergenceAbscissaEnabled) {
                return false;
            }
        }

        // The X range tests run before the entered-flag tests, so a point that was never entered
        // is still range-checked on its current X.
        if (calculationMethod == CalculationMethod.YIELD_DESIGN) {
            if (leftInputIntervalPoint.getX() < xmin || leftInputIntervalPoint.getX() > xmax) {
                return false;
            }

            if (rightInputIntervalPoint.getX() < xmin || rightInputIntervalPoint.getX() > xmax) {
                return false;
            }

            if (rightOutputIntervalPoint.getX() < xmin || rightOutputIntervalPoint.getX() > xmax) {
                return false;
            }

            if (leftOutputIntervalPoint.getX() < xmin || leftOutputIntervalPoint.getX() > xmax) {
                return false;
            }

            if (!leftInputIntervalPointXEntered || !leftInputIntervalPointYEntered) {
                return false;
            }

            if (!rightInputIntervalPointXEntered || !rightInputIntervalPointYEntered) {
                return false;
            }

            if (!leftOutputIntervalPointXEntered || !leftOutputIntervalPointYEntered) {
                return false;
            }

            if (!rightOutputIntervalPointXEntered || !rightOutputIntervalPointYEntered) {
                return false;
            }

            if (!inputIntervalDivisionsCountEnabled) {
                return false;
            }

            if (!outputIntervalDivisionsCountEnabled) {
                return false;
            }

            // A single spiral scan also needs the center angle to be enabled.
            if (!centerAngleEnabled && scanType == ScanType.SINGLE_SPIRAL) {
                return false;
            }

            // The project may have no envelope for this stage; then the four containment tests are
            // skipped.
            AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
            if (slopeEnvelope != null) {
                if (!slopeEnvelope.isPointInEnvelope(leftInputIntervalPoint)) {
                    return false;
                }

                if (!slopeEnvelope.isPointInEnvelope(rightInputIntervalPoint)) {
                    return false;
                }

                if (!slopeEnvelope.isPointInEnvelope(leftOutputIntervalPoint)) {
                    return false;
                }

                if (!slopeEnvelope.isPointInEnvelope(rightOutputIntervalPoint)) {
                    return false;
                }
            }
        }

        // A safety factor set is required for every method and surface type.
        if (safetyFactorSet == null) {
            return false;
        }

        // A search tangent to a soil layer needs either an assigned layer or the substratum, but
        // only for circular-type searches outside yield design.
        if (circularSearchType == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER && assignedSoilLayer == null && !substratumAssigned && calculationMethod != CalculationMethod.YIELD_DESIGN && failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
            return false;
        }

        // Every soil layer condition must be valid, and no more than two conditions are allowed.
        SoilLayerCondition[] soilLayerConditions = getSoilLayerConditions();
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            if (!soilLayerCondition.isValid()) {
                return false;
            }
        }

        if (soilLayerConditions.length > 2) {
            return false;
        }

        // Yield design also requires the stage to report that all its polygons are affected.
        if (calculationMethod == CalculationMethod.YIELD_DESIGN && !stage.areAllPolygonsAffected()) {
            return false;
        }

        // Only POLYGONAL_SURFACE is rejected here, not GENETIC_POLYGONAL_SURFACE, when hydraulic
        // data is given along the surface and bands are enabled.
        if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE && failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE && stage.isThereBandsEnabled()) {
            return false;
        }
        
        return true;
    }

    /**
     * Short-circuits in order, so the stage and the project are checked only once this situation
     * passes.
     */
    public boolean isValidForCalculation() {
        return isValid() && stage.isValid() && Project.getProject().isValid2();
    }
}
