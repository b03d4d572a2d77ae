/*
 * Adds the data of a slice-based failure surface: lambda, mu and a root count, plus a slice array
 * loaded lazily in the same way as the reinforcement stresses. Slice accessors share the inherited
 * lockObject and start a DecodingSliceTask while slicesRead is false; setSlices stores the decoded
 * slices and sets the flag.
 */
package com.obtevel.business.result;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.task.DecodingSliceTask;
import com.obtevel.gui.task.TaskDialog;

public abstract class SimpleFailureSurface extends FailureSurface {

    private final double lambda;
    private final double mu;
    private final int rootCount;
    private Slice[] slices;
    private boolean slicesRead;

    protected SimpleFailureSurface(Situation situation, int surfaceNumber, ImmutablePoint2D interval1Point,
            ImmutablePoint2D interval2Point, double soilF, double loadF, double totalF,
            CalculationMethod calculationMethod, ReinforcementStress<?>[] reinforcementStresses,
            ImmutablePoint2D[] constructionPoints, double lambda, double mu, int rootCount, Slice[] slices) {
        super(situation, surfaceNumber, interval1Point, interval2Point, soilF, loadF, totalF, calculationMethod,
                reinforcementStresses, constructionPoints);
        this.lambda = lambda;
        this.mu = mu;
        this.rootCount = rootCount;
        this.slices = slices;
        // Rejects a null array or any null slice; an empty array is accepted.
        if (slices == null)
            throw new IllegalArgumentException("Slices must be not null");
        for (Slice slice : slices)
            if (slice == null)
                throw new IllegalArgumentException("Slice must be not null");
        this.slices = slices;
        // Slices given at construction count as undecoded, so the first accessor starts the
        // decoding task.
        slicesRead = false;
    }

    public double getLambda() {
        return lambda;
    }

    public double getMu() {
        return mu;
    }

    /**
     * Computes 100·e^-(|lambda-1|+|mu|), which is 100 only when lambda is 1 and mu is 0. For
     * example, lambda 1.5 and mu 0.5 give 100/e, about 36.8.
     */
    public double getRelevancePercentage() {
        return 100 / (Math.exp(Math.abs(lambda - 1)) * Math.exp(Math.abs(mu)));
    }

    public int getRootCount() {
        return rootCount;
    }

    /**
     * Under the shared lock, starts slice decoding for this surface number if needed, then returns
     * the current array; getSlice and getSliceCount follow the same path.
     */
    public Slice[] getSlices() {
        synchronized (lockObject) {
            if (!slicesRead)
                new TaskDialog(false, false, new DecodingSliceTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return slices;
        }
    }

    public Slice getSlice(int index) {
        synchronized (lockObject) {
            if (!slicesRead)
                new TaskDialog(false, false, new DecodingSliceTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return slices[index];
        }
    }

    public int getSliceCount() {
        synchronized (lockObject) {
            if (!slicesRead)
                new TaskDialog(false, false, new DecodingSliceTask(Project.getProject(), situation, false,
                        surfaceNumber, this));
            return slices.length;
        }
    }

    /**
     * Marks slices as read so accessors stop starting decoding tasks; it does not check for nulls.
     */
    public void setSlices(Slice[] slices) {
        this.slices = slices;
        slicesRead = true;
    }

    public boolean areSlicesRead() {
        return slicesRead;
    }
}
