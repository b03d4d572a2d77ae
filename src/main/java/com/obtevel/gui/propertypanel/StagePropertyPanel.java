/*
 * Shows and edits one Stage in a Swing property panel. The top grid holds the stage name, the
 * hydraulic condition type, several mode check boxes, and buttons that replace the main frame's
 * property panel with a sub-editor for the same stage; the hydraulic type decides which middle
 * rows appear. Below it, a check-box tree lists the project's polygons, loads and reinforcements
 * as "index. name" leaves, ticked where the stage enables them. update() re-reads the stage,
 * reconciles the tree nodes with the project through the tree model and re-applies the ticks. An
 * import dialog collects two mesh files and hands them to MeshDecoder with the stage.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.file.Config;
import com.obtevel.file.MeshDecoder;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.IntegerField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.EmptyEnumeration;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This class creates the property panel for a stage.
 * 
 */

public class StagePropertyPanel extends PropertyPanel {
    
    /** The separation between item number and item name in the lists. */
    public static final String INDEX_SEPARATOR = ". ";
    
    /** The name text field. */
    private final UndoableTextField nameTextField;
    
    /** The main panel. */
    private final JPanel meshLayoutMainPanel;
    
    /** The hydraulic condition type. */
    private final UndoableEnumComboBox<Stage.HydraulicConditionType> hydraulicCondTypeComboBox;
    
    /** The RU value by layer check box. */
    private final UndoableCheckBox ruLayersCheckBox;
    /** The RU value by layer button. */
    private final JButton ruLayersButton;
    /** The phreatic line panel 1. */
    private final JPanel phreaticLinePanel1;
    /** The phreatic line panel 2. */
    private final JPanel phreaticLinePanel2;
    /** The phreatic line button. */
    private final JButton phreaticLineButton;
    
    /** The groundwater bottom check box. */
    private final UndoableCheckBox waterTableBaseCheckBox;
    /** The groundwater bottom panel 1. */
    private final JPanel waterTableBasePanel1;
    /** The groundwater bottom panel 2. */
    private final JPanel waterTableBasePanel2;
    /** The groundwater bottom button. */
    private final JButton waterTableBaseButton;
    
    /** The subdivision count field. */
    private final IntegerField subdivisionField;
    /** The subdivision label panel. */
    private final JPanel subdivisionPanel1;
    /** The subdivision field panel. */
    private final JPanel subdivisionSpinnerPanel;
    
    /** The nodes and triangles label panel. */
    private final JPanel nodesTrianglesLabelPanel;
    /** The nodes and triangles button panel. */
    private final JPanel nodesTrianglesBtPanel;
    /** The nodes and triangles button. */
    private final JButton nodesTrianglesButton;
    
    /** The import mesh panel 1. */
    private final JPanel importMeshLabelPanel;
    /** The import mesh panel 2. */
    private final JPanel importMeshBtPanel;
    /** The import mesh button. */
    private final JButton importMeshButton;
    
    /** The external groundwater check box. */
    private final UndoableCheckBox externalGroundwaterCheckBox;
    /** The external groundwater panel 1. */
    private final JPanel externalGroundwaterPanel1;
    /** The external groundwater panel 2. */
    private final JPanel externalGroundwaterPanel2;
    /** The external groundwater button. */
    private final JButton externalGroundwaterButton;
    
    /** The envelope check box. */
    private final UndoableCheckBox envelopeCheckBox;
    /** The envelope panel 1. */
    private final JPanel envelopePanel1;
    /** The envelope panel 2. */
    private final JPanel envelopePanel2;
    /** The envelope button. */
    private final JButton envelopeButton;
    
    /** The help button for the groundwater. */
    private final JButton helpButton_groundwater;
    /** The help button for the pressures. */
    private final JButton helpButton_pressure;
    /** The help button for the mesh. */
    private final JButton helpButton_mesh;
    
    /** The tree's manager. */
    private final CheckTreeManager checkTreeManager;
    /** The stage. */
    private final Stage stage;
    /** The tree of polygons, loads and reinforcements. */
    private final JTree activationTree;
    /** The stage's nodes. */
    private final DefaultMutableTreeNode top, polygons, loads, reinforcements, distributedLoads, linearLoads, nails, anchors, strips, struts;
    
    /**
     * Gets the stage of the panel.
     * @return a {@link Stage}, the stage of the panel.
     */
    public Stage getStage() {
        // The anonymous value sources and button listeners in the constructor reach the stage
        // through this getter, not the field directly, so they all read the one stage passed to
        // the constructor.
        return stage;
    }
    
    /**
     * Instantiates a new stage property panel.
     * @param stage a {@link Stage}.
     */
    public StagePropertyPanel(Stage stage) {
        // The stage is stored first because every value source below reads it. Every panel and
        // button is built before configureLayout and the display setters run, since those methods
        // add, remove and enable those components. The tree is built last because getSelectedPaths
        // fills the group nodes created just below.
        this.stage = stage;
        // This outer panel gets the grid of fields in its NORTH area and the activation tree in
        // its CENTER area. Near the end of the constructor it is wrapped in a scroll pane, and
        // that scroll pane is what the panel actually adds to itself.
        JPanel stagePropPanel = new JPanel(new BorderLayout(0, 15));
        
        // The ten group nodes are created once and reused for the panel's whole life, attached to
        // and detached from the tree as the project changes. Their texts are Resource labels, and
        // insertLoadsNode, insertAnchorsNode and insertStripsNode find them again by that exact
        // text through searchNode, so a group's label and the label those helpers search for must
        // stay the same key.
        top = new DefaultMutableTreeNode(Resource.getLabel("activation_surcharges_renforcements_couche"));
        polygons = new DefaultMutableTreeNode(Resource.getLabel("polygons"));
        loads = new DefaultMutableTreeNode(Resource.getLabel("surcharges"));
        reinforcements = new DefaultMutableTreeNode(Resource.getLabel("renforcements"));
        distributedLoads = new DefaultMutableTreeNode(Resource.getLabel("surcharges_reparties"));
        linearLoads = new DefaultMutableTreeNode(Resource.getLabel("surcharges_lineaires"));
        nails = new DefaultMutableTreeNode(Resource.getLabel("clous"));
        anchors = new DefaultMutableTreeNode(Resource.getLabel("tirants"));
        strips = new DefaultMutableTreeNode(Resource.getLabel("bandes"));
        struts = new DefaultMutableTreeNode(Resource.getLabel("butons"));
        
        // The three help buttons share one icon and differ only in their tooltip and in the figure
        // they open. configureLayout enables at most one of them, the one that matches the current
        // hydraulic condition type.
        helpButton_groundwater = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_nappe_phreatique"));
        helpButton_mesh = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_maillage"));
        helpButton_pressure = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_pression"));
        // The help figure is picked once, at construction, from the configured language: FRENCH
        // gets the base image and any other language gets the "_en" variant. Changing the language
        // later does not swap images on an existing panel.
        helpButton_groundwater.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_nappe_phreatique", false, Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH? "conditions_hydrolique_toit+fond.jpg" : "conditions_hydrolique_toit+fond_en.jpg")));
        helpButton_mesh.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_maillage", false, Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH? "conditions_hydrolique_maillage_pressions.jpg" : "conditions_hydrolique_maillage_pressions_en.jpg")));
        helpButton_pressure.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_pression", false, Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH? "conditions_hydrolique_pressions_long_surface_rupture1.jpg" : "conditions_hydrolique_pressions_long_surface_rupture1_en.jpg")));
        // Every focusable component in this panel, including the help buttons, the fields, the go
        // buttons and the tree, registers the VISIBILITY_FOCUS_LISTENER inherited from
        // PropertyPanel.
        helpButton_groundwater.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        helpButton_mesh.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        helpButton_pressure.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        MeshLayout meshLayout = new MeshLayout(8, 10);

        
        // In this grid, the zones whose second coordinate is 0, 1, 5, 6, 7 or 8 are placed once in
        // the constructor. The zones at 2, 3 and 4 are the ones configureLayout removes and
        // re-adds depending on the hydraulic condition type.
        meshLayoutMainPanel = new JPanel(meshLayout);
        
        stagePropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

        
        
        JPanel jPanel_stageName = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_stageName.add(GUIFactory.createLabel2(Resource.getLabel("nom_phase"), 
                Resource.getLabel("nom_phase_tip")));
        
        meshLayoutMainPanel.add(jPanel_stageName, new MeshLayout.MeshZone(0, 0, 4, 1));
        
        // The name field never stores text of its own. It reads through getText and writes through
        // setText on the stage, so update() can pull the current name back in with
        // updateTextFromSource. The second constructor argument is the label describing this
        // change.
        this.nameTextField = new UndoableTextField(new UndoableTextField.TextSource() {

            @Override
            public String getText() {
                return getStage().getName();
            }
            
            @Override
            public void setText(String text) {
                getStage().setName(text);
            }
            
        }, Resource.getLabel("modification_nom_phase"));
        this.nameTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        JPanel namePanel = new JPanel(new BorderLayout());
        // A one-pixel line border painted in the panel's own background colour gives a margin that
        // cannot be seen. The same border is used around every field and button holder panel in
        // this grid.
        namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        
        namePanel.add(this.nameTextField, BorderLayout.CENTER);
        namePanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
        
        meshLayoutMainPanel.add(namePanel, new MeshLayout.MeshZone(4, 0, 4, 1));
        
        
        JPanel jPanel_conditionHydrau = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel_conditionHydrau.add(GUIFactory.createLabel2(
                Resource.getLabel("condition_hydraulique"), 
                Resource.getLabel("condition_hydraulique_tip")));
        
        meshLayoutMainPanel.add(jPanel_conditionHydrau, new MeshLayout.MeshZone(0, 1, 4, 1));

        this.phreaticLinePanel1 = new JPanel(new BorderLayout());
        // This check box is plain Swing, ticked and disabled, and it is not bound to the stage.
        // The phreatic line is always shown as defined, and its go button is never passed to any
        // of the display setters, so that button stays enabled whenever its row is shown.
        JCheckBox phreaticLineCheckBox = GUIFactory.createCheckBox("nappe_toit", null, false, "nappe_toit_tip");
        phreaticLineCheckBox.setSelected(true);
        phreaticLineCheckBox.setEnabled(false);
        phreaticLinePanel1.add(phreaticLineCheckBox, BorderLayout.WEST);
        
        // Each go button is built with a preferred width of 80 and shows its text to the left of
        // its icon. Pressing it switches the main frame to a dedicated editor; the listeners are
        // attached near the end of the constructor.
        this.phreaticLineButton = GUIFactory.createButton(Resource.getLabel("nappe_toit_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("nappe_toit_bouton_tip"), new Dimension(80, getHeight()));
        this.phreaticLineButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.phreaticLineButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        this.phreaticLinePanel2 = new JPanel(new BorderLayout());
        this.phreaticLinePanel2.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.phreaticLinePanel2.add(this.phreaticLineButton, BorderLayout.WEST);

        
        this.waterTableBasePanel1 = new JPanel(new BorderLayout());
        // Every change made through this box goes through setValue. setValue first enables or
        // disables the groundwater-bottom button and then writes the flag to the stage, so the
        // button always follows the flag. getValue reads the flag back when update() refreshes the
        // box.
        this.waterTableBaseCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

            @Override
            public boolean getValue() {
                return getStage().isGroundwaterBottomDefined();
            }

            @Override
            public void setValue(boolean value) {
                setGroundwaterBottomInputDisplay(value);
                getStage().setGroundwaterBottomDefined(value);
            }
            
        }, Resource.getLabel("nappe_fond"), Resource.getLabel("modification_nappe_fond"));
        this.waterTableBaseCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.waterTableBaseCheckBox.setToolTipText(Resource.getLabel("nappe_fond_tip"));
        this.waterTableBasePanel1.add(this.waterTableBaseCheckBox, BorderLayout.WEST);
        
        this.waterTableBaseButton = GUIFactory.createButton(Resource.getLabel("nappe_fond_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("nappe_fond_bouton_tip"), new Dimension(80, getHeight()));
        this.waterTableBaseButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.waterTableBaseButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        this.waterTableBasePanel2 = new JPanel(new BorderLayout());
        this.waterTableBasePanel2.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.waterTableBasePanel2.add(this.waterTableBaseButton, BorderLayout.WEST);
            
        
        this.subdivisionPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.subdivisionPanel1.add(GUIFactory.createLabel2(Resource.getLabel("decoupage"), 
                Resource.getLabel("decoupage_tip")));
        
        // The bounds are the whole int range, so the field itself rejects no integer, zero and
        // negatives included. Any limit on the subdivision count has to come from the stage's
        // setter or from its check points.
        this.subdivisionField = new IntegerField(new IntegerField.IntegerSource() {

            @Override
            public int getValue() {
                return getStage().getCalculationSubdivisionsCount();
            }

            @Override
            public void setValue(int value) {
                getStage().setCalculationSubdivisionsCount(value);
            }
            
        }, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_decoupage"));
        this.subdivisionField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.subdivisionSpinnerPanel = new JPanel(new BorderLayout());
        this.subdivisionSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
        this.subdivisionSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.subdivisionSpinnerPanel.add(this.subdivisionField, BorderLayout.CENTER);

        
        this.nodesTrianglesLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.nodesTrianglesLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("nodes_triangles"), 
                Resource.getLabel("nodes_triangles_tip")));
        this.nodesTrianglesButton = GUIFactory.createButton(Resource.getLabel("nodes_triangle_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("nodes_triangle_bouton_tip"), new Dimension(80, getHeight()));
        
        // Sets the nodes-and-triangles button as the subdivision field's next component, since
        // both sit in the mesh rows that configureLayout shows together.
        subdivisionField.setNextComponent(this.nodesTrianglesButton);
        
        this.nodesTrianglesButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.nodesTrianglesButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        this.nodesTrianglesBtPanel = new JPanel(new BorderLayout());
        this.nodesTrianglesBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.nodesTrianglesBtPanel.add(this.nodesTrianglesButton, BorderLayout.WEST);

        this.importMeshLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.importMeshLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("importer_maillage"), 
                Resource.getLabel("importer_maillage_tip")));
        this.importMeshButton = GUIFactory.createButton(Resource.getLabel("importer_maillage_bouton"), 
                Image.getIcon("import_from_plaxis_icon.png"), Resource.getLabel("importer_maillage_bouton_tip"), new Dimension(80, getHeight()));
        this.importMeshButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.importMeshButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.importMeshBtPanel = new JPanel(new BorderLayout());
        this.importMeshBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.importMeshBtPanel.add(this.importMeshButton, BorderLayout.WEST);
        
        this.externalGroundwaterPanel1 = new JPanel(new BorderLayout());
        // Works like the groundwater-bottom box: the external groundwater button's enabled state
        // is set before the stage flag, so the two change together on every edit.
        this.externalGroundwaterCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

            @Override
            public boolean getValue() {
                return getStage().isExternalGroundwaterManuallyDefined();
            }

            @Override
            public void setValue(boolean value) {
                setExternalGroundwaterInputDisplay(value);
                getStage().setExternalGroundwaterManuallyDefined(value);
            }
            
        }, Resource.getLabel("nappe_exterieure_manuelle"), Resource.getLabel("modification_nappe_exterieure"));
        this.externalGroundwaterCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.externalGroundwaterCheckBox.setToolTipText(Resource.getLabel("nappe_exterieure_tip"));
        this.externalGroundwaterPanel1.add(this.externalGroundwaterCheckBox, BorderLayout.WEST);
        
        this.externalGroundwaterButton = GUIFactory.createButton(Resource.getLabel("nappe_exterieure_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("nappe_exterieure_bouton_tip"), new Dimension(80, getHeight()));
        this.externalGroundwaterButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.externalGroundwaterButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        this.externalGroundwaterPanel2 = new JPanel(new BorderLayout());
        this.externalGroundwaterPanel2.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.externalGroundwaterPanel2.add(this.externalGroundwaterButton, BorderLayout.WEST);
        
        // The external groundwater row at coordinate 5, the RU row at 6 and the envelope row at 7
        // are placed here once. clearLayout never removes them, so they are visible for every
        // hydraulic condition type.
        meshLayoutMainPanel.add(this.externalGroundwaterPanel1, new MeshLayout.MeshZone(0, 5, 4, 1));
        meshLayoutMainPanel.add(this.externalGroundwaterPanel2, new MeshLayout.MeshZone(4, 5, 4, 1));
        
        this.envelopePanel1 = new JPanel(new BorderLayout());
        // The envelope box follows the same order: setEnvelopeInputDisplay first, then
        // setEnvelopeManuallyDefined, so the envelope button is usable only while the envelope is
        // marked as manually defined.
        this.envelopeCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

            @Override
            public boolean getValue() {
                return getStage().isEnvelopeManuallyDefined();
            }

            @Override
            public void setValue(boolean value) {
                setEnvelopeInputDisplay(value);
                getStage().setEnvelopeManuallyDefined(value);
            }
            
        }, Resource.getLabel("enveloppe_manuelle"), Resource.getLabel("modification_enveloppe"));
        this.envelopeCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.envelopeCheckBox.setToolTipText(Resource.getLabel("enveloppe_tip"));
        this.envelopePanel1.add(this.envelopeCheckBox, BorderLayout.WEST);
        
        this.envelopeButton = GUIFactory.createButton(Resource.getLabel("enveloppe_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("enveloppe_bouton_tip"), new Dimension(80, getHeight()));
        this.envelopeButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.envelopeButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        this.envelopePanel2 = new JPanel(new BorderLayout());
        this.envelopePanel2.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.envelopePanel2.add(this.envelopeButton, BorderLayout.WEST);
        
        meshLayoutMainPanel.add(this.envelopePanel1, new MeshLayout.MeshZone(0, 7, 4, 1));
        meshLayoutMainPanel.add(this.envelopePanel2, new MeshLayout.MeshZone(4, 7, 4, 1));
        
        JPanel ruLayersPanel1 = new JPanel(new BorderLayout());
        // The RU-by-layer holder panels are local variables, not fields, because they are placed
        // once and never removed. The box follows the same pattern as the others: it enables the
        // RU button, then writes the flag.
        this.ruLayersCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

            @Override
            public boolean getValue() {
                return getStage().isRuValueByLayer();
            }

            @Override
            public void setValue(boolean value) {
                setRuLayerInputDisplay(value);
                getStage().setRuValueByLayer(value);
            }
            
        }, Resource.getLabel("ru_par_couche"), Resource.getLabel("modification_ru_par_couche"));
        this.ruLayersCheckBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.ruLayersCheckBox.setToolTipText(Resource.getLabel("ru_par_couche_tip"));
        ruLayersPanel1.add(this.ruLayersCheckBox, BorderLayout.WEST);
        
        this.ruLayersButton = GUIFactory.createButton(Resource.getLabel("ru_par_couche_bouton"), 
                Image.getIcon("go_icon.png"), Resource.getLabel("ru_par_couche_bouton_tip"), new Dimension(80, getHeight()));
        this.ruLayersButton.setHorizontalTextPosition(AbstractButton.LEFT);
        this.ruLayersButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        
        JPanel ruLayersPanel2 = new JPanel(new BorderLayout());
        ruLayersPanel2.setBorder(BorderFactory.createLineBorder(getBackground()));
        ruLayersPanel2.add(this.ruLayersButton, BorderLayout.WEST);
        
        meshLayoutMainPanel.add(ruLayersPanel1, new MeshLayout.MeshZone(0, 6, 4, 1));
        meshLayoutMainPanel.add(ruLayersPanel2, new MeshLayout.MeshZone(4, 6, 4, 1));
        
        
        // A new hydraulic condition type is written to the stage, copied into the tooltip, and
        // then used to re-arrange the middle rows through configureLayout. The tooltip step is
        // skipped for null, because it calls toString on the value. The combo box is reached
        // through StagePropertyPanel.this because this code runs inside the anonymous source.
        this.hydraulicCondTypeComboBox = new UndoableEnumComboBox<Stage.HydraulicConditionType>(new UndoableEnumComboBox.EnumSource<Stage.HydraulicConditionType>() {

            @Override
            public Stage.HydraulicConditionType getValue() {
                return getStage().getHydraulicConditionType();
            }

            @Override
            public void setValue(Stage.HydraulicConditionType value) {
                getStage().setHydraulicConditionType(value);
                if (value != null) {
                    StagePropertyPanel.this.hydraulicCondTypeComboBox.setToolTipText(value.toString());
                }
                configureLayout(value);
            }
            
        }, Stage.HydraulicConditionType.class, Resource.getLabel("modification_condition_hydraulique"));
        
        
        
        this.hydraulicCondTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Wraps the combo box's existing renderer rather than replacing it, so items keep their
        // normal look and ComboBoxToolTipRenderer only adds the tooltip behaviour on top.
        this.hydraulicCondTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(this.hydraulicCondTypeComboBox.getRenderer()));
        // Gives the initial tooltip the same text setValue would give it, so the tooltip is right
        // before the user picks anything. A null type leaves no tooltip.
        if (stage.getHydraulicConditionType() != null) {
            this.hydraulicCondTypeComboBox.setToolTipText(stage.getHydraulicConditionType().toString());
        }
        JPanel hydraulicCondTypePanel = new JPanel(new BorderLayout());
        hydraulicCondTypePanel.setPreferredSize(new Dimension(40, getHeight()));
        hydraulicCondTypePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        hydraulicCondTypePanel.add(this.hydraulicCondTypeComboBox, BorderLayout.CENTER);
        meshLayoutMainPanel.add(hydraulicCondTypePanel, new MeshLayout.MeshZone(4, 1, 4, 1));
        
        
        // Builds the middle rows for the stage's current type. This must come after every panel
        // that configureLayout adds or removes has been created.
        configureLayout(stage.getHydraulicConditionType());
        
       
        // These four calls apply the stage's current flags to the four edit buttons, so a box that
        // starts unticked starts with its button disabled. The same setters run again on every
        // later change through each box's setValue.
        setGroundwaterBottomInputDisplay(stage.isGroundwaterBottomDefined());
        setExternalGroundwaterInputDisplay(stage.isExternalGroundwaterManuallyDefined());
        setEnvelopeInputDisplay(stage.isEnvelopeManuallyDefined());
        setRuLayerInputDisplay(stage.isRuValueByLayer());
        
        
        // The help row has a horizontal separator above and below it and takes a zone two high at
        // coordinate 8, which keeps it at the bottom of the grid whatever configureLayout shows
        // above.
        JPanel buttonLayout = new JPanel(new BorderLayout());
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        helpButtonPanel.add(helpButton_groundwater);
        helpButtonPanel.add(helpButton_pressure);
        helpButtonPanel.add(helpButton_mesh);
       
        buttonLayout.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonLayout.add(helpButtonPanel, BorderLayout.CENTER);
        buttonLayout.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
        buttonLayout.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
        
        meshLayoutMainPanel.add(buttonLayout, new MeshLayout.MeshZone(0, 8, 8, 2));
        
         
        // The order matters. initializeTreeNodes attaches only the non-empty groups to top.
        // getSelectedPaths then fills those groups with leaves and returns the paths of the items
        // the stage enables. Only after that is the JTree created on the finished root.
        initializeTreeNodes();
        ArrayList<TreePath> selectedPaths = getSelectedPaths(polygons, distributedLoads, linearLoads, reinforcements, true);
        activationTree = new JTree(top);
        activationTree.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // When the tree gains focus with nothing selected, row 0 is selected so keyboard
        // navigation has a starting point. This listener is added next to the shared visibility
        // listener, not in place of it.
        activationTree.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (activationTree.isSelectionEmpty()) {
                    activationTree.setSelectionPath(activationTree.getPathForRow(0));
                }
            }
        });
        stagePropPanel.add(activationTree, BorderLayout.CENTER);
        
        // Ticks are kept in the check manager's own selection model, not in the JTree's selection.
        // The list of enabled paths is copied into an array and added there, so every item the
        // stage enables starts ticked.
        checkTreeManager = new CheckTreeManager(activationTree);
        TreePath[] checkedPaths = new TreePath[selectedPaths.size()];
        for (int i = 0; i < checkedPaths.length; i++) {
            checkedPaths[i] = selectedPaths.get(i);
        }
        checkTreeManager.getSelectionModel().addSelectionPaths(checkedPaths);
        
        
        // The scroll pane uses the wheel-fast scroll pane from GUIFactory and carries the panel
        // title in a grey titled border. It is the single component this panel adds to itself.
        JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(stagePropPanel);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
        
        add(jScrollPane);
        
         
        // Each go button replaces the main frame's property panel with a dedicated editor built
        // for the same stage. This panel is not kept by that call; a new StagePropertyPanel is
        // needed to come back.
        this.phreaticLineButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new GroundwaterPropertyPanel(getStage()));
            }
            
        });
        
        this.waterTableBaseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new GroundwaterBottomPropertyPanel(getStage()));
            }
            
        });
        
        this.externalGroundwaterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new ExternalGroundwaterPropertyPanel(getStage()));
            }
            
        });
         this.envelopeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new EnvelopePropertyPanel(getStage()));
            }
            
        });
        this.ruLayersButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new RuValuePropertyPanel(getStage()));
            }
            
        });
        
        this.nodesTrianglesButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().setPropertyPanel(new MeshPointAndMeshTrianglePropertyPanel(getStage()));
            }
            
        });
        
        // The two text fields and two File fields belong to this listener instance, not to the
        // dialog. They therefore outlive each dialog, and paths entered the last time the dialog
        // was used show again the next time the button is pressed, while the dialog and its
        // buttons are rebuilt on every press.
        this.importMeshButton.addActionListener(new ActionListener() {
            JTextField plxTextField = new JTextField(),
                    xxxxTextField = new JTextField();
            File xxxxFile = null,
                    plxFile = null;

            @Override
            public void actionPerformed(ActionEvent e) {
                JButton ok = new JButton("OK");
                JButton plxChooserButton = GUIFactory.createButton("...", null, Resource.getLabel("parcourir_fichier_plx_tips"));
                JButton xxxxChooserButton = GUIFactory.createButton("...", null, Resource.getLabel("parcourir_fichier_sortie_tips"));
                JButton cancel = new JButton(Resource.getLabel("annuler"));
                
                final JDialog jDialog = new JDialog(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_plaxis_plx"));
                // Directories always pass this filter so the user can browse into them. Files pass
                // only when getExtension, which lowercases, gives "plx" or "p2d": "Dam.PLX"
                // passes, "dam.txt" fails, and "dam" with no extension gives null and fails.
                final FileFilter[] plxFileFilters = {new FileFilter() {

                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }

                        String extension = getExtension(f);
                        if (extension != null) {
                            if ((!extension.equals("plx"))&&(!extension.equals("p2d"))) {
                                return false;
                            } else {
                                return true;
                            }
                        }

                        return false;
                    }

                    @Override
                    public String getDescription() {
                        return Resource.getLabel("fichier_plaxis_plx");
                    }
                }};
                // This second filter accepts files whose extension is three or more digits:
                // "run.001" and "run.01234" pass, while "run.01" and "run.dta" fail. Directories
                // always pass.
                final FileFilter[] xxxxFileFilters = {new FileFilter() {

                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            return true;
                        }

                        String extension = getExtension(f);
                        if (extension != null) {
                            if (extension.matches("\\d\\d\\d(\\d)*")) {
                                return true;
                            }
                            return false;
                        }

                        return false;
                    }

                    @Override
                    public String getDescription() {
                        return Resource.getLabel("fichier_plaxis_xxxx");
                    }
                }};


                plxChooserButton.setPreferredSize(new Dimension(30, 25));
                xxxxChooserButton.setPreferredSize(new Dimension(30, 25));


                JPanel plxPanel, xxxxPanel, buttonsPanel, mainPanel, container;

                plxPanel = new JPanel(new BorderLayout());
                String plxFileTitle = Resource.getLabel("fichier_plx");
                plxPanel.setBorder(BorderFactory.createTitledBorder(plxFileTitle));
                plxPanel.add(plxTextField, BorderLayout.CENTER);
                plxPanel.add(plxChooserButton, BorderLayout.EAST);

                xxxxPanel = new JPanel(new BorderLayout());
                xxxxPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("fichier_xxxx")));
                xxxxPanel.add(xxxxTextField, BorderLayout.CENTER);
                xxxxPanel.add(xxxxChooserButton, BorderLayout.EAST);

                // The second file row is enabled only while the first path names an existing file.
                // plxIsValid also replaces plxFile with a File built from the current text, so
                // each of these checks keeps the File fields in step with the text fields.
                xxxxTextField.setEnabled(plxIsValid());
                xxxxChooserButton.setEnabled(plxIsValid());

                buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                // OK starts enabled only if both paths already name existing files, for example
                // when the dialog is reopened with the previous selection still in the fields.
                ok.setEnabled(filesAreValid());
                buttonsPanel.add(ok);
                buttonsPanel.add(cancel);

                mainPanel = new JPanel();
                // Three rows in one column, with gaps of 3 horizontally and 1 vertically: the
                // model-file row, the second-file row, and the OK and Cancel buttons.
                mainPanel.setLayout(new GridLayout(3, 1, 3, 1));
                mainPanel.add(plxPanel);
                mainPanel.add(xxxxPanel);
                mainPanel.add(buttonsPanel);

                container = new JPanel(new BorderLayout());
                container.add(mainPanel, BorderLayout.NORTH);
                container.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 2));


                // Cancel only disposes the dialog. Nothing has been written to the stage before
                // OK, so cancelling leaves the mesh as it was.
                cancel.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        jDialog.dispose();
                    }
                });


                ok.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // rep starts at 0, the value of JOptionPane.YES_OPTION, so a stage with no
                        // mesh points and no mesh triangles is imported without asking. With an
                        // existing mesh, answering No or closing the warning returns another
                        // value; nothing is decoded and the dialog stays open.
                        int rep=0;
                        if ((getStage().getMeshPointsCount()>0)||(getStage().getMeshTrianglesCount())>0){
                             rep = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
                                    Resource.getLabel("suppression_ancien_maillage_avertissement"),
                                    Resource.getLabel("suppression_ancien_maillage"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        }

                        if (rep==JOptionPane.YES_OPTION){        
                             // The decoder is built with both chosen files and the stage, and no
                             // reference to it is kept. The dialog is disposed next, and updateAll
                             // then refreshes every view, which includes this panel's update().
                             new MeshDecoder(plxFile, xxxxFile, getStage());
                             jDialog.dispose();
                             MainFrame.getMainFrame().updateAll();
                        }
                        
                    }
                });

                plxChooserButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {


                        // plxFile here is whatever the last validity check built from the text. If
                        // it does not exist, the chooser starts at a guess next to the project
                        // file: the last three characters of the project path are replaced by
                        // "plx", so "/work/slope.abc" becomes "/work/slope.plx". If that guess
                        // does not exist either, the project's working directory is used.
                        File defaultDirectory;
                        if (!plxFile.exists()){
                            File projectFile = Project.getProject().getFile();
                            File file = new File( projectFile.getAbsolutePath().substring(0,projectFile.getAbsolutePath().length() -3)+"plx");
                            defaultDirectory=file;
                        }
                        else defaultDirectory=plxFile;
                        if(!defaultDirectory.exists()) {
                                defaultDirectory = Project.getProject().getWorkingDirectory();
                        }

                        File currentPlxFile = GUIFactory.showOpenFileChooser(MainFrame.getMainFrame(), defaultDirectory, Resource.getLabel("ouvrir_plaxis_plx"), null, false, plxFileFilters[0], plxFileFilters);
                        // A null result means the chooser was cancelled, and the earlier choice is
                        // kept. A new model file clears the second file and its text, so a second
                        // file belonging to an earlier model cannot stay selected.
                        if(currentPlxFile != null) {
                            plxTextField.setText(currentPlxFile.getAbsolutePath());
                            plxFile=currentPlxFile;
                            xxxxFile=null;
                            xxxxTextField.setText("");
                        }

                        // The enabled states are recomputed on both paths through this method,
                        // whether or not a file was chosen, because plxIsValid re-reads the text
                        // field.
                        xxxxTextField.setEnabled(plxIsValid());
                        xxxxChooserButton.setEnabled(plxIsValid());
                        ok.setEnabled(filesAreValid());

                    }
                });

                xxxxChooserButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        final String extension,fileName,name;
                        // The chooser starts from the folder of the current second file, then
                        // derives a guess from the model file name. For "dam.p2d", pos is 3,
                        // extension is "p2d", fileName is "dam", and the guess becomes the model's
                        // folder joined with a backslash to "dam.p2dat". A "plx" model gives
                        // "dam.dta" in the same way. If the extension is neither and the starting
                        // folder is null, the working directory is used.
                        File defaultDirectory = xxxxFile.getParentFile();

                        name=plxFile.getName();
                    
                        int pos = name.lastIndexOf('.');
                          
                        extension=name.substring(pos+1);
                        fileName=name.substring(0,pos);
                        
                 
                        if (extension.equalsIgnoreCase("plx")){
                            defaultDirectory=new File( plxFile.getParent() + "\\" + fileName.concat(".dta"));
                        }
                        else
                        {
                            if (extension.equalsIgnoreCase("p2d")){
                                defaultDirectory=new File(  plxFile.getParent() + "\\" + fileName.concat(".p2dat"));
                            }
                        }
                        
                        if(defaultDirectory == null) {
                            defaultDirectory = Project.getProject().getWorkingDirectory();
                        }

                        // Only a file the user actually picks replaces the second path. OK is
                        // re-evaluated either way, since the text may have been edited by hand
                        // before the chooser opened.
                        File currentXxxxFile = GUIFactory.showOpenFileChooser(MainFrame.getMainFrame(), defaultDirectory, Resource.getLabel("ouvrir_plaxis_xxxx"), null, false, xxxxFileFilters[0], xxxxFileFilters);
                        if(currentXxxxFile != null) {
                            xxxxTextField.setText(currentXxxxFile.getAbsolutePath());
                            xxxxFile=currentXxxxFile;
                        }

                        ok.setEnabled(filesAreValid());
                    }
                });

                // Typing or pasting a model path by hand is handled like using the chooser. Every
                // insert, remove or attribute change re-derives the second row's enabled state and
                // the OK button's state from the current text.
                plxTextField.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        xxxxTextField.setEnabled(plxIsValid());
                        xxxxChooserButton.setEnabled(plxIsValid());
                        ok.setEnabled(filesAreValid());
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        xxxxTextField.setEnabled(plxIsValid());
                        xxxxChooserButton.setEnabled(plxIsValid());
                        ok.setEnabled(filesAreValid());
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        xxxxTextField.setEnabled(plxIsValid());
                        xxxxChooserButton.setEnabled(plxIsValid());
                        ok.setEnabled(filesAreValid());
                    }
                });


                // Edits to the second path only affect OK. The model row does not depend on it.
                xxxxTextField.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        ok.setEnabled(filesAreValid());
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        ok.setEnabled(filesAreValid());
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        ok.setEnabled(filesAreValid());
                    }
                });


                // The dialog is modal, so setVisible does not return until the dialog is disposed
                // by OK or Cancel or closed. It is centred on the screen, cannot be resized, and
                // has a minimum size of 300 by 190.
                jDialog.setModal(true);
                jDialog.setContentPane(container);
                jDialog.setMinimumSize(new Dimension(300, 190));
                jDialog.setLocationRelativeTo(null);
                jDialog.setResizable(false);
                jDialog.setVisible(true);
            }

            // The && short-circuits: when the model path is not a file, xxxxIsValid is not called,
            // and xxxxFile keeps whatever it held before.
            private boolean filesAreValid() {
                return plxIsValid() && xxxxIsValid();
            }

            private boolean plxIsValid() {
                    // Each call replaces plxFile with a File built from the text. Empty text gives
                    // a File that is not a file, so the result is false; a directory path is also
                    // false, because isFile requires a regular file.
                    plxFile = new File(plxTextField.getText());
                    if (plxFile != null && plxFile.isFile()) {
                        return true;
                    }
                return false;
            }

            private boolean xxxxIsValid() {
                xxxxFile = new File(xxxxTextField.getText());
                if (xxxxFile != null && xxxxFile.isFile()) {
                    return true;
                }
                return false;
            }
        } );
        
        
        
        // The dispatcher is registered with the global focus manager, so it sees every key event
        // in the application, not only this panel's. It unregisters itself at the first event
        // after the panel's project field stops being the current project. Shift combinations pass
        // untouched so Shift+Tab works normally. A plain Tab pressed on the tree moves focus back
        // to the name field and is consumed, closing the panel's tab cycle.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if(project != Project.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                
                if(e.isShiftDown()) {
                    return false;
                }
                
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                    if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == activationTree) {
                        nameTextField.requestFocusInWindow();
                        return true;
                    }
                }
                return false;
                    
            }
            
        });
    }
    
    /**
     * Gets the selected paths.
     * @param polygons a Polygon node.
     * @param distributedLoads a distributed load node.
     * @param linearLoads a linear load node.
     * @param reinforcements the reinforcements' node.
     * @param createNodes create the tree nodes.
     * @return the selected paths.
     */
    public ArrayList<TreePath> getSelectedPaths(DefaultMutableTreeNode polygons, DefaultMutableTreeNode distributedLoads, DefaultMutableTreeNode linearLoads, DefaultMutableTreeNode reinforcements, boolean createNodes) {
        // Each leaf is labelled with its 1-based position, the separator and its name, so the
        // third nail named "Bar" becomes "3. Bar"; polygons use getPrettyString instead of
        // getName. An existing node with the same label is reused, otherwise a new one is appended
        // directly to its group without a tree-model event. The path of every item the stage
        // enables is collected in project order.
        ArrayList<TreePath> selectedPaths = new ArrayList<TreePath>();
        
        Polygon[] polygonsFromProject = Project.getProject().getPolygons();
        for (int i = 0; i < polygonsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + polygonsFromProject[i].getPrettyString());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + polygonsFromProject[i].getPrettyString());
                polygons.add(aNode);
            }
            if(getStage().isPolygonEnabled(polygonsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        // Distributed and linear loads are both checked with isLoadEnabled. A label depends on
        // position as well as name, so a load that moved to another index gets a different label
        // and is not matched to its old node.
        DistributedLoad[] distributedLoadsFromProject = Project.getProject().getLoads(DistributedLoad.class);
        for (int i = 0; i < distributedLoadsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + distributedLoadsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + distributedLoadsFromProject[i].getName());
                distributedLoads.add(aNode);
            }
            if(getStage().isLoadEnabled(distributedLoadsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        LinearLoad[] linearLoadsFromProject = Project.getProject().getLoads(LinearLoad.class);
        for (int i = 0; i < linearLoadsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + linearLoadsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + linearLoadsFromProject[i].getName());
                linearLoads.add(aNode);
            }
            if(getStage().isLoadEnabled(linearLoadsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        
        // The four reinforcement kinds repeat the same pattern, each appending to its own group
        // node and checked with isReinforcementEnabled. searchNode searches the whole tree from
        // top, so two items of different kinds that share both position and name resolve to the
        // same node.
        Nail[] nailsFromProject = Project.getProject().getReinforcements(Nail.class);
        for (int i = 0; i < nailsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + nailsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + nailsFromProject[i].getName());
                nails.add(aNode);
            }
            if(getStage().isReinforcementEnabled(nailsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        
        Anchor[] anchorsFromProject = Project.getProject().getReinforcements(Anchor.class);
        for (int i = 0; i < anchorsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + anchorsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + anchorsFromProject[i].getName());
                anchors.add(aNode);
            }
            if(getStage().isReinforcementEnabled(anchorsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        
        Strip[] stripsFromProject = Project.getProject().getReinforcements(Strip.class);
        for (int i = 0; i < stripsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + stripsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + stripsFromProject[i].getName());
                strips.add(aNode);
            }
            if(getStage().isReinforcementEnabled(stripsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        
        Strut[] strutsFromProject = Project.getProject().getReinforcements(Strut.class);
        for (int i = 0; i < strutsFromProject.length; i++) {
            DefaultMutableTreeNode aNode = searchNode((i + 1) + INDEX_SEPARATOR + strutsFromProject[i].getName());
            if(aNode == null) {
                aNode = new DefaultMutableTreeNode((i + 1) + INDEX_SEPARATOR + strutsFromProject[i].getName());
                struts.add(aNode);
            }
            if(getStage().isReinforcementEnabled(strutsFromProject[i])) {
                selectedPaths.add(new TreePath(aNode.getPath()));
            }
        }
        
        // update() calls this only after the update...Nodes methods, which have already inserted
        // missing items through the tree model; in the constructor the JTree does not exist yet,
        // so appending directly is enough there.
        return selectedPaths;
    }
    
    
  
    /**
     * Removes all the components of the layout.
     */
    private void clearLayout() {
        // Removes all ten panels that configureLayout can place at coordinates 2 to 4, whichever
        // layout is current. Container.remove ignores a component that is not a child, so calling
        // this when some panels are absent is harmless. revalidate makes the layout recompute.
        meshLayoutMainPanel.remove(phreaticLinePanel1);
        meshLayoutMainPanel.remove(phreaticLinePanel2);
        meshLayoutMainPanel.remove(waterTableBasePanel1);
        meshLayoutMainPanel.remove(waterTableBasePanel2);
        
        meshLayoutMainPanel.remove(subdivisionPanel1);
        meshLayoutMainPanel.remove(subdivisionSpinnerPanel);
        meshLayoutMainPanel.remove(nodesTrianglesLabelPanel);
        meshLayoutMainPanel.remove(nodesTrianglesBtPanel);
        meshLayoutMainPanel.remove(importMeshLabelPanel);
        meshLayoutMainPanel.remove(importMeshBtPanel);
        
        meshLayoutMainPanel.revalidate();  
    }
    
    /**
     * Creates the phreatic line layout.
     */
    private void createPhreaticLineLayout() {
        // The phreatic-line rows use coordinates 3 and 4, the same rows the mesh layout uses for
        // nodes-and-triangles and import. That is why configureLayout always clears before adding
        // either set.
        meshLayoutMainPanel.add(phreaticLinePanel1, new MeshLayout.MeshZone(0, 3, 4, 1));
        meshLayoutMainPanel.add(phreaticLinePanel2, new MeshLayout.MeshZone(4, 3, 4, 1));
        meshLayoutMainPanel.add(waterTableBasePanel1, new MeshLayout.MeshZone(0, 4, 4, 1));
        meshLayoutMainPanel.add(waterTableBasePanel2, new MeshLayout.MeshZone(4, 4, 4, 1));
        meshLayoutMainPanel.revalidate();  
        
    }
    
    /**
     * Creates the triangular mesh layout.
     */
    private void createTriangularMeshLayout() {
       // The mesh layout adds the subdivision row at coordinate 2, with its field only two cells
       // wide, and reuses coordinates 3 and 4 for the nodes-and-triangles and import rows.
       meshLayoutMainPanel.add(subdivisionPanel1, new MeshLayout.MeshZone(0, 2, 4, 1));
       meshLayoutMainPanel.add(subdivisionSpinnerPanel, new MeshLayout.MeshZone(4, 2, 2, 1));
       meshLayoutMainPanel.add(nodesTrianglesLabelPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
       meshLayoutMainPanel.add(nodesTrianglesBtPanel, new MeshLayout.MeshZone(4, 3, 4, 1));
       meshLayoutMainPanel.add(importMeshLabelPanel, new MeshLayout.MeshZone(0, 4, 4, 1));
       meshLayoutMainPanel.add(importMeshBtPanel, new MeshLayout.MeshZone(4, 4, 4, 1));
       meshLayoutMainPanel.revalidate();
    }
    
    /**
     * Configures the layout of the property panel.
     * @param selectedHydrauType the hydraulic condition type.
     */
    private void configureLayout(Stage.HydraulicConditionType selectedHydrauType) { 
         // Every branch clears first, so switching types never leaves both row sets in the grid.
         // GROUNDWATER shows the phreatic rows and the groundwater help.
         // INTERSTITIAL_PRESSURES_MESH shows the mesh rows and the mesh help.
         // GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE shows no middle rows and only the pressure
         // help. Any other type shows no middle rows and no help.
         switch (selectedHydrauType) {
            case GROUNDWATER:
                clearLayout();
                createPhreaticLineLayout();
                helpButton_groundwater.setEnabled(true);
                helpButton_mesh.setEnabled(false);
                helpButton_pressure.setEnabled(false);
                break;
            case INTERSTITIAL_PRESSURES_MESH:
                clearLayout();  
                createTriangularMeshLayout();   
                helpButton_groundwater.setEnabled(false);
                helpButton_mesh.setEnabled(true);
                helpButton_pressure.setEnabled(false);
                break;
            case GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE:
                clearLayout();
                helpButton_groundwater.setEnabled(false);
                helpButton_mesh.setEnabled(false);
                helpButton_pressure.setEnabled(true);
                break;
            default:
                clearLayout();
                helpButton_groundwater.setEnabled(false);
                helpButton_mesh.setEnabled(false);
                helpButton_pressure.setEnabled(false);
               break;
             }
          // The add and remove helpers already revalidate; repaint also redraws the help buttons
          // whose enabled states just changed.
          repaint();
    }
    
    @Override
    public void update() {
        // Every bound widget re-reads its value from the stage first, so changes made elsewhere,
        // such as through undo or another panel, appear here. The layout and error borders are
        // then recomputed from the refreshed type and check points.
        this.nameTextField.updateTextFromSource();
        this.hydraulicCondTypeComboBox.updateValueFromSource();
        this.ruLayersCheckBox.updateValueFromSource();
        this.waterTableBaseCheckBox.updateValueFromSource();
        this.subdivisionField.updateValueFromSource();
        this.externalGroundwaterCheckBox.updateValueFromSource();
        this.envelopeCheckBox.updateValueFromSource();
        
        
        configureLayout(stage.getHydraulicConditionType());
        updateErrorBordersForAll();
        
        // The tree is reconciled before the ticks are rebuilt. getSelectedPaths looks leaves up by
        // label, so the nodes for current items must already exist in the tree by then.
        updatePolygonNodes();
        updateLoadNodes(distributedLoads, DistributedLoad.class);
        updateLoadNodes(linearLoads, LinearLoad.class);
        
        updateReinforcementNodes(nails, Nail.class);
        updateReinforcementNodes(anchors, Anchor.class);
        updateReinforcementNodes(strips, Strip.class);
        updateReinforcementNodes(struts, Strut.class);
            
        // This call passes false where the constructor passed true.
        ArrayList<TreePath> selectedPaths = getSelectedPaths(polygons, distributedLoads, linearLoads, reinforcements, false);
        TreePath[] checkedPaths = new TreePath[selectedPaths.size()];
            for (int i = 0; i < checkedPaths.length; i++) {
            checkedPaths[i] = selectedPaths.get(i);
            }
        // The ticks are cleared before the current enabled paths are added, so an item the stage
        // disabled, or a node that was removed, does not keep an old tick.
        checkTreeManager.getSelectionModel().clearSelection();    
        checkTreeManager.getSelectionModel().addSelectionPaths(checkedPaths);
        this.repaint();
    }
    
    /**
     * Gets the path of one tree node.
     * @param treeNode a tree node.
     * @return the associated tree path.
     */
    public static TreePath getPath(TreeNode treeNode) {
      // Walks from the node up to the root, inserting each parent at the front. A leaf under
      // distributedLoads gives [top, loads, distributedLoads, leaf]. A node whose chain ends below
      // top gives a path rooted at its highest ancestor, not at top.
      List<Object> nodes = new ArrayList<Object>();
      if (treeNode != null) {
        nodes.add(treeNode);
        treeNode = treeNode.getParent();
        while (treeNode != null) {
          nodes.add(0, treeNode);
          treeNode = treeNode.getParent();
        }
      }

      // A null node gives null instead of an empty TreePath.
      return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
    }

    
    /**
     * Search a node by name.
     * @param nodeStr the name of the node to find.
     * @return the node that the user wants to find otherwise null if not found.
     */
    public DefaultMutableTreeNode searchNode(String nodeStr) {
      // The search is breadth-first from top, so group labels near the root are met before leaves,
      // and the first match wins. Only nodes currently attached under top are found; a detached
      // group node and its leaves are invisible here, which is how the insert helpers test whether
      // a group is attached.
      DefaultMutableTreeNode node = null;
      Enumeration e = top.breadthFirstEnumeration();
      while(e.hasMoreElements()) {
        node = (DefaultMutableTreeNode)e.nextElement();
        if(nodeStr.equals(node.getUserObject().toString())) {
          return node;
        }
      }
      return null;
    }
    
    /**
     * To prevent user to edit the RU values by layer,
     * sets enable or disable the RU by layer button according to ruValueByLayer boolean.
     * @param ruValueByLayer True if the RU value is defined by layer.
     */
    private void setRuLayerInputDisplay(boolean ruValueByLayer) {
        // The four display setters below do the same thing: the matching edit button is enabled
        // exactly when its flag is true. They run from the constructor and from each check box's
        // setValue.
        ruLayersButton.setEnabled(ruValueByLayer);
    }
    
    /**
     * To prevent user to edit the groundwater bottom,
     * sets enable or disable the groundwater bottom button according to groundwaterBottomDefined boolean.
     * @param groundwaterBottomDefined True if groudwater bottom is defined.
     */
    private void setGroundwaterBottomInputDisplay(boolean groundwaterBottomDefined) {
        waterTableBaseButton.setEnabled(groundwaterBottomDefined);
    }
    
    /**
     * To prevent user to edit the external groundwater,
     * sets enable or disable the external groundwater button according to externalGroundwaterManuallyDefined boolean.
     * @param externalGroundwaterManuallyDefined True if external groudwater is defined.
     */
    private void setExternalGroundwaterInputDisplay(boolean externalGroundwaterManuallyDefined) {
        externalGroundwaterButton.setEnabled(externalGroundwaterManuallyDefined);
    }
    
    
    /**
     * To prevent user to edit the envelope,
     * sets enable or disable the envelope button according to envelopeManuallyDefined boolean
     * @param envelopeManuallyDefined True if envelope is defined.
     */
    private void setEnvelopeInputDisplay(boolean envelopeManuallyDefined) {
        envelopeButton.setEnabled(envelopeManuallyDefined);
    }
    
    /**
     * Gets the extension of a file.
     * @param f a file.
     * @return the extension's file.
     */
    private static String getExtension(File f) {
        // Returns the lowercased text after the last dot, or null when there is no dot, the dot is
        // the first character, or the dot is the last character. "Model.P2D" gives "p2d", while
        // ".plx" and "model." both give null.
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
    
    /**
     * Creates the nodes of the tree.
     * 
     */
    private void initializeTreeNodes(){
        // The nine group nodes are emptied, but top is not; the constructor calls this on a fresh
        // top. Each sub-group is attached only when the project has items of its kind, and each
        // top-level group only when its total count is above zero. The order polygons, loads,
        // reinforcements, with nails, anchors, strips and struts inside reinforcements, is the
        // same order the insert helpers keep later.
        loads.removeAllChildren();
        polygons.removeAllChildren();
        reinforcements.removeAllChildren();
        distributedLoads.removeAllChildren();
        linearLoads.removeAllChildren();
        nails.removeAllChildren();
        anchors.removeAllChildren();
        strips.removeAllChildren();
        struts.removeAllChildren();
        if(Project.getProject().getLoadCount(DistributedLoad.class) > 0){
          loads.add(distributedLoads);
        }
        if(Project.getProject().getLoadCount(LinearLoad.class) > 0){
          loads.add(linearLoads);
        }
        if(Project.getProject().getReinforcementCount(Nail.class) > 0){
          reinforcements.add(nails);
        }
        if(Project.getProject().getReinforcementCount(Anchor.class) > 0){
          reinforcements.add(anchors);
        }
        if(Project.getProject().getReinforcementCount(Strip.class) > 0){
          reinforcements.add(strips);
        }
        if(Project.getProject().getReinforcementCount(Strut.class) > 0){
          reinforcements.add(struts);
        }
        if(Project.getProject().getPolygonCount() > 0){
          top.add(polygons);
        }
        if(Project.getProject().getLoadCount() > 0){
            top.add(loads);
        }
        if(Project.getProject().getReinforcementCount() > 0){
          top.add(reinforcements);
        }
    }

 
    
    /**
     * Checks if the node of type L exists.
     * @param node a string
     * @param loadClass the Class of type L to search.
     * @param <L> the type of the load.
     * @return false if a node needs to be added or removed otherwise true.
     */
     private static <L extends Load> boolean loadAlreadyExists(String node, Class<L> loadClass) {
      // The label is split at the first ". ": "3. Load A" gives the index text "3", so index 2,
      // and the name "Load A". The +2 is the length of INDEX_SEPARATOR, so both must change
      // together. The result is true only when the load at that position still has that name; a
      // rename, a reorder or an index past the end gives false, and the caller then removes the
      // node.
      int indexSeperator = node.indexOf(INDEX_SEPARATOR);
      String indexString = node.substring(0, indexSeperator);
      String name = node.substring(indexSeperator+2);
      int index = GraphicalPanel.smartParseInteger(indexString) - 1;
      L[] loads = Project.getProject().getLoads(loadClass);
      
      if (index < loads.length) {
          return loads[index].getName().equals(name);
      }
      return false;

    }
     
     
    /**
     * Checks if the node of type R exists.
     * @param node a string
     * @param reinforcementClass the Class of type R to search.
     * @param <R> the type of the reinforcement.
     * @return false if a node needs to be added or removed otherwise true.
     */
     private static <R extends Reinforcement> boolean reinforcementAlreadyExists(String node, Class<R> reinforcementClass) {
      // The same split and position check as loadAlreadyExists, applied to reinforcements of the
      // given class: "2. Top row" is kept only while the second reinforcement of that class is
      // named "Top row".
      int indexSeperator = node.indexOf(INDEX_SEPARATOR);
      String indexString = node.substring(0, indexSeperator);
      String name = node.substring(indexSeperator+2);
      int index = GraphicalPanel.smartParseInteger(indexString) - 1;
      R[] reinforcements = Project.getProject().getReinforcements(reinforcementClass);
      
      if (index < reinforcements.length) {
          return reinforcements[index].getName().equals(name);
      }
      return false;

     }
     
     /**
     * Checks if the node on the tree of Polygon exists. 
     * @param node a string.
     * @return false if a node needs to be added or removed otherwise true.
     */
    private static boolean polygonAlreadyExists(String node) {
      // Unlike the load and reinforcement checks, only the name after the separator is compared,
      // against every polygon's pretty string. A polygon that changes position but keeps its text
      // counts as existing, and its node keeps its old index label.
      int indexSeperator = node.indexOf(INDEX_SEPARATOR);
      String name = node.substring(indexSeperator+2);

      for (Polygon polygon : Project.getProject().getPolygons()) {
            if (polygon.getPrettyString().equals(name)) {
              return true;
          }
      }
      return false;

    }
    
    /**
     * Updates the tree's polygons.
     * 
     */
    private void updatePolygonNodes(){
        // The first pass removes, through the tree model so the JTree is notified, each polygon
        // leaf whose name no longer matches a project polygon, expanding the group first. The
        // second pass adds a node for every label that searchNode cannot find.
        for (int i = 0; i<polygons.getChildCount();i++){
            TreePath path = getPath(polygons.getChildAt(i));
            MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
            if (!polygonAlreadyExists(node.toString())){
                activationTree.expandPath(getPath(polygons));
                ((DefaultTreeModel) activationTree.getModel()).removeNodeFromParent(node);
            }
        }

        
        Polygon[] polygonsFromProject = Project.getProject().getPolygons();
            // Both insertion branches append, because index 0 is the end of an empty group. A
            // group that was detached is attached again as the first child of top, so polygons
            // always come before loads and reinforcements.
            for (int i=0;i<polygonsFromProject.length;i++) {
                DefaultMutableTreeNode aNode = new DefaultMutableTreeNode((i+1)+INDEX_SEPARATOR+polygonsFromProject[i].getPrettyString());
                if(searchNode((i + 1) + INDEX_SEPARATOR +polygonsFromProject[i].getPrettyString())==null){ 
                    if(polygons.isLeaf()){
                     ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, polygons, 0);
                    }
                    else {
                     ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, polygons, polygons.getChildCount());   
                    }

                    if(polygons.getParent()==null){
                     ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(polygons, top, 0);    
                    }
            
                    activationTree.expandPath(getPath(polygons));
                }
             }
        // A polygons group left without children is detached from top so the tree shows no empty
        // group. The constructor attaches it only when polygons exist, which keeps the two paths
        // consistent.
        if(polygons.isLeaf() && polygons.getParent()==top)
            ((DefaultTreeModel)activationTree.getModel()).removeNodeFromParent(polygons);
       
    }
    

    /**
     * Updates the tree's loads of type L.
     * @param LoadNode a node of type L.
     * @param loadClass the class of type L. 
     * @param <L> the type of the load.
     */
     private  <L extends Load> void updateLoadNodes(DefaultMutableTreeNode LoadNode, Class<L> loadClass){
        // LoadNode is either distributedLoads or linearLoads. The pass that removes stale leaves
        // and the pass that adds missing ones work like their polygon counterparts, but a leaf is
        // stale whenever its position and name disagree with the project, as loadAlreadyExists
        // decides.
        for (int i = 0 ; i < LoadNode.getChildCount(); i++){
            TreePath path = getPath(LoadNode.getChildAt(i));
            MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
            if (!loadAlreadyExists(node.toString(),loadClass)){
                activationTree.expandPath(getPath(LoadNode));
                ((DefaultTreeModel) activationTree.getModel()).removeNodeFromParent(node);
            }
        }   
        
        L[] loadsFromProject = Project.getProject().getLoads(loadClass);
         for (int i=0;i<loadsFromProject.length;i++){
               DefaultMutableTreeNode aNode = new DefaultMutableTreeNode((i+1)+INDEX_SEPARATOR+loadsFromProject[i].getName());
               if(searchNode((i+1)+INDEX_SEPARATOR+loadsFromProject[i].getName())==null){ 
                   if(LoadNode.isLeaf()){
                    ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, LoadNode, 0);
                   }
                   else{
                    ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, LoadNode, LoadNode.getChildCount());   
                   }
                   // A detached load group is attached under loads at index 1 when loads already
                   // has a child, and at index 0 otherwise. If loads itself is detached,
                   // insertLoadsNode then places it relative to the polygons group.
                   if (LoadNode.getParent()==null){  
                       if (loads.getChildCount()>0){
                           ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(LoadNode, loads, 1); 
                       }
                       else {
                           ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(LoadNode, loads, 0);
                       }
                       if (loads.getParent()==null){
                          insertLoadsNode();
                       }
                   }
                  activationTree.expandPath(getPath(LoadNode));
                }
            }
       
       // Cleanup runs from the bottom up: an empty load group is detached from loads, and if that
       // leaves loads empty, loads is detached from top as well.
       if(LoadNode.isLeaf() && LoadNode.getParent() == loads){
           ((DefaultTreeModel)activationTree.getModel()).removeNodeFromParent(LoadNode);
           if (loads.isLeaf() && loads.getParent()==top){
               ((DefaultTreeModel)activationTree.getModel()).removeNodeFromParent(loads); 
           }
       }  
    }
     
     /**
     * Updates the tree's reinforcements of type R. 
     * @param reinforcementNode a node of type R.
     * @param reinforcementClass the class of type R. 
     * @param <R> the type of the reinforcement.
     */
    private <R extends Reinforcement> void updateReinforcementNodes(DefaultMutableTreeNode reinforcementNode, Class<R> reinforcementClass){
        // The same two-pass reconciliation as for loads, using reinforcementAlreadyExists. A leaf
        // is removed when the reinforcement at its index has a different name or no longer exists.
        for (int i = 0 ; i < reinforcementNode.getChildCount(); i++){
            TreePath path = getPath(reinforcementNode.getChildAt(i));
            MutableTreeNode node = (MutableTreeNode) path.getLastPathComponent();
            if (!reinforcementAlreadyExists(node.toString(),reinforcementClass)){
                activationTree.expandPath(getPath(reinforcementNode));
                ((DefaultTreeModel) activationTree.getModel()).removeNodeFromParent(node);
            }
        }
        
        
       // This array holds the items of reinforcementClass, whichever of the four kinds that is,
       // despite the variable's name.
       R[] stripsFromProject = Project.getProject().getReinforcements(reinforcementClass);
       for (int i=0;i<stripsFromProject.length;i++){
           DefaultMutableTreeNode aNode = new DefaultMutableTreeNode((i+1)+INDEX_SEPARATOR+stripsFromProject[i].getName());
           if(searchNode((i+1)+INDEX_SEPARATOR+stripsFromProject[i].getName())==null){
                if(reinforcementNode.isLeaf()){
                 ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, reinforcementNode, 0);
                }
                else{
                   ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(aNode, reinforcementNode, reinforcementNode.getChildCount()); 
                }
                if (reinforcementNode.getParent()==null){

                    // A detached group is put back through a helper chosen by class, so the order
                    // nails, anchors, strips, struts is kept. Nails always go to index 0; the
                    // other kinds look at which of their neighbours are attached.
                    if (reinforcementClass.equals(Nail.class)) {
                        ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(nails, reinforcements, 0);
                    }
                    else if (reinforcementClass.equals(Anchor.class)) {
                        insertAnchorsNode();
                    }
                    else if (reinforcementClass.equals(Strip.class)) {
                        insertStripsNode();
                    }
                    else if (reinforcementClass.equals(Strut.class)) {
                        insertStrutsNode();
                    }
                    if (reinforcements.getParent()==null){
                        insertReinforcementsNode();
                    }
                }
            activationTree.expandPath(getPath(reinforcementNode));
           }
       }
       // An emptied reinforcement group is detached, and an emptied reinforcements node is then
       // detached from top, the same bottom-up cleanup as for loads.
       if(reinforcementNode.isLeaf() && reinforcementNode.getParent() == reinforcements){
           ((DefaultTreeModel)activationTree.getModel()).removeNodeFromParent(reinforcementNode);
           if (reinforcements.isLeaf() && reinforcements.getParent()==top){
               ((DefaultTreeModel)activationTree.getModel()).removeNodeFromParent(reinforcements); 
           }
       }  
    }
       
    
    
     /**
     * Inserts the stage loads node in the tree.
     */
    private void insertLoadsNode(){
         // Keeps loads after polygons: it goes to index 0 when top is empty or the polygons group
         // is not attached, and to index 1 otherwise. With top holding polygons and
         // reinforcements, loads goes in at 1, giving polygons, loads, reinforcements. With top
         // holding only reinforcements, it goes in at 0.
         if(top.getChildCount() == 0){
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(loads, top, 0);
         }
         else if (searchNode(Resource.getLabel("polygons"))==null){
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(loads, top, 0);
         }
         else{
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(loads, top, 1);
         }
        
    }
    
    /**
     * Inserts the reinforcements node in the tree.
     */
    private void insertReinforcementsNode(){
        // Reinforcements always go last under top; index 0 when top is empty is also its end.
        if(top.getChildCount() == 0){
            ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(reinforcements, top, 0);
        }
        else{
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(reinforcements, top, top.getChildCount());
        }
        
    }
    
    /**
     * Inserts the anchors node in the tree.
     */
    private void insertAnchorsNode(){
       // Anchors go at index 1 only when the nails group is attached, found by its label, and at
       // index 0 otherwise, so they always follow nails.
       if(reinforcements.getChildCount() == 0){
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(anchors, reinforcements, 0);
       }
       else if (searchNode(Resource.getLabel("clous"))==null){
            ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(anchors, reinforcements, 0);
       }
       else{
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(anchors, reinforcements, 1);
       }
    }
    
    /**
     * Inserts the strips node in the tree.
     */
    private void insertStripsNode(){
        // Strips go before struts when the struts group is attached, and at the end otherwise.
        // With children [nails, struts], the index is 2 - 1 = 1, giving nails, strips, struts.
        if(reinforcements.getChildCount() == 0){
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(strips, reinforcements, 0);
        }
        else if (searchNode(Resource.getLabel("butons"))==null){
            ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(strips, reinforcements, reinforcements.getChildCount());
        }
        else{
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(strips, reinforcements, reinforcements.getChildCount()-1);
        }
    }
    
    /**
     * Inserts the struts node in the tree.
     */
    private void insertStrutsNode(){
        // Struts always go at the end of reinforcements.
        if(reinforcements.getChildCount() == 0){
             ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(struts, reinforcements, 0);
        }
        else{
            ((DefaultTreeModel)activationTree.getModel()).insertNodeInto(struts, reinforcements, reinforcements.getChildCount());
        }
    }

    
    /**
     * Resets the error borders of the buttons and sets them again according to the stage's check points.
     */
    private void updateErrorBordersForAll() {
        // All four borders are cleared first so a problem that was resolved loses its mark; the
        // loop then sets a border only where a current check point applies. The RU button's border
        // is not touched here.
        phreaticLineButton.setBorder(null);
        waterTableBaseButton.setBorder(null);
        externalGroundwaterButton.setBorder(null);
        envelopeButton.setBorder(null);
        for (Checkable.CheckPoint checkPoint : getStage().getCheckPointsToCheck()) {
            // Each check point goes to the first branch whose test passes. A branch passes when
            // its message equals one of that button's Resource labels, or, for the three
            // groundwater buttons, when any of the matching points holds an ERROR check point.
            // When several check points go to the same button, the last one processed sets its
            // border.
            if(checkPoint.getMessage().equals(Resource.getLabel("nappe_au_moins_deux_points_erreur")) || 
                    checkPoint.getMessage().equals(Resource.getLabel("nappe_xmin_erreur")) || 
                    checkPoint.getMessage().equals(Resource.getLabel("nappe_xmax_erreur")) ||
                    groundwaterPointsExistError()) {
                updateErrorBordersForGroundwaterButton(checkPoint);
            } else if(checkPoint.getMessage().equals(Resource.getLabel("fond_nappe_au_moins_deux_points_erreur")) || 
                    checkPoint.getMessage().equals(Resource.getLabel("fond_nappe_xmin_erreur")) || 
                    checkPoint.getMessage().equals(Resource.getLabel("fond_nappe_xmax_erreur"))||
                    groundwaterBottomPointsExistError()) {
                updateErrorBordersForGroundwaterBottomButton(checkPoint);
            } else if(checkPoint.getMessage().equals(Resource.getLabel("nappe_exterieure_au_moins_deux_points_erreur"))||
                    externalGroundwaterPointsExistError()){
                updateErrorBordersForExternalGroundwaterButton(checkPoint);
            } else if(checkPoint.getMessage().equals(Resource.getLabel("enveloppe_xmin_xmax_erreur"))){
                updateErrorBordersForEnvelopeButton(checkPoint);
            }
            
        }
    }
    
    /**
     * Updates an error border according to a check point for the groundwater button.
     * @param checkPoint a check point.
     */
    private void updateErrorBordersForGroundwaterButton(Checkable.CheckPoint checkPoint) {
        // The border itself comes from ProjectPropertyPanel.getNotificationBorder, so these
        // markers look the same as the project panel's.
        phreaticLineButton.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
    }
    
    /**
     * Updates an error border according to a check point for the groundwater bottom button.
     * @param checkPoint a check point.
     */
    private void updateErrorBordersForGroundwaterBottomButton(Checkable.CheckPoint checkPoint) {
        waterTableBaseButton.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
    }
    
    /**
     * Updates an error border according to a check point for the external groundwater button.
     * @param checkPoint a check point.
     */
    private void updateErrorBordersForExternalGroundwaterButton(Checkable.CheckPoint checkPoint) {
        externalGroundwaterButton.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
    }
    
    /**
     * Updates an error border according to a check point for the envelope button.
     * @param checkPoint a check point.
     */
    private void updateErrorBordersForEnvelopeButton(Checkable.CheckPoint checkPoint) {
        envelopeButton.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
    }
    
    /**
     * Checks if groundwater points have an error.
     * @return true if one of the groundwater points has an error.
     */
    private boolean groundwaterPointsExistError(){
        // Scans every groundwater point's check points and returns true at the first one with
        // ERROR gravity. With no points, or only lower gravities, the result is false.
        for(Stage.GroundwaterPoint groundwaterPoint : getStage().getGroundwaterPoints()){
                for(Checkable.CheckPoint checkPoint :  groundwaterPoint.getCheckPointsToCheck()){
                    if(checkPoint.getCheckPointGravity().equals(Checkable.CheckPointGravity.ERROR)){
                        return true;
                    }
                }
        }
        return false;
    }
    
    /**
     * Checks if groundwater bottom points have an error.
     * @return true if one of the groundwater bottom points has an error.
     */
    private boolean groundwaterBottomPointsExistError(){
        // The same early-return scan over the groundwater bottom points.
        for(Stage.GroundwaterBottomPoint groundwaterBottomPoint : getStage().getGroundwaterBottomPoints()){
                for(Checkable.CheckPoint checkPoint :  groundwaterBottomPoint.getCheckPointsToCheck()){
                    if(checkPoint.getCheckPointGravity().equals(Checkable.CheckPointGravity.ERROR)){
                        return true;
                    }
                }
        }
        return false;
    }
   
    /**
     * Checks if external groundwater points have an error.
     * @return true if one of the external groundwater points has an error.
     */
    private boolean externalGroundwaterPointsExistError(){
        // The same early-return scan over the external groundwater points.
        for(Stage.ExternalGroundwaterPoint externalGroundwaterPoint : getStage().getExternalGroundwaterPoints()){
                for(Checkable.CheckPoint checkPoint :  externalGroundwaterPoint.getCheckPointsToCheck()){
                    if(checkPoint.getCheckPointGravity().equals(Checkable.CheckPointGravity.ERROR)){
                        return true;
                    }
                }
        }
        return false;
    }
    
    /**
     * Represents the node of a polygon.
     */
    private static class PolygonNode implements TreeNode {
        
        /** The polygon*/
        private final Polygon polygon;
        
        /** The polygons's node.*/
        private final PolygonsNode polygonsNode;
        
        
        /**
         * Gets the polygon.
         * @return a polygon.
         */
        private Polygon getPolygon() {
            return polygon;
        }
        
        /**
         * Gets the polygon's node.
         * @return a polygon's node.
         */
        private PolygonsNode getPolygonsNode() {
            return polygonsNode;
        }
        
        
        /**
         * Creates the node.
         * @param polygonsNode a polygon's node.
         * @param polygon a polygon.
         */
        private PolygonNode(PolygonsNode polygonsNode, Polygon polygon) {
            // Holds only its parent and its polygon. Its text is the polygon's pretty string with
            // no index prefix, unlike the labels of the DefaultMutableTreeNode tree above.
            this.polygon = polygon;
            this.polygonsNode = polygonsNode;
        }
        
        @Override
        public String toString() {
            return polygon.getPrettyString();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // A polygon node has no children: getChildAt gives null, the count is 0, getIndex
            // gives -1, and children() is empty.
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return polygonsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the polygons of a stage.
     */
    private static class PolygonsNode implements TreeNode {
        
        /** The enable node.*/
        private final EnablingObjectsNode enablingObjectsNode; 
        
        /**
         * Generates the polygons's node.
         * @param enablingObjectsNode a enable objects node.
         */
        private PolygonsNode(EnablingObjectsNode enablingObjectsNode) { 
            // Nothing is cached. Each child query reads the project again, so this node always
            // reflects the current polygons.
            this.enablingObjectsNode = enablingObjectsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("polygons");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Each call builds a new PolygonNode, so two calls for the same index give distinct
            // objects. getIndex therefore compares the wrapped polygons, not the nodes.
            return new PolygonNode(this, Project.getProject().getPolygon(childIndex));
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getPolygonCount();
        }
        
        @Override
        public TreeNode getParent() {
            return enablingObjectsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            // Any node that is not a PolygonNode gives -1. For a PolygonNode, the index is the
            // position of its exact polygon object in the project's array, found by reference, not
            // by equals.
            if(node instanceof PolygonNode) {
                Polygon[] polygons = Project.getProject().getPolygons();
                for (int i = 0; i < polygons.length; i++) {
                    if(((PolygonNode) node).getPolygon() == polygons[i]) {
                        return i;
                    }
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getPolygonCount() > 0;
        }
        
        @Override
        public boolean isLeaf() {
            // It is a leaf exactly when the project has no polygons, which mirrors
            // getAllowsChildren.
            return Project.getProject().getPolygonCount() == 0;
        }
        
        @Override
        public Enumeration children() {
            // Builds a fresh list of child nodes in project order on each call, then wraps it as
            // an Enumeration.
            SmartList<TreeNode> polygonNodes = new SmartList<TreeNode>();
            Polygon[] polygons = Project.getProject().getPolygons();
            for (int i = 0; i < polygons.length; i++) {
                polygonNodes.add(new PolygonNode(this, polygons[i]));
            }
            return Collections.enumeration(polygonNodes);
        }
        
    }
    
    /**
     * Represents the node of a distributed load.
     */
    private static class DistributedLoadNode implements TreeNode {
        
        /** The stage's distributed loads node. */
        private final DistributedLoadsNode distributedLoadsNode;
        
        /** The distributed load.*/
        private final DistributedLoad distributedLoad;
        
        /**
         * Gets the distributed load.
         * @return a distributed load.
         */
        private DistributedLoad getDistributedLoad() {
            return distributedLoad;
        }
        
        /**
         * Gets the distributed loads' node.
         * @return a distributed loads' node.
         */
        private DistributedLoadsNode getDistributedLoadsNode() {
            return distributedLoadsNode;
        }
        
        /**
         * Generates the distributed load's node.
         * @param distributedLoadsNode the distributed loads's node.
         * @param distributedLoad a distributed load.
         */
        private DistributedLoadNode(DistributedLoadsNode distributedLoadsNode, DistributedLoad distributedLoad) {
            // Holds the distributed load and its parent group node; its text is the load's name
            // alone.
            this.distributedLoadsNode = distributedLoadsNode;
            this.distributedLoad = distributedLoad; 
        }
        
        @Override
        public String toString() {
            return distributedLoad.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return distributedLoadsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the distributed loads belonging to a stage.
     */
    private static class DistributedLoadsNode implements TreeNode {
        
        /** The stage's load node.*/
        private final LoadsNode loadsNode;
        
        /**
         * Generates the distributed load's node.
         * @param loadsNode a load's node.
         */
        private DistributedLoadsNode(LoadsNode loadsNode) { 
            this.loadsNode = loadsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("surcharges_reparties");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // The index goes straight into the project's array, so an index outside 0 to count-1
            // throws instead of returning null.
            return new DistributedLoadNode(this, Project.getProject().getLoads(DistributedLoad.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getLoadCount(DistributedLoad.class);
        }
        
        @Override
        public TreeNode getParent() {
            return loadsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            DistributedLoad[] distributedLoads = Project.getProject().getLoads(DistributedLoad.class);
            for (int i = 0; i < distributedLoads.length; i++) {
                // The argument is cast to DistributedLoadNode without an instanceof check, so
                // passing any other node type throws ClassCastException; a DistributedLoadNode
                // whose load is not in the project gives -1.
                if(((DistributedLoadNode) node).getDistributedLoad() == distributedLoads[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getLoadCount(DistributedLoad.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            // A leaf exactly when the project has no distributed loads.
            return Project.getProject().getLoadCount(DistributedLoad.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> distributedLoadsNode = new SmartList<TreeNode>();
            DistributedLoad[] distributedLoads = Project.getProject().getLoads(DistributedLoad.class);
            for (int i = 0; i < distributedLoads.length; i++) {
                distributedLoadsNode.add(new DistributedLoadNode(this, distributedLoads[i]));
            }
            return Collections.enumeration(distributedLoadsNode);
        }
        
    }
    
    /**
     * Represents the node of a linear load.
     */
    private static class LinearLoadNode implements TreeNode {
        
        /** The linear load's node. */
        private final LinearLoadsNode linearLoadsNode;
        
        /** The linear load.*/
        private final LinearLoad linearLoad;
        
        /**
         * Gets the linear load.
         * @return a linear load.
         */
        private LinearLoad getLinearLoad() {
            return linearLoad;
        }
        
        /**
         * Gets the linear loads' node.
         * @return a linear loads' node.
         */
        private LinearLoadsNode getLinearLoadsNode() {
            return linearLoadsNode;
        }
        
        /**
         * Generates the linear load's node.
         * @param linearLoadsNode the linear loads's node.
         * @param linearLoad a linear load.
         */
        private LinearLoadNode(LinearLoadsNode linearLoadsNode, LinearLoad linearLoad) {
            // Holds the linear load and its parent group node; its text is the load's name alone,
            // and it has no children.
            this.linearLoadsNode = linearLoadsNode;
            this.linearLoad = linearLoad; 
        }
        
        @Override
        public String toString() {
            return linearLoad.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return linearLoadsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the linear loads belonging to a stage.
     */
    private static class LinearLoadsNode implements TreeNode {
        
        /** The stage's load node.*/
        private final LoadsNode loadsNode;
        
        /**
         * Generates the linear load's node.
         * @param loadsNode a load's node.
         */
        private LinearLoadsNode(LoadsNode loadsNode) { 
            this.loadsNode = loadsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("surcharges_lineaires");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Reads the project's linear loads on each call; an index out of range throws from the
            // array access.
            return new LinearLoadNode(this, Project.getProject().getLoads(LinearLoad.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getLoadCount(LinearLoad.class);
        }
        
        @Override
        public TreeNode getParent() {
            return loadsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
            for (int i = 0; i < linearLoads.length; i++) {
                // Matches by reference to the wrapped linear load, casting without an instanceof
                // check, as the distributed version does.
                if(((LinearLoadNode) node).getLinearLoad() == linearLoads[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getLoadCount(LinearLoad.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            return Project.getProject().getLoadCount(LinearLoad.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> linearLoadNodes = new SmartList<TreeNode>();
            LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
            for (int i = 0; i < linearLoads.length; i++) {
                linearLoadNodes.add(new LinearLoadNode(this, linearLoads[i]));
            }
            return Collections.enumeration(linearLoadNodes);
        }
    }
    
    /**
     * Represents the node of the loads belonging to a stage.
     */
    private static class LoadsNode implements TreeNode {
        
        /** The stage's enable objects node.*/
        private final EnablingObjectsNode enablingObjectsNode;
        
        /**
         * Generates the loads's node.
         * @param enablingObjectsNode an enable objects node.
         */
        private LoadsNode(EnablingObjectsNode enablingObjectsNode) { 
            // A fixed group with two children, whatever the load counts: 0 is distributed loads,
            // and every other index is linear loads.
            this.enablingObjectsNode = enablingObjectsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("surcharges");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Any index other than 0, including negative or large values, returns a
            // LinearLoadsNode.
            if(childIndex == 0) {
                return new DistributedLoadsNode(this);
            }
            return new LinearLoadsNode(this);
        }
        
        @Override
        public int getChildCount() {
            return 2;
        }
        
        @Override
        public TreeNode getParent() {
            return enablingObjectsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            // Identifies the child by its class alone, so any DistributedLoadsNode is 0 and any
            // LinearLoadsNode is 1, whichever instance is passed.
            if(node instanceof DistributedLoadsNode) {
                return 0;
            } else if(node instanceof LinearLoadsNode) {
                return 1;
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return true;
        }
        
        @Override
        public boolean isLeaf() {
            // Never a leaf, even with no loads, since its two group children always exist.
            return false;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> loadsNode = new SmartList<TreeNode>();
            loadsNode.add(new DistributedLoadsNode(this));
            loadsNode.add(new LinearLoadsNode(this));
            return Collections.enumeration(loadsNode);
        }
        
    }
    
    /**
     * Represents the node of a nail.
     */
    private static class NailNode implements TreeNode {
        
        /** The nail's nails node. */
        private final NailsNode nailsNode;
        
        /** The nail.*/
        private final Nail nail;
        
        /**
         * Generates the nail's node.
         * @param nailsNode a nail's node.
         * @param nail a nail.
         */
        private NailNode(NailsNode nailsNode, Nail nail) { 
            // Holds the nail and its parent group node; its text is the nail's name alone, and it
            // has no children.
            this.nailsNode = nailsNode;
            this.nail = nail; 
        }
        
        /**
         * Gets the nail.
         * @return a nail.
         */
        private Nail getNail() {
            return nail;
        }
        
        /**
         * Gets the nails node.
         * @return a nail's node.
         */
        private NailsNode getNailsNode() {
            return nailsNode;
        }
        
        @Override
        public String toString() {
            return nail.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return nailsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the nails belonging to a stage.
     */
    private static class NailsNode implements TreeNode {
        
        /** The stage's reinforcements node.*/
        private final ReinforcementsNode reinforcementsNode;
        
        /**
         * Generates the nails's node.
         * @param reinforcementsNode a reinforcements's node.
         */
        private NailsNode(ReinforcementsNode reinforcementsNode) { 
            this.reinforcementsNode = reinforcementsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("clous");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Reads the project's nails on each call; an index out of range throws from the array
            // access.
            return new NailNode(this, Project.getProject().getReinforcements(Nail.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getReinforcementCount(Nail.class);
        }
        
        @Override
        public TreeNode getParent() {
            return reinforcementsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            Nail[] nails = Project.getProject().getReinforcements(Nail.class);
            for (int i = 0; i < nails.length; i++) {
                // Matches by reference to the wrapped nail, casting the argument to NailNode
                // unconditionally.
                if(((NailNode) node).getNail() == nails[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getReinforcementCount(Nail.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            // A leaf exactly when the project has no nails.
            return Project.getProject().getReinforcementCount(Nail.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> nailsNode = new SmartList<TreeNode>();
            Nail[] nails = Project.getProject().getReinforcements(Nail.class);
                for (int i = 0; i < nails.length; i++) { 
                    nailsNode.add(new NailNode(this, nails[i]));
                }
            return Collections.enumeration(nailsNode);
        }
        
    }
    
   /**
     * Represents the node of an anchor.
     */
    private static class AnchorNode implements TreeNode {
        
         /** The anchor's anchors node. */
        private final AnchorsNode anchorsNode;
        
        /** The anchor.*/
        private final Anchor anchor;
        
        /**
         * Gets the anchor.
         * @return an anchor.
         */
        private Anchor getAnchor() {
            return anchor;
        }
        
        /**
         * Gets the anchors node.
         * @return a anchor's node.
         */
        private AnchorsNode getAnchorsNode() {
            return anchorsNode;
        }
        
        
        /**
         * Generates the anchor's node.
         * @param anchorsNode a anchor's node.
         * @param anchor an anchor.
         */
        private AnchorNode(AnchorsNode anchorsNode, Anchor anchor) { 
            // Holds the anchor and its parent group node; its text is the anchor's name alone.
            this.anchorsNode = anchorsNode;
            this.anchor = anchor; 
        }
        
        @Override
        public String toString() {
            return anchor.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return anchorsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
   /**
     * Represents the node of the anchors belonging to a stage.
     */
    private static class AnchorsNode implements TreeNode {
        
        /** The stage's reinforcements node.*/
        private final ReinforcementsNode reinforcementsNode;
        
        /**
         * Generates the anchors node.
         * @param reinforcementsNode a reinforcements node.
         */
        private AnchorsNode(ReinforcementsNode reinforcementsNode) { 
            this.reinforcementsNode = reinforcementsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("tirants");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Builds a new AnchorNode for the project's anchor at the given index; an index out of
            // range throws from the array access.
            return new AnchorNode(this, Project.getProject().getReinforcements(Anchor.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getReinforcementCount(Anchor.class);
        }
        
        @Override
        public TreeNode getParent() {
            return reinforcementsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            Anchor[] anchors = Project.getProject().getReinforcements(Anchor.class);
            for (int i = 0; i < anchors.length; i++) {
                // Matches by reference to the wrapped anchor, casting without an instanceof check.
                if(((AnchorNode) node).getAnchor() == anchors[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getReinforcementCount(Anchor.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            return Project.getProject().getReinforcementCount(Anchor.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> anchorsNode = new SmartList<TreeNode>();
            Anchor[] anchors = Project.getProject().getReinforcements(Anchor.class);
                for (int i = 0; i < anchors.length; i++) { 
                    anchorsNode.add(new AnchorNode(this, anchors[i]));
                }
            return Collections.enumeration(anchorsNode);
        }
        
    }
    
    /**
     * Represents the node of a strip.
     */
    private static class StripNode implements TreeNode {
        
        /** The strip's strips node. */
        private final StripsNode stripsNode;
        
        /** The strip.*/
        private final Strip strip;
        
        /**
         * Gets the strip.
         * @return a strip.
         */
        private Strip getStrip() {
            return strip;
        }
        
        /**
         * Gets the strips node.
         * @return a strip's node.
         */
        private StripsNode getStripsNode() {
            return stripsNode;
        }
        
        
        /**
         * Generates the strip's node.
         * @param stripsNode a strip's node.
         * @param strip an strip.
         */
        private StripNode(StripsNode stripsNode, Strip strip) { 
            // Holds the strip and its parent group node; its text is the strip's name alone.
            this.stripsNode = stripsNode;
            this.strip = strip; 
        }
        
        @Override
        public String toString() {
            return strip.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return stripsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the strips belonging to a stage.
     */
    private static class StripsNode implements TreeNode {
        
        /** The stage's reinforcements node.*/
        private final ReinforcementsNode reinforcementsNode;
        
        /**
         * Generates the strips's node.
         * @param reinforcementsNode a reinforcements's node.
         */
        private StripsNode(ReinforcementsNode reinforcementsNode) { 
            this.reinforcementsNode = reinforcementsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("bandes");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Builds a new StripNode for the project's strip at that index, reading the project on
            // each call.
            return new StripNode(this, Project.getProject().getReinforcements(Strip.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getReinforcementCount(Strip.class);
        }
        
        @Override
        public TreeNode getParent() {
            return reinforcementsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            Strip[] strips = Project.getProject().getReinforcements(Strip.class);
            for (int i = 0; i < strips.length; i++) {
                // Matches by reference to the wrapped strip, casting without an instanceof check.
                if(((StripNode) node).getStrip() == strips[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getReinforcementCount(Strip.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            return Project.getProject().getReinforcementCount(Strip.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> stripsNode = new SmartList<TreeNode>();
            Strip[] strips = Project.getProject().getReinforcements(Strip.class);
                for (int i = 0; i < strips.length; i++) { 
                    stripsNode.add(new StripNode(this, strips[i]));
                }
            return Collections.enumeration(stripsNode);
        }
        
    }
    /**
     * Represents the node of a strut.
     */
    private static class StrutNode implements TreeNode {
        
         /** The strut's struts node. */
        private final StrutsNode strutsNode;
        
        /** The strut.*/
        private final Strut strut;
        
        /**
         * Gets the strut.
         * @return an strut.
         */
        private Strut getStrut() {
            return strut;
        }
        
        /**
         * Gets the struts node.
         * @return an strut's node.
         */
        private StrutsNode getStrutsNode() {
            return strutsNode;
        }
        
        
        /**
         * Generates the strut's node.
         * @param strutsNode a strut's node.
         * @param strut a strut.
         */
        private StrutNode(StrutsNode strutsNode, Strut strut) { 
            // Holds the strut and its parent group node; its text is the strut's name alone.
            this.strutsNode = strutsNode;
            this.strut = strut; 
        }
        
        @Override
        public String toString() {
            return strut.getName();
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            return null;
        }
        
        @Override
        public int getChildCount() {
            return 0;
        }
        
        @Override
        public TreeNode getParent() {
            return strutsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return false;
        }
        
        @Override
        public boolean isLeaf() {
            return true;
        }
        
        @Override
        public Enumeration children() {
            return new EmptyEnumeration();
        }
        
    }
    
    /**
     * Represents the node of the struts belonging to a stage.
     */
    private static class StrutsNode implements TreeNode {
        
        /** The stage's reinforcements node.*/
        private final ReinforcementsNode reinforcementsNode;
        
        /**
         * Generates the struts's node.
         * @param reinforcementsNode a reinforcements's node.
         */
        private StrutsNode(ReinforcementsNode reinforcementsNode) { 
            this.reinforcementsNode = reinforcementsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("butons");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Builds a new StrutNode for the project's strut at that index; an index out of range
            // throws from the array access.
            return new StrutNode(this, Project.getProject().getReinforcements(Strut.class)[childIndex]);
        }
        
        @Override
        public int getChildCount() {
            return Project.getProject().getReinforcementCount(Strut.class);
        }
        
        @Override
        public TreeNode getParent() {
            return reinforcementsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            Strut[] struts = Project.getProject().getReinforcements(Strut.class);
            for (int i = 0; i < struts.length; i++) {
                // Matches by reference to the wrapped strut, casting without an instanceof check.
                if(((StrutNode) node).getStrut() == struts[i]) {
                    return i;
                }
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return Project.getProject().getReinforcementCount(Strut.class) > 0;
        }
        
        @Override
        public boolean isLeaf() {
            return Project.getProject().getReinforcementCount(Strut.class) == 0;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> strutsNode = new SmartList<TreeNode>();
            Strut[] struts = Project.getProject().getReinforcements(Strut.class);
                for (int i = 0; i < struts.length; i++) { 
                    strutsNode.add(new StrutNode(this, struts[i]));
                }
            return Collections.enumeration(strutsNode);
        }
        
    }
    
    
    /**
     * Represents the node of the reinforcements belonging to a stage.
     */
    private static class ReinforcementsNode implements TreeNode {
        
        /** The stage's enable objects node.*/
        private final EnablingObjectsNode enablingObjectsNode;
        
        /**
         * Generates the reinforcements's node.
         * @param enablingObjectsNode an enable objects node.
         */
        private ReinforcementsNode(EnablingObjectsNode enablingObjectsNode) { 
            this.enablingObjectsNode = enablingObjectsNode;
        }
        
        @Override
        public String toString() {
            return Resource.getLabel("renforcements");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // Fixed slots in the same order the insert helpers keep: 0 nails, 1 anchors, 2 strips,
            // 3 struts. Any other index gives null.
            switch (childIndex) {
                case 0:
                    return new NailsNode(this);
                case 1:
                    return new AnchorsNode(this);
                case 2:
                    return new StripsNode(this);
                case 3:
                    return new StrutsNode(this);
                default:
                    return null;
            }
        }
        
        @Override
        public int getChildCount() {
            return 4;
        }
        
        @Override
        public TreeNode getParent() {
            return enablingObjectsNode;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            // Identifies the group by its class alone, returning -1 for anything that is not one
            // of the four group types.
            if(node instanceof NailsNode) {
                return 0;
            } else if(node instanceof AnchorsNode) {
                return 1;
            } else if(node instanceof StripsNode) {
                return 2;
            } else if(node instanceof StrutsNode) {
                return 3;
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return true;
        }
        
        @Override
        public boolean isLeaf() {
            return false;
        }
        
        @Override
        public Enumeration children() {
            SmartList<TreeNode> reinforcementsNode = new SmartList<TreeNode>();
            Nail[] nails = Project.getProject().getReinforcements(Nail.class);
            Anchor[] anchors = Project.getProject().getReinforcements(Anchor.class);
            Strip[] strips = Project.getProject().getReinforcements(Strip.class);
            Strut[] struts = Project.getProject().getReinforcements(Strut.class);
            for (int i = 0; i < nails.length; i++) { 
                    reinforcementsNode.add(new NailsNode(this));
                }
            for (int i = 0; i < anchors.length; i++) { 
                    reinforcementsNode.add(new AnchorsNode(this));
                }    
            for (int i = 0; i < strips.length; i++) {
                reinforcementsNode.add(new StripsNode(this));
            }
            for (int i = 0; i < struts.length; i++) {
                reinforcementsNode.add(new StrutsNode(this));
            }
            
            return Collections.enumeration(reinforcementsNode);
        }
        
    }
    
    /**
     * Represents the node of the enable objects' node belonging to a stage.
     */
    private static class EnablingObjectsNode implements TreeNode {
        
        @Override
        public String toString() {
            return Resource.getLabel("activation_surcharges_renforcements_couche");
        }
        
        @Override
        public TreeNode getChildAt(int childIndex) {
            // The root of this TreeNode set has no parent, and its three fixed children follow the
            // same order as top's groups: 0 polygons, 1 loads, 2 reinforcements. Any other index
            // gives null.
            switch (childIndex) {
                case 0:
                    return new PolygonsNode(this);
                 case 1:
                    return new LoadsNode(this);
                case 2:
                    return new ReinforcementsNode(this);
                default:
                    return null;
            }
        }
        
        @Override
        public int getChildCount() {
            return 3;
        }
        
        @Override
        public TreeNode getParent() {
            return null;
        }
        
        @Override
        public int getIndex(TreeNode node) {
            // Identifies a child group by its class, so any instance of the same type gets the
            // same index.
            if(node instanceof PolygonsNode) {
                return 0;
            } else if(node instanceof LoadsNode) {
                return 1;
            } else if(node instanceof ReinforcementsNode) {
                return 2;
            }
            return -1;
        }
        
        @Override
        public boolean getAllowsChildren() {
            return true;
        }
        
        @Override
        public boolean isLeaf() {
            return false;
        }
        
        @Override
        public Enumeration children() {
            // A fresh enumeration of three new group nodes in slot order; nothing is shared
            // between calls.
            SmartList<TreeNode> stageNodes = new SmartList<TreeNode>();
            stageNodes.add(new PolygonsNode(this));
            stageNodes.add(new LoadsNode(this));
            stageNodes.add(new ReinforcementsNode(this));
            return Collections.enumeration(stageNodes);
        }
        
    }
    
   

    @Override
    public boolean isCorrect() {
        // The panel counts as correct only while Tools.contains reports its stage among the
        // project's current stages.
        return Tools.contains(Project.getProject().getStages(), stage);
    }

}
