/*
 * Keeps a tabbed property panel for reinforcements in step with the drawing: tab 0 holds nails, 1
 * anchors, 2 strips and any other index struts, as the casts in the change listener require. The
 * strut tab's fields reload their values from the selected strut and then mark each field whose
 * value failed a check with a border and a tooltip. When the user switches tabs, the listener
 * picks the reinforcement shown in that tab's combo box, selects it in the graphical panel and
 * switches the menu to the matching modification tool, or to plain selection if the project has
 * none of that kind.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.tool.AnchorModificationTool;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.NailModificationTool;
import com.obtevel.gui.tool.StripModificationTool;
import com.obtevel.gui.tool.StrutModificationTool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.Resource;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReinforcementPropertyPanel extends PropertyPanel {
    /**
     * The change listener reads this pane's selected index and casts its components by position,
     * so tabs must be added in the order nail, anchor, strip, strut.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    private class StrutTab extends ReinforcementTab<Strut> {

        private class StrutFields extends ReinforcementFields {
            private final UndoableTextField name;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final JPanel spacingSpinnerPanel;
            private final DoubleField trField;
            private final JPanel trSpinnerPanel;
            private final JPanel name_textField_panel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;

            @Override
            public String getReinforcementString() {
                // Returns the localized label stored under this resource key.
                return Resource.getLabel("un_buton");
            }

            @Override
            protected void update() {
                // Each field reloads its value from the strut, and only then are the error borders
                // recomputed, so the markings match what is shown.
                name.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                trField.updateValueFromSource();

                // The angle and spread fields are refreshed but never marked; only name, x, y,
                // spacing and tr take part in the border pass.
                updateErrorBordersForAll();
            }

            private void updateErrorBordersForAll() {
                // First every checked field is reset: a line border in the panel's background
                // colour frames it invisibly and the tooltip is cleared, so a problem fixed since
                // the last update no longer shows.
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name.setToolTipText(null);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xField.setToolTipText(null);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                yField.setToolTipText(null);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingField.setToolTipText(null);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trField.setToolTipText(null);

                // Checkpoints are matched by comparing their message text with localized labels,
                // so a message that matches none of these labels marks nothing. When several
                // checkpoints hit one field, the later one wins; for example, an x-below-minimum
                // point followed by an x-must-be-entered point leaves the second border and
                // tooltip on x.
                for (Checkable.CheckPoint checkPoint : ((Strut) getReinforcement()).getCheckPointsToCheck()) {
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_buton_vide_erreur"))) {
                        // Errors take a border built from the checkpoint itself, while the two
                        // warnings below use the fixed warning border.
                        name_textField_panel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        name.setToolTipText(Resource.getLabel("nom_buton_vide_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_buton_inferieur_xmin_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_buton_inferieur_xmin_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_buton_superieur_xmax_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_buton_superieur_xmax_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"))) {
                        ySpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        yField.setToolTipText(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("espacement_buton_zero_avertissement"))) {
                        // A zero spacing is only a warning, so it gets the shared warning border
                        // instead of one derived from the checkpoint.
                        spacingSpinnerPanel.setBorder(ProjectPropertyPanel.WARNING_NOTIFICATION_BORDER);
                        spacingField.setToolTipText(Resource.getLabel("espacement_buton_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("tr_buton_zero_avertissement"))) {
                        trSpinnerPanel.setBorder(ProjectPropertyPanel.WARNING_NOTIFICATION_BORDER);
                        trField.setToolTipText(Resource.getLabel("tr_buton_zero_avertissement"));
                    }
                }
            }

        }
    }

    /**
     * Selects the reinforcement shown in the newly chosen tab and activates the matching modification tool.
     */
    private class TabbedPaneChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Each branch follows the same pattern for its kind; an index other than 0, 1 or 2
            // falls through to the strut branch.
            if (tabbedPane.getSelectedIndex() == 0) {
                // The project's nails, in the order that the tab's combo box index is expected to
                // follow.
                Nail[] nails = Project.getProject().getReinforcements(Nail.class);
                if (nails.length == 0) {
                    // With no nails there is nothing to edit, so the plain selection tool is
                    // chosen and any selection is cleared.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else {
                    // The selection tool is set before the paintable is selected, and the nail
                    // tool only afterwards, so the modification tool starts with the chosen nail
                    // already selected.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

                    try {
                        // The combo box index is used directly as the array index: with three
                        // nails and index 1, nails[1] is selected. An index of -1, or one past the
                        // array, throws and is swallowed, leaving the previous selection while the
                        // nail tool is still activated.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(nails[(
                                (NailTab) tabbedPane.getComponentAt(0)).getReinforcementsFromProjectComboBox().getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                    }

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                }
            }
            else if (tabbedPane.getSelectedIndex() == 1) {
                // Same steps as the nail branch, for anchors in tab 1.
                Anchor[] anchors = Project.getProject().getReinforcements(Anchor.class);
                if (anchors.length == 0) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

                    try {
                        // Relies on the anchor combo box listing anchors in the order returned by
                        // the project.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchors[(
                                (AnchorTab) tabbedPane.getComponentAt(1)).getReinforcementsFromProjectComboBox().getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                    }

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                }
            }
            else if (tabbedPane.getSelectedIndex() == 2) {
                // Same steps for strips in tab 2.
                Strip[] strips = Project.getProject().getReinforcements(Strip.class);
                if (strips.length == 0) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

                    try {
                        // An out-of-range combo index is swallowed here too, so the strip tool is
                        // set even when nothing new is selected.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strips[(
                                (StripTab) tabbedPane.getComponentAt(2)).getReinforcementsFromProjectComboBox().getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                    }

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                }
            }
            else {
                // Same steps for struts, using the component at position 3.
                Strut[] struts = Project.getProject().getReinforcements(Strut.class);
                if (struts.length == 0) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);

                    try {
                        // If fewer than four tabs exist, getComponentAt throws inside this try and
                        // is swallowed like a bad index.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(struts[(
                                (StrutTab) tabbedPane.getComponentAt(3)).getReinforcementsFromProjectComboBox().getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                    }

                    // The strut modification tool becomes active with whatever paintable the
                    // graphical panel now holds.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                }
            }
        }
    }

}
