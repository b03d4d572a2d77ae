/*
 * Builds a property panel with two ways to add a stage: a direct add and a wizard that can also
 * duplicate an existing stage. Content exists only in vertical display mode with a non-null
 * project. When a wizard is validated, each button runs an addition or duplication edit and
 * registers it with the undo manager, then adds a history line, refreshes the interface and
 * selects the new stage. Unlike the situation panel, it keeps no reference node, because the edits
 * take only the new stage, the wizard's future index and, for duplication, the source stage.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.StageAdditionEdit;
import com.obtevel.gui.undo.StageDuplicationEdit;
import com.obtevel.gui.wizard.StageAdditionWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panneau de propriété pour l'ajout d'une nouvelle phase.
 */
@SuppressWarnings("serial")
public class AddNewStagePropertyPanel extends PropertyPanel {

    public AddNewStagePropertyPanel() {
        // The mode and the project are checked only here, so a panel built in horizontal mode or
        // without a project stays empty.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                // Panneau principal
                JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

                // Installation des boutons
                JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));

                // As in the situation panel, each button sits in the WEST of its own BorderLayout
                // panel inside the two-row grid, so it keeps its preferred width instead of
                // stretching to the cell.
                JPanel addStageButtonPanel = new JPanel(new BorderLayout());
                JButton addStageButton = GUIFactory
                        .createButton(Resource.getLabel("ajouter_nouvelle_phase"));
                // The stage picture comes from Image.getCyclicImageName, given the current stage
                // count and four names. The count is read at construction, so the icon does not
                // follow later additions until a new panel is built.
                addStageButton.setIcon(Image.getIcon(new String[] {
                        Image.getCyclicImageName(Project.getProject().getStageCount(),
                                "stage1_icon.png", "stage2_icon.png",
                                "stage3_icon.png", "stage4_icon.png"),
                        "create_layered_icon.png" }));
                addStageButtonPanel.add(addStageButton, BorderLayout.WEST);

                JPanel addStageAssistantButtonPanel = new JPanel(new BorderLayout());
                JButton addStageAssistantButton = GUIFactory
                        .createButton(Resource.getLabel("ajouter_nouvelle_phase_avec_assistant")
                                + "...");
                // Uses the same stage picture, computed from the same count, plus both the create
                // and the wizard overlays.
                addStageAssistantButton.setIcon(Image.getIcon(new String[] {
                        Image.getCyclicImageName(Project.getProject().getStageCount(),
                                "stage1_icon.png", "stage2_icon.png",
                                "stage3_icon.png", "stage4_icon.png"),
                        "create_layered_icon.png", "wizard_layered_icon.png" }));
                addStageAssistantButtonPanel
                        .add(addStageAssistantButton, BorderLayout.WEST);

                buttonsLayout.add(addStageButtonPanel);
                buttonsLayout.add(addStageAssistantButtonPanel);

                mainPanel.add(buttonsLayout);

                // Création du scroll-pane wheel-fast-scroll
                JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                // The titled gray line border uses the stage property label and wraps the scroll
                // pane.
                jScrollPane.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_phase")));

                add(jScrollPane);

                addStageButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // SILENTLY_ADD_NEW mode. The wizard takes only a mode, and when it is not
                        // validated nothing is recorded.
                        StageAdditionWizard addStageWizard = new StageAdditionWizard(
                                StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                        if (addStageWizard.isValidated()) {
                            // Sauvegarde l'ajout de phase dans le
                            // UndoManager
                            Stage newStage = addStageWizard.getStage();

                            // do_() runs first and its return value is what the undo manager
                            // stores. The edit gets only the new stage and the wizard's future
                            // index.
                            MainFrame.getMainFrame()
                                    .getUndoManager()
                                    .addEdit(
                                            new StageAdditionEdit(newStage,
                                                    addStageWizard.getFutureIndex())
                                                    .do_());

                            // Ajoute l'historique des modifications.
                            MainFrame.getMainFrame()
                                    .getCartouchePanel()
                                    .addHistoryLine(
                                            Resource.getLabel("phase_creee"));
                            // Raffraichi l'interface.
                            MainFrame.getMainFrame().updateAll();
                            // Sélectionne la nouvelle phase.
                            MainFrame.getMainFrame().getStagingPanel()
                                    .setSelectedStage(newStage);
                        }
                    }

                });

                addStageAssistantButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // ADD_NEW mode; after validation, isDuplication decides between a
                        // duplication edit and a plain addition edit.
                        StageAdditionWizard addStageWizard = new StageAdditionWizard(
                                StageAdditionWizard.Mode.ADD_NEW);
                        if (addStageWizard.isValidated()) {

                            // Cas de duplication.
                            if (addStageWizard.isDuplication()) {
                                // Sauvegarde la duplication de phase dans le
                                // UndoManager
                                Stage newStage = addStageWizard.getStage();

                                // The duplication edit also receives the source stage from the
                                // wizard.
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new StageDuplicationEdit(
                                                        newStage,
                                                        addStageWizard
                                                                .getFutureIndex(),
                                                        addStageWizard
                                                                .getDuplicatedStage()).do_());

                                // Ajoute l'historique des modifications.
                                MainFrame.getMainFrame()
                                        .getCartouchePanel()
                                        .addHistoryLine(
                                                Resource.getLabel("phase_dupliquee"));
                                // Raffraichi l'interface.
                                MainFrame.getMainFrame().updateAll();
                                // Sélectionne la nouvelle phase.
                                MainFrame.getMainFrame().getStagingPanel()
                                        .setSelectedStage(newStage);
                            }
                            // Cas normal.
                            else {
                                // Sauvegarde l'ajout de phase dans le
                                // UndoManager
                                Stage newStage = addStageWizard.getStage();

                                // Follows the same sequence as the direct button: the edit is run
                                // and registered, a history line is added, the interface is
                                // refreshed and the new stage is selected last.
                                MainFrame.getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new StageAdditionEdit(newStage,
                                                        addStageWizard.getFutureIndex())
                                                        .do_());

                                // Ajoute l'historique des modifications.
                                MainFrame.getMainFrame()
                                        .getCartouchePanel()
                                        .addHistoryLine(
                                                Resource.getLabel("phase_creee"));
                                // Raffraichi l'interface.
                                MainFrame.getMainFrame().updateAll();
                                // Sélectionne la nouvelle phase.
                                MainFrame.getMainFrame().getStagingPanel()
                                        .setSelectedStage(newStage);
                            }
                        }
                    }
                });
            }
        } else { // Mode horizontal
            // Horizontal mode adds nothing, whether or not a project is open.
            if (!Project.getProject().isNull()) {
                // Aucun contenu en mode horizontal.
            }
        }
    }

    /**
     * The panel shows no project values, so there is nothing to refresh.
     */
    @Override
    public void update() {
        // Ne fait rien.
    }

    /**
     * Toujours valide.
     */
    @Override
    public boolean isCorrect() {
        // Always true: the panel holds no reference stage whose removal could make it stale.
        return true;
    }

}
