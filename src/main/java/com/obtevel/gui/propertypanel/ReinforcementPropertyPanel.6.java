/*
 * Edits the properties of a nail reinforcement in a property panel whose rows on a MeshLayout grid
 * change with the chosen options. NailFields holds one editor per nail property, plus the label
 * and spinner panels around them, so that each display method can take a set of panels off the
 * grid and put back the set that fits the current choice. Each display method removes every
 * candidate panel for its rows, adds the chosen ones at fixed zones, revalidates meshLayout and,
 * when asked, calls the outer panel's update. The update method of NailFields refreshes every
 * editor from its source and then redraws the error borders.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.MeshLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Outer property panel; its update() is what the display methods call when their update flag is
 * true.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    /**
     * Nail-specific tab; the type argument ties the inherited reinforcement tab logic to Nail
     * objects.
     */
    private class NailTab extends ReinforcementTab<Nail> {

        /**
         * Holds the editors for one nail. The label and spinner wrappers are kept as fields so
         * they can be removed from and re-added to meshLayout as the options change.
         */
        private class NailFields extends ReinforcementTab.ReinforcementFields {

            private final UndoableTextField name;
            /**
             * Position fields use the blankable variant, while the other numeric properties use
             * plain DoubleField.
             */
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            /**
             * Only one group is on the grid at a time: trField's panel, or the diameter and
             * elastic limit panels (see displayTrPrecalculated).
             */
            private final DoubleField trField;
            private final DoubleField diameterField;
            private final DoubleField elasticLimitField;
            /**
             * Shown only while the project has a default safety factor set whose type is Eurocode;
             * update() recomputes this each time it runs.
             */
            private final JButton sigmaLimOrTRWizardButton;
            /**
             * Shares row 14 with rscField: only one of the two panels is placed, chosen by
             * displayRscPrecalculated.
             */
            private final DoubleField equivalentRadiusField;
            private final DoubleField rscField;
            private final DoubleField rcisField;
            private final DoubleField momentField;
            private final DoubleField eiField;
            private final DoubleField criticalAngleField;
            /**
             * The shear force checkbox state decides which panels fill row 18 under the TCAL_CIMP
             * rule.
             */
            private final UndoableCheckBox tr_checkbox, rsc_checkbox, shearForce_checkbox;
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * The selected rule decides which panels fill rows 17 to 21 and which help buttons are
             * enabled.
             */
            private final UndoableEnumComboBox<Nail.CalculationRule> calculationRuleComboBox;
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> tensileCalculationModeComboBox;
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> shearCalculationModeComboBox;
            /**
             * Takes a five-column zone from column 3 on row 18 when the shear resistance assistant
             * is shown.
             */
            private final JPanel assistantCisVariableBtPanel;
            private final JPanel trLabel, trSpinnerPanel;
            private final JPanel diameterLabel, diameterSpinnerPanel, elasticLimitLabel, elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel, equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label, rscSpinnerPanel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel tensileCalculationModeLabel, tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel, eiSpinnerPanel, resistanceLabel, plastificationMomentLabel, momentSpinnerPanel, eiLabel, shearCalculationModePanel;
            private final JPanel shearCalculationModeComboBox_panel;
            private final JPanel criticalAngleLabel, criticalAngleSpinnerPanel, rcisSpinnerPanel;
            /**
             * Enabled or disabled per calculation rule in displayFieldsForcalculationRule; the
             * TCAL_CIMP rule disables all three.
             */
            private final JButton helpButton_shearRule_TnulCcal, helpButton_shearRule_TcalCcal, helpButton_angle;

            /**
             * Shows either the shear resistance assistant or the plain rcis
             * field on row 18.
             */
            private void displayShearForceAssistant(boolean display, boolean update) {
                // All four candidates for row 18 are removed first, whatever was shown before, so
                // the add below starts from an empty row.
                meshLayout.remove(rcisPanel);
                meshLayout.remove(rcisSpinnerPanel);
                meshLayout.remove(resistanceLabel);
                meshLayout.remove(assistantCisVariableBtPanel);
                if (display) {
                    meshLayout.add(resistanceLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                    meshLayout.add(assistantCisVariableBtPanel, new MeshLayout.MeshZone(3, 18, 5, 1));
                } else {
                    meshLayout.add(rcisPanel, new MeshLayout.MeshZone(0, 18, 3, 1));
                    meshLayout.add(rcisSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                }
                // Revalidation makes the container lay out the swapped panels again; without it
                // the old arrangement could stay on screen.
                meshLayout.revalidate();
                // With update false only the layout changes and field values are not refreshed.
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Rearranges the fields according to the given calculation rule.
             */
            private void displayFieldsForcalculationRule(Nail.CalculationRule calculationRule, boolean update) {

                // A null rule returns before anything is removed, so the current layout stays as
                // it is.
                if (calculationRule == null) {
                    return;
                }
                // Removes every panel that any rule places on rows 17 to 21, including both row 18
                // variants. Rows 9 and 14, which the tr and rsc choices control, are left alone.
                meshLayout.remove(shearForce_checkbox_panel);
                meshLayout.remove(tensileCalculationModeLabel);
                meshLayout.remove(tensileCalculationModeComboBox_panel);
                meshLayout.remove(eiSpinnerPanel);
                meshLayout.remove(plastificationMomentLabel);
                meshLayout.remove(momentSpinnerPanel);
                meshLayout.remove(eiLabel);
                meshLayout.remove(shearCalculationModePanel);
                meshLayout.remove(shearCalculationModeComboBox_panel);
                meshLayout.remove(criticalAngleLabel);
                meshLayout.remove(criticalAngleSpinnerPanel);
                meshLayout.remove(rcisPanel);
                meshLayout.remove(resistanceLabel);
                meshLayout.remove(assistantCisVariableBtPanel);
                meshLayout.remove(rcisSpinnerPanel);

                // Each case fills rows 17 to 21 differently. For example, TNUL_CCAL puts the
                // moment on row 17, ei on row 18 and the shear mode on row 19. Any other rule
                // leaves those rows empty and keeps the help buttons as they were.
                switch (calculationRule) {
                    case TCAL_CIMP:
                        // The checkbox panel spans nine columns on row 17, the full width used
                        // elsewhere in this layout.
                        meshLayout.add(shearForce_checkbox_panel, new MeshLayout.MeshZone(0, 17, 9, 1));
                        meshLayout.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));

                        // Row 18 is left to the shear assistant choice. When update is true, the
                        // outer update runs here and again after the switch.
                        displayShearForceAssistant(shearForce_checkbox.isSelected(), update);

                        helpButton_shearRule_TnulCcal.setEnabled(false);
                        helpButton_shearRule_TcalCcal.setEnabled(false);
                        helpButton_angle.setEnabled(false);

                        break;
                    case TNUL_CCAL:
                        meshLayout.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 17, 3, 1));
                        meshLayout.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 17, 2, 1));
                        meshLayout.add(eiLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                        meshLayout.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                        meshLayout.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));

                        helpButton_shearRule_TnulCcal.setEnabled(true);
                        helpButton_shearRule_TcalCcal.setEnabled(false);
                        helpButton_angle.setEnabled(false);

                        break;
                    // This rule builds on TNUL_CCAL's rows 17 to 19 and adds the tensile mode on
                    // row 20 and the critical angle on row 21.
                    case TCAL_CCAL:
                        meshLayout.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 17, 3, 1));
                        meshLayout.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 17, 2, 1));
                        meshLayout.add(eiLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                        meshLayout.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                        meshLayout.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));
                        meshLayout.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
                        meshLayout.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 20, 4, 1));
                        meshLayout.add(criticalAngleLabel, new MeshLayout.MeshZone(0, 21, 3, 1));
                        meshLayout.add(criticalAngleSpinnerPanel, new MeshLayout.MeshZone(3, 21, 2, 1));

                        helpButton_shearRule_TnulCcal.setEnabled(false);
                        // Only under this rule are the TCAL_CCAL shear help and the angle help
                        // enabled.
                        helpButton_shearRule_TcalCcal.setEnabled(true);
                        helpButton_angle.setEnabled(true);
                        break;
                    default:
                        break;
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Shows either the equivalent radius or the rsc field, depending on
             * whether rsc is precalculated.
             */
            private void displayRscPrecalculated(boolean RscPrecalculated, boolean update) {

                // Both row 14 variants are removed so that exactly one label and spinner pair is
                // placed afterwards.
                meshLayout.remove(equivalentRadiusLabel);
                meshLayout.remove(equivalentRadiusSpinnerPanel);
                meshLayout.remove(rsc_label);
                meshLayout.remove(rscSpinnerPanel);

                // A true flag shows the equivalent radius on row 14; false shows the rsc value in
                // the same zone.
                if (RscPrecalculated) {
                    meshLayout.add(equivalentRadiusLabel, new MeshLayout.MeshZone(0, 14, 3, 1));
                    meshLayout.add(equivalentRadiusSpinnerPanel, new MeshLayout.MeshZone(3, 14, 2, 1));
                } else {
                    meshLayout.add(rsc_label, new MeshLayout.MeshZone(0, 14, 3, 1));
                    meshLayout.add(rscSpinnerPanel, new MeshLayout.MeshZone(3, 14, 2, 1));
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Shows either the tr field or the diameter and elastic limit
             * fields, depending on whether tr is precalculated.
             */
            private void displayTrPrecalculated(boolean trPrecalculated, boolean update) {
                // Row 9 is cleared of both variants before one is put back.
                meshLayout.remove(trLabel);
                meshLayout.remove(trSpinnerPanel);
                meshLayout.remove(diameterLabel);
                meshLayout.remove(diameterSpinnerPanel);
                meshLayout.remove(elasticLimitLabel);
                meshLayout.remove(elasticLimitSpinnerPanel);

                if (trPrecalculated) {
                    meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                    meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));
                } else {
                    // Without precalculated tr, row 9 holds two pairs side by side: diameter from
                    // column 0 with its spinner at 3, and elastic limit with its label at 5 and
                    // spinner at 7.
                    meshLayout.add(diameterLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                    meshLayout.add(diameterSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));
                    meshLayout.add(elasticLimitLabel, new MeshLayout.MeshZone(5, 9, 2, 1));
                    meshLayout.add(elasticLimitSpinnerPanel, new MeshLayout.MeshZone(7, 9, 2, 1));
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Gives a label key only when the project's length unit string is exactly "m". Any
             * other unit yields an empty string.
             */
            private String getBarDiameterLabel() {
                String t = Project.getProject().getUnitSystem().getLengthUnitString();
                if (t.equals("m")) {
                    return "diametre_barre_m";
                }
                return "";
            }

            /**
             * Maps the project's pressure unit string to one of three label keys by exact match.
             * Unit strings not listed give an empty string.
             */
            private String getElasticalLimitLabel() {
                String t = Project.getProject().getUnitSystem().getPressureUnitString();
                if (t.equals("t/m2")) {
                    return "limite_elastique_tm2";
                }
                if (t.equals("MPa")) {
                    return "limite_elastique_mpa";
                }
                if (t.equals("kPa")) {
                    return "limite_elastique_kpa";
                }
                return "";
            }

            /**
             * Refreshes every editor from its model source, then the error borders, so the borders
             * are judged on the freshly loaded values.
             */
            @Override
            protected void update() {

                // The null check comes before getSafetyFactorSetType, so a project with no default
                // set hides the button instead of calling a method on null.
                sigmaLimOrTRWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet() != null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

                name.updateTextFromSource();

                xField.updateValueFromSource();
                yField.updateValueFromSource();
                lengthField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();

                // Every alternative field is refreshed, including those not on the grid now, so a
                // panel swapped in later already holds the current value.
                trField.updateValueFromSource();
                diameterField.updateValueFromSource();
                elasticLimitField.updateValueFromSource();
                equivalentRadiusField.updateValueFromSource();
                rscField.updateValueFromSource();
                rcisField.updateValueFromSource();
                momentField.updateValueFromSource();
                eiField.updateValueFromSource();
                criticalAngleField.updateValueFromSource();

                // Checkbox states are reloaded from the source here. These calls do not move any
                // panels; only the display methods change the layout.
                tr_checkbox.updateValueFromSource();
                rsc_checkbox.updateValueFromSource();
                shearForce_checkbox.updateValueFromSource();

                qsComboBox.updateValueFromSource();
                calculationRuleComboBox.updateValueFromSource();
                tensileCalculationModeComboBox.updateValueFromSource();
                shearCalculationModeComboBox.updateValueFromSource();

                // Runs last so that every field's value is current before the error borders are
                // redrawn.
                updateErrorBordersForAll();
            }

        }
    }
}
