/*
 * Builds the reinforcement property panel; its nails tab edits nails held by the project and by
 * the shared reinforcement database. NailTab fills in the hooks that the generic ReinforcementTab
 * needs: storing and removing nails in the database, cloning, building field cards and label keys,
 * and naming the modification tool. Its update method reloads the project nail combo box,
 * refreshes every NailFields card, then rewrites the tab title and the counted button and label
 * texts. Empty-field cards stand in when there is no nail to show.
 */
package com.obtevel.gui.propertypanel;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.gui.tool.NailModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ReinforcementPropertyPanel extends PropertyPanel{
    /**
     * Backgrounds for project cards and database cards, kept in these two aliases so both
     * empty-card builders below share them.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR =OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR =OBJECT_DATABASE_COLOR;
    /**
     * NailTab.update always rewrites the title at index 0, so the nails tab must stay first in
     * this pane.
     */
    private final JTabbedPane tabbedPane=new JTabbedPane();

    /**
     * Every abstract hook here passes straight to a Nail-specific call, so the generic tab logic
     * stays free of nail types.
     */
    private class NailTab extends ReinforcementTab<Nail>{

        @Override
        protected void removeDatabaseReinforcement(Nail reinforcement) {
            // Goes through the database singleton, so the change is shared by every caller of
            // getDatabase rather than kept in this tab.
            ReinforcementDatabase.getDatabase().removeNail(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(Nail reinforcement) {
            ReinforcementDatabase.getDatabase().addNail(reinforcement);
        }

        @Override
        protected Nail cloneReinforcement(Nail reinforcement,boolean keepComments) {
            // keepComments is passed through unchanged; cloneNail decides what copying means.
            return reinforcement.cloneNail(keepComments);
        }

        @Override
        protected ReinforcementFields createFields(Nail reinforcement, boolean editable, Color background) {
            return new NailFields(reinforcement,editable,background);
        }

        @Override
        protected String[] createReinforcementLabels() {
                // Key and tooltip-key pairs fill indexes 0 to 13, and three single keys follow.
                // update reads getLabels()[8] and [10], which are clou_de_projet and
                // clou_de_base_donnee in this order, so inserting an entry shifts those texts.
                return new String []{"add_new_nail","add_new_nail_tip",
                        "delete_project_nail", "delete_project_nail_tip",
                        "export_2_project_nail", "export_2_project_nail_tip",
                        "import_2_database_nail", "import_2_database_nail_tip",
                        "clou_de_projet", "clou_de_projet_tip",
                        "clou_de_base_donnee", "clou_de_base_donnee_tip",
                        "delete_database_nail","delete_database_nail_tip",
                        "nouveau_clou","dupliquer_clou","supprimer_tous_clous"};
        }

        @Override
        protected void update() {
            // Read once and reused below for the combo box and both project counts.
            Nail[] reinforcements =getReinforcementsFromProject();
            // With no project nails the combo box is cleared outright rather than given an empty
            // array.
            if (reinforcements.length==0){
                getReinforcementsFromProjectComboBox().removeAllItems();
            }else {
                getReinforcementsFromProjectComboBox().setNewValues(reinforcements);
            }
            getReinforcementsFromProjectComboBox().revalidate();
            // Runs after the combo box reload so the layout matches whatever item is now selected.
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());
            // Only NailFields cards are refreshed; the empty cards do not match the instanceof
            // test and are skipped.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                if (component instanceof NailFields){
                    ((NailFields)component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();
            // The suffix shows only when the project array is non-empty, but the number comes from
            // getReinforcementCount. With three nails the title reads as the label plus " (3)";
            // with none it is the bare label.
            tabbedPane.setTitleAt(0,Resource.getLabel("clous")+ (Project.getProject().getReinforcements(Nail.class).length>0 ? " ("+Project.getProject().getReinforcementCount(Nail.class)+")" : ""));
            // Button and label get the same text, e.g. two nails give the project label plus "
            // (2)".
            getProjectReinforcementButton().setText(Resource.getLabel(getLabels()[8])+ (reinforcements.length>0 ? " ("+reinforcements.length+")" : ""));
            getProjectReinforcementLabel().setText(Resource.getLabel(getLabels()[8])+ (reinforcements.length>0 ? " ("+reinforcements.length+")" : ""));
            // getReinforcementsFromDatabase is called twice on each of these lines, once for the
            // test and once for the count.
            getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])+ (getReinforcementsFromDatabase().length>0 ? " ("+getReinforcementsFromDatabase().length+")" : ""));
            getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])+ (getReinforcementsFromDatabase().length>0 ? " ("+getReinforcementsFromDatabase().length+")" : ""));
        }

        @Override
        protected ReinforcementFields createEmptyProjectReinforcementFields() {
            // The null nail means the card has nothing to edit, so update is a no-op and the card
            // only names the kind of reinforcement.
            return new ReinforcementFields(null,true,REINFORCEMENT_PROJECT_COLOR){

                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }

        @Override
        protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // The same as the project empty card except for the database background color.
            return new ReinforcementFields(null,true,REINFORCEMENT_DATABASE_COLOR){

                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }

        @Override
        protected Class<? extends Tool<?>> getReinforcementModificationToolClass() {
            // The tool class the generic tab is given for modifying nails.
            return NailModificationTool.class;
        }

        /**
         * One card of widgets for a single nail; update in NailTab refreshes each card of this
         * class.
         */
        private  class NailFields extends ReinforcementFields{
            private final UndoableTextField name;
            /**
             * Coordinates use blankable fields, unlike the plain DoubleFields that follow.
             */
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private  final DoubleField trField;
            private final DoubleField diameterField;
            private final DoubleField elasticLimitField;
            private final JButton sigmaLimOrTRWizardButton;
            private final DoubleField equivalentRadiusField;
            private  final DoubleField rscField;
            private final DoubleField rcisField;
            private final DoubleField momentField;
            private final DoubleField eiField;
            private final DoubleField criticalAngleField;
            /**
             * Three undoable check boxes, each paired with values further down.
             */
            private final UndoableCheckBox tr_checkbox;
            private final UndoableCheckBox rsc_checkbox;
            private final UndoableCheckBox shearForce_checkbox;
            /**
             * Four undoable enum combo boxes; tensile and shear each get their own CalculationMode
             * box.
             */
            private final UndoableEnumComboBox< Reinforcement.QsOrigin> qsComboBox;
            private final UndoableEnumComboBox< Nail.CalculationRule> calculationRuleComboBox;
            private final UndoableEnumComboBox< Reinforcement.CalculationMode> tensileCalculationModeComboBox;
            private final UndoableEnumComboBox< Reinforcement.CalculationMode> shearCalculationModeComboBox;
            private final JButton assistantCisVariableBt;
            private final JPanel assistantCisVariableBtPanel;
            /**
             * Labels whose text is set at run time, for diameter and elastic limit.
             */
            private final GUIFactory.PJLabel dynamic_DiameterLabel;
            private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
            /**
             * The JPanels from here on wrap a label or a spinner for each value, so a value's
             * label and input can be laid out or hidden as a pair.
             */
            private final JPanel trLabel;
            private final JPanel trSpinnerPanel;
            private final JPanel diameterLabel;
            private final JPanel diameterSpinnerPanel;
            private final JPanel elasticLimitLabel;
            private final JPanel elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel;
            private final JPanel equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label;
            private final JPanel rscSpinnerPanel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel tensileCalculationModeLabel;
            private final JPanel tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel;
            private final JPanel eiSpinnerPanel;
            private final JPanel resistanceLabel;
            private final JPanel plastificationMomentLabel;
            private final JPanel momentSpinnerPanel;
            private final JPanel eiLabel;
            private final JPanel shearCalculationModePanel;
            private final JPanel shearCalculationModeComboBox_panel;
            private final JPanel criticalAngleLabel;
            private final JPanel criticalAngleSpinnerPanel;
            private final JPanel rcisSpinnerPanel;
            private final JPanel lengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;
            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel lengthLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel qsClousLabel;
            private final JPanel calculationRuleLabel;
            private final JPanel namePanel;
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            private final JPanel angleSpinnerPanel;
            /**
             * Help buttons for the two shear rules and for the angle.
             */
            private final JButton helpButton_shearRule_TnulCcal;
            private final JButton helpButton_shearRule_TcalCcal;
            private final JButton helpButton_angle;
        }
    }
}
