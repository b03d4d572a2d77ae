/*
 * Builds the reinforcement property panel, a tabbed pane with tabs for nails and anchors. Each tab
 * is a ReinforcementTab specialised for one type. Its hooks read that type from the current
 * Project, read and change the shared ReinforcementDatabase, and build one field card per
 * reinforcement. The anchor tab's update refreshes the project combo box, the visible card, every
 * anchor card, and the captions that show counts. Nail fields show problems by matching the nail's
 * check points against localized message labels, then giving the matching panel a notification
 * border and a tooltip.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.gui.tool.AnchorModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.Tools;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Property panel for reinforcements. It reuses the object colours from PropertyPanel so project
 * entries and database entries are tinted the same way as other objects.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    /**
     * Aliases of the inherited object colours. Empty project cards use the project colour and
     * empty database cards use the database colour, so the two sources stay visually apart.
     */
    private static final Color
            REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR,
            REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    
    /**
     * Holds the reinforcement tabs. AnchorTab.update renames the tab at index 1, so the anchor tab
     * must keep that position.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();



    /**
     * Tab for nails, typed on Nail so the inherited ReinforcementTab machinery works on Nail
     * instances.
     */
    private class NailTab extends ReinforcementTab<Nail> {





        /**
         * Field card for one nail. Each editable value sits inside its own JPanel so that an error
         * can be shown as a border around the value rather than on the value itself.
         */
        private class NailFields extends ReinforcementFields {
            /**
             * Nail name input; an empty name is reported through the name panel's border.
             */
            private final UndoableTextField name;
            /**
             * Position coordinates that may be left blank; a missing x or y is reported as its own
             * check point.
             */
            private final BlankableDoubleField xField, yField;
            private final DoubleField lengthField, spacingField, angleField;
            private final DoubleField trField, diameterField, elasticLimitField, equivalentRadiusField, rscField, rcisField, momentField, eiField;
            /**
             * Wrapper panels that carry the error borders for the matching DoubleField of the same
             * name.
             */
            private final JPanel trSpinnerPanel, diameterSpinnerPanel, elasticLimitSpinnerPanel, equivalentRadiusSpinnerPanel;
            private final JPanel rscSpinnerPanel, eiSpinnerPanel, momentSpinnerPanel, rcisSpinnerPanel;
            private final JPanel lengthSpinnerPanel, spacingSpinnerPanel, namePanel, xSpinnerPanel, ySpinnerPanel, angleSpinnerPanel;










            // Updates the error borders for all fields
            private void updateErrorBordersForAll() {

                // First, clean all errors
                namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Reset pass. Every panel gets a one-pixel border in the panel's own background
                // colour, which keeps a border in place but makes it invisible. Every tooltip is
                // cleared, so errors that have been corrected no longer show.
                name.setToolTipText(null);

                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xField.setToolTipText(null);

                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                yField.setToolTipText(null);

                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthField.setToolTipText(null);

                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleField.setToolTipText(null);

                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingField.setToolTipText(null);

                equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                equivalentRadiusField.setToolTipText(null);

                diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                diameterField.setToolTipText(null);

                elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                elasticLimitField.setToolTipText(null);

                rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                rscField.setToolTipText(null);

                rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                rcisField.setToolTipText(null);

                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trField.setToolTipText(null);

                momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                momentField.setToolTipText(null);

                eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                eiField.setToolTipText(null);

                // Then, fill the fields with the correct errors
                for (final Checkable.CheckPoint checkPoint : ((Nail) getReinforcement()).getCheckPointsToCheck())
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_clou_vide_erreur"))) {
                        // Matching compares each check point's message with the localized label
                        // text, so the checker must build its messages from the same Resource
                        // keys. A message that matches no branch is ignored.
                        namePanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        name.setToolTipText(Resource.getLabel("nom_clou_vide_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_clou_inferieur_xmin_erreur"))) {
                        // The x panel can be flagged by three different messages (below minimum,
                        // above maximum, not entered). If several are present, the last one in the
                        // check point list sets the border and tooltip.
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_clou_inferieur_xmin_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_clou_superieur_xmax_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_clou_superieur_xmax_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"))) {
                        // The y coordinate has only the missing-value check here; it has no range
                        // messages.
                        ySpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        yField.setToolTipText(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("longueur_clou_zero_erreur"))) {
                        // Length reports an error, while angle, spacing and the bar properties
                        // below report warnings. getNotificationBorder receives the whole check
                        // point, so it can choose the border to match.
                        lengthSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        lengthField.setToolTipText(Resource.getLabel("longueur_clou_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("angle_clou_inferieur_zero_avertissement"))) {
                        angleSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        angleField.setToolTipText(Resource.getLabel("angle_clou_inferieur_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("espacement_clou_zero_avertissement"))) {
                        spacingSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        spacingField.setToolTipText(Resource.getLabel("espacement_clou_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("rayon_equivalent_scellement_zero_avertissement"))) {
                        equivalentRadiusSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        equivalentRadiusField.setToolTipText(Resource.getLabel("rayon_equivalent_scellement_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("diametre_barre_zero_avertissement"))) {
                        diameterSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        diameterField.setToolTipText(Resource.getLabel("diametre_barre_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("limite_elastique_zero_avertissement"))) {
                        elasticLimitSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        elasticLimitField.setToolTipText(Resource.getLabel("limite_elastique_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("rsc_zero_avertissement"))) {
                        rscSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        rscField.setToolTipText(Resource.getLabel("rsc_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("rcis_inferieur_zero_erreur"))) {
                        // Unlike its neighbours, rcis is matched on an error message rather than a
                        // warning.
                        rcisSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        rcisField.setToolTipText(Resource.getLabel("rcis_inferieur_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("tr_inferieur_zero_avertissement"))) {
                        trSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        trField.setToolTipText(Resource.getLabel("tr_inferieur_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("moment_plastification_zero_avertissement"))) {
                        momentSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        momentField.setToolTipText(Resource.getLabel("moment_plastification_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("ei_zero_avertissement"))) {
                        eiSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        eiField.setToolTipText(Resource.getLabel("ei_zero_avertissement"));
                    }
            }

            /**
             * Article-plus-noun label that the inherited tab code uses to name a nail in its
             * texts.
             */
            @Override
            public String getReinforcementString() {
                return Resource.getLabel("un_clou");
            }
        }
    }

    /**
     * Tab for anchors. It binds every abstract ReinforcementTab hook to Anchor, the Project's
     * anchor list and the anchor part of ReinforcementDatabase.
     */
    private class AnchorTab extends ReinforcementTab<Anchor> {
        private AnchorTab() {
            super();
        }

        @Override
        protected Anchor getNewReinforcementInstance(String name) {
            Anchor anchor = new Anchor(name);
            anchor.setPoint(getSmartPointForNewObjects());
            return anchor;
        }

        @Override
        protected Anchor[] getReinforcementsFromProject() {
            Object[] objects = Tools.arrayAmong(Project.getProject().getReinforcements(), new Selector<Object>() {
                @Override
                public boolean shouldSelect(Object t) {
                    return t instanceof Anchor;
                }
            });
            Anchor[] anchors = new Anchor[objects.length];
            for (int i = 0; i < anchors.length; i++)
                anchors[i] = (Anchor) objects[i];
            return anchors;
        }

        @Override
        protected Anchor[] getReinforcementsFromDatabase() {
            // Returns the database's anchors. AnchorTab.update calls this twice for each caption,
            // and reads the length each time.
            return ReinforcementDatabase.getDatabase().getAnchors();
        }

        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            for (Anchor anchor : ReinforcementDatabase.getDatabase().getAnchors())
                if (anchor.getName().equals(name))
                    return true;
            return false;
        }

        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            for (Anchor anchor : getReinforcementsFromProject())
                if (anchor.getName().equals(name))
                    return true;
            return false;
        }

        @Override
        protected int getDatabaseReinforcementsCount() {
            // Count taken straight from the database rather than from the length of
            // getReinforcementsFromDatabase.
            return ReinforcementDatabase.getDatabase().getAnchorsCount();
        }

        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeAnchor(index);
        }

        @Override
        protected void removeDatabaseReinforcement(Anchor reinforcement) {
            ReinforcementDatabase.getDatabase().removeAnchor(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(Anchor reinforcement) {
            // Adds an anchor to the shared database, so the change is visible to every user of
            // ReinforcementDatabase.getDatabase.
            ReinforcementDatabase.getDatabase().addAnchor(reinforcement);
        }

        @Override
        protected Anchor cloneReinforcement(Anchor reinforcement, boolean keepComments) {
            return reinforcement.cloneAnchor(keepComments);
        }

        @Override
        protected ReinforcementTab<Anchor>.ReinforcementFields createFields(Anchor reinforcement, boolean editable, Color background) {
            return new AnchorFields(reinforcement, editable, background);
        }

        @Override
        protected String[] createReinforcementLabels() {
            return new String[]
                    {"add_new_anchor", "add_new_anchor_tip", "delete_project_anchor", "delete_project_anchor_tip",
                            "export_2_project_anchor", "export_2_project_anchor_tip", "import_2_database_anchor", "import_2_database_anchor_tip",
                            "tirant_de_projet", "tirant_de_projet_tip", "tirant_de_base_donnee", "tirant_de_base_donnee_tip",
                            "delete_database_anchor", "delete_database_anchor_tip", "nouveau_tirant", "dupliquer_tirant",
                            "supprimer_tous_tirants"};
        }

        @Override
        protected void update() {

            Anchor[] reinforcements = getReinforcementsFromProject();

            // With no anchors the combo box is emptied directly instead of being given an empty
            // array. Its selected item is then empty when passed to
            // configureLayoutForProjectReinforcement below.
            if (reinforcements.length == 0)
                getReinforcementsFromProjectComboBox().removeAllItems();
            else
                getReinforcementsFromProjectComboBox().setNewValues(reinforcements);
            getReinforcementsFromProjectComboBox().revalidate();

            // Switches the visible card to the one for the currently selected project anchor.
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());

            // Only AnchorFields cards refresh themselves. The empty placeholder cards are
            // anonymous ReinforcementFields, so the instanceof test skips them, and their update
            // is a no-op anyway.
            for (Component component : getReinforcementFieldsCardLayout().getComponents())
                if (component instanceof AnchorFields)
                    ((AnchorFields) component).update();

            getReinforcementFieldsCardLayout().revalidate();

            // Tab caption with the anchor count. For example, three anchors in the project give
            // the "tirants" label followed by " (3)", and none gives the bare label.
            tabbedPane.setTitleAt(1, Resource.getLabel("tirants") + (Project.getProject().getReinforcements(Anchor.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Anchor.class) + ")" : ""));

            // The button and the label share one text: the project-anchor title plus the count of
            // anchors currently in the project, for example " (2)". The count is omitted when
            // there are none.
            getProjectReinforcementButton().setText(Resource.getLabel(getLabels()[8]) + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));
            getProjectReinforcementLabel().setText(Resource.getLabel(getLabels()[8]) + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));

            // Same pattern for the database side, with the count taken from the database's anchor
            // array.
            getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));
            getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));

        }

        @Override
        protected ReinforcementFields createEmptyProjectReinforcementFields() {
            return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {
                }

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_tirant");
                }
            };
        }

        @Override
        protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // Database counterpart of the placeholder above. It differs only in the database
            // background colour.
            return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {
                }

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_tirant");
                }
            };
        }

        @Override
        protected Class<? extends Tool<?>> getReinforcementModificationToolClass() {
            return AnchorModificationTool.class;
        }

        /**
         * Card holding every editable property of one anchor. As in the nail card, most inputs are
         * wrapped in a panel that can carry a border.
         */
        private class AnchorFields extends ReinforcementFields {
            private final UndoableTextField name;
            private final BlankableDoubleField xField, yField;
            private final DoubleField ungroutedLengthField, groutedLengthField, spacingField, angleField;
            private final DoubleField spreadWidthField, spreadAngleField, rqsField, trField;
            private final JButton trWizardButton;
            /**
             * Chooser for where the anchor's qs value comes from, backed by
             * Reinforcement.QsOrigin.
             */
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * Chooser for the anchor's calculation rule. The two help buttons below relate to the
             * prorata and all-or-nothing shear rules.
             */
            private final UndoableEnumComboBox<Anchor.CalculationRule> calculationRuleComboBox;
            private final JCheckBox rqs_checkbox;

            private final JPanel ungroutedLengthSpinnerPanel, groutedLengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel, angleSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel, spreadAngleSpinnerPanel;
            private final JPanel rqsSpinnerPanel, trSpinnerPanel;
            private final JPanel xLabel, yLabel;
            private final JPanel ungroutedLengthLabel, groutedLengthLabel;
            private final JPanel spacingLabel, angleLabel;
            private final JPanel spreadWidthLabel, spreadAngleLabel, qsTirantLabel, calculationRuleLabel;
            private final JPanel rqsLabel, trLabel, name_textField_panel, xSpinnerPanel, ySpinnerPanel;
            private final JButton helpButton_shearRuleProrata, helpButton_shearRuleAllOrNothing;
            /**
             * The anchor this card edits; the reference cannot be reassigned after construction.
             */
            private final Anchor anchor;

        }

    }
}
