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
package com.obtevel.business;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Besides carrying data, a situation can be commented, exported to XML through SituationImporter,
 * and printed in any SituationPrintType layout.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {
    /**
     * Owning stage; its hydraulic condition type, band setting and polygon assignment drive
     * several of the checks below.
     */
    private final Stage stage;
    private CalculationMethod calculationMethod;
    private SafetyFactorSet safetyFactorSet;
    private FailureSurfaceType failureSurfaceType;
    /**
     * Only checked for automatic circular surfaces, where any value above 20 draws a warning.
     */
    private int intervalsCount;
    private boolean incrementOnRadiusEnabled;
    /**
     * Only meaningful when limitEmergenceAbscissaEnabled is true; the validator compares it
     * against the project xmax.
     */
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEnabled;
    private CircularSearchType circularSearchType;
    /**
     * Used only when circularSearchType is IMPOSED_PASSAGE_POINT; the two flags below record
     * whether each coordinate was entered.
     */
    private final Point2D imposedPassagePoint;
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    /**
     * Either a layer here or substratumAssigned must be set when circles are tangent to the top of
     * a soil layer; otherwise the check at 196 reports an error.
     */
    private SoilLayer assignedSoilLayer;
    private boolean substratumAssigned;

    private boolean startPointXEntered;
    private boolean startPointYEntered;
    private boolean xIncrementEnabled;
    private boolean yIncrementEnabled;
    /**
     * Used only for manual circular surfaces; a value below 1 is reported once its enabled flag is
     * set.
     */
    private int xCentersCount;
    private boolean xCentersCountEnabled;
    private int yCentersCount;
    private boolean yCentersCountEnabled;
    private int incrementsOnRadiusCount;
    private boolean incrementsOnRadiusCountEnabled;
    /**
     * Points of a polygonal failure surface; at least two are required, and each point contributes
     * its own check points.
     */
    private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
    /**
     * The four interval points below are used only by the yield-design method; each carries
     * separate X and Y entered flags.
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
    /**
     * With SINGLE_SPIRAL scanning, the centre angle must also be entered.
     */
    private ScanType scanType;
    private boolean centerAngleEnabled;
    /**
     * Compared with the Eurocode standard XF for yield design; any difference triggers the gamma
     * S3 warning.
     */
    private double xf;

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
     * Each constant overrides toString to return a localized label, so lists and printouts show
     * translated text. Any new constant needs its own label key.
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
     * Selects which printed layout is produced: the input data, or results grouped by failure
     * surface, by reinforcements or by slice.
     */
    public enum SituationPrintType {
        DATA, RESULTS_BY_FAILURE_SURFACE, RESULTS_BY_REINFORCEMENTS, RESULTS_BY_SLICE
    }
}
