/*
 * Holds the result of one computed failure surface in a situation: two interval points, the soil,
 * load and total safety factors, the calculation method, the construction points and the
 * reinforcement stresses. At construction, sentinel totalF values are turned into an FError.
 * Reinforcement stresses are loaded lazily. Each accessor locks lockObject and, while the read
 * flag is false, starts a DecodingReinforcementStressTask in a TaskDialog for this surface's
 * situation and surface number. setReinforcementStresses stores the decoded array and sets the
 * flag. Subclasses supply the center and the drawing; the Paintable members here return neutral
 * defaults.
 */
package com.obtevel.business.result;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Checkable;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.task.DecodingReinforcementStressTask;
import com.obtevel.gui.task.TaskDialog;
import com.tscommon.GraphicalBounds;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Concrete subclasses must provide getCenter and paint; everything else, including lazy stress
 * decoding, is shared here.
 */
public abstract class FailureSurface implements Paintable {

    /**
     * Each constant matches one sentinel totalF value decoded in the constructor; a null FError
     * means totalF is an ordinary safety factor.
     */
    public enum FError {
        NO_CIRCLE_CALCULATED_AT_THIS_CENTER, NULL_DRIVING_MOMENT, NO_SOLUTION, NEGATIVE_DRIVING_MOMENT,
        NEGATIVE_DRIVING_MOMENT_WITH_REINFORCEMENTS, F_TOO_HIGH
    }

    protected final Situation situation;
    protected final int surfaceNumber;
    private final ImmutablePoint2D interval1Point;
    private final ImmutablePoint2D interval2Point;
    private final double soilF;
    private final double loadF;
    private final double totalF;
    private final FError fError;
    private final CalculationMethod calculationMethod;
    /**
     * Not final because setReinforcementStresses replaces the array given at construction once the
     * decoded values are available.
     */
    private ReinforcementStress<?>[] reinforcementStresses;
    private boolean reinforcementStressesRead;
    protected final ImmutablePoint2D[] constructionPoints;
    /**
     * Protected monitor for lazy decoding, so subclasses can guard their own lazily loaded data,
     * such as slices, with the same lock.
     */
    protected final Object lockObject;
    /**
     * Placeholder surface with a null situation, zero factors (so fError stays null), the Bishop
     * method and empty arrays; its center is always the origin and painting it draws nothing.
     */
    public static final FailureSurface NULL_FAILURE_SURFACE = new FailureSurface(null, 0,
            new ImmutablePoint2D(0, 0), new ImmutablePoint2D(0, 0), 0,
            0, 0,
            CalculationMethod.BISHOP, new ReinforcementStress[0], new ImmutablePoint2D[0]) {
        public ImmutablePoint2D getCenter() {
            return new ImmutablePoint2D(0, 0);
        }

        public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        }
    };

    protected FailureSurface(Situation situation, int surfaceNumber, ImmutablePoint2D interval1Point,
            ImmutablePoint2D interval2Point, double soilF, double loadF, double totalF,
            CalculationMethod calculationMethod, ReinforcementStress<?>[] reinforcementStresses,
            ImmutablePoint2D[] constructionPoints) {
        lockObject = new Object();
        this.situation = situation;
        this.surfaceNumber = surfaceNumber;
        if (interval1Point == null)
            throw new IllegalArgumentException("Interval 1 point must be not null");
        this.interval1Point = interval1Point;
        if (interval2Point == null)
            throw new IllegalArgumentException("Interval 2 point must be not null");
        this.interval2Point = interval2Point;
        this.soilF = soilF;
        this.loadF = loadF;
        this.totalF = totalF;
        // Uses exact double equality, so 998.0 maps to NULL_DRIVING_MOMENT, while 998.5 or 1.35
        // leave fError null and are treated as real factors.
        if (totalF == 999)// 999 means no circle calculated at this center
            fError = FError.NO_CIRCLE_CALCULATED_AT_THIS_CENTER;
        else if (totalF == 998)// 998 means null driving moment
            fError = FError.NULL_DRIVING_MOMENT;
        else if (totalF == 997)// 997 means no solution
            fError = FError.NO_SOLUTION;
        else if (totalF == 996)// 996 means negative driving moment
            fError = FError.NEGATIVE_DRIVING_MOMENT;
        else if (totalF == 995)// 995 means negative driving moment with reinforcements
            fError = FError.NEGATIVE_DRIVING_MOMENT_WITH_REINFORCEMENTS;
        else if (totalF == 994)// 994 means F too high
            fError = FError.F_TOO_HIGH;
        else
            fError = null;
        if (calculationMethod == null)
            throw new IllegalArgumentException("Calculation method must be not null");
        this.calculationMethod = calculationMethod;
        if (reinforcementStresses == null)
            throw new IllegalArgumentException("Reinforcement stresses must be not null");
        // An empty array is accepted, but any null element is rejected.
        for (ReinforcementStress<?> reinforcementStress : reinforcementStresses)
            if (reinforcementStress == null)
                throw new IllegalArgumentException("Reinforcement stress must be not null");
        this.reinforcementStresses = reinforcementStresses;
        // The array passed in is treated as not yet decoded, even when it is non-empty, so the
        // first accessor call starts decoding.
        reinforcementStressesRead = false;
        this.constructionPoints = constructionPoints;
    }

    public Situation getSituation() {
        return situation;
    }

    public int getSurfaceNumber() {
        return surfaceNumber;
    }

    public abstract ImmutablePoint2D getCenter();

    public ImmutablePoint2D getInterval1Point() {
        return interval1Point;
    }

    public ImmutablePoint2D getInterval2Point() {
        return interval2Point;
    }

    public double getSoilF() {
        return soilF;
    }

    public double getLoadF() {
        return loadF;
    }

    public double getTotalF() {
        return totalF;
    }

    public FError getFError() {
        return fError;
    }

    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    /**
     * Under lockObject, if nothing has been decoded yet, this builds a TaskDialog around a
     * decoding task that receives this surface. It then returns whatever the field holds once that
     * constructor returns.
     */
    public ReinforcementStress<?>[] getReinforcementStresses() {
        synchronized (lockObject) {
            if (!reinforcementStressesRead)
                new TaskDialog(false, false, new DecodingReinforcementStressTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return reinforcementStresses;
        }
    }

    /**
     * Same lazy path as getReinforcementStresses; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public ReinforcementStress getReinforcementStress(int index) {
        synchronized (lockObject) {
            if (!reinforcementStressesRead)
                new TaskDialog(false, false, new DecodingReinforcementStressTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return reinforcementStresses[index];
        }
    }

    /**
     * Triggers decoding like the other accessors, so even asking for the count can start the
     * decoding task.
     */
    public int getReinforcementStressCount() {
        synchronized (lockObject) {
            if (!reinforcementStressesRead)
                new TaskDialog(false, false, new DecodingReinforcementStressTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return reinforcementStresses.length;
        }
    }

    /**
     * Marks the stresses as read, so later accessors return this array without starting another
     * task; unlike the constructor, it checks neither the array nor its elements for null.
     */
    public void setReinforcementStresses(ReinforcementStress[] reinforcementStresses) {
        this.reinforcementStresses = reinforcementStresses;
        reinforcementStressesRead = true;
    }

    public boolean areReinforcementStressesRead() {
        return reinforcementStressesRead;
    }

    public ImmutablePoint2D[] getConstructionPoints() {
        return constructionPoints;
    }

    public String getName() {
        return "";
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Returns a new empty set on each call, so callers may modify it.
     */
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
        return new LinkedHashSet<>();
    }

    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
        return new GraphicalBounds(true);
    }

    /**
     * Selection uses exactly the graphical bounds, so the clickable area matches the drawn bounds.
     */
    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
        return getGraphicalBounds(graphicalRules);
    }

    public String getPrettyString() {
        return "";
    }
}
