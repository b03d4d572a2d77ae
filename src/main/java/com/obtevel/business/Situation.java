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
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.isovalue.AbstractIsovaluePoint;
import com.obtevel.gui.isovalue.Delaunay;
import com.obtevel.gui.isovalue.IsovalueCornerPoint;
import com.obtevel.gui.isovalue.IsovaluePoint;
import com.obtevel.gui.isovalue.IsovalueSubzone;
import com.obtevel.gui.task.Task;
import com.obtevel.gui.task.TaskDialog;
import com.tscommon.AtomicDouble;
import com.tscommon.ColorManager;
import com.tscommon.Common;
import java.util.concurrent.atomic.AtomicBoolean;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.isovalue.IsovaluePaint;
import com.obtevel.gui.isovalue.IsovalueZone;
import com.tscommon.DoublePolygon;
import com.tscommon.GUIFactory;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import com.tscommon.GraphicalBounds;
import java.awt.Shape;
import com.obtevel.business.soilaction.LinearLoad;
import java.util.LinkedHashSet;
import java.util.Set;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLUtils;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.gui.print.block.Block;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.block.TextBlock;
import com.obtevel.gui.print.block.TitleBlock;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.DataPrintItem;
import com.obtevel.gui.print.printitem.FailureSurfaceResultsPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.print.printitem.ReinforcementResultsPrintItem;
import com.obtevel.gui.print.printitem.SliceResultsPrintItem;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.ReinforcementResultPanel;
import com.obtevel.gui.propertypanel.SliceResultPanel;
import com.obtevel.gui.propertypanel.SurfaceResultPanel;
import com.obtevel.gui.tablemodel.PolygonalSurfaceTableModel;
import com.obtevel.gui.tablemodel.ReinforcementResultTableModel;
import com.obtevel.gui.tablemodel.SafetyFactorSetTableModel;
import com.obtevel.gui.task.SimpleDecodingResultTask;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.CodeableEnum;

/**
 * Comments, XML export/import through SituationImporter, and printing keyed by SituationPrintType
 * are supplied through the implemented interfaces.
 */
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
/**
 * Printable is parameterised by SituationPrintType, so a print request names one of that enum's
 * four constants; XMLExportable2 is parameterised by this class and its nested importer type.
 */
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
/**
 * Besides holding data, the class takes part in comments, XML export through its nested importer
 * type, and printing in the four SituationPrintType modes.
 */
/*
 * Holds one situation's failure surfaces and turns their per-center minimum safety factors into a
 * coloured isovalue map. compileFailureSurfacesForIsovalue takes the centers from
 * getFMinForCenters and triangulates them with Delaunay. It gives each triangle the F values at
 * its three corners and builds gradient and rainbow colour scales over isovalueFMin..isovalueFMax.
 * It then cuts each triangle's edges at the rainbow colour boundaries and groups the resulting
 * points into coloured subzones in isovalueZoneMap. The triangle list, zone map and both colour
 * managers are shared state: they are emptied at the start and again on every stop request.
 */
/**
 * Stores the situation's settings and computed surfaces, and can be commented on, exported to XML
 * and printed by SituationPrintType.
 */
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
/**
 * The type arguments tie XML export to the nested SituationImporter and printing to the
 * SituationPrintType choices declared below.
 */
/*
 * Holds one stage's stability calculation situation and draws it with paint. The stored data
 * covers the calculation method, the safety factor set, the failure surface type with its search
 * inputs (emergence abscissa, imposed passage point, a rotated grid of circle centers, polygon
 * points, yield design intervals), the results (failure surfaces, critical and selected surface,
 * isovalue map, centers with their fMin) and user comments. Drawing works in model coordinates
 * with every y negated, and marker sizes meant to stay fixed on screen are divided by the rules'
 * zoom factor. paint draws the method's inputs first, then writes the critical and selected
 * surfaces, the show-all flag and the F bounds into the GraphicalRules that every later
 * FailureSurface.paint call receives. It then layers isovalues, surfaces, center markers and
 * labels, comments and an info box, each drawn over the ones before it.
 */
/**
 * Besides drawing, the class takes part in comments (Commentable), XML export through its nested
 * SituationImporter type, and printing selected by SituationPrintType.
 */
/*
 * Holds the calculation settings for one stage's stability analysis: the calculation method, the
 * safety factor set, the failure-surface kind, the circular search grid, the polygonal points and
 * the yield-design input and output intervals. Most numeric inputs are paired with an entered or
 * enabled flag. isValid checks these settings by method and surface kind and returns false at the
 * first missing or out-of-range input. isValidForCalculation also requires the stage and the
 * project to be valid. Drawing code bounds either the critical failure surface, once results are
 * loaded, or the project's points, and filters surfaces against optional F bounds.
 */
/*
 * Situation holds the settings for one failure-surface search within a stage, and validates them.
 * The settings are the calculation method, the safety factor set, the surface type,
 * circular-search and polygonal inputs, and the yield-design entry and exit intervals. Most
 * numeric inputs are paired with an "entered" or "enabled" flag that records whether the user
 * supplied them, because the stored numbers always hold some value. getCheckPointsToCheck branches
 * on the calculation method and surface type, reads project bounds and the slope envelope from
 * Project.getProject(), and gathers ERROR, WARNING and INFO check points into one ordered set. The
 * nested enums supply the surface types, with localized labels, and the print layouts.
 */
/**
 * Besides carrying data, a situation can be commented, exported to XML through SituationImporter,
 * and printed in any SituationPrintType layout.
 */
/*
 * Situation holds the settings of one calculation case: the calculation method, a safety factor
 * set, seismic coefficients, the failure surface search parameters (circular grid, polygonal
 * points, input and output intervals), soil layer conditions, result display bounds, the isovalue
 * range and comments. Many numeric settings are kept next to an Enabled or per-coordinate Entered
 * flag, and the flag and the value are stored separately. getXMLForm writes every field into one
 * element, with points, polygonal points, soil layer conditions and comments as child elements and
 * everything else as attributes. The safety factor set and the assigned soil layer are saved as
 * positions in the current project's lists, so reading a saved element back depends on those lists
 * keeping the same order.
 */
/**
 * The nested SituationImporter type parameter ties XML export to its import counterpart, and
 * SituationPrintType chooses which report a print produces.
 */
/*
 * Holds the settings of one calculation situation within a stage and turns them, together with any
 * decoded results, into printable pages. The shown behaviour is getPrintItem, which builds blocks
 * for each print kind in page order. It keeps a running height that starts at 42 and is advanced
 * through Project.incrementTotalHeight against 945, then hands the block list to
 * Page.layoutDataPageBlocks, whose pages the returned print item wraps. Which blocks appear
 * depends on the calculation method, the failure surface type, the circular search type and
 * whether results are loaded. The data print may start result decoding through a task dialog
 * before it builds its results section.
 */
/**
 * A situation is commentable, exported to and imported from XML through its nested importer type,
 * and printable in the four kinds listed by SituationPrintType.
 */
/*
 * Holds the settings of one situation: a safety factor set, seismic coefficients, the failure
 * surface type with its circular and polygonal search parameters, four interval points, soil layer
 * conditions, display bounds and isovalue ranges, and user comments. SituationImporter builds a
 * Situation from an XML element. It pulls the project and stage out of the ReferencesPackager,
 * which must already hold them under "project" and "stage". It then copies attributes into the
 * fields, often with a fallback attribute name or a default. It registers the new situation under
 * "situation" and later "commentable" before reading the child elements that may look it up. The
 * nested enums render localized labels through Resource.getLabel in toString.
 */
/**
 * Implements Commentable for its comment list, XMLExportable2 so SituationImporter can rebuild it
 * from XML, and Printable keyed by SituationPrintType.
 */
/*
 * Models the points of a situation's polygonal surface and the genetic surfaces built from point
 * arrays, and covers their painting and their round trip through XML. Each polygonal point holds a
 * pore pressure and a movement. The movement is an inner object that reads the live coordinates of
 * its enclosing point and expands them into the locations that get painted. On export, a point
 * writes its coordinates and pore pressure as attributes, plus a nested "movement" element tagged
 * with a movementType. On import, a "situation" reference must already be registered in the
 * ReferencesPackager. Each point then registers itself as "polygonalSurfacePoint" before its
 * movement is read, so the movement importers can create inner instances bound to it.
 */
/**
 * The nested point and surface classes are non-static, so each instance is tied to one Situation.
 * Through that link a point reads this situation's name and its own position in the point list.
 */
/*
 * Models a situation: a name plus an ordered list of soil layer conditions, with the enumerations
 * used to configure it. Each condition is an inner instance tied to its enclosing Situation, so
 * its name and check messages depend on where it sits in that situation's list. Condition setters
 * flag the current project as modified only when a value actually changes. XML export stores a
 * condition's soil layer as a position in the project's soil layer list. The importer turns that
 * position back into a layer, so the packager must hold both the "project" and the "situation"
 * references before a condition is read.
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
     * AND or OR relation that the importer stores in soilLayerConditionRelation next to the
     * soilLayerConditions list.
     */
    public enum SoilLayerConditionRelation implements XMLEnumExportable<SoilLayerConditionRelation> {

        AND {

            @Override
            public String toString() {
                return Resource.getLabel("et");
            }
        },
        OR {

            @Override
            public String toString() {
                return Resource.getLabel("ou");
            }
        };
    }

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

    /**
     * Four ways of building a failure surface. Each constant overrides toString to return a label
     * from Resource, so the displayed text depends on the loaded resources and not on the constant
     * name.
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
     * Two concavity choices, upward and downward, each shown through a Resource label. The
     * importer reads the chosen constant into concavityDirection.
     */
    public enum ConcavityDirection implements XMLEnumExportable<ConcavityDirection> {

        CONCAVITY_UPWARD {

            @Override
            public String toString() {
                return Resource.getLabel("concavite_haut");
            }
        },
        CONCAVITY_DOWNWARD {

            @Override
            public String toString() {
                return Resource.getLabel("concavite_bas");
            }
        }
    }

    /**
     * Non-null on every instance made by the public constructor, because both that constructor and
     * setName reject null.
     */
    private String name;
    /**
     * The serial is final and is written as-is, so it identifies the situation across a save and
     * load.
     */
    private final int serial;
	/**
	 * Final and used as the key for Project.getSlopeEnvelope, so the envelope drawn against is
	 * always the one of the stage given at construction.
	 */
	private final Stage stage;

    /**
     * Chooses the printed method-specific line: PERTURBATIONS adds the tangent exponent,
     * YIELD_DESIGN adds xf and the interval/spiral section. Any other method adds the circular or
     * polygonal search section.
     */
    private CalculationMethod calculationMethod;
    /**
     * This is a reference into the project's list of safety factor sets, not an owned copy, which
     * is why export saves its index.
     */
    private SafetyFactorSet safetyFactorSet;
    /**
     * The ahg and avg coefficients below are exported whatever this flag holds, so turning the
     * flag off keeps the last coefficients.
     */
    private boolean seismicCharacteristicsDefined;
    /**
     * Printed with the meter formatter only when seismicCharacteristicsDefined is true; ahg is
     * printed as the horizontal coefficient and avg as the vertical one.
     */
    private double ahgCoefficient;
    private double avgCoefficient;
    /**
     * Under YIELD_DESIGN the data print ignores this value for its label, but the results section
     * still switches on it.
     */
    private FailureSurfaceType failureSurfaceType;

	/**
	 * Read only by the AUTOMATIC_CIRCULAR_SURFACE branch of getPotentialFailureSurfaceCount, where
	 * it is squared or cubed depending on incrementOnRadius.
	 */
	private int intervalsCount;
    /**
     * Each value here and its Enabled flag are exported as two independent attributes, so a
     * disabled value still keeps and saves its number.
     */
    private double incrementOnRadius;
    /**
     * Each value field followed by an ...Enabled flag has separate setters, so disabling the flag
     * keeps the last value stored.
     */
    private boolean incrementOnRadiusEnabled;
    /**
     * Only meaningful when limitEmergenceAbscissaEnabled is true; the validator compares it
     * against the project xmax.
     */
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
	/**
	 * Only the value IMPOSED_PASSAGE_POINT changes drawing: it adds a circle around
	 * imposedPassagePoint for every non-polygonal surface type.
	 */
	private CircularSearchType circularSearchType;
    /**
     * The point is final and so must be changed in place; the two Entered flags record separately
     * whether X and Y were given, because a Point2D alone cannot show an unset coordinate.
     */
    private final Point2D imposedPassagePoint;
    /**
     * The X and Y entered flags are kept apart from the point's numeric coordinates, so a
     * coordinate that was never entered can be told apart from one that happens to equal the
     * stored value; the same pattern repeats for every point field below.
     */
    private boolean imposedPassagePointXEntered;
    /**
     * Together with the X flag above, this records per coordinate whether the imposed passage
     * point counts as user-entered; the coordinate setters never touch these flags, so entering a
     * value and marking it entered are two separate calls.
     */
    private boolean imposedPassagePointYEntered;
    /**
     * Either a layer here or substratumAssigned must be set when circles are tangent to the top of
     * a soil layer; otherwise the check at 196 reports an error.
     */
    private SoilLayer assignedSoilLayer;
    // be carried out
    private boolean substratumAssigned;         // Indicates whether the search is done under the substratum or if

    /**
     * Declared final like the other Point2D fields, so its coordinates are changed in place with
     * setLocation and never by reassignment; cloneSituation depends on this.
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
     * Held separately from xIncrement: setXIncrement never changes this flag and
     * setXIncrementEnabled never changes the increment, so disabling keeps the last increment
     * value for when it is enabled again.
     */
    private boolean xIncrementEnabled;
    /**
     * Same pairing as for x: the y increment value and its enabled state are stored and flagged as
     * modified independently of each other.
     */
    private boolean yIncrementEnabled;
    /**
     * Disabling the x centres count keeps the stored count; only setXCentersCount changes the
     * number.
     */
    private boolean xCentersCountEnabled;
    /**
     * Independent of yCentersCount in the same way the x pair is, with its own modification check.
     */
    private boolean yCentersCountEnabled;
    /**
     * Printed only for the manual circular search.
     */
    private int incrementsOnRadiusCount; // Number of radius increments
    /**
     * Enabled state of the radius increment count, kept apart from the count itself, so toggling
     * it never resets the count.
     */
    private boolean incrementsOnRadiusCountEnabled;
    /**
     * Final list. The importer appends to it and never replaces it. The points in it are read
     * after the situation is registered as "situation".
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
    /**
     * Each extremity point below has its own X and Y entered flags, which start false even though
     * the points start at (0, 0).
     */
    private boolean leftInputIntervalPointXEntered;
    /**
     * Kept separately from the X flag, so one coordinate can be marked user-entered while the
     * other is not.
     */
    private boolean leftInputIntervalPointYEntered;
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
    private boolean leftOutputIntervalPointXEntered;
    private boolean leftOutputIntervalPointYEntered;
    private boolean rightOutputIntervalPointXEntered;
    private boolean rightOutputIntervalPointYEntered;

	/**
	 * In the YIELD_DESIGN branch of getPotentialFailureSurfaceCount each divisions count
	 * contributes count + 1 positions. The Enabled flags are not consulted there.
	 */
	private int inputIntervalDivisionsCount;
    private boolean inputIntervalDivisionsCountEnabled;
    private int outputIntervalDivisionsCount; // Number of output interval divisions
    private boolean outputIntervalDivisionsCountEnabled;
    private ConcavityDirection concavityDirection; // Spiral concavity direction


    // Other Parameters
    private double accuracyOnRadius;
    /**
     * With SINGLE_SPIRAL scanning, the centre angle must also be entered.
     */
    private ScanType scanType;
    private double centerAngle; // angle at the center
    private boolean centerAngleEnabled;
    /**
     * Printed with GUIFactory.DECIMAL_FORMATTER_000 only when the method is YIELD_DESIGN, both in
     * the data block and again in the results block.
     */
    private double xf;
    /**
     * Printed for every non-yield-design situation, after the surface-type specific lines.
     */
    private int slicesCount;
    /**
     * Printed only when the calculation method is PERTURBATIONS; its toString value is the printed
     * text.
     */
    private TgAlphaExponent tgAlphaExponent;
    /**
     * Printed as an integer only in the yield-design data section.
     */
    private int discretization; // surface discretization
    /**
     * Printed as one text block, each condition shown as "type in layer" and joined by the
     * condition relation. An empty list prints nothing.
     */
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    /**
     * Combines the entries of soilLayerConditions.
     */
    private SoilLayerConditionRelation soilLayerConditionRelation;

	/**
	 * This flag and the bound fields below are result display filters. Their setters report the
	 * change to the project with null rather than this situation.
	 */
	private boolean showAllFailureSurfaces;
    /**
     * The lower and upper F values each have an enabled flag. When the attributes are absent, the
     * importer gives 1.0 and 2.0 with both flags false.
     */
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
	/**
	 * When superiorBoundEnabled is set, surfaces whose total F is above this value are left out of
	 * getFailureSurfaceCountToShow.
	 */
	private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    /**
     * Only the class of the first element decides which results table model the failure-surface
     * print uses.
     */
    private final SmartList<FailureSurface> failureSurfaces;
	/**
	 * Also serves as the monitor paint holds while reading isovalueZoneMap, so a rebuild of the
	 * map done under the same monitor cannot interleave with the fill.
	 */
	private final SmartList<IsovalueTriangle> isovalueTriangles;
	/**
	 * Read only inside the isovalueTriangles lock and only when isovalueVisible is true, so it may
	 * stay unset while isovalues are hidden.
	 */
	private IsovalueZoneMap isovalueZoneMap;
	/**
	 * Null until a compilation reaches the colour step, and reset to null when a compilation
	 * starts, is stopped, or finds the situation incompatible.
	 */
	private GradientManager gradientManager;
    private RainbowManager rainbowManager;
    private boolean isovalueVisible;
	/**
	 * true fills the whole isovalue area once with a single IsovaluePaint; false fills each zone
	 * separately with its own colour.
	 */
	private boolean gradientMode;
	/**
	 * paint reads this once into a local, so the null check and the loop below use the same object
	 * even if the field is reassigned meanwhile.
	 */
	private Centers remanentCenters;
    /**
     * Final list that backs Commentable. The importer fills it after registering the situation as
     * "commentable".
     */
    private final SmartList<Comment> comments;

    /**
     * These three setters pass this situation to setAsModified, while the isovalue display setters
     * pass null.
     */
    private double spimpr;
    private double ncmax;
    private double nexter;
    private static final int MAX_CENTER_COUNT_TO_DRAW_VALUE = 200;

  /**
   * Colour of the ring drawn around a point when it is not selected.
   */
  private static final Color POLYGONAL_SURFACE_POINT_COLOR = Tools.darkenOrLightenColor(Color.CYAN, -0.2f);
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

    /**
     * Equality looks only at the point, so Centers.indexOf finds an existing entry for the same
     * center even when its F differs.
     */
    public static class Center {
		/**
		 * Model position of a center; paint negates its y like every other drawn coordinate.
		 */
		private final ImmutablePoint2D point;
		private final double fMin;
		
		/**
		 * Private, so only code inside Situation can create centers.
		 */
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
		
		/**
		 * Equality compares positions only, so two centers at the same point with different fMin
		 * values are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this)
				return true;
			else if(!(obj instanceof Center))
				return false;
			else
				return ((Center) obj).point.equals(point);
		}
}

	/**
	 * Both bounds are inclusive. For example, with bounds 1.0 and 1.5 enabled and surfaces of
	 * total F 0.9, 1.2 and 1.6, only the 1.2 surface is counted and the result is 1.
	 */
	public int getFailureSurfaceCountToShow() {
		if (inferiorBoundEnabled || superiorBoundEnabled) {
			int count = 0;
			for (FailureSurface fs : failureSurfaces) {
				if (inferiorBoundEnabled && fs.getTotalF() < inferiorBoundFValue) continue;
				if (superiorBoundEnabled && fs.getTotalF() > superiorBoundFValue) continue;
				count++;
			}
			return count;
		} else {
			return getFailureSurfacesCount();
		}
	}
	
	/**
	 * Isovalue maps are built only when the method is not YIELD_DESIGN and the surface type is one
	 * of the two circular types.
	 */
	public boolean isCompatibleWithIsovalue() {
		return calculationMethod != CalculationMethod.YIELD_DESIGN
			&& failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE
			&& failureSurfaceType != FailureSurfaceType.GENETIC_POLYGONAL_SURFACE;
	}
	
	/**
	 * Progress runs from 0 to 100: 1 once at least three centers exist, 3 after triangulation, 3
	 * to 18 while triangles are built, and 18 to 100 while zones are built. A null percentage or
	 * stopped flag is replaced by a local one. Exits on a stop request leave percentage where it
	 * was. Exits on incompatibility or too few centers set it to 100, as does the normal end.
	 */
	public void compileFailureSurfacesForIsovalue(AtomicDouble percentage, Task.MessageAppender messageAppender, AtomicBoolean stopped) {
		if (percentage == null) {
			percentage = new AtomicDouble();
		} else {
			percentage.set(0);
		}
		if (stopped == null) {
			stopped = new AtomicBoolean();
		}
		
		synchronized (isovalueTriangles) {
			try {
				isovalueTriangles.clear();
				this.isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				if (!isCompatibleWithIsovalue()) {
					percentage.set(100);
					return;
				}
	
				Centers centers = getFMinForCenters();
				// At least three centers are needed to form a single triangle.
				if (centers.getSize() < 3) {
					percentage.set(100);
					return;
				}
				percentage.set(1);
				
				Delaunay delaunay = new Delaunay();
				for (Center center : centers.getCenters()) {
					delaunay.insertPoint(center.getPoint(), messageAppender);
				}
				// Each stop check restores the same empty state as the start, so a stopped run
				// never leaves a partial map behind.
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				long startTime2 = System.currentTimeMillis();
				int lastProcessedTriangles = 0;
				boolean saidAnything = false;
				SmartList<Point2D[]> triangles = delaunay.computeTriangles();
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				percentage.set(3);
				for (int i = 0; i < triangles.size(); i++) {
					if (stopped.get()) {
						isovalueTriangles.clear();
						this.isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						return;
					}
					// Report the processing speed at most every 2.5 seconds
					long now = System.currentTimeMillis();
					if (now - startTime2 >= 2500) {
						// For example, 500 triangles processed since the last report over 2.5 s
						// gives a speed of 200 triangles per second.
						double speed = (i - lastProcessedTriangles) / ((now - startTime2) / 1000.0);
						if (messageAppender != null) {
							messageAppender.appendMessage(Resource.getLabel("traitement_triangle", new String[] {"%i",  ""+(i + 1), "%t", ""+triangles.size()}) + " (" + ((int) speed) + " " + Resource.getLabel("triangles_s") + ")...", TaskDialog.NORMAL_STYLE);
							saidAnything = true;
						}
						startTime2 = System.currentTimeMillis();
						lastProcessedTriangles = i;
					}
					Point2D[] triangle = triangles.get(i);
					// The casts assume Delaunay returns the same ImmutablePoint2D vertices that
					// were inserted, so their F values can be looked up in centers.
					ImmutablePoint2D point1 = (ImmutablePoint2D) triangle[0];
					ImmutablePoint2D point2 = (ImmutablePoint2D) triangle[1];
					ImmutablePoint2D point3 = (ImmutablePoint2D) triangle[2];

					double value1 = centers.getFMinForPoint(point1);
					double value2 = centers.getFMinForPoint(point2);
					double value3 = centers.getFMinForPoint(point3);
					isovalueTriangles.add(new IsovalueTriangle(point1, point2, point3, value1, value2, value3, this));
					
					// For example, triangle 50 of 100 sets progress to 3 + 15 × 0.5 = 10.5.
					percentage.set(3 + 15.0 * i / triangles.size());
				}
				// The closing summary is written only if at least one speed report was written.
				if (saidAnything && messageAppender != null) {
					messageAppender.appendMessage(Resource.getLabel("traitement_triangles_termine", new String[] {"%t", ""+triangles.size()}), TaskDialog.NORMAL_STYLE);
				}
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				try {
					// The upper end is shrunk by dividing the span by 1.001: for fMin 1 and fMax 2
					// it becomes about 1.999. If the constructor throws, a fixed range of -2 to -1
					// is used instead.
					gradientManager = new GradientManager(GRADIENT_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001));
				} catch (Exception ignored) {
					gradientManager = new GradientManager(GRADIENT_COLORS, -2, -1);
				}
				
				try {
					rainbowManager = new RainbowManager(RAINBOW_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001));
				} catch (Exception ignored) {
					rainbowManager = new RainbowManager(RAINBOW_COLORS, -2, -1);
				}

				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				// Boundary values of the rainbow scale, in the order the index search below relies
				// on.
				ColorManager.ValuedColor[] valuedColors = rainbowManager.getValuedColors();
				for (int i = 0; i < isovalueTriangles.size(); i++) {

					IsovalueTriangle isovalueTriangle = isovalueTriangles.get(i);
	
					// Corners and color-boundary crossings of the triangle, walked along its edges in order
					SmartList<AbstractIsovaluePoint> isovaluePoints = new SmartList<AbstractIsovaluePoint>();
					
					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint1(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue1(), true)));
					
					boolean s1Inversed;
					double min, max;
					// Edge point1→point2: min and max are taken from its two end values, and
					// s1Inversed records that point1 holds the larger value.
					if (isovalueTriangle.getValue1() < isovalueTriangle.getValue2()) {
						min = isovalueTriangle.getValue1();
						max = isovalueTriangle.getValue2();
						s1Inversed = false;
					} else {
						min = isovalueTriangle.getValue2();
						max = isovalueTriangle.getValue1();
						s1Inversed = true;
					}

					// Finds the boundaries strictly inside (min, max). For example, with
					// boundaries 1.0, 1.2, 1.4, 1.6, min 1.1 and max 1.5, the minimum index
					// becomes 1 and the maximum index becomes 2, so crossings are made at 1.2 and
					// 1.4.
					int minValuedColorIndex = 0;
					int maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					if (s1Inversed) {
						// Walking down the boundaries and interpolating from point2 keeps the
						// crossings ordered from point1 towards point2; the colour pair is passed
						// with the higher colour first.
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								// A failing crossing is skipped on its own, without dropping the
								// rest of the triangle.
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}
					
					// The corner colour comes from the rainbow manager for the corner's own F
					// value.
					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint2(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue2(), true)));

					// Edge point2→point3 repeats the same min/max, index and crossing steps.
					boolean s2Inversed;
					if (isovalueTriangle.getValue2() < isovalueTriangle.getValue3()) {
						min = isovalueTriangle.getValue2();
						max = isovalueTriangle.getValue3();
						s2Inversed = false;
					} else {
						min = isovalueTriangle.getValue3();
						max = isovalueTriangle.getValue2();
						s2Inversed = true;
					}

					minValuedColorIndex = 0;
					maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					// Descending boundaries with point3 as the low end keep the crossings ordered
					// from point2 towards point3.
					if (s2Inversed) {
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}

					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint3(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue3(), true)));

					// Edge point3→point1 closes the walk; here the non-inverted case means point3
					// holds the smaller value.
					boolean s3Inversed;
					if (isovalueTriangle.getValue3() < isovalueTriangle.getValue1()) {
						min = isovalueTriangle.getValue3();
						max = isovalueTriangle.getValue1();
						s3Inversed = false;
					} else {
						min = isovalueTriangle.getValue1();
						max = isovalueTriangle.getValue3();
						s3Inversed = true;
					}

					minValuedColorIndex = 0;
					maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					// Here the low end is point1, and the crossings are walked down from point3.
					if (s3Inversed) {
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}

					if (stopped.get()) {
						isovalueTriangles.clear();
						this.isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						return;
					}
					
					// Colour whose subzone is being collected; null means the next pass picks it
					// from the first unread point.
					ColorManager.ValuedColor currentColor = null;

					// Group the unread points by color into subzones until every point has been read
					SmartList<AbstractIsovaluePoint> pointsInColor = new SmartList<AbstractIsovaluePoint>();
					// Each pass collects every unread point touching the current colour and marks
					// them read. A pass that collects nothing ends the loop.
					do {
						pointsInColor.clear();

						if (currentColor == null) {
							for (AbstractIsovaluePoint isovaluePoint : isovaluePoints) {
								if (!isovaluePoint.isReaden()) {
									currentColor = isovaluePoint.getNextColor();
									break;
								}
							}
						}

						if (currentColor != null) {
							for (AbstractIsovaluePoint isovaluePoint : isovaluePoints) {
								if (isovaluePoint.isReaden()) continue;
								// Colours are compared by reference, so a point joins the subzone
								// only if it holds the very same ValuedColor object.
								if ((isovaluePoint instanceof IsovalueCornerPoint) && (((IsovalueCornerPoint) isovaluePoint).getColor() == currentColor)) {
									pointsInColor.add(isovaluePoint);
								} else if ((isovaluePoint instanceof IsovaluePoint) && (((IsovaluePoint) isovaluePoint).getColor1() == currentColor || ((IsovaluePoint) isovaluePoint).getColor2() == currentColor)) {
									pointsInColor.add(isovaluePoint);
								}
							}
						}

						if (!pointsInColor.isEmpty()) {
							for (AbstractIsovaluePoint pointInColor : pointsInColor) {
								pointInColor.setReaden();
							}
							// A subzone polygon needs at least three points; smaller groups are
							// logged and dropped, but their points stay marked read.
							if(pointsInColor.size() >= 3) {
								isovalueZoneMap.add(new IsovalueSubzone(currentColor, pointsInColor.toArray(new Point2D[pointsInColor.size()])));
							} else {
								Common.getLogger().warn("An isovalue zone is added with only " + pointsInColor.size() + " points");
							}
							currentColor = null;
						}
						
						if (stopped.get()) {
							isovalueTriangles.clear();
							this.isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							return;
						}
					} while (!pointsInColor.isEmpty());
					// For example, triangle 5 of 10 sets progress to 18 + 82 × 0.5 = 59.
					percentage.set(18 + 82.0 * i / isovalueTriangles.size());
				}
			} catch (Exception e) {
				Common.getLogger().warn(e.toString() + " " + Tools.getStringifiedThrowableTrace(e, 0, 8));
			}
			// Also reached after an exception, so the caller always sees completion in that case.
			percentage.set(100);
		}
	}
	
	/**
	 * Linear interpolation along point1→point2, clamped to the ends. For example, value 1.3
	 * between 1.0 at (0,0) and 1.6 at (6,0) gives ratio 0.5 and the point (3,0). When value2 ≤
	 * value1, point1 is returned.
	 */
	private static Point2D getPointWithValue(double value, Point2D point1, Point2D point2, double value1, double value2) {
		if (value2 <= value1) return point1;
		if (value <= value1) return point1;
		if (value >= value2) return point2;
		double ratio = (value - value1) / (value2 - value1);
		return new Point2D.Double(point1.getX() * (1 - ratio) + point2.getX() * ratio,
								  point1.getY() * (1 - ratio) + point2.getY() * ratio);    	
	}
    
	/**
	 * Distinct centers of surfaces with no F error, in first-seen order, with duplicates detected
	 * through ImmutablePoint2D.equals.
	 */
	public ImmutablePoint2D[] getCenters() {
		SmartList<ImmutablePoint2D> centers = new SmartList<ImmutablePoint2D>();
		for (FailureSurface fs : getFailureSurfaces()) {
			if (fs.getFError() == null) {
				ImmutablePoint2D center = fs.getCenter();
				if (!centers.contains(center)) centers.add(center);
			}
		}
		return centers.toArray(new ImmutablePoint2D[centers.size()]);
	}

	/**
	 * Returns every surface at the given center, including those whose F computation has an error.
	 */
	public FailureSurface[] getFailureSurfacesForCenter(ImmutablePoint2D center) {
		SmartList<FailureSurface> fss = new SmartList<FailureSurface>();
		for (FailureSurface fs : getFailureSurfaces()) {
			if (fs.getCenter().equals(center)) {
				fss.add(fs);
			}
		}
		return fss.toArray(new FailureSurface[fss.size()]);
	}
	/**
	 * Axis angles in degrees, turned into radians with PI / 180 wherever they are used. The x axis
	 * runs along (cos, sin) of angleAlongX; the y axis runs along (-sin, cos) of angleAlongY, so
	 * an angle of 0 gives a vertical y axis.
	 */
	private double angleAlongX, angleAlongY;
    private double isovalueFMin, isovalueFMax;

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
	/**
	 * Grid spacing of the manual circular centers, measured along the two grid axes rather than
	 * along the model x and y axes.
	 */
	private double xIncrement, yIncrement;
	/**
	 * Number of centers on each axis; the grid's far corners lie (count - 1) increments from
	 * startPoint, so a count of 1 collapses that side to zero length.
	 */
	private int xCentersCount, yCentersCount;
	
	//---------------------------------------------------
	//Yield design
	private final Point2D leftInputIntervalPoint, rightInputIntervalPoint;
	/**
	 * Same role as the input interval pair: a left and right point that paint checks against the
	 * slope envelope and draws in green or red.
	 */
	private final Point2D leftOutputIntervalPoint, rightOutputIntervalPoint;
	
//Nulls
	private static final Color INVALID_INTERVAL_COLOR = Color.RED, VALID_INTERVAL_COLOR = new Color(14, 210, 0);
	
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Identity comparison: only the shared placeholder instance is skipped, not situations
		// whose contents match it.
		if(this == NULL_SITUATION)
			return;
		
		// Offsets below are divided by this to keep markers a fixed size on screen; with
		// zoomFactor 4 the 10 / zoomFactor tick half-height is 2.5 model units.
		double zoomFactor = graphicalRules.getZoomFactor();
		
		// Circular and polygonal methods show their search inputs; the yield design branch below
		// shows the two envelope intervals instead.
		if(calculationMethod != CalculationMethod.YIELD_DESIGN) {
	//Manual surface
		//Client grid
			if(failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
				// Corner A is the grid origin; the y is negated here as everywhere, so a larger
				// model y is drawn higher because Java2D's y axis points down.
				Point2D pointA = new Point2D.Double(startPoint.getX(), -startPoint.getY());
				// Corner B is the end of the x axis. With startPoint (0, 0), xCentersCount 3,
				// xIncrement 2 and angleAlongX 0 it lands at model (4, 0).
				Point2D pointB = new Point2D.Double(startPoint.getX() + (xCentersCount - 1) * xIncrement * Math.cos(angleAlongX * Math.PI / 180), -startPoint.getY() - (xCentersCount - 1) * xIncrement * Math.sin(angleAlongX * Math.PI / 180));
				// Corner C adds the full y-axis offset to B. Continuing the example with
				// yCentersCount 2, yIncrement 1.5 and angleAlongY 0, C is model (4, 1.5) and is
				// drawn at (4, -1.5).
				Point2D pointC = new Point2D.Double(startPoint.getX() + (xCentersCount - 1) * xIncrement * Math.cos(angleAlongX * Math.PI / 180) - (yCentersCount - 1) * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - (xCentersCount - 1) * xIncrement * Math.sin(angleAlongX * Math.PI / 180) - (yCentersCount - 1) * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
				// Corner D is the end of the y axis alone, model (0, 1.5) in the example; A-B-C-D
				// is then drawn as a closed outline.
				Point2D pointD = new Point2D.Double(startPoint.getX() - (yCentersCount - 1) * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - (yCentersCount - 1) * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
				g2d.setStroke(new AdaptiveStroke(1.8f, 0, 2, 20f, new float[] {5f, 2.4f}, 0f, true, graphicalRules));
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.draw(new Line2D.Double(pointA, pointB));
				g2d.draw(new Line2D.Double(pointB, pointC));
				g2d.draw(new Line2D.Double(pointC, pointD));
				g2d.draw(new Line2D.Double(pointD, pointA));
				
				// Candidate centers are marked only until results exist; afterwards the centers
				// drawn further down take over.
				if(failureSurfaces.isEmpty()) {
					g2d.setColor(Color.DARK_GRAY);
					for(int x = 0; x < xCentersCount; x++) {
						for(int y = 0; y < yCentersCount; y++) {
							// Same axis formula as the corners, with x and y as grid indices from
							// 0 to count - 1, so the outermost diamonds sit exactly on the
							// outline.
							Point2D point = new Point2D.Double(startPoint.getX() + x * xIncrement * Math.cos(angleAlongX * Math.PI / 180) - y * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - x * xIncrement * Math.sin(angleAlongX * Math.PI / 180) - y * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
							DoublePolygon polygon = new DoublePolygon();
							// Four points 2.5 / zoomFactor left, above, right and below the center
							// make a small diamond; the same shape is reused for every center
							// marker below.
							polygon.addPoint(point.getX() - 2.5 / zoomFactor, point.getY());
							polygon.addPoint(point.getX(), point.getY() - 2.5 / zoomFactor);
							polygon.addPoint(point.getX() + 2.5 / zoomFactor, point.getY());
							polygon.addPoint(point.getX(), point.getY() + 2.5 / zoomFactor);
							g2d.fill(polygon);
						}
					}
				}
			}
			
		//Slope envelope abscissa emergence
			if(failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
				// Drawn for every surface type except the plain polygonal one, including the
				// genetic polygonal type.
				g2d.setStroke(new AdaptiveStroke(1.3f, graphicalRules));
				g2d.setColor(Color.RED);
				AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
				// Without an envelope for the stage no emergence markers are drawn; the rest of
				// paint still runs.
				if(slopeEnvelope != null) {
					// Each returned point gets a vertical tick 20 / zoomFactor tall and a
					// right-pointing arrow whose shaft runs 5 / zoomFactor above the point.
					Point2D[] abscissaPoints = slopeEnvelope.getAbscissaPoints(limitEmergenceAbscissa);
					for(Point2D abscissaPoint : abscissaPoints) {
						g2d.draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY() - 10 / zoomFactor, abscissaPoint.getX(), -abscissaPoint.getY() + 10 / zoomFactor));
						g2d.draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY() - 5 / zoomFactor, abscissaPoint.getX() + 20 / zoomFactor, -abscissaPoint.getY() - 5 / zoomFactor));
						// Arrowhead tip at +20 on the shaft, base at +15 spanning from the point's
						// level to 10 above it, so it is centred on the shaft.
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(abscissaPoint.getX() + 20 / zoomFactor, -abscissaPoint.getY() - 5 / zoomFactor);
						polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor, -abscissaPoint.getY());
						polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor, -abscissaPoint.getY() - 10 / zoomFactor);
						g2d.fill(polygon);
					}
				}
			}
			
		//Failure surfaces
		
		//Manual and automatic circular surface
			if(failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE && circularSearchType == CircularSearchType.IMPOSED_PASSAGE_POINT) {
					// A circle of diameter 10 / zoomFactor centred on the imposed passage point;
					// the top-left corner is placed half a diameter up and left.
					g2d.setStroke(new AdaptiveStroke(1.3f, graphicalRules));
					g2d.setColor(Color.RED);
					g2d.draw(new Ellipse2D.Double(imposedPassagePoint.getX() - 5 / zoomFactor, - imposedPassagePoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
			}
			
		//Polygonal surface
			if(failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
				// Consecutive points are joined by segments; with fewer than two points the loop
				// draws no line.
				g2d.setStroke(new AdaptiveStroke(4.5f, graphicalRules));
				g2d.setColor(Color.PINK);
				for(int i = 1; i < polygonalSurfacePoints.size(); i++) {
					PolygonalSurfacePoint previousPoint = polygonalSurfacePoints.get(i - 1);
					PolygonalSurfacePoint currentPoint = polygonalSurfacePoints.get(i);
					g2d.draw(new Line2D.Double(previousPoint.getX(), -previousPoint.getY(), currentPoint.getX(), -currentPoint.getY()));
				}
				
				// Points are painted after the segments so their own markers stay on top of the
				// lines.
				for(PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints)
					polygonalSurfacePoint.paint(g2d, graphicalRules);
			}
			
	//Yield design
		}else{
			g2d.setStroke(new AdaptiveStroke(2f, graphicalRules));
			// Fetched for this branch as well; a null envelope sends both intervals to the red
			// drawing.
			AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
			
		//Input interval points
			if(slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(leftInputIntervalPoint) && slopeEnvelope.isPointInEnvelope(rightInputIntervalPoint)) {
				// Green only when an envelope exists and both ends lie in it; otherwise the else
				// branch draws a plain red line.
				g2d.setColor(VALID_INTERVAL_COLOR);
				// Exact double equality: a zero-length interval is drawn as a filled dot rather
				// than as arrows.
				if(leftInputIntervalPoint.getX() == rightInputIntervalPoint.getX() && leftInputIntervalPoint.getY() == rightInputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftInputIntervalPoint.getX() - 5 / zoomFactor, -leftInputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					// Searching from the last segment backwards picks the later of two segments
					// sharing a vertex. With the left point on the vertex between segments 1 and 2
					// this gives 2, and the forward search below for a right point on the vertex
					// between 3 and 4 gives 3.
					int lastLeftSegmentIndex = slopeEnvelope.getEnvelopeSegments().length - 1;
					while(lastLeftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeSegments()[lastLeftSegmentIndex].isPointOnSegment(leftInputIntervalPoint))
						lastLeftSegmentIndex--;
					int firstRightSegmentIndex = 0;
					while(firstRightSegmentIndex < slopeEnvelope.getEnvelopeSegments().length && !slopeEnvelope.getEnvelopeSegments()[firstRightSegmentIndex].isPointOnSegment(rightInputIntervalPoint))
						firstRightSegmentIndex++;
					
					// Both ends on one segment: a straight line with an arrowhead at each end,
					// both aligned with that segment's direction.
					if(lastLeftSegmentIndex == firstRightSegmentIndex) {
						g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
						double absoluteAngle = AbstractPoint.getAbsoluteAngle(slopeEnvelope.getInputtingPointForSegmentAt(lastLeftSegmentIndex), slopeEnvelope.getOutputtingPointForSegmentAt(firstRightSegmentIndex));
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
						// The head's tip is the interval end and its two other corners lie 10 /
						// zoomFactor away at the segment angle plus and minus PI / 6, so the head
						// points outward from the interval.
						polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
						
						polygon = new DoublePolygon();
						polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
						// Mirrored head at the right end: the offsets are subtracted, so its tip
						// is the right point and it points away from the left one.
						polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
					}else{
						// Follows the envelope: partial segment from the left point, whole middle
						// segments, partial segment to the right point. If the left index exceeds
						// the right one, the loop body never runs.
						for(int i = lastLeftSegmentIndex; i <= firstRightSegmentIndex; i++)
							if(i == lastLeftSegmentIndex) {
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
								// The left head is aligned with the partial first segment, not the
								// whole segment it lies on.
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(leftInputIntervalPoint, outputtingPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
								polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else if(i == firstRightSegmentIndex) {
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(inputtingPoint, rightInputIntervalPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
								polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else{
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
							}
					}
				}
			}else{
				// A red straight line between the two points, ignoring the envelope, with heads
				// aligned to that line.
				g2d.setColor(INVALID_INTERVAL_COLOR);
				if(leftInputIntervalPoint.getX() == rightInputIntervalPoint.getX() && leftInputIntervalPoint.getY() == rightInputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftInputIntervalPoint.getX() - 5 / zoomFactor, -leftInputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
					// One angle, from the left to the right point, serves both heads, which
					// therefore point away from each other along the chord.
					double inputAbsoluteAngle = AbstractPoint.getAbsoluteAngle(leftInputIntervalPoint, rightInputIntervalPoint);
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
					polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(inputAbsoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(inputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(inputAbsoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(inputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
					
					polygon = new DoublePolygon();
					polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
					polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(inputAbsoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(inputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(inputAbsoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(inputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
				}
			}
			
		//Output interval points
			if(slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(leftOutputIntervalPoint) && slopeEnvelope.isPointInEnvelope(rightOutputIntervalPoint)) {
				// Same rules as the input interval, applied to the output pair: green envelope
				// path with last and first segment search, dot when both ends coincide, otherwise
				// red chord.
				g2d.setColor(VALID_INTERVAL_COLOR);
				if(leftOutputIntervalPoint.getX() == rightOutputIntervalPoint.getX() && leftOutputIntervalPoint.getY() == rightOutputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftOutputIntervalPoint.getX() - 5 / zoomFactor, -leftOutputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					int lastLeftSegmentIndex = slopeEnvelope.getEnvelopeSegments().length - 1;
					while(lastLeftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeSegments()[lastLeftSegmentIndex].isPointOnSegment(leftOutputIntervalPoint))
						lastLeftSegmentIndex--;
					int firstRightSegmentIndex = 0;
					while(firstRightSegmentIndex < slopeEnvelope.getEnvelopeSegments().length && !slopeEnvelope.getEnvelopeSegments()[firstRightSegmentIndex].isPointOnSegment(rightOutputIntervalPoint))
						firstRightSegmentIndex++;

					// When the output ends share a segment, one straight line with two outward
					// heads is drawn.
					if(lastLeftSegmentIndex == firstRightSegmentIndex) {
						g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
						double absoluteAngle = AbstractPoint.getAbsoluteAngle(slopeEnvelope.getInputtingPointForSegmentAt(lastLeftSegmentIndex), slopeEnvelope.getOutputtingPointForSegmentAt(firstRightSegmentIndex));
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
						polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
						
						polygon = new DoublePolygon();
						polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
						polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
					}else{
						// The output path is traced across segments exactly like the input one.
						for(int i = lastLeftSegmentIndex; i <= firstRightSegmentIndex; i++)
							if(i == lastLeftSegmentIndex) {
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(leftOutputIntervalPoint, outputtingPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
								polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else if(i == firstRightSegmentIndex) {
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(inputtingPoint, rightOutputIntervalPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
								polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else{
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
							}
					}
				}
			}else{
				// Output pair outside the envelope or no envelope: red chord with heads aligned to
				// it.
				g2d.setColor(INVALID_INTERVAL_COLOR);
				if(leftOutputIntervalPoint.getX() == rightOutputIntervalPoint.getX() && leftOutputIntervalPoint.getY() == rightOutputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftOutputIntervalPoint.getX() - 5 / zoomFactor, -leftOutputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
					double outputAbsoluteAngle = AbstractPoint.getAbsoluteAngle(leftOutputIntervalPoint, rightOutputIntervalPoint);
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
					polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(outputAbsoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(outputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(outputAbsoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(outputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
					
					polygon = new DoublePolygon();
					polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
					polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(outputAbsoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(outputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(outputAbsoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(outputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
				}
			}
		}
		
		// These values must be stored before any FailureSurface.paint call below, since those
		// calls receive this same GraphicalRules object.
		graphicalRules.put2(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE, criticalFailureSurface);
		graphicalRules.put2(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE, selectedFailureSurface);
		graphicalRules.put2(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES, showAllFailureSurfaces);
		graphicalRules.put2(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED, inferiorBoundEnabled);
		graphicalRules.put2(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE, inferiorBoundFValue);
		graphicalRules.put2(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED, superiorBoundEnabled);
		graphicalRules.put2(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE, superiorBoundFValue);
		
		// Computed before the isovalues so the same Centers feed both the black markers and the
		// value labels.
		Centers centers = getFMinForCenters();
		
		g2d.setStroke(new AdaptiveStroke(1f, graphicalRules));
		if(isovalueVisible) {
			if(gradientMode) {
				// In gradient mode the whole returned area is filled once with one IsovaluePaint
				// built from this situation.
				g2d.setPaint(new IsovaluePaint(this));
				synchronized(isovalueTriangles) {
					g2d.fill(isovalueZoneMap.getReturnedTotalArea());
				}
			}else
				synchronized(isovalueTriangles) {
					// Zones are filled in list order, so where returned areas overlap the later
					// zone's colour shows.
					for(IsovalueZone isovalueZone : isovalueZoneMap.getIsovalueZones()) {
						g2d.setPaint(isovalueZone.getValuedColor());
						g2d.fill(isovalueZone.getReturnedArea());
					}
				}
		}
		
		// Each surface is painted only if shouldDrawFailureSurface accepts it; the critical and
		// selected surfaces are painted again last so they stay on top.
		for(FailureSurface failureSurface : getFailureSurfaces()) {
			if(shouldDrawFailureSurface(failureSurface))
				failureSurface.paint(g2d, graphicalRules);
		}
		
		Centers tempCenters = remanentCenters;
		if(tempCenters != null) {
			g2d.setColor(Color.LIGHT_GRAY);
			int count = 0;
			Center fMinCenter = tempCenters.getFMinCenter();
			for(Center center : tempCenters.getCenters()) {
				// The check is count <= 200, so at most 201 grey markers are drawn; later centers
				// are still counted but skipped.
				if(count <= 200) {
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
					polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
					polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
					polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
					g2d.fill(polygon);
				}
				
				count++;
			}
			
			// The fMin center is drawn last in red so it covers its own grey marker.
			if(fMinCenter != null) {
				g2d.setColor(Color.RED);
				DoublePolygon polygon = new DoublePolygon();
				polygon.addPoint(fMinCenter.getPoint().getX() - 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
				polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() - 2.5 / zoomFactor);
				polygon.addPoint(fMinCenter.getPoint().getX() + 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
				polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() + 2.5 / zoomFactor);
				g2d.fill(polygon);
			}
		}
		
		g2d.setColor(Color.BLACK);
		// No cap here: every center gets a black diamond, unlike the labels below.
		for(Center center : centers.getCenters()) {
			DoublePolygon polygon = new DoublePolygon();
			polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
			polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
			polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
			polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
			g2d.fill(polygon);
		}
		
		g2d.setColor(Color.GRAY);
		g2d.setFont(g2d.getFont().deriveFont(Font.ITALIC));
		Center[] sortedCenters = centers.getSortedCenters();
		Rectangle2D graphicalRectangle = (Rectangle2D) graphicalRules.get2(GraphicalRules.Rectangle2DKey.REAL_BOUNDS);
		int count = 0;
		g2d.setStroke(new AdaptiveStroke(0.8f, graphicalRules));
		for(Center center : sortedCenters) {
			boolean drawValue = count <= 200;
			// REAL_BOUNDS is treated with Y as its top edge in model coordinates, so visible y
			// lies between Y - height and Y. Centers outside are skipped before count++, so only
			// visible centers use up the 201-label allowance.
			if(center.getPoint().getX() < graphicalRectangle.getX() || center.getPoint().getX() > graphicalRectangle.getX() + graphicalRectangle.getWidth() || center.getPoint().getY() < graphicalRectangle.getY() - graphicalRectangle.getHeight() || center.getPoint().getY() > graphicalRectangle.getY())
				continue;
			
			if(drawValue) {
				// Labels follow the order getSortedCenters returns, so that order decides which
				// visible centers are labelled.
				String fString;
				try {
					fString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(center.getFMin());
				} catch (ParseException e) {
					// A value the formatter rejects shows as # instead of stopping the paint.
					fString = "#";
				}
				// The label's bottom edge is centred horizontally 5 / zoomFactor above the
				// center's diamond.
				AdaptiveFontShape fontShape = new AdaptiveFontShape(fString, center.getPoint().getX(), -center.getPoint().getY() - 5 / zoomFactor, 6.0, AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d, graphicalRules);
				g2d.fill(fontShape);
			}
			
			count++;
		}
		// Restores the standard font after the italic labels so later text does not inherit it.
		g2d.setFont(Project.STANDARD_FONT);
		
		// Painted after every other surface so it stays visible over them.
		if(criticalFailureSurface != null)
			criticalFailureSurface.paint(g2d, graphicalRules);
		// Skipped when the selection is the critical surface, so that surface is not drawn twice.
		if(selectedFailureSurface != null && selectedFailureSurface != criticalFailureSurface)
			selectedFailureSurface.paint(g2d, graphicalRules);
		
		// Comments are painted after all results, so they sit over them.
		for(Comment comment : comments)
			comment.paint(g2d, graphicalRules);
		
	//Info
		String string = Resource.getLabel("methode_calcul_situation") + " : " + (calculationMethod != null ? calculationMethod.toString() : "");
		// Three info lines sit 50, 35 and 20 zoom-divided units above the bottom of the visible
		// area; with Y as its top edge, -Y + height is that bottom in drawing coordinates.
		AdaptiveFontShape fontShape1 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 50 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		// A missing safety factor set leaves the text after the colon empty instead of failing.
		string = Resource.getLabel("systeme_ponderation") + " : " + (safetyFactorSet != null ? safetyFactorSet.getName() : "");
		AdaptiveFontShape fontShape2 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 35 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		
		// Only the third line's shape is built after this font change; the first two were built
		// earlier.
		g2d.setFont(Project.STANDARD_FONT.deriveFont(Font.BOLD));
		// Three cases: loaded results give the critical surface's total F, or an empty value if
		// there is none; result files on disk without loaded results give a not-loaded note;
		// otherwise the line is empty.
		if(areResultsLoaded())
			try {
				string = "Fmin = " + (criticalFailureSurface != null ? GUIFactory.DECIMAL_FORMATTER_000.valueToString(criticalFailureSurface.getTotalF()) : "");
			} catch (ParseException e) {
				string = "Fmin = #";
			}
		else if(areResultFilesExisting(Project.getProject()))
			string = "Fmin = [" + Resource.getLabel("resultats_non_charges") + "]";
		else
			string = "";
		// For yield design, XF is appended after four spaces whenever results are loaded or result
		// files exist, even if the Fmin part is the not-loaded note.
		if(calculationMethod == CalculationMethod.YIELD_DESIGN && (areResultsLoaded() || areResultFilesExisting(Project.getProject())))
			try {
				string += "    XF = " + GUIFactory.DECIMAL_FORMATTER_000.valueToString(xf);
			} catch (ParseException e) {
				string += "    XF = #";
			}
		
		AdaptiveFontShape fontShape3 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 20 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		// A white background at alpha 150 is filled first so the text drawn afterwards lies on top
		// of it.
		g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 150));
		Rectangle2D frame = new Rectangle2D.Double(graphicalRectangle.getX() + 20 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 65 / zoomFactor, Tools.max(new double[] {fontShape1.getBounds2D().getWidth(), fontShape2.getBounds2D().getWidth(), fontShape3.getBounds2D().getWidth()}) + 12 / zoomFactor, 53 / zoomFactor);
		g2d.fill(frame);
		g2d.setColor(Color.BLACK);
		g2d.setStroke(new AdaptiveStroke(graphicalRules));
		// The border is drawn after the fill so the translucent background does not cover it.
		g2d.draw(frame);
		g2d.fill(fontShape1);
		g2d.fill(fontShape2);
		// The first two lines are drawn in black and the Fmin line in red.
		g2d.setColor(Color.RED);
		g2d.fill(fontShape3);
	}
    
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

    /**
     * Builds the full validation report for this situation, on every call, from the current field
     * values and the current project.
     */
    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
        // A LinkedHashSet keeps check points in the order they are added, and drops any that
        // equals one already present.
        LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
        int potentialFailureSurfaceCount = getPotentialFailureSurfaceCount();
        // The thresholds are exclusive, and the else-if means only one message is emitted: 60000
        // surfaces gives only the error, 20000 gives only the warning, and 15000 gives nothing.
        if (potentialFailureSurfaceCount > 50000)
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("trop_surface_a_calculer_erreur")));
        else if (potentialFailureSurfaceCount > 15000)
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("trop_surface_a_calculer_avertissement")));

        // Horizontal bounds of the project model, read once and reused by every abscissa range
        // check below.
        double xmin = Project.getProject().getXMin();
        double xmax = Project.getProject().getXMax();

        // Polygonal and circular search inputs matter only for limit-equilibrium methods, so yield
        // design skips this whole block.
        if (calculationMethod != CalculationMethod.YIELD_DESIGN) {
            if (failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
                for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
                    checkPoints.addAll(polygonalSurfacePoint.getCheckPointsToCheck());
                }
                // Zero or one point cannot define a surface; this is an error, not a warning.
                if (polygonalSurfacePoints.size() < 2) {
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("polygonal_pas_assez_points_erreur")));
                }

                // When pore pressures are given along the failure surface, they come from the
                // polygonal points themselves.
                if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
                    int nullPorePressureCount = 0;
                    for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
                        if (polygonalSurfacePoint.getPorePressure() == 0d)
                            nullPorePressureCount++;
                    }
                    // All points at zero gives a warning and some at zero gives an info. For
                    // example, 5 of 5 zero warns, 2 of 5 informs, and 0 of 5 adds nothing. An
                    // empty list also matches here, because 0 equals 0.
                    if (nullPorePressureCount == polygonalSurfacePoints.size()) {
                        checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("pressions_interstitielles_non_definies_avertissement")));
                    } else if (nullPorePressureCount > 0) {
                        checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.INFO, Resource.getLabel("il_reste_pressions_interstitielles_nulles_info")));
                    }
                }

                // Abscissae that do not increase only produce a warning, so the situation can
                // still be calculated.
                if (!arePolygonalSurfacePointAbscissaeIncreasing()) {
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("polygonal_points_abscisses_pas_croissantes_avertissement")));
                }
            } else if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.INFO, Resource.getLabel("phase_pression_le_long_mais_situation_mauvais_info")));
            }
        }

        // This covers automatic circular, manual circular and genetic polygonal surfaces, meaning
        // any type except POLYGONAL_SURFACE, under a limit-equilibrium method.
        if (calculationMethod != CalculationMethod.YIELD_DESIGN && failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
            // A manual circular search needs a start point, X and Y increments, centre counts and
            // a radius increment count. Each missing value is a separate error.
            if (failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                if (!startPointXEntered || !startPointYEntered)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("zone_recherche_pas_saisie_erreur")));
                if (!xIncrementEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("increment_x_pas_saisie_erreur")));
                if (!yIncrementEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("increment_y_pas_saisie_erreur")));
                if (!xCentersCountEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_centre_x_pas_encore_saisie_erreur")));
                // The count is tested only once entered, so a surface that is not yet entered gets
                // only the "not entered" error, not both.
                if (xCentersCount < 1 && xCentersCountEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_centre_x_null_erreur")));
                if (!yCentersCountEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_centre_y_pas_encore_saisie_erreur")));
                if (yCentersCount < 1 && yCentersCountEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_centre_y_null_erreur")));
                if (!incrementsOnRadiusCountEnabled)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_increment_pas_saisi_erreur")));
                // An entered radius increment count of exactly zero is rejected.
                if (incrementsOnRadiusCountEnabled && incrementsOnRadiusCount == 0)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_increments_egal_zero_erreur")));
            }

            // These two checks apply to every circular search type, not only the manual one.
            if (!incrementOnRadiusEnabled)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur")));
            // Once entered, the limit emergence abscissa is compared only against xmax.
            if (!limitEmergenceAbscissaEnabled)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur")));
            else if (limitEmergenceAbscissa > xmax)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur")));

            if (circularSearchType == CircularSearchType.IMPOSED_PASSAGE_POINT) {
                // The range checks run only after both coordinates are entered, so a missing
                // coordinate yields one error, not range errors too.
                if (!imposedPassagePointXEntered || !imposedPassagePointYEntered)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur")));
                else if (imposedPassagePointXEntered && imposedPassagePointYEntered && imposedPassagePoint.getX() < xmin) {
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_passage_impose_recherche_man_cir_inferieur_xmin_erreur")));
                } else if (imposedPassagePointXEntered && imposedPassagePointYEntered && imposedPassagePoint.getX() > xmax) {
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_passage_impose_recherche_man_cir_superieur_xmax_erreur")));
                }
            }
            if (failureSurfaceType == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
                if (intervalsCount > 20)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement")));
            }
        }

        // Yield design replaces circle centres with entry and exit intervals. Each interval end's
        // X must lie in [xmin, xmax], and each end must be fully entered.
        if (calculationMethod == CalculationMethod.YIELD_DESIGN) {
            // The range checks read the stored coordinates independently of the entered flags, so
            // both kinds of error can appear for the same point.
            if (leftInputIntervalPoint.getX() < xmin)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_entree_inferieur_xmin_erreur")));
            if (leftInputIntervalPoint.getX() > xmax)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_entree_superieur_xmax_erreur")));
            if (rightInputIntervalPoint.getX() < xmin)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_entree_inferieur_xmin_erreur")));
            if (rightInputIntervalPoint.getX() > xmax)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_entree_superieur_xmax_erreur")));

            if (rightOutputIntervalPoint.getX() < xmin)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_sortie_inferieur_xmin_erreur")));
            if (rightOutputIntervalPoint.getX() > xmax)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_sortie_superieur_xmax_erreur")));
            if (leftOutputIntervalPoint.getX() < xmin)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_sortie_inferieur_xmin_erreur")));
            if (leftOutputIntervalPoint.getX() > xmax)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_sortie_superieur_xmax_erreur")));

            if (!leftInputIntervalPointXEntered || !leftInputIntervalPointYEntered)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_entree_pas_saisie_erreur")));
            if (!rightInputIntervalPointXEntered || !rightInputIntervalPointYEntered)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_entree_pas_saisie_erreur")));
            if (!leftOutputIntervalPointXEntered || !leftOutputIntervalPointYEntered)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_gauche_intervalle_sortie_pas_saisie_erreur")));
            if (!rightOutputIntervalPointXEntered || !rightOutputIntervalPointYEntered)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_droite_intervalle_sortie_pas_saisie_erreur")));

            // Both interval division counts must be entered before a yield-design run.
            if (!inputIntervalDivisionsCountEnabled)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_decoupage_intervalle_entree_pas_saisie_erreur")));
            if (!outputIntervalDivisionsCountEnabled)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nombre_decoupage_intervalle_sortie_pas_saisie_erreur")));
            if (!centerAngleEnabled && scanType == ScanType.SINGLE_SPIRAL)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("angle_au_centre_pas_saisie_erreur")));

            // Without a slope envelope for this stage, the four interval points are not tested for
            // containment at all.
            AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
            if (slopeEnvelope != null) {
                if (!slopeEnvelope.isPointInEnvelope(leftInputIntervalPoint))
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur")));
                if (!slopeEnvelope.isPointInEnvelope(rightInputIntervalPoint))
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_droit_intervalle_entree_dehors_enveloppe_erreur")));
                if (!slopeEnvelope.isPointInEnvelope(leftOutputIntervalPoint))
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_gauche_intervalle_sortie_dehors_enveloppe_erreur")));
                if (!slopeEnvelope.isPointInEnvelope(rightOutputIntervalPoint))
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_droit_intervalle_sortie_dehors_enveloppe_erreur")));
            }

        }

        // A missing safety factor set is always an error. Later code also guards against null
        // before reading the set.
        if (safetyFactorSet == null)
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("situation_ponderation_null_erreur")));

        // The soil layer requirement applies only when this search type is used by a
        // limit-equilibrium, non-polygonal surface.
        if (circularSearchType == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER && assignedSoilLayer == null && !substratumAssigned) {
            if (calculationMethod != CalculationMethod.YIELD_DESIGN && failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur")));
            }
        }

        // Each soil layer condition validates itself first; then the situation checks how many
        // conditions there are and whether any repeat.
        SoilLayerCondition[] soilLayerConditions = getSoilLayerConditions();
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            checkPoints.addAll(soilLayerCondition.getCheckPointsToCheck());
        }
        // Three or more conditions are an error, so at most two are supported.
        if (soilLayerConditions.length > 2)
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("version_actuelle_supporte_deux_conditions")));

        // Every unordered pair is compared once and reported with 1-based positions. For example,
        // three conditions compare (1,2), (1,3) and (2,3), and an equal first and third condition
        // yields one info naming 1 and 3.
        for (int i = 0; i < soilLayerConditions.length; i++) {
            for (int j = i + 1; j < soilLayerConditions.length; j++) {
                if (soilLayerConditions[i].equals(soilLayerConditions[j]))
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.INFO, Resource.getLabel("conditions_passage_identiques", new String[]{"%c1", "" + (i + 1), "%c2", "" + (j + 1)})));
            }
        }

        // Compatibility rules specific to polygonal surfaces, depending on the method, the
        // hydraulics, seismic data and loads.
        if (failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
            // Fellenius and Bishop on polygonal surfaces: a groundwater condition gives info,
            // seismic characteristics give an error, and any linear load gives a warning.
            if (calculationMethod == CalculationMethod.FELLENIUS || calculationMethod == CalculationMethod.BISHOP) {
                if (getStage().getHydraulicConditionType() == Stage.HydraulicConditionType.GROUNDWATER)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.INFO, Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_nappe_exterieure")));
                if (isSeismicCharacteristicsDefined())
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_sismique")));
                // The load count is read only when a project exists.
                if (Project.getProject() != null && Project.getProject().getLoadCount(LinearLoad.class) > 0) {
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_surcharges_sans_diffusion_et_moments")));
                }
            }
            // Exactly two points make a single straight segment, and the perturbations method
            // rejects that case.
            if (polygonalSurfacePoints.size() == 2) {
                if (calculationMethod == CalculationMethod.PERTURBATIONS)
                    checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("dans_le_cas_des_surface_quelconques_tout_a_fait_planes_incompatible_avec_perturbation")));
            }
            // These errors are attached to the offending soil layer or load rather than to this
            // situation, so they point the user at the object to edit.
            if (calculationMethod == CalculationMethod.YIELD_DESIGN) {
                for (SoilLayer soilLayer : Project.getProject().getSoilLayers()) {
                    if (soilLayer.getIntrinsicCurveType() == SoilLayer.IntrinsicCurveType.NONLINEAR)
                        checkPoints.add(new Checkable.CheckPoint(soilLayer, Checkable.CheckPointGravity.ERROR, Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_courbe_non_lineaire_est_incompatible")));
                }
                for (LinearLoad linearLoad : Project.getProject().getLoads(LinearLoad.class)) {
                    // A load counts as spread if either its spread angle or its spread base width
                    // is positive.
                    if (linearLoad.getSpreadAngle() > 0 || linearLoad.getSpreadBaseWidth() > 0)
                        checkPoints.add(new Checkable.CheckPoint(linearLoad, Checkable.CheckPointGravity.ERROR, Resource.getLabel("dans_le_cas_spirales_logarithmiques_la_surcharge_lineaire_avec_diffusion_est_incompatible")));
                }
            }
        }

        // Only Eurocode sets are checked with yield design: gamma S3 must be exactly 1 and xf must
        // equal the type's standard XF. Either difference gives one warning.
        if (safetyFactorSet != null && safetyFactorSet.getSafetyFactorSetType().isEurocode() && calculationMethod == CalculationMethod.YIELD_DESIGN) {
            if (safetyFactorSet.getGammaS3() != 1d || xf != safetyFactorSet.getSafetyFactorSetType().getStandardXFWithYieldDesign())
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("eurocode_gamma_s3_avertissement")));
        }

        // Yield design needs every polygon of the stage assigned; otherwise the run is refused
        // with an error.
        if (calculationMethod == CalculationMethod.YIELD_DESIGN && !stage.areAllPolygonsAffected())
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("substratum_calcul_rupture_erreur")));

        // This error needs all three together: pressures given along the surface, a polygonal
        // surface, and bands enabled on the stage.
        if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE && failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE && stage.isThereBandsEnabled()) {
            checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("incompatibilite_de_la_mort_qui_tue_erreur")));
        }

        return checkPoints;
    }

    /**
     * The element's tag comes from the caller, so the same situation can be written under
     * different names. Each field is written once, and the result holds only values and positions,
     * with no object references.
     */
    public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        smartElement.setAttribute2("name", this.name);
        smartElement.setAttribute2("serial", serial);
        smartElement.setAttribute2("calculationMethod", calculationMethod);
        // Saving the position rather than the object means that reordering or removing sets in the
        // project before reloading changes which set the saved number points to.
        smartElement.setAttribute2("safetyFactorSet", Tools.indexOf(Project.getProject().getSafetyFactorSets(), safetyFactorSet));
        smartElement.setAttribute2("seismicCharacteristicsDefined", seismicCharacteristicsDefined);
        smartElement.setAttribute2("ahgCoefficient", ahgCoefficient);
        smartElement.setAttribute2("avgCoefficient", avgCoefficient);
        smartElement.setAttribute2("failureSurfaceType", failureSurfaceType);
        smartElement.setAttribute2("intervalsCount", intervalsCount);
        smartElement.setAttribute2("incrementOnRadius", incrementOnRadius);
        smartElement.setAttribute2("incrementOnRadiusEnabled", incrementOnRadiusEnabled);
        smartElement.setAttribute2("limitEmergenceAbscissa", limitEmergenceAbscissa);
        smartElement.setAttribute2("limitEmergenceAbscissaEnabled", limitEmergenceAbscissaEnabled);
        smartElement.setAttribute2("circularSearchType", circularSearchType);
        // A point is written as its own child element, while its Entered flags are attributes of
        // the situation element, so a reader must combine the two.
        smartElement.addContent2(XMLUtils.getXMLForm(imposedPassagePoint, "imposedPassagePoint"));
        smartElement.setAttribute2("imposedPassagePointXEntered", imposedPassagePointXEntered);
        smartElement.setAttribute2("imposedPassagePointYEntered", imposedPassagePointYEntered);
        smartElement.setAttribute2("assignedSoilLayer", Tools.indexOf(Project.getProject().getSoilLayers(), assignedSoilLayer));
        smartElement.setAttribute2("substratumAssigned", substratumAssigned);
        smartElement.addContent2(XMLUtils.getXMLForm(startPoint, "startPoint"));
        smartElement.setAttribute2("startPointXEntered", startPointXEntered);
        smartElement.setAttribute2("startPointYEntered", startPointYEntered);
        smartElement.setAttribute2("xIncrement", xIncrement);
        smartElement.setAttribute2("xIncrementEnabled", xIncrementEnabled);
        smartElement.setAttribute2("yIncrement", yIncrement);
        smartElement.setAttribute2("yIncrementEnabled", yIncrementEnabled);
        smartElement.setAttribute2("angleAlongX", angleAlongX);
        smartElement.setAttribute2("angleAlongY", angleAlongY);
        smartElement.setAttribute2("xCentersCount", xCentersCount);
        smartElement.setAttribute2("xCentersCountEnabled", xCentersCountEnabled);
        smartElement.setAttribute2("yCentersCount", yCentersCount);
        smartElement.setAttribute2("yCentersCountEnabled", yCentersCountEnabled);
        smartElement.setAttribute2("incrementsOnRadiusCount", incrementsOnRadiusCount);
        smartElement.setAttribute2("incrementsOnRadiusCountEnabled", incrementsOnRadiusCountEnabled);
        // The points are written in list order as repeated polygonalSurfacePoint children, so
        // their order is preserved for the abscissa check after reloading.
        for (PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints) {
            smartElement.addContent2(polygonalSurfacePoint, "polygonalSurfacePoint");
        }
        smartElement.addContent2(XMLUtils.getXMLForm(leftInputIntervalPoint, "leftInputIntervalPoint"));
        smartElement.setAttribute2("leftInputIntervalPointXEntered", leftInputIntervalPointXEntered);
        smartElement.setAttribute2("leftInputIntervalPointYEntered", leftInputIntervalPointYEntered);
        smartElement.addContent2(XMLUtils.getXMLForm(rightInputIntervalPoint, "rightInputIntervalPoint"));
        smartElement.setAttribute2("rightInputIntervalPointXEntered", rightInputIntervalPointXEntered);
        smartElement.setAttribute2("rightInputIntervalPointYEntered", rightInputIntervalPointYEntered);
        smartElement.addContent2(XMLUtils.getXMLForm(leftOutputIntervalPoint, "leftOutputIntervalPoint"));
        smartElement.setAttribute2("leftOutputIntervalPointXEntered", leftOutputIntervalPointXEntered);
        smartElement.setAttribute2("leftOutputIntervalPointYEntered", leftOutputIntervalPointYEntered);
        smartElement.addContent2(XMLUtils.getXMLForm(rightOutputIntervalPoint, "rightOutputIntervalPoint"));
        smartElement.setAttribute2("rightOutputIntervalPointXEntered", rightOutputIntervalPointXEntered);
        smartElement.setAttribute2("rightOutputIntervalPointYEntered", rightOutputIntervalPointYEntered);
        smartElement.setAttribute2("inputIntervalDivisionsCount", inputIntervalDivisionsCount);
        smartElement.setAttribute2("inputIntervalDivisionsCountEnabled", inputIntervalDivisionsCountEnabled);
        smartElement.setAttribute2("outputIntervalDivisionsCount", outputIntervalDivisionsCount);
        smartElement.setAttribute2("outputIntervalDivisionsCountEnabled", outputIntervalDivisionsCountEnabled);
        smartElement.setAttribute2("concavityDirection", concavityDirection);
        smartElement.setAttribute2("accuracyOnRadius", accuracyOnRadius);
        smartElement.setAttribute2("scanType", scanType);
        smartElement.setAttribute2("centerAngle", centerAngle);
        smartElement.setAttribute2("centerAngleEnabled", centerAngleEnabled);
        smartElement.setAttribute2("xf", xf);
        smartElement.setAttribute2("slicesCount", slicesCount);
        smartElement.setAttribute2("tgAlphaExponent", tgAlphaExponent);
        smartElement.setAttribute2("discretization", discretization);
        // Each condition is added as a soilLayerCondition child in list order, and the relation
        // that combines them follows as an attribute.
        for (SoilLayerCondition soilLayerCondition : soilLayerConditions) {
            smartElement.addContent2(soilLayerCondition, "soilLayerCondition");
        }
        smartElement.setAttribute2("soilLayerConditionRelation", soilLayerConditionRelation);
        smartElement.setAttribute2("showAllFailureSurfaces", showAllFailureSurfaces);
        smartElement.setAttribute2("inferiorBoundEnabled", inferiorBoundEnabled);
        smartElement.setAttribute2("inferiorBoundFValue", inferiorBoundFValue);
        smartElement.setAttribute2("superiorBoundEnabled", superiorBoundEnabled);
        smartElement.setAttribute2("superiorBoundFValue", superiorBoundFValue);
        smartElement.setAttribute2("isovalueVisible", isovalueVisible);
        smartElement.setAttribute2("gradientMode", gradientMode);
        smartElement.setAttribute2("isovalueFMin", isovalueFMin);
        smartElement.setAttribute2("isovalueFMax", isovalueFMax);
        // Comments are written as children, one per entry, after all the display settings.
        for (Comment comment : comments) {
            smartElement.addContent2(comment, "comment");
        }
        // These three fields are declared below the method, and Java lets the method read them
        // because field order does not matter for instance members.
        smartElement.setAttribute2("spimpr", spimpr);
        smartElement.setAttribute2("ncmax", ncmax);
        smartElement.setAttribute2("nexter", nexter);
        return smartElement;
    }

    /**
     * Adjacent abscissae are compared with a strict greater-than, so equal neighbours pass.
     * Abscissae 0, 2, 2, 5 give true, while 0, 3, 1 fail when i is 2 because 3 > 1. An empty or
     * single-point list skips the loop and returns true.
     */
    public boolean arePolygonalSurfacePointAbscissaeIncreasing() {
        for (int i = 1; i < polygonalSurfacePoints.size(); i++) {
            if (polygonalSurfacePoints.get(i - 1).getX() > polygonalSurfacePoints.get(i).getX()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the blocks for the requested kind and returns a print item wrapping the laid-out
     * pages. It returns null when the slice print is asked for under YIELD_DESIGN, or when the
     * argument matches no branch, for example null.
     */
    @Override
    public PrintItem getPrintItem(SituationPrintType argument) {
        // Blocks are added strictly in print order; Page.layoutDataPageBlocks receives them as one
        // list after all branches finish.
        SmartList<Block> blocks = new SmartList<>();
        if (argument == SituationPrintType.DATA) {
            // Each branch starts its running height at 42 and passes 945 on every increment.
            // spaceLeft is 945 minus the height reached just before a table is added.
            int totalHeight = 42;
            int spaceLeft = 0;
            // Phase name
            TextBlock textBlock = new TextBlock("nom_de_la_phase", getStage().getName());
            blocks.add(textBlock);
            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            // Situation name
            textBlock = new TextBlock("nom_de_la_situation", getName());
            blocks.add(textBlock);
            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            // Calculation method
            textBlock = new TextBlock("methode_calcul_situation", calculationMethod.toString());
            blocks.add(textBlock);
            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            // Method-specific parameter
            switch (calculationMethod) {
                case PERTURBATIONS:
                    textBlock = new TextBlock("exposant_tangeant_alpha_situation", tgAlphaExponent.toString());
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                    break;
                case YIELD_DESIGN:
                    String value;
                    // Every numeric value in this method is formatted with valueToString, which
                    // declares ParseException. On failure the text "#" is printed instead of
                    // aborting the whole print.
                    try {
                        value = GUIFactory.DECIMAL_FORMATTER_000.valueToString(xf);
                    } catch (ParseException ex) {
                        value = "#";
                    }
                    textBlock = new TextBlock("xf", value);
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                    break;
            }
            // Safety factor set
            textBlock = new TextBlock("ponderation_pour_situation", safetyFactorSet == null ? Resource.getLabel("pas_de_ponderation") : safetyFactorSet.getName());
            blocks.add(textBlock);
            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            if (safetyFactorSet != null) {
                // The remaining space is divided by 15 with integer division before being passed
                // to the table truncation. For example a height of 300 gives 645 / 15 = 43, and a
                // height of 940 gives 5 / 15 = 0.
                spaceLeft = 945 - totalHeight;
                // The safety factor table may come back as several blocks. Each is added and
                // counted so later tables see the reduced space.
                for (Block block : TableBlock.truncateTableBlocks("detail_coefficients_partiels", new SafetyFactorSetTableModel(safetyFactorSet), 58, spaceLeft / 15)) {
                    blocks.add(block);
                    totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                }
            }
            // Failure surface type
            if (calculationMethod.equals(CalculationMethod.YIELD_DESIGN)) {
                textBlock = new TextBlock("type_de_surface_de_rupture", Resource.getLabel("spirale_logarithm"));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            } else {
                textBlock = new TextBlock("type_de_surface_de_rupture", this.failureSurfaceType.toString());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            }
            // The non-yield-design path prints the search parameters for the chosen surface type
            // and then the slice count. The else path prints the yield-design intervals and spiral
            // settings.
            if (!calculationMethod.equals(CalculationMethod.YIELD_DESIGN)) {
                String valueString;
                switch (failureSurfaceType) {
                    // The automatic search prints the interval count, radius increment, emergence
                    // limit and search type, without the grid lines used by the manual search.
                    case AUTOMATIC_CIRCULAR_SURFACE:
                        // Elements specific to automatic calculation
                        // Number of divisions for automatic calculation
                        textBlock = new TextBlock("nombre_decoupage_automatique", Integer.toString(intervalsCount));
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        try {
                            valueString = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(incrementOnRadius);
                        } catch (ParseException ex) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("increment_rayon_tip", valueString);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        try {
                            valueString = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(limitEmergenceAbscissa);
                        } catch (ParseException ex) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("abscisse_emergence_limite", valueString);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Type of circular search
                        textBlock = new TextBlock("type_recherche", circularSearchType.toString());
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Imposed passage point
                        if (circularSearchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT)) {
                            String x;
                            try {
                                x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(imposedPassagePoint.getX());
                            } catch (ParseException ex) {
                                x = "#";
                            }
                            String y;
                            try {
                                y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(imposedPassagePoint.getY());
                            } catch (ParseException ex) {
                                y = "#";
                            }
                            textBlock = new TextBlock(CircularSearchType.IMPOSED_PASSAGE_POINT.toString(), "X= " + x + "; Y= " + y);
                            blocks.add(textBlock);
                            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        } else if (circularSearchType.equals(CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)) {
                            // Soil layer under which search will be made
                            if (substratumAssigned) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", Resource.getLabel("substratum"));
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            } else if (assignedSoilLayer == null) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", "-");
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            } else {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", assignedSoilLayer.getName());
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            }
                        }
                        break;
                    // The manual search repeats the automatic lines and adds the grid origin,
                    // increments, angles, center counts and radius increment count.
                    case MANUAL_CIRCULAR_SURFACE:
                        // Manual search parameters
                        // Starting point
                        String x;
                        // x and y are reused below for the increments, the angles and the passage
                        // point. Each pair is reassigned before its own block is built.
                        try {
                            x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(startPoint.getX());
                        } catch (ParseException ex) {
                            x = "#";
                        }
                        String y;
                        try {
                            y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(startPoint.getY());
                        } catch (ParseException ex) {
                            y = "#";
                        }
                        textBlock = new TextBlock("origine_quadrillage_manuel", "X= " + x + "; Y= " + y);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Increment of the grid
                        try {
                            x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(xIncrement);
                        } catch (ParseException ex) {
                            x = "#";
                        }
                        try {
                            y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(yIncrement);
                        } catch (ParseException ex) {
                            y = "#";
                        }
                        textBlock = new TextBlock("increment", "X= " + x + "; Y= " + y);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Angle of the grid with respect on X and Y axes
                        try {
                            x = ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(angleAlongX);
                        } catch (ParseException ex) {
                            x = "#";
                        }
                        try {
                            y = ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(angleAlongY);
                        } catch (ParseException ex) {
                            y = "#";
                        }
                        // The grid angles are printed on one line labelled horizontal and
                        // vertical, using the angle formatter rather than the meter formatter.
                        textBlock = new TextBlock("angle_maillage_par_rapport", Resource.getLabel("horizontale") + "= " + x + "; " + Resource.getLabel("verticale") + "= " + y);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Number of centers (along X and Y axes of the grid)
                        textBlock = new TextBlock("nombre_centre", Resource.getLabel("en_x") + "= " + Integer.toString(xCentersCount) + "; " + Resource.getLabel("en_y") + "= " + Integer.toString(yCentersCount));
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Increment on radius
                        try {
                            valueString = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(incrementOnRadius);
                        } catch (ParseException ex) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("increment_rayon_tip", valueString);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Number of radius increments
                        textBlock = new TextBlock("nombre_increment_rayon_tip", Integer.toString(incrementsOnRadiusCount));
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Limit emergence abscissa
                        try {
                            valueString = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(limitEmergenceAbscissa);
                        } catch (ParseException ex) {
                            valueString = "#";
                        }
                        textBlock = new TextBlock("abscisse_emergence_limite", valueString);
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Type of circular search
                        textBlock = new TextBlock("type_recherche", circularSearchType.toString());
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        // Same passage-point and tangent-layer rules as the automatic search
                        // above.
                        if (circularSearchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT)) {
                            // Imposed passage point
                            try {
                                x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(imposedPassagePoint.getX());
                            } catch (ParseException ex) {
                                x = "#";
                            }
                            try {
                                y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(imposedPassagePoint.getY());
                            } catch (ParseException ex) {
                                y = "#";
                            }
                            textBlock = new TextBlock(CircularSearchType.IMPOSED_PASSAGE_POINT.toString(), "X= " + x + "; Y= " + y);
                            blocks.add(textBlock);
                            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        } else if (circularSearchType.equals(CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)) {
                            if (substratumAssigned) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", Resource.getLabel("substratum"));
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            } else if (assignedSoilLayer == null) {
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", "-");
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            } else {
                                // Assigned soil layer
                                textBlock = new TextBlock("cercle_tangeant_a_la_couche", assignedSoilLayer.getName());
                                blocks.add(textBlock);
                                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                            }
                        }
                        break;
                    // The polygonal surface prints no search parameters, only the point table
                    // built from this situation.
                    case POLYGONAL_SURFACE:
                        // Polygonal surface table
                        spaceLeft = 945 - totalHeight;
                        for (Block block : TableBlock.truncateTableBlocks("surface_rupture_quelconque", new PolygonalSurfaceTableModel(this), 58, spaceLeft / 15)) {
                            blocks.add(block);
                            totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                        }
                        break;
                }
                // Number of slices
                textBlock = new TextBlock("nombre_tranche", Integer.toString(slicesCount));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            } else {
                // Adding intervals in yield design
                // Definition of an interval in the input
                TitleBlock titleBlock = new TitleBlock("intervalle_entree_non_html", false, 10);
                blocks.add(titleBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                String x;
                try {
                    x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(leftInputIntervalPoint.getX());
                } catch (ParseException ex) {
                    x = "#";
                }
                String y;
                try {
                    y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(leftInputIntervalPoint.getY());
                } catch (ParseException ex) {
                    y = "#";
                }
                textBlock = new TextBlock("point_gauche_avec_espace", "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                try {
                    x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(rightInputIntervalPoint.getX());
                } catch (ParseException ex) {
                    x = "#";
                }
                try {
                    y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(rightInputIntervalPoint.getY());
                } catch (ParseException ex) {
                    y = "#";
                }
                textBlock = new TextBlock("point_droite_avec_espace", "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                textBlock = new TextBlock("nombre_decoupage_avec_espace", Integer.toString(inputIntervalDivisionsCount));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Define an interval in the output
                titleBlock = new TitleBlock("intervalle_sortie_non_html", false, 10);
                blocks.add(titleBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                try {
                    x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(leftOutputIntervalPoint.getX());
                } catch (ParseException ex) {
                    x = "#";
                }
                try {
                    y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(leftOutputIntervalPoint.getY());
                } catch (ParseException ex) {
                    y = "#";
                }
                textBlock = new TextBlock("point_gauche_avec_espace", "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                try {
                    x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(rightOutputIntervalPoint.getX());
                } catch (ParseException ex) {
                    x = "#";
                }
                try {
                    y = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(rightOutputIntervalPoint.getY());
                } catch (ParseException ex) {
                    y = "#";
                }
                textBlock = new TextBlock("point_droite_avec_espace", "X= " + x + "; Y= " + y);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                textBlock = new TextBlock("nombre_decoupage_avec_espace", Integer.toString(outputIntervalDivisionsCount));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Information specific to yield design
                // Spiral concavity
                textBlock = new TextBlock("spirales", concavityDirection.toString());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Exploration type
                textBlock = new TextBlock("exploration", scanType.toString());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Accuracy on radius
                try {
                    x = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(accuracyOnRadius);
                } catch (ParseException ex) {
                    x = "#";
                }
                textBlock = new TextBlock("precision_sur_rayon", x);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Angle at the center for single spiral calculation
                if (scanType.equals(ScanType.SINGLE_SPIRAL)) {
                    try {
                        x = ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER.valueToString(centerAngle);
                    } catch (ParseException ex) {
                        x = "#";
                    }
                    textBlock = new TextBlock("angle_au_centre_pas_unite", x);
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                }
                // Surface discretization
                textBlock = new TextBlock("discretisation", Integer.toString(discretization));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            }
            // Seismic calculation elements
            textBlock = new TextBlock("seismic_tip", seismicCharacteristicsDefined ? Resource.getLabel("oui") : Resource.getLabel("non"));
            blocks.add(textBlock);
            totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            if (seismicCharacteristicsDefined) {
                String h;
                try {
                    h = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(ahgCoefficient);
                } catch (ParseException ex) {
                    h = "#";
                }
                String v;
                try {
                    v = ProjectPropertyPanel.METER_DECIMAL_FORMATTER.valueToString(avgCoefficient);
                } catch (ParseException ex) {
                    v = "#";
                }
                // Horizontal seismic coefficient
                textBlock = new TextBlock("coeff_accel_horizontal_avec_espace", h);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Vertical seismic coefficient
                textBlock = new TextBlock("coeff_accel_vertical_avec_espace", v);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            }
            // Soil layer conditions
            if (soilLayerConditions.size() > 0) {
                String aLineToPrint;
                String soilLayerConditionListString = "";
                for (int i = 0; i < soilLayerConditions.size(); i++) {
                    aLineToPrint = soilLayerConditions.get(i).getSoilLayerConditionType().toString();
                    aLineToPrint = aLineToPrint.concat(" " + Resource.getLabel("dans") + " ");
                    // A condition without a soil layer prints "-" in place of the layer name.
                    if (soilLayerConditions.get(i).getSoilLayer() == null) {
                        aLineToPrint = aLineToPrint.concat("-");
                    } else {
                        aLineToPrint = aLineToPrint.concat(soilLayerConditions.get(i).getSoilLayer().getName());
                    }
                    soilLayerConditionListString = soilLayerConditionListString.concat(aLineToPrint);
                    // The i + 1 check keeps the separator from being appended after the last
                    // condition.
                    if (i + 1 < soilLayerConditions.size()) {
                        soilLayerConditionListString = soilLayerConditionListString.concat("§" + getSoilLayerConditionRelation() + "§");
                    }
                }
                textBlock = new TextBlock("condition_passage_tip", soilLayerConditionListString);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
            }
            // Results are decoded on demand only when none are loaded and result files exist for
            // the current project. Any exception from the task dialog is logged as a warning and
            // the print continues.
            if (!areResultsLoaded()) {
                if (areResultFilesExisting(Project.getProject())) {
                    try {
                        new TaskDialog(false, false, new SimpleDecodingResultTask(Project.getProject(), this, false));
                    } catch (Exception ex) {
                        Common.getLogger().warn(ex.toString());
                    }
                }
            }
            // Loading is checked again, so the results section appears only if results are loaded
            // by this point. Otherwise the data print ends after the input parameters.
            if (areResultsLoaded()) {
                TitleBlock titleBlock = new TitleBlock(Resource.getLabel("resultat"), true, 10);
                blocks.add(titleBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                String totalFString;
                try {
                    // The minimal safety factor printed is the total factor of the critical
                    // failure surface, using the safety factor formatter.
                    totalFString = ProjectPropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER.valueToString(criticalFailureSurface.getTotalF());
                } catch (ParseException ex) {
                    totalFString = "#";
                }
                textBlock = new TextBlock("coefficient_de_securite_minimal", totalFString);
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Yield design repeats xf under the results title.
                if (calculationMethod.equals(CalculationMethod.YIELD_DESIGN)) {
                    String value;
                    try {
                        value = GUIFactory.DECIMAL_FORMATTER_000.valueToString(xf);
                    } catch (ParseException ex) {
                        value = "#";
                    }
                    textBlock = new TextBlock("XF= ", value);
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                }
                // Both circular types add the critical center text. Polygonal and other types add
                // nothing here, and there is no default branch.
                switch (failureSurfaceType) {
                    case AUTOMATIC_CIRCULAR_SURFACE:
                    case MANUAL_CIRCULAR_SURFACE:
                        textBlock = new TextBlock(Resource.getLabel("coordonne_centre_critique"), ReinforcementResultPanel.getDisplayItemForFailureSurface(getCriticalFailureSurface()));
                        blocks.add(textBlock);
                        totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                        break;
                }
            }

            // The title numbers situations from one. If Tools.indexOf returns 0 for the first
            // situation of the stage, the title ends in "1".
            String situationTitle = Resource.getLabel("donnees_situation") + " " + (Tools.indexOf(this.getStage().getSituations(), this) + 1);
            // The block list is laid out into data pages with this title, and the pages are
            // wrapped in a DataPrintItem.
            return new DataPrintItem(this, situationTitle, Page.layoutDataPageBlocks(this, blocks, 1, situationTitle));
        } else {
            // Each results print starts with a title, then the phase, situation and critical
            // surface lines, followed by one table.
            if (argument == SituationPrintType.RESULTS_BY_FAILURE_SURFACE) {
                int totalHeight = 42;
                int spaceLeft = 0;
                TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_surface_rupture", true, 12);
                blocks.add(titleBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                // Phase name
                TextBlock textBlock = new TextBlock("nom_de_la_phase", getStage().getName());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Situation name
                textBlock = new TextBlock("nom_de_la_situation", getName());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Critical surface
                textBlock = new TextBlock("surface_critique", ReinforcementResultPanel.getDisplayItemForFailureSurface(criticalFailureSurface));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // spaceLeft is taken once, before the table, and passed as spaceLeft / 15 like the
                // data tables.
                spaceLeft = 945 - totalHeight;
                // The first surface's class chooses the model: circles and polylines each have a
                // perturbation and a non-perturbation model. Logarithmic spirals have a single
                // yield-design model.
                if (failureSurfaces.getFirst() instanceof FailureCircle) {
                    if (calculationMethod.equals(CalculationMethod.PERTURBATIONS)) {
                        for (Block block : TableBlock.truncateTableBlocks("tableau_surface_circulaire", new SurfaceResultPanel.PerturbationCircularSurfaceTableModel(this), 58, spaceLeft / 15)) {
                            blocks.add(block);
                            totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                        }
                    } else {
                        for (Block block : TableBlock.truncateTableBlocks("tableau_surface_circulaire", new SurfaceResultPanel.NonPerturbationCircularSurfaceTableModel(this), 58, spaceLeft / 15)) {
                            blocks.add(block);
                            totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                        }
                    }
                } else if (failureSurfaces.getFirst() instanceof FailurePolyline) {
                    if (calculationMethod.equals(CalculationMethod.PERTURBATIONS)) {
                        for (Block block : TableBlock.truncateTableBlocks("tableau_surface_quelconque", new SurfaceResultPanel.PerturbationPolygonalSurfaceTableModel(this), 58, spaceLeft / 15)) {
                            blocks.add(block);
                            totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                        }
                    } else {
                        for (Block block : TableBlock.truncateTableBlocks("tableau_surface_quelconque", new SurfaceResultPanel.NonPerturbationPolygonalSurfaceTableModel(this), 58, spaceLeft / 15)) {
                            blocks.add(block);
                            totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                        }
                    }
                } else if (failureSurfaces.getFirst() instanceof LogarithmicFailureSpiral) {
                    for (Block block : TableBlock.truncateTableBlocks("tableau_surface_logarithmique", new SurfaceResultPanel.YieldDesignLogarithmicSurfaceTableModel(this), 58, spaceLeft / 15)) {
                        blocks.add(block);
                        totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                    }
                }
                // The pages are laid out under the by-surface title and wrapped in a
                // FailureSurfaceResultsPrintItem.
                return new FailureSurfaceResultsPrintItem(this, Resource.getLabel("par_surface_rupture"), Page.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("resultat_par_surface_impression")));
            } else if (argument == SituationPrintType.RESULTS_BY_REINFORCEMENTS) {
                int totalHeight = 42;
                int spaceLeft = 0;
                TitleBlock titleBlock = new TitleBlock(Resource.getLabel("effort_dans_les_renforcements"), true, 12);
                blocks.add(titleBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                // Phase name
                TextBlock textBlock = new TextBlock("nom_de_la_phase", getStage().getName());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Situation name
                textBlock = new TextBlock("nom_de_la_situation", getName());
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                // Critical surface
                textBlock = new TextBlock("surface_critique", ReinforcementResultPanel.getDisplayItemForFailureSurface(criticalFailureSurface));
                blocks.add(textBlock);
                totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                spaceLeft = 945 - totalHeight;
                // The table is titled with the critical surface's display text, and its rows come
                // from that surface's reinforcement stresses.
                for (Block block : TableBlock.truncateTableBlocks(ReinforcementResultPanel.getDisplayItemForFailureSurface(criticalFailureSurface), new ReinforcementResultTableModel(this, criticalFailureSurface.getReinforcementStresses()), 58, spaceLeft / 15)) {
                    blocks.add(block);
                    totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                }
                // The pages are laid out under the by-reinforcement title and wrapped in a
                // ReinforcementResultsPrintItem.
                return new ReinforcementResultsPrintItem(this, Resource.getLabel("par_renforcement"), Page.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("resultat_par_renforcement_impression")));
            } else if (argument == SituationPrintType.RESULTS_BY_SLICE) {
                // Under YIELD_DESIGN this test fails, no slice print is built, and execution
                // reaches the null return.
                if (calculationMethod != CalculationMethod.YIELD_DESIGN) {
                    int totalHeight = 42;
                    int spaceLeft = 0;
                    TitleBlock titleBlock = new TitleBlock("resultat_detaille_par_tranche", true, 12);
                    blocks.add(titleBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(), 945);
                    // Phase name
                    TextBlock textBlock = new TextBlock("nom_de_la_phase", getStage().getName());
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                    // Situation name
                    textBlock = new TextBlock("nom_de_la_situation", getName());
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                    // Critical surface
                    textBlock = new TextBlock("surface_critique", ReinforcementResultPanel.getDisplayItemForFailureSurface(criticalFailureSurface));
                    blocks.add(textBlock);
                    totalHeight = Project.incrementTotalHeight(totalHeight, textBlock.getHeight(), 945);
                    spaceLeft = 945 - totalHeight;
                    // The critical surface is cast to SimpleFailureSurface to read its slices. The
                    // table is titled with that surface's display text.
                    for (Block block : TableBlock.truncateTableBlocks(ReinforcementResultPanel.getDisplayItemForFailureSurface(criticalFailureSurface), new SliceResultPanel.SliceResultTableModel(((SimpleFailureSurface) criticalFailureSurface).getSlices()), 58, spaceLeft / 15)) {
                        blocks.add(block);
                        totalHeight = Project.incrementTotalHeight(totalHeight, block.getHeight(), 945);
                    }
                    // The pages are laid out under the by-slice title and wrapped in a
                    // SliceResultsPrintItem.
                    return new SliceResultsPrintItem(this, Resource.getLabel("par_tranche"), Page.layoutDataPageBlocks(this, blocks, 1, Resource.getLabel("resultat_par_tranche_impression")));
                }
            }
        }
        // Reached only for a yield-design slice request or an argument matching no print kind.
        return null;
    }

    /**
     * Stateless reader: all context comes from the ReferencesPackager, and each call returns a new
     * Situation.
     */
    public static class SituationImporter implements XMLExportable2.XMLImporter2<Situation> {

        @Override
        public Situation readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            // The cast assumes the caller registered a Project under "project". The project is
            // needed below to turn stored indices back into SafetyFactorSet and SoilLayer objects.
            Project project = (Project) referencesPackager.getReference("project");
            // Only name, serial, stage and calculation method go through the constructor. Every
            // other field is assigned directly, which the nested class can do because it has
            // access to the private fields.
            Situation situation = new Situation(
                    smartElement.getAttributeValue2("name"),
                    smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "serial"),
                    (Stage) referencesPackager.getReference("stage"),
                    smartElement.getAttributeValue2(CalculationMethod.class, "calculationMethod"));
            // "safetyFactorSet" is read first, and the value of "safetyFactorsSet" is its default.
            // The default expression is always evaluated before the call. So an element carrying
            // only safetyFactorsSet="2" gives index 2.
            int index = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "safetyFactorSet",
                    smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "safetyFactorsSet"));
            // Any index of -1 or below means no set, and the field is set to null explicitly. Zero
            // or more is passed to project.getSafetyFactorSet without an upper range check here.
            if (index > -1) {
                situation.safetyFactorSet = project.getSafetyFactorSet(index);
            } else {
                situation.safetyFactorSet = null;
            }
            situation.seismicCharacteristicsDefined = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "seismicCharacteristicsDefined");
            situation.ahgCoefficient = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "ahgCoefficient");
            situation.avgCoefficient = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "avgCoefficient");
            situation.failureSurfaceType = smartElement.getAttributeValue2(FailureSurfaceType.class, "failureSurfaceType");
            situation.intervalsCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "intervalsCount");
            situation.incrementOnRadius = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "incrementOnRadius");
            situation.incrementOnRadiusEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "incrementOnRadiusEnabled");
            situation.limitEmergenceAbscissa = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "limitEmergenceAbscissa");
            situation.limitEmergenceAbscissaEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "limitEmergenceAbscissaEnabled");
            // The search type comes from "circularSearchType" when that attribute exists,
            // otherwise from "automaticCircularSearchType". Either name fills the same field.
            if (smartElement.attributeExists2("circularSearchType")) {
                situation.circularSearchType = smartElement.getAttributeValue2(CircularSearchType.class, "circularSearchType");
            } else {
                situation.circularSearchType = smartElement.getAttributeValue2(CircularSearchType.class, "automaticCircularSearchType");
            }
            // The point field is final, so the coordinates read from the child element are copied
            // into the existing Point2D with setLocation instead of replacing the object.
            situation.imposedPassagePoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("imposedPassagePoint")));
            // A single "imposedPassagePointEnabled" flag, when present, is copied to both X and Y
            // entered flags through the chained assignment. For example, "true" sets both to true.
            // Without it, the separate X and Y attributes are read.
            if (smartElement.attributeExists2("imposedPassagePointEnabled")) {
                situation.imposedPassagePointXEntered = situation.imposedPassagePointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "imposedPassagePointEnabled");
            } else {
                situation.imposedPassagePointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "imposedPassagePointXEntered");
                situation.imposedPassagePointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "imposedPassagePointYEntered");
            }
            // The index variable is reused. Unlike the safety factor set, there is no else branch,
            // so an index of -1 or below leaves assignedSoilLayer at whatever value the
            // constructor gave it.
            index = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "assignedSoilLayer");
            if (index > -1) {
                situation.assignedSoilLayer = project.getSoilLayer(index);
            }
            situation.substratumAssigned = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "substratumAssigned");
            // Same pattern as the imposed passage point: the coordinates are copied into the final
            // point, then either a combined enabled flag or separate X and Y entered flags are
            // read.
            situation.startPoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("startPoint")));
            if (smartElement.attributeExists2("startPointEnabled")) {
                situation.startPointXEntered = situation.startPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "startPointEnabled");
            } else {
                situation.startPointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "startPointXEntered");
                situation.startPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "startPointYEntered");
            }
            situation.xIncrement = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "xIncrement");
            situation.xIncrementEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "xIncrementEnabled");
            situation.yIncrement = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "yIncrement");
            situation.yIncrementEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "yIncrementEnabled");
            situation.angleAlongX = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angleAlongX");
            situation.angleAlongY = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angleAlongY");
            situation.xCentersCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "xCentersCount");
            situation.xCentersCountEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "xCentersCountEnabled");
            situation.yCentersCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "yCentersCount");
            situation.yCentersCountEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "yCentersCountEnabled");
            // "incrementsOnRadiusCount" is read with the value of "radiusIncrementsCount" as its
            // default, the same fallback scheme used for the safety factor set index.
            situation.incrementsOnRadiusCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "incrementsOnRadiusCount", smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "radiusIncrementsCount"));
            situation.incrementsOnRadiusCountEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "incrementsOnRadiusCountEnabled");
            // Register the situation so that child elements can reference it
            referencesPackager.addReference("situation", situation);
            // These points are read only after the situation is registered above, so each
            // PolygonalSurfacePoint reader can resolve "situation". They are appended in the order
            // the child elements are returned.
            for (SmartElement polygonalSurfacePointSmartElement : smartElement.getChildren2("polygonalSurfacePoint")) {
                situation.polygonalSurfacePoints.add(
                        XMLUtils.readObjectFrom(PolygonalSurfacePoint.class, polygonalSurfacePointSmartElement, referencesPackager));
            }
            // Each of the four interval points, left and right for input and output, is handled
            // like the imposed passage point. A combined "...Enabled" attribute wins over the
            // separate X and Y entered attributes when it exists.
            situation.leftInputIntervalPoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("leftInputIntervalPoint")));
            if (smartElement.attributeExists2("leftInputIntervalPointEnabled")) {
                situation.leftInputIntervalPointXEntered =
                        situation.leftInputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftInputIntervalPointEnabled");
            } else {
                situation.leftInputIntervalPointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftInputIntervalPointXEntered");
                situation.leftInputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftInputIntervalPointYEntered");
            }
            situation.rightInputIntervalPoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("rightInputIntervalPoint")));
            if (smartElement.attributeExists2("rightInputIntervalPointEnabled")) {
                situation.rightInputIntervalPointXEntered =
                        situation.rightInputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightInputIntervalPointEnabled");
            } else {
                situation.rightInputIntervalPointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightInputIntervalPointXEntered");
                situation.rightInputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightInputIntervalPointYEntered");
            }
            situation.leftOutputIntervalPoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("leftOutputIntervalPoint")));
            if (smartElement.attributeExists2("leftOutputIntervalPointEnabled")) {
                situation.leftOutputIntervalPointXEntered =
                        situation.leftOutputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftOutputIntervalPointEnabled");
            } else {
                situation.leftOutputIntervalPointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftOutputIntervalPointXEntered");
                situation.leftOutputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "leftOutputIntervalPointYEntered");
            }
            situation.rightOutputIntervalPoint.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("rightOutputIntervalPoint")));
            if (smartElement.attributeExists2("rightOutputIntervalPointEnabled")) {
                situation.rightOutputIntervalPointXEntered =
                        situation.rightOutputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightOutputIntervalPointEnabled");
            } else {
                situation.rightOutputIntervalPointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightOutputIntervalPointXEntered");
                situation.rightOutputIntervalPointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rightOutputIntervalPointYEntered");
            }
            situation.inputIntervalDivisionsCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "inputIntervalDivisionsCount");
            situation.inputIntervalDivisionsCountEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "inputIntervalDivisionsCountEnabled");
            situation.outputIntervalDivisionsCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "outputIntervalDivisionsCount");
            situation.outputIntervalDivisionsCountEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "outputIntervalDivisionsCountEnabled");
            situation.concavityDirection = smartElement.getAttributeValue2(ConcavityDirection.class, "concavityDirection");
            situation.accuracyOnRadius = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "accuracyOnRadius");
            situation.scanType = smartElement.getAttributeValue2(ScanType.class, "scanType");
            // centerAngle has an explicit default of 0.0 for elements that lack the attribute. The
            // enabled flag on the next line has no default.
            situation.centerAngle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "centerAngle", 0.0D);
            situation.centerAngleEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "centerAngleEnabled");
            situation.xf = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "xf");
            situation.slicesCount = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "slicesCount");
            situation.tgAlphaExponent = smartElement.getAttributeValue2(TgAlphaExponent.class, "tgAlphaExponent");
            situation.discretization = smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "discretization");
            // Soil layer conditions are also read after the "situation" registration, so their
            // readers can look the situation up. They are appended in document order.
            for (SmartElement soilLayerConditionSmartElement : smartElement.getChildren2("soilLayerCondition")) {
                situation.soilLayerConditions.add(XMLUtils.readObjectFrom(SoilLayerCondition.class, soilLayerConditionSmartElement, referencesPackager));
            }
            // "soilLayerConditionRelation" is read first, and "soilLayerConditionsRelation"
            // supplies the default value.
            situation.soilLayerConditionRelation = smartElement.getAttributeValue2(SoilLayerConditionRelation.class, "soilLayerConditionRelation",
                    (smartElement.getAttributeValue2(SoilLayerConditionRelation.class, "soilLayerConditionsRelation")));
            // The display settings from here down all carry defaults. Flags default to false, and
            // both bound pairs default to 1.0 for the lower value and 2.0 for the upper one. An
            // element without them still loads with a 1.0 to 2.0 range.
            situation.showAllFailureSurfaces = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "showAllFailureSurfaces", Boolean.FALSE);
            situation.inferiorBoundEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "inferiorBoundEnabled", Boolean.FALSE);
            situation.inferiorBoundFValue = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "inferiorBoundFValue", 1.0D);
            situation.superiorBoundEnabled = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "superiorBoundEnabled", Boolean.FALSE);
            situation.superiorBoundFValue = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "superiorBoundFValue", 2.0D);
            situation.isovalueVisible = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "isovalueVisible", Boolean.FALSE);
            situation.gradientMode = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "gradientMode", Boolean.FALSE);
            situation.isovalueFMin = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "isovalueFMin", 1.0D);
            situation.isovalueFMax = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "isovalueFMax", 2.0D);
            // Register the situation as commentable so that its comments can reference it
            referencesPackager.addReference("commentable", situation);
            // Comments are read only after the "commentable" registration above, so each Comment
            // reader can resolve its owner.
            for (SmartElement commentSmartElement : smartElement.getChildren2("comment")) {
                situation.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
            }
            // These three values are read last and each has its own default: 2.0, 10.0 and 1.0.
            situation.spimpr = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "spimpr", 2.0D);
            situation.ncmax = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "ncmax", 10.0D);
            situation.nexter = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "nexter", 1.0D);
            // The returned situation is already registered in the packager under both "situation"
            // and "commentable".
            return situation;
        }
    }

  public class PolygonalSurfacePoint extends AbstractPoint implements XMLExportable2<PolygonalSurfacePoint, PolygonalSurfacePointImporter> {

    private double porePressure;
    private PolygonalSurfacePointMovement<?> movement;

    /**
     * Leaves x and y at the values AbstractPoint gives them; the importer fills them in afterwards
     * by direct field access.
     */
    public PolygonalSurfacePoint() {
      this.porePressure = 0;
      this.movement = new StationaryMovement();
    }

    public PolygonalSurfacePoint(double x, double y, double porePressure) {
      super(x, y);
      this.porePressure = porePressure;
      this.movement = new StationaryMovement();
    }

    public double getPorePressure() {
      return porePressure;
    }

    public void setPorePressure(double porePressure) {
      // The project is marked modified only when the value actually changes, and the flag is
      // raised before the field is updated.
      if (this.porePressure != porePressure) {
        Project.getProject().setAsModified(this);
      }
      this.porePressure = porePressure;
    }

    public PolygonalSurfacePointMovement<?> getMovement() {
      return movement;
    }

    public void setMovement(PolygonalSurfacePointMovement<?> movement) {
      // Null is rejected, so movement is never null and paint, isValid and export can call it
      // without a check.
      if (movement == null) {
        throw new IllegalArgumentException("Movement must be not null");
      }
      // The comparison is by reference, so a distinct but identical movement still marks the
      // project as modified.
      if (this.movement != movement) {
        Project.getProject().setAsModified(this);
      }
      this.movement = movement;
    }

    @Override
    public String getName() {
      // Built from two resource labels, this point's index in the enclosing list and the situation
      // name.
      return Resource.getLabel("point_polygonal") + " " + polygonalSurfacePoints.indexOf(this) + " " + Resource.getLabel("de") + " " + Situation.this.getName();
    }

    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();
      // A point counts as selected only if it is the exact object the rules hold as the selected
      // paintable.
      boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);
      if (selected) {
        // Si está seleccionado
        g2d.setColor(Color.RED);
        // Each location gets a filled dot 2/zoomFactor across, centred by subtracting
        // 1/zoomFactor. The y is negated, as in every drawing call here. For example, at zoom 2
        // the dot is 1 model unit wide.
        for (Point2D point : movement.getAllLocations()) {
          g2d.fill(new Ellipse2D.Double(point.getX() - 1.0 / zoomFactor, -point.getY() - 1.0 / zoomFactor, 2.0 / zoomFactor, 2.0 / zoomFactor));
        }
        // The dashed ring (dash 3, gap 2.4) has radius 8/zoomFactor and sits outside a solid ring
        // of radius 5/zoomFactor, both in red. At zoom 4 these radii are 2 and 1.25 model units.
        g2d.setStroke(new AdaptiveStroke(1.8f, 0, 2, 20.0f, new float[] { 3, 2.4f }, 0.0f, true, graphicalRules));
        g2d.draw(new Ellipse2D.Double(x - 8.0 / zoomFactor, -y - 8.0 / zoomFactor, 16.0 / zoomFactor, 16.0 / zoomFactor));
        g2d.setStroke(new AdaptiveStroke(1.8f, graphicalRules));
        g2d.draw(new Ellipse2D.Double(x - 5.0 / zoomFactor, -y - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor));
      } else {
        // Si no
        g2d.setColor(Color.BLACK);
        for (Point2D point : movement.getAllLocations()) {
          g2d.fill(new Ellipse2D.Double(point.getX() - 1.0 / zoomFactor, -point.getY() - 1.0 / zoomFactor, 2.0 / zoomFactor, 2.0 / zoomFactor));
        }
        // The unselected case draws only the solid inner ring, in the lighter cyan colour, with no
        // dashed outer ring.
        g2d.setStroke(new AdaptiveStroke(1.8f, graphicalRules));
        g2d.setColor(POLYGONAL_SURFACE_POINT_COLOR);
        g2d.draw(new Ellipse2D.Double(x - 5.0 / zoomFactor, -y - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor));
      }
    }

    @Override
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
      return new GraphicalBounds(false);
    }

    @Override
    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();
      double geometryStep = Project.getProject().getSnapToGeometryStep();
      // The hit area is a circle of radius geometryStep/zoomFactor around (x, y). For example,
      // step 5 at zoom 2 gives a radius of 2.5 and a 5 by 5 bounding box.
      return new Ellipse2D.Double(x - geometryStep / zoomFactor, y - geometryStep / zoomFactor, 2 * geometryStep / zoomFactor, 2 * geometryStep / zoomFactor);
    }

    @Override
    public String getPrettyString() {
      String xString;
      // Each coordinate is formatted on its own, so if one fails to format only that field becomes
      // "#" and the other still prints.
      try {
        xString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(x);
      } catch (ParseException e) {
        xString = "#";
      }
      String yString;
      try {
        yString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(y);
      } catch (ParseException e) {
        yString = "#";
      }
      return "(x=" + xString + " y=" + yString + ")";
    }

    @Override
    public boolean isValid() {
      // Validity and the points to check come entirely from the current movement.
      return movement.isValid();
    }

    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
      return movement.getCheckPointsToCheck();
    }

    public SmartElement getXMLForm(String name) {
      SmartElement smartElement = new SmartElement(name);
      smartElement.setAttribute2("x", x);
      smartElement.setAttribute2("y", y);
      smartElement.setAttribute2("porePressure", porePressure);
      // The movement is written as a child named "movement"; PolygonalSurfacePointImporter looks
      // up exactly this child name.
      smartElement.addContent2(movement, "movement");
      return smartElement;
    }

    /**
     * M is the concrete subtype, so cloneMovement returns that type. Because a movement reads its
     * enclosing point's coordinates, a copy has to be created on the new point for it to follow
     * that point.
     */
    public abstract class PolygonalSurfacePointMovement<M extends PolygonalSurfacePointMovement> implements Checkable, XMLExportablePrototype2 {

      protected abstract M cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint);

      public abstract Point2D[] getAllLocations();

      public abstract int getLocationCount();

    }

    public class StationaryMovement extends PolygonalSurfacePointMovement<StationaryMovement> implements XMLExportable2<StationaryMovement, StationaryMovementImporter> {

      protected StationaryMovement cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint) {
        // A stationary movement carries no state, so the copy is simply a new instance bound to
        // the other point.
        return newEnclosingPolygonalSurfacePoint.new StationaryMovement();
      }

      @Override
      public Point2D[] getAllLocations() {
        // The single location is the enclosing point's current position, read at call time, so it
        // follows the point when it moves.
        return new Point2D[] { new Point2D.Double(getX(), getY()) };
      }

      @Override
      public int getLocationCount() {
        return 1;
      }

      public boolean isValid() {
        return true;
      }

      public Set<CheckPoint> getCheckPointsToCheck() {
        return new LinkedHashSet<CheckPoint>();
      }

      @Override
      public String getName() {
        return "";
      }

      public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        // This movementType text must match the string the point importer compares against.
        smartElement.setAttribute2("movementType", "StationaryMovement");
        return smartElement;
      }

    };

    public class LinearMovement extends PolygonalSurfacePointMovement<LinearMovement> implements XMLExportable2<LinearMovement, LinearMovementImporter> {

      /**
       * Distance between successive locations, in the same units as x and y.
       */
      private double increment;
      /**
       * Number of steps taken on each side of the point.
       */
      private int incrementCount;
      /**
       * Direction of the steps in degrees, converted to radians in getAllLocations.
       */
      private double angle;

      public LinearMovement() {
        this.increment = 1.0;
        this.incrementCount = 1;
        this.angle = 0.0;
      }

      public LinearMovement(double increment, int incrementCount, double angle) {
        this.increment = increment;
        this.incrementCount = incrementCount;
        this.angle = angle;
      }

      protected LinearMovement cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint) {
        return newEnclosingPolygonalSurfacePoint.new LinearMovement(increment, incrementCount, angle);
      }

      @Override
      public Point2D[] getAllLocations() {
        SmartList<Point2D> points = new SmartList<Point2D>();
        points.add(new Point2D.Double(getX(), getY()));
        // The degree-to-radian conversion turns one step into x and y offsets. For example,
        // increment 2 at angle 90 gives offsets of about (0, 2).
        double offsetX = increment * Math.cos(angle * Math.PI / 180.0);
        double offsetY = increment * Math.sin(angle * Math.PI / 180.0);
        // Forward steps are appended and backward steps are inserted at the front, so the result
        // runs from the farthest negative location to the farthest positive one. For the point
        // (0,0) with increment 1, angle 0 and count 2, the result is
        // (-2,0),(-1,0),(0,0),(1,0),(2,0). With a count of 0 the loop is skipped and only the
        // point itself remains.
        for (int i = 1; i <= incrementCount; i++) {
          points.add(new Point2D.Double(getX() + offsetX * i, getY() + offsetY * i));
          points.add(0, new Point2D.Double(getX() - offsetX * i, getY() - offsetY * i));
        }
        return points.toArray(new Point2D[points.size()]);
      }

      @Override
      public int getLocationCount() {
        // Matches the length of the array from getAllLocations: one centre location plus
        // incrementCount on each side.
        return 2 * incrementCount + 1;
      }

      public boolean isValid() {
        return true;
      }

      public Set<CheckPoint> getCheckPointsToCheck() {
        return new LinkedHashSet<CheckPoint>();
      }

      @Override
      public String getName() {
        return "";
      }

      public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        // These attribute names and types must match what LinearMovementImporter reads.
        smartElement.setAttribute2("movementType", "LinearMovement");
        smartElement.setAttribute2("increment", increment);
        smartElement.setAttribute2("incrementCount", incrementCount);
        smartElement.setAttribute2("angle", angle);
        return smartElement;
      }

    }

  }

  public static class PolygonalSurfacePointImporter implements XMLImporter2<PolygonalSurfacePoint> {

    public PolygonalSurfacePoint readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The point is created as an inner instance of the situation registered under "situation".
      // Its fields are then set directly rather than through the setters, so loading does not mark
      // the project as modified.
      PolygonalSurfacePoint polygonalSurfacePoint = ((Situation) referencesPackager.getReference("situation")).new PolygonalSurfacePoint();
      polygonalSurfacePoint.x = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
      polygonalSurfacePoint.y = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
      polygonalSurfacePoint.porePressure = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "porePressure");
      // The point has to be registered before its movement is read, because both movement
      // importers fetch "polygonalSurfacePoint" to create their inner instance.
      referencesPackager.addReference("polygonalSurfacePoint", polygonalSurfacePoint);
      SmartElement movementSmartElement = smartElement.getChild2("movement");
      // If there is no movement child, or its type is not recognised (which only logs a warning),
      // the point keeps the StationaryMovement its constructor created.
      if (movementSmartElement != null) {
        if (movementSmartElement.getAttributeValue2("movementType").equals("StationaryMovement")) {
          polygonalSurfacePoint.movement = (PolygonalSurfacePoint.PolygonalSurfacePointMovement<?>) XMLUtils.readObjectFrom(PolygonalSurfacePoint.StationaryMovement.class, movementSmartElement, referencesPackager);
        } else if (movementSmartElement.getAttributeValue2("movementType").equals("LinearMovement")) {
          polygonalSurfacePoint.movement = (PolygonalSurfacePoint.PolygonalSurfacePointMovement<?>) XMLUtils.readObjectFrom(PolygonalSurfacePoint.LinearMovement.class, movementSmartElement, referencesPackager);
        } else {
          Common.getLogger().warn("Unknown type of movement found (" + movementSmartElement.getAttributeValue2("movementType") + ")");
        }
      }
      return polygonalSurfacePoint;
    }

  };

  public static class StationaryMovementImporter implements XMLImporter2<PolygonalSurfacePoint.StationaryMovement> {

    public PolygonalSurfacePoint.StationaryMovement readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // Binds the new movement to whichever point was registered last under
      // "polygonalSurfacePoint".
      return ((PolygonalSurfacePoint) referencesPackager.getReference("polygonalSurfacePoint")).new StationaryMovement();
    }

  };

  public static class LinearMovementImporter implements XMLImporter2<PolygonalSurfacePoint.LinearMovement> {

    public PolygonalSurfacePoint.LinearMovement readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The default constructor's values are overwritten at once by the three attributes written
      // in LinearMovement.getXMLForm.
      PolygonalSurfacePoint.LinearMovement linearMovement = ((PolygonalSurfacePoint) referencesPackager.getReference("polygonalSurfacePoint")).new LinearMovement();
      linearMovement.increment = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "increment");
      linearMovement.incrementCount = (Integer) smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "incrementCount");
      linearMovement.angle = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
      return linearMovement;
    }

  };

  /**
   * An ordered sequence of at least two points. The array passed in is stored as given and
   * getPoints returns that same array, so changes made through either reference alter this
   * surface.
   */
  public class GeneticSurface implements XMLExportable2<GeneticSurface, GeneticSurfaceImporter> {

    private final Point2D[] points;

    public GeneticSurface(Point2D[] points) {
      if (points == null) {
        throw new IllegalArgumentException("Points must be not null");
      }
      if (points.length < 2) {
        throw new IllegalArgumentException("There must be at least 2 points to make a valid surface");
      }
      this.points = points;
    }

    public Point2D getPoint(int index) {
      return points[index];
    }

    public Point2D[] getPoints() {
      return points;
    }

    public int getPointCount() {
      return points.length;
    }

    public SmartElement getXMLForm(String name) {
      SmartElement smartElement = new SmartElement(name);
      // Points are written as "point" children in array order, and GeneticSurfaceImporter reads
      // them back in document order.
      for (Point2D point : points) {
        smartElement.addContent2(XMLUtils.getXMLForm(point, "point"));
      }
      return smartElement;
    }

  }

  public static GeneticSurface mutateGeneticSurface(GeneticSurface geneticSurface) {
    // TO-DO: implementar
    return geneticSurface;
  }

  public static GeneticSurface crossoverGeneticSurfaces(GeneticSurface geneticSurface1, GeneticSurface geneticSurface2) {
    // TO-DO: implementar
    return geneticSurface1;
  }

  public static class GeneticSurfaceImporter implements XMLImporter2<GeneticSurface> {

    public GeneticSurface readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The array is sized from the number of "point" children, so the surface keeps the same
      // point count and order as when it was exported.
      SmartElement[] children = smartElement.getChildren2("point");
      Point2D[] points = new Point2D[children.length];
      for (int i = 0; i < points.length; i++) {
        points[i] = XMLUtils.readPointFrom(children[i]);
      }
      // If fewer than two points are read, the constructor throws IllegalArgumentException, and
      // that exception propagates out of the import.
      return ((Situation) referencesPackager.getReference("situation")).new GeneticSurface(points);
    }

  };

  /**
   * Non-static, so it can reach the enclosing situation's list and name; instances must be created
   * through a Situation, as the importer does with the qualified new.
   */
  public class SoilLayerCondition implements Checkable, XMLExportable2<SoilLayerCondition, SoilLayerConditionImporter>
	{
		private SoilLayer soilLayer;
		private SoilLayerConditionType soilLayerConditionType;

		/**
		 * Starts with no layer, so isValid is false and a check point is reported until
		 * setSoilLayer is called.
		 */
		public SoilLayerCondition()
		{
			soilLayer = null;
			soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
		}

		/**
		 * A null soil layer is accepted here, but a null type is rejected, so the type is never
		 * null once constructed.
		 */
		public SoilLayerCondition(SoilLayer soilLayer, SoilLayerConditionType soilLayerConditionType)
		{
			this.soilLayer = soilLayer;
			
			if (soilLayerConditionType == null)
				throw new IllegalArgumentException("Soil layer condition type must be not null");
			
			this.soilLayerConditionType = soilLayerConditionType;
		}

		public SoilLayer getSoilLayer()
		{
			return soilLayer;
		}

		public void setSoilLayer(SoilLayer soilLayer)
		{
			// Compares references, so assigning the layer already held does not mark the project
			// as modified.
			if (this.soilLayer != soilLayer)
				Project.getProject().setAsModified(this);
				
			this.soilLayer = soilLayer;
		}

		public SoilLayerConditionType getSoilLayerConditionType()
		{
			return soilLayerConditionType;
		}

		public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType)
		{
			if (soilLayerConditionType == null)
				throw new IllegalArgumentException("Soil layer condition type must be not null");
			
			if (this.soilLayerConditionType != soilLayerConditionType)
				Project.getProject().setAsModified(this);
				
			this.soilLayerConditionType = soilLayerConditionType;
		}
		
    public String getName()
		{
			// The position used here is zero-based, while the check message below shows it
			// one-based.
			return Resource.getLabel("condition") + " " + soilLayerConditions.indexOf(this) + " " + Resource.getLabel("de") + " " + Situation.this.getName();
		}

		public boolean isValid()
		{
			return soilLayer != null;
		}
    
    public Set<CheckPoint> getCheckPointsToCheck()
    {
      Set<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();
			
			// Searches by identity rather than through equals, because equals is always false
			// while the layer is null, which is exactly this case.
			if (soilLayer == null)
			{
				int index = -1;
				for (int i=0;i<soilLayerConditions.size();i++)
				{
					if (soilLayerConditions.get(i) == this)
						index = i;
				}

				// Example: the third condition in the list gives index 2 and the message shows 3;
				// a condition not found in the list shows "?". The first argument is passed
				// through as the literal "%s".
				checkPoints.add(new CheckPoint(Situation.this, CheckPointGravity.ERROR, Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur", new String[] { "%s", (index == -1 ? "?" : (index + 1) + "") })));
			}				
      
      return checkPoints;
    }

    public SmartElement getXMLForm(String elementName)
    {
      SmartElement smartElement = new SmartElement(elementName);
			// Stores the layer as its position in the project's soil layer list. The importer
			// reads any negative value as no layer.
			smartElement.setAttribute2("soilLayer", Integer.valueOf(Tools.indexOf(Project.getProject().getSoilLayers(), soilLayer)));
			smartElement.setAttribute2("soilLayerConditionType", soilLayerConditionType);
      return smartElement;
    }
		
		private Situation getSituation()
		{
			return Situation.this;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if (!(object instanceof SoilLayerCondition))
				return false;
			
			SoilLayerCondition soilLayerCondition = (SoilLayerCondition)object;
			if (getSituation() != soilLayerCondition.getSituation())
				return false;

			if (soilLayerConditionType != soilLayerCondition.soilLayerConditionType)
				return false;
			
			// Two conditions are equal only if they share the enclosing situation and the type,
			// and both refer to the same layer object; if either layer is null, the result is
			// false.
			return soilLayer != null && soilLayerCondition.soilLayer != null ? soilLayer == soilLayerCondition.soilLayer : false;
		}
	}
  
  public static class SoilLayerConditionImporter implements XMLImporter2<SoilLayerCondition>
  {
    public SoilLayerCondition readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception 
    {
      Project project = (Project)referencesPackager.getReference("project");
      // The condition is created as an inner instance of the "situation" reference, so that
      // reference must resolve to a Situation.
      SoilLayerCondition soilLayerCondition = ((Situation)referencesPackager.getReference("situation")).new SoilLayerCondition();
			
			// The attribute is cast to Integer and unboxed into an int.
			int soilLayerRef = (Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "soilLayer");
			// A negative position leaves the layer null, matching what export writes when there is
			// no layer.
			if (soilLayerRef > -1)
        soilLayerCondition.soilLayer = project.getSoilLayer(soilLayerRef);
			// Replaces the IMPOSED_PASSAGE default set by the no-argument constructor.
			soilLayerCondition.soilLayerConditionType = (SoilLayerConditionType)smartElement.getAttributeValue2(SoilLayerConditionType.class, "soilLayerConditionType");
      
      return soilLayerCondition;
    }
  }
	
	public enum SoilLayerConditionType implements XMLEnumExportable<SoilLayerConditionType>
	{
		IMPOSED_PASSAGE
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("imposed_passage");
			}
		},
		REFUSED_PASSAGE
		{
			@Override
			public String toString()
			{
				return Resource.getLabel("refused_passage");
			}
		}
	}
  
  /**
   * The constant order does not follow the codes: getCode gives 1, 3 and 2 in declaration order.
   */
  public enum CircularSearchType implements XMLEnumExportable<CircularSearchType>, CodeableEnum
  {
    IMPOSED_PASSAGE_POINT
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("point_passage_impose");
      }

      public int getCode() { return 1; }
    },
    CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("cercles_tangents_couche");
      }

      public int getCode() { return 3; }
    },
    FIRST_CIRCLE_INTERCEPTING_THE_SLOPE
    {
      @Override
      public String toString()
      {
        return Resource.getLabel("premier_cercle_talus");
      }

      public int getCode() { return 2; }
    };
		
		/**
		 * Maps a PRJ code to the constant whose getCode returns that code. Any other code, such as
		 * 0 or 4, falls back to IMPOSED_PASSAGE_POINT.
		 */
		public static CircularSearchType getCircularSearchTypeFromPRJ(int prjCode)
		{
			switch (prjCode)
			{
				case 1: 
					return IMPOSED_PASSAGE_POINT;
				case 2: 
					return FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
				case 3: 
					return CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER;
				default:
					return IMPOSED_PASSAGE_POINT;
			}
		}
  }
  
  /**
   * For each stepped scan, the cycle count equals 180 divided by the step plus one; for example,
   * 180 / 7.5 + 1 = 25 and 180 / 2.5 + 1 = 73. SINGLE_SPIRAL runs one cycle.
   */
  public enum ScanType implements XMLEnumExportable<ScanType>
  {
    BY_STEPS_OF_10_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 19;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_10");
      }
    },
    BY_STEPS_OF_7_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 25;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_7_5");
      }
    },
    BY_STEPS_OF_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 37;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_5");
      }
    },
    BY_STEPS_OF_2_5_DEGREES
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 73;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("pas_de_2_5");
      }
    },
    SINGLE_SPIRAL
    {
      @Override
      public int getCalculationCyclesCount()
      {
        return 1;
      }
      @Override
      public String toString()
      {
        return Resource.getLabel("spiral_unique");
      }
    };
    
    /**
     * Each constant must override this, so a new scan type has to supply its own count.
     */
    public abstract int getCalculationCyclesCount();
  }
}
