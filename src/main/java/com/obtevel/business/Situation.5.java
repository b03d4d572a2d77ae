/*
 * Holds one calculation situation: its input parameters (calculation method, seismic coefficients,
 * center grid, interval points, polygonal surface points, soil layer conditions) and the results
 * loaded for it (failure surfaces, critical and selected surface, isovalue data). Results come in
 * one surface at a time through addFailureSurface. Before removeFailureSurfaces clears them, it
 * reduces them to the lowest F per center and keeps that in remanentCenters, so a per-center
 * minimum outlives the surfaces. Result files are found in the project working directory by a name
 * prefix built from the serial. cloneSituation copies the inputs into a new situation with a fresh
 * serial and carries any loaded results over only as remanent centers.
 */
package com.obtevel.business;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.isovalue.IsovalueTriangle;
import com.obtevel.gui.isovalue.IsovalueZoneMap;
import com.obtevel.gui.print.Printable;
import com.tscommon.Common;
import com.tscommon.GradientManager;
import com.tscommon.RainbowManager;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;

/**
 * The type arguments tie XML export to the nested SituationImporter and printing to the
 * SituationPrintType choices declared below.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

    private CalculationMethod calculationMethod;

    private SafetyFactorSet safetyFactorSet;

    // Seismic Characteristics
    private boolean seismicCharacteristicsDefined;
    private double ahgCoefficient;
    private double avgCoefficient;

    private FailureSurfaceType failureSurfaceType;
    private ConcavityDirection concavityDirection;
    private ScanType scanType;

    // Feasible failure surfaces
    private int intervalsCount;
    private double incrementOnRadius;
    private boolean incrementOnRadiusEnabled;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;

    // Imposed passage point
    private final Point2D imposedPassagePoint;
    /**
     * The X and Y entered flags are kept apart from the point's numeric coordinates, so a
     * coordinate that was never entered can be told apart from one that happens to equal the
     * stored value; the same pattern repeats for every point field below.
     */
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;

    // Center Definition

    private SoilLayer assignedSoilLayer;
    private boolean substratumAssigned;

    /**
     * Declared final like the other Point2D fields, so its coordinates are changed in place with
     * setLocation and never by reassignment; cloneSituation depends on this.
     */
    private final Point2D startPoint;
    private boolean startPointXEntered;
    private boolean startPointYEntered;

    private double xIncrement;
    private boolean xIncrementEnabled;

    private double yIncrement;
    private boolean yIncrementEnabled;

    private double angleAlongX, angleAlongY;

    private int xCentersCount;
    private boolean xCentersCountEnabled;

    private int yCentersCount;
    private boolean yCentersCountEnabled;

    private int incrementsOnRadiusCount;
    private boolean incrementsOnRadiusCountEnabled;

    // Polygonal Surface Points
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;

    // Input Interval Points
    private final Point2D leftInputIntervalPoint;
    private boolean leftInputIntervalPointXEntered;
    private boolean leftInputIntervalPointYEntered;

    private final Point2D rightInputIntervalPoint;
    private boolean rightInputIntervalPointXEntered;
    private boolean rightInputIntervalPointYEntered;

    // Output Interval Points
    private final Point2D leftOutputIntervalPoint;
    private boolean leftOutputIntervalPointXEntered;
    private boolean leftOutputIntervalPointYEntered;

    private final Point2D rightOutputIntervalPoint;
    private boolean rightOutputIntervalPointXEntered;
    private boolean rightOutputIntervalPointYEntered;

    // Interval definition
    private int inputIntervalDivisionsCount;
    private boolean inputIntervalDivisionsCountEnabled;
    private int outputIntervalDivisionsCount;
    private boolean outputIntervalDivisionsCountEnabled;


    // Other Parameters
    private double accuracyOnRadius;
    private double centerAngle;
    private boolean centerAngleEnabled;

    // Other outer parameters
    private double xf;
    private int slicesCount;
    private TgAlphaExponent tgAlphaExponent;
    private int discretization;

    // Soil layer conditions
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    private SoilLayerConditionRelation soilLayerConditionRelation;

    // Results
    private boolean showAllFailureSurfaces;
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    /**
     * A non-empty list is exactly what areResultsLoaded reports as results being loaded.
     */
    private final SmartList<FailureSurface> failureSurfaces;
    /**
     * Nothing in this class computes the critical or selected surface; both are set only through
     * their setters, and removeFailureSurfaces resets both to null.
     */
    private FailureSurface criticalFailureSurface;
    private FailureSurface selectedFailureSurface;

    // Isovalue triangles and isovalue zone map
    private final SmartList<IsovalueTriangle> isovalueTriangles;
    private IsovalueZoneMap isovalueZoneMap;
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private boolean isovalueVisible;
    private boolean gradientMode;
    private double isovalueFMin, isovalueFMax;

    // Minimal F per center kept after the failure surfaces are removed
    private Centers remanentCenters;

    private final SmartList<Comment> comments;

    /**
     * These three setters pass this situation to setAsModified, while the isovalue display setters
     * pass null.
     */
    private double spimpr;
    private double ncmax;
    private double nexter;

    public static enum SituationPrintType {
        DATA, RESULTS_BY_FAILURE_SURFACE, RESULTS_BY_REINFORCEMENTS, RESULTS_BY_SLICE
    }

    /**
     * Returns NaN when no surface has this center. Otherwise it starts from 1000 and keeps the
     * lowest totalF, so surfaces with F 1.3 and 1.1 give 1.1, and if every F is 1000 or more the
     * result is 1000. Unlike getFMinForCenters, surfaces that carry an F error are not skipped
     * here.
     */
    public double getFMinForCenter(ImmutablePoint2D center) {
        FailureSurface[] selectedFailureSurfaces = getFailureSurfacesForCenter(center);
        if (selectedFailureSurfaces.length == 0) {
            return java.lang.Double.NaN;
        } else {
            double fMin = 1000;
            for (FailureSurface failureSurface : selectedFailureSurfaces) {
                if (failureSurface.getTotalF() < fMin) fMin = failureSurface.getTotalF();
            }
            return fMin;
        }
    }

    /**
     * Builds a fresh Centers on each call, with one entry per distinct center point holding the
     * lowest totalF among that center's error-free surfaces. For example, F 1.4 and 1.2 at (10,5)
     * plus F 1.6 at (11,5) give two centers, with 1.2 and 1.6.
     */
    public Centers getFMinForCenters() {
        Centers centers = new Centers();
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) { // only surfaces without an F error are considered
                centers.addIfNeeded(new Center(failureSurface.getCenter(), failureSurface.getTotalF()));
            }
        }
        return centers;
    }

    /**
     * Equality looks only at the point, so Centers.indexOf finds an existing entry for the same
     * center even when its F differs.
     */
    public static class Center {

        private final ImmutablePoint2D point;
        private final double fMin;

        private Center(ImmutablePoint2D point, double fMin) {
            this.point = point;
            this.fMin = fMin;
        }

        public ImmutablePoint2D getPoint() {
            return point;
        }

        public double getFMin() {
            return fMin;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (!(obj instanceof Center)) return false;
            return ((Center) obj).point.equals(point);
        }

    }

    /**
     * The private constructor means only Situation creates instances, through getFMinForCenters.
     */
    public static class Centers {

        private final SmartList<Center> centers = new SmartList<>();
        /**
         * Caches the result of getFMinCenter; every addIfNeeded resets it because a new or
         * replaced entry can change the minimum.
         */
        private Center fMinCenter = null;

        private Centers() {}

        /**
         * Keeps one entry per point. A new point is appended. A known point is replaced only when
         * the new F is strictly lower, and the replacement goes to the end of the list, not into
         * the old slot. For example, with 1.4 already stored, adding 1.2 replaces it, while adding
         * 1.5 or another 1.4 changes nothing.
         */
        private void addIfNeeded(Center center) {
            fMinCenter = null;
            int indexOfCenter = centers.indexOf(center);
            if (indexOfCenter == -1) {
                centers.add(center);
            } else if (center.getFMin() < centers.get(indexOfCenter).getFMin()) {
                centers.remove(indexOfCenter);
                centers.add(center);
            }
        }

        public Center[] getCenters() {
            return centers.toArray(new Center[centers.size()]);
        }

        /**
         * Sorts the internal list itself, in ascending fMin order, so getCenters keeps returning
         * that order afterwards. Double.compare places NaN after every number.
         */
        public Center[] getSortedCenters() {
            Collections.sort(centers, new Comparator<Center>() {
                @Override
                public int compare(Center o1, Center o2) {
                    return java.lang.Double.compare(o1.getFMin(), o2.getFMin());
                }
            });
            return getCenters();
        }

        /**
         * When the list is empty the cache stays null and each call repeats the sort. Otherwise
         * the first sorted entry is cached until the next addIfNeeded.
         */
        public synchronized Center getFMinCenter() {
            if (fMinCenter == null) {
                Center[] sortedCenters = getSortedCenters();
                if (sortedCenters.length > 0) {
                    fMinCenter = sortedCenters[0];
                }
            }
            return fMinCenter;
        }

        public int getSize() {
            return centers.size();
        }

        /**
         * A linear scan that uses point equality; NaN means the point is not among the centers.
         */
        public double getFMinForPoint(ImmutablePoint2D point) {
            for (Center center : centers) {
                if (center.getPoint().equals(point)) return center.getFMin();
            }
            return java.lang.Double.NaN;
        }

    }

    /**
     * Live surfaces replace any summary, so remanentCenters is dropped and removeFailureSurfaces
     * rebuilds it from the current list the next time it runs.
     */
    public void addFailureSurface(FailureSurface failureSurface) {
        if (failureSurface == null) throw new IllegalArgumentException("Failure surface must be not null");
        remanentCenters = null;
        failureSurfaces.add(failureSurface);
    }

    public void removeFailureSurfaces() {
        // The summary is built only when none exists, so a second call, made after the list is
        // already empty, keeps the earlier summary instead of replacing it with nothing. An empty
        // Centers is never stored.
        if (remanentCenters == null) {
            Centers tempCenters = getFMinForCenters();
            if (tempCenters.getSize() > 0) remanentCenters = tempCenters;
        }
        failureSurfaces.clear();
        // The triangles, zone map and color managers are reset together under the same lock that
        // getIsovalueTriangles reads under, so a reader never copies a half-cleared set.
        synchronized (isovalueTriangles) {
            isovalueTriangles.clear();

            // other objects related to isovalues must be cleared
            isovalueZoneMap = new IsovalueZoneMap();
            gradientManager = null;
            rainbowManager = null;
        }
        criticalFailureSurface = null;
        selectedFailureSurface = null;
    }

    /**
     * Reports true if at least one file was deleted, because of the OR-assignment. The in-memory
     * results are cleared whether or not any deletion succeeded.
     */
    public boolean removeResultFiles(Project project) {
        File[] resultFiles = getResultFiles(project);
        boolean hasDeleted = false;
        for (File resultFile : resultFiles) {
            hasDeleted |= resultFile.delete();
        }
        removeFailureSurfaces();
        return hasDeleted;
    }

    public File[] getResultFiles(Project project) {
        File workingDirectory = project.getWorkingDirectory();
        if (!workingDirectory.exists()) return new File[0];
        // The dot after the serial keeps serial 7 from matching files of serial 70: "STU-7.xyz" is
        // accepted and "STU-70.xyz" is not.
        File[] resultFiles = workingDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("STU-"+ getSerial() +".");
            }
        });
        // File.listFiles returns null when the path is not a directory or an I/O error occurs, and
        // that case is turned into an empty array.
        if (resultFiles == null) {
            return new File[0];
        } else {
            return resultFiles;
        }
    }

    public boolean areResultsLoaded() {
        return !failureSurfaces.isEmpty();
    }

    /**
     * Returns false when no file matches the prefix. Otherwise each listed file is checked again
     * with exists, which can fail if a file was removed after the listing.
     */
    public boolean areResultFilesExisting(Project project) {
        File[] resultFiles = getResultFiles(project);
        if (resultFiles.length == 0) return false;
        for (File resultFile : resultFiles) {
            if (!resultFile.exists()) return false;
        }
        return true;
    }

    /**
     * Picks the error-free surface with the highest totalF; among F 1.2, 1.5 and an errored 2.0 it
     * returns the 1.5 surface. Returns null when the list is empty or every surface has an F
     * error. When two surfaces tie, the first one is kept.
     */
    public FailureSurface getBestFailureSurface() {
        if (failureSurfaces.isEmpty()) return null;
        FailureSurface bestFailureSurface = null;
        for (FailureSurface failureSurface : getFailureSurfaces()) {
            if (failureSurface.getFError() == null) {
                if (bestFailureSurface == null) {
                    bestFailureSurface = failureSurface;
                } else if (failureSurface.getTotalF() > bestFailureSurface.getTotalF()) {
                    bestFailureSurface = failureSurface;
                }
            }
        }
        return bestFailureSurface;
    }

    public FailureSurface getCriticalFailureSurface() {
        return criticalFailureSurface;
    }

    public void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
        this.criticalFailureSurface = criticalFailureSurface;
    }

    public FailureSurface getSelectedFailureSurface() {
        return selectedFailureSurface;
    }

    public void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
        this.selectedFailureSurface = selectedFailureSurface;
    }

    public GradientManager getGradientManager() {
        return gradientManager;
    }

    /**
     * Copies the list into an array while holding the lock, so callers can iterate the snapshot
     * without holding it.
     */
    public IsovalueTriangle[] getIsovalueTriangles() {
        IsovalueTriangle[] triangles;
        synchronized (isovalueTriangles) {
            triangles = isovalueTriangles.toArray(new IsovalueTriangle[isovalueTriangles.size()]);
        }
        return triangles;
    }

    public boolean isIsovalueVisible() {
        return isovalueVisible;
    }

    public void setIsovalueVisible(boolean isovalueVisible) {
        // Only a real change marks the project as modified, so setting the same value again leaves
        // the modified state alone.
        if (this.isovalueVisible != isovalueVisible) Project.getProject().setAsModified(null);
        this.isovalueVisible = isovalueVisible;
    }

    public boolean isGradientMode() {
        return gradientMode;
    }

    public void setGradientMode(boolean gradientMode) {
        if (this.gradientMode != gradientMode) Project.getProject().setAsModified(null);
        this.gradientMode = gradientMode;
    }

    public double getIsovalueFMin() {
        return isovalueFMin;
    }

    public void setIsovalueFMin(double isovalueFMin) {
        // Because this uses !=, storing NaN over NaN still counts as a change and marks the
        // project modified each time.
        if (this.isovalueFMin != isovalueFMin) Project.getProject().setAsModified(null);
        this.isovalueFMin = isovalueFMin;
    }

    public double getIsovalueFMax() {
        return isovalueFMax;
    }

    public void setIsovalueFMax(double isovalueFMax) {
        if (this.isovalueFMax != isovalueFMax) Project.getProject().setAsModified(null);
        this.isovalueFMax = isovalueFMax;
    }

    public double getSpimpr() {
        return spimpr;
    }

    public void setSpimpr(double spimpr) {
        if (this.spimpr != spimpr) Project.getProject().setAsModified(this);
        this.spimpr = spimpr;
    }

    public double getNcmax() {
        return ncmax;
    }

    public void setNcmax(double ncmax) {
        if (this.ncmax != ncmax) Project.getProject().setAsModified(this);
        this.ncmax = ncmax;
    }

    public double getNexter() {
        return nexter;
    }

    public void setNexter(double nexter) {
        if (this.nexter != nexter) Project.getProject().setAsModified(this);
        this.nexter = nexter;
    }

    /**
     * Any reference to a soil layer the project no longer lists is cleared. Soil layer conditions
     * are changed directly, and the assigned layer goes through setAssignedSoilLayer.
     */
    public synchronized void synchronizeSoilLayers() {

        SoilLayer[] soilLayers = Project.getProject().getSoilLayers();

        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            if (!Tools.contains(soilLayers, soilLayerCondition.getSoilLayer())) {
                soilLayerCondition.setSoilLayer(null);
            }
        }

        if (!Tools.contains(soilLayers, assignedSoilLayer)) {
            setAssignedSoilLayer(null);
        }

    }

    public Situation cloneSituation(Stage newStage) {
        // The clone gets a new serial from the project, so its result file prefix cannot match
        // this situation's files. Its label counts one more than the target stage's current
        // situation count.
        Situation situation = new Situation(
                Resource.getLabel("situation") + " " + (newStage.getSituationCount() + 1),
                Project.getProject().generateNextSerial(),
                newStage,
                calculationMethod);

        // Calculation Method
        situation.safetyFactorSet = safetyFactorSet;

        // Seismic Characteristics
        situation.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
        situation.ahgCoefficient = ahgCoefficient;
        situation.avgCoefficient = avgCoefficient;

        // Failure Surface Definitions
        situation.failureSurfaceType = failureSurfaceType;

        // Feasible failure surfaces
        situation.intervalsCount = intervalsCount;
        situation.incrementOnRadius = incrementOnRadius;
        situation.incrementOnRadiusEnabled = incrementOnRadiusEnabled;
        situation.limitEmergenceAbscissa = limitEmergenceAbscissa;
        situation.limitEmergenceAbscissaEnabled = limitEmergenceAbscissaEnabled;
        situation.circularSearchType = circularSearchType;

        // Imposed passage point
        situation.imposedPassagePoint.setLocation(imposedPassagePoint);
        situation.imposedPassagePointXEntered = imposedPassagePointXEntered;
        situation.imposedPassagePointYEntered = imposedPassagePointYEntered;

        // Center Definition
        situation.assignedSoilLayer = assignedSoilLayer;
        situation.substratumAssigned = substratumAssigned;
        situation.startPoint.setLocation(startPoint);
        situation.startPointXEntered = startPointXEntered;
        situation.startPointYEntered = startPointYEntered;
        situation.xIncrement = xIncrement;
        situation.xIncrementEnabled = xIncrementEnabled;
        situation.yIncrement = yIncrement;
        situation.yIncrementEnabled = yIncrementEnabled;
        situation.angleAlongX = angleAlongX;
        situation.angleAlongY = angleAlongY;
        situation.xCentersCount = xCentersCount;
        situation.xCentersCountEnabled = xCentersCountEnabled;
        situation.yCentersCount = yCentersCount;
        situation.yCentersCountEnabled = yCentersCountEnabled;
        situation.incrementsOnRadiusCount = incrementsOnRadiusCount;
        situation.incrementsOnRadiusCountEnabled = incrementsOnRadiusCountEnabled;
        for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
            // Each point is recreated as an inner instance bound to the clone. Its movement is
            // cloned with the new point as owner, so it does not refer back to this situation's
            // point.
            PolygonalSurfacePoint newPolygonalSurfacePoint = situation.new PolygonalSurfacePoint(
                    polygonalSurfacePoint.getX(),
                    polygonalSurfacePoint.getY(),
                    polygonalSurfacePoint.getPorePressure()
            );
            newPolygonalSurfacePoint.movement = polygonalSurfacePoint.movement.cloneMovement(newPolygonalSurfacePoint);
            situation.polygonalSurfacePoints.add(newPolygonalSurfacePoint);
        }
        situation.leftInputIntervalPoint.setLocation(leftInputIntervalPoint);
        situation.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
        situation.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
        situation.rightInputIntervalPoint.setLocation(rightInputIntervalPoint);
        situation.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
        situation.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
        situation.leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint);
        situation.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
        situation.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
        situation.rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint);
        situation.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
        situation.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
        situation.inputIntervalDivisionsCount = inputIntervalDivisionsCount;
        situation.inputIntervalDivisionsCountEnabled = inputIntervalDivisionsCountEnabled;
        situation.outputIntervalDivisionsCount = outputIntervalDivisionsCount;
        situation.outputIntervalDivisionsCountEnabled = outputIntervalDivisionsCountEnabled;

        // Other Parameters
        situation.concavityDirection = concavityDirection;
        situation.accuracyOnRadius = accuracyOnRadius;
        situation.scanType = scanType;
        situation.centerAngle = centerAngle;
        situation.centerAngleEnabled = centerAngleEnabled;
        situation.xf = xf;
        situation.slicesCount = slicesCount;
        situation.tgAlphaExponent = tgAlphaExponent;
        situation.discretization = discretization;

        // Soil layer conditions
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            // The conditions are new inner instances owned by the clone, but they refer to the
            // same soil layer objects.
            situation.soilLayerConditions.add(situation.new SoilLayerCondition(
                    soilLayerCondition.getSoilLayer(), soilLayerCondition.getSoilLayerConditionType()
            ));
        }
        situation.soilLayerConditionRelation = soilLayerConditionRelation;


        // Results
        situation.showAllFailureSurfaces = showAllFailureSurfaces;
        situation.inferiorBoundFValue = inferiorBoundFValue;
        situation.inferiorBoundEnabled = inferiorBoundEnabled;
        situation.superiorBoundFValue = superiorBoundFValue;
        situation.superiorBoundEnabled = superiorBoundEnabled;

        for (Comment comment : comments) {
            // Each comment is cloned with the clone as its owner instead of being shared.
            situation.comments.add(comment.cloneComment(situation));
        }

        situation.isovalueVisible = isovalueVisible;
        situation.gradientMode = gradientMode;
        situation.isovalueFMin = isovalueFMin;
        situation.isovalueFMax = isovalueFMax;
        situation.spimpr = spimpr;
        situation.ncmax = ncmax;
        situation.nexter = nexter;

        // the loaded results are kept in the clone as remanent centers; a failure here is only logged
        try {
            // Failure surfaces, the critical and selected surfaces and the isovalue triangles are
            // not copied. When no results are loaded, this situation's own remanentCenters are not
            // carried over either.
            if (areResultsLoaded()) {
                situation.remanentCenters = getFMinForCenters();
            }
        } catch (Exception e) {
            Common.getLogger().warn("Error when creating remanent centers in the clone (" + e.toString() + ")");
        }

        return situation;
    }
}
