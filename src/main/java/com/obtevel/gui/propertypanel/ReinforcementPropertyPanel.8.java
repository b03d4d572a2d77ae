/*
 * Builds the Swing editor for one anchor's properties: a name, position, lengths, spacing, angles,
 * spread, calculation rule, qs origin, rqs and tr. Each input reads and writes the anchor through
 * a small source object, so edits go straight into the model returned by getReinforcement().
 * Negative numbers are stored as zero, and the field's wrapper panel flashes a red shadow border
 * that fades out on a Swing timer. The constructor builds every field and then places it on a
 * 9-by-13 mesh grid. Last, it uses the editable flag to enable or hide rows and refreshes all
 * error borders.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.AnchorWizardable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.obtevel.gui.wizard.EurocodeAnchorWizard;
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
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Property panel for reinforcements; the only member declared in this class body is the private
 * anchor tab below, so nothing outside this panel can create it.
 */
public class ReinforcementPropertyPanel extends PropertyPanel{

    
    /**
     * Tab bound to the Anchor type; its only declared member is the field set below, which does
     * all of the anchor-specific layout and binding.
     */
    private class AnchorTab extends ReinforcementTab<Anchor>{
        
        /**
         * Field set for one anchor. All inputs, labels and wrapper panels are final and are
         * assigned once in the constructor, which builds them, links them to the model and places
         * them on the inherited mesh layout.
         */
        private class AnchorFields extends ReinforcementFields{

            /**
             * Text field for the anchor name; its setter also decides whether the inherited
             * export-to-database button is enabled.
             */
            private final UndoableTextField name;
            /**
             * The x and y coordinates use blankable fields, whose sources also carry an "entered"
             * flag for each coordinate, so a coordinate can be left not entered instead of holding
             * a number.
             */
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            /**
             * Numeric inputs for the anchor's lengths, spacing and angles, spread values, rqs and
             * tr; each gets its own source with a clamp to zero and a fading error border.
             */
            private final DoubleField ungroutedLengthField;
            private final DoubleField groutedLengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField rqsField;
            private final DoubleField trField;
            /**
             * Question-mark button that opens the Eurocode wizard on the tr field; it is shown
             * only when the project's default safety factor set is of a Eurocode type.
             */
            private final JButton trWizardButton;
            /**
             * Chooses the qs origin; unlike the other inputs, its setter writes the chosen value
             * to every anchor that getReinforcementsFromProject returns, not just to the one
             * shown.
             */
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * Chooses the anchor's calculation rule; the two help buttons show figures for the
             * prorata and all-or-nothing rules.
             */
            private final UndoableEnumComboBox<Anchor.CalculationRule> calculationRuleComboBox;
            /**
             * Checkbox for rqs calculated from qs and alpha; it is built disabled and its initial
             * state is taken once from the anchor at construction.
             */
            private final JCheckBox rqs_checkbox;
            /**
             * Each numeric field sits inside one of these BorderLayout wrappers; the error
             * animation swaps the wrapper's border, so the field itself is never restyled.
             */
            private final JPanel ungroutedLengthSpinnerPanel;
            private final JPanel groutedLengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel angleSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;
            private final JPanel rqsSpinnerPanel;
            private final JPanel trSpinnerPanel;
            /**
             * Label panels kept as fields so that the editable branch at the end of the
             * constructor can show or hide them together with their fields.
             */
            private final JPanel xLabel, yLabel, ungroutedLengthLabel, groutedLengthLabel, spacingLabel, angleLabel,
                spreadWidthLabel, spreadAngleLabel, qsTirantLabel, calculationRuleLabel, rqsLabel, trLabel;
            /**
             * Wrapper around the name field; it gets the same background-coloured line border as
             * the numeric wrappers.
             */
            private final JPanel name_textField_panel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            /**
             * Help buttons placed in the inherited help buttons panel; each opens a figure for one
             * calculation rule.
             */
            private final JButton helpButton_shearRuleProrata;
            private final JButton helpButton_shearRuleAllOrNothing;
            /**
             * Anchor passed to the constructor; of the code shown, only the rqs checkbox reads it,
             * while every source goes through getReinforcement() and a cast to Anchor.
             */
            private final Anchor anchor;

            /**
             * Must call super first, because meshLayout, helpButtonsPanel, spreadLabel and
             * editable come from the parent and are used below. Sources are created before their
             * wrapper panels are assigned, and the tab chain is linked as each field is created,
             * so moving blocks around can leave a source seeing a null panel or a field with no
             * successor. Visibility is applied only after all fields exist, and the final border
             * refresh runs last so that it sees every panel.
             */
            public AnchorFields(final Anchor anchor, boolean editable, Color color){
                super(anchor, editable, color);
                
                this.anchor = anchor;
                
                // Every zone added below fits inside 9 columns and 13 rows if its four numbers are
                // read as column, row, column span and row span: rows 0 to 12 are used, and each
                // row's spans add up to at most 9.
                meshLayout.setLayout(new MeshLayout(9,13));
                
                // Both buttons have empty text and the same help icon, so only their tooltip
                // labels tell them apart.
                helpButton_shearRuleProrata = GUIFactory.createButton("", Image.getIcon(new String[]{"help_menu_icon.png"}), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_prorata"));
                helpButton_shearRuleAllOrNothing = GUIFactory.createButton("", Image.getIcon(new String[]{"help_menu_icon.png"}), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tout_ou_rien"));
                // The figure is chosen when the panel is built: French gets the plain image name
                // and any other language gets the _en image, so changing the language later does
                // not affect buttons already built.
                helpButton_shearRuleProrata.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_prorata", false, Image.getImage(Config.getConfig().getLanguage()==Config.Language.FRENCH ? "renforcement_tirants_methode1.jpg" : "renforcement_tirants_methode1_en.jpg")));
                helpButton_shearRuleAllOrNothing.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tout_ou_rien", false, Image.getImage(Config.getConfig().getLanguage()==Config.Language.FRENCH ? "renforcement_tirants_methode2.jpg" : "renforcement_tirants_methode2_en.jpg")));
                // Every focusable component in this panel gets the shared visibility focus
                // listener; keep that when adding a new input.
                helpButton_shearRuleProrata.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRuleAllOrNothing.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                
                // Adds both buttons to the panel inherited from ReinforcementFields rather than to
                // this mesh, so where they appear is decided by the parent.
                helpButtonsPanel.add(helpButton_shearRuleProrata);
                helpButtonsPanel.add(helpButton_shearRuleAllOrNothing);
                
                // Left-aligned, transparent row label; the same label key is used for both the
                // text and the tooltip.
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);
                
                // Source for the name field: getText reads the current anchor's name and setText
                // writes it back; the trailing label is the name of the undoable edit.
                name = new UndoableTextField(new UndoableTextField.TextSource() {
                    @Override
                    public String getText(){
                        return ((Anchor)getReinforcement()).getName();
                    }

                    // The name is stored before the duplicate check, so the model always takes the
                    // typed text even when export is then disabled.
                    @Override
                    public void setText(String text){ // si le nom entré correspond deja à un nom utilisé dans la base de données, on ne peut pas l'exporter
                        ((Anchor)getReinforcement()).setName(text);
                        // Runs on every set: typing a name that already exists in the database
                        // disables export, and changing it again to an unused name enables it
                        // again, so the button always follows the latest text.
                        if(databaseReinforcementAlreadyExisted(text)){
                            getExport2DatabaseButton().setEnabled(false);
                        }
                        else{
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                },Resource.getLabel("modification_nom_tirant"));
                // The name field gets the same two focus listeners as the numeric inputs below:
                // visibility first, then paintable selection.
                name.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                
                // Shared by every selection listener below; it reads AnchorFields.this.editable
                // each time it is called, so selection on focus is allowed only while this field
                // set is editable.
                final PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer(){
                    @Override
                    public boolean shouldAuthorizeSelection(){
                        return AnchorFields.this.editable;
                    }
                };
                
                // Focus on this field passes the current reinforcement and the shared authorizer
                // to a PaintableSelectorFocusListener; each later input gets its own listener
                // built the same way.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                                
                // A one-pixel line border in this panel's own background colour shows nothing but
                // keeps the wrapper the same size as the numeric wrappers, whose borders are
                // swapped during error flashes.
                name_textField_panel = new JPanel(new BorderLayout());
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                // Preferred size is copied from this panel's width and height at the moment of
                // construction; the mesh zone then decides the real size.
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));    
                
                // Row label for x; the label text is built once here, so it carries the project's
                // length unit as it was when the panel was built.
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The pair in the array gives the "%m" placeholder and the project's length unit
                // string to Resource.getLabel; the second label is the tooltip.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_tirant")));
                xLabel.setOpaque(false);
                xSpinnerPanel = new JPanel(new BorderLayout());
                
                // Source for x: value and entered flag are read and written on the current anchor,
                // so a blank entry can be told apart from an entered zero.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getPointX();
                    }
                    @Override
                    public void setValue(double value){
                        ((Anchor)getReinforcement()).setPointX(value);
                    }
                    // Reports whether x holds a user value; the field can then show it blank
                    // instead of showing the stored number.
                    @Override
                    public boolean isEntered(){
                        return ((Anchor)getReinforcement()).isPointXEntered();
                    }
                    @Override
                    public void setEntered(boolean entered){
                        ((Anchor)getReinforcement()).setPointXEntered(entered);
                    }
                },-1E100,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_tirant"));

                // Unlike the other numeric fields, x does not clamp negatives and has no error
                // flash; both bounds passed are -1E100 and 1E100.
                xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                
                // Same background-coloured border as the name wrapper, so every wrapper keeps the
                // same size whether or not it is flashing.
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // The preferred width of 5 is tiny on purpose in effect, since the mesh zone, not
                // the preferred width, sets the field width.
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned label sitting in column 5, between the x and y fields.
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_tirant")));
                yLabel.setOpaque(false);
                // A 26-pixel empty right border pushes the y label text away from its field.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 26));
                ySpinnerPanel = new JPanel(new BorderLayout());
                
                // Source for y, built like the x source: it reads and writes the point's y value
                // and its entered flag on the current anchor.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getPointY();
                    }
                    @Override
                    public void setValue(double value){
                        ((Anchor)getReinforcement()).setPointY(value);
                    }
                    @Override
                    public boolean isEntered(){
                        return ((Anchor)getReinforcement()).isPointYEntered();
                    }
                    @Override
                    public void setEntered(boolean entered){
                        ((Anchor)getReinforcement()).setPointYEntered(entered);
                    }
                },-1E100,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_tirant"));
                // Tab chain step x to y; later calls continue it through grouted length, ungrouted
                // length, spacing, angle, spread width, spread angle and the calculation rule.
                xField.setNextComponent(yField);
                yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight())); 

                // Source for grouted length. Any negative value is stored as 0.0 and starts a red
                // flash on the wrapper; the other values are stored as given. For example, typing
                // -2 stores 0, sets the error border at once and fades the shadow out over about
                // two seconds.
                final DoubleField.DoubleSource groutedLengthDataSource = new DoubleField.DoubleSource() {
                    // One timer per source, kept so that a second negative entry can stop the
                    // running flash before starting a new one.
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getGroutedLength();
                    }
                    @Override
                    public void setValue(double value){
                        // Clamping happens before the model setter, so the anchor never receives a
                        // negative grouted length through this field.
                        if(value<0){
                             value = 0.0;
                             // A flash still running from an earlier negative entry is stopped, so
                             // two timers never write to the same border.
                             if(timer!=null && timer.isRunning()) timer.stop();
                             // Fires every 200 ms; javax.swing.Timer also waits 200 ms before its
                             // first tick and runs its listener on the Swing event thread.
                             timer = new Timer(200, new ActionListener() {
                                // Per-flash opacity; a new flash gets a new listener, so it always
                                // starts again from fully opaque.
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                // Guard for the case where this source is used before the wrapper
                                // field below has been assigned.
                                if(groutedLengthSpinnerPanel!=null){
                                    // SwingX drop shadow in red with all four sides shown; the
                                    // opacity given here is replaced by the setShadowOpacity call
                                    // on the next line.
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    groutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                // Opacity drops by 0.1 per tick: 1.0, 0.9, …, about 0. It takes
                                // roughly eleven ticks, about 2.2 seconds, before the else branch
                                // runs, give or take a tick because 0.1 is not exact in float.
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    // Stops the current timer (the field always points to the
                                    // newest one) and asks for a full border refresh, which
                                    // replaces the faded shadow.
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            // Shows the static error border at once, because the first timer tick
                            // only comes 200 ms later.
                            groutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setGroutedLength(value);
                        // Runs after the model setter, so the refresh sees the value just stored,
                        // whether clamped or not.
                        updateErrorBordersForAll();
                    }
                };

                // Label for grouted length; this key uses the "%u" placeholder, not "%m", for the
                // length unit.
                groutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                groutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_scellee_m", new String[]{ "%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_scellee_m_tip")));  
                // The bounds passed are 0 and 1E100; the undo label names the edit.
                groutedLengthField = new DoubleField(groutedLengthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_scellee"));
                // Continues the tab chain from y into the lengths row.
                yField.setNextComponent(groutedLengthField);
                groutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                groutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Assigned after its source was built; until this line, the timer's null check is
                // what protects the source from an unset wrapper.
                groutedLengthSpinnerPanel = new JPanel(new BorderLayout());
                groutedLengthSpinnerPanel.add(groutedLengthField, BorderLayout.CENTER);
                groutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                groutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Source for ungrouted length, the same pattern as grouted length: negatives
                // become 0.0, the wrapper flashes, then the model is set and all borders are
                // refreshed.
                final DoubleField.DoubleSource ungroutedLengthDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getUngroutedLength();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(ungroutedLengthSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    ungroutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            ungroutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setUngroutedLength(value);
                        
                        updateErrorBordersForAll();
                    }
                };

                
                // Right-aligned because it sits in column 5, after the grouted length field on the
                // same row.
                ungroutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                ungroutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_libre_m", new String[]{ "%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_libre_m_tip")));
                ungroutedLengthField = new DoubleField(ungroutedLengthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_libre"));
                // Tab order goes grouted length, then ungrouted length.
                groutedLengthField.setNextComponent(ungroutedLengthField);
                ungroutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                ungroutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ungroutedLengthSpinnerPanel = new JPanel(new BorderLayout());
                ungroutedLengthSpinnerPanel.add(ungroutedLengthField, BorderLayout.CENTER);
                ungroutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ungroutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Source for horizontal spacing, the same clamp, flash and full border refresh as
                // the length sources.
                final DoubleField.DoubleSource spacingDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getHorizontalSpacing();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spacingSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setHorizontalSpacing(value);               
                        updateErrorBordersForAll();
                    }
                };

                // Spacing row label; the text uses the length unit, but the tooltip key is the one
                // used for nails.
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);
                // Spacing takes the same bounds, step and metre formatter as the length fields.
                spacingField = new DoubleField(spacingDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontale_tirant"));
                ungroutedLengthField.setNextComponent(spacingField);
                spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));                
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));


                // Source for the anchor angle, using the same negative-to-zero clamp and flash, so
                // any negative angle typed here is stored as 0.0.
                final DoubleField.DoubleSource angleDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getAngle();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(angleSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    angleSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            angleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setAngle(value);              
                        updateErrorBordersForAll();
                    }
                };

                
                // The angle label gets the project's angle unit through the "%d" placeholder; an
                // 8-pixel empty right border separates it from its field.
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{ "%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0,0,8));
                angleLabel.setOpaque(false);
                // The angle field uses the angle formatter and passes 1.0 where the length fields
                // pass 0.5.
                angleField = new DoubleField(angleDataSource, 0,1E100,1.0,  ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_tirant"));
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel = new JPanel(new BorderLayout());
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0: the name label spans columns 0–2 and the name field spans columns 3–8.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0,0,3,1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3,0,6,1)); 
                
                // Row 1 follows the same pattern as rows 2 and 3: a label over 3 columns, a field
                // over 2, a label over 2 and a field over 2, for 9 columns in total.
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0,1,3,1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3,1,2,1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5,1,2,1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7,1,2,1));

                // Row 2 holds grouted length on the left and ungrouted length on the right.
                meshLayout.add(groutedLengthLabel, new MeshLayout.MeshZone(0,2,3,1));
                meshLayout.add(groutedLengthSpinnerPanel, new MeshLayout.MeshZone(3,2,2,1));
                meshLayout.add(ungroutedLengthLabel, new MeshLayout.MeshZone(5,2,2,1));
                meshLayout.add(ungroutedLengthSpinnerPanel, new MeshLayout.MeshZone(7,2,2,1));

                // Row 3 holds spacing on the left and angle on the right.
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0,3,3,1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3,3,2,1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5,3,2,1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7,3,2,1));
                
                // Full-width separator on row 4, between the geometry rows and the spread rows.
                JSeparator separator2 = new JSeparator(SwingConstants.HORIZONTAL);
                meshLayout.add(separator2, new MeshLayout.MeshZone(0,4,9,1));
                
                // Fills the spread heading panel inherited from the parent; it is placed across
                // row 5 further down.
                spreadLabel.add(GUIFactory.createLabel("diffusion","diffusion_clou_tip"));
                
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));
                
                // Source for spread base width. Like the others it clamps negatives to 0.0 and
                // flashes, but the setter does not call updateErrorBordersForAll, and the end of
                // the flash puts back the plain background line border directly.
                final DoubleField.DoubleSource spreadWidthDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getSpreadBaseWidth();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spreadWidthSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    // Restores the border given at construction instead of
                                    // refreshing every border, so only this wrapper changes.
                                    spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setSpreadBaseWidth(value);                
                    }
                };
                 // Tab chain continues from angle into the spread row.
                 spreadWidthField = new DoubleField(spreadWidthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_tirant"));               
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Source for spread angle; it follows the spread width source, including putting
                // back the plain border once the flash ends.
                final DoubleField.DoubleSource spreadAngleDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getSpreadAngle();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spreadAngleSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setSpreadAngle(value);                
                    }
                };
                // Right-aligned angle label for the spread row; it reuses the "angle_degree" key
                // but has its own tooltip.
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{ "%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,8));
                spreadAngleField = new DoubleField(spreadAngleDataSource, 0,1E100,1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_tirant"));
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Rows 5 and 6: the spread heading across all 9 columns, then width and angle laid
                // out like rows 1–3.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0,5,9,1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0,6,3,1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3,6,2,1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5,6,2,1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7,6,2,1));

                // Separator on row 7 before the rule and origin combo boxes.
                JSeparator separator3 = new JSeparator(SwingConstants.HORIZONTAL);
                meshLayout.add(separator3, new MeshLayout.MeshZone(0,7,9,1));

                // Label for the calculation rule on row 8.
                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationRuleLabel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tirant_tip")));
                // calculation rule
                calculationRuleComboBox = new UndoableEnumComboBox<>(new UndoableEnumComboBox.EnumSource<Anchor.CalculationRule>(){
                    // Reads the current anchor's rule; the combo box is built from the
                    // CalculationRule enum constants.
                    @Override
                    public Anchor.CalculationRule getValue(){
                        return ((Anchor)getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(Anchor.CalculationRule value){
                        // The tooltip follows the chosen rule's toString; a null value leaves the
                        // old tooltip but is still stored on the anchor.
                        if(value != null){
                            calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((Anchor)getReinforcement()).setCalculationRule(value);
                    }
                }, Anchor.CalculationRule.class, Resource.getLabel("modification_regle_calcul"));
                // The calculation rule combo box is the last link set in this chain; no next
                // component is set for it here.
                spreadAngleField.setNextComponent(calculationRuleComboBox);
                calculationRuleComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Wraps the existing renderer in a ComboBoxToolTipRenderer rather than replacing
                // it, so the items look as before.
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationRuleComboBox.getRenderer()));
                // Combo box wrapper with the same background border; a preferred width of 40 is
                // overridden by the 4-column zone.
                JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                    calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                    calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
                    // Sets the initial tooltip from the selection made at construction, because
                    // setValue only runs when the user changes it.
                    if(calculationRuleComboBox.getSelectedItem2() != null)
                        calculationRuleComboBox.setToolTipText(calculationRuleComboBox.getSelectedItem2().toString());
                    
                // Label for the qs origin; the empty border insets the text 5 pixels from the top
                // and from the left.
                qsTirantLabel = new JPanel(new BorderLayout());
                qsTirantLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0,0));               
                qsTirantLabel.add(GUIFactory.createLabel("qstirant_issue_de","qstirant_issue_de_tip"), BorderLayout.NORTH);
                // qs origin combo box, built from the QsOrigin enum; getValue reads only the
                // current anchor, but setValue writes every anchor from the project.
                qsComboBox = new UndoableEnumComboBox<>( new UndoableEnumComboBox.EnumSource<Reinforcement.QsOrigin>(){
                    @Override
                    public Reinforcement.QsOrigin getValue(){
                        return ((Anchor)getReinforcement()).getQsOrigin();
                    }
                    @Override
                    public void setValue(Reinforcement.QsOrigin value){
                        // Same tooltip rule as the calculation rule box: it is updated only for a
                        // non-null choice.
                        if(value != null){
                            qsComboBox.setToolTipText(value.toString());
                        }
                        // the qs origin is shared by all anchors of the project
                        for(Anchor anchor : getReinforcementsFromProject()){
                            // This loop variable hides the anchor field; the shown anchor is
                            // updated only if getReinforcementsFromProject includes it.
                            anchor.setQsOrigin(value);
                        }
                    }
                }, Reinforcement.QsOrigin.class, Resource.getLabel("modification_qstirant_issue_de"));
                // No next component is set on or to this combo box, so it is outside the tab chain
                // built here.
                qsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer(qsComboBox.getRenderer()));
                JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                    qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                    qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);
                    // Initial tooltip from the selection at construction, as for the rule box.
                    if(qsComboBox.getSelectedItem2() != null)
                        qsComboBox.setToolTipText(qsComboBox.getSelectedItem2().toString());
               
                // Rows 8 and 9: each label spans 3 columns and each combo box 4, leaving columns 7
                // and 8 empty.
                meshLayout.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 8, 3, 1));
                meshLayout.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 8, 4, 1));
                meshLayout.add(qsTirantLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                meshLayout.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 9, 4, 1));
                
                // Initial selection comes from the anchor passed in; this constructor adds no
                // listener that writes the box back to the model.
                rqs_checkbox = GUIFactory.createCheckBox("rqs_calculee_a_partir_qs_alpha", null, anchor.isRqsCalculatedFromQsAndAlpha(), "rqs_calculee_a_partir_qs_alpha_tip");
                rqs_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rqs_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                
                JPanel rqs_checkbox_panel = new JPanel(new BorderLayout());
                rqs_checkbox_panel.add(rqs_checkbox, BorderLayout.WEST);
                // The wrapper is hidden, so the editable branch below changing the checkbox's own
                // visibility does not make row 10 appear.
                rqs_checkbox_panel.setVisible(false);
                // Row 10, spanning 6 columns.
                meshLayout.add(rqs_checkbox_panel, new MeshLayout.MeshZone(0,10,6,1));
                
                // Label for rqs, using the project's force unit through the "%u" placeholder.
                rqsLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rqsLabel.add(GUIFactory.createLabel2(Resource.getLabel("rqs_unite", new String[]{ "%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("rqs_unite_tip")));
                rqsSpinnerPanel = new JPanel(new BorderLayout());
                rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Source for rqs: negative values become 0.0 with a red flash; as with the spread
                // fields, the setter does not refresh all borders and the flash ends on the plain
                // border.
                final DoubleField.DoubleSource rqsDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getRqs();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(rqsSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    rqsSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    // Puts back the plain background border when the rqs flash
                                    // ends.
                                    rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            rqsSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setRqs(value);
                    }
                };

                
                // rqs uses GUIFactory's three-decimal formatter rather than the metre formatter.
                rqsField = new DoubleField(rqsDataSource, 0,1E100,1.0,  GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel(
                        "modification_rqs_tirant"));
                rqsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rqsField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rqsSpinnerPanel.add(rqsField, BorderLayout.CENTER);
                rqsSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 11: the rqs label over 3 columns and its field over 2.
                meshLayout.add(rqsLabel, new MeshLayout.MeshZone(0, 11, 3, 1));
                meshLayout.add(rqsSpinnerPanel, new MeshLayout.MeshZone(3, 11, 2, 1));
                
                // Label for tr, using the force unit and an anchor-specific tooltip.
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{ "%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_tirant_tip"))); 
                trSpinnerPanel = new JPanel(new BorderLayout());
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Source for tr: it clamps and flashes like the length sources and, unlike rqs,
                // refreshes every error border after storing and when the flash ends.
                final DoubleField.DoubleSource trDataSource = new DoubleField.DoubleSource() {
                    Timer timer; 
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getTr();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(trSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    trSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            trSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setTr(value); 
                        updateErrorBordersForAll();
                    }
                };

                // tr uses GUIFactory's two-decimal formatter.
                trField = new DoubleField(trDataSource, 0,1E100,1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_tirant"));
                // A second tab chain: rqs to tr, then tr back to the name field at the top.
                rqsField.setNextComponent(trField);
                trField.setNextComponent(name);
                trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Icon-only button; its action passes the inherited reinforcement, cast to
                // AnchorWizardable, and the tr field to a new EurocodeAnchorWizard.
                trWizardButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
                trWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trWizardButton.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e){
                        // The wizard gets the tr field itself, not just a number, so it has direct
                        // access to that field.
                        new EurocodeAnchorWizard((AnchorWizardable)reinforcement, trField);
                    }
                });
                // The && short-circuit keeps getSafetyFactorSetType from being called when the
                // project has no default safety factor set; this visibility is decided only once,
                // here.
                trWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet()!=null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

                meshLayout.add(trLabel, new MeshLayout.MeshZone(0,12,3,1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3,12,2,1));
                // FlowLayout wrapper with 4-pixel gaps so that the button keeps its natural size
                // inside the 3-column zone on row 12.
                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4,4));
                tempPanel.setBorder(null);
                tempPanel.add(trWizardButton);
                meshLayout.add(tempPanel, new MeshLayout.MeshZone(5,12,3,1));

                // The name field is made read-only rather than disabled; every other input is
                // enabled or disabled to match editable.
                name.setEditable(editable);
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                ungroutedLengthField.setEnabled(editable);
                groutedLengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                rqsField.setEnabled(editable);
                trField.setEnabled(editable);
                // Always disabled, whatever the editable flag says.
                rqs_checkbox.setEnabled(false);
               
               // Read-only mode hides every label and input row except tr, while the name row, the
               // spinner wrappers and the help buttons are not touched here.
               if(!editable){
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    ungroutedLengthLabel.setVisible(false);
                    ungroutedLengthField.setVisible(false);
                    groutedLengthLabel.setVisible(false);
                    groutedLengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    qsTirantLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    rqsLabel.setVisible(false);
                    rqsField.setVisible(false);
                    // tr stays visible in both branches, so a read-only anchor still shows its tr
                    // value.
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    rqs_checkbox.setVisible(false);
               }
               else{
                    // Editable mode shows every label and input, including the checkbox, whose
                    // hidden wrapper panel still keeps it off screen.
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    ungroutedLengthLabel.setVisible(true);
                    ungroutedLengthField.setVisible(true);
                    groutedLengthLabel.setVisible(true);
                    groutedLengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    qsTirantLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    rqsLabel.setVisible(true);
                    rqsField.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    rqs_checkbox.setVisible(true);
               }
                
              // refresh the error borders of all fields
                updateErrorBordersForAll();

            }         
            
        }
        
    }
    
    
}
