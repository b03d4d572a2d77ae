/*
 * Builds the editing form for one nail reinforcement: labelled, undoable inputs whose source
 * objects read and write the Nail held by the enclosing fields object. Most inputs are wired the
 * same way: a source maps get and set onto a Nail accessor, the shared visibility focus listener
 * and a selection focus listener are attached, and the input is wrapped in a bordered panel.
 * Setters for quantities that must not be negative store zero instead, flash a fading red shadow
 * on their panel with a Swing timer, and then restore the borders. Inputs are chained with
 * setNextComponent, some are placed on the inherited mesh layout, and at the end the editable flag
 * decides which inputs are enabled and shown before the error borders are refreshed once.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.NailWizardable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.obtevel.gui.wizard.EurocodeNailWizard;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Property panel for reinforcements; the part shown here holds the nail tab and its form.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {
    /**
     * Tab specialised for Nail; the form below calls back into it for the export-to-database
     * button, the database name check and the list of the project's nails.
     */
    private class NailTab extends ReinforcementTab<Nail> {
        /**
         * Form for a single nail. The mesh layout, the editable flag and the reinforcement being
         * edited are reached through this object without being declared in it, so they come from
         * the ReinforcementFields base. Every source below casts getReinforcement() to Nail, so
         * the object given to the constructor must be a Nail.
         */
        private class NailFields extends ReinforcementTab.ReinforcementFields {
            /**
             * Name editor. Its setter also enables or disables the tab's export-to-database
             * button, depending on whether databaseReinforcementAlreadyExisted accepts the new
             * text.
             */
            private final UndoableTextField name;
            /**
             * Coordinate inputs. They are blankable, so besides the value each one tracks whether
             * a coordinate was entered, through the nail's PointXEntered and PointYEntered flags.
             */
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            /**
             * Length and spacing replace a negative entry with zero and flash their panel. The
             * angle input has no such clamp and accepts the whole -1e100 to 1e100 range.
             */
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            /**
             * Spread (diffusion) base width and angle. Both clamp negatives to zero, but when
             * their flash ends they restore only their own panel's border instead of refreshing
             * every error border.
             */
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            /**
             * Tr input, bound to the nail's getTr and setTr, with a -1e100 to 1e100 range and no
             * clamp.
             */
            private final DoubleField trField;
            /**
             * Bar diameter and elastic limit. Both clamp negatives to zero, and both refresh all
             * error borders after every entry.
             */
            private final DoubleField diameterField;
            private final DoubleField elasticLimitField;
            /**
             * Opens EurocodeNailWizard aimed at trField or elasticLimitField. The
             * isTrPrecalculated flag picks between them when the button is clicked. The button is
             * shown only when the project's default safety factor set is of a Eurocode type.
             */
            private final JButton sigmaLimOrTRWizardButton;
            /**
             * Equivalent radius and Rsc. Both clamp negatives to zero and refresh all error
             * borders.
             */
            private final DoubleField equivalentRadiusField;
            private final DoubleField rscField;
            /**
             * Imposed shear input, clamped at zero like the other resistance values.
             */
            private final DoubleField rcisField;
            /**
             * Plasticization moment and EI. Both clamp negatives to zero and use a two-decimal
             * formatter.
             */
            private final DoubleField momentField;
            private final DoubleField eiField;
            /**
             * Critical angle, with the full signed range and no clamp.
             */
            private final DoubleField criticalAngleField;
            /**
             * Each checkbox setter first calls its display method with true and only then writes
             * the matching flag on the nail.
             */
            private final UndoableCheckBox tr_checkbox;
            private final UndoableCheckBox rsc_checkbox;
            private final UndoableCheckBox shearForce_checkbox;
            /**
             * Friction origin selector. Its setter writes the chosen origin to every nail returned
             * by the tab, not only to the nail shown.
             */
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * Calculation rule selector. Its setter stores the rule and then calls
             * displayFieldsForcalculationRule so the form follows the new rule.
             */
            private final UndoableEnumComboBox<Nail.CalculationRule> calculationRuleComboBox;
            /**
             * Tensile and shear calculation modes. Each setter updates its own tooltip and stores
             * the mode on the nail.
             */
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> tensileCalculationModeComboBox;
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> shearCalculationModeComboBox;
            /**
             * Button that replaces the main frame's property panel with a
             * VariableShearPropertyPanel for this nail.
             */
            private final JButton assistantCisVariableBt;
            private final JPanel assistantCisVariableBtPanel;
            /**
             * Labels whose text comes from getBarDiameterLabel() and getElasticalLimitLabel() when
             * the form is built. They are kept as fields so the editable handling can enable and
             * show them.
             */
            private final GUIFactory.PJLabel dynamic_DiameterLabel;
            private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
            /**
             * Label and wrapper panels kept as fields so the editable block can show or hide them
             * and the error flashes can replace their borders. Each spinner panel's
             * background-coloured line border is the resting border that a flash temporarily
             * replaces.
             */
            private final JPanel trLabel;
            private final JPanel trSpinnerPanel;
            private final JPanel diameterLabel;
            private final JPanel diameterSpinnerPanel;
            private final JPanel elasticLimitLabel;
            private final JPanel elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel;
            private final JPanel equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label;
            private final JPanel rscSpinnerPanel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel tensileCalculationModeLabel;
            private final JPanel tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel;
            private final JPanel eiSpinnerPanel;
            private final JPanel resistanceLabel;
            private final JPanel plastificationMomentLabel;
            private final JPanel momentSpinnerPanel;
            private final JPanel eiLabel;
            private final JPanel shearCalculationModePanel;
            private final JPanel shearCalculationModeComboBox_panel;
            private final JPanel criticalAngleLabel;
            private final JPanel criticalAngleSpinnerPanel;
            private final JPanel rcisSpinnerPanel;
            private final JPanel lengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;
            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel lengthLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel qsClousLabel;
            private final JPanel calculationRuleLabel;
            private final JPanel namePanel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            private final JPanel angleSpinnerPanel;
            /**
             * Help buttons that open explanatory figures for the two shear calculation rules and
             * for the critical angle.
             */
            private final JButton helpButton_shearRule_TnulCcal;
            private final JButton helpButton_shearRule_TcalCcal;
            private final JButton helpButton_angle;

            /**
             * Builds the form top to bottom. Each input is created before any setNextComponent
             * call that refers to it. Each display call runs after the checkbox or combo box whose
             * state it is given. The editable handling and the final error-border refresh come
             * last, so they see every component.
             */
            public NailFields(final Nail nail,
                              final boolean editable, Color background) {
                // Hands the nail, the editable flag and the background to the base class before
                // any field is built.
                super(nail, editable, background);

                // Installs a fresh mesh layout. The zones added below use columns 0 to 8, and the
                // full-width separators use a width of 9.
                this.meshLayout.setLayout(new MeshLayout(9, 22));

                // Three help buttons share one icon and differ only in their resource text.
                helpButton_shearRule_TnulCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tnul_ccal"));
                helpButton_shearRule_TcalCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tcal_ccal"));
                helpButton_angle = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_angle_critique"));
                // Each help action gets a figure chosen by the configured language: the French
                // image name when the language is FRENCH, and the _en variant for any other
                // language. For example, renforcement_clouage4.jpg is shown only in French.
                helpButton_shearRule_TnulCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tnul_ccal", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage4.jpg" : "renforcement_clouage4_en.jpg")));
                helpButton_shearRule_TcalCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tcal_ccal", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage_tractioncal+cisaillementcal.jpg" : "renforcement_clouage_tractioncal+cisaillementcal_en.jpg")));
                helpButton_angle.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_angle_critique", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage_3schemas.jpg" : "renforcement_clouage_3schemas_en.jpg")));

                // The help buttons get the same visibility focus listener as the inputs. They are
                // added to the inherited help buttons panel, not to the mesh layout.
                helpButton_shearRule_TnulCcal.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRule_TcalCcal.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButton_angle.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButtonsPanel.add(helpButton_shearRule_TnulCcal);
                helpButtonsPanel.add(helpButton_shearRule_TcalCcal);
                helpButtonsPanel.add(helpButton_angle);

                // Transparent wrapper, so the form's background shows behind the name label.
                JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                nameLabelPanel.setOpaque(false);
                nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                // Name source: reads the nail's name and writes edits back to it under the
                // nail-name undo label.
                name = new UndoableTextField(new UndoableTextField.TextSource() {
                    @Override
                    public String getText() {
                        return ((Nail) NailFields.this.getReinforcement()).getName();
                    }

                    @Override
                    public void setText(String text) {
                        ((Nail) NailFields.this.getReinforcement()).setName(text);
                        // The database check runs on every name change. A name that
                        // databaseReinforcementAlreadyExisted reports disables the export button,
                        // and changing it to any other name enables the button again.
                        if (NailTab.this.databaseReinforcementAlreadyExisted(text)) {
                            NailTab.this.getExport2DatabaseButton().setEnabled(false);
                        } else {
                            NailTab.this.getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_clous"));
                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer is shared by every selection listener in this form. It reads
                // editable each time it is asked, so selecting by focus is allowed only in an
                // editable form.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
                    @Override
                    public boolean shouldAuthorizeSelection() {
                        return NailFields.this.editable;
                    }
                };
                // Each input gets its own PaintableSelectorFocusListener on the same nail, gated
                // by the shared authorizer.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The name field fills its wrapper. The wrapper's one-pixel border uses the form's
                // background colour, as the other wrappers do.
                namePanel = new JPanel(new BorderLayout());
                namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                namePanel.add(name, BorderLayout.CENTER);

                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label text is built from the x_m resource with the %m placeholder paired
                // with the project's length unit string, so the label follows the project's unit
                // system.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_clou")));
                xLabel.setOpaque(false);
                xSpinnerPanel = new JPanel(new BorderLayout());
                // The x coordinate spans -1e100 to 1e100 with no clamp and uses the metre
                // formatter.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setPointX(value);
                    }

                    // The entered flag lives on the nail, so the form and the nail agree on
                    // whether x has been given.
                    @Override
                    public boolean isEntered() {
                        return ((Nail) NailFields.this.getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Nail) NailFields.this.getReinforcement()).setPointXEntered(entered);
                    }
                }, -1e100, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_clou"));
                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // A nominal preferred width of 5, with the current height, is used for every
                // spinner wrapper in this form.
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned y label with 22 pixels of right padding, so it sits next to the y
                // input in the same row.
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_clou")));
                yLabel.setOpaque(false);
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
                ySpinnerPanel = new JPanel(new BorderLayout());
                // The y source mirrors x, using the nail's PointY value and its PointYEntered
                // flag.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return ((Nail) NailFields.this.getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Nail) NailFields.this.getReinforcement()).setPointYEntered(entered);
                    }
                }, -1e100, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_clou"));
                // Starts the setNextComponent chain: x leads to y, and the chain continues through
                // length, spacing, angle, spread width and spread angle to tr_checkbox.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                lengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m", new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_clou")));
                lengthLabel.setOpaque(false);
                // Length source. Its setter guards against negative values, because the nail only
                // ever receives the clamped value.
                lengthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Timer for this field's error flash. It is kept in the source so that a new
                    // negative entry can stop a flash that is still running.
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getLength();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative input is replaced before anything is stored. For example,
                        // typing -2 stores 0 as the nail's length, turns the panel red, and then
                        // fades the red away.
                        if (value < 0) {
                            value = 0;
                            // Stops an earlier flash first, so two timers never write this panel's
                            // border at the same time.
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            // Fires every 200 ms. Each tick paints a red drop shadow whose opacity
                            // starts at 1 and falls by 0.1 per tick.
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    // Skips the painting when the wrapper panel has not been
                                    // assigned yet, so a tick never dereferences a null panel.
                                    if (NailFields.this.lengthSpinnerPanel != null) {
                                        // A new border is built each tick because the opacity
                                        // changes from tick to tick.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    // While opacity is positive it is reduced by 0.1. Once it is
                                    // no longer positive, the timer stops itself and the normal
                                    // borders are recomputed. Starting from 1 in float steps this
                                    // takes roughly ten ticks, about two seconds.
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            // Shows the error border at once, before the timer's first tick 200 ms
                            // later.
                            NailFields.this.lengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setLength(value);
                        // The error borders are recomputed after every length entry, not only
                        // after a negative one.
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_clou"));
                // The length input follows y in the focus chain.
                yField.setNextComponent(lengthField);
                lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The wrapper is assigned after the source that refers to it. This is why the tick
                // checks for null, while the setter runs only on later user edits.
                lengthSpinnerPanel = new JPanel(new BorderLayout());
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);
                // Spacing source, bound to the nail's horizontal spacing and clamped at zero in
                // the same way as length.
                spacingField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, an entry of -0.5 stores a horizontal spacing of 0 and
                        // flashes the spacing panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            // Immediate error border for the spacing panel, later faded by the
                            // timer.
                            NailFields.this.spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setHorizontalSpacing(value);
                        // Spacing entries also refresh every error border afterwards.
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_clou"));
                // Spacing follows length in the focus chain.
                lengthField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned angle label. Its text uses the %d placeholder with the project's
                // angle unit string.
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                angleSpinnerPanel = new JPanel(new BorderLayout());
                // Angle source with no clamp and the angle formatter, so negative angles are
                // stored unchanged.
                angleField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setAngle(value);
                    }
                }, -1e100, 1e100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"));
                // The angle input follows spacing in the focus chain.
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Rows 0 to 3: name across the full width, x and y side by side, length, then
                // spacing beside the angle. Labels take 3 columns, or 2 when they sit in the right
                // half, and inputs take 2.
                meshLayout.add(nameLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(namePanel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));
                meshLayout.add(lengthLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 3, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 3, 2, 1));

                // Full-width separator in row 4 between geometry and spread.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 9, 1));

                // The inherited spread heading gets its diffusion label here and is placed in row
                // 5 further down.
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));
                // Spread base width source, clamped at zero, with a flash that restores only this
                // panel.
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -1 is stored as a base width of 0, and the panel flashes
                        // red.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // When the fade ends, only this panel's border goes back
                                        // to a background-coloured line. No global refresh runs
                                        // here or after setSpreadBaseWidth.
                                        timer.stop();
                                        NailFields.this.spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            NailFields.this.spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setSpreadBaseWidth(value);
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_clou"));
                // Spread width follows the angle input in the focus chain.
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                // Spread angle source: range 0 to 1e100, the angle formatter, and the same clamp
                // and local border reset as the spread width.
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -10 degrees is stored as 0, and the spread angle panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // The fade ends by restoring this panel's own resting
                                        // border.
                                        NailFields.this.spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            NailFields.this.spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setSpreadAngle(value);
                    }
                }, 0.0, 1e100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_clou"));
                // Spread angle follows spread width, and tr_checkbox comes next.
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 5 holds the spread heading across the full width. Row 6 holds base width on
                // the left and spread angle on the right, then a separator follows in row 7.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 5, 9, 1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 6, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 6, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 6, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 6, 2, 1));

                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 9, 1));

                // Holds the Tr checkbox at its left edge and is placed in row 8.
                JPanel trPanel = new JPanel(new BorderLayout());
                // Checkbox stating that Tr is given. It reads and writes the nail's
                // TrPrecalculated flag.
                tr_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isTrPrecalculated();
                    }

                    @Override
                    public void setValue(boolean value) {
                        // The display is updated before the flag is written on the nail.
                        NailFields.this.displayTrPrecalculated(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setTrPrecalculated(value);
                    }
                }, Resource.getLabel("valeur_tr_donnee"), Resource.getLabel("modification_valeur_tr_donnee_checkbox"));
                // Tab order leaves the spread section at the Tr checkbox.
                spreadAngleField.setNextComponent(tr_checkbox);
                tr_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                tr_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tr_checkbox.setToolTipText(Resource.getLabel("valeur_tr_donnee_tip"));
                trPanel.add(tr_checkbox, BorderLayout.WEST);
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Tr label using the project's force unit string for its %u placeholder.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_clou_tip")));
                trSpinnerPanel = new JPanel(new BorderLayout());
                // Tr source, with a signed range, no clamp and a two-decimal formatter.
                trField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getTr();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setTr(value);
                    }
                }, -1e100, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_clou"));
                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Diameter label wrapper with 5 pixels of left padding. The label inside is kept
                // in dynamic_DiameterLabel.
                diameterLabel = new JPanel(new BorderLayout());
                diameterLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                dynamic_DiameterLabel = GUIFactory.createLabel(getBarDiameterLabel(), "diametre_barre_tip");
                diameterLabel.add(dynamic_DiameterLabel, BorderLayout.NORTH);
                diameterSpinnerPanel = new JPanel(new BorderLayout());
                // Bar diameter source, clamped at zero and refreshing all error borders after each
                // entry.
                diameterField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getBarDiameter();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -0.03 is stored as a diameter of 0, and the diameter panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.diameterSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.diameterSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.diameterSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setBarDiameter(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_diametre_barre"));
                diameterField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                diameterField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                diameterSpinnerPanel.add(diameterField, BorderLayout.CENTER);
                diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                diameterSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Right-aligned elastic limit label with bottom and right padding. Its text comes
                // from getElasticalLimitLabel().
                elasticLimitLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                elasticLimitLabel.setPreferredSize(new Dimension(getWidth(), 10));
                elasticLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 6));
                dynamic_ElasticLimitLabel = GUIFactory.createLabel(getElasticalLimitLabel(), "limite_elastique_tip");
                elasticLimitLabel.add(dynamic_ElasticLimitLabel, BorderLayout.NORTH);
                elasticLimitSpinnerPanel = new JPanel(new BorderLayout());
                // Elastic limit source, clamped at zero, with a scientific formatter because its
                // values can span many magnitudes.
                elasticLimitField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getElasticalLimit();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -5e8 is stored as 0, and the elastic limit panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.elasticLimitSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.elasticLimitSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.elasticLimitSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setElasticalLimit(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.SCIENTIFIC_FORMATTER_00E00, Resource.getLabel("modification_limite_elastique"));
                // Diameter leads to elastic limit in the focus chain.
                diameterField.setNextComponent(elasticLimitField);
                elasticLimitField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                elasticLimitField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                elasticLimitSpinnerPanel.add(elasticLimitField, BorderLayout.CENTER);
                elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                elasticLimitSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Wizard button with a question-mark icon. It shares the visibility focus listener
                // but has no selection listener.
                sigmaLimOrTRWizardButton = new JButton(Image.getIcon("question_mark_special_icon.png"));
                sigmaLimOrTRWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                sigmaLimOrTRWizardButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The target field is decided at click time from the nail's Tr flag.
                        // Toggling tr_checkbox therefore redirects the wizard without rebuilding
                        // the form.
                        new EurocodeNailWizard((NailWizardable) NailFields.this.reinforcement, ((Nail) NailFields.this.reinforcement).isTrPrecalculated() ? NailFields.this.trField : NailFields.this.elasticLimitField);
                    }
                });
                // Visibility is evaluated once, when the form is built. It requires a non-null
                // default safety factor set whose type reports isEurocode.
                sigmaLimOrTRWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet() != null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
                // Row 8: the Tr checkbox takes columns 0 to 4, and the wizard button takes columns
                // 6 to 8.
                meshLayout.add(trPanel, new MeshLayout.MeshZone(0, 8, 5, 1));
                // Applies the Tr choice already stored on the nail, passing false here where the
                // checkbox handler passes true.
                displayTrPrecalculated(tr_checkbox.isSelected(), false);
                // Centres the wizard button with 4-pixel gaps and no border.
                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
                tempPanel.setBorder(null);
                tempPanel.add(sigmaLimOrTRWizardButton);
                meshLayout.add(tempPanel, new MeshLayout.MeshZone(6, 8, 3, 1));

                // Full-width separator in row 10 before the friction section.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 10, 9, 1));

                // Label for the friction origin with 5 pixels of padding at the top and left.
                qsClousLabel = new JPanel(new BorderLayout());
                qsClousLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
                qsClousLabel.add(GUIFactory.createLabel("qsclous_issue_de", "qsclous_issue_de_tip"), BorderLayout.NORTH);
                // Friction origin source. It reads this nail's origin but writes to all of the
                // project's nails.
                qsComboBox = new UndoableEnumComboBox<Reinforcement.QsOrigin>(new UndoableEnumComboBox.EnumSource<Reinforcement.QsOrigin>() {
                    @Override
                    public Reinforcement.QsOrigin getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getQsOrigin();
                    }

                    @Override
                    public void setValue(Reinforcement.QsOrigin value) {
                        // The tooltip is updated only for a non-null choice. The nails are updated
                        // even when the value is null.
                        if (value != null) {
                            NailFields.this.qsComboBox.setToolTipText(value.toString());
                        }
                        // the friction origin is shared by every nail of the project
                        for (Nail nail : NailTab.this.getReinforcementsFromProject()) {
                            nail.setQsOrigin(value);
                        }
                    }
                }, Reinforcement.QsOrigin.class, Resource.getLabel("modification_qsclous_issue_de"));
                // Both Tr and elastic limit lead to the friction combo box, whichever of the two
                // has focus.
                trField.setNextComponent(qsComboBox);
                elasticLimitField.setNextComponent(qsComboBox);
                qsComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Wraps the existing renderer in ComboBoxToolTipRenderer.
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer(qsComboBox.getRenderer()));
                JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);
                // The initial tooltip is set only when an origin is selected.
                if (qsComboBox.getSelectedItem2() != null) {
                    qsComboBox.setToolTipText(((Reinforcement.QsOrigin) qsComboBox.getSelectedItem2()).toString());
                }

                // Row 11 holds the friction heading across the full width. Row 12 holds the origin
                // label and the combo box, which spans 4 columns.
                JPanel frottementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                frottementPanel.add(new JLabel(Resource.getLabel("frottement")));
                meshLayout.add(frottementPanel, new MeshLayout.MeshZone(0, 11, 9, 1));
                meshLayout.add(qsClousLabel, new MeshLayout.MeshZone(0, 12, 3, 1));
                meshLayout.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 12, 4, 1));

                // Checkbox choosing whether Rsc is computed from qs. It writes the nail's
                // RscCalculatedWithQs flag.
                rsc_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isRscCalculatedWithQs();
                    }

                    @Override
                    public void setValue(boolean value) {
                        // As with Tr, the display is updated before the flag is stored.
                        NailFields.this.displayRscPrecalculated(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setRscCalculatedWithQs(value);
                    }
                }, Resource.getLabel("rsc_calculee_a_partir_qs"), Resource.getLabel("modification_rsc_calculee_a_partir_qs"));
                rsc_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rsc_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rsc_checkbox.setToolTipText(Resource.getLabel("rsc_calculee_a_partir_qs_tip"));
                JPanel rsc_checkbox_panel = new JPanel(new BorderLayout());
                rsc_checkbox_panel.add(rsc_checkbox, BorderLayout.WEST);
                // The Rsc checkbox is placed in row 13 across columns 0 to 6.
                meshLayout.add(rsc_checkbox_panel, new MeshLayout.MeshZone(0, 13, 7, 1));
                // Equivalent radius source, clamped at zero, with three decimals and a refresh of
                // all error borders.
                equivalentRadiusField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getEquivalentRadius();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -0.1 is stored as a radius of 0, and its panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.equivalentRadiusSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.equivalentRadiusSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.equivalentRadiusSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setEquivalentRadius(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_rayon_equivalent"));
                equivalentRadiusField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                equivalentRadiusField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                equivalentRadiusSpinnerPanel = new JPanel(new BorderLayout());
                equivalentRadiusSpinnerPanel.add(equivalentRadiusField, BorderLayout.CENTER);
                equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                equivalentRadiusSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                equivalentRadiusLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The equivalent radius uses the length unit, and Rsc uses the
                // force-per-linear-metre unit.
                equivalentRadiusLabel.add(GUIFactory.createLabel2(Resource.getLabel("rayon_equivalent", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("rayon_equivalent_tip")));
                rsc_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rsc_label.add(GUIFactory.createLabel2(Resource.getLabel("rsc_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceByLinearMeterUnitString()}), Resource.getLabel("rsc_unite_tip")));
                rscSpinnerPanel = new JPanel(new BorderLayout());
                rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Rsc source, clamped at zero. Its format comes from PropertyPanel's dynamic
                // number formatter.
                rscField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getRsc();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -20 is stored as an Rsc of 0, and the Rsc panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.rscSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.rscSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.rscSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setRsc(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_rsc"));
                rscField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rscField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rscSpinnerPanel.add(rscField, BorderLayout.CENTER);
                rscSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Applies the stored Rsc choice once the Rsc inputs exist, passing false as in the
                // Tr case.
                displayRscPrecalculated(rsc_checkbox.isSelected(), false);
                // Full-width separator in row 15, then the calculation rule in row 16.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 15, 9, 1));
                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationRuleLabel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tip")));
                // Calculation rule source, bound to the nail's CalculationRule.
                calculationRuleComboBox = new UndoableEnumComboBox<Nail.CalculationRule>(new UndoableEnumComboBox.EnumSource<Nail.CalculationRule>() {
                    @Override
                    public Nail.CalculationRule getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(Nail.CalculationRule value) {
                        // Here the rule is stored before the display changes, the reverse of the
                        // checkbox handlers' order.
                        if (value != null) {
                            NailFields.this.calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setCalculationRule(value);
                        NailFields.this.displayFieldsForcalculationRule(value, true);
                    }
                }, Nail.CalculationRule.class, Resource.getLabel("modification_regle_calcul_clou"));
                // Equivalent radius and Rsc both lead to the rule combo box in the focus chain.
                equivalentRadiusField.setNextComponent(calculationRuleComboBox);
                rscField.setNextComponent(calculationRuleComboBox);
                calculationRuleComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationRuleComboBox.getRenderer()));
                JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
                // Unlike the friction box, there is no null check here, so a rule must already be
                // selected when the form is built.
                calculationRuleComboBox.setToolTipText(((Nail.CalculationRule) calculationRuleComboBox.getSelectedItem2()).toString());
                meshLayout.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 16, 3, 1));
                meshLayout.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 16, 4, 1));
                // Variable-shear checkbox. Its setter calls displayShearForceAssistant before
                // writing the nail's VariableShear flag.
                shearForce_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isVariableShear();
                    }

                    @Override
                    public void setValue(boolean value) {
                        NailFields.this.displayShearForceAssistant(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setVariableShear(value);
                    }
                }, Resource.getLabel("cisaillement_variable"), Resource.getLabel("modification_cisaillement_variable_checkbox"));
                shearForce_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                shearForce_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearForce_checkbox.setToolTipText(Resource.getLabel("cisaillement_variable_tip"));
                shearForce_checkbox_panel = new JPanel(new BorderLayout());
                shearForce_checkbox_panel.add(shearForce_checkbox, BorderLayout.WEST);
                // Imposed shear label, using the force unit.
                rcisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rcisPanel.add(GUIFactory.createLabel2(Resource.getLabel("rcis_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("rcis_unite_tip")));
                rcisSpinnerPanel = new JPanel(new BorderLayout());
                rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Imposed shear source, clamped at zero, with the dynamic number formatter.
                rcisField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getImposedShear();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -3 is stored as an imposed shear of 0, and the shear panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.rcisSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.rcisSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.rcisSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setImposedShear(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_rcis"));
                rcisField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rcisField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rcisSpinnerPanel.add(rcisField, BorderLayout.CENTER);
                rcisSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                tensileCalculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                tensileCalculationModeLabel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"), Resource.getLabel("calcul_traction_tip")));
                tensileCalculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {
                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getTensileCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            NailFields.this.tensileCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setTensileCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_traction"));
                // Imposed shear leads to the tensile mode box.
                rcisField.setNextComponent(tensileCalculationModeComboBox);
                tensileCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                tensileCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tensileCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(tensileCalculationModeComboBox.getRenderer()));
                // The tooltip is read straight from the nail, so the nail's tensile mode must not
                // be null here.
                tensileCalculationModeComboBox.setToolTipText(((Nail) getReinforcement()).getTensileCalculationMode().toString());
                tensileCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                tensileCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                tensileCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                tensileCalculationModeComboBox_panel.add(tensileCalculationModeComboBox, BorderLayout.CENTER);
                // Label for the variable-shear resistance section.
                resistanceLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                resistanceLabel.add(GUIFactory.createLabel2(Resource.getLabel("resistance_cisailement_variable"), Resource.getLabel("resistance_cisailement_variable_tip")));
                // Variable-shear assistant button with a preferred width of 80. Its action is
                // attached once the whole form is built.
                assistantCisVariableBt = GUIFactory.createButton(Resource.getLabel("assistant_cis_variable"), null, Resource.getLabel("assistant_cis_variable_tip"), new Dimension(80, getHeight()));
                assistantCisVariableBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                assistantCisVariableBt.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                assistantCisVariableBtPanel = new JPanel(new BorderLayout());
                assistantCisVariableBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                assistantCisVariableBtPanel.add(assistantCisVariableBt, BorderLayout.WEST);
                // Plasticization moment label, using the project's moment unit.
                plastificationMomentLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                plastificationMomentLabel.add(GUIFactory.createLabel2(Resource.getLabel("moment_plastification", new String[]{"%u", Project.getProject().getUnitSystem().getMomentUnitString()}), Resource.getLabel("moment_plastification_tip")));
                momentSpinnerPanel = new JPanel(new BorderLayout());
                momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Plasticization moment source, clamped at zero.
                momentField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPlasticizationMoment();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -1.5 is stored as a moment of 0, and the moment panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.momentSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.momentSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.momentSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setPlasticizationMoment(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_moment_plastification"));
                momentField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                momentField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                momentSpinnerPanel.add(momentField, BorderLayout.CENTER);

                momentSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // EI label, using the project's stiffness unit.
                eiLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                eiLabel.add(GUIFactory.createLabel2(Resource.getLabel("ei", new String[]{"%u", Project.getProject().getUnitSystem().getStiffnessUnitString()}), Resource.getLabel("ei_tip")));
                eiSpinnerPanel = new JPanel(new BorderLayout());
                eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // EI source, clamped at zero with the same flash and global refresh.
                eiField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getEi();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -200 is stored as an EI of 0, and the EI panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.eiSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.eiSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.eiSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setEi(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_ei"));
                // Moment leads to EI, which leads to the shear mode box.
                momentField.setNextComponent(eiField);
                eiField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                eiField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                eiSpinnerPanel.add(eiField, BorderLayout.CENTER);

                eiSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                shearCalculationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                shearCalculationModePanel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_cisaillement"), Resource.getLabel("calcul_cisaillement_tip")));
                // Shear calculation mode source. The tooltip follows each non-null choice.
                shearCalculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {
                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getShearCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            NailFields.this.shearCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setShearCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_cisaillement"));
                eiField.setNextComponent(shearCalculationModeComboBox);
                shearCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                shearCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(shearCalculationModeComboBox.getRenderer()));
                shearCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                shearCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                shearCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                shearCalculationModeComboBox_panel.add(shearCalculationModeComboBox, BorderLayout.CENTER);
                // The initial tooltip is guarded against a missing shear mode.
                if (shearCalculationModeComboBox.getSelectedItem2() != null) {
                    shearCalculationModeComboBox.setToolTipText(((Reinforcement.CalculationMode) shearCalculationModeComboBox.getSelectedItem2()).toString());
                }

                // Critical angle label, using the angle unit.
                criticalAngleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                criticalAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_critique", new String[]{"%u", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_critique_tip")));

                criticalAngleSpinnerPanel = new JPanel(new BorderLayout());
                criticalAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Critical angle source: signed range, no clamp, angle formatter.
                criticalAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getCriticalAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setCriticalAngle(value);
                    }
                }, -1e100, 1e100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_critique"));
                // Closes the focus chain by sending the critical angle back to the name field.
                criticalAngleField.setNextComponent(name);
                criticalAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                criticalAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                criticalAngleSpinnerPanel.add(criticalAngleField, BorderLayout.CENTER);
                criticalAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Applies the stored rule with false once every field has been assigned, so the
                // display method runs against a fully built form.
                displayFieldsForcalculationRule((Nail.CalculationRule) calculationRuleComboBox.getSelectedItem2(), false);
                // The assistant swaps the main frame's property panel for a variable-shear panel
                // on this same nail.
                assistantCisVariableBt.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().setPropertyPanel(new VariableShearPropertyPanel((Nail) getReinforcement()));
                    }
                });
                // les champs ne sont modifiables que si le panneau est editable
                name.setEditable(editable);
                // Every input, and both dynamic labels, follow the same editable flag.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                tr_checkbox.setEnabled(editable);
                trField.setEnabled(editable);
                diameterField.setEnabled(editable);
                dynamic_DiameterLabel.setEnabled(editable);
                dynamic_ElasticLimitLabel.setEnabled(editable);
                elasticLimitField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                rsc_checkbox.setEnabled(editable);
                equivalentRadiusField.setEnabled(editable);
                rscField.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                shearForce_checkbox.setEnabled(editable);
                rcisField.setEnabled(editable);
                tensileCalculationModeComboBox.setEnabled(editable);
                assistantCisVariableBt.setEnabled(editable);
                momentField.setEnabled(editable);
                eiField.setEnabled(editable);
                shearCalculationModeComboBox.setEnabled(editable);
                criticalAngleField.setEnabled(editable);

                // A read-only form keeps only the name, diameter, elastic limit, equivalent
                // radius, moment and EI visible, with their labels, and hides everything else.
                // This setting replaces whatever visibility the earlier display calls gave these
                // components.
                if (!editable) {
                    name.setVisible(true);
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    tr_checkbox.setVisible(false);
                    trLabel.setVisible(false);
                    trField.setVisible(false);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    rsc_checkbox.setVisible(false);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(false);
                    rscField.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    shearForce_checkbox.setVisible(false);
                    rcisPanel.setVisible(false);
                    rcisField.setVisible(false);
                    tensileCalculationModeLabel.setVisible(false);
                    tensileCalculationModeComboBox.setVisible(false);
                    resistanceLabel.setVisible(false);
                    assistantCisVariableBt.setVisible(false);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(false);
                    shearCalculationModeComboBox.setVisible(false);
                    criticalAngleLabel.setVisible(false);
                    criticalAngleField.setVisible(false);
                } else {
                    name.setVisible(true);
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    tr_checkbox.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    rsc_checkbox.setVisible(true);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(true);
                    rscField.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    shearForce_checkbox.setVisible(true);
                    rcisPanel.setVisible(true);
                    rcisField.setVisible(true);
                    tensileCalculationModeLabel.setVisible(true);
                    tensileCalculationModeComboBox.setVisible(true);
                    resistanceLabel.setVisible(true);
                    assistantCisVariableBt.setVisible(true);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(true);
                    shearCalculationModeComboBox.setVisible(true);
                    criticalAngleLabel.setVisible(true);
                    criticalAngleField.setVisible(true);
                }

                // A final refresh once all inputs and panels exist, so the error borders match the
                // nail's current values.
                updateErrorBordersForAll();
            }
        }
    }
}
