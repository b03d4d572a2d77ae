/*
 * Builds the Swing editor for one strip reinforcement. StripFields places labelled editors on a
 * mesh grid and binds each one to the shown Strip through a small source object: its getter reads
 * the model and its setter writes it, and each edit carries a resource label as its undo
 * description. Most setters change only the shown strip. The backfill volumic weight, weighting
 * type, mu0 and mu1 setters instead write the same value into every strip from
 * getReinforcementsFromProject. The editable flag given to the constructor decides which editors
 * accept input and which rows are visible.
 */
package com.obtevel.gui.propertypanel;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Outer property panel. Its only member here is StripTab, whose ReinforcementTab is typed to
 * Strip, yet every accessor below still casts getReinforcement() to Strip before reading or
 * writing.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    /**
     * Strip Reinforcement Tab Panel
     */
    private class StripTab extends ReinforcementTab<Strip> {

        /**
         * Builds all strip editors in its constructor and keeps them in final fields. The
         * field-creation code and the visibility code near the end both refer to these editors. It
         * relies on members it does not declare, such as meshLayout, helpButtonsPanel,
         * spreadLabel, editable and getReinforcement(). These come from its superclass or
         * enclosing types.
         */
        private class StripFields extends ReinforcementTab.ReinforcementFields {

            /**
             * Edits the strip name. Its setter writes the name and also enables or disables the
             * export-to-database button, depending on whether the new name is reported as already
             * existing.
             */
            final private UndoableTextField name;
            /**
             * Blankable fields keep two pieces of state on the strip: the coordinate value and an
             * "entered" flag. Each has its own getter and setter, so the field can show no value
             * at all instead of a number.
             */
            final private BlankableDoubleField xField;
            final private BlankableDoubleField yField;
            /**
             * Unlike x and y, this is a plain DoubleField with no entered flag. Its setter turns a
             * negative input into 0.0 and flags the field with a fading red border.
             */
            final private DoubleField widthField;
            /**
             * Length and spacing clamp negatives to zero the same way width does. Angle has no
             * clamp and stores negative values exactly as received.
             */
            final private DoubleField lengthField, spacingField, angleField;
            /**
             * Both spread editors clamp negatives to zero. When their fade ends they restore their
             * own border directly instead of calling updateErrorBordersForAll.
             */
            final private DoubleField spreadWidthField, spreadAngleField;
            /**
             * tr writes only to the shown strip. Backfill volumic weight, mu0 and mu1 write their
             * value into every strip of the project, so one edit here changes all strips.
             */
            final private DoubleField trField, backfillVolumicWeightField, mu0Field, mu1Field;
            /**
             * The calculation mode combo writes only to the shown strip. The weighting type combo
             * below writes to every strip of the project.
             */
            final private UndoableEnumComboBox<Reinforcement.CalculationMode> calculationModeComboBox;
            final private UndoableEnumComboBox<Strip.WeightingType> weightingTypeComboBox;

            //spinner panels
            final private JPanel widthSpinnerPanel, lengthSpinnerPanel, spacingSpinnerPanel, spreadWidthSpinnerPanel, spreadAngleSpinnerPanel, trSpinnerPanel, backfillVolWeightSpinnerPanel, mu0SpinnerPanel, mu1SpinnerPanel;

            //fields panels
            final private JPanel xLabel, yLabel, widthLabel, lengthLabel, spacingLabel, angleLabel, spreadWidthLabel, spreadAngleLabel, trLabel, backfillVolWeightLabel, calculationModeLabel, weightingTypeLabel, mu0Label, mu1Label;

            //Name Panel
            final private JPanel name_textField_panel;

            //coord spinner panel
            final private JPanel xSpinnerPanel, ySpinnerPanel;

            //rotate panels
            final private JPanel angleSpinnerPanel;
            
            //Help button
            final private JButton helpButton_traction = GUIFactory.createButton("", Image.getIcon(new String[]{"help_menu_icon.png"}), Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction"));

            /**
             * Order matters in this constructor. The superclass constructor runs first and
             * supplies the mesh layout and help button panel. Each editor is then created and
             * linked to the one before it with setNextComponent. Its zone is added to the mesh.
             * Enabling follows, then enableFieldsForFirstStrip, then the visibility choice, and
             * last one call to updateErrorBordersForAll.
             */
            public StripFields(Strip strip, boolean editable, Color background) {
                // Must come first: meshLayout, helpButtonsPanel and getReinforcement() are used
                // below but not declared in this class.
                super(strip, editable, background);

                //Add help button
                helpButton_traction.addActionListener(new HelpButtonAction(
                        MainFrame.getMainFrame(), "aide_sur_le_calcul_traction", false,
                        Image.getImage((Config.getConfig().getLanguage() == Config.Language.FRENCH) ? "renforcement_bandes_effort_obtevel.jpg" : "renforcement_bandes_effort_obtevel_en.jpg")));
                // The shared VISIBILITY_FOCUS_LISTENER is attached to this button and to every
                // editor below, so they all react to focus in the same way.
                helpButton_traction.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // The help image is chosen once, when the action is built. French configuration
                // selects one picture and any other language selects the _en variant. Changing the
                // language later does not update an existing panel.
                helpButtonsPanel.add(helpButton_traction);

                // The zones added below use column indices 0 to 8 and row indices 0 to 12. That
                // matches the 9 and 13 given here, so a new row needs this constructor call
                // changed as well.
                meshLayout.setLayout(new MeshLayout(9, 13));

                //Name label
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The same resource key supplies both the label text and its tooltip.
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);

                //Name text field
                name = new UndoableTextField(new UndoableTextField.TextSource() {

                    // Reads the name from the strip on every call instead of caching it, so the
                    // field always shows whatever the model holds.
                    @Override
                    public String getText() {
                        return ((Strip) getReinforcement()).getName();
                    }

                    // Writes the name first, then re-checks the export button. For example,
                    // renaming to a name that databaseReinforcementAlreadyExisted reports as taken
                    // greys the button out. Renaming again to a free name enables it again. The
                    // check runs on every write, not only on the first rename.
                    @Override
                    public void setText(String text) {
                        ((Strip) getReinforcement()).setName(text);

                        //dans le cas o la bande avait channg de nom et que celui-ci spcifie est dja utilse, le bouton export to database doit etre grise
                        if (databaseReinforcementAlreadyExisted(text)) {
                            getExport2DatabaseButton().setEnabled(false);
                        } // dans le cas contraire, on le remet normal
                        else {
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_bande"));
                // The name field gets two focus listeners: the shared visibility listener and a
                // selector listener that uses the authorizer defined next.
                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer instance is shared by every PaintableSelectorFocusListener
                // created in this constructor. Because of that, all editors follow a single rule:
                // selection on focus is allowed only while this tab is editable.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {

                    @Override
                    public boolean shouldAuthorizeSelection() {
                        // The qualified StripFields.this is needed because this is an anonymous
                        // class. It reads the flag each time it is asked, not a copy taken at
                        // construction.
                        return StripFields.this.editable;
                    }
                };
                // getReinforcement() is evaluated here, once. Each selector listener is therefore
                // bound to the strip that was shown when the tab was built.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                name_textField_panel = new JPanel(new BorderLayout());
                // The line border is drawn in the panel's own background colour, so it reserves
                // border space without a visible line. The same wrapping is used for every editor
                // below, and the guarded numeric fields later swap it for a red border.
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));

                //X label
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label text gets the project's length unit string substituted for its
                // placeholder. The unit is read once at construction, so a unit change afterwards
                // needs a rebuilt panel.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_bande")));
                xLabel.setOpaque(false);

                //X spinner panel
                xSpinnerPanel = new JPanel(new BorderLayout());

                //X spinner
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    // Returns the stored x even when the entered flag is false. Whether a blank is
                    // shown is decided by isEntered, not by this value.
                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setPointX(value);
                    }

                    // With this flag the field can appear empty for a strip whose x was never
                    // given. An unset coordinate is then not confused with a real 0.0.
                    @Override
                    public boolean isEntered() {
                        return ((Strip) getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Strip) getReinforcement()).setPointXEntered(entered);
                    }
                }, -1E100, 1E100, 0.5d, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_bande"));
                // The range passed just above is -1E100 to 1E100 with step 0.5 and the metre
                // formatter. x may therefore be negative, and this setter has no clamp and no
                // error border.
                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Y label
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Same unit substitution as the x label, with a tooltip key of its own.
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_bande")));
                yLabel.setOpaque(false);
                // A 22 px right inset holds the right-aligned y label text away from the column
                // where its field starts.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                //Y spinner panel
                ySpinnerPanel = new JPanel(new BorderLayout());

                //Y spinner
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        // Reads y from the strip on each call, like the x source. Blank display is
                        // again handled separately through the entered flag.
                        return ((Strip) getReinforcement()).getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return ((Strip) getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Strip) getReinforcement()).setPointYEntered(entered);
                    }
                }, -1E100, 1E100, 0.5d, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_bande"));
                // Focus order is built link by link as each editor is created: x, y, length,
                // width, spacing, angle, spread width, spread angle, tr, backfill weight, then
                // weighting type. A separate chain runs mu0, mu1, name. Each link is set right
                // after the later editor exists, because the target must already be constructed.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Length label
                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Uses the length unit string from the project, like the x and y labels, but with
                // a separate tooltip key for strip length.
                lengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m", new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_bande_m_tip")));
                lengthLabel.setOpaque(false);

                //Length spinner panel
                lengthSpinnerPanel = new JPanel(new BorderLayout());

                //Length spinner
                lengthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Each anonymous source owns one timer reference. A new negative entry can
                    // then stop this field's fade that is still running before starting another,
                    // so two fades never fight over the same border.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getLength();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -3 sets value to 0.0, shows the error border at once
                        // and starts the fade, then stores 0.0 as the length. Entering 2.5 skips
                        // this block and stores 2.5. Both paths end with updateErrorBordersForAll.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            // A javax.swing.Timer repeats by default and runs its action on the
                            // event dispatch thread. The listener below therefore fires every 200
                            // ms until it stops itself.
                            timer = new Timer(200, new ActionListener() {
                                // The opacity belongs to this listener, so each new fade starts
                                // again at full strength. Each tick applies the current opacity,
                                // then lowers it by 0.1. This takes roughly ten or eleven ticks, a
                                // little over two seconds, before the value is no longer above
                                // zero. Float rounding of the repeated subtraction decides the
                                // exact count.
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (lengthSpinnerPanel != null) {
                                        // Each tick builds a fresh red drop-shadow border with all
                                        // four sides enabled, then overrides its opacity with the
                                        // current fade value.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        // The last tick stops the timer and hands the border back
                                        // to updateErrorBordersForAll, so the field ends in
                                        // whatever state that method sets rather than staying red.
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            // The static error border covers the first 200 ms, until the first
                            // tick replaces it with the fading shadow.
                            lengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setLength(value);
                        // Runs after every write, clamped or not, so border state follows the new
                        // length immediately.
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_bande"));
                yField.setNextComponent(lengthField);
                lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Width label
                widthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                widthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_bande_m",
                        new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}),
                        Resource.getLabel("largeur_bande_m_tip")));
                // A 3 px right inset for the right-aligned width label. This label is not set
                // non-opaque, unlike the x, y and length labels.
                widthLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

                //Width spinner panel
                widthSpinnerPanel = new JPanel(new BorderLayout());

                //Width spinner
                widthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Width uses the same clamp-and-fade pattern as length, with its own timer and
                    // its own wrapper panel.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -0.2 stores 0.0 as the width and flashes
                        // widthSpinnerPanel. A positive entry is stored unchanged.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (widthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        widthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        // As with length, the end of the fade defers to
                                        // updateErrorBordersForAll instead of setting a border
                                        // itself.
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            widthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setWidth(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_bande"));
                // Length leads to width in the focus order, although width is placed to the right
                // of length in the same mesh row.
                lengthField.setNextComponent(widthField);
                widthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                widthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                widthSpinnerPanel.add(widthField, BorderLayout.CENTER);
                widthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                widthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Spacing label
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The spacing label substitutes the project's length unit into its text.
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);

                //Spacing spinner panel
                spacingSpinnerPanel = new JPanel(new BorderLayout());

                //Spacing spinner
                spacingField = new DoubleField(new DoubleField.DoubleSource() {
                    // Spacing has its own timer. A fade running on the width field is not affected
                    // by a negative spacing entry.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -1 stores 0.0 as the horizontal spacing and starts a
                        // fade on spacingSpinnerPanel. Entering 1.5 stores 1.5 with no flash.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setHorizontalSpacing(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"));
                widthField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Angle label
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Uses the angle unit string, not the length unit, for its placeholder.
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject()
                    .getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                //Angle spinner panel
                angleSpinnerPanel = new JPanel(new BorderLayout());

                //Angle spinner
                angleField = new DoubleField(new DoubleField.DoubleSource() {

                    // Angle is bound with no clamp: the range is -1E100 to 1E100, the step 1.0,
                    // with the angle formatter. A value of -10 is stored as -10 and no error
                    // border is shown.
                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setAngle(value);
                    }
                }, -1E100, 1E100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_bande"));
                // Spacing leads to angle in focus order, which ends the first block of geometry
                // fields.
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0 gives the name label columns 0 to 2 and the text field columns 3 to 8.
                // Rows 1 to 3 follow one pattern: left label in columns 0 to 2, field in 3 to 4,
                // right label in 5 to 6, field in 7 to 8.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));
                meshLayout.add(lengthLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(widthLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshLayout.add(widthSpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 3, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 3, 2, 1));

                //Separator
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 9, 1));

                //Spread label
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

                //Spread base width's label
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The spread base width label uses the length unit; the row title above it goes
                // into the inherited spreadLabel panel.
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m",
                        new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));

                //Spread base width spinner panel
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());

                //Spread base width spinner
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Same per-field timer ownership as the geometry fields, so repeated negative
                    // entries restart this field's fade instead of stacking.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -2 stores 0.0 as the spread base width and flashes its
                        // panel. This setter writes only the shown strip and, unlike length, does
                        // not call updateErrorBordersForAll after the write.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // When the fade ends, the plain background-coloured line
                                        // border is restored directly. No other method has a say
                                        // in this field's final border.
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });

                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setSpreadBaseWidth(value);
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_bande"));
                // Angle leads to spread width in focus order, carrying the chain across the
                // separator into the spread row.
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Spread angle label
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Reuses the angle_degree label key of the strip angle, with a spread-specific
                // tooltip.
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject()
                    .getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                //Spread angle spinner panel
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());

                //Spread angle spinner
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads the spread angle of the shown strip on each call.
                        return ((Strip) getReinforcement()).getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // Unlike the strip angle, the spread angle cannot go negative. Entering -5
                        // stores 0.0 and flashes the field.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // The same direct border restore as spread width; the fade
                                        // never ends with updateErrorBordersForAll here.
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });

                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setSpreadAngle(value);
                    }
                }, 0.0, 1E100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_bande"));
                // Spread width leads to spread angle, which then leads to tr, so focus moves from
                // the spread row into the lower block.
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Add spread fields
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 5, 9, 1));
                // Row 5 is the full-width spread title, and row 6 holds spread width on the left
                // and spread angle on the right. The separator in row 4 sits between this and the
                // geometry rows, and row 7 holds the next separator.
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 6, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 6, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 6, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 6, 2, 1));

                //Separator
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 9, 1));

                //TR label
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The tr label uses the force unit string, not the length unit.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_bande_tip")));

                //TR spinner panel
                trSpinnerPanel = new JPanel(new BorderLayout());
                // This border is set before the field is added, unlike the other panels, which get
                // it after. The visible result is the same.
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                //TR spinner
                trField = new DoubleField(new DoubleField.DoubleSource() {
                    // tr uses the DECIMAL_FORMATTER_00 formatter with step 1.0 but otherwise
                    // follows the length clamp-and-fade pattern.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getTr();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering -4 stores 0.0 as tr on the shown strip and flashes
                        // trSpinnerPanel. Both clamped and normal entries end with
                        // updateErrorBordersForAll.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (trSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        trSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            trSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setTr(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_bande"));
                spreadAngleField.setNextComponent(trField);
                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // tr fills only the left half of row 8; columns 5 to 8 of that row stay empty.
                meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 8, 3, 1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 8, 2, 1));

                //Backfill volumic weight label
                backfillVolWeightLabel = new JPanel(new BorderLayout());
                // This label uses a BorderLayout with the text at NORTH and a 2 px top, 5 px left
                // inset, not the left FlowLayout most labels use.
                backfillVolWeightLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                // The label text comes from getVolumicWeightUnitLabel() instead of a unit
                // substituted into a resource string.
                backfillVolWeightLabel.add(GUIFactory.createLabel(getVolumicWeightUnitLabel(), "poids_volumique_remblai_tip"), BorderLayout.NORTH);

                //Backfill volumic weight spinner panel
                backfillVolWeightSpinnerPanel = new JPanel(new BorderLayout());
                backfillVolWeightSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                //Backfill volumic weight spinner
                backfillVolumicWeightField = new DoubleField(new DoubleField.DoubleSource() {
                    // The timer and the clamp work like the other guarded fields; what differs
                    // here is where the value is written.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getBackfillVolumicWeight();
                    }

                    @Override
                    public void setValue(double value) {

                        // The clamp runs before the loop below, so every strip receives 0.0 and
                        // never a negative value.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (backfillVolWeightSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        backfillVolWeightSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            backfillVolWeightSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Every strip from getReinforcementsFromProject gets this weight, not
                            // only the shown one. Entering 18 with three strips in the project
                            // sets all three to 18. The shown strip changes only if it is in that
                            // list. With an empty list nothing is written, yet
                            // updateErrorBordersForAll still runs.
                            reinforcement.setBackfillVolumicWeight(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_poids_volumique_remblai"));
                // tr leads to backfill weight, and backfill weight leads to the weighting type
                // combo.
                trField.setNextComponent(backfillVolumicWeightField);
                backfillVolumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                backfillVolumicWeightField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                backfillVolWeightSpinnerPanel.add(backfillVolumicWeightField, BorderLayout.CENTER);
                backfillVolWeightSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                meshLayout.add(backfillVolWeightLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                meshLayout.add(backfillVolWeightSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));

                // Weighting type label
                weightingTypeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                weightingTypeLabel.add(GUIFactory.createLabel2(Resource.getLabel("type_poids_volumique"), Resource.getLabel("type_poids_volumique_tip")));

                // Weighting type combo-box
                weightingTypeComboBox = new UndoableEnumComboBox<Strip.WeightingType>(new UndoableEnumComboBox.EnumSource<Strip.WeightingType>() {

                    @Override
                    public Strip.WeightingType getValue() {
                        // Shows the shown strip's weighting type, even though a change is written
                        // to all strips.
                        return ((Strip) getReinforcement()).getWeightingType();
                    }

                    @Override
                    public void setValue(Strip.WeightingType value) {
                        // The tooltip follows the new value only when it is non-null. A null value
                        // is still written to every strip.
                        if (value != null) {
                            weightingTypeComboBox.setToolTipText(value.toString());
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Same project-wide write as the backfill weight: each strip in the
                            // returned list gets this weighting type.
                            reinforcement.setWeightingType(value);
                        }
                    }
                }, Strip.WeightingType.class, Resource.getLabel("modification_type_poids_volumique"));

                backfillVolumicWeightField.setNextComponent(weightingTypeComboBox);
                weightingTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                weightingTypeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The combo's current renderer is wrapped rather than replaced.
                weightingTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(weightingTypeComboBox.getRenderer()));
                // Requires the shown strip to have a non-null weighting type here; otherwise
                // toString throws while the panel is being built.
                weightingTypeComboBox.setToolTipText(((Strip) getReinforcement()).getWeightingType().toString());
                JPanel weightingTypeComboBox_panel = new JPanel(new BorderLayout());
                // The combo panel asks for width 40 and spans four mesh columns (3 to 6), wider
                // than the two columns of each numeric field.
                weightingTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                weightingTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                weightingTypeComboBox_panel.add(weightingTypeComboBox, BorderLayout.CENTER);
                meshLayout.add(weightingTypeLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
                // Row 10 holds the weighting type; row 9 above it holds backfill weight on its
                // left half only.
                meshLayout.add(weightingTypeComboBox_panel, new MeshLayout.MeshZone(3, 10, 4, 1));

                // Calculation mode
                calculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationModeLabel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"), Resource.getLabel("calcul_traction_tip")));

                // Calculation mode follows the combo pattern of weighting type but writes only to
                // the shown strip.
                calculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {

                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Strip) getReinforcement()).getCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            // As with weighting type, the tooltip is refreshed only for a non-null
                            // value.
                            calculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Strip) getReinforcement()).setCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_traction_bande"));

                calculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                calculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationModeComboBox.getRenderer()));
                // Requires a non-null calculation mode on the shown strip at construction, for the
                // same toString reason as the weighting type tooltip.
                calculationModeComboBox.setToolTipText(((Strip) getReinforcement()).getCalculationMode().toString());
                JPanel calculationModeComboBox_panel = new JPanel(new BorderLayout());
                calculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationModeComboBox_panel.add(calculationModeComboBox, BorderLayout.CENTER);
                meshLayout.add(calculationModeLabel, new MeshLayout.MeshZone(0, 11, 3, 1));
                // Row 11 holds calculation mode in columns 0 to 6, with the combo again four
                // columns wide.
                meshLayout.add(calculationModeComboBox_panel, new MeshLayout.MeshZone(3, 11, 4, 1));

                //mu0 label
                mu0Label = new JPanel(new BorderLayout());
                // mu0 uses the same BorderLayout label style and insets as the backfill weight
                // label.
                mu0Label.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                mu0Label.add(GUIFactory.createLabel("mu0", "mu0_tip"), BorderLayout.NORTH);

                //mu0 spinner panel
                mu0SpinnerPanel = new JPanel(new BorderLayout());

                //mu0 spinner
                mu0Field = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads mu0 from the shown strip only, although the setter writes it
                        // project-wide.
                        return ((Strip) getReinforcement()).getMu0();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering -0.3 clamps to 0.0, flashes mu0SpinnerPanel, and then
                        // every strip in the project gets mu0 = 0.0.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (mu0SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu0SpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            mu0SpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Each strip in the project list receives the same mu0.
                            reinforcement.setMu0(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_mu0"));
                mu0Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu0Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu0SpinnerPanel.add(mu0Field, BorderLayout.CENTER);
                mu0SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu0SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //mu1 label
                mu1Label = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Bottom inset 3 px and right inset 27 px, with a preferred height of 10. This
                // sizing differs from the mu0 label on the same row.
                mu1Label.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 27));
                mu1Label.setPreferredSize(new Dimension(getWidth(), 10));
                mu1Label.add(GUIFactory.createLabel("mu1", "mu1_tip"));

                //mu1 spinner panel
                mu1SpinnerPanel = new JPanel(new BorderLayout());

                //mu1 spinner
                mu1Field = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads mu1 from the shown strip only, while the setter writes it to every
                        // strip.
                        return ((Strip) getReinforcement()).getMu1();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering 0.8 skips the clamp and sets mu1 = 0.8 on every strip.
                        // Entering -1 stores 0.0 project-wide and flashes the field.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (mu1SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu1SpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            mu1SpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Same project-wide write as mu0.
                            reinforcement.setMu1(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_mu1"));
                // mu0 leads to mu1, and mu1 leads back to the name field at the top, so moving
                // forward from the last editor returns to the first.
                mu0Field.setNextComponent(mu1Field);
                mu1Field.setNextComponent(name);
                mu1Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu1Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu1SpinnerPanel.add(mu1Field, BorderLayout.CENTER);
                mu1SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu1SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Add last panels
                meshLayout.add(mu0Label, new MeshLayout.MeshZone(0, 12, 3, 1));
                // Row 12, the last row, holds mu0 on the left and mu1 on the right.
                meshLayout.add(mu0SpinnerPanel, new MeshLayout.MeshZone(3, 12, 2, 1));
                meshLayout.add(mu1Label, new MeshLayout.MeshZone(5, 12, 2, 1));
                meshLayout.add(mu1SpinnerPanel, new MeshLayout.MeshZone(7, 12, 2, 1));

                // Mark components as enabled/disabled
                name.setEditable(editable);
                // The name text field is made non-editable, while every other editor is disabled
                // when editable is false.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                widthField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                trField.setEnabled(editable);
                backfillVolumicWeightField.setEnabled(editable);
                calculationModeComboBox.setEnabled(editable);
                weightingTypeComboBox.setEnabled(editable);
                mu0Field.setEnabled(editable);
                mu1Field.setEnabled(editable);

                // Runs after the blanket enable calls above, so any enabled state it sets for the
                // first strip is not overwritten by them.
                enableFieldsForFirstStrip((Strip) getReinforcement());

                // A read-only tab hides the x, y, length and angle labels and editors and keeps
                // every other row visible. setVisible acts on the label panels and the editors
                // themselves; the wrapper panels around the editors keep their own visibility.
                if (!editable) {
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);

                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);

                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);

                } else {
                    // An editable tab shows every label and editor. Both branches set each pair
                    // explicitly rather than relying on defaults.
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);

                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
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

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);

                }

                // The setters call this only when a value is edited, so it runs once here after
                // every editor and wrapper panel exists.
                updateErrorBordersForAll();
            }

        }

    }
}
