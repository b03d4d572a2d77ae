/*
 * Holds every setting and result of one calculation case within a stage: the calculation method,
 * safety factors, seismic coefficients, failure surface search parameters, soil layer conditions,
 * computed failure surfaces, isovalue display data and comments. The public constructor fills
 * every field with a default. Setters that take an object reject null where the field must always
 * be set. Each setter calls Project.getProject().setAsModified(this) only when the new value
 * differs from the stored one, so reassigning an equal value leaves the project unmodified. The
 * nested enums give the allowed choices and take their display text from Resource.getLabel.
 */
package com.obtevel.business;

import com.obtevel.business.result.FailureSurface;
import com.obtevel.gui.isovalue.IsovalueTriangle;
import com.obtevel.gui.isovalue.IsovalueZoneMap;
import com.obtevel.gui.print.Printable;
import com.tscommon.GradientManager;
import com.tscommon.RainbowManager;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Comments, XML export/import through SituationImporter, and printing keyed by SituationPrintType
 * are supplied through the implemented interfaces.
 */
public class Situation
        implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>,
        Printable<Situation.SituationPrintType> {

    /**
     * Shared placeholder built by the private constructor. Its name, stage and every Point2D field
     * are null and its serial is 0, so the point accessors and setters below throw
     * NullPointerException on it.
     */
    public static final Situation NULL_SITUATION = new Situation();
    /**
     * Negates y and keeps x; for example the point (3, 4) maps to (3, -4). It is a single shared,
     * mutable static instance.
     */
    public static final AffineTransform RETURNING_TRANSFORM = AffineTransform.getScaleInstance(1D, -1D);

    /**
     * Tells how the entries of soilLayerConditions are combined; new situations start with AND.
     * toString returns the localized label for the keys "et" and "ou".
     */
    public enum SoilLayerConditionRelation implements XMLEnumExportable<SoilLayerConditionRelation> {

        AND {

            @Override
            public String toString() { return Resource.getLabel("et"); }
        },
        OR {

            @Override
            public String toString() { return Resource.getLabel("ou"); }
        }
    }

    /**
     * Chooses which section a print of this situation produces: input data, or results grouped by
     * failure surface, by reinforcement or by slice.
     */
    public enum SituationPrintType {

        DATA,
        RESULTS_BY_FAILURE_SURFACE,
        RESULTS_BY_REINFORCEMENTS,
        RESULTS_BY_SLICE;
    }


    /**
     * The types of a failure surface.
     */
    public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType> {

        AUTOMATIC_CIRCULAR_SURFACE {

            @Override
            public String toString() { return Resource.getLabel("automatic_circular_surface"); }
        },
        MANUAL_CIRCULAR_SURFACE {

            @Override
            public String toString() { return Resource.getLabel("manual_circular_surface"); }
        },
        POLYGONAL_SURFACE {

            @Override
            public String toString() { return Resource.getLabel("polygonal_surface"); }
        },
        GENETIC_POLYGONAL_SURFACE {

            @Override
            public String toString() { return Resource.getLabel("genetic_polygonal_surface"); }
        };
    }

    /**
     * Stored in concavityDirection, which starts as CONCAVITY_UPWARD.
     */
    public enum ConcavityDirection implements XMLEnumExportable<ConcavityDirection> {

        CONCAVITY_UPWARD {

            @Override
            public String toString() { return Resource.getLabel("concavite_haut"); }
        },
        CONCAVITY_DOWNWARD  {

            @Override
            public String toString() { return Resource.getLabel("concavite_bas"); }
        }
    }

    /**
     * Non-null on every instance made by the public constructor, because both that constructor and
     * setName reject null.
     */
    private String name;
    /**
     * Fixed at construction and never checked for range or uniqueness here.
     */
    private final int serial;

    /**
     * Final and non-null for instances from the public constructor; only NULL_SITUATION holds
     * null.
     */
    private final Stage stage;
    private CalculationMethod calculationMethod;

    /**
     * Starts as the project's default set; unlike most setters, setSafetyFactorSet accepts null.
     */
    private SafetyFactorSet safetyFactorSet;
    /**
     * Set independently of ahgCoefficient and avgCoefficient; turning this flag off does not reset
     * the coefficients.
     */
    private boolean seismicCharacteristicsDefined;
    private double ahgCoefficient;
    private double avgCoefficient;

    private FailureSurfaceType failureSurfaceType;
    /**
     * Starts at 10; the setter stores any int, including zero and negatives.
     */
    private int intervalsCount;
    private double incrementOnRadius;
    /**
     * Each value field followed by an ...Enabled flag has separate setters, so disabling the flag
     * keeps the last value stored.
     */
    private boolean incrementOnRadiusEnabled;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;
    /**
     * Final, so it is changed only in place through setLocation; the getter returns a copy, which
     * keeps callers from altering it directly.
     */
    private final Point2D imposedPassagePoint;
    /**
     * These entered flags are not updated by setImposedPassagePoint; callers keep them in step
     * with the point themselves.
     */
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    private SoilLayer assignedSoilLayer;
    /**
     * Starts true while assignedSoilLayer is null.
     */
    private boolean substratumAssigned;
    private final Point2D startPoint;
    private boolean startPointXEntered;
    private boolean startPointYEntered;
    private double xIncrement;
    private boolean xIncrementEnabled;
    private double yIncrement;
    private boolean yIncrementEnabled;
    private double angleAlongX;
    private double angleAlongY;
    private int xCentersCount;
    private boolean xCentersCountEnabled;
    private int yCentersCount;
    private boolean yCentersCountEnabled;
    private int incrementsOnRadiusCount;
    private boolean incrementsOnRadiusCountEnabled;

    /**
     * Final list; its contents may change, but the reference never does.
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
    //region extremity of the polygonal intervals
    private final Point2D leftInputIntervalPoint;
    /**
     * Each extremity point below has its own X and Y entered flags, which start false even though
     * the points start at (0, 0).
     */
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
    private int inputIntervalDivisionsCount;
    private boolean inputIntervalDivisionsCountEnabled;
    private int outputIntervalDivisionsCount;
    private boolean outputIntervalDivisionsCountEnabled;
    private ConcavityDirection concavityDirection;
    //endregion
    private double accuracyOnRadius;
    /**
     * Starts as BY_STEPS_OF_10_DEGREES.
     */
    private ScanType scanType;
    private double centerAngle;
    private boolean centerAngleEnabled;
    private double xf;
    private int slicesCount;
    private TgAlphaExponent tgAlphaExponent;
    private int discretization;
    //region soil layer conditions
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    /**
     * Combines the entries of soilLayerConditions.
     */
    private SoilLayerConditionRelation soilLayerConditionRelation;
    private boolean showAllFailureSurfaces;
    /**
     * The inferior and superior bounds start at 1 and 2, each disabled.
     */
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;

    /**
     * Holds the computed surfaces; criticalFailureSurface and selectedFailureSurface start null.
     */
    private final SmartList<FailureSurface> failureSurfaces;
    private FailureSurface criticalFailureSurface;
    private FailureSurface selectedFailureSurface;
    private final SmartList<IsovalueTriangle> isovalueTriangles;
    /**
     * Reassignable, unlike the final lists; both constructors create an empty map.
     */
    private IsovalueZoneMap isovalueZoneMap;
    private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private boolean isovalueVisible;
    private boolean gradientMode;
    /**
     * The display range starts at 1 to 2, matching the default inferior and superior bounds.
     */
    private double isovalueFMin;
    private double isovalueFMax;


    /**
     * Null until assigned.
     */
    private Centers remanentCenters;


    private final SmartList<Comment> comments;

    /**
     * spimpr, ncmax and nexter start at 2, 10 and 1.
     */
    private double spimpr;
    private double ncmax;
    private double nexter;

    /**
     * Red marks an invalid interval and VALID_INTERVAL_COLOR, a green, a valid one.
     */
    private static final Color INVALID_INTERVAL_COLOR = Color.RED;
    private static final Color VALID_INTERVAL_COLOR = new Color(14, 210, 0);
    private static final int MAX_CENTER_COUNT_TO_DRAW_VALUE = 200;
    private static final Color POLYGONAL_SURFACE_POINT_COLOR = Tools.darkenOrLightenColor(Color.CYAN, -0.2F);
    /**
     * 200 matches the alpha used for most entries in the two palettes below.
     */
    private static final int TRANSPARENCY_VALUE = 200;
    /**
     * Ten colors running from a dark red with alpha 200 through red, orange, yellow, green and
     * cyan to blue. The blue entries then move from alpha 200 to 133 and 66, and the last comes
     * from the single-argument getAlphaizedColor.
     */
    private static final Color[] GRADIENT_COLORS = {new Color(127, 0, 0, 200), Tools.getAlphaizedColor(Color.RED, 200),
            Tools.getAlphaizedColor(Color.ORANGE, 200), Tools.getAlphaizedColor(Color.YELLOW, 200),
            Tools.getAlphaizedColor(Color.GREEN, 200), Tools.getAlphaizedColor(Color.CYAN, 200),
            Tools.getAlphaizedColor(Color.BLUE, 200), Tools.getAlphaizedColor(Color.BLUE, 133),
            Tools.getAlphaizedColor(Color.BLUE, 66), Tools.getAlphaizedColor(Color.BLUE)};
    /**
     * Runs from dark red through orange, yellow, green and cyan to blue. The red channel first
     * rises by 32 per step (127, 159, 191, 223, 255), and the closing blues lower alpha by 25 per
     * step from 200 to 0, so the last entry is fully transparent.
     */
    private static final Color[] RAINBOW_COLORS = {new Color(127, 0, 0, 200), new Color(159, 0, 0, 200),
            new Color(191, 0, 0, 200), new Color(223, 0, 0, 200), new Color(255, 0, 0, 200), new Color(255, 50, 0, 200),
            new Color(255, 100, 0, 200), new Color(255, 150, 0, 200), new Color(255, 200, 0, 200),
            new Color(255, 222, 0, 200), new Color(255, 255, 0, 200), new Color(204, 255, 0, 200),
            new Color(153, 255, 0, 200), new Color(102, 255, 0, 200), new Color(51, 255, 0, 200),
            new Color(0, 255, 0, 200), new Color(0, 255, 51, 200), new Color(0, 255, 102, 200),
            new Color(0, 255, 153, 200), new Color(0, 255, 204, 200), new Color(0, 255, 255, 200),
            new Color(0, 204, 255, 200), new Color(0, 153, 255, 200), new Color(0, 102, 255, 200),
            new Color(0, 51, 255, 200), new Color(0, 0, 255, 200), new Color(0, 0, 255, 175), new Color(0, 0, 255, 150),
            new Color(0, 0, 255, 125), new Color(0, 0, 255, 100), new Color(0, 0, 255, 75), new Color(0, 0, 255, 50),
            new Color(0, 0, 255, 25), new Color(0, 0, 255, 0)};

    /**
     * Used only for NULL_SITUATION. It allocates the lists and the zone map so that collection
     * access does not fail, but it leaves every point and the stage null.
     */
    private Situation() {
        serial = 0;
        stage = null;
        imposedPassagePoint = null;
        startPoint = null;
        polygonalSurfacePoints = new SmartList<>();
        leftInputIntervalPoint = null;
        rightInputIntervalPoint = null;
        leftOutputIntervalPoint = null;
        rightOutputIntervalPoint = null;
        soilLayerConditions = new SmartList<>();
        failureSurfaces = new SmartList<>();
        isovalueTriangles = new SmartList<>();
        isovalueZoneMap = new IsovalueZoneMap();
        gradientManager = null;
        rainbowManager = null;
        comments = new SmartList<>();
    }

    /**
     * Checks name, stage and calculation method in that order and throws IllegalArgumentException
     * for the first one that is null. Every other field gets a fixed default.
     */
    public Situation(String name, int serial, Stage stage, CalculationMethod calculationMethod) {
        if (name == null ) throw new IllegalArgumentException("Name must be not null");
        this.name = name;
        this.serial = serial;
        if (stage == null) throw new IllegalArgumentException("Stage must be not null");
        this.stage = stage;
        if (calculationMethod == null) throw new IllegalArgumentException("Calculation method must be not null");
        this.calculationMethod = calculationMethod;
        // Needs a current project, because the default safety factor set is read from
        // Project.getProject().
        safetyFactorSet = Project.getProject().getDefaultSafetyFactorSet();
        seismicCharacteristicsDefined = false;
        ahgCoefficient = 0D;
        avgCoefficient = 0D;
        failureSurfaceType = FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE;
        intervalsCount = 10;
        incrementOnRadius = 0D;
        incrementOnRadiusEnabled = false;
        limitEmergenceAbscissa = 0D;
        limitEmergenceAbscissaEnabled = false;
        circularSearchType = CircularSearchType.IMPOSED_PASSAGE_POINT;
        imposedPassagePoint = new Point2D.Double();
        imposedPassagePointXEntered = false;
        imposedPassagePointYEntered = false;
        assignedSoilLayer = null;
        substratumAssigned = true;
        startPoint = new Point2D.Double();
        startPointXEntered = false;
        startPointYEntered = false;
        xIncrement = 0D;
        xIncrementEnabled = false;
        yIncrement = 0D;
        yIncrementEnabled = false;
        angleAlongX = 0D;
        angleAlongY = 0D;
        xCentersCount = 10;
        xCentersCountEnabled = false;
        yCentersCount = 10;
        yCentersCountEnabled = false;
        incrementsOnRadiusCount = 10;
        incrementsOnRadiusCountEnabled = false;
        polygonalSurfacePoints = new SmartList<>();
        leftInputIntervalPoint = new Point2D.Double();
        leftInputIntervalPointXEntered = false;
        leftInputIntervalPointYEntered = false;
        rightInputIntervalPoint = new Point2D.Double();
        rightInputIntervalPointXEntered = false;
        rightInputIntervalPointYEntered = false;
        leftOutputIntervalPoint = new Point2D.Double();
        leftOutputIntervalPointXEntered = false;
        leftOutputIntervalPointYEntered = false;
        rightOutputIntervalPoint = new Point2D.Double();
        rightOutputIntervalPointXEntered = false;
        rightOutputIntervalPointYEntered = false;
        inputIntervalDivisionsCount = 0;
        inputIntervalDivisionsCountEnabled = false;
        outputIntervalDivisionsCount = 0;
        outputIntervalDivisionsCountEnabled = false;
        concavityDirection = ConcavityDirection.CONCAVITY_UPWARD;
        // Also starts slicesCount and discretization at 100 and xf at 1.
        accuracyOnRadius = 0.01D;
        scanType = ScanType.BY_STEPS_OF_10_DEGREES;
        centerAngle = 0D;
        centerAngleEnabled = false;
        xf = 1D;
        slicesCount = 100;
        tgAlphaExponent = TgAlphaExponent.EXPONENT_1;
        discretization = 100;

        soilLayerConditions = new SmartList<>();
        soilLayerConditionRelation = SoilLayerConditionRelation.AND;
        showAllFailureSurfaces = false;
        inferiorBoundFValue = 1D;
        inferiorBoundEnabled = false;
        superiorBoundFValue = 2D;
        superiorBoundEnabled = false;
        failureSurfaces = new SmartList<>();
        criticalFailureSurface = null;
        selectedFailureSurface = null;
        isovalueTriangles = new SmartList<>();
        isovalueZoneMap = new IsovalueZoneMap();
        gradientManager = null;
        rainbowManager = null;
        isovalueVisible = false;
        gradientMode = false;
        isovalueFMin = 1D;
        isovalueFMax = 2D;
        remanentCenters = null;
        comments = new SmartList<>();

        spimpr = 2D;
        ncmax = 10D;
        nexter = 1D;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The null check runs before the equals comparison, so null never reaches this.name. A name
     * with identical text does not mark the project modified.
     */
    public void setName(String name) {
        if (name == null) throw new IllegalArgumentException("Name must be not null");
        if ( !this.name.equals(name) ) Project.getProject().setAsModified(this);
        this.name = name;
    }

    public int getSerial() {
        return serial;
    }

    public Stage getStage() {
        return stage;
    }

    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(CalculationMethod calculationMethod) {
        if (calculationMethod == null) throw new IllegalArgumentException("Calculation method must be not null");
        // Compares by identity, so an equal but distinct object still marks the project modified.
        if ( this.calculationMethod != calculationMethod ) Project.getProject().setAsModified(this);
        this.calculationMethod = calculationMethod;
    }

    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    public void setSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
        // Accepts null, which clears the set; comparison is by identity.
        if ( this.safetyFactorSet != safetyFactorSet ) Project.getProject().setAsModified(this);
        this.safetyFactorSet = safetyFactorSet;
    }

    public boolean isSeismicCharacteristicsDefined() {
        return seismicCharacteristicsDefined;
    }

    public void setSeismicCharacteristicsDefined(boolean seismicCharacteristicsDefined) {
        if ( this.seismicCharacteristicsDefined != seismicCharacteristicsDefined )
            Project.getProject().setAsModified(this);
        this.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
    }

    public double getAhgCoefficient() {
        return ahgCoefficient;
    }

    public void setAhgCoefficient(double ahgCoefficient) {
        // Uses exact double comparison, so 0.1 against 0.1000001 counts as a change. NaN never
        // equals itself, so setting NaN always marks the project modified.
        if ( this.ahgCoefficient != ahgCoefficient ) Project.getProject().setAsModified(this);
        this.ahgCoefficient = ahgCoefficient;
    }

    public double getAvgCoefficient() {
        return avgCoefficient;
    }

    public void setAvgCoefficient(double avgCoefficient) {
        if ( this.avgCoefficient != avgCoefficient ) Project.getProject().setAsModified(this);
        this.avgCoefficient = avgCoefficient;
    }

    public FailureSurfaceType getFailureSurfaceType() {
        return failureSurfaceType;
    }

    public void setFailureSurfaceType(FailureSurfaceType failureSurfaceType) {
        if (failureSurfaceType == null) throw new IllegalArgumentException("Failure surface type must be not null");
        if ( this.failureSurfaceType != failureSurfaceType ) Project.getProject().setAsModified(this);
        this.failureSurfaceType = failureSurfaceType;
    }

    public int getIntervalsCount() {
        return intervalsCount;
    }

    public void setIntervalsCount(int intervalsCount) {
        // No range check is made; any int is stored as is.
        if ( this.intervalsCount != intervalsCount ) Project.getProject().setAsModified(this);
        this.intervalsCount = intervalsCount;
    }

    public double getIncrementOnRadius() {
        return incrementOnRadius;
    }

    public void setIncrementOnRadius(double incrementOnRadius) {
        if ( this.incrementOnRadius != incrementOnRadius ) Project.getProject().setAsModified(this);
        this.incrementOnRadius = incrementOnRadius;
    }

    public boolean isIncrementOnRadiusEnabled() {
        return incrementOnRadiusEnabled;
    }

    public void setIncrementOnRadiusEnabled(boolean incrementOnRadiusEnabled) {
        if ( this.incrementOnRadiusEnabled != incrementOnRadiusEnabled ) Project.getProject().setAsModified(this);
        this.incrementOnRadiusEnabled = incrementOnRadiusEnabled;
    }

    public double getLimitEmergenceAbscissa() {
        return limitEmergenceAbscissa;
    }

    public void setLimitEmergenceAbscissa(double limitEmergenceAbscissa) {
        if ( this.limitEmergenceAbscissa != limitEmergenceAbscissa ) Project.getProject().setAsModified(this);
        this.limitEmergenceAbscissa = limitEmergenceAbscissa;
    }

    public boolean isLimitEmergenceAbscissaEnabled() {
        return limitEmergenceAbscissaEnabled;
    }

    public void setLimitEmergenceAbscissaEnabled(boolean limitEmergenceAbscissaEnabled) {
        if ( this.limitEmergenceAbscissaEnabled != limitEmergenceAbscissaEnabled )
            Project.getProject().setAsModified(this);
        this.limitEmergenceAbscissaEnabled = limitEmergenceAbscissaEnabled;
    }

    public CircularSearchType getCircularSearchType() {
        return circularSearchType;
    }

    public void setCircularSearchType(CircularSearchType circularSearchType) {
        if (circularSearchType == null) throw new IllegalArgumentException("Circular search type must be not null");
        if ( this.circularSearchType != circularSearchType ) Project.getProject().setAsModified(this);
        this.circularSearchType = circularSearchType;
    }

    public Point2D getImposedPassagePoint() {
        // Returns a new Point2D.Double each time, so changing the result has no effect on this
        // situation.
        return new Point2D.Double( imposedPassagePoint.getX(), imposedPassagePoint.getY() );
    }

    public double getImposedPassagePointX() {
        return imposedPassagePoint.getX();
    }

    public double getImposedPassagePointY() {
        return imposedPassagePoint.getY();
    }

    /**
     * Marks the project modified if either coordinate differs. setLocation copies the coordinates,
     * so later changes to the argument do not reach the stored point. The X and Y entered flags
     * are left as they are.
     */
    public void setImposedPassagePoint(Point2D imposedPassagePoint) {
        if (imposedPassagePoint == null) throw new IllegalArgumentException("Imposed passage point must be not null");
        if ( this.imposedPassagePoint.getX() != imposedPassagePoint.getX()
                || this.imposedPassagePoint.getY() != imposedPassagePoint.getY() )
            Project.getProject().setAsModified(this);
        this.imposedPassagePoint.setLocation(imposedPassagePoint);
    }

    /**
     * Same comparison and update as the Point2D overload, but with no null check because
     * primitives are passed.
     */
    public void setImposedPassagePoint(double x, double y) {
        if ( imposedPassagePoint.getX() != x || imposedPassagePoint.getY() != y )
            Project.getProject().setAsModified(this);
        this.imposedPassagePoint.setLocation(x, y);
    }

}
