/*
 * Builds a property panel with two ways to add a situation to the stage held by the given tree
 * node: a direct add and a wizard that can also duplicate an existing situation. Content is
 * created only in vertical display mode with a non-null project; otherwise the panel stays empty.
 * Each button opens a SituationAdditionWizard on the node's stage. When the wizard is validated,
 * the handler runs an addition or duplication edit and registers it with the main frame's undo
 * manager. It then appends a history line, refreshes the whole interface and selects the new
 * situation.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tree.StageNode;
import com.obtevel.gui.undo.SituationAdditionEdit;
import com.obtevel.gui.undo.SituationDuplicationEdit;
import com.obtevel.gui.wizard.SituationAdditionWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Tools;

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
 * Panneau de propriété pour l'ajout d'une nouvelle situation.
 */
@SuppressWarnings("serial")
public class AddNewSituationPropertyPanel extends PropertyPanel {

    /**
     * The reference node is kept for the panel's lifetime. The listeners and isCorrect call
     * getStage() on it when they run, so they use the stage the node holds at that moment, not at
     * construction.
     */
    private final StageNode stageNode;

    public AddNewSituationPropertyPanel(final StageNode stageNode) {
        this.stageNode = stageNode;

        // The display mode is read once, in the constructor; switching mode later does not rebuild
        // this panel's content.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                // Panneau principal
                JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

                // Installation des boutons
                JPanel buttonsLayout = new JPanel(new GridLayout(2, 1, 1, 2));

                // The enclosing grid has two rows and one column, with gaps of 1 px horizontally
                // and 2 px vertically. Each button sits in the WEST of its own BorderLayout panel,
                // so the panel fills the grid cell while the button keeps its preferred width and
                // stays left-aligned.
                JPanel addSituationButtonPanel = new JPanel(new BorderLayout());
                JButton addSituationButton = GUIFactory
                        .createButton(Resource.getLabel("ajouter_nouvelle_situation"));
                // The icon is built from several image names passed together; the wizard button
                // adds a third name.
                addSituationButton.setIcon(Image.getIcon(new String[] {
                        "situation_icon.png", "create_layered_icon.png" }));
                addSituationButtonPanel.add(addSituationButton, BorderLayout.WEST);

                JPanel addSituationAssistantButtonPanel = new JPanel(
                        new BorderLayout());
                JButton addSituationAssistantButton = GUIFactory
                        .createButton(Resource.getLabel("ajouter_nouvelle_situation_avec_assistant")
                                + "...");
                addSituationAssistantButton.setIcon(Image.getIcon(new String[] {
                        "situation_icon.png", "create_layered_icon.png",
                        "wizard_layered_icon.png" }));
                addSituationAssistantButtonPanel.add(addSituationAssistantButton,
                        BorderLayout.WEST);

                buttonsLayout.add(addSituationButtonPanel);
                buttonsLayout.add(addSituationAssistantButtonPanel);

                mainPanel.add(buttonsLayout);

                // Création du scroll-pane wheel-fast-scroll
                JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                // The titled gray line border is set on the scroll pane, not on the button panels.
                jScrollPane.setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_situation")));

                add(jScrollPane);

                addSituationButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // SILENTLY_ADD_NEW mode. The wizard's outcome is read as soon as its
                        // constructor returns, and when it is not validated nothing is recorded,
                        // refreshed or selected.
                        SituationAdditionWizard addSituationWizard = new SituationAdditionWizard(
                                SituationAdditionWizard.Mode.SILENTLY_ADD_NEW, stageNode
                                        .getStage());
                        if (addSituationWizard.isValidated()) {
                            // Sauvegarde l'ajout de situation dans le
                            // UndoManager
                            Situation newSituation = addSituationWizard
                                    .getSituation();

                            // The edit is run through do_() and its return value is handed to
                            // addEdit, so it is registered only after it has run. The index comes
                            // from the wizard and the stage from the reference node.
                            MainFrame
                                    .getMainFrame()
                                    .getUndoManager()
                                    .addEdit(
                                            new SituationAdditionEdit(
                                                    newSituation,
                                                    addSituationWizard
                                                            .getFutureIndex(),
                                                    getStageNode().getStage()).do_());

                            // Ajoute l'historique des modifications.
                            MainFrame.getMainFrame()
                                    .getCartouchePanel()
                                    .addHistoryLine(
                                            Resource.getLabel("situation_creee"));
                            // Raffraichi l'interface.
                            MainFrame.getMainFrame().updateAll();
                            // Sélectionne la nouvelle situation.
                            MainFrame.getMainFrame().getStagingPanel()
                                    .setSelectedSituation(newSituation);
                        }
                    }

                });

                addSituationAssistantButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // ADD_NEW mode lets the wizard end either as a plain addition or as a
                        // duplication; isDuplication chooses the edit type and the history label.
                        SituationAdditionWizard addSituationWizard = new SituationAdditionWizard(
                                SituationAdditionWizard.Mode.ADD_NEW, stageNode
                                        .getStage());
                        if (addSituationWizard.isValidated()) {
                            // Cas de duplication.
                            if (addSituationWizard.isDuplication()) {
                                // Sauvegarde la duplication de situation dans
                                // le UndoManager
                                Situation newSituation = addSituationWizard
                                        .getSituation();

                                // The duplication edit also receives the source situation from the
                                // wizard, together with the same index and stage an addition would
                                // get.
                                MainFrame
                                        .getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new SituationDuplicationEdit(
                                                        newSituation,
                                                        addSituationWizard
                                                                .getFutureIndex(),
                                                        getStageNode().getStage(),
                                                        addSituationWizard
                                                                .getDuplicatedSituation()).do_());

                                // Ajoute l'historique des modifications.
                                MainFrame.getMainFrame()
                                        .getCartouchePanel()
                                        .addHistoryLine(
                                                Resource.getLabel("situation_dupliquee"));
                                // Raffraichi l'interface.
                                MainFrame.getMainFrame().updateAll();
                                // Sélectionne la nouvelle situation.
                                MainFrame.getMainFrame().getStagingPanel()
                                        .setSelectedSituation(newSituation);
                            }
                            // Cas normal.
                            else {
                                // Sauvegarde l'ajout de situation dans le
                                // UndoManager
                                Situation newSituation = addSituationWizard
                                        .getSituation();

                                // Follows the same sequence as the direct button: the edit is run
                                // and registered, the history line is added, updateAll runs, and
                                // the new situation is selected last.
                                MainFrame
                                        .getMainFrame()
                                        .getUndoManager()
                                        .addEdit(
                                                new SituationAdditionEdit(
                                                        newSituation,
                                                        addSituationWizard
                                                                .getFutureIndex(),
                                                        getStageNode().getStage()).do_());

                                // Ajoute l'historique des modifications.
                                MainFrame.getMainFrame()
                                        .getCartouchePanel()
                                        .addHistoryLine(
                                                Resource.getLabel("situation_creee"));
                                // Raffraichi l'interface.
                                MainFrame.getMainFrame().updateAll();
                                // Sélectionne la nouvelle situation.
                                MainFrame.getMainFrame().getStagingPanel()
                                        .setSelectedSituation(newSituation);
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
     * Récupère la valeur du noeud de référence.
     */
    public StageNode getStageNode() {
        // The button listeners use this to fetch the target stage when building the edit.
        return stageNode;
    }

    /**
     * Le panneau est valide tant que la phase de référence appartient au
     * projet.
     */
    @Override
    public boolean isCorrect() {
        // Evaluated against the project's current stage list on each call, so once the node's
        // stage is no longer in the project this panel reports false.
        return Tools.contains(Project.getProject().getStages(), stageNode.getStage());
    }

}
