/*
 * Builds and refreshes the Swing property panel for a situation searched with manually placed
 * circular failure surfaces; its widgets are built only in the vertical display mode with a loaded
 * project. Each input field and combo box is bound to the Situation through a small source object
 * whose getters and setters read and write the situation directly, so edits go straight to it and
 * update() pulls values back. The grid always holds the search area, increments, angles, centre
 * counts, radius increments, limit abscissa and search type rows. displaySearchTypeInput swaps the
 * imposed passage point rows or the assigned soil layer rows in and out to match the chosen search
 * type. Error borders and tooltips come from matching the situation's check point messages against
 * known resource labels, and an application-wide key dispatcher wraps Tab focus back to the first
 * field.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.ImposedPassagePointModificationTool;
import com.obtevel.gui.tool.LimitEmergenceAbscissaModificationTool;
import com.obtevel.gui.tool.ManualSearchAreaModificationTool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.BlankableIntegerField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Property panel for one Situation: the constructor builds the widgets, displaySearchTypeInput and
 * clearLayout change which optional rows sit in the grid, and update and updateErrorBordersForAll
 * bring values and error marks back in line with the situation. The widgets kept as members are
 * the ones reached again after construction, by the refresh, the border updates, the focus wrap or
 * the layout swaps, or read by the anonymous sources and listeners.
 */
public class ManualCircularSurfacePropertyPanel extends PropertyPanel {

    /**
     * Right padding, in pixels, of the background-coloured matte borders that space each labelled
     * value pair; the Y increment pair writes the same 6 as a literal instead.
     */
    public static final int RIGHT_SPINNER_SPACEMENT = 6;
    /**
     * Grid holding every row of the panel; it is a field because displaySearchTypeInput,
     * clearLayout and update add, remove or revalidate its children after construction.
     */
    private JPanel meshLayoutMainPanel;
    private BlankableDoubleField incrementRayonField;
    private BlankableDoubleField abscisseLimiteField;
    /**
     * Choice of circular search type; its source drives displaySearchTypeInput, and the focus
     * dispatcher compares the focus owner with it.
     */
    private UndoableEnumComboBox<Situation.CircularSearchType> manCircularSearchTypeComboBox;
    private BlankableDoubleField pointPassageXField;
    /**
     * The passage point pair panels and button panel, like the soil layer panels below, are the
     * optional rows: displaySearchTypeInput and clearLayout add and remove them later, which is
     * why they are fields and not locals.
     */
    private JPanel jPanel_pointPassageX;
    private BlankableDoubleField pointPassageYField;
    private JPanel jPanel_pointPassageY;
    private JPanel jPanel_pointPassageButton;
    /**
     * Last focusable widget of the imposed passage point rows; a Tab press on it wraps focus to
     * startPointXField.
     */
    private JButton pointPassageButton;
    private JPanel coucheSolAffectePanel;
    private JPanel substratumPanel;
    private JPanel soilListPanel;
    /**
     * Radio pair sharing one ButtonGroup; displayAffectedSoilLayer selects one of them from the
     * situation, and ActionSoilLayerRadioButton turns a user choice back into situation state.
     */
    private JRadioButton substratumButton;
    private JRadioButton soilListButton;
    /**
     * Soil layer picker, enabled only while the soil list radio button is selected; its items are
     * the project's soil layers as passed at construction.
     */
    private UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;
    /**
     * Situation edited by this panel; every anonymous source reads this field at call time, so all
     * widgets write to the same object.
     */
    private Situation situation;
    private JPanel jPanel_coucheSolAffecteComboBox;
    private BlankableDoubleField startPointXField;
    private BlankableDoubleField startPointYField;
    private BlankableDoubleField incrementXField;
    private BlankableDoubleField incrementYField;
    private DoubleField angleHField;
    private DoubleField angleVField;
    private BlankableIntegerField nombreCentresXField;
    private BlankableIntegerField nombreCentresYField;
    private BlankableIntegerField nombreIncrementRayonField;
    /**
     * Wrapper panels around each checked field. Error borders are set on these wrappers and not on
     * the fields, so updateErrorBordersForAll can reset them to a plain background-coloured line
     * without touching the fields' own borders.
     */
    private JPanel startPointX_spinner_panel;
    private JPanel startPointY_spinner_panel;
    private JPanel incrementX_spinner_panel;
    private JPanel incrementY_spinner_panel;
    private JPanel nombre_centreX_spinner_jPanel;
    private JPanel nombre_centreY_spinner_jPanel;
    private JPanel nombreIncrementRayon_spinner_panel;
    private JPanel abscisse_limite_spinner_panel;
    private JPanel pointPassageY_spinner_panel;
    private JPanel pointPassageX_spinner_panel;
    private JPanel incrementRayon_spinner_panel;


    /**
     * Builds the widgets only when the main frame is in vertical display mode and the current
     * project's isNull is false; otherwise no content is added and the widget fields stay null.
     * The Tab key dispatcher at the end is registered in either case. Widgets are created in entry
     * order and chained with setNextComponent, then placed in the grid, and the optional rows for
     * the current search type are added before the soil layer state and error borders are applied.
     */
    public ManualCircularSurfacePropertyPanel(Situation situation) {
        this.situation = situation;
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE
                && !Project.getProject().isNull()) {

            // Outer panel carrying the manual failure surface title; it is given a new
            // SituationPropertyPanel on the same situation and receives the scroll pane at its
            // CENTER near the end of the build.
            JPanel manCircularSurfacePropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel(
                    "surface_rupture_manuelle_titre", "surface_rupture_manuelle"),
                    new SituationPropertyPanel(situation));
            // Grid of 9 by 18 cells; in the zones used below the second number is the row, rows 0
            // to 14 hold the fixed inputs and rows 15 to 17 are left for the inputs that depend on
            // the search type.
            this.meshLayoutMainPanel = new JPanel(new MeshLayout(9, 18));

            // The grid goes NORTH so it keeps its preferred height; the surface count label is
            // added to CENTER at the end of the build.
            JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(this.meshLayoutMainPanel, BorderLayout.NORTH);

            // Section title row for the search area start point; the same resource text is used as
            // label and tooltip.
            GUIFactory.PJLabel startPointLabel = GUIFactory.createLabel2(Resource.getLabel("zone_recherche"), Resource.getLabel("zone_recherche"));
            JPanel startPoint_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            startPoint_panel.add(startPointLabel);

            // start point X
            GUIFactory.PJLabel startPointX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("zone_recherche_x_m_tip"));
            // The source binds the field to the situation's start point X and to its entered flag,
            // which is what lets the field be blank. The range -1e100 to 1e100 with step 1 is
            // shared by every length field in this panel, and the last argument is the
            // modification label passed to the undoable field.
            this.startPointXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getStartPointX();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setStartPointX(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isStartPointXEntered(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setStartPointXEntered(entered); }
            },-1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_zone_recherche_x"));
            this.startPointXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // The field sits alone in a wrapper so the error border can go on the wrapper; see
            // updateErrorBordersForStartPoint.
            this.startPointX_spinner_panel = new JPanel(new BorderLayout());
            this.startPointX_spinner_panel.add(this.startPointXField, BorderLayout.CENTER);
            JPanel jPanel_startPointX = new JPanel(new BorderLayout(2, 0));
            jPanel_startPointX.setPreferredSize(new Dimension(5, getHeight()));
            // Matte borders painted in the background colour act as padding: 3 pixels left of the
            // label and RIGHT_SPINNER_SPACEMENT right of the field, while BorderLayout(2, 0)
            // leaves a 2 pixel gap between label and field.
            jPanel_startPointX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            jPanel_startPointX.add(this.startPointX_spinner_panel, BorderLayout.CENTER);
            // The label sits WEST and the wrapper CENTER, so the field takes whatever width the
            // label leaves.
            jPanel_startPointX.add(startPointX, BorderLayout.WEST);

            // start point Y
            GUIFactory.PJLabel startPointY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("zone_recherche_y_m_tip"));
            this.startPointYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getStartPointY();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setStartPointY(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isStartPointYEntered(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setStartPointYEntered(entered); }
            },-1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_zone_recherche_y"));
            // setNextComponent chains the fields in entry order: start X, start Y, increment X and
            // Y, angles H and V, centre counts X and Y, radius increment, radius increment count,
            // limit abscissa, then the search type combo.
            this.startPointXField.setNextComponent(this.startPointYField);
            this.startPointYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.startPointY_spinner_panel = new JPanel(new BorderLayout());
            this.startPointY_spinner_panel.add(this.startPointYField);
            JPanel jPanel_startPointY = new JPanel(new BorderLayout(2, 0));
            jPanel_startPointY.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_startPointY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            jPanel_startPointY.add(this.startPointY_spinner_panel, BorderLayout.CENTER);
            jPanel_startPointY.add(startPointY, BorderLayout.WEST);

            // start point button
            JPanel jPanel_startPointButton = new JPanel(new BorderLayout());
            // Pick button made by GUIFactory.createButton from a null text, an icon, the shared
            // tooltip and a 30 by 14 size.
            JButton startPointButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_manual_search_area_icon.png"}),Resource.getLabel("definir_coordonnees_sur_dessin"),new Dimension(30, 14));
            startPointButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Selecting ManualSearchAreaModificationTool in the menu panel lets the search
                    // area be set on the drawing instead of typed.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ManualSearchAreaModificationTool.class);
                }
            });
            jPanel_startPointButton.add(startPointButton, BorderLayout.WEST);

            // increment label
            GUIFactory.PJLabel incrementLabel = GUIFactory.createLabel2(Resource.getLabel("increment"), Resource.getLabel("increment"));
            JPanel increment_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            increment_panel.add(incrementLabel);

            // increment X
            GUIFactory.PJLabel incrementX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                                                                    Resource.getLabel("increment_xm_tip"));
            // The increment fields use the situation's enabled flags as their entered state, where
            // the start point fields use entered flags.
            this.incrementXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getXIncrement();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setXIncrement(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isXIncrementEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setXIncrementEnabled(entered); }
            },-1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_x"));
            this.startPointYField.setNextComponent(this.incrementXField);
            this.incrementXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.incrementX_spinner_panel = new JPanel(new BorderLayout());
            this.incrementX_spinner_panel.add(this.incrementXField, BorderLayout.CENTER);
            JPanel jPanel_incrementX = new JPanel(new BorderLayout(2, 0));
            jPanel_incrementX.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_incrementX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            jPanel_incrementX.add(this.incrementX_spinner_panel, BorderLayout.CENTER);
            jPanel_incrementX.add(incrementX, BorderLayout.WEST);

            // increment Y
            GUIFactory.PJLabel incrementY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("increment_ym_tip"));
            this.incrementYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getYIncrement();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setYIncrement(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isYIncrementEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setYIncrementEnabled(entered); }
            },-1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_y"));
            this.incrementXField.setNextComponent(this.incrementYField);
            this.incrementYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.incrementY_spinner_panel = new JPanel(new BorderLayout());
            this.incrementY_spinner_panel.add(this.incrementYField, BorderLayout.CENTER);
            JPanel jPanel_incrementY = new JPanel(new BorderLayout(2, 0));
            jPanel_incrementY.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_incrementY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, getBackground()));
            jPanel_incrementY.add(this.incrementY_spinner_panel, BorderLayout.CENTER);
            jPanel_incrementY.add(incrementY, BorderLayout.WEST);

            // angle label
            GUIFactory.PJLabel angleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_par_verticale_horizontale"), Resource.getLabel("angle_par_verticale_horizontale"));
            JPanel angle_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            angle_panel.add(angleLabel);

            // Angle H
            GUIFactory.PJLabel angleH = GUIFactory.createLabel2(Resource.getLabel("h_unite", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}),
                    Resource.getLabel("angle_h_unite_tip"));
            // Angles use DoubleField, whose source has no entered flag; they have no wrapper panel
            // and updateErrorBordersForAll never marks them. The formatter is taken from
            // ProjectPropertyPanel here and from PropertyPanel for the V angle.
            this.angleHField = new DoubleField(new DoubleField.DoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongX();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongX(value); }
            },-1e100, 1e100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_h"));
            this.incrementYField.setNextComponent(this.angleHField);
            this.angleHField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            JPanel jPanel_angleH = new JPanel(new BorderLayout(2, 0));
            jPanel_angleH.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_angleH.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 6, getBackground()));
            jPanel_angleH.add(this.angleHField, BorderLayout.CENTER);
            jPanel_angleH.add(angleH, BorderLayout.WEST);

            // Angle V
            GUIFactory.PJLabel angleV = GUIFactory.createLabel2(Resource.getLabel("v_unite", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}),
                    Resource.getLabel("angle_v_unite_tip"));
            this.angleVField = new DoubleField(new DoubleField.DoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongY();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongY(value); }
            },-1e100, 1e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_v"));
            this.angleHField.setNextComponent(this.angleVField);
            this.angleVField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            JPanel jPanel_angleV = new JPanel(new BorderLayout(2, 0));
            jPanel_angleV.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_angleV.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 6, getBackground()));
            jPanel_angleV.add(this.angleVField, BorderLayout.CENTER);
            jPanel_angleV.add(angleV, BorderLayout.WEST);

            // Nombre_centre label
            GUIFactory.PJLabel nombre_centreLabel = GUIFactory.createLabel2(Resource.getLabel("nombre_centre"), Resource.getLabel("nombre_centre"));
            JPanel nombre_centre_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            nombre_centre_panel.add(nombre_centreLabel);

            // Nombre_centre X
            GUIFactory.PJLabel nombre_centreX = GUIFactory.createLabel2("X", Resource.getLabel("nombre_centre_x_tip"));
            // The single-letter axis label gets its own padding, 5 left and 8 right, inside the
            // pair panel's 8 pixel left padding.
            nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 8, getBackground()));
            this.nombre_centreX_spinner_jPanel = new JPanel(new BorderLayout());
            // Centre counts are integer fields given the range 0 to Integer.MAX_VALUE, with the
            // situation's enabled flag as their entered state.
            this.nombreCentresXField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
                public int getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getXCentersCount();}
                public void setValue(int value) {ManualCircularSurfacePropertyPanel.this.situation.setXCentersCount(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isXCentersCountEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setXCentersCountEnabled(entered); }
            },0, Integer.MAX_VALUE,Resource.getLabel("modification_nombre_centre_x"));
            this.angleVField.setNextComponent(this.nombreCentresXField);
            this.nombreCentresXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.nombre_centreX_spinner_jPanel.add(this.nombreCentresXField, BorderLayout.CENTER);
            JPanel jPanel_nombre_centreX = new JPanel(new BorderLayout(2, 0));
            jPanel_nombre_centreX.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 8, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            jPanel_nombre_centreX.add(this.nombre_centreX_spinner_jPanel,BorderLayout.CENTER);
            jPanel_nombre_centreX.add(nombre_centreX, BorderLayout.WEST);

            // Nombre_centre Y
            GUIFactory.PJLabel nombre_centreY = GUIFactory.createLabel2("Y", Resource.getLabel("nombre_centre_y_tip"));
            nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 8, getBackground()));
            this.nombre_centreY_spinner_jPanel = new JPanel(new BorderLayout());
            this.nombreCentresYField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
                public int getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getYCentersCount();}
                public void setValue(int value) {ManualCircularSurfacePropertyPanel.this.situation.setYCentersCount(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isYCentersCountEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setYCentersCountEnabled(entered); }
            }, 0, Integer.MAX_VALUE,Resource.getLabel("modification_nombre_centre_y"));
            this.nombreCentresXField.setNextComponent(this.nombreCentresYField);
            this.nombreCentresYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.nombre_centreY_spinner_jPanel.add(this.nombreCentresYField, BorderLayout.CENTER);
            JPanel jPanel_nombre_centreY = new JPanel(new BorderLayout(2, 0));
            jPanel_nombre_centreY.setPreferredSize(new Dimension(5, getHeight()));
            jPanel_nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 8, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            jPanel_nombre_centreY.add(this.nombre_centreY_spinner_jPanel,BorderLayout.CENTER);
            jPanel_nombre_centreY.add(nombre_centreY, BorderLayout.WEST);

            // increment_rayon
            GUIFactory.PJLabel incrementRayon_label = GUIFactory.createLabel2(Resource.getLabel("increment_rayon", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("increment_rayon_tip"));
            JPanel incrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            incrementRayon_panel.add(incrementRayon_label);

            // Radius increment, bound to getIncrementOnRadius and its enabled flag; unlike the
            // pairs above, its label panel and wrapper go straight into separate grid cells of row
            // 9 with no padded pair panel.
            this.incrementRayonField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getIncrementOnRadius();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadius(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isIncrementOnRadiusEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusEnabled(entered); }
            }, -1e100, 1e100, 1, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_rayon_circulaire_manuelle"));
            this.nombreCentresYField.setNextComponent(this.incrementRayonField);
            this.incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.incrementRayon_spinner_panel = new JPanel(new BorderLayout());
            this.incrementRayon_spinner_panel.add(this.incrementRayonField, BorderLayout.CENTER);
            this.incrementRayon_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

            // increment_rayon_nombre
            GUIFactory.PJLabel nombreIncrementRayon_label = GUIFactory.createLabel2(Resource.getLabel("nombre_increment_rayon", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("nombre_increment_rayon_tip", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}));
            JPanel nombreIncrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            nombreIncrementRayon_panel.add(nombreIncrementRayon_label);

            // The radius increment count is given the full int range, Integer.MIN_VALUE to
            // Integer.MAX_VALUE, unlike the centre counts that start at 0; a check point carrying
            // nombre_increments_egal_zero_erreur is mapped onto this field by
            // updateErrorBordersForAll.
            this.nombreIncrementRayonField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
                public int getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getIncrementsOnRadiusCount();}
                public void setValue(int value) {ManualCircularSurfacePropertyPanel.this.situation.setIncrementsOnRadiusCount(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isIncrementsOnRadiusCountEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setIncrementsOnRadiusCountEnabled(entered); }
            }, Integer.MIN_VALUE, Integer.MAX_VALUE,Resource.getLabel("modification_nombre_increment_rayon"));
            this.incrementRayonField.setNextComponent(this.nombreIncrementRayonField);
            this.nombreIncrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.nombreIncrementRayon_spinner_panel = new JPanel(new BorderLayout());
            this.nombreIncrementRayon_spinner_panel.add(this.nombreIncrementRayonField, BorderLayout.CENTER);
            this.nombreIncrementRayon_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

            // limit emergence
            GUIFactory.PJLabel abscisse_limite_label = GUIFactory.createLabel2(Resource.getLabel("abscisse_limite", new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("abscisse_limite_tip"));
            // The limit abscissa label substitutes the length unit for a %u placeholder, where the
            // other length labels use %m.
            JPanel abscisse_limite_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            abscisse_limite_panel.add(abscisse_limite_label);

            // Limit emergence abscissa with its enabled flag; three different check messages (not
            // entered, below xmin, above xmax) all mark this one field.
            this.abscisseLimiteField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getLimitEmergenceAbscissa();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissa(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isLimitEmergenceAbscissaEnabled(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissaEnabled(entered); }
            }, -1e100, 1e100, 1, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_abscisse_limite_circulaire_manuelle"));
            this.nombreIncrementRayonField.setNextComponent(this.abscisseLimiteField);
            this.abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.abscisse_limite_spinner_panel = new JPanel(new BorderLayout());
            this.abscisse_limite_spinner_panel.add(this.abscisseLimiteField, BorderLayout.CENTER);
            this.abscisse_limite_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));
            // Built as a plain JButton rather than through GUIFactory.createButton, so icon,
            // tooltip and sizes are set one by one, with the maximum size pinned to the same 30 by
            // 14 as the preferred size.
            JButton abscisse_limite_button = new JButton(Image.getIcon(new String[]{"modify_limit_emergence_abscissa_icon.png"}));
            abscisse_limite_button.setToolTipText(Resource.getLabel("definir_coordonnees_sur_dessin"));
            abscisse_limite_button.setPreferredSize(new Dimension(30, 14));
            abscisse_limite_button.setMaximumSize(new Dimension(30, 14));
            abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // Selecting LimitEmergenceAbscissaModificationTool lets the limit abscissa be picked
            // on the drawing.
            abscisse_limite_button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getMenuPanel()
                            .setSelectedTool(LimitEmergenceAbscissaModificationTool.class);
                }
            });


            // circular search type
            GUIFactory.PJLabel manCircularSearchType_label = GUIFactory.createLabel2(Resource.getLabel("type_recherche"), Resource.getLabel("type_recherche"));
            JPanel autoCircularSearchType_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            autoCircularSearchType_panel.add(manCircularSearchType_label);

            // The enum combo takes its items from Situation.CircularSearchType.class. Its source
            // setValue is the path by which a choice is written: it updates the tooltip, stores
            // the type on the situation, then calls displaySearchTypeInput, so the optional rows
            // follow the new type at once.
            this.manCircularSearchTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComboBox.EnumSource<Situation.CircularSearchType>() {
                public Situation.CircularSearchType getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getCircularSearchType();}
                public void setValue(Situation.CircularSearchType value) {
                    // A null value keeps the previous tooltip.
                    if(value != null)
                        ManualCircularSurfacePropertyPanel.this.manCircularSearchTypeComboBox.setToolTipText(value.toString());
                    ManualCircularSurfacePropertyPanel.this.situation.setCircularSearchType(value);
                    // Called after the situation is updated and with the same value, so the shown
                    // rows and the stored type agree.
                    ManualCircularSurfacePropertyPanel.this.displaySearchTypeInput(value);
                }
            }, Situation.CircularSearchType.class, Resource.getLabel("modification_type_recherche_circulaire_manuelle"));
            this.abscisseLimiteField.setNextComponent(this.manCircularSearchTypeComboBox);
            this.manCircularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // Initial tooltip is the toString of the situation's current type, matching what
            // setValue sets on later changes.
            this.manCircularSearchTypeComboBox.setToolTipText(situation.getCircularSearchType().toString());
            // ComboBoxToolTipRenderer wraps the combo's existing renderer rather than replacing
            // it.
            this.manCircularSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(this.manCircularSearchTypeComboBox.getRenderer()));

            JPanel autoCircularSearchTypeComboBox_panel = new JPanel(new BorderLayout());
            autoCircularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
            autoCircularSearchTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));

            autoCircularSearchTypeComboBox_panel.add(this.manCircularSearchTypeComboBox, BorderLayout.CENTER);


            // Point de passage X
            GUIFactory.PJLabel pointPassageX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("point_passage_impose_x_m_tip"));

            pointPassageXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointX();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointX(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointXEntered(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointXEntered(entered); }
            }, -1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_x_circulaire_manuelle"));
            this.pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.pointPassageX_spinner_panel = new JPanel(new BorderLayout());
            this.pointPassageX_spinner_panel.add(this.pointPassageXField, BorderLayout.CENTER);
            this.jPanel_pointPassageX = new JPanel(new BorderLayout(2, 0));
            this.jPanel_pointPassageX.setPreferredSize(new Dimension(40, getHeight()));
            this.jPanel_pointPassageX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            this.jPanel_pointPassageX.add(this.pointPassageX_spinner_panel, BorderLayout.CENTER);
            this.jPanel_pointPassageX.add(pointPassageX, BorderLayout.WEST);

            // Point de passage Y
            GUIFactory.PJLabel pointPassageY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}),
                    Resource.getLabel("point_passage_impose_y_m_tip"));

            this.pointPassageYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                public double getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointY();}
                public void setValue(double value) {ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointY(value); }
                public boolean isEntered() {return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointYEntered(); }
                public void setEntered(boolean entered) {ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointYEntered(entered); }
            }, -1e100, 1e100, 1,METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_y_circulaire_manuelle"));
            // The passage point fields form their own two-field chain, X then Y.
            this.pointPassageXField.setNextComponent(this.pointPassageYField);
            this.pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.pointPassageY_spinner_panel = new JPanel(new BorderLayout());
            this.pointPassageY_spinner_panel.add(this.pointPassageYField, BorderLayout.CENTER);
            this.jPanel_pointPassageY = new JPanel(new BorderLayout(2, 0));
            this.jPanel_pointPassageY.setPreferredSize(new Dimension(40, getHeight()));
            this.jPanel_pointPassageY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, RIGHT_SPINNER_SPACEMENT, getBackground()));
            this.jPanel_pointPassageY.add(this.pointPassageY_spinner_panel, BorderLayout.CENTER);
            this.jPanel_pointPassageY.add(pointPassageY, BorderLayout.WEST);

            // Point de passage button
            this.jPanel_pointPassageButton = new JPanel(new BorderLayout());
            // Last widget of the imposed passage point rows; the key dispatcher watches for Tab on
            // it.
            pointPassageButton = GUIFactory.createButton(null,Image.getIcon(new String[]{"modify_imposed_passage_point_icon.png"}),Resource.getLabel("definir_coordonnees_sur_dessin"),new Dimension(30,14));
            pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // Selecting ImposedPassagePointModificationTool lets the passage point be picked on
            // the drawing.
            pointPassageButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ImposedPassagePointModificationTool.class);
                }
            });
            this.jPanel_pointPassageButton.add(pointPassageButton, BorderLayout.WEST);

            // assigned soil layer
            GUIFactory.PJLabel coucheSolAffecte = GUIFactory.createLabel2(Resource.getLabel("couche_sol_affecte"), Resource.getLabel("couche_sol_affecte_tip"));
            this.coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.coucheSolAffectePanel.add(coucheSolAffecte);

            // substratum or soil list choice
            ButtonGroup group = new ButtonGroup();
            // Each radio button gets its own BorderLayout panel so displaySearchTypeInput can
            // place them on separate rows, 15 and 16.
            this.substratumPanel = new JPanel(new BorderLayout());
            this.soilListPanel = new JPanel(new BorderLayout());
            // Both buttons receive the same ButtonGroup, so selecting one deselects the other.
            this.substratumButton = GUIFactory.createRadioButton(this, group, "substratum", null, null);
            this.substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            this.soilListButton = GUIFactory.createRadioButton(this, group, "choisir_couche_sol", null, null);
            this.soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // One listener instance serves both buttons; it reads both buttons' state and not the
            // event source, so which one fired makes no difference.
            ActionSoilLayerRadioButton action = new ActionSoilLayerRadioButton();
            this.substratumButton.addActionListener(action);
            this.soilListButton.addActionListener(action);
            this.substratumPanel.add(this.substratumButton, BorderLayout.WEST);
            this.soilListPanel.add(this.soilListButton, BorderLayout.WEST);

            // The source writes the picked layer to the situation and, for a non-null layer, shows
            // its name as the combo's tooltip.
            this.coucheSolAffecteComboBox = new UndoableComboBox<SoilLayer>(new UndoableComboBox.ObjectSource<SoilLayer>() {
                public SoilLayer getValue() {return ManualCircularSurfacePropertyPanel.this.situation.getAssignedSoilLayer();}
                public void setValue(SoilLayer value) {
                    if (value != null)
                        ManualCircularSurfacePropertyPanel.this
                                .coucheSolAffecteComboBox.setToolTipText(value.getName());
                    ManualCircularSurfacePropertyPanel.this.situation.setAssignedSoilLayer(value);
                }
            }, Project.getProject().getSoilLayers(), Resource.getLabel("modification_couche_sol_affecte_circulaire_manuelle"));
            this.coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
            // SoilLayerListRenderer from SoilLayerPropertyPanel wraps the default renderer to draw
            // the layer items.
            this.coucheSolAffecteComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(this.coucheSolAffecteComboBox.getRenderer()));
            this.jPanel_coucheSolAffecteComboBox = new JPanel(new BorderLayout());
            this.jPanel_coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, getHeight()));
            this.jPanel_coucheSolAffecteComboBox.add(this.coucheSolAffecteComboBox, BorderLayout.CENTER);


            // Fixed rows: title rows span all nine columns, X values start at column 2 and Y
            // values at column 5, each three wide, and pick buttons sit in column 8; separators
            // fill rows 8, 11 and 13.
            this.meshLayoutMainPanel.add(startPoint_panel, new MeshLayout.MeshZone(0, 0, 9, 1));
            this.meshLayoutMainPanel.add(jPanel_startPointX, new MeshLayout.MeshZone(2, 1, 3, 1));
            this.meshLayoutMainPanel.add(jPanel_startPointY, new MeshLayout.MeshZone(5, 1, 3, 1));
            this.meshLayoutMainPanel.add(jPanel_startPointButton, new MeshLayout.MeshZone(8, 1, 1, 1));
            this.meshLayoutMainPanel.add(increment_panel, new MeshLayout.MeshZone(0, 2, 9, 1));
            this.meshLayoutMainPanel.add(jPanel_incrementX, new MeshLayout.MeshZone(2, 3, 3, 1));
            this.meshLayoutMainPanel.add(jPanel_incrementY, new MeshLayout.MeshZone(5, 3, 3, 1));
            this.meshLayoutMainPanel.add(angle_panel, new MeshLayout.MeshZone(0, 4, 9, 1));
            this.meshLayoutMainPanel.add(jPanel_angleH, new MeshLayout.MeshZone(2, 5, 3, 1));
            this.meshLayoutMainPanel.add(jPanel_angleV, new MeshLayout.MeshZone(5, 5, 3, 1));
            this.meshLayoutMainPanel.add(nombre_centre_panel, new MeshLayout.MeshZone(0, 6, 9, 1));
            this.meshLayoutMainPanel.add(jPanel_nombre_centreX, new MeshLayout.MeshZone(2, 7, 3, 1));
            this.meshLayoutMainPanel.add(jPanel_nombre_centreY, new MeshLayout.MeshZone(5, 7, 3, 1));
            this.meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 8, 9, 1));
            this.meshLayoutMainPanel.add(incrementRayon_panel, new MeshLayout.MeshZone(0, 9, 4, 1));
            this.meshLayoutMainPanel.add(this.incrementRayon_spinner_panel, new MeshLayout.MeshZone(4, 9, 2, 1));
            this.meshLayoutMainPanel.add(nombreIncrementRayon_panel, new MeshLayout.MeshZone(0, 10, 4, 1));
            this.meshLayoutMainPanel.add(this.nombreIncrementRayon_spinner_panel, new MeshLayout.MeshZone(4, 10, 2, 1));
            this.meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 9, 1));
            this.meshLayoutMainPanel.add(abscisse_limite_panel, new MeshLayout.MeshZone(0, 12, 4, 1));
            this.meshLayoutMainPanel.add(this.abscisse_limite_spinner_panel, new MeshLayout.MeshZone(4, 12, 2, 1));
            this.meshLayoutMainPanel.add(abscisse_limite_button, new MeshLayout.MeshZone(6, 12, 1, 1));
            this.meshLayoutMainPanel.add(autoCircularSearchType_panel, new MeshLayout.MeshZone(0, 14, 3, 1));
            this.meshLayoutMainPanel.add(autoCircularSearchTypeComboBox_panel, new MeshLayout.MeshZone(3, 14, 6, 1));
            this.meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 13, 9, 1));

            // Adds the optional rows for the type the combo shows at startup; after this the
            // combo's source keeps them in step with later choices.
            displaySearchTypeInput((Situation.CircularSearchType) this.manCircularSearchTypeComboBox.getSelectedItem2());
            JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
            jScrollPane.setBorder(null);
            // The titled grey border belongs to this panel and frames the back-button panel added
            // next.
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
            manCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);
            add(manCircularSurfacePropPanel);
            // Sets the radio buttons and combo enablement from the situation before the error
            // borders are computed.
            displayAffectedSoilLayer();
            // Runs at the end of the build so the first view already shows any failing checks.
            updateErrorBordersForAll();
            // The label reads its text from a ReadOnlyLabelModel that builds it from the
            // situation's current potential failure surface count each time getText is called,
            // e.g. the resource label followed by " : 12" for a count of 12.
            GUIFactory.PJLabel countLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
                public String getText() {
                    return Resource.getLabel("nombre_surfaces_susceptibles")
                            + " : " + ManualCircularSurfacePropertyPanel.this.situation.getPotentialFailureSurfaceCount();
                }
            });
            countLabel.setVerticalAlignment(SwingConstants.TOP);
            countLabel.setPreferredSize(new Dimension(320, 20));
            countLabel.setMinimumSize(new Dimension(320, 20));
            JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            jPanel.add(countLabel);
            countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
            countLabel.setForeground(Color.GRAY);
            mainPanel.add(jPanel, BorderLayout.CENTER);
        }


        // Tab on the last visible component cycles focus back to the start point X field
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

            // Called by the current KeyboardFocusManager for every key event in the application,
            // not only those in this panel, so each branch checks the focus owner first. Returning
            // true consumes the event and stops the normal focus traversal; returning false passes
            // it on.
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Once the current project differs from project, the dispatcher removes itself on
                // the first key event it sees and passes that event on; until then it stays
                // registered.
                if (project != Project.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Any key with Shift held, including Shift+Tab, is left to normal handling, so
                // backward traversal is untouched.
                if (e.isShiftDown())
                    return false;
                // Only the KEY_PRESSED event of Tab is handled; the KEY_TYPED and KEY_RELEASED
                // events that follow pass through.
                if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                    // With the imposed passage point rows shown, the pick button is the last
                    // widget, so Tab from it wraps to the first field.
                    if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == ManualCircularSurfacePropertyPanel.this.pointPassageButton) {
                        ManualCircularSurfacePropertyPanel.this.startPointXField.requestFocusInWindow();
                        return true;
                    }
                    else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == ManualCircularSurfacePropertyPanel.this.soilListButton &&
                            !ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox.isEnabled()) {
                        // While the combo is disabled, that is while substratum is chosen, it
                        // cannot take focus, so the soil list radio button is the last stop and
                        // Tab from it wraps.
                        ManualCircularSurfacePropertyPanel.this.startPointXField.requestFocusInWindow();
                        return true;
                    }
                    else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox) {
                        // While the combo is enabled it is the last stop of the soil layer rows.
                        ManualCircularSurfacePropertyPanel.this.startPointXField.requestFocusInWindow();
                        return true;
                    }
                    else if(ManualCircularSurfacePropertyPanel.this.situation.getCircularSearchType()
                                                    == Situation.CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE
                            && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() ==
                                ManualCircularSurfacePropertyPanel.this.manCircularSearchTypeComboBox) {
                        // FIRST_CIRCLE_INTERCEPTING_THE_SLOPE shows no optional rows, so the
                        // search type combo is the last widget; the type is read from the
                        // situation, not from the combo.
                        ManualCircularSurfacePropertyPanel.this.startPointXField.requestFocusInWindow();
                        return true;
                    }
                }
                // Every other key or focus owner falls through to normal handling.
                return false;
            }
        });

    }


    /**
     * Brings the radio buttons and combo in line with the situation: when substratum is assigned
     * the combo is disabled and the substratum button selected, otherwise the combo is enabled and
     * the soil list button selected. The tooltip becomes the assigned layer's name when there is
     * one; a null layer leaves the previous tooltip.
     */
    private void displayAffectedSoilLayer() {
        if (situation.getAssignedSoilLayer() != null)
            this.coucheSolAffecteComboBox.setToolTipText(situation.getAssignedSoilLayer().getName());
        if (situation.isSubstratumAssigned()) {
            this.coucheSolAffecteComboBox.setEnabled(false);
            this.substratumButton.setSelected(true);
        } else {
            this.coucheSolAffecteComboBox.setEnabled(true);
            this.soilListButton.setSelected(true);
        }

    }

    /**
     * Recomputes every error mark from scratch: first each checked widget's wrapper gets a
     * one-pixel background-coloured line and its tooltip is cleared, then each check point from
     * getCheckPointsToCheck is matched by message and routed to the widgets it concerns. The reset
     * must come first, or marks from checks that have since passed would stay. The angle fields
     * and the search type combo are never marked.
     */
    private void updateErrorBordersForAll() {

        this.startPointX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.startPointXField.setToolTipText(null);
        this.startPointY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.startPointYField.setToolTipText(null);
        this.incrementX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.incrementXField.setToolTipText(null);
        this.incrementY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.incrementYField.setToolTipText(null);
        this.nombre_centreX_spinner_jPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.nombreCentresXField.setToolTipText(null);
        this.nombre_centreY_spinner_jPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.nombreCentresYField.setToolTipText(null);
        this.nombreIncrementRayon_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.nombreIncrementRayonField.setToolTipText(null);
        this.incrementRayon_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.incrementRayonField.setToolTipText(null);
        this.abscisse_limite_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.abscisseLimiteField.setToolTipText(null);
        this.pointPassageX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.pointPassageXField.setToolTipText(null);
        this.pointPassageY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.pointPassageYField.setToolTipText(null);
        this.jPanel_coucheSolAffecteComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        this.coucheSolAffecteComboBox.setToolTipText(null);

        // Messages are compared with Resource.getLabel results for known keys, so a check is
        // recognised only when its message equals that localised text exactly; check points with
        // any other message are skipped here. Several messages can map to one field, e.g. the
        // not-entered, below-xmin and above-xmax messages all mark the limit abscissa.
        for (Checkable.CheckPoint checkPoint : this.situation.getCheckPointsToCheck()) {
            if (checkPoint.getMessage().equals(Resource.getLabel("zone_recherche_pas_saisie_erreur")))
                updateErrorBordersForStartPoint(checkPoint, checkPoint.getMessage());
            else if (checkPoint.getMessage().equals(Resource.getLabel("increment_x_pas_saisie_erreur")))
                updateErrorBordersForXIncrement(checkPoint, checkPoint.getMessage());
            else if (checkPoint.getMessage().equals(Resource.getLabel("increment_y_pas_saisie_erreur")))
                updateErrorBordersForYIncrement(checkPoint, checkPoint.getMessage());
            else if (checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_x_pas_encore_saisie_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_x_null_erreur"))) {
                updateErrorBordersForXCentersCount(checkPoint, checkPoint.getMessage());
            } else if (checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_y_pas_encore_saisie_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_y_null_erreur"))) {
                updateErrorBordersForYCentersCount(checkPoint, checkPoint.getMessage());
            } else if (checkPoint.getMessage().equals(Resource.getLabel("nombre_increment_pas_saisi_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("nombre_increments_egal_zero_erreur"))) {
                updateErrorBordersForIncrementsOnRadiusCount(checkPoint, checkPoint.getMessage());
            } else if (checkPoint.getMessage().equals(Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur")))
                updateErrorBordersForIncrementsOnRadius(checkPoint, checkPoint.getMessage());
            else if (checkPoint.getMessage().equals(Resource.getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_inferieur_xmin_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur")))
                updateErrorBordersForLimitEmergenceAbscissa(checkPoint, checkPoint.getMessage());
            else if (checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_inferieur_xmin_erreur"))
                    || checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_superieur_xmax_erreur"))) {
                        updateErrorBordersForImposedPassagePoint(checkPoint, checkPoint.getMessage());
            } else if (checkPoint.getMessage().equals(Resource.getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur"))) {
                updateErrorBordersForAssignedSoilLayer(checkPoint, checkPoint.getMessage());
            }
        }

    }

    /**
     * The start point has a single not-entered message covering both coordinates, so both the X
     * and Y wrappers and tooltips are marked.
     */
    private void updateErrorBordersForStartPoint(Checkable.CheckPoint checkPoint, String message) {
        this.startPointX_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.startPointXField.setToolTipText(message);
        this.startPointY_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.startPointYField.setToolTipText(message);
    }

    /**
     * Each single-field helper from here on sets the check point's notification border on the
     * field's wrapper and the message as the field's tooltip.
     */
    private void updateErrorBordersForXIncrement(Checkable.CheckPoint checkPoint, String message) {
        this.incrementX_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.incrementXField.setToolTipText(message);
    }

    private void updateErrorBordersForYIncrement(Checkable.CheckPoint checkPoint, String message) {
        this.incrementY_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.incrementYField.setToolTipText(message);
    }

    private void updateErrorBordersForXCentersCount(Checkable.CheckPoint checkPoint, String message) {
        this.nombre_centreX_spinner_jPanel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.nombreCentresXField.setToolTipText(message);
    }

    private void updateErrorBordersForYCentersCount(Checkable.CheckPoint checkPoint, String message) {
        this.nombre_centreY_spinner_jPanel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.nombreCentresYField.setToolTipText(message);
    }

    private void updateErrorBordersForIncrementsOnRadiusCount(Checkable.CheckPoint checkPoint, String message) {
        this.nombreIncrementRayon_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.nombreIncrementRayonField.setToolTipText(message);
    }

    private void updateErrorBordersForIncrementsOnRadius(Checkable.CheckPoint checkPoint, String message) {
        this.incrementRayon_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.incrementRayonField.setToolTipText(message);
    }

    private void updateErrorBordersForLimitEmergenceAbscissa(Checkable.CheckPoint checkPoint, String message) {
        this.abscisse_limite_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.abscisseLimiteField.setToolTipText(message);
    }

    /**
     * For the not-entered message both X and Y are marked; the xmin and xmax messages mark the X
     * field alone.
     */
    private void updateErrorBordersForImposedPassagePoint(Checkable.CheckPoint checkPoint, String message) {
        if (message.equals(Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur"))) {
            this.pointPassageY_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
            this.pointPassageYField.setToolTipText(message);
        }
        this.pointPassageX_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.pointPassageXField.setToolTipText(message);
    }

    /**
     * The border goes on the combo's wrapper panel, which is in the grid only for the
     * tangent-to-soil-layer search type.
     */
    private void updateErrorBordersForAssignedSoilLayer(Checkable.CheckPoint checkPoint, String message) {
        this.jPanel_coucheSolAffecteComboBox.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        this.coucheSolAffecteComboBox.setToolTipText(message);
    }

    /**
     * Returns true only when this panel's situation, compared by identity, still belongs to a
     * stage of the current project; e.g. once the situation is removed from its stage, or another
     * project becomes current, it returns false. The loops stop at the first match.
     */
    public boolean isCorrect() {
        for (Stage stage : Project.getProject().getStages())
            for (Situation stageSituation : stage.getSituations())
                if (stageSituation == this.situation)    return true;
        return false;
    }

    /**
     * Shared by the substratum and soil list radio buttons; keeps the combo's enabled state, the
     * situation's assigned layer and its substratum flag in step with the radio selection.
     */
    private class ActionSoilLayerRadioButton implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // The combo is usable only while the soil list button is selected.
            ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox.setEnabled(ManualCircularSurfacePropertyPanel.this.soilListButton.isSelected());
            // When the soil list is chosen, the layer the combo already shows is assigned to the
            // situation without a new pick; a null selection assigns nothing. When substratum is
            // chosen, the assigned layer is left as it was.
            if (ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox.isEnabled() && ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox.getSelectedItem2() != null)
                ManualCircularSurfacePropertyPanel.this.situation.setAssignedSoilLayer((SoilLayer) ManualCircularSurfacePropertyPanel.this.coucheSolAffecteComboBox.getSelectedItem2() );
            // The substratum flag is set after the layer, from the substratum button's state.
            ManualCircularSurfacePropertyPanel.this.situation.setSubstratumAssigned(ManualCircularSurfacePropertyPanel.this.substratumButton.isSelected());
            MainFrame.getMainFrame().updateAll(); //Update all components

        }
    }

    /**
     * Shows the optional rows for a search type: IMPOSED_PASSAGE_POINT puts the passage point X, Y
     * and pick button on row 16, CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER puts the soil layer
     * title and substratum button on row 15, the soil list button on row 16 and the combo on row
     * 17, and any other type shows none. Each case starts with clearLayout, so rows from a
     * previous type never remain.
     */
    private void displaySearchTypeInput(Situation.CircularSearchType searchType) {
        switch (searchType) {
            case IMPOSED_PASSAGE_POINT: {
                        clearLayout();
                        this.meshLayoutMainPanel.add(this.jPanel_pointPassageX, new MeshLayout.MeshZone(2, 16, 3, 1));
                        this.meshLayoutMainPanel.add(this.jPanel_pointPassageY, new MeshLayout.MeshZone(5, 16, 3, 1));
                        this.meshLayoutMainPanel.add(this.jPanel_pointPassageButton, new MeshLayout.MeshZone(8, 16, 1, 1));
                        break;
                        }
            case CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER: {
                        clearLayout();
                        this.meshLayoutMainPanel.add(this.coucheSolAffectePanel, new MeshLayout.MeshZone(0, 15, 3, 1));
                        this.meshLayoutMainPanel.add(this.substratumPanel, new MeshLayout.MeshZone(3, 15, 3, 1));
                        this.meshLayoutMainPanel.add(this.soilListPanel, new MeshLayout.MeshZone(3, 16, 3, 1));
                        this.meshLayoutMainPanel.add(this.jPanel_coucheSolAffecteComboBox, new MeshLayout.MeshZone(3, 17, 6, 1));
                        break;
                        }
            default: {
                        clearLayout();
                     }
        }
        // Revalidating makes the grid lay out again after its children changed.
        this.meshLayoutMainPanel.revalidate();
    }

    /**
     * Removes all optional rows whether or not they are in the grid; removing a component that is
     * not a child of the container has no effect, so this can run whatever rows are present.
     */
    private void clearLayout() {
        this.meshLayoutMainPanel.remove(this.jPanel_pointPassageX);
        this.meshLayoutMainPanel.remove(this.jPanel_pointPassageY);
        this.meshLayoutMainPanel.remove(this.jPanel_pointPassageButton);
        this.meshLayoutMainPanel.remove(this.coucheSolAffectePanel);
        this.meshLayoutMainPanel.remove(this.substratumPanel);
        this.meshLayoutMainPanel.remove(this.soilListPanel);
        this.meshLayoutMainPanel.remove(this.jPanel_coucheSolAffecteComboBox);
        this.meshLayoutMainPanel.revalidate();
    }

    /**
     * Refreshes the panel from the situation: revalidates the grid, makes every field and combo
     * reload its value through its source, then recomputes the error marks and repaints.
     * updateErrorBordersForAll runs after the values are reloaded, so the borders and tooltips
     * reflect the current check points.
     */
    public void update() {
        this.meshLayoutMainPanel.revalidate();
        this.incrementRayonField.updateValueFromSource();
        this.abscisseLimiteField.updateValueFromSource();
        this.manCircularSearchTypeComboBox.updateValueFromSource();
        this.pointPassageXField.updateValueFromSource();
        this.pointPassageYField.updateValueFromSource();
        this.coucheSolAffecteComboBox.updateValueFromSource();
        this.startPointXField.updateValueFromSource();
        this.startPointYField.updateValueFromSource();
        this.incrementXField.updateValueFromSource();
        this.incrementYField.updateValueFromSource();
        this.angleHField.updateValueFromSource();
        this.angleVField.updateValueFromSource();
        this.nombreCentresXField.updateValueFromSource();
        this.nombreCentresYField.updateValueFromSource();
        this.nombreIncrementRayonField.updateValueFromSource();
        updateErrorBordersForAll();
        repaint();
    }

}
