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
package com.obtevel.business;
import com.obtevel.gui.print.Printable;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLUtils;
import java.awt.geom.Point2D;

/**
 * The nested SituationImporter type parameter ties XML export to its import counterpart, and
 * SituationPrintType chooses which report a print produces.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

    private String name;
    /**
     * The serial is final and is written as-is, so it identifies the situation across a save and
     * load.
     */
    private final int serial;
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
    private double ahgCoefficient;
    private double avgCoefficient;
    private FailureSurfaceType failureSurfaceType;
    private int intervalsCount;
    /**
     * Each value here and its Enabled flag are exported as two independent attributes, so a
     * disabled value still keeps and saves its number.
     */
    private double incrementOnRadius;
    private boolean incrementOnRadiusEnabled;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;
    /**
     * The point is final and so must be changed in place; the two Entered flags record separately
     * whether X and Y were given, because a Point2D alone cannot show an unset coordinate.
     */
    private final Point2D imposedPassagePoint;
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    /**
     * Like the safety factor set, this refers to an entry of the project's soil layer list and is
     * saved by position.
     */
    private SoilLayer assignedSoilLayer;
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
     * The list is final and its order is meaningful: arePolygonalSurfacePointAbscissaeIncreasing
     * checks neighbours in this order.
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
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
    private int inputIntervalDivisionsCount;
    private boolean inputIntervalDivisionsCountEnabled;
    private int outputIntervalDivisionsCount;
    private boolean outputIntervalDivisionsCountEnabled;
    private ConcavityDirection concavityDirection;
    private double accuracyOnRadius;
    private ScanType scanType;
    private double centerAngle;
    private boolean centerAngleEnabled;
    private double xf;
    private int slicesCount;
    private TgAlphaExponent tgAlphaExponent;
    private int discretization;
    /**
     * The conditions are saved one child per entry, and soilLayerConditionRelation is stored
     * separately from the list.
     */
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    private SoilLayerConditionRelation soilLayerConditionRelation;
    private boolean showAllFailureSurfaces;
    /**
     * The inferior and superior F bounds each have their own Enabled flag, and the value is kept
     * even while its flag is off.
     */
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    private boolean isovalueVisible;
    private boolean gradientMode;
    /**
     * isovalueFMin and isovalueFMax are stored as given, and nothing in this class checks that the
     * minimum is below the maximum.
     */
    private double isovalueFMin;
    private double isovalueFMax;
    private final SmartList<Comment> comments;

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

    private double spimpr;
    private double ncmax;
    private double nexter;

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
     * Each constant names one kind of printout, either the input data or results grouped by
     * failure surface, by reinforcement or by slice.
     */
    public enum SituationPrintType {
        DATA,
        RESULTS_BY_FAILURE_SURFACE,
        RESULTS_BY_REINFORCEMENTS,
        RESULTS_BY_SLICE
    }

}
