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
package com.obtevel.business;

import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.gui.print.Printable;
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
import com.obtevel.gui.task.TaskDialog;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;
import java.text.ParseException;

/**
 * A situation is commentable, exported to and imported from XML through its nested importer type,
 * and printable in the four kinds listed by SituationPrintType.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

    /**
     * Chooses the printed method-specific line: PERTURBATIONS adds the tangent exponent,
     * YIELD_DESIGN adds xf and the interval/spiral section. Any other method adds the circular or
     * polygonal search section.
     */
    private CalculationMethod calculationMethod;
    /**
     * May be null, which prints the "no safety factor" label and skips the coefficient table.
     */
    private SafetyFactorSet safetyFactorSet;
    /**
     * Under YIELD_DESIGN the data print ignores this value for its label, but the results section
     * still switches on it.
     */
    private FailureSurfaceType failureSurfaceType;
    private int intervalsCount; // number of intervals in which calculation
    // radius must be divided
    private double incrementOnRadius; // increment between 2 successive
    // calculation radius
    private double limitEmergenceAbscissa; // limit emergence abscissa
    private CircularSearchType circularSearchType; // type of circular search
    /**
     * Printed only when circularSearchType is IMPOSED_PASSAGE_POINT, as "X= x; Y= y" in meters.
     */
    private final Point2D imposedPassagePoint; // Imposed passage point
    private SoilLayer assignedSoilLayer; // Soil layer under which search will
    // be carried out
    private boolean substratumAssigned;         // Indicates whether the search is done under the substratum or if
    // assignedSoilLayer must be used
    private final Point2D startPoint; // Starting point of the grid
    private double xIncrement; // Horizontal increment of the grid cells
    private double yIncrement; // Vertical increment of the grid cells
    /**
     * Both grid angles are printed with the angle formatter, while the grid lengths use the meter
     * formatter.
     */
    private double angleAlongX; // angle of the X axis of the grid
    private double angleAlongY; // Angle of the Y axis of the grid
    private int xCentersCount; // Number of centers along X
    private int yCentersCount; // Number of centers along Y
    /**
     * Printed only for the manual circular search.
     */
    private int incrementsOnRadiusCount; // Number of radius increments
    private ConcavityDirection concavityDirection; // Spiral concavity direction
    private double accuracyOnRadius; // Accuracy on radius
    private ScanType scanType; // spiral exploration type
    private double centerAngle; // angle at the center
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
     * The four interval points and both division counts form the input and output interval
     * sections printed only under YIELD_DESIGN.
     */
    private final Point2D leftInputIntervalPoint; // left input interval point
    private final Point2D rightInputIntervalPoint; // right input interval point
    private final Point2D leftOutputIntervalPoint; // left output interval point
    private final Point2D rightOutputIntervalPoint; // Right output interval point
    private int inputIntervalDivisionsCount; // Number of input interval divisions
    private int outputIntervalDivisionsCount; // Number of output interval divisions
    /**
     * Printed as one text block, each condition shown as "type in layer" and joined by the
     * condition relation. An empty list prints nothing.
     */
    private final SmartList<SoilLayerCondition> soilLayerConditions;
    /**
     * Printed with the meter formatter only when seismicCharacteristicsDefined is true; ahg is
     * printed as the horizontal coefficient and avg as the vertical one.
     */
    private double ahgCoefficient;
    private double avgCoefficient;
    private boolean seismicCharacteristicsDefined; // whether seismic characteristics are defined
    /**
     * Only the class of the first element decides which results table model the failure-surface
     * print uses.
     */
    private final SmartList<FailureSurface> failureSurfaces;
    /**
     * Supplies the minimal safety factor, the critical center text, the reinforcement stresses
     * and, for the slice print, the slices.
     */
    private FailureSurface criticalFailureSurface;
    /**
     * Printed as an integer only in the yield-design data section.
     */
    private int discretization; // surface discretization

    /**
     * Selects the branch of getPrintItem. RESULTS_BY_SLICE yields a print item only for
     * non-yield-design situations.
     */
    public enum SituationPrintType {
        DATA, RESULTS_BY_FAILURE_SURFACE, RESULTS_BY_REINFORCEMENTS, RESULTS_BY_SLICE;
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

}
