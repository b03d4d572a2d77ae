/*
 * Shows the project's reinforcements and the reinforcement database in a tabbed property panel,
 * with one tab per reinforcement kind built on the generic ReinforcementTab. StripTab supplies the
 * strip-specific operations: it filters project reinforcements down to strips, reads and edits
 * ReinforcementDatabase, creates and clones strips, and gives the label keys. Each tab holds a
 * card of field panels (AnchorFields, StripFields). Each panel's update() pulls its widget values
 * from the underlying object and then redraws error or warning borders from that object's check
 * points. StripTab.update() refreshes the combo box, the field cards and the counts shown in the
 * tab, button and label texts.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.StripModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.Tools;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ReinforcementPropertyPanel extends PropertyPanel {

    /**
     * Aliases of the colours inherited from PropertyPanel; the empty strip placeholders below use
     * them as backgrounds to tell project cards from database cards.
     */
    private final static Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private final static Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    /**
     * StripTab.update() renames the tab at index 2, so the strips tab must be the third one added
     * to this pane.
     */
    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Anchor tab; only its field panel is defined here.
     */
    private class AnchorTab extends ReinforcementTab<Anchor> {

        /**
         * Edits one anchor. update() must run after the anchor changes, because widgets and
         * borders are only refreshed there.
         */
        private class AnchorFields extends ReinforcementFields {

            private final UndoableTextField name;
            private final BlankableDoubleField xField, yField;
            private final DoubleField ungroutedLengthField, groutedLengthField, spacingField, angleField, spreadWidthField,
                    spreadAngleField, rqsField, trField;
            private final JButton trWizardButton;
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            private final UndoableEnumComboBox<Anchor.CalculationRule> calculationRuleComboBox;
            private final JPanel ungroutedLengthSpinnerPanel;
            private final JPanel groutedLengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel angleSpinnerPanel;
            private final JPanel trSpinnerPanel;
            private final JPanel name_textField_panel;
            private final JPanel xSpinnerPanel, ySpinnerPanel;
            private final JButton helpButton_shearRuleProrata;
            private final JButton helpButton_shearRuleAllOrNothing;
            /**
             * Read by update() for the calculation rule, while the border code reaches the same
             * object through getReinforcement().
             */
            private final Anchor anchor;

            /**
             * Values are pulled first, then every border is rebuilt from the current check points,
             * then the help buttons follow the calculation rule.
             */
            @Override
            protected void update() {
                // The Tr wizard is only offered for Eurocode safety factor sets
                trWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet() != null
                        && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

                name.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                ungroutedLengthField.updateValueFromSource();
                groutedLengthField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                qsComboBox.updateValueFromSource();
                calculationRuleComboBox.updateValueFromSource();
                rqsField.updateValueFromSource();
                trField.updateValueFromSource();
                updateErrorBordersForAll();

                configureHelpButtonForCalculationRule(anchor.getCalculationRule());
            }

            /**
             * Resets each tracked panel to a line border in the background colour and clears its
             * tooltip. It then re-marks only the fields that have a current check point, so a
             * fixed problem loses its highlight on the next update. The spread, rqs and combo
             * widgets are neither reset nor marked here.
             */
            private void updateErrorBordersForAll() {
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name.setToolTipText(null);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xField.setToolTipText(null);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                yField.setToolTipText(null);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleField.setToolTipText(null);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingField.setToolTipText(null);
                ungroutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ungroutedLengthField.setToolTipText(null);
                groutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                groutedLengthField.setToolTipText(null);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trField.setToolTipText(null);
                // The cast needs getReinforcement() to hold an Anchor. Check points are matched by
                // comparing their message text with the localized label, so a check point whose
                // message is not built from one of these exact labels marks nothing. When several
                // check points hit the same field, such as two x messages, the later one in the
                // list sets the final border and tooltip.
                for (Checkable.CheckPoint checkPoint : ((Anchor) getReinforcement()).getCheckPointsToCheck()) {
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_tirant_vide_erreur"))) {
                        name_textField_panel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        name.setToolTipText(Resource.getLabel("nom_tirant_vide_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_tirant_inferieur_xmin_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_tirant_inferieur_xmin_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_tirant_superieur_xmax_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_tirant_superieur_xmax_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"))) {
                        xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        xField.setToolTipText(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"))) {
                        ySpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        yField.setToolTipText(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("angle_tirant_zero_avertissement"))) {
                        angleSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        angleField.setToolTipText(Resource.getLabel("angle_tirant_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("espacement_tirant_zero_avertissement"))) {
                        spacingSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        spacingField.setToolTipText(Resource.getLabel("espacement_tirant_zero_avertissement"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur"))) {
                        ungroutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        ungroutedLengthField.setToolTipText(Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur"));
                        groutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        groutedLengthField.setToolTipText(Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur"));
                    } else if (checkPoint.getMessage().equals(Resource.getLabel("tr_tirant_zero_avertissement"))) {
                        trSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                        trField.setToolTipText(Resource.getLabel("tr_tirant_zero_avertissement"));
                    }
                }
            }

            /**
             * Localized noun naming the object kind, supplied to the base fields class.
             */
            @Override
            public String getReinforcementString() {
                return Resource.getLabel("un_tirant");
            }

            /**
             * Enables exactly one of the two help buttons for the two handled rules. Any other
             * constant leaves both buttons as they were. A null rule throws NullPointerException,
             * because switching on a null enum does.
             */
            private void configureHelpButtonForCalculationRule(Anchor.CalculationRule calculationRule) {
                switch (calculationRule) {
                    case ALL_OR_NOTHING: {
                        helpButton_shearRuleAllOrNothing.setEnabled(true);
                        helpButton_shearRuleProrata.setEnabled(false);
                        break;
                    }
                    case LENGTH_GROUT_PRORATA: {
                        helpButton_shearRuleAllOrNothing.setEnabled(false);
                        helpButton_shearRuleProrata.setEnabled(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Strip tab: each override below binds a ReinforcementTab hook to Strip instances and the
     * strip part of ReinforcementDatabase.
     */
    private class StripTab extends ReinforcementTab<Strip> {

        private StripTab() {
            super();
        }

        @Override
        protected Strip[] getReinforcementsFromProject() {
            // Keeps only the Strip instances among all project reinforcements. For example,
            // reinforcements [anchor, strip A, strip B] give a two-element result holding A and B.
            Object[] objects = Tools.arrayAmong(Project.getProject().getReinforcements(), new Selector<Object>() {
                @Override
                public boolean shouldSelect(Object t) {
                    return t instanceof Strip;
                }
            });
            // The selector result is typed Object[], which cannot be cast to Strip[] as a whole,
            // so each element is cast and copied.
            Strip[] strips = new Strip[objects.length];
            for (int i = 0; i < strips.length; ++i) {
                strips[i] = (Strip) objects[i];
            }
            return strips;
        }

        @Override
        protected Strip[] getReinforcementsFromDatabase() {
            return ReinforcementDatabase.getDatabase().getStrips();
        }

        /**
         * Linear, case-sensitive scan of the database strips. A null name never matches, since
         * equals(null) is false.
         */
        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            for (Strip strip : ReinforcementDatabase.getDatabase().getStrips()) {
                if (strip.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same check against project strips; the filtered array is rebuilt on every call.
         */
        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            for (Strip strip : getReinforcementsFromProject()) {
                if (strip.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Asks the database for its count directly instead of building the strip array.
         */
        @Override
        protected int getDatabaseReinforcementsCount() {
            return ReinforcementDatabase.getDatabase().getStripsCount();
        }

        /**
         * New strips are placed at the panel's suggested point rather than left at a default
         * position.
         */
        @Override
        protected Strip getNewReinforcementInstance(String name) {
            Strip strip = new Strip(name);
            strip.setPoint(PropertyPanel.getSmartPointForNewObjects());
            return strip;
        }

        /**
         * Two removal overloads: this one by position in the database, the next one by instance.
         */
        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeStrip(index);
        }

        @Override
        protected void removeDatabaseReinforcement(Strip reinforcement) {
            ReinforcementDatabase.getDatabase().removeStrip(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(Strip reinforcement) {
            ReinforcementDatabase.getDatabase().addStrip(reinforcement);
        }

        /**
         * keepComments is passed through unchanged to the strip's own copy method.
         */
        @Override
        protected Strip cloneReinforcement(Strip reinforcement, boolean keepComments) {
            return reinforcement.cloneStrip(keepComments);
        }

        @Override
        protected ReinforcementFields createFields(Strip reinforcement, boolean editable, Color background) {
            return new StripFields(reinforcement, editable, background);
        }

        /**
         * The base class reads these keys by position through getLabels(). update() below uses
         * index 8 ("bande_de_projet") and index 10 ("bande_de_base_donnee"), so reordering or
         * inserting entries changes which texts appear. There are 17 keys.
         */
        @Override
        protected String[] createReinforcementLabels() {
            return new String[]{
                "add_new_strip",
                "add_new_strip_tip",
                "delete_project_strip",
                "delete_project_strip_tip",
                "export_2_project_strip",
                "export_2_project_strip_tip",
                "import_2_database_strip",
                "import_2_database_strip_tip",
                "bande_de_projet",
                "bande_de_projet_tip",
                "bande_de_base_donnee",
                "bande_de_base_donnee_tip",
                "delete_database_strip",
                "delete_database_strip_tip",
                "nouvelle_bande",
                "dupliquer_bande",
                "supprimer_tous_bandes",
            };
        }

        /**
         * Refreshes the tab after any project or database change.
         */
        @Override
        protected void update() {
            final Strip[] reinforcements = getReinforcementsFromProject();
            // An empty project clears the combo with removeAllItems() instead of passing an empty
            // array to setNewValues().
            if (reinforcements.length == 0) {
                getReinforcementsFromProjectComboBox().removeAllItems();
            } else {
                getReinforcementsFromProjectComboBox().setNewValues(reinforcements);
            }
            getReinforcementsFromProjectComboBox().revalidate();
            configureLayoutForProjectReinforcement((Reinforcement) getReinforcementsFromProjectComboBox().getSelectedItem2());
            // Only StripFields cards are refreshed. The empty placeholder cards are skipped
            // because they are not StripFields. Field enabling is set before update() so the
            // refreshed values land in widgets that are already enabled or disabled.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                if (component instanceof StripFields) {
                    ((StripFields) component).enableFieldsForFirstStrip((Strip) ((StripFields) component).getReinforcement());
                    ((StripFields) component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();
            // Title count example: with three project strips the tab reads the localized "bandes"
            // text plus " (3)"; with none, no count is added. This line queries the project with
            // Strip.class, while the button and label texts below use the locally filtered array.
            ReinforcementPropertyPanel.this.tabbedPane.setTitleAt(2, Resource.getLabel("bandes")
                    + (Project.getProject().getReinforcements(Strip.class).length > 0 ? " ("
                    + Project.getProject().getReinforcementCount(Strip.class) + ")" : ""));
            getProjectReinforcementButton().setText(Resource.getLabel(getLabels()[8])
                    + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));
            getProjectReinforcementLabel().setText(Resource.getLabel(getLabels()[8])
                    + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));
            // The database strip array is fetched twice per text; an empty database shows the bare
            // label.
            getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])
                    + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));
            getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])
                    + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));
        }

        /**
         * Placeholder shown when no project strip is selected. It has no reinforcement, so its
         * update() does nothing.
         */
        @Override
        protected ReinforcementFields createEmptyProjectReinforcementFields() {
            return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {
                }

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("une_bande");
                }
            };
        }

        /**
         * Database counterpart of the placeholder above, differing only in background colour.
         */
        @Override
        protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
            return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {
                }

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("une_bande");
                }
            };
        }

        /**
         * Tool class the base tab uses when a strip is to be modified interactively.
         */
        @Override
        protected Class<? extends Tool<?>> getReinforcementModificationToolClass() {
            return StripModificationTool.class;
        }

        //---------------------------------------------------------------------------------------
        // Strip fields
        //---------------------------------------------------------------------------------------
        private class StripFields extends ReinforcementFields {

            /**
             * Strip editor widgets. Every value widget has its own label and spinner panel, so
             * each field can be bordered or shown on its own.
             */
            private final UndoableTextField name;
            private final BlankableDoubleField xField, yField;
            private final DoubleField widthField, lengthField, spacingField, angleField, spreadWidthField, spreadAngleField, trField,
                    backfillVolumicWeightField, mu0Field, mu1Field;
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> calculationModeComboBox;
            private final UndoableEnumComboBox<Strip.WeightingType> weightingTypeComboBox;
            private final JPanel widthSpinnerPanel, lengthSpinnerPanel, spacingSpinnerPanel, spreadWidthSpinnerPanel,
                    spreadAngleSpinnerPanel, trSpinnerPanel, backfillVolWeightSpinnerPanel,
                    mu0SpinnerPanel, mu1SpinnerPanel;
            private final JPanel xLabel, yLabel, widthLabel, lengthLabel, spacingLabel, angleLabel, spreadWidthLabel,
                    spreadAngleLabel, trLabel, backfillVolWeightLabel, calculationModeLabel, weightingTypeLabel,
                    mu0Label, mu1Label;
            private final JPanel name_textField_panel;
            private final JPanel xSpinnerPanel, ySpinnerPanel, angleSpinnerPanel;
            /**
             * Icon-only help button: its text is empty and the explanation is given only as its
             * tooltip.
             */
            private final JButton helpButton_traction = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"),
                    Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction"));
        }
    }
}
