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
package com.obtevel.business;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;
import java.awt.geom.Point2D;

/**
 * Implements Commentable for its comment list, XMLExportable2 so SituationImporter can rebuild it
 * from XML, and Printable keyed by SituationPrintType.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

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

    /**
     * Chooses what a print of a situation covers: the input data, or results grouped by failure
     * surface, by reinforcements or by slice.
     */
    public enum SituationPrintType {

        DATA,
        RESULTS_BY_FAILURE_SURFACE,
        RESULTS_BY_REINFORCEMENTS,
        RESULTS_BY_SLICE;
    }

    /**
     * Null when the stored index was -1 or below. Otherwise it is the project's set at that index.
     */
    private SafetyFactorSet safetyFactorSet;
    private boolean seismicCharacteristicsDefined;
    /**
     * The two seismic coefficients, stored alongside seismicCharacteristicsDefined.
     */
    private double ahgCoefficient;
    private double avgCoefficient;
    private FailureSurfaceType failureSurfaceType;
    private int intervalsCount;
    private double incrementOnRadius;
    private boolean incrementOnRadiusEnabled;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;
    /**
     * Final. The importer fills it in place with setLocation, so the object reference never
     * changes after construction.
     */
    private final Point2D imposedPassagePoint;
    /**
     * The X and Y entered flags are tracked separately. Older-style input with one enabled flag
     * sets both of them to the same value.
     */
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    /**
     * Resolved from a project soil layer index. It is not touched by the importer when that index
     * is -1 or below.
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
     * Final list. The importer appends to it and never replaces it. The points in it are read
     * after the situation is registered as "situation".
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
    /**
     * The four interval points are each final and each paired with its own X and Y entered flags,
     * filled the same way as the imposed passage point.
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
    /**
     * Division counts for the input and output intervals, each with an enabled flag read from its
     * own attribute.
     */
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
     * Final list filled by the importer in document order. It is paired with
     * soilLayerConditionRelation.
     */
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    private SoilLayerConditionRelation soilLayerConditionRelation;
    private boolean showAllFailureSurfaces;
    /**
     * The lower and upper F values each have an enabled flag. When the attributes are absent, the
     * importer gives 1.0 and 2.0 with both flags false.
     */
    private double inferiorBoundFValue;
    private boolean inferiorBoundEnabled;
    private double superiorBoundFValue;
    private boolean superiorBoundEnabled;
    private boolean isovalueVisible;
    private boolean gradientMode;
    /**
     * The isovalue range defaults to 1.0 to 2.0 on import, the same values as the bound defaults.
     */
    private double isovalueFMin;
    private double isovalueFMax;
    /**
     * Final list that backs Commentable. The importer fills it after registering the situation as
     * "commentable".
     */
    private final SmartList<Comment> comments;
    /**
     * Read last by the importer, with defaults of 2.0, 10.0 and 1.0 in this order.
     */
    private double spimpr;
    private double ncmax;
    private double nexter;
}
