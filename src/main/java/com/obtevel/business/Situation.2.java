/*
 * Holds the editable parameters of one situation: an imposed passage point, an optional soil layer
 * and a substratum flag, a failure surface grid (start point, x and y increments, two angles,
 * centre counts and radius increment count), an ordered list of polygonal surface points, and
 * three interval points, many of them paired with enabled or user-entered flags. Each setter
 * compares the incoming value with the stored one and calls
 * Project.getProject().setAsModified(this) only when they differ, then stores it. Points sit in
 * final Point2D objects changed in place through setLocation, while the Point2D getters return new
 * Point2D.Double copies.
 */
package com.obtevel.business;
import com.obtevel.gui.print.Printable;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;

/**
 * Printable is parameterised by SituationPrintType, so a print request names one of that enum's
 * four constants; XMLExportable2 is parameterised by this class and its nested importer type.
 */
public class Situation implements Commentable,
                                     XMLExportable2<Situation, Situation.SituationImporter>,
                                     Printable<Situation.SituationPrintType> {

    //
    // CONSTANTS
    //

    public enum SituationPrintType {
        /**
         * DATA stands apart from the three RESULTS_BY_ constants, which differ by the grouping
         * named in each; adding or reordering constants shifts their ordinal values, which matters
         * to any code that stores or switches on ordinals.
         */
        DATA,
        RESULTS_BY_FAILURE_SURFACE,
        RESULTS_BY_REINFORCEMENTS,
        RESULTS_BY_SLICE
    }

    //
    // VARIABLES
    //

    /**
     * A particular point of passage.
     */
    private final Point2D imposedPassagePoint;

    // Checkable enabling state
    private boolean imposedPassagePointXEntered;
    /**
     * Together with the X flag above, this records per coordinate whether the imposed passage
     * point counts as user-entered; the coordinate setters never touch these flags, so entering a
     * value and marking it entered are two separate calls.
     */
    private boolean imposedPassagePointYEntered;

    /**
     * The soil layer where the situation acts (or {@code null}).
     */
    private SoilLayer assignedSoilLayer;

    /**
     * If {@code true}, substratum is assigned.
     */
    private boolean substratumAssigned;

    /**
     * The start point of the failure surface (grid).
     */
    private final Point2D startPoint;

    // Checkable enabling state
    private boolean startPointXEntered;
    /**
     * The start point has its own pair of entered flags; setStartPoint and its X/Y variants leave
     * both flags unchanged, and the flag setters leave the point unchanged.
     */
    private boolean startPointYEntered;

    /**
     * Increment of the failure surface grid along the x axis.
     */
    private double xIncrement;
    /**
     * Held separately from xIncrement: setXIncrement never changes this flag and
     * setXIncrementEnabled never changes the increment, so disabling keeps the last increment
     * value for when it is enabled again.
     */
    private boolean xIncrementEnabled;

    /**
     * Increment of the failure surface grid along the y axis.
     */
    private double yIncrement;
    /**
     * Same pairing as for x: the y increment value and its enabled state are stored and flagged as
     * modified independently of each other.
     */
    private boolean yIncrementEnabled;

    /**
     * Failure surface angle along x.
     */
    private double angleAlongX;

    /**
     * Failure surface angle along y.
     */
    private double angleAlongY;

    /**
     * Number of failure surface centres in the x direction.
     */
    private int xCentersCount;
    /**
     * Disabling the x centres count keeps the stored count; only setXCentersCount changes the
     * number.
     */
    private boolean xCentersCountEnabled;

    /**
     * Number of failure surface centres in the y direction.
     */
    private int yCentersCount;
    /**
     * Independent of yCentersCount in the same way the x pair is, with its own modification check.
     */
    private boolean yCentersCountEnabled;

    /**
     * Number of increments on the failure surface radius.
     */
    private int incrementsOnRadiusCount;
    /**
     * Enabled state of the radius increment count, kept apart from the count itself, so toggling
     * it never resets the count.
     */
    private boolean incrementsOnRadiusCountEnabled;

    /**
     * The list of polygonal surface points.
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;

    /**
     * Left side point of the input interval of the failure surface.
     */
    private final Point2D leftInputIntervalPoint;
    /**
     * Entered flags for the left input interval point, one per coordinate; none of the point
     * setters below update them.
     */
    private boolean leftInputIntervalPointXEntered;
    /**
     * Kept separately from the X flag, so one coordinate can be marked user-entered while the
     * other is not.
     */
    private boolean leftInputIntervalPointYEntered;

    /**
     * Right side point of the input interval of the failure surface.
     */
    private final Point2D rightInputIntervalPoint;
    /**
     * Entered flags for the right input interval point, mirroring the left point's pair and
     * equally independent of the point's setters.
     */
    private boolean rightInputIntervalPointXEntered;
    /**
     * Y counterpart of the flag above; its setter flags the project only when the boolean actually
     * changes.
     */
    private boolean rightInputIntervalPointYEntered;

    /**
     * Left side point of the output interval for failure surfaces.
     */
    private final Point2D leftOutputIntervalPoint;

    //
    // ACCESSING
    //

    /**
     * Sets the x coordinate of the imposed passage point.
     *
     * @param x New x coordinate value
     */
    public void setImposedPassagePointX(final double x) {

        // Exact double comparison: 0.0 and -0.0 compare equal, so changing the sign of zero stores
        // the new value without flagging the project, while NaN never equals itself, so writing
        // NaN over NaN flags it on every call.
        if (imposedPassagePoint.getX() != x) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Runs whether or not the value changed, since the check above only decides the
        // modification flag; the current y is passed back so that only x moves.
        imposedPassagePoint.setLocation(x,
                                        imposedPassagePoint.getY());
    }

    /**
     * Sets the y coordinate of the imposed passage point.
     *
     * @param y New y coordinate value
     */
    public void setImposedPassagePointY(final double y) {

        // Same exact comparison as for x, applied to the y coordinate alone; a changed x is not
        // looked at here.
        if (imposedPassagePoint.getY() != y) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Keeps x by reading it back from the stored point before writing the new y.
        imposedPassagePoint.setLocation(imposedPassagePoint.getX(),
                                        y);
    }

    /**
     * @return <code>true</code> if x coordinate is user-entered
     */
    public boolean isImposedPassagePointXEntered() {
        return (imposedPassagePointXEntered);
    }

    /**
     * Receives only the flag; a caller that has just entered an x value must call this separately
     * for the point to count as user-entered.
     */
    public void setImposedPassagePointXEntered(boolean imposedPassagePointXEntered) {

        // Calling with the value already stored leaves the project's modified state untouched, so
        // repeated identical calls are harmless.
        if (this.imposedPassagePointXEntered != imposedPassagePointXEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Assigned after the check, because comparing afterwards would always find the values
        // equal and never flag the project.
        this.imposedPassagePointXEntered = imposedPassagePointXEntered;
    }

    /**
     * @return <code>true</code> if y coordinate is user-entered
     */
    public boolean isImposedPassagePointYEntered() {
        return (imposedPassagePointYEntered);
    }

    /**
     * Y counterpart of the setter above, with the same compare-then-assign order.
     */
    public void setImposedPassagePointYEntered(boolean imposedPassagePointYEntered) {

        if (this.imposedPassagePointYEntered != imposedPassagePointYEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.imposedPassagePointYEntered = imposedPassagePointYEntered;
    }

    /**
     * Returns the soil layer where the situation acts (or {@code null}).
     *
     * @return the soil layer where the situation acts
     */
    public SoilLayer getAssignedSoilLayer() {
        return (assignedSoilLayer);
    }

    /**
     * Assigns the soil layer where the situation acts.
     *
     * @param assignedSoilLayer Soil layer where the situation acts
     */
    public void setAssignedSoilLayer(final SoilLayer assignedSoilLayer) {

        // Compares references, not equals(): a different SoilLayer instance with identical content
        // still flags the project; null is accepted as old or new value, and null replacing null
        // counts as no change.
        if (this.assignedSoilLayer != assignedSoilLayer) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Stored by reference; changes made later to the SoilLayer object itself go through no
        // check here.
        this.assignedSoilLayer = assignedSoilLayer;
    }

    /**
     * Returns the substratum assigned state of the situation.
     *
     * @return {@code true} if substratum is assigned
     */
    public boolean isSubstratumAssigned() {
        return (substratumAssigned);
    }

    /**
     * Assigns the substratum assigned state of the situation.
     *
     * @param substratumAssigned {@code true} if substratum is assigned
     */
    public void setSubstratumAssigned(boolean substratumAssigned) {

        // Plain boolean comparison, so only a real toggle flags the project.
        if (this.substratumAssigned != substratumAssigned) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.substratumAssigned = substratumAssigned;
    }

    /**
     * Returns a copy of the start point, so that no modifications can be made
     * to the stored one.
     *
     * @return a copy of the start point (non {@code null})
     */
    public Point2D getStartPoint() {
        // A new Point2D.Double is built on every call, so changing the returned point leaves the
        // stored start point as it was; callers must go through a setter.
        return (new Point2D.Double(startPoint.getX(),
                                       startPoint.getY()));
    }

    /**
     * Returns the x component of the current location of the point.
     *
     * @return the current x coordinate of the point 
     */
    public double getStartPointX() {
        // Reads the stored point directly, avoiding the copy that getStartPoint makes.
        return (startPoint.getX());
    }

    /**
     * Returns the y component of the current location of the point.
     *
     * @return the current y coordinate of the point 
     */
    public double getStartPointY() {
        return (startPoint.getY());
    }

    /**
     * Assigns the start point of the failure surface (grid).
     *
     * @param startPoint The new start point (not {@code null})
     * @throws IllegalArgumentException If start point is {@code null}
     */
    public void setStartPoint(final Point2D startPoint) {

        // Rejected before any coordinate is read, otherwise the comparison below would fail on the
        // null argument with a NullPointerException.
        if (startPoint == null)
            throw new IllegalArgumentException("Start point must be not null");

        // Flags when either coordinate differs; with stored (2, 5) and new (2, 6) the x test fails
        // but the y test holds, so the project is flagged.
        if ((this.startPoint.getX() != startPoint.getX())
                || (this.startPoint.getY() != startPoint.getY())) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Copies the argument's coordinates into the existing final point instead of keeping the
        // argument, so later changes to the caller's object are not seen here.
        this.startPoint.setLocation(startPoint);
    }

    /**
     * Sets the coordinates of the start point.
     *
     * @param x New x coordinate value
     * @param y New y coordinate value
     */
    public void setStartPoint(final double x,
                                    final double y) {

        // Primitive coordinates need no null guard; otherwise the same either-coordinate test as
        // the Point2D overload.
        if ((this.startPoint.getX() != x) || (this.startPoint.getY() != y)) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Writes both coordinates in one setLocation call, so the point never holds a half-updated
        // pair.
        this.startPoint.setLocation(x,
                                    y);
    }

    /**
     * Sets the x coordinate of the start point.
     *
     * @param x New x coordinate value
     */
    public void setStartPointX(final double x) {

        // Only x is compared, so a call with the current x is silent even if y was changed
        // elsewhere.
        if (this.startPoint.getX() != x) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // The existing y is read back and passed unchanged.
        this.startPoint.setLocation(x,
                                    this.startPoint.getY());
    }

    /**
     * Sets the y coordinate of the start point.
     *
     * @param y New y coordinate value
     */
    public void setStartPointY(final double y) {

        // Only y is compared here; x plays no part in the modification check.
        if (this.startPoint.getY() != y) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // The existing x is read back and passed unchanged.
        this.startPoint.setLocation(this.startPoint.getX(),
                                    y);
    }

    /**
     * @return <code>true</code> if x coordinate is user-entered
     */
    public boolean isStartPointXEntered() {
        return (startPointXEntered);
    }

    /**
     * The flag moves independently of the start point's x value.
     */
    public void setStartPointXEntered(boolean startPointXEntered) {

        // Flags only on a real toggle of the boolean.
        if (this.startPointXEntered != startPointXEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.startPointXEntered = startPointXEntered;
    }

    /**
     * @return <code>true</code> if y coordinate is user-entered
     */
    public boolean isStartPointYEntered() {
        return (startPointYEntered);
    }

    /**
     * Y counterpart; the start point itself is left unchanged.
     */
    public void setStartPointYEntered(boolean startPointYEntered) {

        if (this.startPointYEntered != startPointYEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.startPointYEntered = startPointYEntered;
    }

    /**
     * Returns the increment of the failure surface grid along the x axis.
     *
     * @return the increment along the x axis
     */
    public double getXIncrement() {
        return (this.xIncrement);
    }

    /**
     * Defines the increment of the failure surface grid along the x axis.
     *
     * @param xIncrement The increment along the x axis
     */
    public void setXIncrement(final double xIncrement) {

        // Exact comparison: any difference, however small, flags the project, and NaN stored over
        // NaN always does.
        if (this.xIncrement != xIncrement) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Stored without a range check, so zero or negative increments are accepted here.
        this.xIncrement = xIncrement;
    }

    /**
     * Returns the enabled state of the x increment.
     *
     * @return {@code true} if x increment is enabled
     */
    public boolean isXIncrementEnabled() {
        return (this.xIncrementEnabled);
    }

    /**
     * Defines the enabled state of the x increment.
     *
     * @param xIncrementEnabled The enabled state of the x increment.
     */
    public void setXIncrementEnabled(final boolean xIncrementEnabled) {

        // Only a change of enabled state flags the project; the increment value is not involved.
        if (this.xIncrementEnabled != xIncrementEnabled) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.xIncrementEnabled = xIncrementEnabled;
    }

    /**
     * Returns the increment of the failure surface grid along the y axis.
     *
     * @return the increment along the y axis
     */
    public double getYIncrement() {
        return (this.yIncrement);
    }

    /**
     * Defines the increment of the failure surface grid along the y axis.
     *
     * @param yIncrement The increment along the y axis
     */
    public void setYIncrement(final double yIncrement) {

        // Same exact comparison as the x increment, with the same NaN and signed-zero behaviour.
        if (this.yIncrement != yIncrement) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // No range check: zero or negative values are stored as given.
        this.yIncrement = yIncrement;
    }

    /**
     * Returns the enabled state of the y increment.
     *
     * @return {@code true} if y increment is enabled
     */
    public boolean isYIncrementEnabled() {
        return (this.yIncrementEnabled);
    }

    /**
     * Defines the enabled state of the y increment.
     *
     * @param yIncrementEnabled The enabled state of the y increment.
     */
    public void setYIncrementEnabled(final boolean yIncrementEnabled) {

        // The y increment keeps its value while this flag changes.
        if (this.yIncrementEnabled != yIncrementEnabled) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.yIncrementEnabled = yIncrementEnabled;
    }

    /**
     * Returns the angle along x.
     *
     * @return the angle along x
     */
    public double getAngleAlongX() {
        return (this.angleAlongX);
    }

    /**
     * Defines the angle along x.
     *
     * @param angleAlongX The angle along x
     */
    public void setAngleAlongX(final double angleAlongX) {

        // Stored as given with no range check or unit conversion here; any double, negative values
        // included, is accepted.
        if (this.angleAlongX != angleAlongX) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.angleAlongX = angleAlongX;
    }

    /**
     * Returns the angle along y.
     *
     * @return the angle along y
     */
    public double getAngleAlongY() {
        return (this.angleAlongY);
    }

    /**
     * Defines the angle along y.
     *
     * @param angleAlongY The angle along y
     */
    public void setAngleAlongY(final double angleAlongY) {

        // Independent of angleAlongX; each angle flags the project only for its own change.
        if (this.angleAlongY != angleAlongY) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.angleAlongY = angleAlongY;
    }

    /**
     * Returns the number of centres in the x direction.
     *
     * @return the number of centres in the x direction
     */
    public int getXCentersCount() {
        return (this.xCentersCount);
    }

    /**
     * Defines the number of centres in the x direction.
     *
     * @param xCentersCount Number of centres in the x direction
     */
    public void setXCentersCount(final int xCentersCount) {

        // Any int is stored, zero and negative counts included; no bounds are enforced here.
        if (this.xCentersCount != xCentersCount) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.xCentersCount = xCentersCount;
    }

    /**
     * Returns the enabled state of the x centers count.
     *
     * @return {@code true} if x centers count is enabled
     */
    public boolean isXCentersCountEnabled() {
        return (this.xCentersCountEnabled);
    }

    /**
     * Defines the enabled state of the x centers count.
     *
     * @param xCentersCountEnabled The enabled state of the x centers count
     */
    public void setXCentersCountEnabled(final boolean xCentersCountEnabled) {

        // Toggling leaves xCentersCount unchanged.
        if (this.xCentersCountEnabled != xCentersCountEnabled) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.xCentersCountEnabled = xCentersCountEnabled;
    }

    /**
     * Returns the number of centres in the y direction.
     *
     * @return the number of centres in the y direction
     */
    public int getYCentersCount() {
        return (this.yCentersCount);
    }

    /**
     * Defines the number of centres in the y direction.
     *
     * @param yCentersCount Number of centres in the y direction
     */
    public void setYCentersCount(final int yCentersCount) {

        // Integer comparison, so unlike the double fields there is no NaN or signed-zero case.
        if (this.yCentersCount != yCentersCount) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.yCentersCount = yCentersCount;
    }

    /**
     * Returns the enabled state of the y centers count.
     *
     * @return {@code true} if y centers count is enabled
     */
    public boolean isYCentersCountEnabled() {
        return (this.yCentersCountEnabled);
    }

    /**
     * Defines the enabled state of the y centers count.
     *
     * @param yCentersCountEnabled The enabled state of the y centers count
     */
    public void setYCentersCountEnabled(final boolean yCentersCountEnabled) {

        // Only a real toggle flags the project.
        if (this.yCentersCountEnabled != yCentersCountEnabled) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.yCentersCountEnabled = yCentersCountEnabled;
    }

    /**
     * Returns the number of increments on failure surface radius.
     *
     * @return the number of increments on failure surface radius
     */
    public int getIncrementsOnRadiusCount() {
        return (this.incrementsOnRadiusCount);
    }

    /**
     * Defines the number of increments on failure surface radius.
     *
     * @param incrementsOnRadiusCount Number of increments on failure surface
     *        radius
     */
    public void setIncrementsOnRadiusCount(final int incrementsOnRadiusCount) {

        // Integer comparison; any int, zero or negative, is then stored without checks.
        if (this.incrementsOnRadiusCount != incrementsOnRadiusCount) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.incrementsOnRadiusCount = incrementsOnRadiusCount;
    }

    /**
     * Returns the enabled state of the increments on radius count.
     *
     * @return {@code true} if increments on radius count is enabled
     */
    public boolean isIncrementsOnRadiusCountEnabled() {
        return (this.incrementsOnRadiusCountEnabled);
    }

    /**
     * Defines the enabled state of the increments on radius count.
     *
     * @param incrementsOnRadiusCountEnabled The enabled state of the increments
     *        on radius count
     */
    public void setIncrementsOnRadiusCountEnabled(final boolean incrementsOnRadiusCountEnabled) {
        // Flags only when the enabled state actually changes; the count stays as it is.
        if (this.incrementsOnRadiusCountEnabled != incrementsOnRadiusCountEnabled) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.incrementsOnRadiusCountEnabled = incrementsOnRadiusCountEnabled;
    }

    /**
     * Returns the polygonal surface <code>index</code>th point of the list.
     *
     * @param index Position of the requested polygonal surface point
     * @return the polygonal surface <code>index</code>th point of the list
     */
    public PolygonalSurfacePoint getPolygonalSurfacePoint(final int index) {
        // The index goes straight to the list, so this method does no range check of its own; the
        // cast narrows the element to PolygonalSurfacePoint.
        return ((PolygonalSurfacePoint) polygonalSurfacePoints.get(index));
    }

    /**
     * Returns a new array holding the polygonal surface points.
     *
     * @return the array of the polygonal surface points
     */
    public PolygonalSurfacePoint[] getPolygonalSurfacePoints() {
        // The array is sized to the current count of points; with no points the result is a
        // zero-length array, never null.
        return ((PolygonalSurfacePoint[]) polygonalSurfacePoints.toArray(
                new PolygonalSurfacePoint[polygonalSurfacePoints.size()]));
    }

    /**
     * Returns the number of polygonal surface points in the list
     * (non-negative).
     *
     * @return the number of polygonal surface points in the list
     */
    public int getPolygonalSurfacePointCount() {
        return (polygonalSurfacePoints.size());
    }

    /**
     * Appends the provided polygonal surface point to the list. It must be not
     * <code>null</code>.
     *
     * @param polygonalSurfacePoint New polygonal surface point to be appended
     * @throws IllegalArgumentException If polygonal surface point is
     *         <code>null</code>
     */
    public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint) {
        // Appends by inserting at index size(), so the null check and the modification flag of the
        // two-argument overload apply here too.
        addPolygonalSurfacePoint(polygonalSurfacePoint,
                                 polygonalSurfacePoints.size());
    }

    /**
     * Inserts the provided polygonal surface point at the given position.<br>
     * It must be not <code>null</code>.
     *
     * @param polygonalSurfacePoint New polygonal surface point to be inserted
     * @param index Position where the polygonal surface point is to be inserted
     * @throws IllegalArgumentException If polygonal surface point is
     *         <code>null</code>
     */
    public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint,
                                               final int index) {

        // Null is rejected before touching the list, so a failed call neither inserts nor flags
        // the project; the index itself is not checked here.
        if (polygonalSurfacePoint == null)
            throw new IllegalArgumentException(
                    "Polygonal surface point must be not null");

        // Stores the provided polygonal surface point in this situation
        polygonalSurfacePoints.add(index,
                                   polygonalSurfacePoint);

        // The modification is supposed to take place
        Project.getProject()
                .setAsModified(this);
    }

    /**
     * Switches the provided polygonal surface points in this situation.
     * <p>
     * 
     * Each of the two provided polygonal surface points is supposed to
     * correspond to an existing one, contained by this situation.<br>
     * Moreover they have to be contiguous one to another.
     *
     * @param polygonalSurfacePoint1 Polygonal surface point 1
     * @param polygonalSurfacePoint2 Polygonal surface point 2
     * @throws IllegalArgumentException if each of the two provided polygonal
     *         surface points is {@code null}, or not contained by this
     *         situation or they are not contiguous one to another
     */
    public void switchPolygonalSurfacePoints(final PolygonalSurfacePoint polygonalSurfacePoint1,
                                                      final PolygonalSurfacePoint polygonalSurfacePoint2) {

        // Swaps by removing the element at point 2's index and reinserting it at point 1's index:
        // for [A, B, C] and (A, B), indices 0 and 1 give remove(1) = B then add(0, B), so [B, A,
        // C]; for (B, A), indices 1 and 0 give remove(0) = A then add(1, A), again [B, A, C]. This
        // yields a swap only because the points are adjacent, hence the check below.
        if (polygonalSurfacePoint1 == null)
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 must be not null");

        if (polygonalSurfacePoint2 == null)
            throw new IllegalArgumentException(
                    "Polygonal surface point 2 must be not null");

        // Membership of both points is checked before indexOf is called, so neither index below
        // can be -1.
        if (!polygonalSurfacePoints.contains(polygonalSurfacePoint1))
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 is not contained by this situation");

        // The project is not flagged when any of these checks fails, because every check comes
        // before the list is changed.
        if (!polygonalSurfacePoints.contains(polygonalSurfacePoint2))
            throw new IllegalArgumentException(
                    "Polygonal surface point 2 is not contained by this situation");

        // Gets index of polygonal surface point 1
        final int polygonalSurfacePoint1Index = polygonalSurfacePoints.indexOf(polygonalSurfacePoint1);

        // Gets index of polygonal surface point 2
        final int polygonalSurfacePoint2Index = polygonalSurfacePoints.indexOf(polygonalSurfacePoint2);

        // Accepts the pair in either order, 1 directly before 2 or 2 directly before 1; the same
        // point passed twice gives equal indices, fails both tests and throws, as do indices 3 and
        // 5.
        if ((polygonalSurfacePoint1Index + 1 != polygonalSurfacePoint2Index)
                && (polygonalSurfacePoint1Index != polygonalSurfacePoint2Index + 1))
            throw new IllegalArgumentException(
                    "Polygonal surface point 1 and polygonal surface point 2 are not contiguous");

        /*
         * Switches polygonal surface point 1 and polygonal surface point 2 by
         * internal reordering of points
         */
        polygonalSurfacePoints.add(polygonalSurfacePoint1Index,
                                   polygonalSurfacePoints.remove(polygonalSurfacePoint2Index));

        // The modification is supposed to take place
        Project.getProject()
                .setAsModified(this);
    }

    /**
     * Removes the <i>index</i>th point from the list.<br>
     * <code>index</code> must be a value between zero and the number of points
     * minus one. The affected points are shifted down by one position.
     *
     * @param index Position indicating which polygonal surface point is to be
     *        deleted
     */
    public void removePolygonalSurfacePoint(final int index) {

        // Removes the provided polygonal surface point in this situation
        polygonalSurfacePoints.remove(index);

        // The modification is supposed to take place
        Project.getProject()
                .setAsModified(this);
    }

    /**
     * Removes the provided polygonal surface point from the list.
     *
     * @param polygonalSurfacePoint The polygonal surface point to be deleted
     * @throws IllegalArgumentException If polygonal surface point is
     *         <code>null</code>
     */
    public void removePolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint) {

        // Null is rejected, but a point not in the list is accepted silently: remove returns false
        // and the project is not flagged.
        if (polygonalSurfacePoint == null)
            throw new IllegalArgumentException(
                    "Polygonal surface point must be not null");

        // Removes the provided polygonal surface point from this situation
        if (polygonalSurfacePoints.remove(polygonalSurfacePoint)) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }
    }

    /**
     * Removes all polygonal surface points from the list.
     */
    public void removePolygonalSurfacePoints() {

        // Emptiness must be tested before clear, since afterwards the list is empty in every case;
        // clearing an already empty list leaves the modified state alone.
        if (!polygonalSurfacePoints.isEmpty()) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Runs even when the list is already empty, which changes nothing.
        polygonalSurfacePoints.clear();
    }

    /**
     * @return a copy of the left side point of the <i>input interval</i> (non
     *         {@code null})
     */
    public Point2D getLeftInputIntervalPoint() {
        // Returns a new Point2D.Double on every call, so changing the result leaves the stored
        // left input point as it was.
        return (new Point2D.Double(leftInputIntervalPoint.getX(),
                                       leftInputIntervalPoint.getY()));
    }

    /**
     * Direct read without the copy made by getLeftInputIntervalPoint.
     */
    public double getLeftInputIntervalPointX() {
        return (leftInputIntervalPoint.getX());
    }

    public double getLeftInputIntervalPointY() {
        return (leftInputIntervalPoint.getY());
    }

    /**
     * Sets the left side point of the <i>input interval</i>.
     * 
     * @param leftInputIntervalPoint Left side point of the <i>input
     *        interval</i> (not {@code null})
     * @throws IllegalArgumentException If left side point of the <i>input
     *         interval</i> is {@code null}
     */
    public void setLeftInputIntervalPoint(final Point2D leftInputIntervalPoint) {

        // The null guard comes first because the comparison below reads the argument's
        // coordinates.
        if (leftInputIntervalPoint == null)
            throw new IllegalArgumentException(
                    "Left input interval point must be not null");

        // Flags when either coordinate differs from the stored one.
        if ((this.leftInputIntervalPoint.getX() != leftInputIntervalPoint.getX())
                || (this.leftInputIntervalPoint.getY() != leftInputIntervalPoint.getY())) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Only the coordinates are copied; the caller's Point2D is not kept.
        this.leftInputIntervalPoint.setLocation(leftInputIntervalPoint);
    }

    /**
     * Coordinate overload: no null guard needed, with the same either-coordinate test as the
     * Point2D version.
     */
    public void setLeftInputIntervalPoint(final double x,
                                                final double y) {

        if ((this.leftInputIntervalPoint.getX() != x) || (this.leftInputIntervalPoint.getY() != y)) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.leftInputIntervalPoint.setLocation(x,
                                                y);
    }

    /**
     * Changes x only, comparing just that coordinate.
     */
    public void setLeftInputIntervalPointX(final double x) {

        if (this.leftInputIntervalPoint.getX() != x) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.leftInputIntervalPoint.setLocation(x,
                                                this.leftInputIntervalPoint.getY());
    }

    /**
     * Changes y only; the stored x is passed back unchanged.
     */
    public void setLeftInputIntervalPointY(final double y) {

        if (this.leftInputIntervalPoint.getY() != y) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.leftInputIntervalPoint.setLocation(this.leftInputIntervalPoint.getX(),
                                                y);
    }

    /**
     * @return {@code true} if <i>left input point</i>'s x component is
     *         user-entered
     */
    public boolean isLeftInputIntervalPointXEntered() {
        return (leftInputIntervalPointXEntered);
    }

    /**
     * The left input point's coordinates are untouched; only the entered flag changes.
     */
    public void setLeftInputIntervalPointXEntered(boolean leftInputIntervalPointXEntered) {

        // Only a real toggle flags the project.
        if (this.leftInputIntervalPointXEntered != leftInputIntervalPointXEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
    }

    /**
     * @return {@code true} if <i>left input point</i>'s y component is
     *         user-entered
     */
    public boolean isLeftInputIntervalPointYEntered() {
        return (leftInputIntervalPointYEntered);
    }

    /**
     * Y counterpart, independent of the X flag.
     */
    public void setLeftInputIntervalPointYEntered(boolean leftInputIntervalPointYEntered) {

        if (this.leftInputIntervalPointYEntered != leftInputIntervalPointYEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
    }

    /**
     * @return a copy of the right side point of the <i>input interval</i> (non
     *         {@code null})
     */
    public Point2D getRightInputIntervalPoint() {
        // Copy on every call, as for the left input point.
        return (new Point2D.Double(rightInputIntervalPoint.getX(),
                                       rightInputIntervalPoint.getY()));
    }

    /**
     * Direct read of the stored x, no copy.
     */
    public double getRightInputIntervalPointX() {
        return (rightInputIntervalPoint.getX());
    }

    public double getRightInputIntervalPointY() {
        return (rightInputIntervalPoint.getY());
    }

    /**
     * Sets the right side point of the <i>input interval</i>.
     * 
     * @param rightInputIntervalPoint Right side point of the <i>input
     *        interval</i> (not {@code null})
     * @throws IllegalArgumentException If right side point of the <i>input
     *         interval</i> is {@code null}
     */
    public void setRightInputIntervalPoint(final Point2D rightInputIntervalPoint) {

        // Guard before the comparison, which reads the argument.
        if (rightInputIntervalPoint == null)
            throw new IllegalArgumentException(
                    "Right input interval point must be not null");

        // Either differing coordinate flags the project.
        if ((this.rightInputIntervalPoint.getX() != rightInputIntervalPoint.getX())
                || (this.rightInputIntervalPoint.getY() != rightInputIntervalPoint.getY())) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Coordinates are copied in; the argument object is not retained.
        this.rightInputIntervalPoint.setLocation(rightInputIntervalPoint);
    }

    /**
     * Primitive overload with the same test and no null guard.
     */
    public void setRightInputIntervalPoint(final double x,
                                                 final double y) {

        if ((this.rightInputIntervalPoint.getX() != x) || (this.rightInputIntervalPoint.getY() != y)) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.rightInputIntervalPoint.setLocation(x,
                                                 y);
    }

    /**
     * Only x is compared and written.
     */
    public void setRightInputIntervalPointX(final double x) {

        if (this.rightInputIntervalPoint.getX() != x) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.rightInputIntervalPoint.setLocation(x,
                                                 this.rightInputIntervalPoint.getY());
    }

    /**
     * Only y is compared; x is read back and kept.
     */
    public void setRightInputIntervalPointY(final double y) {

        if (this.rightInputIntervalPoint.getY() != y) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.rightInputIntervalPoint.setLocation(this.rightInputIntervalPoint.getX(),
                                                 y);
    }

    /**
     * @return {@code true} if <i>right input point</i>'s x component is
     *         user-entered
     */
    public boolean isRightInputIntervalPointXEntered() {
        return (rightInputIntervalPointXEntered);
    }

    /**
     * The flag changes independently of the right input point's x value.
     */
    public void setRightInputIntervalPointXEntered(boolean rightInputIntervalPointXEntered) {

        if (this.rightInputIntervalPointXEntered != rightInputIntervalPointXEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
    }

    /**
     * @return {@code true} if <i>right input point</i>'s y component is
     *         user-entered
     */
    public boolean isRightInputIntervalPointYEntered() {
        return (rightInputIntervalPointYEntered);
    }

    /**
     * Y counterpart; flags only on a real change.
     */
    public void setRightInputIntervalPointYEntered(boolean rightInputIntervalPointYEntered) {

        if (this.rightInputIntervalPointYEntered != rightInputIntervalPointYEntered) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        this.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
    }

    /**
     * @return a copy of the left side point of the <i>output interval</i> (non
     *         {@code null})
     */
    public Point2D getLeftOutputIntervalPoint() {
        // New Point2D.Double on each call, so the stored left output point cannot be changed
        // through the result.
        return (new Point2D.Double(leftOutputIntervalPoint.getX(),
                                       leftOutputIntervalPoint.getY()));
    }

    /**
     * Direct read of the stored x, no copy.
     */
    public double getLeftOutputIntervalPointX() {
        return (leftOutputIntervalPoint.getX());
    }

    public double getLeftOutputIntervalPointY() {
        return (leftOutputIntervalPoint.getY());
    }

    /**
     * Sets the left side point of the <i>output interval</i>.
     * 
     * @param leftOutputIntervalPoint Left side point of the <i>output
     *        interval</i> (not {@code null})
     * @throws IllegalArgumentException If left side point of the <i>output
     *         interval</i> is {@code null}
     */
    public void setLeftOutputIntervalPoint(final Point2D leftOutputIntervalPoint) {

        // Null is rejected before its coordinates are read below.
        if (leftOutputIntervalPoint == null)
            throw new IllegalArgumentException(
                    "Left output interval point must be not null");

        // Flags when either coordinate differs; e.g. stored (0, 0) and new (0, 1) flags because of
        // y.
        if ((this.leftOutputIntervalPoint.getX() != leftOutputIntervalPoint.getX())
                || (this.leftOutputIntervalPoint.getY() != leftOutputIntervalPoint.getY())) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Copies the coordinates into the final stored point; the argument itself is not kept.
        this.leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint);
    }

    /**
     * Primitive overload, so no null guard; the same either-coordinate test as the Point2D
     * version.
     */
    public void setLeftOutputIntervalPoint(final double x,
                                                 final double y) {

        if ((this.leftOutputIntervalPoint.getX() != x) || (this.leftOutputIntervalPoint.getY() != y)) {

            // The modification is supposed to take place
            Project.getProject()
                    .setAsModified(this);
        }

        // Both coordinates are written together after the check, so the stored point holds the new
        // pair whether or not it differed.
        this.leftOutputIntervalPoint.setLocation(x,
                                                 y);
    }


}
