/*
 * Builds the Swing editor for a Situation's list of soil layer conditions: one row per condition,
 * an add button, and a pair of AND/OR radio buttons that set how the conditions are combined. The
 * outer constructor builds the layout, but only in vertical display mode with a project whose
 * isNull() is false; it then creates one SoilLayerConditionPanel per condition already in the
 * situation. The add and remove buttons change the Situation and the grid of rows together, keep
 * the grid's row count equal to the condition count, and call MainFrame.updateAll. update() pushes
 * model changes back into every row, and each row redraws its error border from the condition's
 * check points.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.Tools;
import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Panneau de propriété des conditions de passage des Situation
 *
 */
public class SoilLayerConditionPropertyPanel extends PropertyPanel {

    /**
     * Background for the container behind the rows and for each row panel; a row's hover highlight
     * falls back to the outer panel's background, not to this color.
     */
    private Color SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR = Color.GRAY;

    /**
     * Holds one SoilLayerConditionPanel per condition, in the same order as the situation's list,
     * inside a single-column grid.
     */
    private final JPanel soilLayerConditionsPanel;
    /**
     * Its row count must follow the condition count: the add and remove handlers both call setRows
     * after changing the model.
     */
    private final GridLayout soilLayerConditionsGridLayout;
    private final Situation situation;
    private final JRadioButton andRadioButton, orRadioButton;
    private final JButton addButton;
    /**
     * Assigned only in the vertical-mode branch; the add handler that uses it is registered in
     * that same branch.
     */
    private JScrollPane soilLayerConditionsPanelScrollPane;

    /**
     * Border shown around the soil layer combo box while no check point reports a missing soil
     * layer.
     */
    private static final Border GOOD_SOIL_BORDER = new DropShadowBorder(Tools.getAlphaizedColor(Color.WHITE), 2, 0.0f, 2, true, true, true, true);

    /**
     * Constructeur de SoilLayerConditionPropertyPanel
     *
     * @param situation : situation considérée
     */
    public SoilLayerConditionPropertyPanel(final Situation situation) {

        this.situation = situation;
        // With zero conditions this creates GridLayout(0, 1), which Swing accepts as one column
        // with as many rows as needed.
        soilLayerConditionsGridLayout = new GridLayout(situation.getSoilLayerConditionsCount(), 1);
        soilLayerConditionsPanel = new JPanel(soilLayerConditionsGridLayout);
        // The shared listener checks only andRadioButton, so any event from the pair writes AND if
        // it is selected and OR otherwise.
        JRadioButton[] relationConditionRadioButtons = GUIFactory.createLinkedRadioButtons(Situation.SoilLayerConditionRelation.class, new ActionListener() {
            @Override

            public void actionPerformed(ActionEvent e) {
                if (andRadioButton.isSelected()) {
                    SoilLayerConditionPropertyPanel.this.situation.setSoilLayerConditionRelation(Situation.SoilLayerConditionRelation.AND);
                } else {
                    SoilLayerConditionPropertyPanel.this.situation.setSoilLayerConditionRelation(Situation.SoilLayerConditionRelation.OR);
                }
            }
        });

        // The code takes element 0 as the AND button and element 1 as the OR button; the listener
        // reads these fields, so they are assigned before any click can occur.
        andRadioButton = relationConditionRadioButtons[0];
        orRadioButton = relationConditionRadioButtons[1];
        addButton = GUIFactory.createButton(Resource.getLabel("ajouter"), Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_condition"));
        // The add button starts disabled once the situation already holds
        // Project.SOIL_LAYER_CONDITION_NUMBER_MAX conditions.
        if (situation.getSoilLayerConditionsCount() < Project.SOIL_LAYER_CONDITION_NUMBER_MAX) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                // Titled wrapper that is given a SituationPropertyPanel for the same situation;
                // the condition editor is added into its center below.
                JPanel soilLayerConditionPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("condition_passage_titre", "condition_passage"), new SituationPropertyPanel(situation));
                // Shows the relation already stored in the situation; any value other than AND
                // selects the OR button.
                if (situation.getSoilLayerConditionRelation().equals(Situation.SoilLayerConditionRelation.AND)) {
                    andRadioButton.setSelected(true);
                } else {
                    orRadioButton.setSelected(true);
                }

                // Rows are built in list order, so row k of the grid edits condition k.
                for (int i = 0; i < situation.getSoilLayerConditionsCount(); i++) {
                    soilLayerConditionsPanel.add(new SoilLayerConditionPanel(situation.getSoilLayerCondition(i)));
                }

                //TopPanel
                JPanel jPanel_addButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
                // The add button sits above the scroll pane, so it stays visible however many rows
                // are shown.
                jPanel_addButton.add(addButton);

                JPanel soilLayerConditionsPanelLayout = new JPanel(new BorderLayout());
                // Placing the grid at NORTH gives it only its preferred height, so rows keep their
                // natural size instead of stretching to fill the viewport.
                soilLayerConditionsPanelLayout.add(soilLayerConditionsPanel, BorderLayout.NORTH);
                soilLayerConditionsPanelLayout.setBackground(SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);

                soilLayerConditionsPanelScrollPane = GUIFactory.createWheelFastScrollPane(soilLayerConditionsPanelLayout);
                JPanel topPanel = new JPanel(new BorderLayout());
                topPanel.add(soilLayerConditionsPanelScrollPane, BorderLayout.CENTER);
                topPanel.add(jPanel_addButton, BorderLayout.NORTH);

                //BottomPanel
                JPanel bottomPanel = new JPanel(new BorderLayout());
                JPanel andRadioButtonPanel = new JPanel(new BorderLayout());
                JPanel orRadioButtonPanel = new JPanel(new BorderLayout());
                andRadioButtonPanel.add(andRadioButton, BorderLayout.WEST);
                orRadioButtonPanel.add(orRadioButton, BorderLayout.WEST);
                JPanel conditionRelationRadioButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
                GUIFactory.PJLabel conditionRelationLabel = GUIFactory.createLabel2(Resource.getLabel("coordination_de_conditions"), Resource.getLabel("coordination_de_conditions_tip"));
                conditionRelationRadioButtons.add(conditionRelationLabel);
                conditionRelationRadioButtons.add(andRadioButtonPanel);
                conditionRelationRadioButtons.add(orRadioButtonPanel);
                bottomPanel.add(conditionRelationRadioButtons, BorderLayout.NORTH);

                //Center
                JPanel centerPanel = new JPanel(new BorderLayout());
                centerPanel.add(topPanel, BorderLayout.CENTER);
                centerPanel.add(bottomPanel, BorderLayout.SOUTH);

                soilLayerConditionPropPanel.add(centerPanel, BorderLayout.CENTER);

                // The titled border goes on this panel itself, around the whole wrapper.
                setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_situation")));

                add(soilLayerConditionPropPanel);


                //Ajout d'une nouvelle condition de passage lors d'un clic sur addButton
                addButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // The new condition is appended by the Situation, so the code reads it
                        // back at index count - 1; for example, with 2 conditions, the count
                        // becomes 3 and the row is built for index 2.
                        SoilLayerConditionPropertyPanel.this.situation.addSoilLayerCondition();
                        int i = SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionsCount() - 1;
                        SoilLayerConditionPanel soilLayerConditionPanel = new SoilLayerConditionPanel(SoilLayerConditionPropertyPanel.this.situation.getSoilLayerCondition(i));
                        soilLayerConditionsPanel.add(soilLayerConditionPanel);
                        // Grows the grid to the new count before revalidating so the new row gets
                        // its own cell.
                        soilLayerConditionsGridLayout.setRows(SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionsCount());
                        soilLayerConditionsPanel.revalidate();
                        // Scrolls so the new row, placed at the bottom, comes into view.
                        soilLayerConditionsPanelScrollPane.getViewport().scrollRectToVisible(soilLayerConditionPanel.getBounds());
                        // Checked with == after each add, since the button is disabled as soon as
                        // the count reaches the maximum and no further add can pass it.
                        if (SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionsCount() == Project.SOIL_LAYER_CONDITION_NUMBER_MAX) {
                            addButton.setEnabled(false);
                        }

                        // Lets the rest of the window refresh after the model change.
                        MainFrame.getMainFrame().updateAll();

                    }
                });
            }
        } else {
            if (!Project.getProject().isNull()) {
            }
        }

        // Registered on the global keyboard focus manager, so it sees key events from the whole
        // application, not only from this panel.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventDispatcher(new KeyEventDispatcher() {

                    public boolean dispatchKeyEvent(KeyEvent e) {
                        // Once the current project differs from the one this panel holds, the
                        // dispatcher unregisters itself on the next key event and lets the event
                        // pass.
                        if (SoilLayerConditionPropertyPanel.this.project != Project.getProject()) {
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                            return false;
                        }

                        // Events with Shift held are never consumed, so Shift+Tab keeps the
                        // default backward focus traversal.
                        if (e.isShiftDown()) {
                            return false;
                        }

                        // A plain Tab press while the OR button has focus sends focus to the add
                        // button, if it is enabled, and consumes the event; every other key event
                        // goes on to normal dispatch.
                        if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == orRadioButton && addButton.isEnabled()) {
                            addButton.requestFocusInWindow();
                            return true;
                        }

                        return false;
                    }
                });
    }

    /**
     * Returns true only if this panel's situation, compared by identity, is still one of the
     * situations of some stage of the current project; once the situation has been removed or the
     * project replaced, it returns false.
     */
    public boolean isCorrect() {
        for (Stage stage : Project.getProject().getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (situation == this.situation) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Panneau d'une condition de passage de Situation
     *
     *
     */
    private class SoilLayerConditionPanel extends JPanel {

        private final UndoableComboBox<SoilLayer> soilLayersComboBox;
        private final JRadioButton imposedRadioButton, refusedRadioButton;
        private final JPanel mainPanel;
        private final Situation.SoilLayerCondition soilLayerCondition;
        private final JPanel jPanel_soilLayersComboBox;
        /**
         * Read-only label whose text is computed from the condition's current position in the
         * list, so it renumbers itself when earlier conditions are removed.
         */
        private final GUIFactory.PJLabel numeroCondition;

        /**
         * Getter de soilLayerCondition
         *
         * @return : soilLayerCondition considérée
         */
        public Situation.SoilLayerCondition getSoilLayerCondition() {
            return soilLayerCondition;
        }

        /**
         * getter de numeroCondition
         *
         * @return PJLabel : la valeur du numéro de condition
         */
        public GUIFactory.PJLabel getNumeroCondition() {
            return numeroCondition;
        }

        /**
         * Constructeur de SoilLayerConditionPanel
         *
         * @param soilLayerCondition : SoilLayerCondition avec laquelle on crée
         * le panneau
         */
        private SoilLayerConditionPanel(final Situation.SoilLayerCondition soilLayerCondition) {
            this.soilLayerCondition = soilLayerCondition;
            JPanel meshLayoutMainPanel = new JPanel(new MeshLayout(8, 3));
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

            //SoilLayerCharacteristic (Jeu de caractéristiques de sol)
            GUIFactory.PJLabel soilLayerCharacteristic_label = GUIFactory.createLabel2(Resource.getLabel("jeu_caracteristique_sol"), Resource.getLabel("jeu_caracteristique_sol_tip"));
            JPanel soilLayerCharacteristic_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            soilLayerCharacteristic_panel.add(soilLayerCharacteristic_label);
            // The source ties the combo box to the condition: reads come from the condition's soil
            // layer, and a choice writes it back and sets the tooltip to the chosen layer's name;
            // a null choice is stored but leaves the tooltip as it was.
            soilLayersComboBox = new UndoableComboBox<SoilLayer>(new UndoableComboBox.ObjectSource<SoilLayer>() {

                public SoilLayer getValue() {
                    return getSoilLayerCondition().getSoilLayer();
                }

                public void setValue(SoilLayer value) {
                    if (value != null) {
                        soilLayersComboBox.setToolTipText(value.getName());
                    }
                    getSoilLayerCondition().setSoilLayer(value);
                }
            }, Project.getProject().getSoilLayers(),
                    Resource.getLabel("modification_jeu_caracteristique_sol"));

            soilLayersComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(soilLayersComboBox.getRenderer()));

            // Initial tooltip names the current soil layer; updateErrorBordersForAll, called at
            // the end of the constructor, then clears it or replaces it with an error message.
            if (soilLayerCondition.getSoilLayer() != null) {
                soilLayersComboBox.setToolTipText(soilLayerCondition.getSoilLayer().getName());
            }
            jPanel_soilLayersComboBox = new JPanel(new BorderLayout());
            jPanel_soilLayersComboBox.add(soilLayersComboBox, BorderLayout.CENTER);

            //Condition de passage
            GUIFactory.PJLabel passageCondition_label = GUIFactory.createLabel2(Resource.getLabel("condition_passage_un"), Resource.getLabel("condition_passage_un_tip"));
            JPanel passageCondition_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            passageCondition_panel.add(passageCondition_label);

            meshLayoutMainPanel.add(soilLayerCharacteristic_panel, new MeshLayout.MeshZone(0, 0, 4, 1));
            meshLayoutMainPanel.add(jPanel_soilLayersComboBox, new MeshLayout.MeshZone(4, 0, 4, 1));
            meshLayoutMainPanel.add(passageCondition_panel, new MeshLayout.MeshZone(0, 1, 4, 1));

            JPanel jPanel_removeButton = new JPanel(new BorderLayout());
            //Bouton de suppression
            JButton removeButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("supprimer_condition_tip"));
            jPanel_removeButton.add(removeButton, BorderLayout.WEST);

            //RadioButtons
            JRadioButton[] radioButtons = GUIFactory.createLinkedRadioButtons(Situation.SoilLayerConditionType.class, new ActionListener() {
                @Override

                public void actionPerformed(ActionEvent e) {
                    if (imposedRadioButton.isSelected()) {
                        getSoilLayerCondition().setSoilLayerConditionType(Situation.SoilLayerConditionType.IMPOSED_PASSAGE);
                    } else {
                        getSoilLayerCondition().setSoilLayerConditionType(Situation.SoilLayerConditionType.REFUSED_PASSAGE);
                    }

                    // A type change refreshes the whole window, as an add or remove does.
                    MainFrame.getMainFrame().updateAll();
                }
            });

            imposedRadioButton = radioButtons[0];
            refusedRadioButton = radioButtons[1];
            // Any type other than IMPOSED_PASSAGE selects the refused button.
            if (soilLayerCondition.getSoilLayerConditionType().equals(Situation.SoilLayerConditionType.IMPOSED_PASSAGE)) {
                imposedRadioButton.setSelected(true);
            } else {
                refusedRadioButton.setSelected(true);
            }

            // Places each radio button in its own mesh zone, one row below the previous one, using
            // the loop counter.
            int i = 0;
            for (JRadioButton radioButton : radioButtons) {
                JPanel radioButtonPanel = new JPanel(new BorderLayout());
                radioButtonPanel.add(radioButton, BorderLayout.WEST);
                meshLayoutMainPanel.add(radioButtonPanel, new MeshLayout.MeshZone(4, i + 1, 4, 1));
                i++;
            }

            //Suppression de la condition de passage lors d'un clic sur removeButton
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Removes the condition from the model by looking up its index, then removes
                    // this row from its parent; both must happen for the grid to stay in step with
                    // the list.
                    SoilLayerConditionPropertyPanel.this.situation.removeSoilLayerCondition(Tools.indexOf(SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditions(), getSoilLayerCondition()));
                    JPanel panel = (JPanel) SoilLayerConditionPanel.this.getParent();
                    panel.remove(SoilLayerConditionPanel.this);
                    // Shrinks the grid to the new count; removing the last condition sets rows to
                    // 0, which the single-column grid still accepts.
                    soilLayerConditionsGridLayout.setRows(SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionsCount());
                    panel.revalidate();
                    // Any removal brings the count below the maximum again, so the add button is
                    // re-enabled here.
                    if (SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditionsCount() < Project.SOIL_LAYER_CONDITION_NUMBER_MAX) {
                        addButton.setEnabled(true);
                    }

                    MainFrame.getMainFrame().updateAll();
                }
            });

            numeroCondition = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {

                public String getText() {
                    // Index plus one gives the number shown; for example, the third condition has
                    // index 2 and shows "3". The text is recomputed on each read, so no row needs
                    // rebuilding after a removal.
                    return "" + (Tools.indexOf(SoilLayerConditionPropertyPanel.this.situation.getSoilLayerConditions(), getSoilLayerCondition()) + 1);
                }
            });

            numeroCondition.setToolTipText(Resource.getLabel("numero_condition_passage"));
            numeroCondition.setPreferredSize(new Dimension(20, 30));
            JPanel numeroConditionLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            numeroConditionLabel.add(numeroCondition);
            numeroCondition.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));


            mainPanel.add(numeroConditionLabel, BorderLayout.WEST);
            mainPanel.add(jPanel_removeButton, BorderLayout.EAST);
            // Filler placed in the CENTER area between the number on the left and the remove
            // button on the right.
            mainPanel.add(new JPanel());

            mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            this.add(mainPanel);

            setBackground(SOIL_LAYER_CONDITION_PANEL_BACKGROUND_COLOR);

            // Hover highlight: entering turns the row orange, and leaving restores the outer
            // panel's background.
            mainPanel.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });


            // Swing sends mouseExited to mainPanel when the pointer moves onto a child that has
            // its own mouse listener, so each such child repeats the same enter/exit handling to
            // keep the row highlighted.
            imposedRadioButton.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });


            refusedRadioButton.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            numeroCondition.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            removeButton.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            mainPanel.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            passageCondition_label.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            soilLayerCharacteristic_label.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            soilLayersComboBox.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    mainPanel.setBackground(Color.ORANGE);
                }

                public void mouseExited(MouseEvent e) {
                    mainPanel.setBackground(SoilLayerConditionPropertyPanel.this.getBackground());
                }
            });

            // Run once here so a row built for a condition with no soil layer shows its error
            // border immediately.
            updateErrorBordersForAll();
        }

        /**
         * Pulls the condition's current soil layer back into the combo box before the border
         * check, so both reflect the same model state.
         */
        public void update() {
            soilLayersComboBox.updateValueFromSource();

            updateErrorBordersForAll();
        }

        /**
         * Resets to the good border and no tooltip, then applies the error look only if a check
         * point of this condition reports a missing soil layer.
         */
        private void updateErrorBordersForAll() {
            // Mise à jour des bordures pour les erreurs de couche de sol non renseignée

            jPanel_soilLayersComboBox.setBorder(GOOD_SOIL_BORDER);
            soilLayersComboBox.setToolTipText(null);

            // Reads the condition number back from the label's text; a result of -1 becomes "?" in
            // the message built below.
            int conditionNumber = GraphicalPanel.smartParseInteger(getNumeroCondition().getText());

            for (Checkable.CheckPoint checkPoint : getSoilLayerCondition().getCheckPointsToCheck()) {

                // The match is made on the exact localized text: the expected message is built
                // with this row's number. For example, row "3" matches only the message formatted
                // with "3", so an error for another condition does not mark this row.
                if (checkPoint.getMessage().equals(Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur", "%s", conditionNumber == -1 ? "?" : "" + conditionNumber))) {
                    updateErrorBordersForSoilLayer(checkPoint, Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur_2"));
                }
            }
        }

        private void updateErrorBordersForSoilLayer(Checkable.CheckPoint cp, String message) {
            // The notification border is chosen from the check point, and the tooltip then carries
            // the second message in place of the soil layer name.
            jPanel_soilLayersComboBox.setBorder(ProjectPropertyPanel.getNotificationBorder(cp));
            soilLayersComboBox.setToolTipText(message);
        }
    }

    /**
     * Refreshes every row from the model; the instanceof test skips any component in the grid that
     * is not a condition row.
     */
    public void update() {
        for (Component component : soilLayerConditionsPanel.getComponents()) {
            if (component instanceof SoilLayerConditionPanel) {
                ((SoilLayerConditionPanel) component).update();
            }
        }

        // Repaints after all rows are refreshed so the new borders and renumbered labels show
        // together.
        repaint();
    }
}
