/*
 * Lets the user browse, edit and move soil layers between the open project and the shared soil
 * layer database: a list sits on the left and, on the right, a card of fields for the selected
 * layer. SoilLayerTab owns the list, the header buttons, a card layout keyed by each layer's
 * hashCode, and a currentState that decides whether the list model, the buttons and newly built
 * cards refer to the project or to the database. SoilLayerDataPanel supplies the concrete data
 * sources. Its SoilLayerDataPanelFields binds every widget to one layer through undoable sources,
 * clamps negative inputs to zero and marks fields with borders derived from the layer's check
 * points. Project changes go through edits registered on the main frame's undo manager, followed
 * by a history line and MainFrame.updateAll, while database changes call SoilLayerDatabase
 * directly. update() pulls values back from the model into the list, the header counts and every
 * field card.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.file.Config;
import com.obtevel.file.SoilLayerDatabase;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.SoilLayerAdditionEdit;
import com.obtevel.gui.undo.SoilLayerColorModificationEdit;
import com.obtevel.gui.undo.SoilLayerDeletionEdit;
import com.obtevel.gui.undo.SoilLayerPatternModificationEdit;
import com.obtevel.gui.undo.SoilLayersDeletionEdit;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.Field;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.obtevel.gui.wizard.ColorWizard;
import com.obtevel.gui.wizard.PatternWizard;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.SmartCardLayout;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Outer panel holding one SoilLayerDataPanel. The panel is added only in vertical display mode
 * with a project that is not isNull(); otherwise the constructor adds nothing, although the data
 * panel is still built by its field initializer. isCorrect reports true unconditionally, so
 * problems are signalled only through borders and tooltips inside the cards.
 */
public class SoilLayerPropertyPanel extends PropertyPanel {
    
    /**
     * Both colours are aliases of inherited constants. SoilLayerFields tells project cards from
     * database cards only by comparing its background with SOIL_LAYER_PROJECT_COLOR, so the two
     * must stay different for database cards to get their own frame, message and hidden help row.
     */
    private static final Color SOIL_LAYER_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private static final Color SOIL_LAYER_DATABASE_COLOR = OBJECT_DATABASE_COLOR;
    
    /**
     * Gaps of the FlowLayout that holds the project add, duplicate, delete and delete-all buttons.
     */
    private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
    
    /**
     * Column spans in the 9-column grids. A label takes LABEL_WIDTH columns and each spinner or
     * secondary label takes SPINNER_WIDTH2, so the first gamma row ends exactly at 3 + 2 + 2 + 2 =
     * 9 columns.
     */
    private static final int LABEL_WIDTH = 3;
    private static final int SPINNER_WIDTH2 = 2;
    
    /**
     * Built by a field initializer, so the whole SoilLayerTab constructor runs whether or not the
     * constructor below ever adds the panel. That includes reading the project and the database
     * and registering a global key dispatcher.
     */
    private final SoilLayerDataPanel soilLayerDataPanel = new SoilLayerDataPanel();
    
    /**
     * The different states of the soil layer tab: project soil layers or database
     * soil layers displayed.
     */
    public enum State {
        /**
         * Soil layer project state.
         */
        SOIL_LAYER_PROJECT_SELECTED,
        /**
         * Soil layer database state.
         */
        SOIL_LAYER_DATABASE_SELECTED
    }
    
    /**
     * Create a <code>SoilLayerPropertyPanel</code> not linked to a soil layer.
     */
    public SoilLayerPropertyPanel() {
        // With a null layer setSelectedSoilLayer changes nothing, so the panel shows whatever the
        // tab's constructor selected: the first project layer or the empty project card.
        this(null);
    }
    
    /**
     * Create a <code>SoilLayerPropertyPanel</code> linked the given soil layer.
     * @param soilLayer the soil layer to configure.
     */
    public SoilLayerPropertyPanel(SoilLayer soilLayer) {
        // In this mode the data panel is wrapped in a titled panel with a back button, and
        // LayoutWithBackButtonPanel receives null as its second argument.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            // A project reporting isNull() gets no content at all, not even the titled border.
            if (!Project.getProject().isNull()) {
                JPanel soilCharactPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel(
                        "caracteristiques_sol_titre", "caracteristiques_sol"), null);
                soilCharactPropPanel.add(soilLayerDataPanel, BorderLayout.CENTER);
                setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
                add(soilCharactPropPanel);
                setSelectedSoilLayer(soilLayer);
            }
        }
    }
    
    /**
     * Set the soil layer "soilLayer" like selected one.
     * @param soilLayer the soil layer to set like selected.
     */
    public void setSelectedSoilLayer(SoilLayer soilLayer) {
        // A null layer is ignored: neither the state nor the list selection is touched.
        if (soilLayer != null) {
            //The data panel tab is displayed
            soilLayerDataPanel.setCurrentState(State.SOIL_LAYER_PROJECT_SELECTED);
            //Select the soil layer in the data panel tab
            int index = Tools.indexOf(Project.getProject().getSoilLayers(), soilLayer);
            // Switching to the project state first replaces the list model and selects row 0, so
            // the index computed here applies to the project list. Selecting a different row fires
            // the list listener, which already configures the card.
            soilLayerDataPanel.soilLayerList.setSelectedIndex(index);
            // The explicit call covers the case where the index equals the row setCurrentState
            // already selected, in which case no selection event fires. An empty list gets the
            // empty project card instead of a lookup.
            soilLayerDataPanel.configureLayoutForProjectSoilLayer(((soilLayerDataPanel.soilLayerList.getModel().getSize() == 0)
                    ? null : Project.getProject().getSoilLayer(index)));
        }
    }
    
    /**
     * Validation never blocks on this panel; field problems are shown by the notification borders
     * instead.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }
    
    /**
     * Concrete implementation of the abstract class <code>SoilLayerTab</code>
     * corresponding to the project data panel in the <code>SoilLayerPropertyPanel</code>.
     */
    private class SoilLayerDataPanel extends SoilLayerTab {
        
        /**
         * Concrete implementation of the abstract class <code>SoilLayerFields</code>
         * corresponding to the component that contains all the fields of a soil layer of
         * the project or database.
         */
        private class SoilLayerDataPanelFields extends SoilLayerFields {
            
            /**
             * Besides writing the name, the text source re-checks the database on every change.
             * The export button is disabled while a database layer carries exactly the same name,
             * which is the rule configureLayoutForProjectSoilLayer applies when a card is shown.
             */
            private final UndoableTextField name;
            private final UndoableCheckBox anisotropyCheckbox;
            private final UndoableCheckBox specificWeightsCheckbox;
            private final UndoableCheckBox favorableActionCheckbox;
            private final UndoableCheckBox nailParametersForcedCheckBox;
            /**
             * Both combos list the enum's constants; their sources keep the tooltip equal to the
             * selected value's toString.
             */
            private final UndoableEnumComboBox<SoilLayer.CohesionType> cohesionTypeComboBox;
            private final UndoableEnumComboBox<SoilLayer.IntrinsicCurveType> curveTypeComboBox;
            /**
             * The volumic weight, cohesion, friction angle, qs, limit pressure, horizontal module
             * and three gamma fields share one pattern: a negative entry is stored as 0, and the
             * wrapper panel flashes a fading red shadow. cohesionVariationField is the exception
             * and stores negative values as typed.
             */
            private final DoubleField volumicWeightField;
            private final DoubleField cohesionField;
            private final DoubleField cohesionVariationField;
            private final DoubleField frictionAngleField;
            private final DoubleField qsField;
            private final DoubleField limitPressureField;
            private final DoubleField horizontalModuleField;
            private final DoubleField gammaGammaField;
            private final DoubleField gammaCField;
            private final DoubleField gammaTanPhiField;
            /**
             * Wrapper panels whose borders carry the notification state. updateErrorBordersForAll
             * resets each one to a line border in the background colour before applying the
             * current check points.
             */
            private final JPanel jPanel_qsSpinner;
            private final JPanel jPanel_limitPressureSpinner;
            private final JPanel horizontalModulePanel;
            private final JPanel limitPressurePanel;
            private final JPanel jPanel_gammaTanPhiSpinner;
            private final JPanel jPanel_horizontalModuleSpinner;
            /**
             * The button opening the qs assistant.
             */
            protected final JButton qsAssitantButton;
            /**
             * The button opening the anisotropy assistant.
             */
            protected final JButton anisotropyAssistantButton;
            /**
             * The soil layer color.
             */
            protected final JButton soilLayerColorButton;
            /**
             * The original background color of the soil layer color button.
             */
            protected final Color originalSoilLayerColorButtonColor;
            /**
             * The button opening the non linear curve assistant.
             */
            protected final JButton curveTypeAssitantButton;
            /**
             * Enabled and disabled by displayAnisotropyInput and displayCurveTypeInput according
             * to the layer's settings.
             */
            private final JButton help_deltaC, help_nonLinear, help_anisotropie;
            
            /**
             * Components that the display methods remove from meshLayout and add back as the
             * layer's options change.
             */
            private final JPanel gammaGammaPanel, jPanel_gammaGammaSpinner,
                    gammaCPanel, jPanel_gammaCSpinner, gammaTanPhiPanel, jPanel_frictionAngleSpinner;
            private final JPanel qsPanel, cohesionPanel, jPanel_cohesionSpinner, cohesionVariationPanel,
                    jPanel_cohesionVariationSpinner, frictionAnglePanel, qsAssitantButtonButtonPanel;
            /**
             * Built from the resource key returned by getQsLabel, which follows the project's
             * pressure unit.
             */
            private final GUIFactory.PJLabel qsLabel;
            private final JPanel jPanel_volumicWeightSpinner;
            private final JPanel jPanel_name;
            
            /**
             * Main 9-column grid. Rows: 0 name and colour, 1 volumic weight and favourable action,
             * 2 separator, 3 cohesion and its variation, 4 cohesion type, 5 anisotropy, 6
             * separator, 7 friction angle, 8 intrinsic curve, 9 separator, 10 forced nail
             * parameters, 11 qs, 12 limit pressure, 13 horizontal module, 14 separator, 15
             * specific weights check box. Field initializers run right after the super constructor
             * returns, so this panel and specificWeightsLayout exist when the constructor body
             * adds them to dataFields.
             */
            private final JPanel meshLayout = new JPanel();
            /**
             * Second grid placed under meshLayout. Rows 0 and 1 hold the three gamma factors and
             * row 2 the information label, all present only while specific weights are on.
             */
            private final JPanel specificWeightsLayout = new JPanel(new MeshLayout(9, 3));
            
            /**
             * Shown in red across the full width under the gamma fields when specific weights are
             * enabled.
             */
            private final JLabel specificWeightsInformationLabel;
            
            
            /**
             * Create a <code>SoilLayerFields</code> linked the given soil layer.
             * @param soilLayer the soil layer to use.
             * @param editable <code>true</code> if the soil layer could be edited else <code>false</code>
             * @param background the background of the soil layer.
             */
            public SoilLayerDataPanelFields(final SoilLayer soilLayer, final boolean editable, Color background) {
                // The base constructor creates dataFields, helpPanel, the scroll pane and the card
                // border, and it sets helpPanel's visibility, so everything added below lands in
                // panels it built.
                super(soilLayer, editable, background);
                // meshLayout sits in the NORTH of dataFields and the specific weights grid in the
                // CENTER; the help row is added to the SOUTH further down.
                dataFields.add(meshLayout, BorderLayout.NORTH);
                dataFields.add(specificWeightsLayout, BorderLayout.CENTER);
                
                specificWeightsInformationLabel = new JLabel(Resource.getLabel("coefficients_sont_preponderants"));
                specificWeightsInformationLabel.setForeground(Color.RED);
                specificWeightsInformationLabel.setHorizontalAlignment(JLabel.CENTER);
                
                //Initialize button panel.
                JPanel helpButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // All three help buttons use the same icon and differ only by tooltip and by the
                // figure their action opens.
                help_deltaC = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_variation_de_cohesion"));
                help_nonLinear = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_courbe_non_lineaire"));
                help_anisotropie = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_l_anisotropie"));

                // The figure's file name follows the configured language: French picks one name,
                // and every other language picks the name with the _en suffix.
                help_deltaC.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_variation_de_cohesion", false,
                        Image.getImage((Config.getConfig().getLanguage() == Config.Language.FRENCH)?
                            "caract\u00e9ristique du sol_dessin1.jpg":"caract\u00e9ristique du sol_dessin1_en.jpg")));
                help_nonLinear.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_courbe_non_lineaire", false,
                        Image.getImage((Config.getConfig().getLanguage() == Config.Language.FRENCH)?
                            "caract\u00e9ristique du sol_graph1.jpg":"caract\u00e9ristique du sol_graph1_en.jpg")));
                help_anisotropie.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_l_anisotropie", false,
                        Image.getImage((Config.getConfig().getLanguage() == Config.Language.FRENCH)?
                            "caract\u00e9ristique du sol_graph2.jpg":"caract\u00e9ristique du sol_graph2_en.jpg")));
                
                // Each focusable control in the card registers the shared
                // VISIBILITY_FOCUS_LISTENER inherited from PropertyPanel.
                help_deltaC.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                help_nonLinear.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                help_anisotropie.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                // Buttons are added in the order cohesion variation, anisotropy, non-linear curve,
                // which is their left-to-right order on screen.
                helpButtons.add(help_deltaC);
                helpButtons.add(help_anisotropie);
                helpButtons.add(help_nonLinear);
                
                // helpPanel is a two-row GridLayout with a vertical gap of -17, which pulls the
                // separator row and the button row together by that amount.
                helpPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
                helpPanel.add(helpButtons);
                
                // The base constructor hides helpPanel for database cards, so the help row appears
                // on project cards only.
                dataFields.add(helpPanel, BorderLayout.SOUTH);
                
                // 9 columns by 16 rows, matching the zones used below, whose x runs from 0 to 8
                // and whose y runs from 0 to 15.
                meshLayout.setLayout(new MeshLayout(9, 16));
                
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"),Resource.getLabel("name")));
                // Cards of this class are built only through createFields, which the
                // configureLayoutFor methods call with a non-null layer. That is why
                // getSoilLayer() is dereferenced here and in every source below without a null
                // check.
                name = new UndoableTextField(new UndoableTextField.TextSource() {
                    
                    public String getText() {
                        return getSoilLayer().getName();
                    }
                    
                    public void setText(String text) {
                        getSoilLayer().setName(text);
                        // Compares against database names with String.equals, so the check is
                        // exact and case-sensitive.
                        if (databaseSoilLayerAlreadyExisted(text)) {
                            export2DatabaseButton.setEnabled(false);
                        } else {
                            export2DatabaseButton.setEnabled(true);
                        }
                    }
                    
                    
                },Resource.getLabel("modification_nom_couche_sol"));
                
                jPanel_name = new JPanel(new BorderLayout());
                jPanel_name.add(name, BorderLayout.CENTER);
                // No bounds have been set on this panel yet, so getWidth() and getHeight() return
                // 0 during construction. Every Dimension built from them in this constructor has a
                // zero in that place; for example (5, getHeight()) gives 5 by 0.
                jPanel_name.setPreferredSize(new Dimension(getWidth(), getHeight()));
                
                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                //Initialize the color or pattern button.
                if (Project.getProject().getPaintMode() == Project.PaintMode.COLORS) {
                    soilLayerColorButton = GUIFactory.createButton("", null, Resource.getLabel("changer_couleur_couche_sol"));
                    originalSoilLayerColorButtonColor = soilLayerColorButton.getBackground();
                    soilLayerColorButton.setBackground(getSoilLayer().getColor());
                } else {
                    if (Project.getProject().getPaintMode() == Project.PaintMode.PATTERNS) {
                        // In pattern mode the layer's pattern image is scaled to a 16 by 16 icon
                        // with area averaging, and the button has no text.
                        soilLayerColorButton = GUIFactory.createButton(null, new ImageIcon(getSoilLayer().getPattern().getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_AREA_AVERAGING)), Resource.getLabel("changer_motif_couche_sol"));
                    } else {
                        soilLayerColorButton = GUIFactory.createButton("", null, null);
                    }
                    originalSoilLayerColorButtonColor = soilLayerColorButton.getBackground();
                }
                
                // Preferred, minimum and maximum sizes are all 30 by 22, which pins the button's
                // size inside its BorderLayout WEST slot.
                soilLayerColorButton.setPreferredSize(new Dimension(30, 22));
                soilLayerColorButton.setMinimumSize(new Dimension(30, 22));
                soilLayerColorButton.setMaximumSize(new Dimension(30, 22));
                
                soilLayerColorButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                JPanel soilLayerColorButtonPanel = new JPanel(new BorderLayout());
                soilLayerColorButtonPanel.add(soilLayerColorButton, BorderLayout.WEST);
                
                //Name and color row.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(jPanel_name, new MeshLayout.MeshZone(3, 0, 5, 1));
                meshLayout.add(soilLayerColorButtonPanel, new MeshLayout.MeshZone(8, 0, 1, 1));
                
                JPanel anisotropyPanel = new JPanel(new BorderLayout());
                // Toggling anisotropy reshapes the card at once, since the setter calls
                // displayAnisotropyInput after writing the value.
                anisotropyCheckbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    
                    public boolean getValue() {
                        return getSoilLayer().isAnisotropy();
                    }
                    
                    public void setValue(boolean value) {
                        getSoilLayer().setAnisotropy(value);
                        displayAnisotropyInput(value);
                    }
                    
                    
                }, Resource.getLabel("anisotropie"), Resource.getLabel("modification_anisotropie_checkbox"));
                anisotropyCheckbox.setToolTipText(Resource.getLabel("anisotropie_tip"));
                anisotropyCheckbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                anisotropyPanel.add(anisotropyCheckbox, BorderLayout.WEST);
                // The assistant button is 30 pixels wide; its height comes from getHeight(), which
                // is still 0 here.
                anisotropyAssistantButton = GUIFactory.createButton("...", null, Resource.getLabel("anisotropie_assistant_tip"), new Dimension(30, getHeight()));
                anisotropyAssistantButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                JPanel anisotropyAssistantButtonPanel = new JPanel(new BorderLayout());
                anisotropyAssistantButtonPanel.add(anisotropyAssistantButton, BorderLayout.WEST);
                
                meshLayout.add(anisotropyPanel, new MeshLayout.MeshZone(0, 5, 3, 1));
                meshLayout.add(anisotropyAssistantButtonPanel, new MeshLayout.MeshZone(3, 5, 1, 1));
                
                JPanel cohesionLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                cohesionLabel.add(GUIFactory.createLabel2(Resource.getLabel("cohesion"), Resource.getLabel("cohesion_tip")));
                
                // The setter updates the tooltip before storing the value. A null value leaves the
                // previous tooltip in place but is still written to the layer.
                cohesionTypeComboBox = new UndoableEnumComboBox<SoilLayer.CohesionType>(new UndoableEnumComboBox.EnumSource<SoilLayer.CohesionType>() {
                    
                    public SoilLayer.CohesionType getValue() {
                        return getSoilLayer().getCohesionType();
                    }
                    
                    public void setValue(SoilLayer.CohesionType value) {
                        if (value != null) {
                            cohesionTypeComboBox.setToolTipText(value.toString());
                        }
                        getSoilLayer().setCohesionType(value);
                    }
                    
                }, SoilLayer.CohesionType.class, Resource.getLabel("modification_cohesion_type")
                    );

                // Wraps the combo's existing renderer in ComboBoxToolTipRenderer.
                cohesionTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(cohesionTypeComboBox.getRenderer()));
                cohesionTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);

                JPanel cohesionComboBox_panel = new JPanel(new BorderLayout());
                cohesionComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                // A one-pixel line border in the card's own background colour, like those on the
                // spinner wrappers, so a notification border swapped in later replaces an
                // invisible frame of the same kind.
                cohesionComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                cohesionComboBox_panel.add(cohesionTypeComboBox, BorderLayout.CENTER);     

                // Sets the starting tooltip from the current selection when there is one;
                // afterwards the source setter keeps it in step.
                if (cohesionTypeComboBox.getSelectedItem2() != null) {
                    cohesionTypeComboBox.setToolTipText(((SoilLayer.CohesionType) cohesionTypeComboBox.getSelectedItem2()).toString());
                }
                
                // Row 4: the label takes columns 0 to 2 and the combo columns 3 to 6.
                meshLayout.add(cohesionLabel, new MeshLayout.MeshZone(0, 4, 3, 1));
                meshLayout.add(cohesionComboBox_panel, new MeshLayout.MeshZone(3, 4, 4, 1));
                
                
                JPanel volumicWeightPanel = new JPanel(new BorderLayout());
                volumicWeightPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                // The label text comes from ProjectPropertyPanel.getVolumicWeightUnitLabel.
                volumicWeightPanel.add(GUIFactory.createLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel(), "poids_volumique_couche_tip"), BorderLayout.NORTH);
                
                // Negative input, traced for an entry of -5: the value becomes 0, any fade still
                // running on this field is stopped, a new 200 ms timer is created, the wrapper
                // gets ERROR_NOTIFICATION_BORDER and the timer starts. Each tick draws a red
                // DropShadowBorder whose opacity starts at 1 and drops by 0.1 per tick, so the
                // fade lasts about two seconds before the timer stops itself and recomputes all
                // borders. The value 0 is what reaches setVolumicWeight.
                volumicWeightField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    // One timer per field source. Keeping it here lets a second negative entry
                    // stop the running fade before starting a fresh one, so two timers never paint
                    // the same wrapper at once.
                    Timer timer;

                    public double getValue() {
                        return getSoilLayer().getVolumicWeight();
                    }

                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;

                                public void actionPerformed(ActionEvent evt) {
                                    // The wrapper is assigned after this source is constructed;
                                    // the check keeps a tick harmless if one ever ran before that.
                                    if (jPanel_volumicWeightSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_volumicWeightSpinner.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // timer here is the source's field, which at this point
                                        // holds the timer running this listener, because any
                                        // replacement stops the old timer first.
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            jPanel_volumicWeightSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // Stores the possibly clamped value, then recomputes every border and
                        // tooltip from the layer's check points.
                        getSoilLayer().setVolumicWeight(value);
                        updateErrorBordersForAll();
                    }
                }, 0, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_poids_volumique_couche"));
                volumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

                jPanel_volumicWeightSpinner = new JPanel(new BorderLayout());
                jPanel_volumicWeightSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_volumicWeightSpinner.add(volumicWeightField, BorderLayout.CENTER);
                
                JPanel favorableActionPanel = new JPanel(new BorderLayout());
                favorableActionCheckbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    
                    public boolean getValue() {
                        return getSoilLayer().isFavorableAction();
                    }
                    
                    public void setValue(boolean value) {
                        getSoilLayer().setFavorableAction(value);
                    }
                    
                    
                },Resource.getLabel("action_favorable"),Resource.getLabel("modification_action_favorable_checkbox"));
                // Keyboard order is set through setNextComponent: volumic weight to favourable
                // action; cohesion to cohesion variation to cohesion type; friction angle to curve
                // type; qs to limit pressure or specific weights; limit pressure to horizontal
                // module to specific weights; gamma gamma to gamma c to gamma tan phi.
                volumicWeightField.setNextComponent(favorableActionCheckbox);
                favorableActionCheckbox.setToolTipText(Resource.getLabel("action_favorable_tip"));
                favorableActionCheckbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                favorableActionPanel.add(favorableActionCheckbox, BorderLayout.WEST);
                
                // Row 1: the label takes columns 0 to 2, the field columns 3 and 4, and the
                // favourable action check box columns 5 to 8.
                meshLayout.add(volumicWeightPanel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(jPanel_volumicWeightSpinner, new MeshLayout.MeshZone(3, 1, SPINNER_WIDTH2, 1));
                meshLayout.add(favorableActionPanel, new MeshLayout.MeshZone(5, 1, 4, 1));
                
                
                
                cohesionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label's %u placeholder is filled with the project's pressure unit string.
                cohesionPanel.add(GUIFactory.createLabel2(Resource.getLabel("cohesion_couche", new String[]{"%u", Project.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("cohesion_couche_tip")));
                
                // Same clamping as the volumic weight field, with two differences: every tick
                // recomputes all borders, not only the last one, and the final tick also resets
                // this wrapper to a line border in the card background.
                cohesionField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getCohesion();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_cohesionSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_cohesionSpinner.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        jPanel_cohesionSpinner.setBorder(BorderFactory.createLineBorder(SoilLayerDataPanelFields.this.getBackground()));
                                    }
                                    
                                    updateErrorBordersForAll();
                                }
                            });

                            jPanel_cohesionSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setCohesion(value);
                        updateErrorBordersForAll();
                    }
                }, 0, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_cohesion_couche")) ;
                cohesionField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_cohesionSpinner = new JPanel(new BorderLayout());
                jPanel_cohesionSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_cohesionSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_cohesionSpinner.add(cohesionField, BorderLayout.CENTER);
                
                // Right-aligned label panel 10 pixels high, whose width comes from getWidth() and
                // is still 0 here. Its key is chosen by getCohesionVariationLabel from the
                // pressure-per-metre unit.
                cohesionVariationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                cohesionVariationPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 2));
                cohesionVariationPanel.setPreferredSize(new Dimension(getWidth(), 10));
                cohesionVariationPanel.add(GUIFactory.createLabel(getCohesionVariationLabel(), "cohesion_variation_tip"));
                
                // No clamping: the source stores any value and the range passed is symmetric
                // around 0, so a negative cohesion variation is kept as typed.
                cohesionVariationField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    public double getValue() {
                        return getSoilLayer().getCohesionVariation();
                    }
                    
                    public void setValue(double value) {
                        getSoilLayer().setCohesionVariation(value);
                    }
                    
                }, -1e100, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_cohesion_variation")
                    );
                cohesionField.setNextComponent(cohesionVariationField);
                cohesionVariationField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_cohesionVariationSpinner = new JPanel(new BorderLayout());
                jPanel_cohesionVariationSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_cohesionVariationSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_cohesionVariationSpinner.add(cohesionVariationField, BorderLayout.CENTER);
                // The variation label starts inside this wrapper, west of the field. A Swing
                // component has only one parent, so when displayAnisotropyInput adds
                // cohesionVariationPanel to meshLayout directly, the label leaves this wrapper and
                // takes its own zone.
                jPanel_cohesionVariationSpinner.add(cohesionVariationPanel, BorderLayout.WEST);
                
                // Row 3 as first built: the cohesion label takes columns 0 to 2, the field columns
                // 3 and 4, and the variation wrapper columns 5 to 8. displayAnisotropyInput,
                // called at the end of the constructor, removes these and places them again.
                meshLayout.add(cohesionPanel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshLayout.add(jPanel_cohesionSpinner, new MeshLayout.MeshZone(3, 3, SPINNER_WIDTH2, 1));
                meshLayout.add(jPanel_cohesionVariationSpinner, new MeshLayout.MeshZone(5, 3, 4, 1));
                 
                // Full-width separators on rows 2 and 6.
                meshLayout.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 2, 9, 1));
                meshLayout.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 9, 1));
                        
                JPanel curveTypeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                curveTypeLabel.add(GUIFactory.createLabel2(Resource.getLabel("courbe_intrinseque"), Resource.getLabel("courbe_intrinseque_tip")));
                
                // Changing the curve type shows or hides the friction angle row through
                // displayCurveTypeInput after the value is stored.
                curveTypeComboBox = new UndoableEnumComboBox<SoilLayer.IntrinsicCurveType>(new UndoableEnumComboBox.EnumSource<SoilLayer.IntrinsicCurveType>() {
                    
                    public SoilLayer.IntrinsicCurveType getValue() {
                        return getSoilLayer().getIntrinsicCurveType();
                    }
                    
                    public void setValue(SoilLayer.IntrinsicCurveType value) {
                        if (value != null) {
                            curveTypeComboBox.setToolTipText(value.toString());
                        }
                        getSoilLayer().setIntrinsicCurveType(value);
                        displayCurveTypeInput(value);
                    }
                    
                }, SoilLayer.IntrinsicCurveType.class,
                    Resource.getLabel("modification_courbe_intrinseque") );
                cohesionVariationField.setNextComponent(cohesionTypeComboBox);
                curveTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(curveTypeComboBox.getRenderer()));
                curveTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                JPanel curveTypeComboBox_panel = new JPanel(new BorderLayout());
                curveTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                curveTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                curveTypeComboBox_panel.add(curveTypeComboBox, BorderLayout.CENTER);
                
                if (curveTypeComboBox.getSelectedItem2() != null) {
                    curveTypeComboBox.setToolTipText(((SoilLayer.IntrinsicCurveType) curveTypeComboBox.getSelectedItem2()).toString());
                }
                
                curveTypeAssitantButton = GUIFactory.createButton("...", null, Resource.getLabel("courbe_assistant_tip"), new Dimension(30, getHeight()));
                curveTypeAssitantButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                JPanel curveTypeAssitantButtonButtonPanel = new JPanel(new BorderLayout());
                curveTypeAssitantButtonButtonPanel.add(curveTypeAssitantButton, BorderLayout.WEST);
                
                // Row 8: the label takes columns 0 to 2, the combo columns 3 to 6 and the
                // assistant button column 7.
                meshLayout.add(curveTypeLabel, new MeshLayout.MeshZone(0, 8, 3, 1));
                meshLayout.add(curveTypeComboBox_panel, new MeshLayout.MeshZone(3, 8, 4, 1));
                meshLayout.add(curveTypeAssitantButtonButtonPanel, new MeshLayout.MeshZone(7, 8, 1, 1));
                
                frictionAnglePanel = new JPanel(new BorderLayout());
                frictionAnglePanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
                frictionAnglePanel.add(GUIFactory.createLabel("angle_frottement", "angle_frottement_tip"), BorderLayout.NORTH);
                
                // Clamped like the other non-negative fields, but formatted with
                // ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER instead of the dynamic number
                // formatter.
                frictionAngleField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    public double getValue() {
                        return getSoilLayer().getFrictionAngle();
                    }

                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_frictionAngleSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_frictionAngleSpinner.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            jPanel_frictionAngleSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        getSoilLayer().setFrictionAngle(value);
                        updateErrorBordersForAll();
                    }
                }, 0, 1e100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_frottement")
                    );
                frictionAngleField.setNextComponent(curveTypeComboBox);
                frictionAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_frictionAngleSpinner = new JPanel(new BorderLayout());
                jPanel_frictionAngleSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_frictionAngleSpinner.add(frictionAngleField, BorderLayout.CENTER);
                
                // Row 7, which stays present after displayCurveTypeInput has run only while the
                // curve type is LINEAR.
                meshLayout.add(frictionAnglePanel, new MeshLayout.MeshZone(0, 7, 3, 1));
                meshLayout.add(jPanel_frictionAngleSpinner, new MeshLayout.MeshZone(3, 7, SPINNER_WIDTH2, 1));
                
                //Add qsAndNail
                meshLayout.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 9, 9, 1));
                
                JPanel nailParametersForcedPanel = new JPanel(new BorderLayout());
                // Unlike the other check boxes, this setter calls MainFrame.updateAll instead of
                // reshaping the card itself; the qs rows are rebuilt when update() calls
                // displayQsNail.
                nailParametersForcedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    
                    public boolean getValue() {
                        return getSoilLayer().isNailParametersForced();
                    }
                    
                    public void setValue(boolean value) {
                        getSoilLayer().setNailParametersForced(value);
                        MainFrame.getMainFrame().updateAll();
                    }
                    
                }, Resource.getLabel("forcer_parametres_clous"),Resource.getLabel("modification_valeur_forcer_parametres_clous_checkbox")
                    );
                nailParametersForcedCheckBox.setToolTipText(Resource.getLabel("forcer_parametres_clous_tip"));
                nailParametersForcedCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                nailParametersForcedPanel.add(nailParametersForcedCheckBox, BorderLayout.WEST);
                
                // Row 10, full width.
                meshLayout.add(nailParametersForcedPanel, new MeshLayout.MeshZone(0, 10, 9, 1));
                
                qsPanel = new JPanel(new BorderLayout());
                qsPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
                
                qsLabel = GUIFactory.createLabel(getQsLabel(), "qs_clou_unite_tip");
                qsPanel.add(qsLabel, BorderLayout.NORTH);
                
                // Clamped like the other non-negative fields. QsNailPropertyPanel also receives
                // this field when the qs assistant opens.
                qsField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getQs();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_qsSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_qsSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_qsSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setQs(value);
                        updateErrorBordersForAll();
                    }
                    
                }, 0, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_qsclous")
                    );
                // The next component is chosen at traversal time: the limit pressure field when it
                // reports itself visible and enabled, otherwise the specific weights check box.
                qsField.setNextComponent(new Field.NextComponentSelector() {
                    public JComponent getNextComponent() {
                        return limitPressureField.isVisible() && limitPressureField.isEnabled()? limitPressureField : specificWeightsCheckbox;
                    }
                });
                qsField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_qsSpinner = new JPanel(new BorderLayout());
                jPanel_qsSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_qsSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_qsSpinner.add(qsField, BorderLayout.CENTER);

                // The 30-pixel assistant button sits in its own panel so displayQsNail can add and
                // remove it as a single zone.
                qsAssitantButton = GUIFactory.createButton("...", null, Resource.getLabel("qs_assistant_tip"), new Dimension(30, getHeight()));
                qsAssitantButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                qsAssitantButtonButtonPanel = new JPanel(new BorderLayout());
                qsAssitantButtonButtonPanel.add(qsAssitantButton, BorderLayout.WEST);
                
                limitPressurePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                limitPressurePanel.add(GUIFactory.createLabel2(Resource.getLabel("pression_limite", new String[] {"%u", Project.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("pression_limite_tip")));
                
                // Clamped like the other non-negative fields.
                limitPressureField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getLimitPressure();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_limitPressureSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_limitPressureSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_limitPressureSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setLimitPressure(value);
                        updateErrorBordersForAll();
                    }
                }, 0, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_pression_limite")
                    );
                limitPressureField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_limitPressureSpinner = new JPanel(new BorderLayout());
                jPanel_limitPressureSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_limitPressureSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_limitPressureSpinner.add(limitPressureField, BorderLayout.CENTER);
                
                horizontalModulePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                horizontalModulePanel.add(GUIFactory.createLabel2(Resource.getLabel("module_horizontale", new String[] {"%u", Project.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("module_horizontale_tip")));
                
                // Clamped like the other non-negative fields.
                horizontalModuleField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getHorizontalModule();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_horizontalModuleSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_horizontalModuleSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_horizontalModuleSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setHorizontalModule(value);
                        updateErrorBordersForAll();
                    }
                    
                }, 0, 1e100, 1, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_module_horizontale")
                    );
                limitPressureField.setNextComponent(horizontalModuleField);
                horizontalModuleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_horizontalModuleSpinner = new JPanel(new BorderLayout());
                jPanel_horizontalModuleSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_horizontalModuleSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_horizontalModuleSpinner.add(horizontalModuleField, BorderLayout.CENTER);
                
                // Rows 12 and 13 as first built. displayQsNail, called at the end of the
                // constructor, removes them and adds them back only when the nail analysis calls
                // for them.
                meshLayout.add(limitPressurePanel, new MeshLayout.MeshZone(0, 12, 3, 1));
                meshLayout.add(jPanel_limitPressureSpinner, new MeshLayout.MeshZone(3, 12, SPINNER_WIDTH2, 1));
                meshLayout.add(horizontalModulePanel, new MeshLayout.MeshZone(0, 13, SPINNER_WIDTH2, 1));
                meshLayout.add(jPanel_horizontalModuleSpinner, new MeshLayout.MeshZone(3, 13, SPINNER_WIDTH2, 1));
                
                meshLayout.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 14, 9, 1));
                
                JPanel specificWeightsPanel = new JPanel(new BorderLayout());
                // Turning specific weights on or off rebuilds the gamma grid through
                // displaySpecificWeightsInput.
                specificWeightsCheckbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    
                    public boolean getValue() {
                        return getSoilLayer().isSpecificWeights();
                    }
                    
                    public void setValue(boolean value) {
                        getSoilLayer().setSpecificWeights(value);
                        displaySpecificWeightsInput(value);
                    }
                    
                    
                }, Resource.getLabel("ponderation_specifique"), Resource.getLabel("modification_ponderation_specifique_checkbox"));
                horizontalModuleField.setNextComponent(specificWeightsCheckbox);
                specificWeightsCheckbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                specificWeightsCheckbox.setToolTipText(Resource.getLabel("ponderation_specifique_tip"));
                specificWeightsPanel.add(specificWeightsCheckbox, BorderLayout.WEST);
                
                // Row 15, full width; the gamma factors themselves live in specificWeightsLayout
                // below meshLayout.
                meshLayout.add(specificWeightsPanel, new MeshLayout.MeshZone(0, 15, 9, 1));
                
                //Add Specific weights
                gammaGammaPanel = new JPanel(new BorderLayout());
                gammaGammaPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
                gammaGammaPanel.add(GUIFactory.createLabel("gamma_gamma", "gamma_gamma_tip"), BorderLayout.NORTH);
                
                // All three gamma fields are clamped like the others and shown with two decimals
                // through GUIFactory.DECIMAL_FORMATTER_00.
                gammaGammaField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getGammaGamma();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_gammaGammaSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_gammaGammaSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_gammaGammaSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setGammaGamma(value);
                        updateErrorBordersForAll();
                    }
                    
                }, 0, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_gamma_gamma")
                    );
                gammaGammaField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_gammaGammaSpinner = new JPanel(new BorderLayout());
                jPanel_gammaGammaSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_gammaGammaSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_gammaGammaSpinner.add(gammaGammaField, BorderLayout.CENTER);
                
                // Right-aligned label with a 40-pixel right inset and a preferred height of 24; it
                // fills the two columns before the gamma c spinner.
                gammaCPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                gammaCPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
                gammaCPanel.setPreferredSize(new Dimension(getWidth(), 24));
                gammaCPanel.add(GUIFactory.createLabel("gamma_c", "gamma_c_tip"));
                
                gammaCField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getGammaC();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_gammaCSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_gammaCSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_gammaCSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setGammaC(value);
                        updateErrorBordersForAll();
                    }
                }, 0, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_gamma_c")
                    );
                gammaGammaField.setNextComponent(gammaCField);
                gammaCField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_gammaCSpinner = new JPanel(new BorderLayout());
                jPanel_gammaCSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_gammaCSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_gammaCSpinner.add(gammaCField, BorderLayout.CENTER);
                
                gammaTanPhiPanel = new JPanel(new BorderLayout());
                gammaTanPhiPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
                gammaTanPhiPanel.add(GUIFactory.createLabel("gamma_tanphi", "gamma_tanphi_tip"), BorderLayout.NORTH);
                
                gammaTanPhiField = new DoubleField(new DoubleField.DoubleSource() {
                    
                    Timer timer;
                    
                    public double getValue() {
                        return getSoilLayer().getGammaTanPhi();
                    }
                    
                    public void setValue(double value) {
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1f;
                                
                                public void actionPerformed(ActionEvent evt) {
                                    if (jPanel_gammaTanPhiSpinner != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        jPanel_gammaTanPhiSpinner.setBorder(errorNotificationBorder);
                                    }
                                    
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            
                            jPanel_gammaTanPhiSpinner.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        
                        getSoilLayer().setGammaTanPhi(value);
                        updateErrorBordersForAll();
                    }
                    
                }, 0, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_gamma_tanphi")
                    );
                gammaCField.setNextComponent(gammaTanPhiField);
                gammaTanPhiField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                
                jPanel_gammaTanPhiSpinner = new JPanel(new BorderLayout());
                jPanel_gammaTanPhiSpinner.setPreferredSize(new Dimension(5, getHeight()));
                jPanel_gammaTanPhiSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                jPanel_gammaTanPhiSpinner.add(gammaTanPhiField, BorderLayout.CENTER);

                //Action when click on soil color.
                soilLayerColorButton.addActionListener(new ActionListener() {
                    
                    // The paint mode is read at click time, so the dialog matches the current mode
                    // even if the mode changed after the card was built.
                    public void actionPerformed(ActionEvent e) {
                        if (Project.getProject().getPaintMode() == Project.PaintMode.COLORS) {
                            
                            Color tempColor = ColorWizard.showColorChooser(MainFrame.getMainFrame(), getSoilLayer().getColor());
                            // A null result means the chooser was cancelled: nothing changes and
                            // no edit is recorded.
                            if (tempColor == null)
                                return;

                            // The button shows the new colour at once. The colour edit goes
                            // through do_() and its result is registered with the main frame's
                            // undo manager, followed by a history line and MainFrame.updateAll.
                            SoilLayerDataPanelFields.this.soilLayerColorButton.setBackground(tempColor);
                            MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerColorModificationEdit(getSoilLayer(), tempColor).do_());

                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("couleur_modifiee"));
                            
                            MainFrame.getMainFrame().updateAll();
                            
                        } else if (Project.getProject().getPaintMode() == Project.PaintMode.PATTERNS) {
                            
                            PatternWizard patternWizard = new PatternWizard(getSoilLayer());
                            // Nothing changes unless the wizard reports isValidated. In that case
                            // the new pattern icon, the edit and the history line follow the same
                            // order as in colour mode.
                            if (patternWizard.isValidated()) {
                                SoilLayerDataPanelFields.this.soilLayerColorButton.setIcon(new ImageIcon(patternWizard.getSelectedPattern().getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_AREA_AVERAGING)));
                                MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerPatternModificationEdit(getSoilLayer(), patternWizard.getSelectedPattern()).do_());

                                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("motif_modifie"));
                                
                                MainFrame.getMainFrame().updateAll();
                            }
                            
                        } else {
                            // With no fill mode there is nothing to choose, so an information
                            // message is shown instead.
                            JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                                    Resource.getLabel("message_pas_remplissage"), Resource.getLabel("informations"), JOptionPane.INFORMATION_MESSAGE);
                        }
                        
                    }
                    
                });
                
                // The three assistant buttons replace the main frame's property panel with a
                // dedicated panel for this card's layer.
                anisotropyAssistantButton.addActionListener(new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().setPropertyPanel(
                                new AnisotropyPropertyPanel(getSoilLayer()));
                    }
                    
                });
                
                curveTypeAssitantButton.addActionListener(new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().setPropertyPanel(new NonLinearCurveAssistantPropertyPanel(getSoilLayer()));
                    }
                });
                
                qsAssitantButton.addActionListener(new ActionListener() {
                    
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().setPropertyPanel(new QsNailPropertyPanel(getSoilLayer(), qsField));
                    }
                });
                
                // Project cards are built editable and database cards read-only. Every input
                // follows the flag, and the colour button also needs a paint mode other than
                // NOTHING.
                name.setEditable(editable);
                
                soilLayerColorButton.setEnabled(editable && Project.getProject().getPaintMode() != Project.PaintMode.NOTHING);
                anisotropyCheckbox.setEnabled(editable);
                anisotropyAssistantButton.setEnabled(editable);
                cohesionTypeComboBox.setEnabled(editable);
                volumicWeightField.setEnabled(editable);
                favorableActionCheckbox.setEnabled(editable);
                cohesionField.setEnabled(editable);
                cohesionVariationField.setEnabled(editable);
                curveTypeComboBox.setEnabled(editable);
                curveTypeAssitantButton.setEnabled(editable);
                frictionAngleField.setEnabled(editable);
                nailParametersForcedCheckBox.setEnabled(editable);
                qsField.setEnabled(editable);
                limitPressureField.setEnabled(editable);
                horizontalModuleField.setEnabled(editable);
                qsAssitantButton.setEnabled(editable);
                specificWeightsCheckbox.setEnabled(editable);
                gammaGammaField.setEnabled(editable);
                gammaCField.setEnabled(editable);
                gammaTanPhiField.setEnabled(editable);
                // These calls run after the enabling above, so the anisotropy and curve assistant
                // buttons and the help buttons end with the state the display methods give them.
                // They also place the optional rows for the layer's current settings.
                displayAnisotropyInput(getSoilLayer().isAnisotropy());
                displayCurveTypeInput(getSoilLayer().getIntrinsicCurveType());
                displaySpecificWeightsInput(getSoilLayer().isSpecificWeights());
                displayQsNail(getSoilLayer());
                
                // First border pass, so a card shows the layer's existing problems as soon as it
                // is built.
                updateErrorBordersForAll();
            }
            
            /**
             * Removes the four cohesion components, then puts them back only for a layer without
             * anisotropy. For example, anisotropy on leaves row 3 empty, enables the anisotropy
             * assistant and its help button, and disables the cohesion variation help; anisotropy
             * off does the reverse and restores the cohesion row.
             */
            private void displayAnisotropyInput(boolean anisotropy) {
                meshLayout.remove(cohesionPanel);
                meshLayout.remove(jPanel_cohesionSpinner);
                meshLayout.remove(cohesionVariationPanel);
                meshLayout.remove(jPanel_cohesionVariationSpinner);
                if (anisotropy) {
                    anisotropyAssistantButton.setEnabled(true);
                    help_anisotropie.setEnabled(true);
                    help_deltaC.setEnabled(false);
                } else {
                    anisotropyAssistantButton.setEnabled(false);
                    help_anisotropie.setEnabled(false);
                    help_deltaC.setEnabled(true);
                    // The re-added zones differ from the constructor's: the variation label takes
                    // columns 5 and 6 on its own, and the variation wrapper takes columns 7 and 8.
                    meshLayout.add(cohesionPanel, new MeshLayout.MeshZone(0, 3, 3, 1));
                    meshLayout.add(jPanel_cohesionSpinner, new MeshLayout.MeshZone(3, 3, SPINNER_WIDTH2, 1));
                    meshLayout.add(cohesionVariationPanel, new MeshLayout.MeshZone(5, 3, SPINNER_WIDTH2, 1));
                    meshLayout.add(jPanel_cohesionVariationSpinner, new MeshLayout.MeshZone(7, 3, SPINNER_WIDTH2, 1));
                }
                // After children are added or removed, revalidate makes the grid lay out again and
                // repaint makes the change appear.
                meshLayout.revalidate();
                repaint();
            }
            
            /**
             * The switch needs a non-null curve type, since Java throws NullPointerException when
             * switching on null. LINEAR restores the friction angle on row 7 and disables the
             * curve assistant and its help button; NONLINEAR leaves row 7 empty and enables both.
             */
            private void displayCurveTypeInput(SoilLayer.IntrinsicCurveType intrinsicCurveType) {
                meshLayout.remove(frictionAnglePanel);
                meshLayout.remove(jPanel_frictionAngleSpinner);
                switch (intrinsicCurveType) {
                    case LINEAR:
                        meshLayout.add(frictionAnglePanel, new MeshLayout.MeshZone(0, 7, 3, 1));
                        meshLayout.add(jPanel_frictionAngleSpinner, new MeshLayout.MeshZone(3, 7, SPINNER_WIDTH2, 1));
                        curveTypeAssitantButton.setEnabled(false);
                        help_nonLinear.setEnabled(false);
                        break;
                    case NONLINEAR:
                        curveTypeAssitantButton.setEnabled(true);
                        help_nonLinear.setEnabled(true);
                        break;
                }
                meshLayout.revalidate();
                repaint();
            }
            
            /**
             * Clears the gamma grid and refills it only when specific weights are on. With
             * LABEL_WIDTH 3 and SPINNER_WIDTH2 2: the gamma gamma label starts at x 0 and its
             * spinner at x 3, the gamma c label at x 5 and its spinner at x 7. Gamma tan phi takes
             * x 0 and x 3 on row 1, and the information label spans all 9 columns on row 2.
             */
            private void displaySpecificWeightsInput(boolean specificWeights) {
                specificWeightsLayout.remove(gammaGammaPanel);
                specificWeightsLayout.remove(jPanel_gammaGammaSpinner);
                specificWeightsLayout.remove(gammaCPanel);
                specificWeightsLayout.remove(jPanel_gammaCSpinner);
                specificWeightsLayout.remove(gammaTanPhiPanel);
                specificWeightsLayout.remove(jPanel_gammaTanPhiSpinner);
                specificWeightsLayout.remove(specificWeightsInformationLabel);
                
                if (specificWeights) {
                    specificWeightsLayout.add(gammaGammaPanel, new MeshLayout.MeshZone(0, 0, LABEL_WIDTH, 1));
                    specificWeightsLayout.add(jPanel_gammaGammaSpinner, new MeshLayout.MeshZone(LABEL_WIDTH, 0, SPINNER_WIDTH2, 1));
                    specificWeightsLayout.add(gammaCPanel, new MeshLayout.MeshZone(LABEL_WIDTH + SPINNER_WIDTH2, 0, SPINNER_WIDTH2, 1));
                    specificWeightsLayout.add(jPanel_gammaCSpinner, new MeshLayout.MeshZone(LABEL_WIDTH + 2 * SPINNER_WIDTH2, 0, SPINNER_WIDTH2, 1));
                    specificWeightsLayout.add(gammaTanPhiPanel, new MeshLayout.MeshZone(0, 1, LABEL_WIDTH, 1));
                    specificWeightsLayout.add(jPanel_gammaTanPhiSpinner, new MeshLayout.MeshZone(LABEL_WIDTH, 1, SPINNER_WIDTH2, 1));
                    specificWeightsLayout.add(specificWeightsInformationLabel, new MeshLayout.MeshZone(0, 2, 9, 1));
                }
                
                meshLayout.revalidate();
                repaint();
            }
            
            /**
             * Chooses which nail rows to show from the layer's own flag and the nails passing
             * through it. qs (row 11) shows when parameters are forced or at least one nail passes
             * through. Limit pressure and horizontal module (rows 12 and 13) show when parameters
             * are forced or when a passing nail uses the TNUL_CCAL or TCAL_CCAL rule. For example,
             * an unforced layer crossed only by nails with other rules shows qs alone, and an
             * unforced layer crossed by no nail shows none of the three rows.
             */
            private void displayQsNail(SoilLayer soilLayer) {
                meshLayout.remove(qsPanel);
                meshLayout.remove(jPanel_qsSpinner);
                meshLayout.remove(qsAssitantButtonButtonPanel);
                meshLayout.remove(limitPressurePanel);
                meshLayout.remove(jPanel_limitPressureSpinner);
                meshLayout.remove(horizontalModulePanel);
                meshLayout.remove(jPanel_horizontalModuleSpinner);
                
                // The nail analysis is redone on every call, so the rows follow changes to the
                // nails each time update() runs.
                SoilLayer.NailsPassingThroughResult result = soilLayer.analyzeNailsPassingThrough();
                
                boolean showQs = soilLayer.isNailParametersForced() || result.hasNailsPassingThrough();
                
                boolean showAll = soilLayer.isNailParametersForced();
                // Stops at the first nail whose rule needs the extra rows; the loop is skipped
                // entirely when parameters are forced.
                if (!showAll) {
                    for (Nail nail :result.getNailsPassingThrough()) {
                        if (nail.getCalculationRule().equals(Nail.CalculationRule.TNUL_CCAL) || nail.getCalculationRule().equals(Nail.CalculationRule.TCAL_CCAL)) {
                            showAll = true;
                            break;
                        }
                    }
                }
                
                if (showQs) {
                    meshLayout.add(qsPanel, new MeshLayout.MeshZone(0, 11, 3, 1));
                    meshLayout.add(jPanel_qsSpinner, new MeshLayout.MeshZone(3, 11, SPINNER_WIDTH2, 1));
                    meshLayout.add(qsAssitantButtonButtonPanel, new MeshLayout.MeshZone(5, 11, 1, 1));
                }

                if (showAll) {
                    meshLayout.add(limitPressurePanel, new MeshLayout.MeshZone(0, 12, 3, 1));
                    meshLayout.add(jPanel_limitPressureSpinner, new MeshLayout.MeshZone(3, 12, SPINNER_WIDTH2, 1));
                    meshLayout.add(horizontalModulePanel, new MeshLayout.MeshZone(0, 13, SPINNER_WIDTH2, 1));
                    meshLayout.add(jPanel_horizontalModuleSpinner, new MeshLayout.MeshZone(3, 13, SPINNER_WIDTH2, 1));
                }
            }
            
            /**
             * Recomputes every notification from scratch. Both assistant buttons are handled
             * first; then each wrapper is reset to a line border in the card background and each
             * tooltip cleared; then each check point of the layer is matched by its message text.
             * getMessage() is compared with the localized label of a known key, so a check point
             * marks a field only if it was built from that same resource key, and unmatched
             * messages mark nothing. The combined friction angle and cohesion error marks both
             * fields.
             */
            private void updateErrorBordersForAll() {
                updateErrorBordersForCurveAssistantButton();
                updateErrorBordersForAnisotropyAssistantButton();
                
                jPanel_name.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                name.setToolTipText(null);
                jPanel_volumicWeightSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                volumicWeightField.setToolTipText(null);
                jPanel_cohesionSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                cohesionField.setToolTipText(null);
                jPanel_frictionAngleSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                frictionAngleField.setToolTipText(null);
                jPanel_qsSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                qsField.setToolTipText(null);
                jPanel_limitPressureSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                limitPressureField.setToolTipText(null);
                jPanel_horizontalModuleSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                horizontalModuleField.setToolTipText(null);
                jPanel_gammaGammaSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                gammaGammaField.setToolTipText(null);
                jPanel_gammaCSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                gammaCField.setToolTipText(null);
                jPanel_gammaTanPhiSpinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                gammaTanPhiField.setToolTipText(null);
                
                for (Checkable.CheckPoint checkPoint : getSoilLayer().getCheckPointsToCheck()) {
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_couche_sol_vide_erreur"))) {
                        // The border for each check point comes from
                        // ProjectPropertyPanel.getNotificationBorder, so different check points
                        // can mark a field in different styles.
                        jPanel_name.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        name.setToolTipText(Resource.getLabel("nom_couche_sol_vide_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("poids_volumique_zero_avertissement"))) {
                        jPanel_volumicWeightSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        volumicWeightField.setToolTipText(Resource.getLabel("poids_volumique_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("angle_frottement_zero_avertissement"))) {
                        jPanel_frictionAngleSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        frictionAngleField.setToolTipText(Resource.getLabel("angle_frottement_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("angle_frottement_et_cohesion_zero_erreur"))) {
                        jPanel_cohesionSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        cohesionField.setToolTipText(Resource.getLabel("angle_frottement_et_cohesion_zero_erreur"));
                        
                        jPanel_frictionAngleSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        frictionAngleField.setToolTipText(Resource.getLabel("angle_frottement_et_cohesion_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("qs_zero_avertissement"))) {
                        jPanel_qsSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        qsField.setToolTipText(Resource.getLabel("qs_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("pression_limite_zero_avertissement"))) {
                        jPanel_limitPressureSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        limitPressureField.setToolTipText(Resource.getLabel("pression_limite_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("module_horizontal_zero_avertissement"))) {
                        jPanel_horizontalModuleSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        horizontalModuleField.setToolTipText(Resource.getLabel("module_horizontal_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("gamma_gamma_zero_erreur"))) {
                        jPanel_gammaGammaSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        gammaGammaField.setToolTipText(Resource.getLabel("gamma_gamma_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("gamma_c_zero_erreur"))) {
                        jPanel_gammaCSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        gammaCField.setToolTipText(Resource.getLabel("gamma_c_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("gamma_tanphi_zero_erreur"))) {
                        jPanel_gammaTanPhiSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        gammaTanPhiField.setToolTipText(Resource.getLabel("gamma_tanphi_zero_erreur"));
                    }
                }
            }
            
            /**
             * The curve assistant gets the error border only when three conditions hold: the layer
             * is NONLINEAR, it has at least one curve value, and either the first value's sigma is
             * 0 or more or every sigma is negative. For example, a NONLINEAR layer whose first
             * point has sigma 0 is marked, while a LINEAR layer is never marked, whatever its
             * points.
             */
            private void updateErrorBordersForCurveAssistantButton() {
                if (getSoilLayer().getIntrinsicCurveValuesCount() > 0 &&
                        (getSoilLayer().getIntrinsicCurveValue(0).getSigma() >= 0 || getSoilLayer().allSigmaNegative()) &&
                        getSoilLayer().getIntrinsicCurveType().equals(SoilLayer.IntrinsicCurveType.NONLINEAR)) {
                    curveTypeAssitantButton.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                } else {
                    curveTypeAssitantButton.setBorder(null);
                }
            }
            
            /**
             * Marked whenever the layer reports one or more points with an angle out of range.
             */
            private void updateErrorBordersForAnisotropyAssistantButton() {
                if(getSoilLayer().pointsWithAngleOutOfRange().size() > 0) {
                    anisotropyAssistantButton.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                } else {
                    anisotropyAssistantButton.setBorder(null);
                }
            }
            
            /**
             * Pulls every widget's value back from the layer, which is how changes made elsewhere,
             * such as undo and redo, reach an existing card. The colour button is re-enabled and
             * restyled for the current paint mode, then the nail rows and all borders are
             * recomputed.
             */
            @Override
            protected void update() {
                name.updateTextFromSource();
                anisotropyCheckbox.updateValueFromSource();
                
                specificWeightsCheckbox.updateValueFromSource();
                favorableActionCheckbox.updateValueFromSource();
                cohesionTypeComboBox.updateValueFromSource();
                curveTypeComboBox.updateValueFromSource();
                volumicWeightField.updateValueFromSource();
                cohesionField.updateValueFromSource();
                cohesionVariationField.updateValueFromSource();
                frictionAngleField.updateValueFromSource();
                nailParametersForcedCheckBox.updateValueFromSource();
                qsField.updateValueFromSource();
                limitPressureField.updateValueFromSource();
                horizontalModuleField.updateValueFromSource();
                gammaGammaField.updateValueFromSource();
                gammaCField.updateValueFromSource();
                gammaTanPhiField.updateValueFromSource();
                
                // Update the color or pattern of the soil layer.
                soilLayerColorButton.setEnabled(editable && Project.getProject().getPaintMode() != Project.PaintMode.NOTHING);
                // Each branch sets text, icon, tooltip and background, so nothing from the
                // previous mode remains. Outside colour mode, the background captured at
                // construction is restored.
                if (Project.getProject().getPaintMode() == Project.PaintMode.COLORS) {
                    soilLayerColorButton.setText("");
                    soilLayerColorButton.setIcon(null);
                    soilLayerColorButton.setToolTipText(Resource.getLabel("changer_couleur_couche_sol"));
                    soilLayerColorButton.setBackground(getSoilLayer().getColor());
                } else {
                    if (Project.getProject().getPaintMode() == Project.PaintMode.PATTERNS) {
                        soilLayerColorButton.setText(null);
                        soilLayerColorButton.setIcon(new ImageIcon(getSoilLayer().getPattern().getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_AREA_AVERAGING)));
                        soilLayerColorButton.setToolTipText(Resource.getLabel("changer_motif_couche_sol"));
                    } else {
                        soilLayerColorButton.setText("");
                        soilLayerColorButton.setIcon(null);
                        soilLayerColorButton.setToolTipText(null);
                    }
                    soilLayerColorButton.setBackground(originalSoilLayerColorButtonColor);
                }
                
                displayQsNail(getSoilLayer());
                
                updateErrorBordersForAll();
            }
        }
        
        /**
         * Return an array of string labels used by the abstract class <code>SoilLayerTab</code>
         * @return an array of string labels used by the abstract class <code>SoilLayerTab</code>
         */
        @Override
        protected String[] createSoilLayerLabels() {
            // SoilLayerTab reads these entries by fixed index: 1 and 3 for the add and delete
            // tooltips, 5 and 7 for the import and export tooltips, 8 to 11 for the project and
            // database header texts and tooltips, 13 for the database delete tooltip, and 14 for
            // the new layer name with its %n placeholder. The SoilLayerTab constructor calls this
            // before this subclass has finished constructing, so it must not depend on instance
            // state.
            String[] tab = new String[15];
            
            tab[0] = "add_new_soil_layer";
            tab[1] = "add_new_soil_layer_tip";
            tab[2] = "delete_project_soil_layer";
            tab[3] = "delete_project_soil_layer_tip";
            tab[4] = "export_2_project_soil_layer";
            tab[5] = "export_2_project_soil_layer_tip";
            tab[6] = "import_2_database_soil_layer";
            tab[7] = "import_2_database_soil_layer_tip";
            tab[8] = "couche_de_projet";
            tab[9] = "couche_de_projet_tip";
            tab[10] = "couche_de_base_donnee";
            tab[11] = "couche_de_base_donnee_tip";
            tab[12] = "delete_database_soil_layer";
            tab[13] = "delete_database_soil_layer_tip";
            
            tab[14] = "nouvelle_couche";
            
            return tab;
        }
        
        /**
         * Return the fields component corresponding to the given <code>SoilLayer</code>.
         * @param soilLayer the soil layer to use.
         * @param editable <code>true</code> if the represented soil layer could be
         * edited.
         * @param background the background color of the represented soil layer.
         * @return the fields component corresponding to the given <code>SoilLayer</code>.
         */
        @Override
        protected SoilLayerFields createFields(SoilLayer soilLayer, final boolean editable, Color background) {
            // Called only for non-null layers. Project cards receive editable true with the
            // project colour, and database cards editable false with the database colour.
            return new SoilLayerDataPanelFields(soilLayer, editable, background);
        }
        
        /**
         * Return the array of soil layers of the project.
         * @return the array of soil layers of the project.
         */
        @Override
        protected SoilLayer[] getSoilLayersFromProject() {
            return Project.getProject().getSoilLayers();
        }
        
        /**
         * Return the array of soil layers of the database.
         * @return the array of soil layers of the database.
         */
        @Override
        protected SoilLayer[] getSoilLayersFromDatabase() {
            return SoilLayerDatabase.getDatabase().getSoilLayers();
        }
        
        /**
         * Return <code>true</code> if a soil layer with the given name exists in the database.
         * @param name the name of the soil layer to search.
         * @return <code>true</code> if a soil layer with the given name exists in the database.
         */
        @Override
        protected boolean databaseSoilLayerAlreadyExisted(String name) {
            // Linear scan with String.equals: exact and case-sensitive, and a null name matches
            // nothing.
            for (SoilLayer soilLayer : SoilLayerDatabase.getDatabase().getSoilLayers()) {
                if (soilLayer.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Return <code>true</code> if a soil layer with the given name exists in the project.
         * @param name the name of the soil layer to search.
         * @return <code>true</code> if a soil layer with the given name exists in the project.
         */
        @Override
        protected boolean projectSoilLayerAlreadyExisted(String name) {
            // The same exact, case-sensitive scan over the project layers. It drives the naming
            // loop of the add button and the import button's enabled state.
            for (SoilLayer soilLayer : Project.getProject().getSoilLayers()) {
                if (soilLayer.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }
        
        /**
         * Return the number of soil layers in the database.
         * @return the number of soil layers in the database.
         */
        @Override
        protected int getDatabaseSoilLayersCount() {
            return SoilLayerDatabase.getDatabase().getSoilLayersCount();
        }
        
        @Override
        protected SoilLayer getNewSoilLayerInstance(String name) {
            return new SoilLayer(name);
        }
        
        @Override
        protected void removeDatabaseSoilLayer(int index) {
            // Database changes go straight to SoilLayerDatabase with no undo edit or history line,
            // unlike the project operations.
            SoilLayerDatabase.getDatabase().removeSoilLayer(index);
        }
        
        @Override
        protected void removeDatabaseSoilLayer(SoilLayer soilLayer) {
            SoilLayerDatabase.getDatabase().removeSoilLayer(soilLayer);
        }
        
        @Override
        protected void addDatabaseSoilLayer(SoilLayer soilLayer) {
            SoilLayerDatabase.getDatabase().addSoilLayer(soilLayer);
        }
        
        @Override
        protected SoilLayer cloneSoilLayer(SoilLayer soilLayer, boolean keepComments) {
            return soilLayer.cloneSoilLayer(keepComments);
        }
        
        /**
         * Refresh the list and the fields and then update any
         * information displayed.
         */
        @Override
        protected void update() {
            // The list model fires no change events, so updateUI reinstalls the list's
            // look-and-feel delegate, which then measures and paints the rows again from the
            // model.
            soilLayerList.updateUI();
            soilLayerList.ensureIndexIsVisible(soilLayerList.getSelectedIndex());
            // Refreshes every field card in the card layout, hidden ones included. The empty cards
            // are not SoilLayerDataPanelFields and are skipped.
            for (Component component : soilLayerFieldsCardLayout.getComponents()) {
                if (component instanceof SoilLayerDataPanelFields) {
                    ((SoilLayerDataPanelFields) component).update();
                }
            }
            // A non-empty collection adds its count in brackets, for example " (3)" for three
            // layers; an empty one shows the bare label. Both the button and the label of each
            // header are updated, since either may be the visible one depending on the state.
            projectSoilLayerButton.setText(Resource.getLabel(labels[8]) + ((Project.getProject().getSoilLayerCount() > 0)? " (" + Project.getProject().getSoilLayerCount() + ")" : ""));
            projectSoilLayerLabel.setText(Resource.getLabel(labels[8]) + ((Project.getProject().getSoilLayerCount() > 0)? " (" + Project.getProject().getSoilLayerCount() + ")" : ""));
            databaseSoilLayerButton.setText(Resource.getLabel(labels[10]) + ((SoilLayerDatabase.getDatabase().getSoilLayersCount() > 0)? " (" + SoilLayerDatabase.getDatabase().getSoilLayersCount() + ")" : ""));
            databaseSoilLayerLabel.setText(Resource.getLabel(labels[10]) + ((SoilLayerDatabase.getDatabase().getSoilLayersCount() > 0)? " (" + SoilLayerDatabase.getDatabase().getSoilLayersCount() + ")" : ""));
        }
    }
    
    /**
     * An abstract class that represent the displayed tab of a
     * <code>SoilLayerPropertyPanel</code>.
     * The tab represents :
     * The project soil layers and the database soil layers. By using its "export"/"import"
     * button you can move soil layers from the project to the database and vice versa.
     */
    private abstract class SoilLayerTab extends JPanel {
        
        /**
         * An array of string labels used by <code>SoilLayerTab</code>.
         */
        protected final String[] labels;
        
        /**
         * A button which adds a new soil layer to the project.
         */
        private final JButton addSoilLayerButton;
        /**
         * A button which deletes a soil layer from the project.
         */
        private final JButton deleteSoilLayerButton;
        /**
         * A button which deletes a soil layer from the database.
         */
        private final JButton deleteSoilLayerDatabaseButton;
        /**
         * A button that import a soil layer from the database to the project.
         */
        private final JButton import2ProjectButton;
        /**
         * A button that export a soil layer from the project to the database.
         */
        protected final JButton export2DatabaseButton;
        /**
         * A button that displays all project soil layers.
         */
        protected final JButton projectSoilLayerButton;
        /**
         * A label that displays all project soil layers.
         */
        protected final JLabel projectSoilLayerLabel;
        /**
         * A button that displays all database soil layers.
         */
        protected final JButton databaseSoilLayerButton;
        /**
         * A label that displays all database soil layers.
         */
        protected final JLabel databaseSoilLayerLabel;
        /**
         * The current state of the <code>SoilLayerTab</code>.
         */
        private State currentState;
        /**
         * The card layout used of all soil layer data panels.
         */
        private final SmartCardLayout smartCardLayout;
        /**
         * A card layout component used to display a component corresponding to the
         * currently selected soil layer.
         */
        protected final JPanel soilLayerFieldsCardLayout;
        /**
         * An empty soil layer project data panel.
         */
        private final SoilLayerFields emptyProjectSoilLayerFields = new SoilLayerFields(null, true, SOIL_LAYER_PROJECT_COLOR) {
            
            // Placeholder cards with a null layer. The base constructor fills them with a message,
            // the project card asking to create a layer and the database card asking to import
            // one, and their update does nothing.
            @Override
            protected void update() {}
        };
        /**
         * An empty soil layer database data panel.
         */
        private final SoilLayerFields emptyDatabaseSoilLayerFields = new SoilLayerFields(null, true, SOIL_LAYER_DATABASE_COLOR) {
            
            @Override
            protected void update() {}
        };
        /**
         * A panel that should contains <code>projectSoilLayerButton</code>.
         */
        private final JPanel soilLayersFromProjectPanel;
        /**
         * A panel that should contains <code>databaseSoilLayerButton</code>.
         */
        private final JPanel soilLayersFromDataBasePanel;
        /**
         * The list of the project or database soil layers.
         */
        protected final JList soilLayerList;
        /**
         * A button which duplicates the selected project soil layer.
         */
        private final JButton duplicateSoilLayerButton;
        /**
         * A button which deletes all the project soil layers.
         */
        private final JButton deleteAllSoilLayerButton;
        
        /**
         * Create a <code>SoilLayerTab</code> component.
         */
        public SoilLayerTab() {
            // Builds the widgets first, then the empty cards, then the list, and only then
            // configures the first card, because configureLayoutForProjectSoilLayer touches every
            // button and the list. The action listeners are attached last.
            this.setLayout(new BorderLayout());
            
            // Labels come first because the button tooltips and header texts below read them by
            // index.
            labels = createSoilLayerLabels();

            soilLayersFromProjectPanel = new JPanel(new BorderLayout());
            soilLayersFromProjectPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
            // Each card is registered under the decimal string of its layer's hashCode.
            // containsCard on this layout decides whether a layer's card still has to be built, so
            // layers are matched to cards only through that key.
            smartCardLayout = new SmartCardLayout();
            JPanel dataFieldsCardLayout = new JPanel(new BorderLayout());
            soilLayerFieldsCardLayout = new JPanel(smartCardLayout);
            soilLayersFromDataBasePanel = new JPanel(new BorderLayout());
            soilLayersFromDataBasePanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            
            //Initialize button panel.
            addSoilLayerButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1]));
            deleteSoilLayerButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));
            
            // The import and export buttons take their tooltips from labels[5] and labels[7].
            import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));
            
            export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));
            duplicateSoilLayerButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_couche_de_sol"));
            deleteAllSoilLayerButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout"));
            
            JPanel import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            import2ProjectButtonPanel.setOpaque(false);
            import2ProjectButtonPanel.add(import2ProjectButton);
            
            JPanel export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            export2DatabaseButtonPanel.add(export2DatabaseButton);
            export2DatabaseButtonPanel.setOpaque(false);
            
            JPanel projectSoilLayerLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            projectSoilLayerLabelPanel.setOpaque(false);
            
            JPanel databaseSoilLayerLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            databaseSoilLayerLabelPanel.setOpaque(false);

            // Header text with an optional count suffix, using the same formula that update()
            // applies again later.
            projectSoilLayerButton = GUIFactory.createButton(Resource.getLabel(labels[8]) + ((Project.getProject().getSoilLayerCount() > 0)? " (" + Project.getProject().getSoilLayerCount() + ")" : ""),
                    Image.getIcon("project_icon.png"), Resource.getLabel(labels[9]));
                        
            projectSoilLayerLabelPanel.add(projectSoilLayerButton);
            
            projectSoilLayerLabel = new JLabel(Resource.getLabel(labels[8]) + ((Project.getProject().getSoilLayerCount() > 0)? " (" + Project.getProject().getSoilLayerCount() + ")" : ""));
            projectSoilLayerLabel.setIcon(Image.getIcon("project_icon.png"));
            projectSoilLayerLabel.setToolTipText(Resource.getLabel(labels[9]));
            projectSoilLayerLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            projectSoilLayerLabelPanel.add(projectSoilLayerLabel);
            
            databaseSoilLayerButton = GUIFactory.createButton(Resource.getLabel(labels[10]) + ((SoilLayerDatabase.getDatabase().getSoilLayersCount() > 0)? " (" + SoilLayerDatabase.getDatabase().getSoilLayersCount() + ")" : ""),
                    Image.getIcon("database_icon.png"), Resource.getLabel(labels[11]));
            
            databaseSoilLayerLabelPanel.add(databaseSoilLayerButton);
            
            databaseSoilLayerLabel = new JLabel(Resource.getLabel(labels[10]) + ((SoilLayerDatabase.getDatabase().getSoilLayersCount() > 0)? " (" + SoilLayerDatabase.getDatabase().getSoilLayersCount() + ")" : ""));
            databaseSoilLayerLabel.setIcon(Image.getIcon("database_icon.png"));
            databaseSoilLayerLabel.setToolTipText(Resource.getLabel(labels[11]));
            databaseSoilLayerLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            databaseSoilLayerLabelPanel.add(databaseSoilLayerLabel);
            
            JPanel projectSoilLayerButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
            projectSoilLayerButtonsPanel.setOpaque(false);
            projectSoilLayerButtonsPanel.add(addSoilLayerButton);
            projectSoilLayerButtonsPanel.add(duplicateSoilLayerButton);
            projectSoilLayerButtonsPanel.add(deleteSoilLayerButton);
            projectSoilLayerButtonsPanel.add(deleteAllSoilLayerButton);
            
            soilLayersFromProjectPanel.add(projectSoilLayerLabelPanel, BorderLayout.WEST);
            soilLayersFromProjectPanel.add(projectSoilLayerButtonsPanel, BorderLayout.EAST);
            
            deleteSoilLayerDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));
            
            JPanel databaseSoilLayerButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            databaseSoilLayerButtonsPanel.add(deleteSoilLayerDatabaseButton);
            databaseSoilLayerButtonsPanel.setOpaque(false);
            
            soilLayersFromDataBasePanel.add(databaseSoilLayerLabelPanel, BorderLayout.WEST);
            soilLayersFromDataBasePanel.add(databaseSoilLayerButtonsPanel, BorderLayout.EAST);
            
            // Both empty cards are registered first, under their own hashCode strings. CardLayout
            // shows the first card added until configureLayoutForProjectSoilLayer picks one.
            soilLayerFieldsCardLayout.add(emptyDatabaseSoilLayerFields, "" + emptyDatabaseSoilLayerFields.hashCode());
            soilLayerFieldsCardLayout.add(emptyProjectSoilLayerFields, "" + emptyProjectSoilLayerFields.hashCode());
            
            // The state must be set before the list model is created, since the model reads it on
            // every call.
            currentState = State.SOIL_LAYER_PROJECT_SELECTED;
            
            // Dragging is enabled with a copy-only transfer handler that packages the selected
            // layer together with the current state.
            soilLayerList = new JList(new SoilLayerListModel());
            soilLayerList.setToolTipText(Resource.getLabel("liste_de_couches_de_sol_du_projet"));
            soilLayerList.setDragEnabled(true);
            soilLayerList.setTransferHandler(new DraggingSoilLayerTransferHandler());
            // The renderer receives this tab so it can colour the selected row according to the
            // current state.
            soilLayerList.setCellRenderer(new SoilLayerListRenderer(soilLayerList.getCellRenderer(), this));
            soilLayerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JScrollPane listScroller = new JScrollPane(soilLayerList);
            listScroller.setPreferredSize(new Dimension(80, 80));
            listScroller.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));
            
            // Maps the selected row to a layer of the collection named by the current state, or to
            // the empty card when no row is selected. It runs on every selection change, so the
            // explicit configure calls elsewhere usually repeat its result right after it.
            soilLayerList.addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                if (soilLayerList.getSelectedIndex() == -1) {
                    switch (currentState) {
                        case SOIL_LAYER_PROJECT_SELECTED:
                            configureLayoutForProjectSoilLayer(null);
                            break;
                        case SOIL_LAYER_DATABASE_SELECTED:
                            configureLayoutForDatabaseSoilLayer(null);
                            break;
                    }
                } else {
                    switch (currentState) {
                        case SOIL_LAYER_PROJECT_SELECTED:
                            configureLayoutForProjectSoilLayer(Project.getProject().getSoilLayer(soilLayerList.getSelectedIndex()));
                            break;
                        case SOIL_LAYER_DATABASE_SELECTED:
                            configureLayoutForDatabaseSoilLayer(SoilLayerDatabase.getDatabase().getSoilLayer(soilLayerList.getSelectedIndex()));
                            break;
                    }
                }
            }
            });
            
            // Configures the first layer's card and then selects row 0. The resulting selection
            // event configures it again and finds the card already registered.
            if (Project.getProject().getSoilLayerCount() > 0) {
                configureLayoutForProjectSoilLayer(Project.getProject().getSoilLayer(0));
                soilLayerList.setSelectedIndex(0);
            } else {
                configureLayoutForProjectSoilLayer(null);
            }
            
            //Assemble the data fields panel.
            dataFieldsCardLayout.add(import2ProjectButtonPanel, BorderLayout.NORTH);
            dataFieldsCardLayout.add(soilLayerFieldsCardLayout, BorderLayout.CENTER);
            dataFieldsCardLayout.add(export2DatabaseButtonPanel, BorderLayout.SOUTH);
            dataFieldsCardLayout.setOpaque(false);
            // The list is on the left; the import button, cards and export button are on the
            // right. The one-touch arrows let the divider collapse either side.
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroller, dataFieldsCardLayout);
            splitPane.setOpaque(false);
            splitPane.setOneTouchExpandable(true);
            
            // Add all elements to the main tab panel
            add(soilLayersFromProjectPanel, BorderLayout.NORTH);
            add(splitPane, BorderLayout.CENTER);
            add(soilLayersFromDataBasePanel, BorderLayout.SOUTH);
            
            setBackground(Color.LIGHT_GRAY);
            
            // Both the button and the label of each header get a listener, but a press switches
            // state only while that header's button is visible, which is the case for the
            // collection not currently shown.
            projectSoilLayerButton.addMouseListener(new SoilLayersFromProjectButtonMouseListener());
            projectSoilLayerLabel.addMouseListener(new SoilLayersFromProjectButtonMouseListener());
            
            databaseSoilLayerButton.addMouseListener(new SoilLayersFromDatabaseButtonMouseListener());
            databaseSoilLayerLabel.addMouseListener(new SoilLayersFromDatabaseButtonMouseListener());
            
            addSoilLayerButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Starts from the layer count plus one and steps up until no project layer has the
                // generated name. For example, with two layers, one of them already named with 3,
                // the first try uses 3, finds it taken, and settles on 4.
                int nameNumber = getSoilLayersFromProject().length + 1;
                String name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                while (projectSoilLayerAlreadyExisted(name)) {
                    nameNumber++;
                    name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                }
                SoilLayer soilLayer = getNewSoilLayerInstance(name);
                
                // The addition goes through an undo edit and a history line. The last row is then
                // selected and the new layer's card shown explicitly, before MainFrame.updateAll.
                MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(soilLayer).do_());
                
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("couche_sol_creee"));
                
                soilLayerList.setSelectedIndex(Project.getProject().getSoilLayerCount() - 1);
                configureLayoutForProjectSoilLayer(soilLayer);
                MainFrame.getMainFrame().updateAll();
            }
            });
            
            duplicateSoilLayerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SoilLayer soilLayerToCopy = Project.getProject().getSoilLayer(
                            soilLayerList.getSelectedIndex());
                    
                    // The copy keeps the comments and gets its name from
                    // SoilLayer.generateNextSoilLayerName.
                    SoilLayer copy = soilLayerToCopy.cloneSoilLayer(true);

                    copy.setName(SoilLayer.generateNextSoilLayerName());

                    // Give the copy a color clearly different from the original one.
                    float[] hsb = Color.RGBtoHSB(soilLayerToCopy.getColor().getRed(),
                            soilLayerToCopy.getColor().getGreen(),
                            soilLayerToCopy.getColor().getBlue(),
                            null);

                    // The copy keeps the original hue but draws a random brightness from
                    // Math.random at least 0.2 away from the original, and a random saturation at
                    // least 0.2 away and no lower than 0.3. For an original with saturation 0.4
                    // and brightness 0.6, brightness must land in 0 to 0.4 or 0.8 upward, and
                    // saturation 0.6 upward. Both loops end because the excluded window of width
                    // 0.4 never covers the whole allowed range.
                    double newB;
                    do {
                        newB = Math.random();
                    } while (Math.abs(newB - hsb[2]) < .2 || newB < -1);

                    double newS;
                    do {
                        newS = Math.random();
                    } while (Math.abs(newS - hsb[1]) < .2 || newS < .3);

                    copy.setColor(new Color(Color.HSBtoRGB(hsb[0], (float)newS, (float)newB)));

                    MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(copy).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("couche_sol_creee"));
                    soilLayerList.setSelectedIndex(Project.getProject().getSoilLayerCount() - 1);
                    configureLayoutForProjectSoilLayer(copy);
                    MainFrame.getMainFrame().updateAll();
                }
            });
            
            // Deletes the selected project layer through an undo edit, then repairs the selection.
            // Deleting row 2 of three leaves two layers; since 2 is at least the new last index 1,
            // row 1 is selected. Deleting row 0 of three keeps row 0, which now holds the former
            // second layer. Deleting the only layer selects -1 and shows the empty card.
            deleteSoilLayerButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                   SoilLayer soilLayerToRemove = Project.getProject().getSoilLayer(soilLayerList.getSelectedIndex());
                   
                   MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerDeletionEdit(soilLayerToRemove).do_());
                   
                   MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("couche_sol_supprimee"));
                   
                   if (soilLayerList.getSelectedIndex() == -1 || soilLayerList.getSelectedIndex() >= Project.getProject().getSoilLayerCount() - 1) {
                       soilLayerList.setSelectedIndex(Project.getProject().getSoilLayerCount() - 1);
                   }
                   configureLayoutForProjectSoilLayer((soilLayerList.getSelectedIndex() == -1 || Project.getProject().getSoilLayerCount() == 0)? null : Project.getProject()
                   .getSoilLayer(soilLayerList.getSelectedIndex()));
                   MainFrame.getMainFrame().updateAll();
            }
            });

            deleteAllSoilLayerButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    // Asks first; only a Yes answer removes all project layers, through a single
                    // undo edit.
                    int rep = JOptionPane.showConfirmDialog(
                            deleteAllSoilLayerButton,
                            Resource.getLabel("voulez_vous_supprimer_toutes_couches_de_sol"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);
                   if (rep == JOptionPane.YES_OPTION) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(
                                new SoilLayersDeletionEdit(Project.getProject().getSoilLayers()).do_());

                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
                                Resource.getLabel("couches_sol_supprimees"));


                        configureLayoutForProjectSoilLayer(null);
                        MainFrame.getMainFrame().updateAll();
                   }
                }
            });

            
            deleteSoilLayerDatabaseButton.addActionListener(new ActionListener() {
            
            // Removes the selected database layer directly, without undo, then repairs the
            // selection against the database count with the same rule as the project delete.
            public void actionPerformed(ActionEvent e) {
                   SoilLayer soilLayerToRemove = SoilLayerDatabase.getDatabase().getSoilLayer(soilLayerList.getSelectedIndex());
                   removeDatabaseSoilLayer(soilLayerToRemove);
                   if (soilLayerList.getSelectedIndex() == -1 || soilLayerList.getSelectedIndex() >= SoilLayerDatabase.getDatabase().getSoilLayersCount() - 1) {
                       soilLayerList.setSelectedIndex(SoilLayerDatabase.getDatabase().getSoilLayersCount() - 1);
                   }
                   configureLayoutForDatabaseSoilLayer((soilLayerList.getSelectedIndex() == -1 || SoilLayerDatabase.getDatabase().getSoilLayersCount() == 0)? null : SoilLayerDatabase.getDatabase().getSoilLayer(soilLayerList.getSelectedIndex()));
                   MainFrame.getMainFrame().updateAll();
            }
            });
            
            import2ProjectButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Acts only while the database list is shown. The selected database layer is
                // cloned without comments and added to the project through an undo edit. Switching
                // to the project state selects row 0, and the last row is then selected.
                switch (currentState) {
                    case SOIL_LAYER_DATABASE_SELECTED:
                        SoilLayer soilLayer = cloneSoilLayer(SoilLayerDatabase.getDatabase().getSoilLayer(soilLayerList.getSelectedIndex()),
                                false);
                        
                        MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(soilLayer).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("couche_sol_creee"));
                        
                        setCurrentState(State.SOIL_LAYER_PROJECT_SELECTED);
                        soilLayerList.setSelectedIndex(Project.getProject().getSoilLayerCount() - 1);
                        break;
                }
                MainFrame.getMainFrame().updateAll();
            }
            });
            
            export2DatabaseButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Acts only while the project list is shown. The selected layer is cloned without
                // comments and added to the database directly, and the view switches to the
                // database with its last row selected.
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        SoilLayer soilLayer = cloneSoilLayer(Project.getProject().getSoilLayer(soilLayerList.getSelectedIndex()),
                                false);
                        addDatabaseSoilLayer(soilLayer);
                        
                        setCurrentState(State.SOIL_LAYER_DATABASE_SELECTED);
                        soilLayerList.setSelectedIndex(SoilLayerDatabase.getDatabase().getSoilLayersCount() - 1);
                        break;
                }
                MainFrame.getMainFrame().updateAll();
            }
            });

            // Tab from the last components goes back to the add button.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            
            // Global dispatcher that removes itself at the first key event after the main project
            // object stops being this panel's project field. Shift is ignored so that Shift+Tab
            // keeps its normal order. A released Tab while the database header button or the
            // export button owns focus sends focus to the add button and consumes the event,
            // closing the tab cycle.
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (SoilLayerPropertyPanel.this.project != Project.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                
                if (e.isShiftDown()) {
                    return false;
                }
                if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB
                        && (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == databaseSoilLayerButton
                        || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == export2DatabaseButton)) {
                    addSoilLayerButton.requestFocusInWindow();
                    return true;
                }
                return false;
            }
            });
        }
        
        /**
         * Return the current state of the <code>SoilLayerTab</code>.
         * @return the current state of the <code>SoilLayerTab</code>.
         */
        public State getCurrentState() {
            // Read by SoilLayerListRenderer to pick the selected row's colour.
            return currentState;
        }
        
        /**
         * Create a new instance of an soil layer field corresponding to the given
         * <code>SoilLayer</code> belonging to the <code>Project</code> or not.
         * @param soilLayer the soil layer to use. The soil layer could belong to the
         * <code>Project</code> or not.
         * @param editable <code>true</code> if the represented soil layer could be
         * edited.
         * @param background the background color of the represented soil layer.
         * @return a new instance of an soil layer field corresponding to the
         * given <code>SoilLayer</code> belonging to the <code>Project</code> or not.
         */
        protected abstract SoilLayerFields createFields(SoilLayer soilLayer, boolean editable, Color background);
        
        /**
         * An abstract class that represent all field in the displayed tab of a
         * <code>SoilLayerPropertyPanel</code>.
         */
        protected abstract class SoilLayerFields extends JPanel {
            
            /**
             * A panel that contains all the fields edited by the user.
             */
            protected final JPanel dataFields;
            /**
             * The represented soil layer.
             */
            protected final SoilLayer soilLayer;
            /**
             * Panel that contains help buttons
             */
            protected final JPanel helpPanel;
            /**
             * <code>true</code> if the represented soil layer could be
             * edited.
             */
            protected final boolean editable;
            
            /**
             * Return the represented soil layer.
             * @return the represented soil layer.
             */
            public SoilLayer getSoilLayer() {
                return soilLayer;
            }
            
            /**
             * Create an abstract class that represent all field in the displayed tab of a
             * <code>SoilLayerPropertyPanel</code>.
             * @param soilLayer the soil layer to use.
             * @param editable <code>true</code> if the represented soil layer could be
             * edited.
             * @param background the background color of the represented soil layer.
             */
            public SoilLayerFields(SoilLayer soilLayer, boolean editable, Color background) {
                // A 1 by 1 GridLayout makes the scroll pane fill the whole card.
                super(new GridLayout(1, 1));
                
                this.editable = editable;
                
                // dataFields sits NORTH in mainPanel so it keeps its preferred height, and the
                // message for a null layer takes the CENTER.
                JPanel mainPanel = new JPanel(new BorderLayout());
                dataFields = new JPanel(new BorderLayout());
                mainPanel.add(dataFields, BorderLayout.NORTH);
                JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                scrollPane.setBorder(null);
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                add(scrollPane);
                
                this.soilLayer = soilLayer;
                
                // Created here but added to dataFields only by SoilLayerDataPanelFields; it has
                // two rows with a vertical gap of -17.
                helpPanel = new JPanel(new GridLayout(2, 1, 0, -17));
                
                // The card's role comes from its background. The project colour gives a matte
                // frame thicker at the top, the create-a-layer message for a null layer, and a
                // visible help row. Any other colour gives a frame thicker at the bottom, the
                // import message, and a hidden help row.
                if (background.equals(SOIL_LAYER_PROJECT_COLOR)) {
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, background), BorderFactory.createRaisedBevelBorder())));
                    if (soilLayer == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", new String[] {"%s", Resource.getLabel("une_couche_de_sol")})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                    helpPanel.setVisible(true);
                } else {
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, background), BorderFactory.createRaisedBevelBorder())));
                    if (soilLayer == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", new String[] {"%s", Resource.getLabel("une_couche_de_sol")})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                    helpPanel.setVisible(false);
                }
            }
            
            /**
             * Update any information displayed.
             */
            protected abstract void update();
        }
        
        
        /**
         * The <code>SoilLayerListModel</code> represents the model of the array of
         * <code>JList</code> contained in the <code>SoilLayerTab</code> panel.
         * Note that the <code>JList</code> linked to this model is different depending on
         * whether a soil layer of the <code>Project</code> or <code>SoilLayerDatabase</code>is selected.
         */
        private class SoilLayerListModel extends AbstractListModel {
            
            /**
             * Create a <code>SoilLayerListModel</code>.
             */
            public SoilLayerListModel() {
            }
            
            /**
             * Return the model size.
             * @return the model size.
             */
            public int getSize() {
                // Reads the state on every call and fires no change events. After the state or the
                // collections change, the list must be refreshed by replacing the model, as
                // setCurrentState does, or through updateUI, as update does. The default branches
                // cannot be reached with the two State values.
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        return Project.getProject().getSoilLayerCount();
                    case SOIL_LAYER_DATABASE_SELECTED:
                        return SoilLayerDatabase.getDatabase().getSoilLayersCount();
                    default:
                        return 0;
                }
            }
            
            /**
             * Return the value to be displayed for an element at the given index.
             * @param index the item's index.
             * @return the value to be displayed for an element at the given index.
             */
            public Object getElementAt(int index) {
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        return Project.getProject().getSoilLayer(index);
                    case SOIL_LAYER_DATABASE_SELECTED:
                        return SoilLayerDatabase.getDatabase().getSoilLayer(index);
                    default:
                        return null;
                }
            }
        }
        
        /**
         * A <code>TransferHandler</code> for <code>SoilLayerPropertyPanel</code>
         * transfers a <code>SoilLayer</code> in a <code>JList</code> from
         * the project soil layer tab to the database soil layer tab
         * or from the database soil layer tab to the project soil layer tab.
         */
        public class DraggingSoilLayerTransferHandler extends TransferHandler {
            
            /**
             * Drags offer copy only, so the source list is never asked to remove the layer.
             */
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }
            
            @Override
            protected Transferable createTransferable(JComponent c) {
                // An index of -1, or one beyond the end of the current collection, cancels the
                // drag by returning null; for example, with two project layers index 2 is greater
                // than 1 and yields null. Otherwise the layer travels together with the state it
                // was dragged from.
                int index = soilLayerList.getSelectedIndex();
                
                SoilLayer soilLayer;
                
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        if (index == -1 || index > Project.getProject().getSoilLayerCount() - 1) {
                            return null;
                        } else {
                            soilLayer = Project.getProject().getSoilLayer(index);
                            return new SoilLayerTransferable(soilLayer, State.SOIL_LAYER_PROJECT_SELECTED);
                        }
                    case SOIL_LAYER_DATABASE_SELECTED:
                        if (index == -1 || index > SoilLayerDatabase.getDatabase().getSoilLayersCount() - 1) {
                            return null;
                        } else {
                            soilLayer = SoilLayerDatabase.getDatabase().getSoilLayer(index);
                            return new SoilLayerTransferable(soilLayer, State.SOIL_LAYER_DATABASE_SELECTED);
                        }
                    default:
                        return null;
                }
            }
        }
        
        /**
         * Configure the "card layout" layout (and the layout with regard to button
         * "projectSoilLayerButton") according to the given project soil layer. Obviously,
         * the "card layout" layout displays the "soilLayer" card layout.
         * @param soilLayer the soil_layer to use.
         */
        protected void configureLayoutForProjectSoilLayer(SoilLayer soilLayer) {
            // Shows the selected project layer's card, building it as editable on first use, or
            // the empty project card when the layer is null or the project has no layers. Export
            // is enabled only if no database layer has the same name. The rest switches the header
            // highlight and toolbar to project mode: the project header becomes a plain label on
            // the project colour, the database header a clickable button, and only the project
            // buttons are shown.
            if (soilLayer != null && getSoilLayersFromProject().length > 0) {
                if (!smartCardLayout.containsCard("" + soilLayer.hashCode())) {
                    soilLayerFieldsCardLayout.add(createFields(soilLayer, true, SOIL_LAYER_PROJECT_COLOR), "" + soilLayer.hashCode());
                }
                ((CardLayout) soilLayerFieldsCardLayout.getLayout()).show(soilLayerFieldsCardLayout, "" + soilLayer.hashCode());
                
                if (databaseSoilLayerAlreadyExisted(soilLayer.getName())) {
                    export2DatabaseButton.setEnabled(false);
                }else {
                    export2DatabaseButton.setEnabled(true);
                }
                
                export2DatabaseButton.setVisible(true);
                deleteSoilLayerButton.setEnabled(true);
                deleteAllSoilLayerButton.setEnabled(true);
                duplicateSoilLayerButton.setEnabled(true);
                deleteSoilLayerDatabaseButton.setEnabled(false);
            } else {
                ((CardLayout) soilLayerFieldsCardLayout.getLayout()).show(soilLayerFieldsCardLayout, "" + emptyProjectSoilLayerFields.hashCode());
                deleteSoilLayerButton.setEnabled(false);
                deleteAllSoilLayerButton.setEnabled(false);
                duplicateSoilLayerButton.setEnabled(false);
                export2DatabaseButton.setEnabled(false);
                export2DatabaseButton.setVisible(false);
                deleteSoilLayerDatabaseButton.setEnabled(false);
            }
            
            soilLayersFromProjectPanel.setBackground(SOIL_LAYER_PROJECT_COLOR);
            
            addSoilLayerButton.setEnabled(true);
            
            projectSoilLayerButton.setVisible(false);
            projectSoilLayerLabel.setVisible(true);
            
            soilLayersFromDataBasePanel.setBackground(SoilLayerPropertyPanel.this.getBackground());
            
            databaseSoilLayerButton.setVisible(true);
            databaseSoilLayerLabel.setVisible(false);
            
            import2ProjectButton.setVisible(false);
            addSoilLayerButton.setVisible(true);
            deleteSoilLayerButton.setVisible(true);
            deleteAllSoilLayerButton.setVisible(true);
            duplicateSoilLayerButton.setVisible(true);
            deleteSoilLayerDatabaseButton.setVisible(false);

            for (Component component : soilLayerFieldsCardLayout.getComponents()) {
                // After CardLayout.show only the shown card is visible, so this marks the current
                // fields card itself as non-focusable; its child controls keep their own
                // focusability.
                if (component.isVisible() && (component instanceof SoilLayerDataPanel.SoilLayerDataPanelFields)) {
                    SoilLayerDataPanel.SoilLayerDataPanelFields field = (SoilLayerDataPanel.SoilLayerDataPanelFields)component;
                    field.setFocusable(false);
                }
            }
        }
        
        /**
         * Configure the "card layout" layout (and the layout with regard to button
         * "databaseSoilLayerButton") according to the given database soil layer. Obviously,
         * the "card layout" layout displays the "soilLayer" card layout.
         * @param soilLayer the soil_layer to use.
         */
        private void configureLayoutForDatabaseSoilLayer(SoilLayer soilLayer) {
            // Shows the selected database layer's card, building it read-only on first use. Import
            // is disabled when the selected row lies beyond the database or when the project
            // already has a layer with the same name, and delete is enabled while a row is
            // selected. The toolbar then switches to database mode: the project buttons are
            // disabled and hidden, the database header is highlighted, and only the database
            // delete button is visible.
            if (soilLayer != null && getSoilLayersFromDatabase().length > 0) {
                if (!smartCardLayout.containsCard("" + soilLayer.hashCode())) {
                    soilLayerFieldsCardLayout.add(createFields(soilLayer, false, SOIL_LAYER_DATABASE_COLOR), "" + soilLayer.hashCode());
                }
                ((CardLayout) soilLayerFieldsCardLayout.getLayout()).show(soilLayerFieldsCardLayout, "" + soilLayer.hashCode());
                
                // The first test short-circuits the lookup of a row beyond the database; the
                // project name check runs only when the project has layers.
                if ((soilLayerList.getSelectedIndex() > SoilLayerDatabase.getDatabase().getSoilLayersCount() - 1) || (Project.getProject().getSoilLayerCount() > 0 && projectSoilLayerAlreadyExisted(SoilLayerDatabase.getDatabase().getSoilLayer(soilLayerList.getSelectedIndex()).getName()))) {
                    import2ProjectButton.setEnabled(false);
                }else {
                    import2ProjectButton.setEnabled(true);
                }
                
                if (soilLayerList.getSelectedIndex() != -1) {
                    deleteSoilLayerDatabaseButton.setEnabled(true);
                } else {
                    deleteSoilLayerDatabaseButton.setEnabled(false);
                }
                import2ProjectButton.setVisible(true);
            } else {
                ((CardLayout) soilLayerFieldsCardLayout.getLayout()).show(soilLayerFieldsCardLayout, "" + emptyDatabaseSoilLayerFields.hashCode());
                import2ProjectButton.setVisible(false);
                import2ProjectButton.setEnabled(false);
                deleteSoilLayerDatabaseButton.setEnabled(false);
            }
            
            addSoilLayerButton.setEnabled(false);
            deleteSoilLayerButton.setEnabled(false);
            deleteAllSoilLayerButton.setEnabled(false);
            duplicateSoilLayerButton.setEnabled(false);
            
            soilLayersFromProjectPanel.setBackground(SoilLayerPropertyPanel.this.getBackground());
            
            projectSoilLayerButton.setVisible(true);
            projectSoilLayerLabel.setVisible(false);
            
            soilLayersFromDataBasePanel.setBackground(SOIL_LAYER_DATABASE_COLOR);
            
            databaseSoilLayerButton.setVisible(false);
            databaseSoilLayerLabel.setVisible(true);
            
            export2DatabaseButton.setVisible(false);
            addSoilLayerButton.setVisible(false);
            deleteSoilLayerButton.setVisible(false);
            deleteAllSoilLayerButton.setVisible(false);
            duplicateSoilLayerButton.setVisible(false);
            deleteSoilLayerDatabaseButton.setVisible(true);
        }
        
        
        /**
         * Return an array of string labels used by the abstract class <code>SoilLayerTab</code>
         * @return an array of string labels used by the abstract class <code>SoilLayerTab</code>
         */
        protected abstract String[] createSoilLayerLabels();
        
        /**
         * Return the array of soil layers of the project.
         * @return the array of soil layers of the project.
         */
        protected abstract SoilLayer[] getSoilLayersFromProject();
        
        /**
         * Return the array of soil layers of the database.
         * @return the array of soil layers of the database.
         */
        protected abstract SoilLayer[] getSoilLayersFromDatabase();
        
        /**
         * Return <code>true</code> if a soil layer with the given name exists in the database.
         * @param name the name of the soil layer to search.
         * @return <code>true</code> if a soil layer with the given name exists in the database.
         */
        protected abstract boolean databaseSoilLayerAlreadyExisted(String name);
        
        /**
         * Return <code>true</code> if a soil layer with the given name exists in the project.
         * @param name the name of the soil layer to search.
         * @return <code>true</code> if a soil layer with the given name exists in the project.
         */
        protected abstract boolean projectSoilLayerAlreadyExisted(String name);
        
        /**
         * Return the number of soil layers in the database.
         * @return the number of soil layers in the database.
         */
        protected abstract int getDatabaseSoilLayersCount();
        
        /**
         * Return a new <code>SoilLayer</code> instance.
         * @param name the name to use for the new soil layer.
         * @return a new <code>SoilLayer</code> instance.
         */
        protected abstract SoilLayer getNewSoilLayerInstance(String name);
        
        /**
         * Remove the database soil layer at the given index.
         * @param index the index of the database soil layer to remove.
         */
        protected abstract void removeDatabaseSoilLayer(int index);
        
        /**
         * Remove the given database soil layer.
         * @param soilLayer the database soil layer to remove.
         */
        protected abstract void removeDatabaseSoilLayer(SoilLayer soilLayer);
        
        /**
         * Add the given soil layer to the database.
         * @param soilLayer the database soil layer to add.
         */
        protected abstract void addDatabaseSoilLayer(SoilLayer soilLayer);
        
        /**
         * Clone a soil layer from a other.
         * @param soilLayer the soil layer to use.
         * @param keepComments if it keeps the soil layer comments.
         * @return the created soil layer.
         */
        protected abstract SoilLayer cloneSoilLayer(SoilLayer soilLayer, boolean keepComments);
        
        /**
         * A concrete mouse listener for the <code>SoilLayerTab</code>.
         * Using this button when it is visible sets the current state of the
         * <code>SoilLayerTab</code> to <code>State.SOIL_LAYER_PROJECT_SELECTED</code>.
         */
        private class SoilLayersFromProjectButtonMouseListener implements MouseListener {
            
            public void mouseClicked(MouseEvent e) {
            }
            
            /**
             * Only a visible header button switches state, so pressing the label of the collection
             * already shown does nothing.
             */
            public void mousePressed(MouseEvent e) {
                if (projectSoilLayerButton.isVisible()) {
                    setCurrentState(State.SOIL_LAYER_PROJECT_SELECTED);
                }
            }
            
            public void mouseReleased(MouseEvent e) {
            }
            
            /**
             * Highlights the header while hovered; on exit it returns to the colour the current
             * state calls for.
             */
            public void mouseEntered(MouseEvent e) {
                soilLayersFromProjectPanel.setBackground(SOIL_LAYER_PROJECT_COLOR);
            }
            
            public void mouseExited(MouseEvent e) {
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        soilLayersFromProjectPanel.setBackground(SOIL_LAYER_PROJECT_COLOR);
                        break;
                    case SOIL_LAYER_DATABASE_SELECTED:
                        soilLayersFromProjectPanel.setBackground(SoilLayerPropertyPanel.this.getBackground());
                        break;
                }
            }
        }
        
        /**
         * A concrete mouse listener for the <code>SoilLayerTab</code>.
         * Using this button when it is visible sets the current state of the
         * <code>SoilLayerTab</code> to <code>State.SOIL_LAYER_DATABASE_SELECTED</code>.
         */
        private class SoilLayersFromDatabaseButtonMouseListener implements MouseListener {
            
            public void mouseClicked(MouseEvent e) {
            }
            
            /**
             * Mirror of the project header listener for the database side.
             */
            public void mousePressed(MouseEvent e) {
                if (databaseSoilLayerButton.isVisible()) {
                    setCurrentState(State.SOIL_LAYER_DATABASE_SELECTED);
                }
            }
            
            public void mouseReleased(MouseEvent e) {
            }
            
            public void mouseEntered(MouseEvent e) {
                soilLayersFromDataBasePanel.setBackground(SOIL_LAYER_DATABASE_COLOR);
            }
            
            public void mouseExited(MouseEvent e) {
                switch (currentState) {
                    case SOIL_LAYER_PROJECT_SELECTED:
                        soilLayersFromDataBasePanel.setBackground(SoilLayerPropertyPanel.this.getBackground());
                        break;
                    case SOIL_LAYER_DATABASE_SELECTED :
                        soilLayersFromDataBasePanel.setBackground(SOIL_LAYER_DATABASE_COLOR);
                        break;
                }
            }
        }
        
        /**
         * Sets the current state of this panel by changing the child components and the
         * model of <code>soilLayerList</code>.
         * @param state the new state value
         */
        protected void setCurrentState(State state) {
            // Replacing the model is how the list learns about the new collection, since the model
            // fires no events. JList.setModel clears the selection, which fires the listener with
            // no row and shows the empty card of the new state. setSelectedIndex(0) is ignored by
            // JList when the model is empty and otherwise fires the listener again. The explicit
            // configure call then settles on row 0's layer, or on the empty card for an empty
            // collection.
            currentState = state;
            soilLayerList.setModel(new SoilLayerListModel());
            
            switch (currentState) {
                case SOIL_LAYER_PROJECT_SELECTED:
                    soilLayerList.setSelectedIndex(0);
                    configureLayoutForProjectSoilLayer((soilLayerList.getModel().getSize() == 0)? null : Project.getProject().getSoilLayer(0));
                    break;
                    
                case SOIL_LAYER_DATABASE_SELECTED:
                    soilLayerList.setSelectedIndex(0);
                    configureLayoutForDatabaseSoilLayer((soilLayerList.getModel().getSize() == 0)? null : SoilLayerDatabase.getDatabase().getSoilLayer(0));
                    break;
            }
        }
        
        /**
         * Update any information displayed.
         */
        protected abstract void update();
    }
    
    /**
     * The <code>SoilLayerTransferable</code> class is used to transfer a
     * <code>SoilLayer</code> and a <code>SoilLayerPropertyPanel.State</code>
     * to the <code>SoilLayerList</code> model of a <code>SoilLayerPropertyPanel</code>.
     */
    public static class SoilLayerTransferable implements Transferable {
        
        /**
         * A data flavor for soil layer objects.
         */
        public static final DataFlavor soilLayerFlavor = createConstant("application/x-java-jvm-local-objectref;class=com.obtevel.business.SoilLayer");
        /**
         * A data flavor for state objects.
         */
        public static final DataFlavor stateFlavor = createConstant("application/x-java-jvm-local-objectref;class=com.obtevel.gui.propertypanel.SoilLayerPropertyPanel");
        /**
         * The transferred <code>SoilLayer.</code>
         */
        private final SoilLayer soillayer;
        /**
         * The data flavor used.
         */
        private final DataFlavor[] flavors;
        /**
         * The transferred <code>State.</code>
         */
        private final State currentState;
        
        /**
         * @param mimeType the MIME type of the data flavor.
         * @return a new data flavor or <code>null</code> if there is a <code>ClassNotFoundException</code>
         */
        private static DataFlavor createConstant(String mimeType) {
            // Builds a flavor for local object references of the named class. If the class cannot
            // be loaded, the error is logged and the constant is null.
            try {
                return new DataFlavor(mimeType);
            } catch (ClassNotFoundException e) {
                Common.getLogger().error(e, MainFrame.getMainFrame(), new Runnable[]{});
                return null;
            }
        }
        
        /**
         * Create a <code>SoilLayerTransferable</code> component.
         * @param soilLayer the soil layer to transfer.
         * @param currentState the state to transfer.
         */
        public SoilLayerTransferable(SoilLayer soilLayer, State currentState) {
            soillayer = soilLayer;
            // Both flavors are offered on every transferable, so a drop target can read both the
            // layer and the state it came from.
            flavors = new DataFlavor[]{soilLayerFlavor, stateFlavor};
            this.currentState = currentState;
        }
        
        /**
         * Return the soil layer to transfer.
         * @return the soil layer to transfer.
         */
        public SoilLayer getSoillayer() {
            return soillayer;
        }
        
        /**
         * Return the state to transfer.
         * @return the state to transfer.
         */
        public State getCurrentState() {
            return currentState;
        }
        
        /**
         * Return the data flavors.
         * @return the data flavors.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }
        
        /**
         * Return <code>true</code> if object specified by the given data flavor
         * is supported else <code>false</code>
         * @param flavor the data flavor to test.
         * @return <code>true</code> if object specified by the given data flavor
         * is supported else <code>false</code>
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            // DataFlavor.equals compares the MIME type and representation class, so only the two
            // flavors above match.
            for (int i = 0; i < flavors.length; i++) {
                if (flavor.equals(flavors[i])) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Return the object transferred.
         * @param flavor the data flavor.
         * @return a soil layer or a state depending on the given data flavor.
         * @throws java.awt.datatransfer.UnsupportedFlavorException if the soil layer
         * flavor and the state flavor were unavailable.
         * @throws java.io.IOException if the data is no longer available.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Returns the transferable's own references, not copies: the SoilLayer object itself
            // or the State constant.
            if (flavor.equals(soilLayerFlavor)) {
                return soillayer;
            }
            if (flavor.equals(stateFlavor)) {
                return currentState;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    /**
     * The <code>SoilLayerListRenderer</code> represents the renderer of the array of
     * <code>JList</code> contained in the <code>SoilLayerTab</code> panel.
     * Note that the <code>JList</code> linked to this model is different depending on
     * whether a soil layer of the <code>Project</code> or <code>SoilLayerDatabase</code>is selected.
     */
    public static class SoilLayerListRenderer extends JPanel implements ListCellRenderer {
        
        /**
         * The basic renderer used.
         */
        private final ListCellRenderer renderer;
        /**
         * A panel that contains the soil layer patterns.
         */
        private final JPanel colorPanel;
        /**
         * A button showing the soil layer color or pattern.
         */
        private final JButton soilLayerColorButton;
        /**
         * The original background color of the color button.
         */
        private final Color originalSoilLayerColorButtonColor;
        /**
         * The parent <code>SoilLayerTab</code>.
         */
        private final SoilLayerTab tab;
        
        /**
         * Create a <code>SoilLayerListRenderer</code> component.
         * @param renderer a basic renderer. This basic renderer will be decorate by the
         * current component.
         */
        public SoilLayerListRenderer(ListCellRenderer renderer) {
            // Without a tab, the selected-row colour is the project one whatever the state.
            this.renderer = renderer;
            tab = null;
            colorPanel = new JPanel(new BorderLayout());
            soilLayerColorButton = GUIFactory.createButton("", null, null);
            originalSoilLayerColorButtonColor = soilLayerColorButton.getBackground();
            setOpaque(true);
            setLayout(new BorderLayout());
        }
        
        /**
         * Create a <code>SoilLayerListRenderer</code> component.
         * @param renderer a basic renderer. This basic renderer will be decorate by the
         * current component.
         * @param tab the parent tab.
         */
        private SoilLayerListRenderer(ListCellRenderer renderer, SoilLayerTab tab) {
            this.renderer = renderer;
            this.tab = tab;
            colorPanel = new JPanel(new BorderLayout());
            soilLayerColorButton = GUIFactory.createButton("", null, null);
            originalSoilLayerColorButtonColor = soilLayerColorButton.getBackground();
            setOpaque(true);
            setLayout(new BorderLayout());
        }
        
        /**
         * Return the component used for drawing the specified element.
         * @param list The JList we're painting.
         * @param value The value returned by list.getModel().getElementAt(index).
         * @param index The cells index.
         * @param isSelected True if the specified cell was selected.
         * @param cellHasFocus True if the specified cell has the focus.
         * @return the component used for drawing the specified element.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The delegate, the list's original renderer, must return a JLabel; its text is then
            // replaced by the layer name.
            JLabel label = (JLabel)(renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
            
            // Values that are not SoilLayers are rendered by the delegate alone.
            if (value instanceof SoilLayer) {
                // Get soil layer
                SoilLayer soilLayer = (SoilLayer)value;
                
                // Set soil layer name
                label.setText(soilLayer.getName());
                this.setToolTipText(soilLayer.getName());
                
                //Set soil layer color
                if (Project.getProject().getPaintMode() == Project.PaintMode.COLORS) {
                    // One renderer instance paints every row in turn, so each paint mode sets both
                    // the icon and the background to avoid carrying over state from the previous
                    // row.
                    soilLayerColorButton.setIcon(null);
                    soilLayerColorButton.setBackground(soilLayer.getColor());
                } else if (Project.getProject().getPaintMode() == Project.PaintMode.PATTERNS) {
                    soilLayerColorButton.setIcon(new ImageIcon(soilLayer.getPattern().getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_AREA_AVERAGING)));
                    soilLayerColorButton.setBackground(originalSoilLayerColorButtonColor);
                } else {
                    soilLayerColorButton.setIcon(null);
                    soilLayerColorButton.setBackground(originalSoilLayerColorButtonColor);
                }
                
                // colorPanel is 20 by 20 with a 2-pixel inset around the swatch button.
                colorPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                colorPanel.setOpaque(true);
                colorPanel.setPreferredSize(new Dimension(20, 20));
                
                // Add pattern color to the list cell
                colorPanel.add(soilLayerColorButton, BorderLayout.CENTER);
                
                // Add label and soil color to the list cell
                this.add(label, BorderLayout.CENTER);
                // Re-adding the same label and colour panel on each call keeps a single child at
                // each BorderLayout position.
                this.add(colorPanel, BorderLayout.WEST);
                
                //Set the list cell background
                JList.DropLocation dropLocation = list.getDropLocation();
                // Background priority: first a drop onto this row (not an insert between rows),
                // then selection, coloured by whether the tab shows the database or the project,
                // then the default row colour.
                Color background;
                if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {
                    background = Color.BLUE;
                } else if (isSelected) {
                    if (tab != null && tab.getCurrentState() != State.SOIL_LAYER_PROJECT_SELECTED) {
                        background = new Color(238, 117, 243);
                    } else {
                        background = new Color(238, 213, 119);
                    }
                } else {
                    background = new Color(228, 233, 238);
                }
                // The panel, not the label, carries the row colour.
                this.setBackground(background);

                return this;
            }
            
            return label;
        }
    }
    
    /**
     * Return the Qs label corresponding to the preferred pressure unit (according to the project).
     * @return the Qs label corresponding to the preferred pressure unit (according to the project).
     */
    public static String getQsLabel() {
        // Maps the project's pressure unit to a resource key, for example "kPa" gives "qs_kpa";
        // any other unit gives an empty key.
        String unit = Project.getProject().getUnitSystem().getPressureUnitString();
        
        if (unit.equals("t/m2")) {
            return "qs_tm2";
        } else if (unit.equals("MPa")) {
            return "qs_mpa";
        } else if (unit.equals("kPa")) {
            return "qs_kpa";
        }
        return "";
    }

    /**
     * Return the "Cohesion variation" label corresponding to the preferred pressure unit by meter (according to the project).
     * @return the "Cohesion variation" label corresponding to the preferred pressure unit by meter (according to the project).
     */
    public static String getCohesionVariationLabel() {
        // Same mapping for the pressure-per-metre unit, for example "MPa/m" gives
        // "cohesion_variation_mpam"; other units give an empty key.
        String unit = Project.getProject().getUnitSystem().getPressureByMeterUnitString();
        
        if (unit.equals("t/m2/m")) {
            return "cohesion_variation_tm2m";
        } else if (unit.equals("MPa/m")) {
            return "cohesion_variation_mpam";
        } else if (unit.equals("kPa/m")) {
            return "cohesion_variation_kpam";
        }
        
        return "";
    }
    
    /**
     * Update any information displayed.
     */
    @Override
    public void update() {
        // Refreshes the list, the header counts and every field card through the data panel, then
        // repaints this panel.
        soilLayerDataPanel.update();
        
        repaint();
    }
}
