/*
 * Builds a property panel that shows reinforcements in a tabbed pane, where each reinforcement
 * kind has a tab split into project and database sides. StripTab and StrutTab extend
 * ReinforcementTab and supply its hooks: where reinforcements come from, how they are created,
 * cloned and removed, and which field panel edits one. Project data comes from the
 * Project.getProject() singleton and database data from ReinforcementDatabase.getDatabase(). A
 * tab's update call refreshes its combo box, its field cards and the counts in its captions,
 * including its own title in the shared tabbedPane. Field panels pull their values from the model
 * and mark invalid inputs with borders and tooltips built from the reinforcement's check points.
 */
package com.obtevel.gui.propertypanel;
import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.gui.tool.StrutModificationTool;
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
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Holds one tab per reinforcement kind in tabbedPane; the strut tab writes its own caption at tab
 * index 3, so tab order is fixed.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

   // ----------------
   // Static fields
   // ----------------

   private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
   /**
    * createEmptyDatabaseReinforcementFields uses this color and
    * createEmptyProjectReinforcementFields uses the one above, so the two sides can be told apart;
    * both reuse PropertyPanel's object colors.
    */
   private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

   // ----------------
   // Fields
   // ----------------

   private final JTabbedPane tabbedPane = new JTabbedPane();

   // ----------------
   // Inner type
   // ----------------

   private class StripTab extends ReinforcementTab<Strip> {

      /**
       * Edits one strip; almost every input sits in its own wrapper JPanel, whose border shows
       * validation state.
       */
      private class StripFields extends ReinforcementFields {

         private final UndoableTextField name;
         private final BlankableDoubleField xField;
         private final BlankableDoubleField yField;
         private final DoubleField widthField;
         private final DoubleField lengthField;
         private final DoubleField spacingField;
         private final DoubleField angleField;
         /**
          * The spread fields have no wrapper panel, so updateErrorBordersForAll never marks them.
          */
         private final DoubleField spreadWidthField;
         private final DoubleField spreadAngleField;
         private final DoubleField trField;
         private final DoubleField backfillVolumicWeightField;
         private final DoubleField mu0Field;
         private final DoubleField mu1Field;
         private final UndoableEnumComboBox<Reinforcement.CalculationMode> calculationModeComboBox;
         private final UndoableEnumComboBox<Strip.WeightingType> weightingTypeComboBox;
         /**
          * Wrapper panels: updateErrorBordersForAll resets each border, then sets a notification
          * border on each one that has a matching check point.
          */
         private final JPanel widthSpinnerPanel;
         private final JPanel lengthSpinnerPanel;
         private final JPanel spacingSpinnerPanel;
         private final JPanel trSpinnerPanel;
         private final JPanel backfillVolWeightSpinnerPanel;
         private final JPanel mu0SpinnerPanel;
         private final JPanel mu1SpinnerPanel;
         private final JPanel name_textField_panel;
         private final JPanel xSpinnerPanel;
         private final JPanel ySpinnerPanel;
         private final JPanel angleSpinnerPanel;

         @Override
         protected void update() {
            // Refreshes every field from the model first and the borders last, so the markings
            // match the current values.
            name.updateTextFromSource();
            xField.updateValueFromSource();
            yField.updateValueFromSource();
            widthField.updateValueFromSource();
            lengthField.updateValueFromSource();
            spacingField.updateValueFromSource();
            angleField.updateValueFromSource();
            spreadWidthField.updateValueFromSource();
            spreadAngleField.updateValueFromSource();
            trField.updateValueFromSource();
            backfillVolumicWeightField.updateValueFromSource();
            mu0Field.updateValueFromSource();
            mu1Field.updateValueFromSource();
            calculationModeComboBox.updateValueFromSource();
            weightingTypeComboBox.updateValueFromSource();
            updateErrorBordersForAll();
         }

         // Backfill and friction fields are only editable on the project's first strip.
         private void enableFieldsForFirstStrip(Strip reinforcement) {
            // Position 0 in the project's strip list means the first strip; any other index
            // disables the four shared fields.
            if (Tools.indexOf(Project.getProject().getReinforcements(Strip.class), reinforcement) == 0) {
               mu0Field.setEnabled(true);
               mu1Field.setEnabled(true);
               backfillVolumicWeightField.setEnabled(true);
               weightingTypeComboBox.setEnabled(true);
            }
            else {
               mu0Field.setEnabled(false);
               mu1Field.setEnabled(false);
               backfillVolumicWeightField.setEnabled(false);
               weightingTypeComboBox.setEnabled(false);
            }
         }

         private void updateErrorBordersForAll() {

            // Each wrapper first gets a line border in the panel's own background color and loses
            // its tooltip, which clears markings left from the last check before new ones are
            // drawn.
            name_textField_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            name.setToolTipText(null);

            xSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            xField.setToolTipText(null);

            ySpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            yField.setToolTipText(null);

            lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            lengthField.setToolTipText(null);

            angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            angleField.setToolTipText(null);

            spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            spacingField.setToolTipText(null);

            widthSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            widthField.setToolTipText(null);

            trSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            trField.setToolTipText(null);

            mu0SpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            mu0Field.setToolTipText(null);

            mu1SpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            mu1Field.setToolTipText(null);

            backfillVolWeightSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
            backfillVolumicWeightField.setToolTipText(null);

            // Check points are matched by message text against localized labels, so a message that
            // fits no branch is silently ignored. Changing either text stops the match. When
            // several check points hit the same wrapper, the last one sets its border and tooltip.
            for (Checkable.CheckPoint checkPoint : ((Strip) getReinforcement()).getCheckPointsToCheck()) {
               if (checkPoint.getMessage().equals(Resource.getLabel("nom_bande_vide_erreur"))) {
                  this.name_textField_panel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.name.setToolTipText(Resource.getLabel("nom_bande_vide_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("x_bande_inferieur_xmin_erreur"))) {
                  this.xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.xField.setToolTipText(Resource.getLabel("x_bande_inferieur_xmin_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("x_bande_superieur_xmax_erreur"))) {
                  this.xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.xField.setToolTipText(Resource.getLabel("x_bande_superieur_xmax_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"))) {
                  this.xSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.xField.setToolTipText(Resource.getLabel("x_renforcement_doit_etre_saisi_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"))) {
                  this.ySpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.yField.setToolTipText(Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("longueur_bande_zero_erreur"))) {
                  this.lengthSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.lengthField.setToolTipText(Resource.getLabel("longueur_bande_zero_erreur"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("angle_bande_inferieur_zero_avertissement"))) {
                  this.angleSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.angleField.setToolTipText(Resource.getLabel("angle_bande_inferieur_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("espacement_bande_zero_avertissement"))) {
                  this.spacingSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.spacingField.setToolTipText(Resource.getLabel("espacement_bande_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("largeur_bande_zero_avertissement"))) {
                  this.widthSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.widthField.setToolTipText(Resource.getLabel("largeur_bande_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("tr_bande_zero_avertissement"))) {
                  this.trSpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.trField.setToolTipText(Resource.getLabel("tr_bande_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("mu0_bande_zero_avertissement"))) {
                  this.mu0SpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.mu0Field.setToolTipText(Resource.getLabel("mu0_bande_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("mu1_bande_zero_avertissement"))) {
                  this.mu1SpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.mu1Field.setToolTipText(Resource.getLabel("mu1_bande_zero_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("mu0_plus_petit_mu1_avertissement"))) {
                  this.mu0SpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.mu0Field.setToolTipText(Resource.getLabel("mu0_plus_petit_mu1_avertissement"));
                  this.mu1SpinnerPanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
                  this.mu1Field.setToolTipText(Resource.getLabel("mu0_plus_petit_mu1_avertissement"));
               }
               else if (checkPoint.getMessage().equals(Resource.getLabel("poids_remblai_bande_zero_avertissement"))) {
                  // Unlike the other branches, this one always uses the fixed warning border
                  // instead of a border derived from the check point.
                  this.backfillVolWeightSpinnerPanel.setBorder(ProjectPropertyPanel.WARNING_NOTIFICATION_BORDER);
                  this.backfillVolumicWeightField.setToolTipText(Resource.getLabel("poids_remblai_bande_zero_avertissement"));
               }
            }
         }

         /**
          * Gives the localized "a strip" wording that the base tab uses in its messages.
          */
         @Override
         public String getReinforcementString() {
            return Resource.getLabel("une_bande");
         }

      }

      /**
       * Maps the project's volumic weight unit string to a resource key by exact, case-sensitive
       * match. For example, "kN/m3" gives "poids_volumique_remblai_kn". Any other unit gives an
       * empty key.
       */
      private String getVolumicWeightUnitLabel() {
         String unit = Project.getProject().getUnitSystem().getVolumicWeightUnitString();
         if (unit.equals("t/m3")) {
            return "poids_volumique_remblai_t";
         }
         else if (unit.equals("kN/m3")) {
            return "poids_volumique_remblai_kn";
         }
         else if (unit.equals("MN/m3")) {
            return "poids_volumique_remblai_mn";
         }
         else {
            return "";
         }
      }
   }

   /**
    * Strut side of the panel: project struts are filtered out of the project's mixed reinforcement
    * list, and database struts come straight from ReinforcementDatabase.
    */
   private class StrutTab extends ReinforcementTab<Strut> {

      private StrutTab() {
         super();
      }

      // ----------------
      // Inner type
      // ----------------

      private class StrutFields extends ReinforcementFields {

         /**
          * Inputs for one strut. Besides the name field, only x, y, spacing, angle, spread width,
          * spread angle and tr are edited here.
          */
         private final UndoableTextField name;
         private final BlankableDoubleField xField;
         private final BlankableDoubleField yField;
         private final DoubleField spacingField;
         private final DoubleField angleField;
         private final DoubleField spreadWidthField;
         private final DoubleField spreadAngleField;
         private final DoubleField trField;
         private final JPanel spacingSpinnerPanel;
         private final JPanel spreadWidthSpinnerPanel;
         private final JPanel spreadAngleSpinnerPanel;
         private final JPanel trSpinnerPanel;
         /**
          * These fields are declared as JPanel, not as label components.
          */
         private final JPanel xLabel;
         private final JPanel yLabel;
         private final JPanel spacingLabel;
         private final JPanel angleLabel;
         private final JPanel spreadWidthLabel;
         private final JPanel spreadAngleLabel;
         private final JPanel trLabel;
         private final JPanel name_textField_panel;
         private final JPanel xSpinnerPanel;
         private final JPanel ySpinnerPanel;
      }

      @Override
      protected Strut[] getReinforcementsFromProject() {
         // Keeps only Strut instances from the project's reinforcements, in project order. A
         // project with none gives an empty array.
         Object[] objects = Tools.arrayAmong(Project.getProject().getReinforcements(), new Selector<Object>() {
            @Override
            public boolean shouldSelect(Object t) {
               return t instanceof Strut;
            }
         });

         // arrayAmong returns Object[], so the elements are cast one by one into a typed array. A
         // direct array cast would fail at run time.
         Strut[] struts = new Strut[objects.length];
         for (int i = 0; i < struts.length; i++) {
            struts[i] = (Strut) objects[i];
         }
         return struts;
      }

      @Override
      protected Strut[] getReinforcementsFromDatabase() {
         return ReinforcementDatabase.getDatabase().getStruts();
      }

      /**
       * Linear scan of the database struts with String.equals, so names must match exactly,
       * including case.
       */
      @Override
      protected boolean databaseReinforcementAlreadyExisted(String name) {
         for (Strut strut : ReinforcementDatabase.getDatabase().getStruts()) {
            if (strut.getName().equals(name)) {
               return true;
            }
         }
         return false;
      }

      @Override
      protected boolean projectReinforcementAlreadyExisted(String name) {
         // Rebuilds the filtered project array on every call, so the answer reflects the project
         // as it is now.
         for (Strut strut : getReinforcementsFromProject()) {
            if (strut.getName().equals(name)) {
               return true;
            }
         }
         return false;
      }

      @Override
      protected int getDatabaseReinforcementsCount() {
         // Asks the database for its count directly instead of building the strut array.
         return ReinforcementDatabase.getDatabase().getStrutsCount();
      }

      @Override
      protected Strut getNewReinforcementInstance(String name) {
         Strut strut = new Strut(name);
         // A new strut starts at the point PropertyPanel suggests for new objects, not at the
         // origin.
         strut.setPoint(PropertyPanel.getSmartPointForNewObjects());
         return strut;
      }

      @Override
      protected void removeDatabaseReinforcement(int index) {
         // Removes by position in the database list; the overload below removes by object.
         ReinforcementDatabase.getDatabase().removeStrut(index);
      }

      @Override
      protected void removeDatabaseReinforcement(Strut reinforcement) {
         ReinforcementDatabase.getDatabase().removeStrut(reinforcement);
      }

      @Override
      protected void addDatabaseReinforcement(Strut reinforcement) {
         ReinforcementDatabase.getDatabase().addStrut(reinforcement);
      }

      @Override
      protected Strut cloneReinforcement(Strut reinforcement, boolean keepComments) {
         // keepComments is passed through to the strut's own clone method.
         return reinforcement.cloneStrut(keepComments);
      }

      @Override
      protected ReinforcementFields createFields(Strut reinforcement, boolean isProjectReinforcement, Color color) {
         return new StrutFields(reinforcement, isProjectReinforcement, color);
      }

      @Override
      protected String[] createReinforcementLabels() {
         // Keys are read by position. update reads entries 8 and 10 of getLabels() for the project
         // and database captions, so the order must not change.
         return new String[]{"add_new_strut",
                             "add_new_strut_tip",
                             "delete_project_strut",
                             "delete_project_strut_tip",
                             "export_2_project_strut",
                             "export_2_project_strut_tip",
                             "import_2_database_strut",
                             "import_2_database_strut_tip",
                             "buton_de_projet",
                             "buton_de_projet_tip",
                             "buton_de_base_donnee",
                             "buton_de_base_donnee_tip",
                             "delete_database_strut",
                             "delete_database_strut_tip",
                             "nouveau_buton",
                             "dupliquer_buton",
                             "supprimer_tous_butons"};
      }

      @Override
      protected void update() {
         // Fetches the project struts once and reuses the array for both the combo box and the
         // caption counts.
         Strut[] reinforcements = getReinforcementsFromProject();
         // An empty project clears the combo box; otherwise its items are replaced with the
         // current struts.
         if (reinforcements.length == 0) {
            getReinforcementsFromProjectComboBox().removeAllItems();
         }
         else {
            getReinforcementsFromProjectComboBox().setNewValues(reinforcements);
         }
         getReinforcementsFromProjectComboBox().revalidate();
         // Sets the project layout from whatever item the combo box holds after its items were
         // replaced.
         configureLayoutForProjectReinforcement((Reinforcement) getReinforcementsFromProjectComboBox().getSelectedItem2());

         // Only StrutFields cards are refreshed. Other cards in the card layout, such as the empty
         // placeholders, are skipped.
         for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
            if (component instanceof StrutFields) {
               ((StrutFields) component).update();
            }
         }
         getReinforcementFieldsCardLayout().revalidate();

         // Sets the caption of tab index 3. A count in parentheses is added only when the project
         // has struts, for example 2 struts gives the label followed by " (2)". The test uses the
         // length of the strut array, while the number shown comes from getReinforcementCount.
         tabbedPane.setTitleAt(3,
                               Resource.getLabel("butons") + (Project.getProject().getReinforcements(Strut.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Strut.class) + ")" : ""));
         // The project button and its label get the same text, with a count suffix only when the
         // project has struts.
         getProjectReinforcementButton()
            .setText(Resource.getLabel(getLabels()[8]) + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));
         getProjectReinforcementLabel()
            .setText(Resource.getLabel(getLabels()[8]) + (reinforcements.length > 0 ? " (" + reinforcements.length + ")" : ""));
         // The database count is taken from a fresh database array each time it is read, so each
         // of the two captions fetches the database list twice.
         getDatabaseReinforcementButton()
            .setText(Resource.getLabel(getLabels()[10]) + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));
         getDatabaseReinforcementLabel()
            .setText(Resource.getLabel(getLabels()[10]) + (getReinforcementsFromDatabase().length > 0 ? " (" + getReinforcementsFromDatabase().length + ")" : ""));
      }

      @Override
      protected ReinforcementFields createEmptyProjectReinforcementFields() {
         // Placeholder shown when the project has no struts. It holds no reinforcement, so update
         // does nothing.
         return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR) {
            @Override
            protected void update() { }

            @Override
            public String getReinforcementString() {
               return Resource.getLabel("un_buton");
            }
         };
      }

      @Override
      protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
         // Database-side placeholder; it differs from the project one only in its color.
         return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR) {
            @Override
            protected void update() { }

            @Override
            public String getReinforcementString() {
               return Resource.getLabel("un_buton");
            }
         };
      }

      @Override
      protected Class<? extends Tool<?>> getReinforcementModificationToolClass() {
         // Returns the tool class the base tab uses to modify struts.
         return StrutModificationTool.class;
      }
   }

}
