/*
 * Builds the property form for a strut reinforcement: a name field plus seven numeric fields, each
 * bound through a small source object whose getter and setter read and write the strut returned by
 * getReinforcement(), so the form keeps no copy of the values. The constructor lays the widgets
 * out on a mesh of nine columns and eight rows, chains the numeric fields for keyboard traversal
 * ending back at the name field, and gives every field the same visibility listener plus its own
 * selection focus listener. Spacing, spread width, spread angle and tr clamp negative input to
 * zero and flash a fading red border on their panel, driven by a Swing timer. A non-editable form
 * disables the numeric fields and hides the labels and fields of every row except name, angle and
 * tr. The constructor ends by refreshing the error borders across the form.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Property panel whose nested strut tab supplies the editing form for Strut reinforcements.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    /**
     * Tab specialised to Strut; its per-strut form is StrutFields.
     */
    private class StrutTab extends ReinforcementTab<Strut> {
        /**
         * Form for one strut: every widget reads its value from getReinforcement() when it asks
         * and writes straight back on change, so edits land on the model immediately; with
         * editable false it becomes a partial read-only view.
         */
        private class StrutFields extends ReinforcementFields {

            /**
             * Edits the strut's name; its setter also toggles the database export button.
             */
            private final UndoableTextField name;
            /**
             * Coordinates of the strut's point; blankable, so besides the value each carries an
             * entered flag kept on the strut next to it.
             */
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            /**
             * Remaining numeric properties; spacing, spread width, spread angle and tr have a
             * lower argument of 0 and also clamp negatives in their sources, while angle accepts
             * negative values.
             */
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;

            /**
             * Kept as fields so the fade timers can repaint these borders after the constructor
             * has returned.
             */
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;
            private final JPanel trSpinnerPanel;

            /**
             * Label panels kept as fields because the constructor shows or hides them according to
             * the editable flag.
             */
            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel trLabel;

            /**
             * Wrapper panels for the name, x and y fields, each placed in its own mesh zone.
             */
            private final JPanel name_textField_panel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;

            /**
             * Builds, wires and places every widget in one pass; each setNextComponent call comes
             * right after the field it points to has been created, so the tab chain is complete
             * only once tr links back to name.
             */
            public StrutFields(Strut strut, boolean editable, Color background) {
                super(strut, editable, background);

                // The zones below use columns 0 to 8 and rows 0 to 7; the separators and the
                // spread heading span all nine columns.
                meshLayout.setLayout(new MeshLayout(9, 8));

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);

                // The text source reads the name live from the strut rather than holding it, so
                // the field always shows the model's current name.
                name = new UndoableTextField(new UndoableTextField.TextSource() {

                    @Override
                    public String getText() {
                        return getReinforcement().getName();
                    }

                    @Override
                    public void setText(String text) {
                        getReinforcement().setName(text);
                        // After the new name is stored, export is disabled when
                        // databaseReinforcementAlreadyExisted reports true for it and enabled
                        // otherwise; typing a name it reports as existing greys the button out
                        // until the name changes again.
                        if (databaseReinforcementAlreadyExisted(text)) {
                            getExport2DatabaseButton().setEnabled(false);
                        } else {
                            getExport2DatabaseButton().setEnabled(true);
                        }

                    }
                }, Resource.getLabel("modification_nom_buton"));

                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer shared by every field: selection on focus is allowed only while
                // the form is editable, and StrutFields.this.editable is read each time focus
                // arrives rather than captured at construction.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
                    @Override
                    public boolean shouldAuthorizeSelection() {
                        return StrutFields.this.editable;
                    }
                };
                // Each field gets its own PaintableSelectorFocusListener, all bound to the same
                // strut and the same authorizer.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                name_textField_panel = new JPanel(new BorderLayout());
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));

                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The %m placeholder is paired with the project's length unit string; the label
                // text is built once here, so it shows the unit in force when the form is created.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_buton")));
                xLabel.setOpaque(false);

                xSpinnerPanel = new JPanel(new BorderLayout());
                // Blankable source: alongside getValue and setValue it forwards isEntered and
                // setEntered to the strut's x-entered flag, so a blank field and an entered value
                // are told apart on the model.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setPointX(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return getReinforcement().isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        getReinforcement().setPointXEntered(entered);
                    }
                }, -1E100, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_buton"));

                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Same unit substitution as the x label; the 22-pixel right padding sits this
                // right-aligned label away from the y field.
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_buton")));
                yLabel.setOpaque(false);
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                ySpinnerPanel = new JPanel(new BorderLayout());
                // Mirror of the x source for the y coordinate and its entered flag.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return getReinforcement().isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        getReinforcement().setPointYEntered(entered);
                    }
                }, -1E100, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_buton"));

                // Tab order is wired as fields appear: x to y here, then y to spacing, spacing to
                // angle, angle to spread width, spread width to spread angle, spread angle to tr,
                // and tr back to name.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);

                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingField = new DoubleField(new DoubleField.DoubleSource() {

                    // One timer per source, so a second negative entry can stop a fade still
                    // running from the first before it starts a fresh one on the same panel.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative spacing is clamped, not rejected: entering -3 stores 0 on the
                        // strut and starts the red fade on the spacing panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            // Each 200 ms tick puts a new red drop-shadow border on the panel at
                            // the current opacity; opacity starts at 1.0 and loses 0.1 per tick,
                            // so the fade lasts on the order of two seconds before the timer stops
                            // itself.
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    // The fade only redraws while the panel exists; the opacity
                                    // countdown below runs either way.
                                    if (spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    // Once opacity is no longer above zero the timer stops and the
                                    // border is handed back to updateErrorBordersForAll.
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            // The full-strength error border is shown at once, because a Swing
                            // timer's first tick comes only after its 200 ms delay.
                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // The clamped value, not the typed one, reaches the strut.
                        getReinforcement().setHorizontalSpacing(value);
                        // Runs after every store, clamped or not, so the form's error borders
                        // follow the new spacing.
                        updateErrorBordersForAll();
                    }
                }, 0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_buton"));

                yField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                // Local rather than a field: the angle source has no clamp and no timer, so
                // nothing needs this panel after construction.
                JPanel angleSpinnerPanel = new JPanel(new BorderLayout());
                // Angle is stored as entered, negative values included, and uses the angle
                // formatter and a step argument of 1 instead of 0.5.
                angleField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setAngle(value);
                    }
                }, -1E100, 1E100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_buton"));

                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0 holds the name label over three columns and the name field over six; rows
                // 1 and 2 each hold two label and field pairs starting at columns 0, 3, 5 and 7.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));


                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));

                // Row 3 separates the placement rows from the spread section that follows in rows
                // 4 and 5.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 3, 9, 1));
                // spreadLabel receives the spread heading here and is placed across all of row 4
                // below.
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));

                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                // Spread base width follows the same clamp and fade pattern as spacing.
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // A negative width such as -0.5 is stored as 0 and triggers the red fade
                        // on the width panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // This fade ends by restoring the plain line border in the
                                        // background colour, not by refreshing all error borders,
                                        // and the setter below does not refresh them either.
                                        timer.stop();
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        getReinforcement().setSpreadBaseWidth(value);
                    }
                }, 0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_buton"));
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Reuses the angle label key with the project's angle unit; only the tooltip
                // differs from the placement angle label.
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                // Spread angle, unlike the placement angle, has a zero lower argument and clamps
                // negatives.
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // A negative spread angle such as -15 is stored as 0 and starts the fade
                        // on the spread angle panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // Ends like the spread width fade, restoring the plain
                                        // background-coloured line border.
                                        timer.stop();
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        getReinforcement().setSpreadAngle(value);
                    }
                }, 0, 1E100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_buton"));

                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));


                // Row 4 carries the spread heading across all nine columns; row 5 holds the spread
                // width and spread angle pairs.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 4, 9, 1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 5, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 5, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 5, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 5, 2, 1));

                // Row 6 separates the spread section from the tr row.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 9, 1));
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The %u placeholder takes the project's force unit, so tr is labelled in force
                // units, unlike the length and angle rows.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_buton_tip")));

                trSpinnerPanel = new JPanel(new BorderLayout());
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // tr is formatted with GUIFactory.DECIMAL_FORMATTER_00 rather than the meter or
                // angle formatters, and uses a step argument of 1.
                trField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getTr();
                    }

                    @Override
                    public void setValue(double value) {
                        // Same clamp and fade as spacing: a negative tr is stored as 0 and the
                        // fade ends in a full error-border refresh.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (trSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        trSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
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
                        getReinforcement().setTr(value);
                        // As with spacing, every tr store refreshes the error borders across the
                        // form.
                        updateErrorBordersForAll();
                    }
                }, 0, 1E100, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_buton"));

                spreadAngleField.setNextComponent(trField);
                // Closes the traversal loop: leaving tr moves focus back to the name field at the
                // top.
                trField.setNextComponent(name);

                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 7 holds only the tr pair in columns 0 to 4.
                meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 7, 3, 1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 7, 2, 1));

                // Ensure editable state is consistent
                name.setEditable(editable);

                // Numeric fields are disabled outright, while the name above only has its
                // editability switched.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                trField.setEnabled(editable);

                // Read-only form: only the angle and tr rows stay visible besides the name; hidden
                // labels and fields leave their wrapper panels in the mesh.
                if (editable == false) {
                    xLabel.setVisible(false);
                    xField.setVisible(false);

                    yLabel.setVisible(false);
                    yField.setVisible(false);

                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);

                    angleLabel.setVisible(true);
                    angleField.setVisible(true);

                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);

                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                } else {
                    // Editable form shows every label and field.
                    xLabel.setVisible(true);
                    xField.setVisible(true);

                    yLabel.setVisible(true);
                    yField.setVisible(true);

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
                }

                // Runs once every field and panel has been built and placed, so the first border
                // refresh sees the complete form.
                updateErrorBordersForAll();
            }
        }

    }
}
