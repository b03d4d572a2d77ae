/*
 * Edits the automatic circular failure-surface search settings of one Situation. In vertical
 * display mode, with a loaded project, it builds a grid of fields, a combo box, radio buttons and
 * drawing-tool buttons. Each input is bound through a small source adapter to a getter and setter
 * pair on the situation, so an edit writes straight into the model, and update() reads the values
 * back. The search type chosen in the combo box decides which lower rows the grid shows: the
 * imposed passage point inputs or the soil layer choice. Error borders and tooltips are rebuilt
 * from the situation's checkpoints. A global key dispatcher sends Tab from the last control of
 * each row set back to the first field.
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
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.IntegerField;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.Selector;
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
import javax.swing.SwingConstants;

public class AutomaticCircularSurfacePropertyPanel extends PropertyPanel {

    /**
     * Preferred pixel height given to both combo boxes in the grid.
     */
    private static final int COMBO_BOX_HEIGHT_IN_TAB = 25;

    private IntegerField nbDecoupagesField;
    private BlankableDoubleField incrementRayonField;
    private BlankableDoubleField abscisseLimiteField;
    private UndoableEnumComboBox<Situation.CircularSearchType> circularSearchTypeComboBox;
    private BlankableDoubleField pointPassageXField, pointPassageYField;
    private JButton pointPassageButton;
    /**
     * Holds the project's soil layers and is enabled only while the soil list radio button is
     * selected.
     */
    private UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;
    private JRadioButton substratumButton, soilListButton;
    /**
     * The situation being edited; every source adapter reads and writes it through getSituation().
     */
    private Situation situation;

    /**
     * Grid that holds every input row; displaySearchTypeInput and clearLayout add and remove its
     * lower rows after construction.
     */
    private JPanel meshLayoutMainPanel;
    /**
     * Kept as fields, not locals, because clearLayout, displaySearchTypeInput and
     * updateErrorBordersForAll reach these panels after the constructor returns.
     */
    private JPanel jPanel_pointPassageX, jPanel_pointPassageY, jPanel_pointPassageButton,
                   coucheSolAffectePanel,
                   jPanel_coucheSolAffecteComboBox, soilListPanel, substratumPanel,
                   abscisse_limite_spinner_panel, pointPassageX_spinner_panel, pointPassageY_spinner_panel,
                   incrementRayon_spinner_panel, nbDecoupage_spinner_panel;

    /**
     * The anonymous source adapters call this rather than capturing the constructor argument, so
     * they always act on the panel's current situation field.
     */
    public Situation getSituation() {
        return situation;
    }

    /**
     * Components are built only when the main frame is in vertical mode and a project is loaded;
     * the Tab key dispatcher at the end is registered in every case.
     */
    public AutomaticCircularSurfacePropertyPanel(Situation situation) {
        super();
        this.situation = situation;

        if(MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {

            if(!Project.getProject().isNull()) {

                // Titled wrapper whose back action leads to a SituationPropertyPanel for the same
                // situation; the scroll pane is added to its center further down.
                JPanel autoCircularSurfacePropPanel = new LayoutWithBackButtonPanel(
                                                                                        GUIFactory.createLabel("surface_rupture_automatique_titre",
                                                                                                               "surface_rupture_automatique"),
                    new SituationPropertyPanel(situation));

                // The zones placed below reach column 8 and row 6, so the grid must keep at least
                // that many cells in each direction.
                meshLayoutMainPanel = new JPanel(new MeshLayout(9, 7));
                // The grid sits in the NORTH slot so it keeps its preferred height; the surface
                // count label is later put in CENTER below it.
                JPanel mainPanel = new JPanel(new BorderLayout());
                mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

                // nombre de decoupage
                GUIFactory.PJLabel nbDecoupage_label = GUIFactory.createLabel2(
                    Resource.getLabel("nombre_decoupage_automatique"),
                    Resource.getLabel("nombre_decoupage_automatique_tip")
                );
                JPanel nbDecoupage_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                nbDecoupage_panel.add(nbDecoupage_label);
                // The full int range is passed as bounds, so this field enforces no limit on the
                // number of intervals; any check on it comes from the situation's checkpoints.
                nbDecoupagesField = new IntegerField(
                    new IntegerField.IntegerSource() {
                        public int getValue() {
                            return getSituation().getIntervalsCount();
                        }

                        public void setValue(int value) {
                            getSituation().setIntervalsCount(value);
                        }
                    },
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Resource.getLabel("modification_nombre_decoupage")
                );
                nbDecoupagesField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                nbDecoupage_spinner_panel = new JPanel(new BorderLayout());
                nbDecoupage_spinner_panel.add(nbDecoupagesField, BorderLayout.CENTER);
                nbDecoupage_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // increment sur le rayon
                GUIFactory.PJLabel incrementRayon_label = GUIFactory.createLabel2(
                    Resource.getLabel("increment_rayon", new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                    Resource.getLabel("increment_rayon_tip")
                );
                JPanel incrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                incrementRayon_panel.add(incrementRayon_label);
                // The isEntered and setEntered pair maps the field's blank state onto the
                // situation's enabled flag for the radius increment, so clearing the field
                // disables the value instead of storing a number.
                incrementRayonField = new BlankableDoubleField(
                    new BlankableDoubleField.BlankableDoubleSource() {
                        public double getValue() {
                            return getSituation().getIncrementOnRadius();
                        }

                        public void setValue(double value) {
                            getSituation().setIncrementOnRadius(value);
                        }

                        public boolean isEntered() {
                            return getSituation().isIncrementOnRadiusEnabled();
                        }

                        public void setEntered(boolean entered) {
                            getSituation().setIncrementOnRadiusEnabled(entered);
                        }
                    },
                    -1e100, 1e100,
                    1.0,
                    METER_DECIMAL_FORMATTER,
                    Resource.getLabel("modification_increment_rayon")
                );
                // The setNextComponent calls build the focus chain nbDecoupagesField, then
                // incrementRayonField, then abscisseLimiteField, then circularSearchTypeComboBox.
                nbDecoupagesField.setNextComponent(incrementRayonField);
                incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                incrementRayon_spinner_panel = new JPanel(new BorderLayout());
                incrementRayon_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                incrementRayon_spinner_panel.add(incrementRayonField, BorderLayout.CENTER);
                incrementRayon_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // abscisse limite
                GUIFactory.PJLabel abscisse_limite_label = GUIFactory.createLabel2(
                    Resource.getLabel("abscisse_limite", new String[] { "%u", Project.getProject().getUnitSystem().getLengthUnitString() }),
                    Resource.getLabel("abscisse_limite_tip")
                );
                JPanel abscisse_limite_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                abscisse_limite_panel.add(abscisse_limite_label);
                // Same blank-aware binding as the radius increment, here tied to the limit
                // emergence abscissa and its enabled flag.
                abscisseLimiteField = new BlankableDoubleField(
                    new BlankableDoubleField.BlankableDoubleSource() {
                        public double getValue() {
                            return getSituation().getLimitEmergenceAbscissa();
                        }

                        public void setValue(double value) {
                            getSituation().setLimitEmergenceAbscissa(value);
                        }

                        public boolean isEntered() {
                            return getSituation().isLimitEmergenceAbscissaEnabled();
                        }

                        public void setEntered(boolean entered) {
                            getSituation().setLimitEmergenceAbscissaEnabled(entered);
                        }
                    },
                    -1e100, 1e100,
                    1.0,
                    METER_DECIMAL_FORMATTER,
                    Resource.getLabel("modification_abscisse_limite")
                );
                incrementRayonField.setNextComponent(abscisseLimiteField);
                abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                abscisse_limite_spinner_panel = new JPanel(new BorderLayout());
                abscisse_limite_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                abscisse_limite_spinner_panel.add(abscisseLimiteField, BorderLayout.CENTER);
                abscisse_limite_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

                // bouton pour la modification des coordonnees sur le dessin
                JButton abscisse_limite_button = new JButton(Image.getIcon("modify_limit_emergence_abscissa_icon.png"));
                abscisse_limite_button.setToolTipText(Resource.getLabel("definir_coordonnees_sur_dessin"));
                abscisse_limite_button.setPreferredSize(new Dimension(30,14));
                abscisse_limite_button.setMaximumSize(new Dimension(30,14));
                abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // Selects the limit emergence abscissa tool in the menu panel, so the user can set
                // this value on the drawing instead of typing it.
                abscisse_limite_button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LimitEmergenceAbscissaModificationTool.class);
                    }
                });

                // type de recherche automatique
                GUIFactory.PJLabel autoCircularSearchType_label = GUIFactory.createLabel2(
                    Resource.getLabel("type_recherche"),
                    Resource.getLabel("type_recherche")
                );
                JPanel autoCircularSearchType_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                autoCircularSearchType_panel.add(autoCircularSearchType_label);
                // Its setValue refreshes the tooltip, stores the type in the situation and then
                // re-lays out the lower rows. circularSearchTypeComboBox is read inside the
                // adapter, which works only because the adapter runs after this assignment has
                // finished.
                circularSearchTypeComboBox = new UndoableEnumComboBox<Situation.CircularSearchType>(
                    new UndoableEnumComboBox.EnumSource<Situation.CircularSearchType>() {
                        public Situation.CircularSearchType getValue() {
                            return getSituation().getCircularSearchType();
                        }

                        public void setValue(Situation.CircularSearchType t) {
                            circularSearchTypeComboBox.setToolTipText(t.toString());
                            getSituation().setCircularSearchType(t);
                            // on active ou non les saisies
                            displaySearchTypeInput(t);
                        }
                    },
                    Situation.CircularSearchType.class,
                    new Selector<Situation.CircularSearchType>() {
                        // FIRST_CIRCLE_INTERCEPTING_THE_SLOPE is filtered out, so this panel never
                        // offers it as a choice.
                        public boolean shouldSelect(Situation.CircularSearchType t) {
                            return t != Situation.CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
                        }
                    },
                    Resource.getLabel("modification_type_recherche_circulaire_automatique")
                );
                abscisseLimiteField.setNextComponent(circularSearchTypeComboBox);
                circularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                circularSearchTypeComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));
                // Wraps the existing renderer so list entries show tooltips; the wrapped renderer
                // still draws the items.
                circularSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(circularSearchTypeComboBox.getRenderer()));
                // Seeds the tooltip from the stored type, because setValue updates it only when
                // the user changes the selection.
                circularSearchTypeComboBox.setToolTipText(getSituation().getCircularSearchType().toString());
                JPanel circularSearchTypeComboBox_panel = new JPanel(new BorderLayout());
                circularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                circularSearchTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                circularSearchTypeComboBox_panel.add(circularSearchTypeComboBox, BorderLayout.CENTER);

                // champ pour le point x du point de passage
                GUIFactory.PJLabel pointPassageX = GUIFactory.createLabel2(
                    Resource.getLabel("x_m", new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                    Resource.getLabel("point_passage_impose_x_m_tip")
                );
                // Blank-aware binding for the X coordinate of the imposed passage point; the
                // entered flag is kept separately from the coordinate value.
                pointPassageXField = new BlankableDoubleField(
                    new BlankableDoubleField.BlankableDoubleSource() {
                        public double getValue() {
                            return getSituation().getImposedPassagePointX();
                        }

                        public void setValue(double value) {
                            getSituation().setImposedPassagePointX(value);
                        }

                        public boolean isEntered() {
                            return getSituation().isImposedPassagePointXEntered();
                        }

                        public void setEntered(boolean entered) {
                            getSituation().setImposedPassagePointXEntered(entered);
                        }
                    },
                    -1e100, 1e100,
                    1.0,
                    METER_DECIMAL_FORMATTER,
                    Resource.getLabel("modification_point_passage_impose_x")
                );
                pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                pointPassageX_spinner_panel = new JPanel(new BorderLayout());
                pointPassageX_spinner_panel.add(pointPassageXField);
                // The label goes WEST and the field CENTER with a 2-pixel gap; the matte border in
                // the background colour only pads the cell.
                jPanel_pointPassageX = new JPanel(new BorderLayout(2, 0));
                jPanel_pointPassageX.setPreferredSize(new Dimension(40, getHeight()));
                jPanel_pointPassageX.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, getBackground()));
                jPanel_pointPassageX.add(pointPassageX_spinner_panel, BorderLayout.CENTER);
                jPanel_pointPassageX.add(pointPassageX, BorderLayout.WEST);

                // champ pour le point y du point de passage
                GUIFactory.PJLabel pointPassageY = GUIFactory.createLabel2(
                    Resource.getLabel("y_m", new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                    Resource.getLabel("point_passage_impose_y_m_tip")
                );
                // Y counterpart of the passage point X field, bound to its own entered flag.
                pointPassageYField = new BlankableDoubleField(
                    new BlankableDoubleField.BlankableDoubleSource() {
                        public double getValue() {
                            return getSituation().getImposedPassagePointY();
                        }

                        public void setValue(double value) {
                            getSituation().setImposedPassagePointY(value);
                        }

                        public boolean isEntered() {
                            return getSituation().isImposedPassagePointYEntered();
                        }

                        public void setEntered(boolean entered) {
                            getSituation().setImposedPassagePointYEntered(entered);
                        }
                    },
                    -1e100, 1e100,
                    1.0,
                    METER_DECIMAL_FORMATTER,
                    Resource.getLabel("modification_point_passage_impose_y")
                );
                // Tabbing from X goes to Y, and from Y back to nbDecoupagesField, which closes the
                // focus loop for the imposed passage point rows.
                pointPassageXField.setNextComponent(pointPassageYField);
                pointPassageYField.setNextComponent(nbDecoupagesField);
                pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                pointPassageY_spinner_panel = new JPanel(new BorderLayout());
                pointPassageY_spinner_panel.add(pointPassageYField);
                jPanel_pointPassageY = new JPanel(new BorderLayout(2, 0));
                jPanel_pointPassageY.setPreferredSize(new Dimension(40, getHeight()));
                jPanel_pointPassageY.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, getBackground()));
                jPanel_pointPassageY.add(pointPassageY_spinner_panel, BorderLayout.CENTER);
                jPanel_pointPassageY.add(pointPassageY, BorderLayout.WEST);

                // bouton pour la modification des coordonnees sur le dessin
                jPanel_pointPassageButton = new JPanel(new BorderLayout());

                pointPassageButton = GUIFactory.createButton(
                                                                null,
                                                                Image.getIcon("modify_imposed_passage_point_icon.png"),
                                                                Resource.getLabel("definir_coordonnees_sur_dessin"),
                                                                new Dimension(30,14)
                );
                pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // Selects the imposed passage point tool so the point can be placed on the
                // drawing.
                pointPassageButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ImposedPassagePointModificationTool.class);
                    }
                });
                jPanel_pointPassageButton.add(pointPassageButton, BorderLayout.WEST);

                // Couche de sol affecte
                GUIFactory.PJLabel coucheSolAffecte = GUIFactory.createLabel2(
                        Resource.getLabel("couche_sol_affecte"),
                        Resource.getLabel("couche_sol_affecte_tip")
                );
                coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                coucheSolAffectePanel.add(coucheSolAffecte);

                // The shared group makes substratum and soil list mutually exclusive.
                ButtonGroup group = new ButtonGroup();
                substratumPanel = new JPanel(new BorderLayout());
                soilListPanel = new JPanel(new BorderLayout());
                substratumButton = GUIFactory.createRadioButton(this, group, "substratum", null, null);
                substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                soilListButton = GUIFactory.createRadioButton(this, group, "choisir_couche_sol", null, null);
                soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

                // One listener serves both radio buttons, because either click must recompute the
                // combo box state and the substratum flag together.
                ActionSoilLayerRadioButton action = new ActionSoilLayerRadioButton();
                substratumButton.addActionListener(action);
                soilListButton.addActionListener(action);

                substratumPanel.add(substratumButton, BorderLayout.WEST);
                soilListPanel.add(soilListButton, BorderLayout.WEST);

                coucheSolAffecteComboBox = new UndoableComboBox<SoilLayer>(
                        new UndoableComboBox.ObjectSource<SoilLayer>() {
                            public SoilLayer getValue() {
                                return getSituation().getAssignedSoilLayer();
                            }

                            // The null check keeps the tooltip from failing when no layer is
                            // selected; the situation still receives the null.
                            public void setValue(SoilLayer c) {
                                if(c != null)
                                    coucheSolAffecteComboBox.setToolTipText(c.getName());
                                getSituation().setAssignedSoilLayer(c);
                            }
                        },
                        Project.getProject().getSoilLayers(),
                        Resource.getLabel("modification_couche_sol_affecte_circulaire_automatique")
                );
                coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                coucheSolAffecteComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(coucheSolAffecteComboBox.getRenderer()));
                coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));
                // Shows the assigned layer's name as the initial tooltip when one is set.
                if(situation.getAssignedSoilLayer() != null)
                    coucheSolAffecteComboBox.setToolTipText(situation.getAssignedSoilLayer().getName());
                // Initial radio state follows isSubstratumAssigned: with the substratum assigned,
                // the layer combo box starts disabled and the substratum button is selected;
                // otherwise the soil list button is selected.
                if(situation.isSubstratumAssigned()) {
                    coucheSolAffecteComboBox.setEnabled(false);
                    substratumButton.setSelected(true);
                } else {
                    coucheSolAffecteComboBox.setEnabled(true);
                    soilListButton.setSelected(true);
                }
                jPanel_coucheSolAffecteComboBox = new JPanel(new BorderLayout());
                jPanel_coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, getHeight()));
                jPanel_coucheSolAffecteComboBox.add(coucheSolAffecteComboBox, BorderLayout.CENTER);


                // Rows 0 to 3 are fixed. A label spans columns 0 to 3 and its input spans columns
                // from 4, and the search type combo box reaches column 8. Rows 4 to 6 belong to
                // displaySearchTypeInput.
                meshLayoutMainPanel.add(nbDecoupage_panel, new MeshLayout.MeshZone(0, 0, 4, 1));
                meshLayoutMainPanel.add(nbDecoupage_spinner_panel, new MeshLayout.MeshZone(4, 0, 2, 1));
                meshLayoutMainPanel.add(incrementRayon_panel, new MeshLayout.MeshZone(0, 1, 4, 1));
                meshLayoutMainPanel.add(incrementRayon_spinner_panel, new MeshLayout.MeshZone(4, 1, 2, 1));
                meshLayoutMainPanel.add(abscisse_limite_panel, new MeshLayout.MeshZone(0, 2, 4, 1));
                meshLayoutMainPanel.add(abscisse_limite_spinner_panel, new MeshLayout.MeshZone(4, 2, 2, 1));
                meshLayoutMainPanel.add(abscisse_limite_button, new MeshLayout.MeshZone(6, 2, 1, 1));
                meshLayoutMainPanel.add(autoCircularSearchType_panel, new MeshLayout.MeshZone(0, 3, 4, 1));
                meshLayoutMainPanel.add(circularSearchTypeComboBox_panel, new MeshLayout.MeshZone(4, 3, 5, 1));

                // Must run after every row panel exists, because clearLayout removes all of them,
                // and after the fixed rows have been added; it places the rows that match the type
                // stored in the situation.
                displaySearchTypeInput((Situation.CircularSearchType)circularSearchTypeComboBox.getSelectedItem2());


                JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                setBorder(
                        BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
                jScrollPane.setBorder(null);
                autoCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);
                add(autoCircularSurfacePropPanel);

                // Gestion des bordures d'erreur et du tooltip
                updateErrorBordersForAll();

                // The model computes its text on each getText call, so the count tracks the
                // situation whenever the label repaints.
                GUIFactory.PJLabel countLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
                    public String getText() {
                        return Resource.getLabel("nombre_surfaces_susceptibles")+" : "+situation.getPotentialFailureSurfaceCount();
                    }
                });
                countLabel.setVerticalAlignment(SwingConstants.TOP);
                countLabel.setPreferredSize(new Dimension(320, 20));
                countLabel.setMinimumSize(new Dimension(320, 20));
                // nombre de surfaces susceptibles
                JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

                jPanel.add(countLabel);
                countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
                countLabel.setForeground(Color.GRAY);
                mainPanel.add(jPanel, BorderLayout.CENTER);
            }
        }
        else if(!Project.getProject().isNull()) {  // Pour la disposition horizontale
        }

        // par tabulation, on reporte le focus sur la propriété modifiable suivante de la situation circulaire
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            // Registered with the global focus manager, so it sees every key event in the
            // application. Each constructed panel adds its own dispatcher, which stays registered
            // until the project changes.
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Once the project field no longer matches the current project, this dispatcher
                // removes itself and lets the event pass, so panels from an earlier project stop
                // intercepting Tab.
                if (project != Project.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Shift+Tab is left alone so backward traversal uses the default order.
                if(e.isShiftDown()) {
                    return false;
                }
                // On Tab, focus jumps back to nbDecoupagesField from the last control of the
                // visible lower rows, and returning true consumes the event. Those controls are
                // the passage point button, the soil list button while the combo box is disabled,
                // or the combo box itself. Any other key or focus owner returns false for normal
                // dispatch.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                    if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == pointPassageButton) {
                        nbDecoupagesField.requestFocusInWindow();
                        return true;
                    }
                    else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == soilListButton && !coucheSolAffecteComboBox.isEnabled()) {
                        nbDecoupagesField.requestFocusInWindow();
                        return true;
                    }
                    else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == coucheSolAffecteComboBox) {
                        nbDecoupagesField.requestFocusInWindow();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Keeps the combo box state, the assigned layer and the substratum flag in step with the radio
     * buttons.
     */
    private class ActionSoilLayerRadioButton implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The combo box is enabled exactly when the soil list option is selected.
            coucheSolAffecteComboBox.setEnabled(soilListButton.isSelected());
            // A layer is written only when the list is active and has a selection. For example,
            // clicking substratum disables the combo box, leaves the stored layer untouched and
            // sets substratumAssigned to true.
            if(coucheSolAffecteComboBox.isEnabled() && coucheSolAffecteComboBox.getSelectedItem2() != null)
                situation.setAssignedSoilLayer((SoilLayer)coucheSolAffecteComboBox.getSelectedItem2());
            situation.setSubstratumAssigned(substratumButton.isSelected());
            // Refreshes the whole main frame so other views reflect the new assignment.
            MainFrame.getMainFrame().updateAll();
        }
    }

    /**
     * For IMPOSED_PASSAGE_POINT it shows X, Y and the drawing button on row 5, leaving row 4
     * empty. Every other type shows the soil layer label and the substratum button on row 4, the
     * soil list button on row 5 and the layer combo box on row 6.
     */
    private void displaySearchTypeInput(Situation.CircularSearchType searchType) {
        if(searchType.equals(Situation.CircularSearchType.IMPOSED_PASSAGE_POINT)) {
            // Clearing first keeps the two row sets from ever being shown together when the type
            // changes.
            clearLayout();
            meshLayoutMainPanel.add(jPanel_pointPassageX, new MeshLayout.MeshZone(2, 5, 3, 1));
            meshLayoutMainPanel.add(jPanel_pointPassageY, new MeshLayout.MeshZone(5, 5, 3, 1));
            meshLayoutMainPanel.add(jPanel_pointPassageButton, new MeshLayout.MeshZone(8, 5, 1, 1));
        }
        else {
            clearLayout();
            meshLayoutMainPanel.add(coucheSolAffectePanel, new MeshLayout.MeshZone(0, 4, 4, 1));
            meshLayoutMainPanel.add(substratumPanel, new MeshLayout.MeshZone(4, 4, 3, 1));
            meshLayoutMainPanel.add(soilListPanel, new MeshLayout.MeshZone(4, 5, 3, 1));
            meshLayoutMainPanel.add(jPanel_coucheSolAffecteComboBox, new MeshLayout.MeshZone(4, 6, 5, 1));
        }
        // Asks the layout to recompute after the child set changed.
        meshLayoutMainPanel.revalidate();
    }

    /**
     * Removes every optional row panel; Container.remove does nothing for a panel that is not
     * currently a child, so calling this in either state is harmless.
     */
    private void clearLayout() {
        meshLayoutMainPanel.remove(jPanel_pointPassageX);
        meshLayoutMainPanel.remove(jPanel_pointPassageY);
        meshLayoutMainPanel.remove(jPanel_pointPassageButton);
        meshLayoutMainPanel.remove(coucheSolAffectePanel);
        meshLayoutMainPanel.remove(substratumPanel);
        meshLayoutMainPanel.remove(soilListPanel);
        meshLayoutMainPanel.remove(jPanel_coucheSolAffecteComboBox);
        meshLayoutMainPanel.revalidate();
    }

    /**
     * Reloads every input from the situation, then rebuilds the error borders so they match the
     * reloaded values.
     */
    @Override
    public void update() {
        meshLayoutMainPanel.revalidate();
        nbDecoupagesField.updateValueFromSource();
        incrementRayonField.updateValueFromSource();
        abscisseLimiteField.updateValueFromSource();
        circularSearchTypeComboBox.updateValueFromSource();
        pointPassageXField.updateValueFromSource();
        pointPassageYField.updateValueFromSource();
        coucheSolAffecteComboBox.updateValueFromSource();

        updateErrorBordersForAll();
        repaint();
    }

    /**
     * Resets all six input borders to plain background-coloured lines and clears their tooltips,
     * including the combo box tooltip that held the layer name, then marks only the inputs that a
     * current checkpoint names.
     */
    private void updateErrorBordersForAll() {
        abscisse_limite_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        abscisseLimiteField.setToolTipText(null);

        pointPassageX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointPassageXField.setToolTipText(null);

        pointPassageY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointPassageYField.setToolTipText(null);

        incrementRayon_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        incrementRayonField.setToolTipText(null);

        jPanel_coucheSolAffecteComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        coucheSolAffecteComboBox.setToolTipText(null);

        nbDecoupage_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        nbDecoupagesField.setToolTipText(null);

        // Checkpoints are matched by comparing their message text with localized resource labels,
        // so a message is recognised only if the situation builds it from the same label.
        // Unmatched messages leave no mark here.
        for(Checkable.CheckPoint checkPoint : getSituation().getCheckPointsToCheck()) {
            if(checkPoint.getMessage().equals(Resource.getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur")) ||
                checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_inferieur_xmin_erreur")) ||
                checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur")))
                updateErrorBordersForLimitEmergenceAbscissa(checkPoint, checkPoint.getMessage());
            else if(checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur")) ||
                checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_inferieur_xmin_erreur")) ||
                checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_superieur_xmax_erreur")))
                updateErrorBordersForImposedPassagePoint(checkPoint, checkPoint.getMessage());
            else if(checkPoint.getMessage().equals(Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur")))
                updateErrorBordersForIncrementsOnRadius(checkPoint, checkPoint.getMessage());
            else if(checkPoint.getMessage().equals(Resource.getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur")))
                updateErrorBordersForAssignedSoilLayer(checkPoint, checkPoint.getMessage());
            else if(checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement")))
                updateErrorBordersForIntervalsCount(checkPoint, Resource.getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement_2"));
        }
    }
    /**
     * Paints the checkpoint's notification border around the limit abscissa field and shows the
     * message as its tooltip.
     */
    private void updateErrorBordersForLimitEmergenceAbscissa(Checkable.CheckPoint checkPoint, String message) {
        abscisse_limite_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        abscisseLimiteField.setToolTipText(message);
    }
    /**
     * The "not entered" message marks both X and Y. The below-xmin and above-xmax messages mark
     * only X, since the check concerns the abscissa.
     */
    private void updateErrorBordersForImposedPassagePoint(Checkable.CheckPoint checkPoint, String message) {
        if(message.equals(Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur"))) {
            pointPassageY_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
            pointPassageYField.setToolTipText(message);
        }
        pointPassageX_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        pointPassageXField.setToolTipText(message);
    }
    /**
     * Marks the radius increment field when its value has not yet been entered.
     */
    private void updateErrorBordersForIncrementsOnRadius(Checkable.CheckPoint checkPoint, String message) {
        incrementRayon_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        incrementRayonField.setToolTipText(message);
    }
    /**
     * Marks the layer combo box when the check reports no soil layer for the failure surface.
     */
    private void updateErrorBordersForAssignedSoilLayer(Checkable.CheckPoint checkPoint, String message) {
        jPanel_coucheSolAffecteComboBox.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        coucheSolAffecteComboBox.setToolTipText(message);
    }
    /**
     * Marks the interval count field; the message shown is the one the caller passes in.
     */
    private void updateErrorBordersForIntervalsCount(Checkable.CheckPoint checkPoint, String message) {
        nbDecoupage_spinner_panel.setBorder(PropertyPanel.getNotificationBorder(checkPoint));
        nbDecoupagesField.setToolTipText(message);
    }

    /**
     * Scans every situation of every stage of the current project by identity, so the method
     * returns true only while this panel's situation is still part of the loaded project. It
     * returns false once the situation is removed or another project is loaded.
     */
    public boolean isCorrect() {
        for (Stage s : Project.getProject().getStages())
            for (Situation sit : s.getSituations())
                if (sit == situation) {
                    return true;
                }
        return false;
    }
}
