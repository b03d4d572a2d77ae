/*
 * Shows the open project's reinforcements in a tabbed pane with one tab each for nails, anchors,
 * strips and struts, and builds those tabs only in vertical display mode with a non-null project.
 * Each tab records whether a project or a database reinforcement is selected, and changing that
 * state lays out the tab's fields, updates the selection in the main frame's graphical panel and
 * picks a tool in its menu panel. setSelectedReinforcement picks a tab from the reinforcement's
 * runtime type, and it detaches the panel's own tab change listener while it does so. The tab
 * indices it uses, 0 to 3, must match the order in which the constructor adds the tabs.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.NullTabPreviewPainter;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.Tool;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartCardLayout;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.AnchorModificationTool;
import com.obtevel.gui.tool.NailModificationTool;
import com.obtevel.gui.tool.StripModificationTool;
import com.obtevel.gui.tool.StrutModificationTool;
import com.obtevel.gui.undo.AnchorAdditionEdit;
import com.obtevel.gui.undo.AnchorDeletionEdit;
import com.obtevel.gui.undo.NailAdditionEdit;
import com.obtevel.gui.undo.NailDeletionEdit;
import com.obtevel.gui.undo.StripAdditionEdit;
import com.obtevel.gui.undo.StripDeletionEdit;
import com.obtevel.gui.undo.StrutAdditionEdit;
import com.obtevel.gui.undo.StrutDeletionEdit;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import com.obtevel.file.Config;
import com.obtevel.file.ReinforcementDatabase;
import com.tscommon.Selector;
import com.tscommon.Tools;
import java.awt.CardLayout;
import java.awt.GridLayout;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.obtevel.business.NailWizardable;
import com.obtevel.gui.wizard.EurocodeNailWizard;
import com.tscommon.MeshLayout;
import javax.swing.Timer;
import org.jdesktop.swingx.border.DropShadowBorder;
import com.obtevel.business.Checkable;
import javax.swing.JCheckBox;
import com.obtevel.business.AnchorWizardable;
import com.obtevel.gui.wizard.EurocodeAnchorWizard;
import javax.swing.event.ChangeEvent;

/**
 * A @link{PropertyPanel} displaying the @link{Reinforcement}s of the current project,
 * with one tab per reinforcement type (nails, anchors, strips, struts).
 */
/*
 * Builds a Swing tab, generic over one reinforcement type, for managing reinforcements kept in the
 * current project and in a database. The top area holds a project combo box with add, duplicate,
 * delete and delete-all buttons. The bottom area holds a database combo box with its own delete
 * button, and between them a card panel sits between an import strip and an export strip. Changes
 * to project reinforcements go through undo edits that are run with do_() and then registered with
 * the main frame's undo manager, followed by a history line and a call to updateAll(). The
 * currentState field records which combo was last used; import and export read it, and the item
 * listeners and button handlers change it through setCurrentState.
 */
/*
 * Builds a property panel whose tabs let the user browse the reinforcements of the open project
 * and those of the reinforcement database, switch between the two sources, and move items from one
 * to the other. Each tab is generic on the reinforcement type. Subclasses supply the project and
 * database lists, the name checks and the type-specific field panels. Mouse presses on the two
 * source panels record the selected source through setCurrentState. Two configure methods then
 * show that reinforcement's field card, which is built on first use and keyed by its hashCode, and
 * adjust which buttons are visible and enabled for that source.
 */
/*
 * Builds the reinforcement property panel; its nails tab edits nails held by the project and by
 * the shared reinforcement database. NailTab fills in the hooks that the generic ReinforcementTab
 * needs: storing and removing nails in the database, cloning, building field cards and label keys,
 * and naming the modification tool. Its update method reloads the project nail combo box,
 * refreshes every NailFields card, then rewrites the tab title and the counted button and label
 * texts. Empty-field cards stand in when there is no nail to show.
 */
/*
 * Builds the editing form for one nail reinforcement: labelled, undoable inputs whose source
 * objects read and write the Nail held by the enclosing fields object. Most inputs are wired the
 * same way: a source maps get and set onto a Nail accessor, the shared visibility focus listener
 * and a selection focus listener are attached, and the input is wrapped in a bordered panel.
 * Setters for quantities that must not be negative store zero instead, flash a fading red shadow
 * on their panel with a Swing timer, and then restore the borders. Inputs are chained with
 * setNextComponent, some are placed on the inherited mesh layout, and at the end the editable flag
 * decides which inputs are enabled and shown before the error borders are refreshed once.
 */
/**
 * Property panel for reinforcements; the part shown here holds the nail tab and its form.
 */
/*
 * Edits the properties of a nail reinforcement in a property panel whose rows on a MeshLayout grid
 * change with the chosen options. NailFields holds one editor per nail property, plus the label
 * and spinner panels around them, so that each display method can take a set of panels off the
 * grid and put back the set that fits the current choice. Each display method removes every
 * candidate panel for its rows, adds the chosen ones at fixed zones, revalidates meshLayout and,
 * when asked, calls the outer panel's update. The update method of NailFields refreshes every
 * editor from its source and then redraws the error borders.
 */
/**
 * Outer property panel; its update() is what the display methods call when their update flag is
 * true.
 */
/*
 * Builds the reinforcement property panel, a tabbed pane with tabs for nails and anchors. Each tab
 * is a ReinforcementTab specialised for one type. Its hooks read that type from the current
 * Project, read and change the shared ReinforcementDatabase, and build one field card per
 * reinforcement. The anchor tab's update refreshes the project combo box, the visible card, every
 * anchor card, and the captions that show counts. Nail fields show problems by matching the nail's
 * check points against localized message labels, then giving the matching panel a notification
 * border and a tooltip.
 */
/**
 * Property panel for reinforcements. It reuses the object colours from PropertyPanel so project
 * entries and database entries are tinted the same way as other objects.
 */
/*
 * Builds the Swing editor for one anchor's properties: a name, position, lengths, spacing, angles,
 * spread, calculation rule, qs origin, rqs and tr. Each input reads and writes the anchor through
 * a small source object, so edits go straight into the model returned by getReinforcement().
 * Negative numbers are stored as zero, and the field's wrapper panel flashes a red shadow border
 * that fades out on a Swing timer. The constructor builds every field and then places it on a
 * 9-by-13 mesh grid. Last, it uses the editable flag to enable or hide rows and refreshes all
 * error borders.
 */
/**
 * Property panel for reinforcements; the only member declared in this class body is the private
 * anchor tab below, so nothing outside this panel can create it.
 */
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
/*
 * Builds the Swing editor for one strip reinforcement. StripFields places labelled editors on a
 * mesh grid and binds each one to the shown Strip through a small source object: its getter reads
 * the model and its setter writes it, and each edit carries a resource label as its undo
 * description. Most setters change only the shown strip. The backfill volumic weight, weighting
 * type, mu0 and mu1 setters instead write the same value into every strip from
 * getReinforcementsFromProject. The editable flag given to the constructor decides which editors
 * accept input and which rows are visible.
 */
/**
 * Outer property panel. Its only member here is StripTab, whose ReinforcementTab is typed to
 * Strip, yet every accessor below still casts getReinforcement() to Strip before reading or
 * writing.
 */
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
/**
 * Holds one tab per reinforcement kind in tabbedPane; the strut tab writes its own caption at tab
 * index 3, so tab order is fixed.
 */
/*
 * Builds the property form for a strut reinforcement: a name field plus seven numeric fields, each
 * bound through a small source object whose getter and setter read and write the strut returned by
 * getReinforcement(), so the form keeps no copy of the values. The constructor lays the widgets
 * out on a mesh of nine columns and eight rows, chains the numeric fields for keyboard traversal
 * ending back at the name field, and gives every field the same visibility listener plus its own
 * selection focus listener. Spacing, spread width, spread angle and tr clamp negative input to
 * zero and flash a fading red border on their panel, driven by a Swing timer. A non-editable form
 * disables the numeric fields and hides the labels and fields of every row except name, angle and
 * tr. The constructor ends by refreshing the error borders across the form.
 */
/**
 * Property panel whose nested strut tab supplies the editing form for Strut reinforcements.
 */
/*
 * Keeps a tabbed property panel for reinforcements in step with the drawing: tab 0 holds nails, 1
 * anchors, 2 strips and any other index struts, as the casts in the change listener require. The
 * strut tab's fields reload their values from the selected strut and then mark each field whose
 * value failed a check with a border and a tooltip. When the user switches tabs, the listener
 * picks the reinforcement shown in that tab's combo box, selects it in the graphical panel and
 * switches the menu to the matching modification tool, or to plain selection if the project has
 * none of that kind.
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;

    /**
     * Before setCurrentState is first called, a tab's state is null rather than either of these
     * values.
     */
    private enum State {

        /**
         * State when a @link{Reinforcement} of the current @link{Project} is selected.
         */
        REINFORCEMENT_PROJECT_SELECTED,
        /**
         * State when a @link{Reinforcement} of the database is selected.
         */
        REINFORCEMENT_DATABASE_SELECTED
    };
    private static final int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT = 35;
    private static final int REINFORCEMENT_COMBO_BOX_HEIGHT = 25;
    private static final int LABEL_WIDTH = 3;
    private static final int SPINNER_WIDTH2 = 2;
    /**
     * The change listener reads this pane's selected index and casts its components by position,
     * so tabs must be added in the order nail, anchor, strip, strut.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Passing null selects no tab, because null fails every instanceof test in
     * setSelectedReinforcement.
     */
    public ReinforcementPropertyPanel() {
        this(null);
    }

    public ReinforcementPropertyPanel(Reinforcement reinforcement) {
        super();
        tabbedPane = new JTabbedPane();
        // Registers a NullTabPreviewPainter under the pane's preview-painter client property,
        // which a look-and-feel can read when drawing tab previews.
        tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
        // Tabs are built only when both conditions hold. Otherwise the pane stays empty and
        // unattached, though the change listener below is still added.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                JPanel reinforecmentsPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("renforcements_titre", "renforcements"), null);

                // Each title is the localized label, plus a count in parentheses only when the
                // project holds at least one of that type. For example, three nails give "<clous
                // label> (3)" and zero nails give the bare label. The bare label is also the
                // tooltip.
                tabbedPane.addTab(Resource.getLabel("clous") + (Project.getProject().getReinforcements(Nail.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Nail.class) + ")" : ""), null, new NailTab(), Resource.getLabel("clous"));
                tabbedPane.addTab(Resource.getLabel("tirants") + (Project.getProject().getReinforcements(Anchor.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Anchor.class) + ")" : ""), null, new AnchorTab(), Resource.getLabel("tirants"));
                tabbedPane.addTab(Resource.getLabel("bandes") + (Project.getProject().getReinforcements(Strip.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Strip.class) + ")" : ""), null, new StripTab(), Resource.getLabel("bandes"));
                tabbedPane.addTab(Resource.getLabel("butons") + (Project.getProject().getReinforcements(Strut.class).length > 0 ? " (" + Project.getProject().getReinforcementCount(Strut.class) + ")" : ""), null, new StrutTab(), Resource.getLabel("butons"));

                reinforecmentsPropPanel.add(tabbedPane, BorderLayout.CENTER);
                setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
                add(reinforecmentsPropPanel);
                // The initial selection runs before the listener is attached below, so it cannot
                // fire the panel's own tab change handling.
                setSelectedReinforcement(reinforcement);
            }
        } else if (!Project.getProject().isNull()) {
        }
        tabbedPane.addChangeListener(new TabbedPaneChangeListener());
    }

    /**
     * Selects the tab matching the type of the given @link{Reinforcement} and selects it
     * in that tab's project combo box, without notifying the tab change listener.
     */
    public synchronized void setSelectedReinforcement(Reinforcement reinforcement) {

        // A snapshot is taken before any removal, so the exact same listener instances can be
        // re-added at the end.
        ChangeListener[] changeListeners = tabbedPane.getChangeListeners();

        for (ChangeListener changeListener : changeListeners) {
            // Only listeners of exactly this class are detached. Subclasses and foreign listeners
            // stay attached and are still notified of the tab switch.
            if (changeListener.getClass().equals(ReinforcementPropertyPanel.TabbedPaneChangeListener.class)) {
                tabbedPane.removeChangeListener(changeListener);
            }
        }

        // Null or unknown types match no branch, which leaves the selected tab unchanged, but
        // listeners are still removed and re-added. Every branch needs the built tabs: on an empty
        // pane, setSelectedIndex throws IndexOutOfBoundsException.
        if (reinforcement instanceof Nail) {

            tabbedPane.setSelectedIndex(0);
            ReinforcementPropertyPanel.NailTab nailTab = (ReinforcementPropertyPanel.NailTab) tabbedPane.getComponentAt(0);
            nailTab.getReinforcementsFromProjectComboBox().setSelectedItem2((Nail) reinforcement);
            // Setting the project state after choosing the item makes the field layout, graphical
            // selection and tool follow that item.
            nailTab.setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);

        } else if (reinforcement instanceof Anchor) {

            tabbedPane.setSelectedIndex(1);
            ReinforcementPropertyPanel.AnchorTab anchorTab = (ReinforcementPropertyPanel.AnchorTab) tabbedPane.getComponentAt(1);
            anchorTab.getReinforcementsFromProjectComboBox().setSelectedItem2((Anchor) reinforcement);
            anchorTab.setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);

        } else if (reinforcement instanceof Strip) {

            tabbedPane.setSelectedIndex(2);
            ReinforcementPropertyPanel.StripTab stripTab = (ReinforcementPropertyPanel.StripTab) tabbedPane.getComponentAt(2);
            stripTab.getReinforcementsFromProjectComboBox().setSelectedItem2((Strip) reinforcement);
            stripTab.setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);

        } else if (reinforcement instanceof Strut) {

            tabbedPane.setSelectedIndex(3);
            ReinforcementPropertyPanel.StrutTab strutTab = (ReinforcementPropertyPanel.StrutTab) tabbedPane.getComponentAt(3);
            strutTab.getReinforcementsFromProjectComboBox().setSelectedItem2((Strut) reinforcement);
            strutTab.setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
        }

        // Re-added listeners go to the end of the pane's listener list, so their notification
        // order relative to other listeners can change.
        for (ChangeListener changeListener : changeListeners) {
            if (changeListener.getClass().equals(ReinforcementPropertyPanel.TabbedPaneChangeListener.class)) {
                tabbedPane.addChangeListener(changeListener);
            }
        }
    }

    @Override
    public boolean isCorrect() {
        // Nothing on this panel is validated, so it never reports an error.
        return true;
    }

    @Override
    public void update() {
        // getComponents returns the tab contents. Only ReinforcementTab instances are refreshed
        // and any other component is skipped; a single repaint follows.
        for (Component component : tabbedPane.getComponents()) {
            if (component instanceof ReinforcementPropertyPanel.ReinforcementTab) {
                ((ReinforcementPropertyPanel.ReinforcementTab) component).update();
            }
        }
        repaint();
    }

    /**
     * Generic tab for one kind of reinforcement. The project combo box and the database combo box
     * share one card area, and only one side is active at a time. A concrete subclass binds R and
     * implements the abstract data-access methods. The layout code relies on those methods to
     * decide the empty case and to decide which transfers are allowed.
     */
    private abstract class ReinforcementTab<R extends Reinforcement> extends JPanel {
        /**
         * Resource keys returned by createReinforcementLabels(). The code reads indices 1, 3, 5,
         * 7, 8, 9, 10, 11, 13, 14, 15 and 16, so the array needs at least 17 entries or the
         * constructor or the add handler throws ArrayIndexOutOfBoundsException.
         */
        private final String[] labels;
        ///////////////////////////
        // GROUPES DE COMPOSANTS //
        ///////////////////////////

        /**
         * Combo-box contenant les armatures du projet de la tab.
         */
        private GUIFactory.PJComboBox<R> reinforcementsFromProjectComboBox;
        /**
         * Combo-box contenant les armatures de la base de données de la tab.
         */
        private GUIFactory.PJComboBox<R> reinforcementsFromDatabaseComboBox;

        /**
         * Bouton permettant d'ajouter une armature au projet.
         */
        private final JButton addReinforcementButton;
        /**
         * Bouton permettant de dupliquer l'armature sélectionnée du projet.
         */
        private final JButton duplicateReinforcementButton;
        /**
         * Bouton permettant d'effacer l'armature sélectionnée du projet.
         */
        private final JButton deleteReinforcementButton;
        /**
         * Bouton permettant d'effacer toutes les armatures du projet.
         */
        private final JButton deleteAllReinforcementButton;
        /**
         * Bouton permettant d'effacer l'armature de la base de données sélectionnée.
         */
        private final JButton deleteReinforcementDatabaseButton;

        /**
         * Bouton permettant d'importer l'armature de la base de données sélectionnée dans le projet.
         */
        private final JButton import2ProjectButton;
        /**
         * Bouton permettant d'exporter l'armature du projet vers la base de données.
         */
        private final JButton export2DatabaseButton;
        private final JPanel import2ProjectButtonPanel;
        private final JPanel export2DatabaseButtonPanel;
        ///////////////////////////////////
        // ELEMENTS INTERACTIFS DE LA TAB //
        ///////////////////////////////////
        /**
         * Bouton des armatures du projet, affiché quand une armature de la base de données est sélectionnée.
         */
        private final JButton projectReinforcementButton;
        /**
         * Titre affiché à la place du bouton projectReinforcementButton quand une armature du projet
         * est sélectionnée.
         */
        private final JLabel projectReinforcementLabel;

        /**
         * Bouton des armatures de la base de données, affiché quand une armature du projet est sélectionnée.
         */
        private final JButton databaseReinforcementButton;
        /**
         * Titre affiché à la place du bouton databaseReinforcementButton quand une armature de la base
         * de données est sélectionnée.
         */
        private final JLabel databaseReinforcementLabel;

        //////////////////////
        // VARIABLES D'ETAT //
        //////////////////////
        /**
         * Permet de déterminer si dans la tab, l'on a sélectionné une armature du projet
         * ou de la base de données.
         */
        private State currentState;

        //////////////////////
        // CASE SMARTLAYOUT //
        //////////////////////
        /**
         * Gestionnaire de cartes des champs d'armature. Chaque carte est identifiée par le hashCode
         * de l'armature qu'elle affiche.
         */
        private final SmartCardLayout smartCardLayout;

        /**
         * Panel contenant les cartes des champs d'armature.
         */
        private final JPanel reinforcementFieldsCardLayout;

        /////////////////////////////
        // ELEMENTS DES PANNEAUX   //
        /////////////////////////////
        /**
         * Panel des éléments de connexion avec le projet.
         */
        private final JPanel connectProjectPanel;

        /**
         * Panel des éléments de connexion avec la base de données.
         */
        private final JPanel connectDatabasePanel;
        /**
         * Placeholder field panels, one per source, created first in the constructor because they
         * are added as cards further down.
         */
        private final ReinforcementTab<R>.ReinforcementFields emptyProjectReinforcementFields;

        /**
         * Champs vide d'affichage des données d'une armature de la base de données affichée si la database
         * ne comporte pas d'armatures.
         */
        private final ReinforcementTab<R>.ReinforcementFields emptyDatabaseReinforcementFields;

        /**
         * Panel contenant la liste déroulante des armatures de la database.
         */
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;
        /**
         * Panel contenant la liste déroulante des armatures du projet.
         */
        private final JPanel reinforcementsFromProjectComboBoxPanel;
        /**
         * Panel contenant le panel de la liste déroulante des armatures de la database.
         */
        private final JPanel reinforcementsFromDataBasePanel;
        /**
         * Panel contenant le panel de la liste déroulante des armatures du projet.
         */
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * The getters below return the live widgets and panels held by the tab, so callers act on
         * the components actually shown.
         */
        public JButton getAddReinforcementButton() {
            return addReinforcementButton;
        }

        public JPanel getConnectDatabasePanel() {
            return connectDatabasePanel;
        }

        public JPanel getConnectProjectPanel() {
            return connectProjectPanel;
        }

        public State getCurrentState() {
            return currentState;
        }

        public JButton getDatabaseReinforcementButton() {
            return databaseReinforcementButton;
        }

        public JLabel getDatabaseReinforcementLabel() {
            return databaseReinforcementLabel;
        }

        public JButton getDeleteReinforcementButton() {
            return deleteReinforcementButton;
        }

        public JButton getDeleteReinforcementDatabaseButton() {
            return deleteReinforcementDatabaseButton;
        }

        public ReinforcementTab<R>.ReinforcementFields getEmptyDatabaseReinforcementFields() {
            return emptyDatabaseReinforcementFields;
        }

        public ReinforcementTab<R>.ReinforcementFields getEmptyProjectReinforcementFields() {
            return emptyProjectReinforcementFields;
        }

        public JButton getImport2ProjectButton() {
            return import2ProjectButton;
        }

        public JPanel getImport2ProjectButtonPanel() {
            return import2ProjectButtonPanel;
        }

        public JButton getExport2DatabaseButton() {
            return export2DatabaseButton;
        }

        public JPanel getExport2DatabaseButtonPanel() {
            return export2DatabaseButtonPanel;
        }

        public String[] getLabels() {
            return labels;
        }

        public JButton getProjectReinforcementButton() {
            return projectReinforcementButton;
        }

        public JLabel getProjectReinforcementLabel() {
            return projectReinforcementLabel;
        }

        public JPanel getReinforcementFieldsCardLayout() {
            return reinforcementFieldsCardLayout;
        }

        public GUIFactory.PJComboBox<R> getReinforcementsFromDatabaseComboBox() {
            return reinforcementsFromDatabaseComboBox;
        }

        public JPanel getReinforcementsFromDatabaseComboBox_panel() {
            return reinforcementsFromDatabaseComboBoxPanel;
        }

        public GUIFactory.PJComboBox<R> getReinforcementsFromProjectComboBox() {
            return reinforcementsFromProjectComboBox;
        }

        public JPanel getReinforcementsFromProjectComboBox_panel() {
            return reinforcementsFromProjectComboBoxPanel;
        }

        public SmartCardLayout getSmartCardLayout() {
            return smartCardLayout;
        }

        /**
         * Switches the tab to the given state: lays out the fields for the selected reinforcement
         * and updates the graphical selection and the selected tool accordingly.
         */
        @SuppressWarnings("unchecked")
        protected void setCurrentState(State state) {
            // The state is stored before the switch, so code run by the calls below already sees
            // the new value through getCurrentState. A null state throws NullPointerException at
            // the switch.
            currentState = state;
            switch (currentState) {
                case REINFORCEMENT_PROJECT_SELECTED:
                    // The cast to R is unchecked, so an element of the wrong type would not fail
                    // here. The same selected item, possibly null when nothing is selected, is
                    // passed on to the graphical panel.
                    configureLayoutForProjectReinforcement((R) reinforcementsFromProjectComboBox.getSelectedItem2());
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) reinforcementsFromProjectComboBox.getSelectedItem2());
                    // Each subclass supplies its own modification tool, so the active tool matches
                    // the tab's reinforcement type.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass());
                    break;
                case REINFORCEMENT_DATABASE_SELECTED:
                    configureLayoutForDatabaseReinforcement((R) reinforcementsFromDatabaseComboBox.getSelectedItem2());
                    // A database entry gets no graphical highlight. Selection is cleared and the
                    // general CompleteSelectionTool is chosen instead of a type-specific tool.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    break;
                // Unreachable with the current two-value enum; the break keeps any future value
                // from changing layout or tools.
                default:
                    break;
            }
        }

        /**
         * Subclasses build the field panels for their own reinforcement type, one for the project
         * side and one for the database side.
         */
        protected abstract ReinforcementTab<R>.ReinforcementFields createEmptyProjectReinforcementFields();

        protected abstract ReinforcementTab<R>.ReinforcementFields createEmptyDatabaseReinforcementFields();

        /**
         * Returned tool class is what setCurrentState activates whenever a project reinforcement
         * becomes selected.
         */
        protected abstract Class<? extends Tool<?>> getReinforcementModificationToolClass();

        ///////////////////////////
        // renderer personnalisé //
        ///////////////////////////
        /**
         * Renderer personnalisé affichant le nom de l'armature dans une liste déroulante
         * des armatures, ainsi qu'en tool tip.
         */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer {

            /**
             * Delegate that does the normal cell rendering. Only the text and tooltip of its
             * result are replaced.
             */
            private final ListCellRenderer renderer;

            public ReinforcementComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast requires the wrapped renderer to return a JLabel. A different component
                // type would throw a ClassCastException on every cell.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);
                // Values that are not reinforcements, such as a null entry in an empty combo box,
                // are shown exactly as the delegate rendered them.
                if (!(value instanceof Reinforcement)) {
                    return label;
                }
                Reinforcement r = (Reinforcement) value;
                // The name is shown both as text and as tooltip, so a name too long for the combo
                // box width can still be read on hover.
                label.setText(r.getName());
                label.setToolTipText(r.getName());
                return label;
            }
}

        /**
         * The order of steps matters. The empty field panels and the labels come first because the
         * cards and buttons use them, and currentState is set before
         * configureLayoutForProjectReinforcement runs. All listeners are attached at the end, so
         * the initial selection made while the combos are filled reaches no item listener and does
         * not call setCurrentState.
         */
        public ReinforcementTab() {
            final Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);
            emptyProjectReinforcementFields = createEmptyProjectReinforcementFields();
            emptyDatabaseReinforcementFields = createEmptyDatabaseReinforcementFields();
            setLayout(new BorderLayout());
            labels = createReinforcementLabels();
            reinforcementsFromProjectPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectPanel.setBorder(buttonsPanelBorder);
            smartCardLayout = new SmartCardLayout();
            reinforcementFieldsCardLayout = new JPanel(smartCardLayout);
            reinforcementsFromDataBasePanel = new JPanel(new BorderLayout());
            reinforcementsFromDataBasePanel.setBorder(buttonsPanelBorder);
            // Filled once from getReinforcementsFromProject(). The handlers below keep the combo
            // in step with setSelectedItem2 and removeItem instead of reloading the list.
            reinforcementsFromProjectComboBox = GUIFactory.createComboBox(getReinforcementsFromProject());
            reinforcementsFromProjectComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromProjectComboBox.getRenderer()));
            // getWidth() is still 0 because the tab has not been laid out yet, so this effectively
            // fixes only the 25-pixel height. The BorderLayout CENTER slot of the wrapping panel
            // stretches the width.
            reinforcementsFromProjectComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromProjectComboBox.setOpaque(true);
            // The tooltip is set from the selection at construction time only; the renderer's
            // tooltips cover the items in the open list.
            R selectedReinforcement = (R) reinforcementsFromProjectComboBox.getSelectedItem2();
            if (selectedReinforcement != null) {
                reinforcementsFromProjectComboBox.setToolTipText(selectedReinforcement.getName());
            }
            reinforcementsFromProjectComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectComboBoxPanel.setOpaque(false);
            reinforcementsFromProjectComboBoxPanel.add(reinforcementsFromProjectComboBox, BorderLayout.CENTER);
            // Icon-only buttons for the project list; their texts come from labels[1], labels[15],
            // labels[3] and labels[16] via Resource.getLabel.
            addReinforcementButton = GUIFactory.createButton(Image.getIcon(new String[]{"add_icon.png"}), Resource.getLabel(labels[1]));
            duplicateReinforcementButton = GUIFactory.createButton(Image.getIcon(new String[]{"duplicate_icon.png"}), Resource.getLabel(labels[15]));
            deleteReinforcementButton = GUIFactory.createButton(Image.getIcon(new String[]{"delete_trash_icon.png"}), Resource.getLabel(labels[3]));
            deleteAllReinforcementButton = GUIFactory.createButton(Image.getIcon(new String[]{"delete_trashes_icon.png"}), Resource.getLabel(labels[16]));
            // Import and export buttons carry visible text from fixed resource keys as well as an
            // icon, unlike the list buttons above.
            import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon(new String[]{"import_icon.png"}), Resource.getLabel(labels[5]));
            export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon(new String[]{"export_icon.png"}), Resource.getLabel(labels[7]));
            import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            import2ProjectButtonPanel.setOpaque(false);
            import2ProjectButtonPanel.add(import2ProjectButton);
            export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            export2DatabaseButtonPanel.setOpaque(false);
            export2DatabaseButtonPanel.add(export2DatabaseButton);
            connectProjectPanel = new JPanel();
            connectProjectPanel.setOpaque(false);
            // Left strip in the project colour beside the import button; connectDatabasePanel gets
            // the matching strip in the database colour.
            connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_PROJECT_COLOR));
            connectDatabasePanel = new JPanel();
            connectDatabasePanel.setOpaque(false);
            connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_DATABASE_COLOR));
            final JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
            projectReinforcementPanel.setOpaque(false);
            final JPanel databaseReinforcementButtonPanel = new JPanel(new BorderLayout());
            databaseReinforcementButtonPanel.setOpaque(false);
            final JPanel projectReinforcementButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            projectReinforcementButtonPanel.setOpaque(false);
            // The button and the label below show the same text, icon and tooltip from labels[8]
            // and labels[9], and they share the same mouse listener class further down.
            projectReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[8]), Image.getIcon(new String[]{"project_icon.png"}), Resource.getLabel(labels[9]));
            projectReinforcementButtonPanel.add(projectReinforcementButton);
            projectReinforcementLabel = new JLabel(Resource.getLabel(labels[8]));
            projectReinforcementLabel.setIcon(Image.getIcon(new String[]{"project_icon.png"}));
            projectReinforcementLabel.setToolTipText(Resource.getLabel(labels[9]));
            projectReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            projectReinforcementButtonPanel.add(projectReinforcementLabel);
            // Database counterpart of the project button and label pair, using labels[10] and
            // labels[11].
            databaseReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[10]), Image.getIcon(new String[]{"database_icon.png"}), Resource.getLabel(labels[11]));
            final JPanel dataBaseReinforcementButtonFlowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            dataBaseReinforcementButtonFlowLayoutPanel.setOpaque(false);
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementButton);
            databaseReinforcementLabel = new JLabel(Resource.getLabel(labels[10]));
            databaseReinforcementLabel.setIcon(Image.getIcon(new String[]{"database_icon.png"}));
            databaseReinforcementLabel.setToolTipText(Resource.getLabel(labels[11]));
            databaseReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementLabel);
            final JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            projectReinforcementButtonsPanel.setOpaque(false);
            projectReinforcementButtonsPanel.add(addReinforcementButton);
            projectReinforcementButtonsPanel.add(duplicateReinforcementButton);
            projectReinforcementButtonsPanel.add(deleteReinforcementButton);
            projectReinforcementButtonsPanel.add(deleteAllReinforcementButton);
            projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);
            projectReinforcementPanel.add(projectReinforcementButtonPanel, BorderLayout.WEST);
            reinforcementsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);
            reinforcementsFromProjectPanel.add(reinforcementsFromProjectComboBoxPanel, BorderLayout.SOUTH);
            final JPanel importPanel = new JPanel(new BorderLayout());
            importPanel.setOpaque(false);
            // Fixed 35-pixel-high strip with the import button centred and the coloured marker on
            // its west side; exportPanel below is built the same way.
            importPanel.setPreferredSize(new Dimension(getWidth(), 35));
            importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
            importPanel.add(connectProjectPanel, BorderLayout.WEST);
            reinforcementsFromDatabaseComboBox = GUIFactory.createComboBox(getReinforcementsFromDatabase());
            reinforcementsFromDatabaseComboBox.setOpaque(true);
            reinforcementsFromDatabaseComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromDatabaseComboBox.getRenderer()));
            R selectedDatabaseReinforcement = (R) reinforcementsFromDatabaseComboBox.getSelectedItem2();
            if (selectedDatabaseReinforcement != null) {
                reinforcementsFromDatabaseComboBox.setToolTipText(selectedDatabaseReinforcement.getName());
            }
            // The only action on the database side is deleting the selected entry; its tooltip
            // comes from labels[13].
            deleteReinforcementDatabaseButton = GUIFactory.createButton(Image.getIcon(new String[]{"delete_trash_icon.png"}), Resource.getLabel(labels[13]));
            final JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            databaseDeleteButtons.setOpaque(false);
            databaseDeleteButtons.add(deleteReinforcementDatabaseButton);
            reinforcementsFromDatabaseComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromDatabaseComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromDatabaseComboBoxPanel.add(reinforcementsFromDatabaseComboBox, BorderLayout.SOUTH);
            reinforcementsFromDatabaseComboBoxPanel.setOpaque(false);
            final JPanel exportPanel = new JPanel(new BorderLayout());
            exportPanel.setOpaque(false);
            exportPanel.setPreferredSize(new Dimension(getWidth(), 35));
            exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
            exportPanel.add(connectDatabasePanel, BorderLayout.WEST);
            databaseReinforcementButtonPanel.add(dataBaseReinforcementButtonFlowLayoutPanel, BorderLayout.WEST);
            databaseReinforcementButtonPanel.add(databaseDeleteButtons, BorderLayout.EAST);
            reinforcementsFromDataBasePanel.add(databaseReinforcementButtonPanel, BorderLayout.NORTH);
            reinforcementsFromDataBasePanel.add(reinforcementsFromDatabaseComboBoxPanel, BorderLayout.CENTER);
            // Both placeholder cards are registered under their hashCode strings. Which one is
            // shown is left to the configure and state methods.
            reinforcementFieldsCardLayout.add(emptyDatabaseReinforcementFields, "" + emptyDatabaseReinforcementFields.hashCode());
            reinforcementFieldsCardLayout.add(emptyProjectReinforcementFields, "" + emptyProjectReinforcementFields.hashCode());
            // The tab starts in the project state, matching the configuration call that follows
            // for the project combo's current selection.
            currentState = State.REINFORCEMENT_PROJECT_SELECTED;
            configureLayoutForProjectReinforcement((R) reinforcementsFromProjectComboBox.getSelectedItem2());
            // Final layout: project area NORTH, import strip plus cards plus export strip in the
            // CENTER, database area SOUTH.
            add(reinforcementsFromProjectPanel, BorderLayout.NORTH);
            final JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBackground(Color.LIGHT_GRAY);
            centerPanel.add(importPanel, BorderLayout.NORTH);
            centerPanel.add(reinforcementFieldsCardLayout, BorderLayout.CENTER);
            centerPanel.add(exportPanel, BorderLayout.SOUTH);
            add(reinforcementsFromDataBasePanel, BorderLayout.SOUTH);
            add(centerPanel, BorderLayout.CENTER);
            projectReinforcementButton.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());
            projectReinforcementLabel.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());
            // Every selection change in the project combo, from either state, moves the tab to the
            // project state. JComboBox fires both a DESELECTED and a SELECTED event for one
            // change, so setCurrentState runs twice per change.
            reinforcementsFromProjectComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    switch (currentState) {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                            break;
                    }
                }
            });
            // Pressing on the project combo selects its current reinforcement in the graphical
            // panel and switches to the tool returned by getReinforcementModificationToolClass().
            // When the combo is empty nothing changes.
            reinforcementsFromProjectComboBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    R reinforcement = (R) reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement != null) {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(reinforcement);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass());
                    }
                }
            });
            databaseReinforcementButton.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());
            databaseReinforcementLabel.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());
            // Mirror of the project listener: any selection change in the database combo moves the
            // tab to the database state.
            reinforcementsFromDatabaseComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    switch (currentState) {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                            break;
                    }
                }
            });
            // Pressing on the database combo clears the graphical selection and falls back to
            // CompleteSelectionTool, whether or not an entry is selected.
            reinforcementsFromDatabaseComboBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                }
            });
            // Creates a new reinforcement with the first free numbered name. The search starts at
            // list size plus one; for example, with 3 project entries it tries 4 in the labels[14]
            // pattern (passed as a "%n" replacement pair), then 5, 6 and so on while
            // projectReinforcementAlreadyExisted reports a clash. The loop ends only at a name not
            // yet used.
            addReinforcementButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int nameNumber = getReinforcementsFromProject().length + 1;
                    String name = Resource.getLabel(labels[14], new String[]{"%n", "" + nameNumber});
                    while (projectReinforcementAlreadyExisted(name)) {
                        name = Resource.getLabel(labels[14], new String[]{"%n", "" + (++nameNumber)});
                    }
                    R reinforcement = getNewReinforcementInstance(name);
                    // The runtime type picks the matching addition edit. do_() applies the edit
                    // and its result is what the undo manager records; then come the history line,
                    // the type's modification tool, the graphical selection and a full refresh.
                    if (reinforcement instanceof Nail) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit((Nail) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Nail) reinforcement);
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Anchor) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit((Anchor) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Anchor) reinforcement);
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strip) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit((Strip) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Strip) reinforcement);
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strut) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit((Strut) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Strut) reinforcement);
                        MainFrame.getMainFrame().updateAll();
                    }
                    // Selecting the new reinforcement in the combo happens after updateAll() has
                    // refreshed the frame.
                    reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                }

            });
            // Copies the selected project reinforcement, passing true to its type's clone method.
            // The copy gets a name from the type's generateNext...Name() method rather than from
            // the labels[14] pattern used by the add button, and its point Y is the original's
            // minus 1. If nothing is selected, no branch matches and nothing happens.
            duplicateReinforcementButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    R reinforcement = (R) reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof Nail) {
                        // The copy goes through the same addition-edit, history, tool, selection
                        // and refresh sequence as a new reinforcement, and is then selected in the
                        // combo.
                        Nail nail = ((Nail) reinforcement).cloneNail(true);
                        nail.setName(Nail.generateNextNailName());
                        nail.setPointY(((Nail) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(nail).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(nail);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((R) nail);
                    } else if (reinforcement instanceof Anchor) {
                        Anchor anchor = ((Anchor) reinforcement).cloneAnchor(true);
                        anchor.setName(Anchor.generateNextAnchorName());
                        anchor.setPointY(((Anchor) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(anchor).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchor);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((R) anchor);
                    } else if (reinforcement instanceof Strip) {
                        Strip strip = ((Strip) reinforcement).cloneStrip(true);
                        strip.setName(Strip.generateNextStripName());
                        strip.setPointY(((Strip) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(strip).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strip);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((R) strip);
                    } else if (reinforcement instanceof Strut) {
                        Strut strut = ((Strut) reinforcement).cloneStrut(true);
                        strut.setName(Strut.generateNextStrutName());
                        strut.setPointY(((Strut) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(strut).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strut);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((R) strut);
                    }
                }
            });
            // Deletes the selected project reinforcement through the deletion edit for its type,
            // then drops it from the combo. Unlike adding, no tool or graphical selection is
            // changed here.
            deleteReinforcementButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    R reinforcement = (R) reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof Anchor) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit((Anchor) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_supprime"));
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Nail) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit((Nail) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_supprime"));
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strip) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit((Strip) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_supprimee"));
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strut) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit((Strut) reinforcement).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_supprime"));
                        MainFrame.getMainFrame().updateAll();
                    }
                    reinforcementsFromProjectComboBox.removeItem(reinforcement);
                }
            });
            // Deletes every reinforcement of the selected item's type after a yes/no confirmation
            // anchored on this button. Any answer other than YES, including closing the dialog,
            // returns without changes. With nothing selected, no dialog appears.
            deleteAllReinforcementButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    R reinforcement = (R) reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof Anchor) {
                        int rep = JOptionPane.showConfirmDialog(ReinforcementTab.this.deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_tirants"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                        if (rep != JOptionPane.YES_OPTION) {
                            return;
                        }
                        // One deletion edit and one history line are recorded per reinforcement,
                        // so the undo manager holds as many steps as reinforcements deleted; the
                        // frame is refreshed once after the loop.
                        for (Anchor anchor : Project.getProject().getReinforcements(Anchor.class)) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(anchor).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_supprime"));
                        }
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Nail) {
                        int rep = JOptionPane.showConfirmDialog(ReinforcementTab.this.deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_clous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                        if (rep != JOptionPane.YES_OPTION) {
                            return;
                        }
                        for (Nail nail : Project.getProject().getReinforcements(Nail.class)) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(nail).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_supprime"));
                        }
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strip) {
                        int rep = JOptionPane.showConfirmDialog(ReinforcementTab.this.deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_bandes"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                        if (rep != JOptionPane.YES_OPTION) {
                            return;
                        }
                        for (Strip strip : Project.getProject().getReinforcements(Strip.class)) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(strip).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_supprimee"));
                        }
                        MainFrame.getMainFrame().updateAll();
                    } else if (reinforcement instanceof Strut) {
                        int rep = JOptionPane.showConfirmDialog(ReinforcementTab.this.deleteAllReinforcementButton, Resource.getLabel("voulez_vous_supprimer_tous_butons"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
                        if (rep != JOptionPane.YES_OPTION) {
                            return;
                        }
                        for (Strut strut : Project.getProject().getReinforcements(Strut.class)) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(strut).do_());
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_supprime"));
                        }
                        MainFrame.getMainFrame().updateAll();
                    }
                }
            });
            // Removes the selected database entry from the store through
            // removeDatabaseReinforcement, then from the combo. After the refresh the tab stays
            // in, or moves to, the database state.
            deleteReinforcementDatabaseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    R reinforcementToRemove = (R) reinforcementsFromDatabaseComboBox.getSelectedItem2();
                    removeDatabaseReinforcement(reinforcementToRemove);
                    reinforcementsFromDatabaseComboBox.removeItem(reinforcementToRemove);
                    MainFrame.getMainFrame().updateAll();
                    setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                }
            });
            // Import runs in both states: it clones the database selection with the flag false and
            // adds the copy to the project through the addition edit for its type. Unlike the add
            // button, it does not change the active tool.
            import2ProjectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    switch (currentState) {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            R reinforcement = cloneReinforcement((R) reinforcementsFromDatabaseComboBox.getSelectedItem2(), false);
                            if (reinforcement instanceof Nail) {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit((Nail) reinforcement).do_());
                                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_cree"));
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Nail) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            } else if (reinforcement instanceof Anchor) {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit((Anchor) reinforcement).do_());
                                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Anchor) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            } else if (reinforcement instanceof Strip) {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit((Strip) reinforcement).do_());
                                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Strip) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            } else if (reinforcement instanceof Strut) {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit((Strut) reinforcement).do_());
                                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Strut) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            // The imported copy becomes the project selection, the frame is
                            // refreshed again, and the tab switches to the project state.
                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                            break;
                    }
                }
            });
            // Export runs only in the project state; in the database state the click does nothing.
            // The project selection is cloned with the flag false, stored via
            // addDatabaseReinforcement, and appended to the database combo.
            export2DatabaseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    switch (currentState) {
                        case REINFORCEMENT_PROJECT_SELECTED:
                            R reinforcement = cloneReinforcement((R) reinforcementsFromProjectComboBox.getSelectedItem2(), false);
                            addDatabaseReinforcement(reinforcement);
                            reinforcementsFromDatabaseComboBox.addItem(reinforcement);
                            // Selects the last index on the assumption that the new entry was
                            // appended and is already counted. For example, with 4 entries before
                            // the export the count is 5, so index 4, the new entry, is selected.
                            reinforcementsFromDatabaseComboBox.setSelectedIndex(getDatabaseReinforcementsCount() - 1);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                            break;
                    }
                }
            });
            // Registered on the global KeyboardFocusManager, so it sees every key event in the
            // application before normal dispatch. Returning false lets an event continue
            // unchanged; returning true consumes it.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                @Override
                public boolean dispatchKeyEvent(KeyEvent e) {
                    /* Pour suppression du listener sur le changement de Projet */
                    if (project != Project.getProject()) {
                        // The dispatcher unregisters itself on the first key event after the
                        // current project differs from this panel's project, so a tab built for an
                        // earlier project stops reacting.
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }
                    // Any event with Shift held passes through, so Shift+Tab backward traversal
                    // keeps its default behaviour.
                    if (e.isShiftDown()) {
                        return false;
                    }
                    // Swing's default forward traversal acts on the Tab press, so at release the
                    // focus owner is the component Tab just reached.
                    if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB) {
                        // Landing on the database button or the export button sends focus on to
                        // the add button, which keeps forward Tab traversal inside this tab.
                        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == databaseReinforcementButton
                                || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == export2DatabaseButton) {
                            ReinforcementTab.this.addReinforcementButton.requestFocusInWindow();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Listener for the database side. A press selects the database source. Hovering previews
         * the database highlight colour. Leaving restores the colour that matches the current
         * state.
         */
        private class ReinforcementsFromDatabaseComboBoxMouseListener extends MouseAdapter {

            /**
             * Only records the state. The source panel's layout is changed elsewhere, not here.
             */
            @Override
            public void mousePressed(MouseEvent e) {
                // on selectionne une armature de la database.
                setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // FEED BACK UTILISATEUR au survol.
                reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            }

            /**
             * Without this switch, hovering would leave a highlight that no longer matches the
             * selection. The database colour stays only while the database side is the selected
             * one.
             */
            @Override
            public void mouseExited(MouseEvent e) {
                // FEED BACK UTILISATEUR : couleur selon l'état courant.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        // The MouseAdapter has no background of its own, so getBackground()
                        // resolves to the enclosing tab's background. This restores the
                        // unhighlighted look.
                        reinforcementsFromDataBasePanel.setBackground(getBackground());
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
                        break;
                }
            }

        }

        /**
         * Mirror of the database listener for the project side. A press selects the project
         * source, and the hover highlight uses the project colour.
         */
        private class ReinforcementsFromProjectComboBoxMouseListener extends MouseAdapter {

            @Override
            public void mousePressed(MouseEvent e) {
                // une armature du projet est sélectionnée.
                setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // FEED BACK UTILISATEUR au survol.
                reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            }

            /**
             * Restores the project colour only when the project side is selected. Otherwise it
             * falls back to the enclosing tab's background.
             */
            @Override
            public void mouseExited(MouseEvent e) {
                // FEED BACK UTILISATEUR : couleur selon l'état courant.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(getBackground());
                        break;
                }
            }

        }

        ////////////////////////
        // METHODES ABSTRAITES //
        ////////////////////////
        /**
         * Crée les champs d'affichage de l'armature donnée, propres au type de la tab.
         * @return       une instance de ReinforcementFields correspondant au type d'objet en cours.
         */
        protected abstract ReinforcementFields createFields(R reinforcement, boolean isProjectReinforcement, Color color);

        /**
         * Retourne toutes les armatures du projets de la classe en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       les armatures du projets concernées par la tab.
         */
        protected abstract R[] getReinforcementsFromProject();

        /**
         * Retourne toutes les armatures de la database de la classe en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       les armatures de la database concernées par la tab.
         */
        protected abstract R[] getReinforcementsFromDatabase();

        /**
         * Retourne vrai si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans la base de données des armatures.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans la base de données des armatures.
         */
        protected abstract boolean databaseReinforcementAlreadyExisted(String name);

        /**
         * Retourne vrai si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans le projet.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si une armature possedant le nom donné en paramètre
         * a déjà été enregistrée dans le projet.
         */
        protected abstract boolean projectReinforcementAlreadyExisted(String name);

        /**
         * Retourne le nombre d'armature stockées dans la base de données pour la tab en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         * @return       le nombre d'armature stockées dans la base de données pour la tab en cours (type(s) dépendants de
         * la tab concernée par la méthode).
         */
        protected abstract int getDatabaseReinforcementsCount();
        /**
         * Genere et retourne un nouvel objet concret armature du même nom que celui donné en
         * paramètre de type dépendant de la tab en cours
         * (type(s) dépendants de la tab concernée par la méthode).
         * @param name   nom que l'instance de l'objet doit comporter.
         * @return       un objet armature tout juste instancié du nom donné en paramètre du type de la tab.
         */
        protected abstract R getNewReinforcementInstance(String name);
        /**
         * Supprime une armature de la base de données stockée à l'index donné en paramètre de type
         * dépendant de la tab en cours
         * (type(s) dépendants de la tab concernée par la méthode).
         * @param i      index de l'armature à supprimer de la base de données
         * des objets concrets de type identique que celui concerné par la tab en cours.
         */
        protected abstract void removeDatabaseReinforcement(int i);
        /**
         * Supprime l'armature passée en paramètre de la base de données.
         */
        protected abstract void removeDatabaseReinforcement(R reinforcement);
        /**
         * Ajoute l'armature passée en paramètre à la base de données.
         * @param reinforcement   armature à ajouter à la database en cours.
         */
        protected abstract void addDatabaseReinforcement(R reinforcement);
        /**
         * Clone l'armature donnée en paramètre.
         *
         * @param reinforcementToClone   Objet armature (existant) à cloner.
         * @param replicateName     indique comment le nom de l'armature est repris pour la copie.
         * @return une copie de l'armature donnée en paramètre.
         */
        protected abstract R cloneReinforcement(R reinforcementToClone, boolean replicateName);

        /**
         * crée le tableau des chaines de caractères contenant les titre (label) propres à chaque
         * armatures.
         * @return       le tableau des chaines de caractères contenant les titre (label) propres à chaque
         *               armatures.
         */
        protected abstract String[] createReinforcementLabels();
        /**
         * Met à jour la tab.
         */
        protected abstract void update();

        /**
         * Configure le layout en fonction de la présence ou non d'une selection
         * d'une armature du projet.
         *
         * @param reinforcement armature ou tirant en fonction de la tab. Peut être null s'il n'y a pas d'armatures
         *                sélectionnée.
         */
        protected void configureLayoutForProjectReinforcement(R reinforcement) {
            // The empty-project layout is used only when no reinforcement is passed and the
            // project holds none of this tab's type. Any other call goes on to use the given
            // reinforcement's hashCode and name.
            if (reinforcement == null && getReinforcementsFromProject().length <= 0) {
                // carte des champs vides, identifiée par leur hashCode.
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + emptyProjectReinforcementFields.hashCode());
                // With nothing to act on, adding is the only project action left enabled. Export
                // is also hidden, not just disabled.
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(false);
                deleteReinforcementButton.setEnabled(false);
                deleteAllReinforcementButton.setEnabled(false);
                export2DatabaseButton.setEnabled(false);
                export2DatabaseButton.setVisible(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(null);
                reinforcementsFromProjectComboBox.setEnabled(false);
            } else {
                // Cards are created lazily and reused, keyed by the reinforcement's hashCode as a
                // string. For example, hashCode 12345 gives the key "12345". A reinforcement whose
                // hash is already registered shows the existing card instead of a new one.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    // Passes true and the project colour. The project colour makes the card take
                    // the project border and message branch in the ReinforcementFields
                    // constructor.
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, true,
                            REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Export is refused when the database already holds a reinforcement of the same
                // name. The check uses exact, case-sensitive equality. For example, a project nail
                // "N1" while the database has "N1" leaves the export button visible but disabled.
                if (databaseReinforcementAlreadyExisted(reinforcement.getName())) {
                    export2DatabaseButton.setEnabled(false);
                } else {
                    export2DatabaseButton.setEnabled(true);
                }
                export2DatabaseButton.setVisible(true);
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(true);
                deleteReinforcementButton.setEnabled(true);
                deleteAllReinforcementButton.setEnabled(true);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(reinforcement.getName());
                reinforcementsFromProjectComboBox.setEnabled(true);
            }
            // Steps shared by both branches: show the project connection panel and highlight the
            // project side.
            connectProjectPanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            // The selected side gets a left inset of 5 and the other side 1, giving the active
            // combo box a slight indent.
            reinforcementsFromProjectComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromDatabaseComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
            // On the selected side the title label replaces the switch button. On the database
            // side the button stays visible so the user can switch over.
            projectReinforcementButton.setVisible(false);
            projectReinforcementLabel.setVisible(true);

            reinforcementsFromDataBasePanel.setBackground(getBackground());
            databaseReinforcementButton.setVisible(true);
            databaseReinforcementLabel.setVisible(false);

            import2ProjectButton.setVisible(false);

            // The database combo box is disabled as well as hidden, so it cannot change selection
            // while the project side is active.
            connectDatabasePanel.setVisible(false);
            reinforcementsFromDatabaseComboBox.setEnabled(false);

            // Project editing buttons are shown in project mode. The database delete button is
            // hidden because it applies only to the database side.
            addReinforcementButton.setVisible(true);
            duplicateReinforcementButton.setVisible(true);
            deleteReinforcementButton.setVisible(true);
            deleteAllReinforcementButton.setVisible(true);
            deleteReinforcementDatabaseButton.setVisible(false);
            reinforcementsFromProjectComboBox.setVisible(true);
            reinforcementsFromDatabaseComboBox.setVisible(false);
        }

        /**
         * Pendant de configureLayoutForProjectReinforcement pour une armature de la base de données.
         */
        private void configureLayoutForDatabaseReinforcement(R reinforcement) {
            // Same empty test as the project counterpart, but against the database list. Import
            // and delete are turned off, and the database combo box is disabled.
            if (reinforcement == null && getReinforcementsFromDatabase().length <= 0) {
                // carte des champs vides, identifiée par leur hashCode.
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + emptyDatabaseReinforcementFields.hashCode());
                import2ProjectButton.setVisible(false);
                import2ProjectButton.setEnabled(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromDatabaseComboBox.setToolTipText(null);
                reinforcementsFromDatabaseComboBox.setEnabled(false);
            } else {
                // Database cards share the same card panel and key scheme as project cards. They
                // are built with editable set to false and the database colour.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, false,
                            REINFORCEMENT_DATABASE_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Import is refused when the project already has a reinforcement with the name of
                // the combo box's current selection. Note that this uses the selection, not the
                // reinforcement argument.
                if (projectReinforcementAlreadyExisted(((Reinforcement) reinforcementsFromDatabaseComboBox.getSelectedItem2()).getName())) {
                    import2ProjectButton.setEnabled(false);
                } else {
                    import2ProjectButton.setEnabled(true);
                }
                // Deleting from the database needs an actual selected item in the database combo
                // box.
                if (reinforcementsFromDatabaseComboBox.getSelectedItem2() != null) {
                    deleteReinforcementDatabaseButton.setEnabled(true);
                } else {
                    deleteReinforcementDatabaseButton.setEnabled(false);
                    reinforcementsFromDatabaseComboBox.setToolTipText(null);
                }
                // Import is made visible here, but it stays disabled whenever the name check above
                // found a clash.
                import2ProjectButton.setVisible(true);
                reinforcementsFromDatabaseComboBox.setEnabled(true);
                reinforcementsFromDatabaseComboBox.setToolTipText(reinforcement.getName());
            }
            // In database mode every project editing action is disabled. Below, these buttons are
            // also hidden, so only import and database delete can be used.
            addReinforcementButton.setEnabled(false);
            duplicateReinforcementButton.setEnabled(false);
            deleteReinforcementButton.setEnabled(false);
            deleteAllReinforcementButton.setEnabled(false);
            connectDatabasePanel.setVisible(true);

            // The project side loses its highlight, and its switch button becomes visible again in
            // place of its title label.
            reinforcementsFromProjectPanel.setBackground(getBackground());
            projectReinforcementButton.setVisible(true);
            projectReinforcementLabel.setVisible(false);

            reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            // The border insets are swapped relative to project mode, so the database combo box
            // now gets the left inset of 5.
            reinforcementsFromDatabaseComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromProjectComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
            databaseReinforcementButton.setVisible(false);
            databaseReinforcementLabel.setVisible(true);
            // Export is meaningful only when a project reinforcement is selected, so it is hidden
            // along with the project connection panel.
            export2DatabaseButton.setVisible(false);
            connectProjectPanel.setVisible(false);
            reinforcementsFromProjectComboBox.setEnabled(false);

            // Inverse of the visibility block in the project method: project buttons and combo box
            // hidden, database delete and combo box shown.
            addReinforcementButton.setVisible(false);
            duplicateReinforcementButton.setVisible(false);
            deleteReinforcementButton.setVisible(false);
            deleteAllReinforcementButton.setVisible(false);
            deleteReinforcementDatabaseButton.setVisible(true);
            reinforcementsFromProjectComboBox.setVisible(false);
            reinforcementsFromDatabaseComboBox.setVisible(true);
        }

        /////////////////////////////////////
        // CLASSES CONTENEUR Reinforcement //
        /////////////////////////////////////

        /**
         * Classe de champs de donnees affichée comme une carte dans le "cardLayout".
         */
        protected abstract class ReinforcementFields extends JPanel {
            /**
             * Layout où seront ajoutées les différentes informations en fonction du type
             * d'armatures.
             */
            protected final JPanel meshLayout;
            /**
             * The reinforcement this card displays. It is null for the two empty placeholder
             * cards, which then show a prompt message instead.
             */
            protected final R reinforcement;

            /**
             * Bouton permettant d'afficher l'image d'aide sur l'angle de diffusion.
             */
            protected final JButton helpButton_spread;

            /**
             * Panel de la ligne de l'angle de diffusion.
             */
            protected final JPanel spreadLabel;

            /**
             * panel contenant les boutons d'image d'aide.
             * le gestionnaire est un flowLayout.
             */
            protected final JPanel helpButtonsPanel;

            /**
             * Stored as given. The configure methods pass true for project cards and false for
             * database cards.
             */
            protected final boolean editable;

            public R getReinforcement() {
                return reinforcement;
            }

            /**
             * The card's content is placed in a scroll pane. The one-by-one GridLayout makes that
             * scroll pane fill the whole card.
             */
            public ReinforcementFields(R reinforcement, boolean editable, Color backgroundLine) {
                // Conteneur
                super(new GridLayout(1, 1));
                this.editable = editable;
                // Panel for the spread-angle row, using left alignment with gaps of 5 pixels
                // horizontally and 0 vertically. Subclasses can fill it.
                spreadLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

                helpButton_spread = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
                // The help image is chosen once, when the card is built. French gets its own image
                // and every other language gets the alternate one. Cards built earlier keep their
                // image if the configured language changes later.
                helpButton_spread.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_la_diffusion", false, ((Config.getConfig().getLanguage() == Config.Language.FRENCH) ? Image.getImage("butons_angle_diffusion.jpg") : Image.getImage("butons_angle_diffusion_en.jpg"))));
                helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                JPanel mainPanel = new JPanel(new BorderLayout());

                // Left empty here. Subclasses add their type-specific fields to this panel, which
                // sits at the top of the scrolled content.
                meshLayout = new JPanel();
                mainPanel.add(meshLayout, BorderLayout.NORTH);

                JPanel bottomPanel = new JPanel(new BorderLayout());

                // panel des boutons d'aide
                helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The help buttons panel uses a FlowLayout, so subclasses can append further help
                // buttons after this one.
                helpButtonsPanel.add(helpButton_spread);

                // ATTACHE DU SEPARATEUR
                bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);

                // ATTACHE DES BOUTONS
                bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);

                // The 9-pixel top gap separates the help row from the fields above it.
                bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));

                mainPanel.add(bottomPanel, BorderLayout.CENTER);

                // ENVELOPPE SCROLLABLE
                JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel);
                // Removing the scroll pane's border leaves only the card's own titled border
                // visible.
                scrollPane.setBorder(null);
                add(scrollPane);

                // Assigned before the branch below, because the branch reads reinforcement to
                // decide whether to add the prompt message.
                this.reinforcement = reinforcement;

                // bordure et message selon l'origine de l'armature (projet ou base de données).
                if (backgroundLine.equals(REINFORCEMENT_PROJECT_COLOR)) {
                    // The card's origin is decided by comparing its colour with the project
                    // colour. Project cards keep the help row and get a thicker top border (5 top,
                    // 4 elsewhere). Any other colour counts as database.
                    bottomPanel.setVisible(true);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, backgroundLine), BorderFactory.createRaisedBevelBorder())));
                    // The empty project card prompts the user to create one.
                    // getReinforcementString is called from this constructor, so implementations
                    // must not rely on their own subclass fields being initialised yet.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", new String[]{"%s", getReinforcementString()})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                } else {
                    // Database cards hide the help row and get the thicker edge on the bottom
                    // instead (4, 4, 5, 4).
                    bottomPanel.setVisible(false);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, backgroundLine), BorderFactory.createRaisedBevelBorder())));
                    // The empty database card prompts the user to import from the project into the
                    // database.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", new String[]{"%s", getReinforcementString()})));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                }
            }

            /**
             * Met à jour les champs à partir de l'armature.
             */
            protected abstract void update();

            /**
             * Retourne l'intitulé de l'armature.
             * @return       retourne l'intitulé de l'armature.
             */
            public abstract String getReinforcementString();

        }
}
    /**
     * Tab specialised for Nail; the form below calls back into it for the export-to-database
     * button, the database name check and the list of the project's nails.
     */
    private class NailTab extends ReinforcementTab<Nail> {
        /**
         * Nail implementation of the tab. Both the project and the database are reached through
         * their global accessors on each call, so every call sees the current data.
         */
        private NailTab() {
            super();
        }

        @Override
        protected Nail[] getReinforcementsFromProject() {
            // Filters the project's reinforcements with a selector that accepts only Nail
            // instances. The accepted elements come back as Object[].
            Object[] objects = Tools.arrayAmong(Project.getProject().getReinforcements(), new Selector<Object>() {
                @Override
                public boolean shouldSelect(Object t) {
                    return t instanceof Nail;
                }
            });
            // Copies into a typed Nail[] because the filter returns Object[]. Each cast holds
            // because the selector passed only Nail instances.
            Nail[] nails = new Nail[objects.length];
            for (int i = 0; i < nails.length; i++) {
                nails[i] = (Nail) objects[i];
            }
            return nails;
        }

        /**
         * Tous les tirants de la base de données.
         *
         * @return un tableau contenant tous les tirants de la base de données.
         */
        @Override
        protected Nail[] getReinforcementsFromDatabase() {
            // Returns the database's nail array as is.
            return ReinforcementDatabase.getDatabase().getNails();
        }

        /**
         * Retourne vrai si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans la base de données des armatures.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans la base de données des armatures.
         */
        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // Linear scan with exact, case-sensitive name equality that stops at the first match.
            // An empty database gives false, and so does a null name.
            boolean result = false;
            for (Nail reinforcement : ReinforcementDatabase.getDatabase().getNails()) {
                if (reinforcement.getName().equals(name)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        /**
         * Retourne vrai si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans le projet.
         *
         * @param name nom donné en paramètre.
         * @return retourne true si un tirant possedant le nom donné en paramètre
         * a déjà été enregistré dans le projet.
         */
        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            boolean result = false;
            // Uses the typed overload of getReinforcements, so no filtering or casting is needed,
            // unlike getReinforcementsFromProject.
            for (Nail reinforcement : Project.getProject().getReinforcements(Nail.class)) {
                if ((reinforcement).getName().equals(name)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        protected int getDatabaseReinforcementsCount() {
            // Asks the database for its count directly rather than measuring the array from
            // getNails.
            return ReinforcementDatabase.getDatabase().getNailsCount();
        }

        @Override
        protected Nail getNewReinforcementInstance(String name) {
            // A new nail gets only the given name plus the panel's placement point. All other
            // properties are left to the Nail constructor.
            Nail nail = new Nail(name);
            nail.setPoint(PropertyPanel.getSmartPointForNewObjects());
            return nail;
        }

        @Override
        protected void removeDatabaseReinforcement(int i) {
            // The index is interpreted by the database's removeNail, so it must index the
            // database's nail list, not the project list.
            ReinforcementDatabase.getDatabase().removeNail(i);
        }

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
         * Form for a single nail. The mesh layout, the editable flag and the reinforcement being
         * edited are reached through this object without being declared in it, so they come from
         * the ReinforcementFields base. Every source below casts getReinforcement() to Nail, so
         * the object given to the constructor must be a Nail.
         */
        private class NailFields extends ReinforcementTab.ReinforcementFields {
            /**
             * Name editor. Its setter also enables or disables the tab's export-to-database
             * button, depending on whether databaseReinforcementAlreadyExisted accepts the new
             * text.
             */
            private final UndoableTextField name;
            /**
             * Spread (diffusion) base width and angle. Both clamp negatives to zero, but when
             * their flash ends they restore only their own panel's border instead of refreshing
             * every error border.
             */
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            /**
             * Opens EurocodeNailWizard aimed at trField or elasticLimitField. The
             * isTrPrecalculated flag picks between them when the button is clicked. The button is
             * shown only when the project's default safety factor set is of a Eurocode type.
             */
            private final JButton sigmaLimOrTRWizardButton;
            /**
             * Critical angle, with the full signed range and no clamp.
             */
            private final DoubleField criticalAngleField;
            /**
             * Friction origin selector. Its setter writes the chosen origin to every nail returned
             * by the tab, not only to the nail shown.
             */
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * Calculation rule selector. Its setter stores the rule and then calls
             * displayFieldsForcalculationRule so the form follows the new rule.
             */
            private final UndoableEnumComboBox<Nail.CalculationRule> calculationRuleComboBox;
            /**
             * Tensile and shear calculation modes. Each setter updates its own tooltip and stores
             * the mode on the nail.
             */
            private final UndoableEnumComboBox<Reinforcement.CalculationMode> tensileCalculationModeComboBox;
            private final UndoableEnumComboBox< Reinforcement.CalculationMode> shearCalculationModeComboBox;
            /**
             * Button that replaces the main frame's property panel with a
             * VariableShearPropertyPanel for this nail.
             */
            private final JButton assistantCisVariableBt;
            /**
             * Takes a five-column zone from column 3 on row 18 when the shear resistance assistant
             * is shown.
             */
            private final JPanel assistantCisVariableBtPanel;
            /**
             * Labels whose text comes from getBarDiameterLabel() and getElasticalLimitLabel() when
             * the form is built. They are kept as fields so the editable handling can enable and
             * show them.
             */
            private final GUIFactory.PJLabel dynamic_DiameterLabel;
            private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel shearCalculationModeComboBox_panel;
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

            /**
             * Builds the form top to bottom. Each input is created before any setNextComponent
             * call that refers to it. Each display call runs after the checkbox or combo box whose
             * state it is given. The editable handling and the final error-border refresh come
             * last, so they see every component.
             */
            public NailFields(final Nail nail,
                              final boolean editable, Color background) {
                // Hands the nail, the editable flag and the background to the base class before
                // any field is built.
                super(nail, editable, background);

                // Installs a fresh mesh layout. The zones added below use columns 0 to 8, and the
                // full-width separators use a width of 9.
                this.meshLayout.setLayout(new MeshLayout(9, 22));

                // Three help buttons share one icon and differ only in their resource text.
                helpButton_shearRule_TnulCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tnul_ccal"));
                helpButton_shearRule_TcalCcal = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tcal_ccal"));
                helpButton_angle = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_angle_critique"));
                // Each help action gets a figure chosen by the configured language: the French
                // image name when the language is FRENCH, and the _en variant for any other
                // language. For example, renforcement_clouage4.jpg is shown only in French.
                helpButton_shearRule_TnulCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tnul_ccal", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage4.jpg" : "renforcement_clouage4_en.jpg")));
                helpButton_shearRule_TcalCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tcal_ccal", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage_tractioncal+cisaillementcal.jpg" : "renforcement_clouage_tractioncal+cisaillementcal_en.jpg")));
                helpButton_angle.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_angle_critique", false,
                        Image.getImage(Config.getConfig().getLanguage() == Config.Language.FRENCH ? "renforcement_clouage_3schemas.jpg" : "renforcement_clouage_3schemas_en.jpg")));

                // The help buttons get the same visibility focus listener as the inputs. They are
                // added to the inherited help buttons panel, not to the mesh layout.
                helpButton_shearRule_TnulCcal.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRule_TcalCcal.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButton_angle.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                helpButtonsPanel.add(helpButton_shearRule_TnulCcal);
                helpButtonsPanel.add(helpButton_shearRule_TcalCcal);
                helpButtonsPanel.add(helpButton_angle);

                // Transparent wrapper, so the form's background shows behind the name label.
                JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                nameLabelPanel.setOpaque(false);
                nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                // Name source: reads the nail's name and writes edits back to it under the
                // nail-name undo label.
                name = new UndoableTextField(new UndoableTextField.TextSource() {
                    @Override
                    public String getText() {
                        return ((Nail) NailFields.this.getReinforcement()).getName();
                    }

                    @Override
                    public void setText(String text) {
                        ((Nail) NailFields.this.getReinforcement()).setName(text);
                        // The database check runs on every name change. A name that
                        // databaseReinforcementAlreadyExisted reports disables the export button,
                        // and changing it to any other name enables the button again.
                        if (NailTab.this.databaseReinforcementAlreadyExisted(text)) {
                            NailTab.this.getExport2DatabaseButton().setEnabled(false);
                        } else {
                            NailTab.this.getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_clous"));
                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer is shared by every selection listener in this form. It reads
                // editable each time it is asked, so selecting by focus is allowed only in an
                // editable form.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
                    @Override
                    public boolean shouldAuthorizeSelection() {
                        return NailFields.this.editable;
                    }
                };
                // Each input gets its own PaintableSelectorFocusListener on the same nail, gated
                // by the shared authorizer.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The name field fills its wrapper. The wrapper's one-pixel border uses the form's
                // background colour, as the other wrappers do.
                namePanel = new JPanel(new BorderLayout());
                namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                namePanel.add(name, BorderLayout.CENTER);

                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label text is built from the x_m resource with the %m placeholder paired
                // with the project's length unit string, so the label follows the project's unit
                // system.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_clou")));
                xLabel.setOpaque(false);
                xSpinnerPanel = new JPanel(new BorderLayout());
                // The x coordinate spans -1e100 to 1e100 with no clamp and uses the metre
                // formatter.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setPointX(value);
                    }

                    // The entered flag lives on the nail, so the form and the nail agree on
                    // whether x has been given.
                    @Override
                    public boolean isEntered() {
                        return ((Nail) NailFields.this.getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Nail) NailFields.this.getReinforcement()).setPointXEntered(entered);
                    }
                }, -1e100, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_clou"));
                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // A nominal preferred width of 5, with the current height, is used for every
                // spinner wrapper in this form.
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned y label with 22 pixels of right padding, so it sits next to the y
                // input in the same row.
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_clou")));
                yLabel.setOpaque(false);
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
                ySpinnerPanel = new JPanel(new BorderLayout());
                // The y source mirrors x, using the nail's PointY value and its PointYEntered
                // flag.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return ((Nail) NailFields.this.getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Nail) NailFields.this.getReinforcement()).setPointYEntered(entered);
                    }
                }, -1e100, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_clou"));
                // Starts the setNextComponent chain: x leads to y, and the chain continues through
                // length, spacing, angle, spread width and spread angle to tr_checkbox.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                lengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m", new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_clou")));
                lengthLabel.setOpaque(false);
                // Length source. Its setter guards against negative values, because the nail only
                // ever receives the clamped value.
                lengthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Timer for this field's error flash. It is kept in the source so that a new
                    // negative entry can stop a flash that is still running.
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getLength();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative input is replaced before anything is stored. For example,
                        // typing -2 stores 0 as the nail's length, turns the panel red, and then
                        // fades the red away.
                        if (value < 0) {
                            value = 0;
                            // Stops an earlier flash first, so two timers never write this panel's
                            // border at the same time.
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            // Fires every 200 ms. Each tick paints a red drop shadow whose opacity
                            // starts at 1 and falls by 0.1 per tick.
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    // Skips the painting when the wrapper panel has not been
                                    // assigned yet, so a tick never dereferences a null panel.
                                    if (NailFields.this.lengthSpinnerPanel != null) {
                                        // A new border is built each tick because the opacity
                                        // changes from tick to tick.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    // While opacity is positive it is reduced by 0.1. Once it is
                                    // no longer positive, the timer stops itself and the normal
                                    // borders are recomputed. Starting from 1 in float steps this
                                    // takes roughly ten ticks, about two seconds.
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            // Shows the error border at once, before the timer's first tick 200 ms
                            // later.
                            NailFields.this.lengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setLength(value);
                        // The error borders are recomputed after every length entry, not only
                        // after a negative one.
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_clou"));
                // The length input follows y in the focus chain.
                yField.setNextComponent(lengthField);
                lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The wrapper is assigned after the source that refers to it. This is why the tick
                // checks for null, while the setter runs only on later user edits.
                lengthSpinnerPanel = new JPanel(new BorderLayout());
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);
                // Spacing source, bound to the nail's horizontal spacing and clamped at zero in
                // the same way as length.
                spacingField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, an entry of -0.5 stores a horizontal spacing of 0 and
                        // flashes the spacing panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            // Immediate error border for the spacing panel, later faded by the
                            // timer.
                            NailFields.this.spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setHorizontalSpacing(value);
                        // Spacing entries also refresh every error border afterwards.
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_clou"));
                // Spacing follows length in the focus chain.
                lengthField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned angle label. Its text uses the %d placeholder with the project's
                // angle unit string.
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                angleSpinnerPanel = new JPanel(new BorderLayout());
                // Angle source with no clamp and the angle formatter, so negative angles are
                // stored unchanged.
                angleField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setAngle(value);
                    }
                }, -1e100, 1e100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"));
                // The angle input follows spacing in the focus chain.
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Rows 0 to 3: name across the full width, x and y side by side, length, then
                // spacing beside the angle. Labels take 3 columns, or 2 when they sit in the right
                // half, and inputs take 2.
                meshLayout.add(nameLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(namePanel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));
                meshLayout.add(lengthLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 3, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 3, 2, 1));

                // Full-width separator in row 4 between geometry and spread.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 9, 1));

                // The inherited spread heading gets its diffusion label here and is placed in row
                // 5 further down.
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));
                // Spread base width source, clamped at zero, with a flash that restores only this
                // panel.
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -1 is stored as a base width of 0, and the panel flashes
                        // red.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // When the fade ends, only this panel's border goes back
                                        // to a background-coloured line. No global refresh runs
                                        // here or after setSpreadBaseWidth.
                                        timer.stop();
                                        NailFields.this.spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            NailFields.this.spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setSpreadBaseWidth(value);
                    }
                }, 0.0, 1e100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_clou"));
                // Spread width follows the angle input in the focus chain.
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                // Spread angle source: range 0 to 1e100, the angle formatter, and the same clamp
                // and local border reset as the spread width.
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -10 degrees is stored as 0, and the spread angle panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // The fade ends by restoring this panel's own resting
                                        // border.
                                        NailFields.this.spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            NailFields.this.spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setSpreadAngle(value);
                    }
                }, 0.0, 1e100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_clou"));
                // Spread angle follows spread width, and tr_checkbox comes next.
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 5 holds the spread heading across the full width. Row 6 holds base width on
                // the left and spread angle on the right, then a separator follows in row 7.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 5, 9, 1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 6, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 6, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 6, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 6, 2, 1));

                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 9, 1));

                // Holds the Tr checkbox at its left edge and is placed in row 8.
                JPanel trPanel = new JPanel(new BorderLayout());
                // Checkbox stating that Tr is given. It reads and writes the nail's
                // TrPrecalculated flag.
                tr_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isTrPrecalculated();
                    }

                    @Override
                    public void setValue(boolean value) {
                        // The display is updated before the flag is written on the nail.
                        NailFields.this.displayTrPrecalculated(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setTrPrecalculated(value);
                    }
                }, Resource.getLabel("valeur_tr_donnee"), Resource.getLabel("modification_valeur_tr_donnee_checkbox"));
                // Tab order leaves the spread section at the Tr checkbox.
                spreadAngleField.setNextComponent(tr_checkbox);
                tr_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                tr_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tr_checkbox.setToolTipText(Resource.getLabel("valeur_tr_donnee_tip"));
                trPanel.add(tr_checkbox, BorderLayout.WEST);
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Tr label using the project's force unit string for its %u placeholder.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_clou_tip")));
                trSpinnerPanel = new JPanel(new BorderLayout());
                // Tr source, with a signed range, no clamp and a two-decimal formatter.
                trField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getTr();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setTr(value);
                    }
                }, -1e100, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_clou"));
                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Diameter label wrapper with 5 pixels of left padding. The label inside is kept
                // in dynamic_DiameterLabel.
                diameterLabel = new JPanel(new BorderLayout());
                diameterLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                dynamic_DiameterLabel = GUIFactory.createLabel(getBarDiameterLabel(), "diametre_barre_tip");
                diameterLabel.add(dynamic_DiameterLabel, BorderLayout.NORTH);
                diameterSpinnerPanel = new JPanel(new BorderLayout());
                // Bar diameter source, clamped at zero and refreshing all error borders after each
                // entry.
                diameterField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getBarDiameter();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -0.03 is stored as a diameter of 0, and the diameter panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.diameterSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.diameterSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.diameterSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setBarDiameter(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_diametre_barre"));
                diameterField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                diameterField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                diameterSpinnerPanel.add(diameterField, BorderLayout.CENTER);
                diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                diameterSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Right-aligned elastic limit label with bottom and right padding. Its text comes
                // from getElasticalLimitLabel().
                elasticLimitLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                elasticLimitLabel.setPreferredSize(new Dimension(getWidth(), 10));
                elasticLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 6));
                dynamic_ElasticLimitLabel = GUIFactory.createLabel(getElasticalLimitLabel(), "limite_elastique_tip");
                elasticLimitLabel.add(dynamic_ElasticLimitLabel, BorderLayout.NORTH);
                elasticLimitSpinnerPanel = new JPanel(new BorderLayout());
                // Elastic limit source, clamped at zero, with a scientific formatter because its
                // values can span many magnitudes.
                elasticLimitField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getElasticalLimit();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -5e8 is stored as 0, and the elastic limit panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.elasticLimitSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.elasticLimitSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.elasticLimitSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setElasticalLimit(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.SCIENTIFIC_FORMATTER_00E00, Resource.getLabel("modification_limite_elastique"));
                // Diameter leads to elastic limit in the focus chain.
                diameterField.setNextComponent(elasticLimitField);
                elasticLimitField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                elasticLimitField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                elasticLimitSpinnerPanel.add(elasticLimitField, BorderLayout.CENTER);
                elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                elasticLimitSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Wizard button with a question-mark icon. It shares the visibility focus listener
                // but has no selection listener.
                sigmaLimOrTRWizardButton = new JButton(Image.getIcon("question_mark_special_icon.png"));
                sigmaLimOrTRWizardButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                sigmaLimOrTRWizardButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The target field is decided at click time from the nail's Tr flag.
                        // Toggling tr_checkbox therefore redirects the wizard without rebuilding
                        // the form.
                        new EurocodeNailWizard((NailWizardable) NailFields.this.reinforcement, ((Nail) NailFields.this.reinforcement).isTrPrecalculated() ? NailFields.this.trField : NailFields.this.elasticLimitField);
                    }
                });
                // Visibility is evaluated once, when the form is built. It requires a non-null
                // default safety factor set whose type reports isEurocode.
                sigmaLimOrTRWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet() != null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
                // Row 8: the Tr checkbox takes columns 0 to 4, and the wizard button takes columns
                // 6 to 8.
                meshLayout.add(trPanel, new MeshLayout.MeshZone(0, 8, 5, 1));
                // Applies the Tr choice already stored on the nail, passing false here where the
                // checkbox handler passes true.
                displayTrPrecalculated(tr_checkbox.isSelected(), false);
                // Centres the wizard button with 4-pixel gaps and no border.
                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
                tempPanel.setBorder(null);
                tempPanel.add(sigmaLimOrTRWizardButton);
                meshLayout.add(tempPanel, new MeshLayout.MeshZone(6, 8, 3, 1));

                // Full-width separator in row 10 before the friction section.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 10, 9, 1));

                // Label for the friction origin with 5 pixels of padding at the top and left.
                qsClousLabel = new JPanel(new BorderLayout());
                qsClousLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
                qsClousLabel.add(GUIFactory.createLabel("qsclous_issue_de", "qsclous_issue_de_tip"), BorderLayout.NORTH);
                // Friction origin source. It reads this nail's origin but writes to all of the
                // project's nails.
                qsComboBox = new UndoableEnumComboBox<Reinforcement.QsOrigin>(new UndoableEnumComboBox.EnumSource<Reinforcement.QsOrigin>() {
                    @Override
                    public Reinforcement.QsOrigin getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getQsOrigin();
                    }

                    @Override
                    public void setValue(Reinforcement.QsOrigin value) {
                        // The tooltip is updated only for a non-null choice. The nails are updated
                        // even when the value is null.
                        if (value != null) {
                            NailFields.this.qsComboBox.setToolTipText(value.toString());
                        }
                        // the friction origin is shared by every nail of the project
                        for (Nail nail : NailTab.this.getReinforcementsFromProject()) {
                            nail.setQsOrigin(value);
                        }
                    }
                }, Reinforcement.QsOrigin.class, Resource.getLabel("modification_qsclous_issue_de"));
                // Both Tr and elastic limit lead to the friction combo box, whichever of the two
                // has focus.
                trField.setNextComponent(qsComboBox);
                elasticLimitField.setNextComponent(qsComboBox);
                qsComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Wraps the existing renderer in ComboBoxToolTipRenderer.
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer(qsComboBox.getRenderer()));
                JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);
                // The initial tooltip is set only when an origin is selected.
                if (qsComboBox.getSelectedItem2() != null) {
                    qsComboBox.setToolTipText(((Reinforcement.QsOrigin) qsComboBox.getSelectedItem2()).toString());
                }

                // Row 11 holds the friction heading across the full width. Row 12 holds the origin
                // label and the combo box, which spans 4 columns.
                JPanel frottementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                frottementPanel.add(new JLabel(Resource.getLabel("frottement")));
                meshLayout.add(frottementPanel, new MeshLayout.MeshZone(0, 11, 9, 1));
                meshLayout.add(qsClousLabel, new MeshLayout.MeshZone(0, 12, 3, 1));
                meshLayout.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 12, 4, 1));

                // Checkbox choosing whether Rsc is computed from qs. It writes the nail's
                // RscCalculatedWithQs flag.
                rsc_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isRscCalculatedWithQs();
                    }

                    @Override
                    public void setValue(boolean value) {
                        // As with Tr, the display is updated before the flag is stored.
                        NailFields.this.displayRscPrecalculated(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setRscCalculatedWithQs(value);
                    }
                }, Resource.getLabel("rsc_calculee_a_partir_qs"), Resource.getLabel("modification_rsc_calculee_a_partir_qs"));
                rsc_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rsc_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rsc_checkbox.setToolTipText(Resource.getLabel("rsc_calculee_a_partir_qs_tip"));
                JPanel rsc_checkbox_panel = new JPanel(new BorderLayout());
                rsc_checkbox_panel.add(rsc_checkbox, BorderLayout.WEST);
                // The Rsc checkbox is placed in row 13 across columns 0 to 6.
                meshLayout.add(rsc_checkbox_panel, new MeshLayout.MeshZone(0, 13, 7, 1));
                // Equivalent radius source, clamped at zero, with three decimals and a refresh of
                // all error borders.
                equivalentRadiusField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getEquivalentRadius();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -0.1 is stored as a radius of 0, and its panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.equivalentRadiusSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.equivalentRadiusSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.equivalentRadiusSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setEquivalentRadius(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_rayon_equivalent"));
                equivalentRadiusField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                equivalentRadiusField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                equivalentRadiusSpinnerPanel = new JPanel(new BorderLayout());
                equivalentRadiusSpinnerPanel.add(equivalentRadiusField, BorderLayout.CENTER);
                equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                equivalentRadiusSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                equivalentRadiusLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The equivalent radius uses the length unit, and Rsc uses the
                // force-per-linear-metre unit.
                equivalentRadiusLabel.add(GUIFactory.createLabel2(Resource.getLabel("rayon_equivalent", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("rayon_equivalent_tip")));
                rsc_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rsc_label.add(GUIFactory.createLabel2(Resource.getLabel("rsc_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceByLinearMeterUnitString()}), Resource.getLabel("rsc_unite_tip")));
                rscSpinnerPanel = new JPanel(new BorderLayout());
                rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Rsc source, clamped at zero. Its format comes from PropertyPanel's dynamic
                // number formatter.
                rscField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getRsc();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -20 is stored as an Rsc of 0, and the Rsc panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.rscSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.rscSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.rscSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setRsc(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_rsc"));
                rscField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rscField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rscSpinnerPanel.add(rscField, BorderLayout.CENTER);
                rscSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Applies the stored Rsc choice once the Rsc inputs exist, passing false as in the
                // Tr case.
                displayRscPrecalculated(rsc_checkbox.isSelected(), false);
                // Full-width separator in row 15, then the calculation rule in row 16.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 15, 9, 1));
                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationRuleLabel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tip")));
                // Calculation rule source, bound to the nail's CalculationRule.
                calculationRuleComboBox = new UndoableEnumComboBox<Nail.CalculationRule>(new UndoableEnumComboBox.EnumSource<Nail.CalculationRule>() {
                    @Override
                    public Nail.CalculationRule getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(Nail.CalculationRule value) {
                        // Here the rule is stored before the display changes, the reverse of the
                        // checkbox handlers' order.
                        if (value != null) {
                            NailFields.this.calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setCalculationRule(value);
                        NailFields.this.displayFieldsForcalculationRule(value, true);
                    }
                }, Nail.CalculationRule.class, Resource.getLabel("modification_regle_calcul_clou"));
                // Equivalent radius and Rsc both lead to the rule combo box in the focus chain.
                equivalentRadiusField.setNextComponent(calculationRuleComboBox);
                rscField.setNextComponent(calculationRuleComboBox);
                calculationRuleComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationRuleComboBox.getRenderer()));
                JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
                // Unlike the friction box, there is no null check here, so a rule must already be
                // selected when the form is built.
                calculationRuleComboBox.setToolTipText(((Nail.CalculationRule) calculationRuleComboBox.getSelectedItem2()).toString());
                meshLayout.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 16, 3, 1));
                meshLayout.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 16, 4, 1));
                // Variable-shear checkbox. Its setter calls displayShearForceAssistant before
                // writing the nail's VariableShear flag.
                shearForce_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
                    @Override
                    public boolean getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).isVariableShear();
                    }

                    @Override
                    public void setValue(boolean value) {
                        NailFields.this.displayShearForceAssistant(value, true);
                        ((Nail) NailFields.this.getReinforcement()).setVariableShear(value);
                    }
                }, Resource.getLabel("cisaillement_variable"), Resource.getLabel("modification_cisaillement_variable_checkbox"));
                shearForce_checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                shearForce_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearForce_checkbox.setToolTipText(Resource.getLabel("cisaillement_variable_tip"));
                shearForce_checkbox_panel = new JPanel(new BorderLayout());
                shearForce_checkbox_panel.add(shearForce_checkbox, BorderLayout.WEST);
                // Imposed shear label, using the force unit.
                rcisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rcisPanel.add(GUIFactory.createLabel2(Resource.getLabel("rcis_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("rcis_unite_tip")));
                rcisSpinnerPanel = new JPanel(new BorderLayout());
                rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Imposed shear source, clamped at zero, with the dynamic number formatter.
                rcisField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getImposedShear();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -3 is stored as an imposed shear of 0, and the shear panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.rcisSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.rcisSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.rcisSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setImposedShear(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_rcis"));
                rcisField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                rcisField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rcisSpinnerPanel.add(rcisField, BorderLayout.CENTER);
                rcisSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                tensileCalculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                tensileCalculationModeLabel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"), Resource.getLabel("calcul_traction_tip")));
                tensileCalculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {
                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getTensileCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            NailFields.this.tensileCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setTensileCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_traction"));
                // Imposed shear leads to the tensile mode box.
                rcisField.setNextComponent(tensileCalculationModeComboBox);
                tensileCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                tensileCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tensileCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(tensileCalculationModeComboBox.getRenderer()));
                // The tooltip is read straight from the nail, so the nail's tensile mode must not
                // be null here.
                tensileCalculationModeComboBox.setToolTipText(((Nail) getReinforcement()).getTensileCalculationMode().toString());
                tensileCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                tensileCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                tensileCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                tensileCalculationModeComboBox_panel.add(tensileCalculationModeComboBox, BorderLayout.CENTER);
                // Label for the variable-shear resistance section.
                resistanceLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                resistanceLabel.add(GUIFactory.createLabel2(Resource.getLabel("resistance_cisailement_variable"), Resource.getLabel("resistance_cisailement_variable_tip")));
                // Variable-shear assistant button with a preferred width of 80. Its action is
                // attached once the whole form is built.
                assistantCisVariableBt = GUIFactory.createButton(Resource.getLabel("assistant_cis_variable"), null, Resource.getLabel("assistant_cis_variable_tip"), new Dimension(80, getHeight()));
                assistantCisVariableBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                assistantCisVariableBt.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                assistantCisVariableBtPanel = new JPanel(new BorderLayout());
                assistantCisVariableBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                assistantCisVariableBtPanel.add(assistantCisVariableBt, BorderLayout.WEST);
                // Plasticization moment label, using the project's moment unit.
                plastificationMomentLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                plastificationMomentLabel.add(GUIFactory.createLabel2(Resource.getLabel("moment_plastification", new String[]{"%u", Project.getProject().getUnitSystem().getMomentUnitString()}), Resource.getLabel("moment_plastification_tip")));
                momentSpinnerPanel = new JPanel(new BorderLayout());
                momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Plasticization moment source, clamped at zero.
                momentField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getPlasticizationMoment();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -1.5 is stored as a moment of 0, and the moment panel
                        // flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.momentSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.momentSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.momentSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setPlasticizationMoment(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_moment_plastification"));
                momentField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                momentField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                momentSpinnerPanel.add(momentField, BorderLayout.CENTER);

                momentSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // EI label, using the project's stiffness unit.
                eiLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                eiLabel.add(GUIFactory.createLabel2(Resource.getLabel("ei", new String[]{"%u", Project.getProject().getUnitSystem().getStiffnessUnitString()}), Resource.getLabel("ei_tip")));
                eiSpinnerPanel = new JPanel(new BorderLayout());
                eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // EI source, clamped at zero with the same flash and global refresh.
                eiField = new DoubleField(new DoubleField.DoubleSource() {
                    private Timer timer;

                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getEi();
                    }

                    @Override
                    public void setValue(double value) {
                        // For example, -200 is stored as an EI of 0, and the EI panel flashes.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (NailFields.this.eiSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        NailFields.this.eiSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        NailFields.this.updateErrorBordersForAll();
                                    }
                                }
                            });
                            NailFields.this.eiSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Nail) NailFields.this.getReinforcement()).setEi(value);
                        NailFields.this.updateErrorBordersForAll();
                    }
                }, 0.0, 1e100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_ei"));
                // Moment leads to EI, which leads to the shear mode box.
                momentField.setNextComponent(eiField);
                eiField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                eiField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                eiSpinnerPanel.add(eiField, BorderLayout.CENTER);

                eiSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                shearCalculationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                shearCalculationModePanel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_cisaillement"), Resource.getLabel("calcul_cisaillement_tip")));
                // Shear calculation mode source. The tooltip follows each non-null choice.
                shearCalculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {
                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getShearCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            NailFields.this.shearCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Nail) NailFields.this.getReinforcement()).setShearCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_cisaillement"));
                eiField.setNextComponent(shearCalculationModeComboBox);
                shearCalculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                shearCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(shearCalculationModeComboBox.getRenderer()));
                shearCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                shearCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                shearCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                shearCalculationModeComboBox_panel.add(shearCalculationModeComboBox, BorderLayout.CENTER);
                // The initial tooltip is guarded against a missing shear mode.
                if (shearCalculationModeComboBox.getSelectedItem2() != null) {
                    shearCalculationModeComboBox.setToolTipText(((Reinforcement.CalculationMode) shearCalculationModeComboBox.getSelectedItem2()).toString());
                }

                // Critical angle label, using the angle unit.
                criticalAngleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                criticalAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_critique", new String[]{"%u", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_critique_tip")));

                criticalAngleSpinnerPanel = new JPanel(new BorderLayout());
                criticalAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Critical angle source: signed range, no clamp, angle formatter.
                criticalAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    @Override
                    public double getValue() {
                        return ((Nail) NailFields.this.getReinforcement()).getCriticalAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Nail) NailFields.this.getReinforcement()).setCriticalAngle(value);
                    }
                }, -1e100, 1e100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_critique"));
                // Closes the focus chain by sending the critical angle back to the name field.
                criticalAngleField.setNextComponent(name);
                criticalAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                criticalAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                criticalAngleSpinnerPanel.add(criticalAngleField, BorderLayout.CENTER);
                criticalAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // Applies the stored rule with false once every field has been assigned, so the
                // display method runs against a fully built form.
                displayFieldsForcalculationRule((Nail.CalculationRule) calculationRuleComboBox.getSelectedItem2(), false);
                // The assistant swaps the main frame's property panel for a variable-shear panel
                // on this same nail.
                assistantCisVariableBt.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        MainFrame.getMainFrame().setPropertyPanel(new VariableShearPropertyPanel((Nail) getReinforcement()));
                    }
                });
                // les champs ne sont modifiables que si le panneau est editable
                name.setEditable(editable);
                // Every input, and both dynamic labels, follow the same editable flag.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                tr_checkbox.setEnabled(editable);
                trField.setEnabled(editable);
                diameterField.setEnabled(editable);
                dynamic_DiameterLabel.setEnabled(editable);
                dynamic_ElasticLimitLabel.setEnabled(editable);
                elasticLimitField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                rsc_checkbox.setEnabled(editable);
                equivalentRadiusField.setEnabled(editable);
                rscField.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                shearForce_checkbox.setEnabled(editable);
                rcisField.setEnabled(editable);
                tensileCalculationModeComboBox.setEnabled(editable);
                assistantCisVariableBt.setEnabled(editable);
                momentField.setEnabled(editable);
                eiField.setEnabled(editable);
                shearCalculationModeComboBox.setEnabled(editable);
                criticalAngleField.setEnabled(editable);

                // A read-only form keeps only the name, diameter, elastic limit, equivalent
                // radius, moment and EI visible, with their labels, and hides everything else.
                // This setting replaces whatever visibility the earlier display calls gave these
                // components.
                if (!editable) {
                    name.setVisible(true);
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    tr_checkbox.setVisible(false);
                    trLabel.setVisible(false);
                    trField.setVisible(false);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    rsc_checkbox.setVisible(false);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(false);
                    rscField.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    shearForce_checkbox.setVisible(false);
                    rcisPanel.setVisible(false);
                    rcisField.setVisible(false);
                    tensileCalculationModeLabel.setVisible(false);
                    tensileCalculationModeComboBox.setVisible(false);
                    resistanceLabel.setVisible(false);
                    assistantCisVariableBt.setVisible(false);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(false);
                    shearCalculationModeComboBox.setVisible(false);
                    criticalAngleLabel.setVisible(false);
                    criticalAngleField.setVisible(false);
                } else {
                    name.setVisible(true);
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    tr_checkbox.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    rsc_checkbox.setVisible(true);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(true);
                    rscField.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    shearForce_checkbox.setVisible(true);
                    rcisPanel.setVisible(true);
                    rcisField.setVisible(true);
                    tensileCalculationModeLabel.setVisible(true);
                    tensileCalculationModeComboBox.setVisible(true);
                    resistanceLabel.setVisible(true);
                    assistantCisVariableBt.setVisible(true);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(true);
                    shearCalculationModeComboBox.setVisible(true);
                    criticalAngleLabel.setVisible(true);
                    criticalAngleField.setVisible(true);
                }

                // A final refresh once all inputs and panels exist, so the error borders match the
                // nail's current values.
                updateErrorBordersForAll();
            }
            /**
             * The shear force checkbox state decides which panels fill row 18 under the TCAL_CIMP
             * rule.
             */
            private final UndoableCheckBox tr_checkbox, rsc_checkbox, shearForce_checkbox;
            private final JPanel trLabel, trSpinnerPanel;
            private final JPanel diameterLabel, diameterSpinnerPanel, elasticLimitLabel, elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel, equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label, rscSpinnerPanel;
            private final JPanel tensileCalculationModeLabel, tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel, eiSpinnerPanel, resistanceLabel, plastificationMomentLabel, momentSpinnerPanel, eiLabel, shearCalculationModePanel;
            private final JPanel criticalAngleLabel, criticalAngleSpinnerPanel, rcisSpinnerPanel;
            /**
             * Enabled or disabled per calculation rule in displayFieldsForcalculationRule; the
             * TCAL_CIMP rule disables all three.
             */
            private final JButton helpButton_shearRule_TnulCcal, helpButton_shearRule_TcalCcal, helpButton_angle;

            /**
             * Shows either the shear resistance assistant or the plain rcis
             * field on row 18.
             */
            private void displayShearForceAssistant(boolean display, boolean update) {
                // All four candidates for row 18 are removed first, whatever was shown before, so
                // the add below starts from an empty row.
                meshLayout.remove(rcisPanel);
                meshLayout.remove(rcisSpinnerPanel);
                meshLayout.remove(resistanceLabel);
                meshLayout.remove(assistantCisVariableBtPanel);
                if (display) {
                    meshLayout.add(resistanceLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                    meshLayout.add(assistantCisVariableBtPanel, new MeshLayout.MeshZone(3, 18, 5, 1));
                } else {
                    meshLayout.add(rcisPanel, new MeshLayout.MeshZone(0, 18, 3, 1));
                    meshLayout.add(rcisSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                }
                // Revalidation makes the container lay out the swapped panels again; without it
                // the old arrangement could stay on screen.
                meshLayout.revalidate();
                // With update false only the layout changes and field values are not refreshed.
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Rearranges the fields according to the given calculation rule.
             */
            private void displayFieldsForcalculationRule(Nail.CalculationRule calculationRule, boolean update) {

                // A null rule returns before anything is removed, so the current layout stays as
                // it is.
                if (calculationRule == null) {
                    return;
                }
                // Removes every panel that any rule places on rows 17 to 21, including both row 18
                // variants. Rows 9 and 14, which the tr and rsc choices control, are left alone.
                meshLayout.remove(shearForce_checkbox_panel);
                meshLayout.remove(tensileCalculationModeLabel);
                meshLayout.remove(tensileCalculationModeComboBox_panel);
                meshLayout.remove(eiSpinnerPanel);
                meshLayout.remove(plastificationMomentLabel);
                meshLayout.remove(momentSpinnerPanel);
                meshLayout.remove(eiLabel);
                meshLayout.remove(shearCalculationModePanel);
                meshLayout.remove(shearCalculationModeComboBox_panel);
                meshLayout.remove(criticalAngleLabel);
                meshLayout.remove(criticalAngleSpinnerPanel);
                meshLayout.remove(rcisPanel);
                meshLayout.remove(resistanceLabel);
                meshLayout.remove(assistantCisVariableBtPanel);
                meshLayout.remove(rcisSpinnerPanel);

                // Each case fills rows 17 to 21 differently. For example, TNUL_CCAL puts the
                // moment on row 17, ei on row 18 and the shear mode on row 19. Any other rule
                // leaves those rows empty and keeps the help buttons as they were.
                switch (calculationRule) {
                    case TCAL_CIMP:
                        // The checkbox panel spans nine columns on row 17, the full width used
                        // elsewhere in this layout.
                        meshLayout.add(shearForce_checkbox_panel, new MeshLayout.MeshZone(0, 17, 9, 1));
                        meshLayout.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));

                        // Row 18 is left to the shear assistant choice. When update is true, the
                        // outer update runs here and again after the switch.
                        displayShearForceAssistant(shearForce_checkbox.isSelected(), update);

                        helpButton_shearRule_TnulCcal.setEnabled(false);
                        helpButton_shearRule_TcalCcal.setEnabled(false);
                        helpButton_angle.setEnabled(false);

                        break;
                    case TNUL_CCAL:
                        meshLayout.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 17, 3, 1));
                        meshLayout.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 17, 2, 1));
                        meshLayout.add(eiLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                        meshLayout.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                        meshLayout.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));

                        helpButton_shearRule_TnulCcal.setEnabled(true);
                        helpButton_shearRule_TcalCcal.setEnabled(false);
                        helpButton_angle.setEnabled(false);

                        break;
                    // This rule builds on TNUL_CCAL's rows 17 to 19 and adds the tensile mode on
                    // row 20 and the critical angle on row 21.
                    case TCAL_CCAL:
                        meshLayout.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 17, 3, 1));
                        meshLayout.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 17, 2, 1));
                        meshLayout.add(eiLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                        meshLayout.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 18, 2, 1));
                        meshLayout.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 19, 3, 1));
                        meshLayout.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 19, 4, 1));
                        meshLayout.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
                        meshLayout.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 20, 4, 1));
                        meshLayout.add(criticalAngleLabel, new MeshLayout.MeshZone(0, 21, 3, 1));
                        meshLayout.add(criticalAngleSpinnerPanel, new MeshLayout.MeshZone(3, 21, 2, 1));

                        helpButton_shearRule_TnulCcal.setEnabled(false);
                        // Only under this rule are the TCAL_CCAL shear help and the angle help
                        // enabled.
                        helpButton_shearRule_TcalCcal.setEnabled(true);
                        helpButton_angle.setEnabled(true);
                        break;
                    default:
                        break;
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Shows either the equivalent radius or the rsc field, depending on
             * whether rsc is precalculated.
             */
            private void displayRscPrecalculated(boolean RscPrecalculated, boolean update) {

                // Both row 14 variants are removed so that exactly one label and spinner pair is
                // placed afterwards.
                meshLayout.remove(equivalentRadiusLabel);
                meshLayout.remove(equivalentRadiusSpinnerPanel);
                meshLayout.remove(rsc_label);
                meshLayout.remove(rscSpinnerPanel);

                // A true flag shows the equivalent radius on row 14; false shows the rsc value in
                // the same zone.
                if (RscPrecalculated) {
                    meshLayout.add(equivalentRadiusLabel, new MeshLayout.MeshZone(0, 14, 3, 1));
                    meshLayout.add(equivalentRadiusSpinnerPanel, new MeshLayout.MeshZone(3, 14, 2, 1));
                } else {
                    meshLayout.add(rsc_label, new MeshLayout.MeshZone(0, 14, 3, 1));
                    meshLayout.add(rscSpinnerPanel, new MeshLayout.MeshZone(3, 14, 2, 1));
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Shows either the tr field or the diameter and elastic limit
             * fields, depending on whether tr is precalculated.
             */
            private void displayTrPrecalculated(boolean trPrecalculated, boolean update) {
                // Row 9 is cleared of both variants before one is put back.
                meshLayout.remove(trLabel);
                meshLayout.remove(trSpinnerPanel);
                meshLayout.remove(diameterLabel);
                meshLayout.remove(diameterSpinnerPanel);
                meshLayout.remove(elasticLimitLabel);
                meshLayout.remove(elasticLimitSpinnerPanel);

                if (trPrecalculated) {
                    meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                    meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));
                } else {
                    // Without precalculated tr, row 9 holds two pairs side by side: diameter from
                    // column 0 with its spinner at 3, and elastic limit with its label at 5 and
                    // spinner at 7.
                    meshLayout.add(diameterLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                    meshLayout.add(diameterSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));
                    meshLayout.add(elasticLimitLabel, new MeshLayout.MeshZone(5, 9, 2, 1));
                    meshLayout.add(elasticLimitSpinnerPanel, new MeshLayout.MeshZone(7, 9, 2, 1));
                }
                meshLayout.revalidate();
                if (update) {
                    ReinforcementPropertyPanel.this.update();
                }
            }

            /**
             * Gives a label key only when the project's length unit string is exactly "m". Any
             * other unit yields an empty string.
             */
            private String getBarDiameterLabel() {
                String t = Project.getProject().getUnitSystem().getLengthUnitString();
                if (t.equals("m")) {
                    return "diametre_barre_m";
                }
                return "";
            }

            /**
             * Maps the project's pressure unit string to one of three label keys by exact match.
             * Unit strings not listed give an empty string.
             */
            private String getElasticalLimitLabel() {
                String t = Project.getProject().getUnitSystem().getPressureUnitString();
                if (t.equals("t/m2")) {
                    return "limite_elastique_tm2";
                }
                if (t.equals("MPa")) {
                    return "limite_elastique_mpa";
                }
                if (t.equals("kPa")) {
                    return "limite_elastique_kpa";
                }
                return "";
            }

            /**
             * Refreshes every editor from its model source, then the error borders, so the borders
             * are judged on the freshly loaded values.
             */
            @Override
            protected void update() {

                // The null check comes before getSafetyFactorSetType, so a project with no default
                // set hides the button instead of calling a method on null.
                sigmaLimOrTRWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet() != null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

                name.updateTextFromSource();

                xField.updateValueFromSource();
                yField.updateValueFromSource();
                lengthField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();

                // Every alternative field is refreshed, including those not on the grid now, so a
                // panel swapped in later already holds the current value.
                trField.updateValueFromSource();
                diameterField.updateValueFromSource();
                elasticLimitField.updateValueFromSource();
                equivalentRadiusField.updateValueFromSource();
                rscField.updateValueFromSource();
                rcisField.updateValueFromSource();
                momentField.updateValueFromSource();
                eiField.updateValueFromSource();
                criticalAngleField.updateValueFromSource();

                // Checkbox states are reloaded from the source here. These calls do not move any
                // panels; only the display methods change the layout.
                tr_checkbox.updateValueFromSource();
                rsc_checkbox.updateValueFromSource();
                shearForce_checkbox.updateValueFromSource();

                qsComboBox.updateValueFromSource();
                calculationRuleComboBox.updateValueFromSource();
                tensileCalculationModeComboBox.updateValueFromSource();
                shearCalculationModeComboBox.updateValueFromSource();

                // Runs last so that every field's value is current before the error borders are
                // redrawn.
                updateErrorBordersForAll();
            }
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
     * Aliases of the inherited object colours. Empty project cards use the project colour and
     * empty database cards use the database colour, so the two sources stay visually apart.
     */
    private static final Color
            REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR,
            REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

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
         * Field set for one anchor. All inputs, labels and wrapper panels are final and are
         * assigned once in the constructor, which builds them, links them to the model and places
         * them on the inherited mesh layout.
         */
        private class AnchorFields extends ReinforcementFields{

            /**
             * Text field for the anchor name; its setter also decides whether the inherited
             * export-to-database button is enabled.
             */
            private final UndoableTextField name;
            private final BlankableDoubleField xField, yField;
            /**
             * Question-mark button that opens the Eurocode wizard on the tr field; it is shown
             * only when the project's default safety factor set is of a Eurocode type.
             */
            private final JButton trWizardButton;
            /**
             * Chooses the qs origin; unlike the other inputs, its setter writes the chosen value
             * to every anchor that getReinforcementsFromProject returns, not just to the one
             * shown.
             */
            private final UndoableEnumComboBox<Reinforcement.QsOrigin> qsComboBox;
            /**
             * Chooser for the anchor's calculation rule. The two help buttons below relate to the
             * prorata and all-or-nothing shear rules.
             */
            private final UndoableEnumComboBox<Anchor.CalculationRule> calculationRuleComboBox;
            /**
             * Checkbox for rqs calculated from qs and alpha; it is built disabled and its initial
             * state is taken once from the anchor at construction.
             */
            private final JCheckBox rqs_checkbox;

            private final JPanel ungroutedLengthSpinnerPanel, groutedLengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel, angleSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel, spreadAngleSpinnerPanel;
            private final JPanel rqsSpinnerPanel, trSpinnerPanel;
            private final JPanel name_textField_panel, xSpinnerPanel, ySpinnerPanel;
            private final JButton helpButton_shearRuleProrata, helpButton_shearRuleAllOrNothing;
            /**
             * Anchor passed to the constructor; of the code shown, only the rqs checkbox reads it,
             * while every source goes through getReinforcement() and a cast to Anchor.
             */
            private final Anchor anchor;
            /**
             * Label panels kept as fields so that the editable branch at the end of the
             * constructor can show or hide them together with their fields.
             */
            private final JPanel xLabel, yLabel, ungroutedLengthLabel, groutedLengthLabel, spacingLabel, angleLabel,
                spreadWidthLabel, spreadAngleLabel, qsTirantLabel, calculationRuleLabel, rqsLabel, trLabel;

            /**
             * Must call super first, because meshLayout, helpButtonsPanel, spreadLabel and
             * editable come from the parent and are used below. Sources are created before their
             * wrapper panels are assigned, and the tab chain is linked as each field is created,
             * so moving blocks around can leave a source seeing a null panel or a field with no
             * successor. Visibility is applied only after all fields exist, and the final border
             * refresh runs last so that it sees every panel.
             */
            public AnchorFields(final Anchor anchor, boolean editable, Color color){
                super(anchor, editable, color);
                
                this.anchor = anchor;
                
                // Every zone added below fits inside 9 columns and 13 rows if its four numbers are
                // read as column, row, column span and row span: rows 0 to 12 are used, and each
                // row's spans add up to at most 9.
                meshLayout.setLayout(new MeshLayout(9,13));
                
                // Both buttons have empty text and the same help icon, so only their tooltip
                // labels tell them apart.
                helpButton_shearRuleProrata = GUIFactory.createButton("", Image.getIcon(new String[]{"help_menu_icon.png"}), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_prorata"));
                helpButton_shearRuleAllOrNothing = GUIFactory.createButton("", Image.getIcon(new String[]{"help_menu_icon.png"}), Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tout_ou_rien"));
                // The figure is chosen when the panel is built: French gets the plain image name
                // and any other language gets the _en image, so changing the language later does
                // not affect buttons already built.
                helpButton_shearRuleProrata.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_prorata", false, Image.getImage(Config.getConfig().getLanguage()==Config.Language.FRENCH ? "renforcement_tirants_methode1.jpg" : "renforcement_tirants_methode1_en.jpg")));
                helpButton_shearRuleAllOrNothing.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_regle_de_calcul_tout_ou_rien", false, Image.getImage(Config.getConfig().getLanguage()==Config.Language.FRENCH ? "renforcement_tirants_methode2.jpg" : "renforcement_tirants_methode2_en.jpg")));
                // Every focusable component in this panel gets the shared visibility focus
                // listener; keep that when adding a new input.
                helpButton_shearRuleProrata.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRuleAllOrNothing.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                
                // Adds both buttons to the panel inherited from ReinforcementFields rather than to
                // this mesh, so where they appear is decided by the parent.
                helpButtonsPanel.add(helpButton_shearRuleProrata);
                helpButtonsPanel.add(helpButton_shearRuleAllOrNothing);
                
                // Left-aligned, transparent row label; the same label key is used for both the
                // text and the tooltip.
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);
                
                // Source for the name field: getText reads the current anchor's name and setText
                // writes it back; the trailing label is the name of the undoable edit.
                name = new UndoableTextField(new UndoableTextField.TextSource() {
                    @Override
                    public String getText(){
                        return ((Anchor)getReinforcement()).getName();
                    }

                    // The name is stored before the duplicate check, so the model always takes the
                    // typed text even when export is then disabled.
                    @Override
                    public void setText(String text){ // si le nom entré correspond deja à un nom utilisé dans la base de données, on ne peut pas l'exporter
                        ((Anchor)getReinforcement()).setName(text);
                        // Runs on every set: typing a name that already exists in the database
                        // disables export, and changing it again to an unused name enables it
                        // again, so the button always follows the latest text.
                        if(databaseReinforcementAlreadyExisted(text)){
                            getExport2DatabaseButton().setEnabled(false);
                        }
                        else{
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                },Resource.getLabel("modification_nom_tirant"));
                // The name field gets the same two focus listeners as the numeric inputs below:
                // visibility first, then paintable selection.
                name.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                
                // Shared by every selection listener below; it reads AnchorFields.this.editable
                // each time it is called, so selection on focus is allowed only while this field
                // set is editable.
                final PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer(){
                    @Override
                    public boolean shouldAuthorizeSelection(){
                        return AnchorFields.this.editable;
                    }
                };
                
                // Focus on this field passes the current reinforcement and the shared authorizer
                // to a PaintableSelectorFocusListener; each later input gets its own listener
                // built the same way.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                                
                // A one-pixel line border in this panel's own background colour shows nothing but
                // keeps the wrapper the same size as the numeric wrappers, whose borders are
                // swapped during error flashes.
                name_textField_panel = new JPanel(new BorderLayout());
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                // Preferred size is copied from this panel's width and height at the moment of
                // construction; the mesh zone then decides the real size.
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));    
                
                // Row label for x; the label text is built once here, so it carries the project's
                // length unit as it was when the panel was built.
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The pair in the array gives the "%m" placeholder and the project's length unit
                // string to Resource.getLabel; the second label is the tooltip.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_tirant")));
                xLabel.setOpaque(false);
                xSpinnerPanel = new JPanel(new BorderLayout());
                
                // Source for x: value and entered flag are read and written on the current anchor,
                // so a blank entry can be told apart from an entered zero.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getPointX();
                    }
                    @Override
                    public void setValue(double value){
                        ((Anchor)getReinforcement()).setPointX(value);
                    }
                    // Reports whether x holds a user value; the field can then show it blank
                    // instead of showing the stored number.
                    @Override
                    public boolean isEntered(){
                        return ((Anchor)getReinforcement()).isPointXEntered();
                    }
                    @Override
                    public void setEntered(boolean entered){
                        ((Anchor)getReinforcement()).setPointXEntered(entered);
                    }
                },-1E100,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_tirant"));

                // Unlike the other numeric fields, x does not clamp negatives and has no error
                // flash; both bounds passed are -1E100 and 1E100.
                xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                
                // Same background-coloured border as the name wrapper, so every wrapper keeps the
                // same size whether or not it is flashing.
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // The preferred width of 5 is tiny on purpose in effect, since the mesh zone, not
                // the preferred width, sets the field width.
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Right-aligned label sitting in column 5, between the x and y fields.
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_tirant")));
                yLabel.setOpaque(false);
                // A 26-pixel empty right border pushes the y label text away from its field.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 26));
                ySpinnerPanel = new JPanel(new BorderLayout());
                
                // Source for y, built like the x source: it reads and writes the point's y value
                // and its entered flag on the current anchor.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getPointY();
                    }
                    @Override
                    public void setValue(double value){
                        ((Anchor)getReinforcement()).setPointY(value);
                    }
                    @Override
                    public boolean isEntered(){
                        return ((Anchor)getReinforcement()).isPointYEntered();
                    }
                    @Override
                    public void setEntered(boolean entered){
                        ((Anchor)getReinforcement()).setPointYEntered(entered);
                    }
                },-1E100,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_tirant"));
                // Tab chain step x to y; later calls continue it through grouted length, ungrouted
                // length, spacing, angle, spread width, spread angle and the calculation rule.
                xField.setNextComponent(yField);
                yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight())); 

                // Source for grouted length. Any negative value is stored as 0.0 and starts a red
                // flash on the wrapper; the other values are stored as given. For example, typing
                // -2 stores 0, sets the error border at once and fades the shadow out over about
                // two seconds.
                final DoubleField.DoubleSource groutedLengthDataSource = new DoubleField.DoubleSource() {
                    // One timer per source, kept so that a second negative entry can stop the
                    // running flash before starting a new one.
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getGroutedLength();
                    }
                    @Override
                    public void setValue(double value){
                        // Clamping happens before the model setter, so the anchor never receives a
                        // negative grouted length through this field.
                        if(value<0){
                             value = 0.0;
                             // A flash still running from an earlier negative entry is stopped, so
                             // two timers never write to the same border.
                             if(timer!=null && timer.isRunning()) timer.stop();
                             // Fires every 200 ms; javax.swing.Timer also waits 200 ms before its
                             // first tick and runs its listener on the Swing event thread.
                             timer = new Timer(200, new ActionListener() {
                                // Per-flash opacity; a new flash gets a new listener, so it always
                                // starts again from fully opaque.
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                // Guard for the case where this source is used before the wrapper
                                // field below has been assigned.
                                if(groutedLengthSpinnerPanel!=null){
                                    // SwingX drop shadow in red with all four sides shown; the
                                    // opacity given here is replaced by the setShadowOpacity call
                                    // on the next line.
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    groutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                // Opacity drops by 0.1 per tick: 1.0, 0.9, …, about 0. It takes
                                // roughly eleven ticks, about 2.2 seconds, before the else branch
                                // runs, give or take a tick because 0.1 is not exact in float.
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    // Stops the current timer (the field always points to the
                                    // newest one) and asks for a full border refresh, which
                                    // replaces the faded shadow.
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            // Shows the static error border at once, because the first timer tick
                            // only comes 200 ms later.
                            groutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setGroutedLength(value);
                        // Runs after the model setter, so the refresh sees the value just stored,
                        // whether clamped or not.
                        updateErrorBordersForAll();
                    }
                };

                // Label for grouted length; this key uses the "%u" placeholder, not "%m", for the
                // length unit.
                groutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                groutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_scellee_m", new String[]{ "%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_scellee_m_tip")));  
                // The bounds passed are 0 and 1E100; the undo label names the edit.
                groutedLengthField = new DoubleField(groutedLengthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_scellee"));
                // Continues the tab chain from y into the lengths row.
                yField.setNextComponent(groutedLengthField);
                groutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                groutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Assigned after its source was built; until this line, the timer's null check is
                // what protects the source from an unset wrapper.
                groutedLengthSpinnerPanel = new JPanel(new BorderLayout());
                groutedLengthSpinnerPanel.add(groutedLengthField, BorderLayout.CENTER);
                groutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                groutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Source for ungrouted length, the same pattern as grouted length: negatives
                // become 0.0, the wrapper flashes, then the model is set and all borders are
                // refreshed.
                final DoubleField.DoubleSource ungroutedLengthDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getUngroutedLength();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(ungroutedLengthSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    ungroutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            ungroutedLengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setUngroutedLength(value);
                        
                        updateErrorBordersForAll();
                    }
                };

                
                // Right-aligned because it sits in column 5, after the grouted length field on the
                // same row.
                ungroutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                ungroutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_libre_m", new String[]{ "%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_libre_m_tip")));
                ungroutedLengthField = new DoubleField(ungroutedLengthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_libre"));
                // Tab order goes grouted length, then ungrouted length.
                groutedLengthField.setNextComponent(ungroutedLengthField);
                ungroutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                ungroutedLengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ungroutedLengthSpinnerPanel = new JPanel(new BorderLayout());
                ungroutedLengthSpinnerPanel.add(ungroutedLengthField, BorderLayout.CENTER);
                ungroutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ungroutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Source for horizontal spacing, the same clamp, flash and full border refresh as
                // the length sources.
                final DoubleField.DoubleSource spacingDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getHorizontalSpacing();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spacingSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setHorizontalSpacing(value);               
                        updateErrorBordersForAll();
                    }
                };

                // Spacing row label; the text uses the length unit, but the tooltip key is the one
                // used for nails.
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);
                // Spacing takes the same bounds, step and metre formatter as the length fields.
                spacingField = new DoubleField(spacingDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontale_tirant"));
                ungroutedLengthField.setNextComponent(spacingField);
                spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));                
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));


                // Source for the anchor angle, using the same negative-to-zero clamp and flash, so
                // any negative angle typed here is stored as 0.0.
                final DoubleField.DoubleSource angleDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getAngle();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(angleSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    angleSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            angleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setAngle(value);              
                        updateErrorBordersForAll();
                    }
                };

                
                // The angle label gets the project's angle unit through the "%d" placeholder; an
                // 8-pixel empty right border separates it from its field.
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{ "%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0,0,8));
                angleLabel.setOpaque(false);
                // The angle field uses the angle formatter and passes 1.0 where the length fields
                // pass 0.5.
                angleField = new DoubleField(angleDataSource, 0,1E100,1.0,  ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_tirant"));
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel = new JPanel(new BorderLayout());
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0: the name label spans columns 0–2 and the name field spans columns 3–8.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0,0,3,1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3,0,6,1)); 
                
                // Row 1 follows the same pattern as rows 2 and 3: a label over 3 columns, a field
                // over 2, a label over 2 and a field over 2, for 9 columns in total.
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0,1,3,1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3,1,2,1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5,1,2,1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7,1,2,1));

                // Row 2 holds grouted length on the left and ungrouted length on the right.
                meshLayout.add(groutedLengthLabel, new MeshLayout.MeshZone(0,2,3,1));
                meshLayout.add(groutedLengthSpinnerPanel, new MeshLayout.MeshZone(3,2,2,1));
                meshLayout.add(ungroutedLengthLabel, new MeshLayout.MeshZone(5,2,2,1));
                meshLayout.add(ungroutedLengthSpinnerPanel, new MeshLayout.MeshZone(7,2,2,1));

                // Row 3 holds spacing on the left and angle on the right.
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0,3,3,1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3,3,2,1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5,3,2,1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7,3,2,1));
                
                // Full-width separator on row 4, between the geometry rows and the spread rows.
                JSeparator separator2 = new JSeparator(SwingConstants.HORIZONTAL);
                meshLayout.add(separator2, new MeshLayout.MeshZone(0,4,9,1));
                
                // Fills the spread heading panel inherited from the parent; it is placed across
                // row 5 further down.
                spreadLabel.add(GUIFactory.createLabel("diffusion","diffusion_clou_tip"));
                
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{ "%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));
                
                // Source for spread base width. Like the others it clamps negatives to 0.0 and
                // flashes, but the setter does not call updateErrorBordersForAll, and the end of
                // the flash puts back the plain background line border directly.
                final DoubleField.DoubleSource spreadWidthDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getSpreadBaseWidth();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spreadWidthSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    // Restores the border given at construction instead of
                                    // refreshing every border, so only this wrapper changes.
                                    spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setSpreadBaseWidth(value);                
                    }
                };
                 // Tab chain continues from angle into the spread row.
                 spreadWidthField = new DoubleField(spreadWidthDataSource, 0,1E100,0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_tirant"));               
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Source for spread angle; it follows the spread width source, including putting
                // back the plain border once the flash ends.
                final DoubleField.DoubleSource spreadAngleDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getSpreadAngle();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(spreadAngleSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setSpreadAngle(value);                
                    }
                };
                // Right-aligned angle label for the spread row; it reuses the "angle_degree" key
                // but has its own tooltip.
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{ "%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,8));
                spreadAngleField = new DoubleField(spreadAngleDataSource, 0,1E100,1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_tirant"));
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                
                // Rows 5 and 6: the spread heading across all 9 columns, then width and angle laid
                // out like rows 1–3.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0,5,9,1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0,6,3,1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3,6,2,1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5,6,2,1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7,6,2,1));

                // Separator on row 7 before the rule and origin combo boxes.
                JSeparator separator3 = new JSeparator(SwingConstants.HORIZONTAL);
                meshLayout.add(separator3, new MeshLayout.MeshZone(0,7,9,1));

                // Label for the calculation rule on row 8.
                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationRuleLabel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tirant_tip")));
                // calculation rule
                calculationRuleComboBox = new UndoableEnumComboBox<>(new UndoableEnumComboBox.EnumSource<Anchor.CalculationRule>(){
                    // Reads the current anchor's rule; the combo box is built from the
                    // CalculationRule enum constants.
                    @Override
                    public Anchor.CalculationRule getValue(){
                        return ((Anchor)getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(Anchor.CalculationRule value){
                        // The tooltip follows the chosen rule's toString; a null value leaves the
                        // old tooltip but is still stored on the anchor.
                        if(value != null){
                            calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((Anchor)getReinforcement()).setCalculationRule(value);
                    }
                }, Anchor.CalculationRule.class, Resource.getLabel("modification_regle_calcul"));
                // The calculation rule combo box is the last link set in this chain; no next
                // component is set for it here.
                spreadAngleField.setNextComponent(calculationRuleComboBox);
                calculationRuleComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Wraps the existing renderer in a ComboBoxToolTipRenderer rather than replacing
                // it, so the items look as before.
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationRuleComboBox.getRenderer()));
                // Combo box wrapper with the same background border; a preferred width of 40 is
                // overridden by the 4-column zone.
                JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                    calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                    calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);
                    // Sets the initial tooltip from the selection made at construction, because
                    // setValue only runs when the user changes it.
                    if(calculationRuleComboBox.getSelectedItem2() != null)
                        calculationRuleComboBox.setToolTipText(calculationRuleComboBox.getSelectedItem2().toString());
                    
                // Label for the qs origin; the empty border insets the text 5 pixels from the top
                // and from the left.
                qsTirantLabel = new JPanel(new BorderLayout());
                qsTirantLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0,0));               
                qsTirantLabel.add(GUIFactory.createLabel("qstirant_issue_de","qstirant_issue_de_tip"), BorderLayout.NORTH);
                // qs origin combo box, built from the QsOrigin enum; getValue reads only the
                // current anchor, but setValue writes every anchor from the project.
                qsComboBox = new UndoableEnumComboBox<>( new UndoableEnumComboBox.EnumSource<Reinforcement.QsOrigin>(){
                    @Override
                    public Reinforcement.QsOrigin getValue(){
                        return ((Anchor)getReinforcement()).getQsOrigin();
                    }
                    @Override
                    public void setValue(Reinforcement.QsOrigin value){
                        // Same tooltip rule as the calculation rule box: it is updated only for a
                        // non-null choice.
                        if(value != null){
                            qsComboBox.setToolTipText(value.toString());
                        }
                        // the qs origin is shared by all anchors of the project
                        for(Anchor anchor : getReinforcementsFromProject()){
                            // This loop variable hides the anchor field; the shown anchor is
                            // updated only if getReinforcementsFromProject includes it.
                            anchor.setQsOrigin(value);
                        }
                    }
                }, Reinforcement.QsOrigin.class, Resource.getLabel("modification_qstirant_issue_de"));
                // No next component is set on or to this combo box, so it is outside the tab chain
                // built here.
                qsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer(qsComboBox.getRenderer()));
                JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                    qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                    qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);
                    // Initial tooltip from the selection at construction, as for the rule box.
                    if(qsComboBox.getSelectedItem2() != null)
                        qsComboBox.setToolTipText(qsComboBox.getSelectedItem2().toString());
               
                // Rows 8 and 9: each label spans 3 columns and each combo box 4, leaving columns 7
                // and 8 empty.
                meshLayout.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 8, 3, 1));
                meshLayout.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 8, 4, 1));
                meshLayout.add(qsTirantLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                meshLayout.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 9, 4, 1));
                
                // Initial selection comes from the anchor passed in; this constructor adds no
                // listener that writes the box back to the model.
                rqs_checkbox = GUIFactory.createCheckBox("rqs_calculee_a_partir_qs_alpha", null, anchor.isRqsCalculatedFromQsAndAlpha(), "rqs_calculee_a_partir_qs_alpha_tip");
                rqs_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rqs_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                
                JPanel rqs_checkbox_panel = new JPanel(new BorderLayout());
                rqs_checkbox_panel.add(rqs_checkbox, BorderLayout.WEST);
                // The wrapper is hidden, so the editable branch below changing the checkbox's own
                // visibility does not make row 10 appear.
                rqs_checkbox_panel.setVisible(false);
                // Row 10, spanning 6 columns.
                meshLayout.add(rqs_checkbox_panel, new MeshLayout.MeshZone(0,10,6,1));
                
                // Label for rqs, using the project's force unit through the "%u" placeholder.
                rqsLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                rqsLabel.add(GUIFactory.createLabel2(Resource.getLabel("rqs_unite", new String[]{ "%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("rqs_unite_tip")));
                rqsSpinnerPanel = new JPanel(new BorderLayout());
                rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Source for rqs: negative values become 0.0 with a red flash; as with the spread
                // fields, the setter does not refresh all borders and the flash ends on the plain
                // border.
                final DoubleField.DoubleSource rqsDataSource = new DoubleField.DoubleSource() {
                    Timer timer;
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getRqs();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(rqsSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    rqsSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    // Puts back the plain background border when the rqs flash
                                    // ends.
                                    rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }});
                            rqsSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setRqs(value);
                    }
                };

                
                // rqs uses GUIFactory's three-decimal formatter rather than the metre formatter.
                rqsField = new DoubleField(rqsDataSource, 0,1E100,1.0,  GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel(
                        "modification_rqs_tirant"));
                rqsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rqsField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rqsSpinnerPanel.add(rqsField, BorderLayout.CENTER);
                rqsSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 11: the rqs label over 3 columns and its field over 2.
                meshLayout.add(rqsLabel, new MeshLayout.MeshZone(0, 11, 3, 1));
                meshLayout.add(rqsSpinnerPanel, new MeshLayout.MeshZone(3, 11, 2, 1));
                
                // Label for tr, using the force unit and an anchor-specific tooltip.
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{ "%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_tirant_tip"))); 
                trSpinnerPanel = new JPanel(new BorderLayout());
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // Source for tr: it clamps and flashes like the length sources and, unlike rqs,
                // refreshes every error border after storing and when the flash ends.
                final DoubleField.DoubleSource trDataSource = new DoubleField.DoubleSource() {
                    Timer timer; 
                    @Override
                    public double getValue(){
                        return ((Anchor)getReinforcement()).getTr();
                    }
                    @Override
                    public void setValue(double value){
                        if(value<0){
                             value = 0.0;
                             if(timer!=null && timer.isRunning()) timer.stop();
                             timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;
                                @Override
                                public void actionPerformed(ActionEvent evt){
                                if(trSpinnerPanel!=null){
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2 , 1.0f , 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    trSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if(opacity>0.0f){
                                    opacity-=0.1f;
                                }
                                else{
                                    timer.stop();
                                    updateErrorBordersForAll();
                                }
                            }});
                            trSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Anchor)getReinforcement()).setTr(value); 
                        updateErrorBordersForAll();
                    }
                };

                // tr uses GUIFactory's two-decimal formatter.
                trField = new DoubleField(trDataSource, 0,1E100,1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_tirant"));
                // A second tab chain: rqs to tr, then tr back to the name field at the top.
                rqsField.setNextComponent(trField);
                trField.setNextComponent(name);
                trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Icon-only button; its action passes the inherited reinforcement, cast to
                // AnchorWizardable, and the tr field to a new EurocodeAnchorWizard.
                trWizardButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
                trWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trWizardButton.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent e){
                        // The wizard gets the tr field itself, not just a number, so it has direct
                        // access to that field.
                        new EurocodeAnchorWizard((AnchorWizardable)reinforcement, trField);
                    }
                });
                // The && short-circuit keeps getSafetyFactorSetType from being called when the
                // project has no default safety factor set; this visibility is decided only once,
                // here.
                trWizardButton.setVisible(Project.getProject().getDefaultSafetyFactorSet()!=null && Project.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

                meshLayout.add(trLabel, new MeshLayout.MeshZone(0,12,3,1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3,12,2,1));
                // FlowLayout wrapper with 4-pixel gaps so that the button keeps its natural size
                // inside the 3-column zone on row 12.
                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4,4));
                tempPanel.setBorder(null);
                tempPanel.add(trWizardButton);
                meshLayout.add(tempPanel, new MeshLayout.MeshZone(5,12,3,1));

                // The name field is made read-only rather than disabled; every other input is
                // enabled or disabled to match editable.
                name.setEditable(editable);
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                ungroutedLengthField.setEnabled(editable);
                groutedLengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                rqsField.setEnabled(editable);
                trField.setEnabled(editable);
                // Always disabled, whatever the editable flag says.
                rqs_checkbox.setEnabled(false);
               
               // Read-only mode hides every label and input row except tr, while the name row, the
               // spinner wrappers and the help buttons are not touched here.
               if(!editable){
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    ungroutedLengthLabel.setVisible(false);
                    ungroutedLengthField.setVisible(false);
                    groutedLengthLabel.setVisible(false);
                    groutedLengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    qsTirantLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    rqsLabel.setVisible(false);
                    rqsField.setVisible(false);
                    // tr stays visible in both branches, so a read-only anchor still shows its tr
                    // value.
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    rqs_checkbox.setVisible(false);
               }
               else{
                    // Editable mode shows every label and input, including the checkbox, whose
                    // hidden wrapper panel still keeps it off screen.
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    ungroutedLengthLabel.setVisible(true);
                    ungroutedLengthField.setVisible(true);
                    groutedLengthLabel.setVisible(true);
                    groutedLengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    qsTirantLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    rqsLabel.setVisible(true);
                    rqsField.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    rqs_checkbox.setVisible(true);
               }
                
              // refresh the error borders of all fields
                updateErrorBordersForAll();

            }
            private final DoubleField ungroutedLengthField, groutedLengthField, spacingField, angleField, spreadWidthField,
                    spreadAngleField, rqsField, trField;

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
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());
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

        /**
         * Builds all strip editors in its constructor and keeps them in final fields. The
         * field-creation code and the visibility code near the end both refer to these editors. It
         * relies on members it does not declare, such as meshLayout, helpButtonsPanel,
         * spreadLabel, editable and getReinforcement(). These come from its superclass or
         * enclosing types.
         */
        private class StripFields extends ReinforcementTab.ReinforcementFields {

            /**
             * Edits the strip name. Its setter writes the name and also enables or disables the
             * export-to-database button, depending on whether the new name is reported as already
             * existing.
             */
            final private UndoableTextField name;
            private final BlankableDoubleField xField, yField;
            private final DoubleField widthField, lengthField, spacingField, angleField, spreadWidthField, spreadAngleField, trField,
                    backfillVolumicWeightField, mu0Field, mu1Field;
            /**
             * The calculation mode combo writes only to the shown strip. The weighting type combo
             * below writes to every strip of the project.
             */
            final private UndoableEnumComboBox<Reinforcement.CalculationMode> calculationModeComboBox;
            private final UndoableEnumComboBox<Strip.WeightingType> weightingTypeComboBox;
            private final JPanel widthSpinnerPanel, lengthSpinnerPanel, spacingSpinnerPanel, spreadWidthSpinnerPanel,
                    spreadAngleSpinnerPanel, trSpinnerPanel, backfillVolWeightSpinnerPanel,
                    mu0SpinnerPanel, mu1SpinnerPanel;
            private final JPanel xLabel, yLabel, widthLabel, lengthLabel, spacingLabel, angleLabel, spreadWidthLabel,
                    spreadAngleLabel, trLabel, backfillVolWeightLabel, calculationModeLabel, weightingTypeLabel,
                    mu0Label, mu1Label;

            //Name Panel
            final private JPanel name_textField_panel;
            private final JPanel xSpinnerPanel, ySpinnerPanel, angleSpinnerPanel;
            /**
             * Icon-only help button: its text is empty and the explanation is given only as its
             * tooltip.
             */
            private final JButton helpButton_traction = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"),
                    Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction"));

            /**
             * Order matters in this constructor. The superclass constructor runs first and
             * supplies the mesh layout and help button panel. Each editor is then created and
             * linked to the one before it with setNextComponent. Its zone is added to the mesh.
             * Enabling follows, then enableFieldsForFirstStrip, then the visibility choice, and
             * last one call to updateErrorBordersForAll.
             */
            public StripFields(Strip strip, boolean editable, Color background) {
                // Must come first: meshLayout, helpButtonsPanel and getReinforcement() are used
                // below but not declared in this class.
                super(strip, editable, background);

                //Add help button
                helpButton_traction.addActionListener(new HelpButtonAction(
                        MainFrame.getMainFrame(), "aide_sur_le_calcul_traction", false,
                        Image.getImage((Config.getConfig().getLanguage() == Config.Language.FRENCH) ? "renforcement_bandes_effort_obtevel.jpg" : "renforcement_bandes_effort_obtevel_en.jpg")));
                // The shared VISIBILITY_FOCUS_LISTENER is attached to this button and to every
                // editor below, so they all react to focus in the same way.
                helpButton_traction.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // The help image is chosen once, when the action is built. French configuration
                // selects one picture and any other language selects the _en variant. Changing the
                // language later does not update an existing panel.
                helpButtonsPanel.add(helpButton_traction);

                // The zones added below use column indices 0 to 8 and row indices 0 to 12. That
                // matches the 9 and 13 given here, so a new row needs this constructor call
                // changed as well.
                meshLayout.setLayout(new MeshLayout(9, 13));

                //Name label
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The same resource key supplies both the label text and its tooltip.
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);

                //Name text field
                name = new UndoableTextField(new UndoableTextField.TextSource() {

                    // Reads the name from the strip on every call instead of caching it, so the
                    // field always shows whatever the model holds.
                    @Override
                    public String getText() {
                        return ((Strip) getReinforcement()).getName();
                    }

                    // Writes the name first, then re-checks the export button. For example,
                    // renaming to a name that databaseReinforcementAlreadyExisted reports as taken
                    // greys the button out. Renaming again to a free name enables it again. The
                    // check runs on every write, not only on the first rename.
                    @Override
                    public void setText(String text) {
                        ((Strip) getReinforcement()).setName(text);

                        //dans le cas o la bande avait channg de nom et que celui-ci spcifie est dja utilse, le bouton export to database doit etre grise
                        if (databaseReinforcementAlreadyExisted(text)) {
                            getExport2DatabaseButton().setEnabled(false);
                        } // dans le cas contraire, on le remet normal
                        else {
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_bande"));
                // The name field gets two focus listeners: the shared visibility listener and a
                // selector listener that uses the authorizer defined next.
                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer instance is shared by every PaintableSelectorFocusListener
                // created in this constructor. Because of that, all editors follow a single rule:
                // selection on focus is allowed only while this tab is editable.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {

                    @Override
                    public boolean shouldAuthorizeSelection() {
                        // The qualified StripFields.this is needed because this is an anonymous
                        // class. It reads the flag each time it is asked, not a copy taken at
                        // construction.
                        return StripFields.this.editable;
                    }
                };
                // getReinforcement() is evaluated here, once. Each selector listener is therefore
                // bound to the strip that was shown when the tab was built.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                name_textField_panel = new JPanel(new BorderLayout());
                // The line border is drawn in the panel's own background colour, so it reserves
                // border space without a visible line. The same wrapping is used for every editor
                // below, and the guarded numeric fields later swap it for a red border.
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));

                //X label
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label text gets the project's length unit string substituted for its
                // placeholder. The unit is read once at construction, so a unit change afterwards
                // needs a rebuilt panel.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_bande")));
                xLabel.setOpaque(false);

                //X spinner panel
                xSpinnerPanel = new JPanel(new BorderLayout());

                //X spinner
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    // Returns the stored x even when the entered flag is false. Whether a blank is
                    // shown is decided by isEntered, not by this value.
                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setPointX(value);
                    }

                    // With this flag the field can appear empty for a strip whose x was never
                    // given. An unset coordinate is then not confused with a real 0.0.
                    @Override
                    public boolean isEntered() {
                        return ((Strip) getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Strip) getReinforcement()).setPointXEntered(entered);
                    }
                }, -1E100, 1E100, 0.5d, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_bande"));
                // The range passed just above is -1E100 to 1E100 with step 0.5 and the metre
                // formatter. x may therefore be negative, and this setter has no clamp and no
                // error border.
                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Y label
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Same unit substitution as the x label, with a tooltip key of its own.
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_bande")));
                yLabel.setOpaque(false);
                // A 22 px right inset holds the right-aligned y label text away from the column
                // where its field starts.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                //Y spinner panel
                ySpinnerPanel = new JPanel(new BorderLayout());

                //Y spinner
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        // Reads y from the strip on each call, like the x source. Blank display is
                        // again handled separately through the entered flag.
                        return ((Strip) getReinforcement()).getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return ((Strip) getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        ((Strip) getReinforcement()).setPointYEntered(entered);
                    }
                }, -1E100, 1E100, 0.5d, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_bande"));
                // Focus order is built link by link as each editor is created: x, y, length,
                // width, spacing, angle, spread width, spread angle, tr, backfill weight, then
                // weighting type. A separate chain runs mu0, mu1, name. Each link is set right
                // after the later editor exists, because the target must already be constructed.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Length label
                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Uses the length unit string from the project, like the x and y labels, but with
                // a separate tooltip key for strip length.
                lengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m", new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_bande_m_tip")));
                lengthLabel.setOpaque(false);

                //Length spinner panel
                lengthSpinnerPanel = new JPanel(new BorderLayout());

                //Length spinner
                lengthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Each anonymous source owns one timer reference. A new negative entry can
                    // then stop this field's fade that is still running before starting another,
                    // so two fades never fight over the same border.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getLength();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -3 sets value to 0.0, shows the error border at once
                        // and starts the fade, then stores 0.0 as the length. Entering 2.5 skips
                        // this block and stores 2.5. Both paths end with updateErrorBordersForAll.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            // A javax.swing.Timer repeats by default and runs its action on the
                            // event dispatch thread. The listener below therefore fires every 200
                            // ms until it stops itself.
                            timer = new Timer(200, new ActionListener() {
                                // The opacity belongs to this listener, so each new fade starts
                                // again at full strength. Each tick applies the current opacity,
                                // then lowers it by 0.1. This takes roughly ten or eleven ticks, a
                                // little over two seconds, before the value is no longer above
                                // zero. Float rounding of the repeated subtraction decides the
                                // exact count.
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (lengthSpinnerPanel != null) {
                                        // Each tick builds a fresh red drop-shadow border with all
                                        // four sides enabled, then overrides its opacity with the
                                        // current fade value.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        // The last tick stops the timer and hands the border back
                                        // to updateErrorBordersForAll, so the field ends in
                                        // whatever state that method sets rather than staying red.
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            // The static error border covers the first 200 ms, until the first
                            // tick replaces it with the fading shadow.
                            lengthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setLength(value);
                        // Runs after every write, clamped or not, so border state follows the new
                        // length immediately.
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_longueur_bande"));
                yField.setNextComponent(lengthField);
                lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Width label
                widthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                widthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_bande_m",
                        new String[]{"%u", Project.getProject().getUnitSystem().getLengthUnitString()}),
                        Resource.getLabel("largeur_bande_m_tip")));
                // A 3 px right inset for the right-aligned width label. This label is not set
                // non-opaque, unlike the x, y and length labels.
                widthLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));

                //Width spinner panel
                widthSpinnerPanel = new JPanel(new BorderLayout());

                //Width spinner
                widthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Width uses the same clamp-and-fade pattern as length, with its own timer and
                    // its own wrapper panel.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -0.2 stores 0.0 as the width and flashes
                        // widthSpinnerPanel. A positive entry is stored unchanged.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (widthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        widthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        // As with length, the end of the fade defers to
                                        // updateErrorBordersForAll instead of setting a border
                                        // itself.
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            widthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setWidth(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_bande"));
                // Length leads to width in the focus order, although width is placed to the right
                // of length in the same mesh row.
                lengthField.setNextComponent(widthField);
                widthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                widthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                widthSpinnerPanel.add(widthField, BorderLayout.CENTER);
                widthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                widthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Spacing label
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The spacing label substitutes the project's length unit into its text.
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject()
                    .getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);

                //Spacing spinner panel
                spacingSpinnerPanel = new JPanel(new BorderLayout());

                //Spacing spinner
                spacingField = new DoubleField(new DoubleField.DoubleSource() {
                    // Spacing has its own timer. A fade running on the width field is not affected
                    // by a negative spacing entry.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -1 stores 0.0 as the horizontal spacing and starts a
                        // fade on spacingSpinnerPanel. Entering 1.5 stores 1.5 with no flash.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setHorizontalSpacing(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"));
                widthField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Angle label
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Uses the angle unit string, not the length unit, for its placeholder.
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject()
                    .getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                //Angle spinner panel
                angleSpinnerPanel = new JPanel(new BorderLayout());

                //Angle spinner
                angleField = new DoubleField(new DoubleField.DoubleSource() {

                    // Angle is bound with no clamp: the range is -1E100 to 1E100, the step 1.0,
                    // with the angle formatter. A value of -10 is stored as -10 and no error
                    // border is shown.
                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        ((Strip) getReinforcement()).setAngle(value);
                    }
                }, -1E100, 1E100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_bande"));
                // Spacing leads to angle in focus order, which ends the first block of geometry
                // fields.
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0 gives the name label columns 0 to 2 and the text field columns 3 to 8.
                // Rows 1 to 3 follow one pattern: left label in columns 0 to 2, field in 3 to 4,
                // right label in 5 to 6, field in 7 to 8.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));
                meshLayout.add(lengthLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(widthLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshLayout.add(widthSpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));
                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 3, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 3, 2, 1));

                //Separator
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 9, 1));

                //Spread label
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

                //Spread base width's label
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The spread base width label uses the length unit; the row title above it goes
                // into the inherited spreadLabel panel.
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m",
                        new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));

                //Spread base width spinner panel
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());

                //Spread base width spinner
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {
                    // Same per-field timer ownership as the geometry fields, so repeated negative
                    // entries restart this field's fade instead of stacking.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // Example: entering -2 stores 0.0 as the spread base width and flashes its
                        // panel. This setter writes only the shown strip and, unlike length, does
                        // not call updateErrorBordersForAll after the write.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // When the fade ends, the plain background-coloured line
                                        // border is restored directly. No other method has a say
                                        // in this field's final border.
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });

                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setSpreadBaseWidth(value);
                    }
                }, 0.0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_bande"));
                // Angle leads to spread width in focus order, carrying the chain across the
                // separator into the spread row.
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Spread angle label
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Reuses the angle_degree label key of the strip angle, with a spread-specific
                // tooltip.
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject()
                    .getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                //Spread angle spinner panel
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());

                //Spread angle spinner
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads the spread angle of the shown strip on each call.
                        return ((Strip) getReinforcement()).getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // Unlike the strip angle, the spread angle cannot go negative. Entering -5
                        // stores 0.0 and flashes the field.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // The same direct border restore as spread width; the fade
                                        // never ends with updateErrorBordersForAll here.
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });

                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setSpreadAngle(value);
                    }
                }, 0.0, 1E100, 1.0, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_bande"));
                // Spread width leads to spread angle, which then leads to tr, so focus moves from
                // the spread row into the lower block.
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Add spread fields
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 5, 9, 1));
                // Row 5 is the full-width spread title, and row 6 holds spread width on the left
                // and spread angle on the right. The separator in row 4 sits between this and the
                // geometry rows, and row 7 holds the next separator.
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 6, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 6, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 6, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 6, 2, 1));

                //Separator
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 9, 1));

                //TR label
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The tr label uses the force unit string, not the length unit.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_bande_tip")));

                //TR spinner panel
                trSpinnerPanel = new JPanel(new BorderLayout());
                // This border is set before the field is added, unlike the other panels, which get
                // it after. The visible result is the same.
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                //TR spinner
                trField = new DoubleField(new DoubleField.DoubleSource() {
                    // tr uses the DECIMAL_FORMATTER_00 formatter with step 1.0 but otherwise
                    // follows the length clamp-and-fade pattern.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getTr();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering -4 stores 0.0 as tr on the shown strip and flashes
                        // trSpinnerPanel. Both clamped and normal entries end with
                        // updateErrorBordersForAll.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (trSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        trSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            trSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        ((Strip) getReinforcement()).setTr(value);
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_bande"));
                spreadAngleField.setNextComponent(trField);
                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                // tr fills only the left half of row 8; columns 5 to 8 of that row stay empty.
                meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 8, 3, 1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 8, 2, 1));

                //Backfill volumic weight label
                backfillVolWeightLabel = new JPanel(new BorderLayout());
                // This label uses a BorderLayout with the text at NORTH and a 2 px top, 5 px left
                // inset, not the left FlowLayout most labels use.
                backfillVolWeightLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                // The label text comes from getVolumicWeightUnitLabel() instead of a unit
                // substituted into a resource string.
                backfillVolWeightLabel.add(GUIFactory.createLabel(getVolumicWeightUnitLabel(), "poids_volumique_remblai_tip"), BorderLayout.NORTH);

                //Backfill volumic weight spinner panel
                backfillVolWeightSpinnerPanel = new JPanel(new BorderLayout());
                backfillVolWeightSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                //Backfill volumic weight spinner
                backfillVolumicWeightField = new DoubleField(new DoubleField.DoubleSource() {
                    // The timer and the clamp work like the other guarded fields; what differs
                    // here is where the value is written.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return ((Strip) getReinforcement()).getBackfillVolumicWeight();
                    }

                    @Override
                    public void setValue(double value) {

                        // The clamp runs before the loop below, so every strip receives 0.0 and
                        // never a negative value.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (backfillVolWeightSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        backfillVolWeightSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            backfillVolWeightSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Every strip from getReinforcementsFromProject gets this weight, not
                            // only the shown one. Entering 18 with three strips in the project
                            // sets all three to 18. The shown strip changes only if it is in that
                            // list. With an empty list nothing is written, yet
                            // updateErrorBordersForAll still runs.
                            reinforcement.setBackfillVolumicWeight(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, PropertyPanel.getDynamicNumberFormatter(), Resource.getLabel("modification_poids_volumique_remblai"));
                // tr leads to backfill weight, and backfill weight leads to the weighting type
                // combo.
                trField.setNextComponent(backfillVolumicWeightField);
                backfillVolumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                backfillVolumicWeightField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                backfillVolWeightSpinnerPanel.add(backfillVolumicWeightField, BorderLayout.CENTER);
                backfillVolWeightSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                meshLayout.add(backfillVolWeightLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
                meshLayout.add(backfillVolWeightSpinnerPanel, new MeshLayout.MeshZone(3, 9, 2, 1));

                // Weighting type label
                weightingTypeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                weightingTypeLabel.add(GUIFactory.createLabel2(Resource.getLabel("type_poids_volumique"), Resource.getLabel("type_poids_volumique_tip")));

                // Weighting type combo-box
                weightingTypeComboBox = new UndoableEnumComboBox<Strip.WeightingType>(new UndoableEnumComboBox.EnumSource<Strip.WeightingType>() {

                    @Override
                    public Strip.WeightingType getValue() {
                        // Shows the shown strip's weighting type, even though a change is written
                        // to all strips.
                        return ((Strip) getReinforcement()).getWeightingType();
                    }

                    @Override
                    public void setValue(Strip.WeightingType value) {
                        // The tooltip follows the new value only when it is non-null. A null value
                        // is still written to every strip.
                        if (value != null) {
                            weightingTypeComboBox.setToolTipText(value.toString());
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Same project-wide write as the backfill weight: each strip in the
                            // returned list gets this weighting type.
                            reinforcement.setWeightingType(value);
                        }
                    }
                }, Strip.WeightingType.class, Resource.getLabel("modification_type_poids_volumique"));

                backfillVolumicWeightField.setNextComponent(weightingTypeComboBox);
                weightingTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                weightingTypeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The combo's current renderer is wrapped rather than replaced.
                weightingTypeComboBox.setRenderer(new ComboBoxToolTipRenderer(weightingTypeComboBox.getRenderer()));
                // Requires the shown strip to have a non-null weighting type here; otherwise
                // toString throws while the panel is being built.
                weightingTypeComboBox.setToolTipText(((Strip) getReinforcement()).getWeightingType().toString());
                JPanel weightingTypeComboBox_panel = new JPanel(new BorderLayout());
                // The combo panel asks for width 40 and spans four mesh columns (3 to 6), wider
                // than the two columns of each numeric field.
                weightingTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                weightingTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                weightingTypeComboBox_panel.add(weightingTypeComboBox, BorderLayout.CENTER);
                meshLayout.add(weightingTypeLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
                // Row 10 holds the weighting type; row 9 above it holds backfill weight on its
                // left half only.
                meshLayout.add(weightingTypeComboBox_panel, new MeshLayout.MeshZone(3, 10, 4, 1));

                // Calculation mode
                calculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationModeLabel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"), Resource.getLabel("calcul_traction_tip")));

                // Calculation mode follows the combo pattern of weighting type but writes only to
                // the shown strip.
                calculationModeComboBox = new UndoableEnumComboBox<Reinforcement.CalculationMode>(new UndoableEnumComboBox.EnumSource<Reinforcement.CalculationMode>() {

                    @Override
                    public Reinforcement.CalculationMode getValue() {
                        return ((Strip) getReinforcement()).getCalculationMode();
                    }

                    @Override
                    public void setValue(Reinforcement.CalculationMode value) {
                        if (value != null) {
                            // As with weighting type, the tooltip is refreshed only for a non-null
                            // value.
                            calculationModeComboBox.setToolTipText(value.toString());
                        }
                        ((Strip) getReinforcement()).setCalculationMode(value);
                    }
                }, Reinforcement.CalculationMode.class, Resource.getLabel("modification_calcul_traction_bande"));

                calculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                calculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationModeComboBox.getRenderer()));
                // Requires a non-null calculation mode on the shown strip at construction, for the
                // same toString reason as the weighting type tooltip.
                calculationModeComboBox.setToolTipText(((Strip) getReinforcement()).getCalculationMode().toString());
                JPanel calculationModeComboBox_panel = new JPanel(new BorderLayout());
                calculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationModeComboBox_panel.add(calculationModeComboBox, BorderLayout.CENTER);
                meshLayout.add(calculationModeLabel, new MeshLayout.MeshZone(0, 11, 3, 1));
                // Row 11 holds calculation mode in columns 0 to 6, with the combo again four
                // columns wide.
                meshLayout.add(calculationModeComboBox_panel, new MeshLayout.MeshZone(3, 11, 4, 1));

                //mu0 label
                mu0Label = new JPanel(new BorderLayout());
                // mu0 uses the same BorderLayout label style and insets as the backfill weight
                // label.
                mu0Label.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                mu0Label.add(GUIFactory.createLabel("mu0", "mu0_tip"), BorderLayout.NORTH);

                //mu0 spinner panel
                mu0SpinnerPanel = new JPanel(new BorderLayout());

                //mu0 spinner
                mu0Field = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads mu0 from the shown strip only, although the setter writes it
                        // project-wide.
                        return ((Strip) getReinforcement()).getMu0();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering -0.3 clamps to 0.0, flashes mu0SpinnerPanel, and then
                        // every strip in the project gets mu0 = 0.0.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (mu0SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu0SpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            mu0SpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Each strip in the project list receives the same mu0.
                            reinforcement.setMu0(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_mu0"));
                mu0Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu0Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu0SpinnerPanel.add(mu0Field, BorderLayout.CENTER);
                mu0SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu0SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //mu1 label
                mu1Label = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Bottom inset 3 px and right inset 27 px, with a preferred height of 10. This
                // sizing differs from the mu0 label on the same row.
                mu1Label.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 27));
                mu1Label.setPreferredSize(new Dimension(getWidth(), 10));
                mu1Label.add(GUIFactory.createLabel("mu1", "mu1_tip"));

                //mu1 spinner panel
                mu1SpinnerPanel = new JPanel(new BorderLayout());

                //mu1 spinner
                mu1Field = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        // Reads mu1 from the shown strip only, while the setter writes it to every
                        // strip.
                        return ((Strip) getReinforcement()).getMu1();
                    }

                    @Override
                    public void setValue(double value) {

                        // Example: entering 0.8 skips the clamp and sets mu1 = 0.8 on every strip.
                        // Entering -1 stores 0.0 project-wide and flashes the field.
                        if (value < 0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {

                                    if (mu1SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu1SpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });

                            mu1SpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // Update everything at once
                        for (Strip reinforcement : getReinforcementsFromProject()) {
                            // Same project-wide write as mu0.
                            reinforcement.setMu1(value);
                        }
                        updateErrorBordersForAll();
                    }
                }, 0.0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_mu1"));
                // mu0 leads to mu1, and mu1 leads back to the name field at the top, so moving
                // forward from the last editor returns to the first.
                mu0Field.setNextComponent(mu1Field);
                mu1Field.setNextComponent(name);
                mu1Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu1Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu1SpinnerPanel.add(mu1Field, BorderLayout.CENTER);
                mu1SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu1SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                //Add last panels
                meshLayout.add(mu0Label, new MeshLayout.MeshZone(0, 12, 3, 1));
                // Row 12, the last row, holds mu0 on the left and mu1 on the right.
                meshLayout.add(mu0SpinnerPanel, new MeshLayout.MeshZone(3, 12, 2, 1));
                meshLayout.add(mu1Label, new MeshLayout.MeshZone(5, 12, 2, 1));
                meshLayout.add(mu1SpinnerPanel, new MeshLayout.MeshZone(7, 12, 2, 1));

                // Mark components as enabled/disabled
                name.setEditable(editable);
                // The name text field is made non-editable, while every other editor is disabled
                // when editable is false.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                widthField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                trField.setEnabled(editable);
                backfillVolumicWeightField.setEnabled(editable);
                calculationModeComboBox.setEnabled(editable);
                weightingTypeComboBox.setEnabled(editable);
                mu0Field.setEnabled(editable);
                mu1Field.setEnabled(editable);

                // Runs after the blanket enable calls above, so any enabled state it sets for the
                // first strip is not overwritten by them.
                enableFieldsForFirstStrip((Strip) getReinforcement());

                // A read-only tab hides the x, y, length and angle labels and editors and keeps
                // every other row visible. setVisible acts on the label panels and the editors
                // themselves; the wrapper panels around the editors keep their own visibility.
                if (!editable) {
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);

                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);

                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);

                } else {
                    // An editable tab shows every label and editor. Both branches set each pair
                    // explicitly rather than relying on defaults.
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);

                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);

                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);

                }

                // The setters call this only when a value is edited, so it runs once here after
                // every editor and wrapper panel exists.
                updateErrorBordersForAll();
            }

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
        /**
         * Form for one strut: every widget reads its value from getReinforcement() when it asks
         * and writes straight back on change, so edits land on the model immediately; with
         * editable false it becomes a partial read-only view.
         */
        private class StrutFields extends ReinforcementFields {

         /**
          * Inputs for one strut. Besides the name field, only x, y, spacing, angle, spread width,
          * spread angle and tr are edited here.
          */
         private final UndoableTextField name;
            /**
             * Coordinates of the strut's point; blankable, so besides the value each carries an
             * entered flag kept on the strut next to it.
             */
            private final BlankableDoubleField xField;
         private final BlankableDoubleField yField;
            /**
             * Remaining numeric properties; spacing, spread width, spread angle and tr have a
             * lower argument of 0 and also clamp negatives in their sources, while angle accepts
             * negative values.
             */
            private final DoubleField spacingField;
         private final DoubleField angleField;
         private final DoubleField spreadWidthField;
         private final DoubleField spreadAngleField;
         private final DoubleField trField;

            /**
             * Kept as fields so the fade timers can repaint these borders after the constructor
             * has returned.
             */
            private final JPanel spacingSpinnerPanel;
         private final JPanel spreadWidthSpinnerPanel;
         private final JPanel spreadAngleSpinnerPanel;
         private final JPanel trSpinnerPanel;

            /**
             * Label panels kept as fields because the constructor shows or hides them according to
             * the editable flag.
             */
            private final JPanel xLabel;
         private final JPanel yLabel;
         private final JPanel spacingLabel;
         private final JPanel angleLabel;
         private final JPanel spreadWidthLabel;
         private final JPanel spreadAngleLabel;
         private final JPanel trLabel;

            /**
             * Wrapper panels for the name, x and y fields, each placed in its own mesh zone.
             */
            private final JPanel name_textField_panel;
         private final JPanel xSpinnerPanel;
         private final JPanel ySpinnerPanel;

            /**
             * Builds, wires and places every widget in one pass; each setNextComponent call comes
             * right after the field it points to has been created, so the tab chain is complete
             * only once tr links back to name.
             */
            public StrutFields(Strut strut, boolean editable, Color background) {
                super(strut, editable, background);

                // The zones below use columns 0 to 8 and rows 0 to 7; the separators and the
                // spread heading span all nine columns.
                meshLayout.setLayout(new MeshLayout(9, 8));

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);

                // The text source reads the name live from the strut rather than holding it, so
                // the field always shows the model's current name.
                name = new UndoableTextField(new UndoableTextField.TextSource() {

                    @Override
                    public String getText() {
                        return getReinforcement().getName();
                    }

                    @Override
                    public void setText(String text) {
                        getReinforcement().setName(text);
                        // After the new name is stored, export is disabled when
                        // databaseReinforcementAlreadyExisted reports true for it and enabled
                        // otherwise; typing a name it reports as existing greys the button out
                        // until the name changes again.
                        if (databaseReinforcementAlreadyExisted(text)) {
                            getExport2DatabaseButton().setEnabled(false);
                        } else {
                            getExport2DatabaseButton().setEnabled(true);
                        }

                    }
                }, Resource.getLabel("modification_nom_buton"));

                name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // One authorizer shared by every field: selection on focus is allowed only while
                // the form is editable, and StrutFields.this.editable is read each time focus
                // arrives rather than captured at construction.
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
                    @Override
                    public boolean shouldAuthorizeSelection() {
                        return StrutFields.this.editable;
                    }
                };
                // Each field gets its own PaintableSelectorFocusListener, all bound to the same
                // strut and the same authorizer.
                name.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                name_textField_panel = new JPanel(new BorderLayout());
                name_textField_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                name_textField_panel.add(name, BorderLayout.CENTER);
                name_textField_panel.setPreferredSize(new Dimension(getWidth(), getHeight()));

                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The %m placeholder is paired with the project's length unit string; the label
                // text is built once here, so it shows the unit in force when the form is created.
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_buton")));
                xLabel.setOpaque(false);

                xSpinnerPanel = new JPanel(new BorderLayout());
                // Blankable source: alongside getValue and setValue it forwards isEntered and
                // setEntered to the strut's x-entered flag, so a blank field and an entered value
                // are told apart on the model.
                xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setPointX(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return getReinforcement().isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        getReinforcement().setPointXEntered(entered);
                    }
                }, -1E100, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_buton"));

                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Same unit substitution as the x label; the 22-pixel right padding sits this
                // right-aligned label away from the y field.
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_buton")));
                yLabel.setOpaque(false);
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                ySpinnerPanel = new JPanel(new BorderLayout());
                // Mirror of the x source for the y coordinate and its entered flag.
                yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return getReinforcement().isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        getReinforcement().setPointYEntered(entered);
                    }
                }, -1E100, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_buton"));

                // Tab order is wired as fields appear: x to y here, then y to spacing, spacing to
                // angle, angle to spread width, spread width to spread angle, spread angle to tr,
                // and tr back to name.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);

                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingField = new DoubleField(new DoubleField.DoubleSource() {

                    // One timer per source, so a second negative entry can stop a fade still
                    // running from the first before it starts a fresh one on the same panel.
                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getHorizontalSpacing();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative spacing is clamped, not rejected: entering -3 stores 0 on the
                        // strut and starts the red fade on the spacing panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            // Each 200 ms tick puts a new red drop-shadow border on the panel at
                            // the current opacity; opacity starts at 1.0 and loses 0.1 per tick,
                            // so the fade lasts on the order of two seconds before the timer stops
                            // itself.
                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    // The fade only redraws while the panel exists; the opacity
                                    // countdown below runs either way.
                                    if (spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    // Once opacity is no longer above zero the timer stops and the
                                    // border is handed back to updateErrorBordersForAll.
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            // The full-strength error border is shown at once, because a Swing
                            // timer's first tick comes only after its 200 ms delay.
                            spacingSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        // The clamped value, not the typed one, reaches the strut.
                        getReinforcement().setHorizontalSpacing(value);
                        // Runs after every store, clamped or not, so the form's error borders
                        // follow the new spacing.
                        updateErrorBordersForAll();
                    }
                }, 0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_buton"));

                yField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                // Local rather than a field: the angle source has no clamp and no timer, so
                // nothing needs this panel after construction.
                JPanel angleSpinnerPanel = new JPanel(new BorderLayout());
                // Angle is stored as entered, negative values included, and uses the angle
                // formatter and a step argument of 1 instead of 0.5.
                angleField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return getReinforcement().getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        getReinforcement().setAngle(value);
                    }
                }, -1E100, 1E100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_buton"));

                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 0 holds the name label over three columns and the name field over six; rows
                // 1 and 2 each hold two label and field pairs starting at columns 0, 3, 5 and 7.
                meshLayout.add(namePanel, new MeshLayout.MeshZone(0, 0, 3, 1));
                meshLayout.add(name_textField_panel, new MeshLayout.MeshZone(3, 0, 6, 1));
                meshLayout.add(xLabel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshLayout.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
                meshLayout.add(yLabel, new MeshLayout.MeshZone(5, 1, 2, 1));
                meshLayout.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 1, 2, 1));


                meshLayout.add(spacingLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshLayout.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshLayout.add(angleLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshLayout.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));

                // Row 3 separates the placement rows from the spread section that follows in rows
                // 4 and 5.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 3, 9, 1));
                // spreadLabel receives the spread heading here and is placed across all of row 4
                // below.
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));

                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                // Spread base width follows the same clamp and fade pattern as spacing.
                spreadWidthField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // A negative width such as -0.5 is stored as 0 and triggers the red fade
                        // on the width panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // This fade ends by restoring the plain line border in the
                                        // background colour, not by refreshing all error borders,
                                        // and the setter below does not refresh them either.
                                        timer.stop();
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            spreadWidthSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        getReinforcement().setSpreadBaseWidth(value);
                    }
                }, 0, 1E100, 0.5, ProjectPropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_buton"));
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Reuses the angle label key with the project's angle unit; only the tooltip
                // differs from the placement angle label.
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                // Spread angle, unlike the placement angle, has a zero lower argument and clamps
                // negatives.
                spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // A negative spread angle such as -15 is stored as 0 and starts the fade
                        // on the spread angle panel.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        // Ends like the spread width fade, restoring the plain
                                        // background-coloured line border.
                                        timer.stop();
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            spreadAngleSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        getReinforcement().setSpreadAngle(value);
                    }
                }, 0, 1E100, 1, ProjectPropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_diffusion_buton"));

                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));


                // Row 4 carries the spread heading across all nine columns; row 5 holds the spread
                // width and spread angle pairs.
                meshLayout.add(spreadLabel, new MeshLayout.MeshZone(0, 4, 9, 1));
                meshLayout.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 5, 3, 1));
                meshLayout.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 5, 2, 1));
                meshLayout.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 5, 2, 1));
                meshLayout.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 5, 2, 1));

                // Row 6 separates the spread section from the tr row.
                meshLayout.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 9, 1));
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The %u placeholder takes the project's force unit, so tr is labelled in force
                // units, unlike the length and angle rows.
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite", new String[]{"%u", Project.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_buton_tip")));

                trSpinnerPanel = new JPanel(new BorderLayout());
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                // tr is formatted with GUIFactory.DECIMAL_FORMATTER_00 rather than the meter or
                // angle formatters, and uses a step argument of 1.
                trField = new DoubleField(new DoubleField.DoubleSource() {

                    Timer timer;

                    @Override
                    public double getValue() {
                        return getReinforcement().getTr();
                    }

                    @Override
                    public void setValue(double value) {
                        // Same clamp and fade as spacing: a negative tr is stored as 0 and the
                        // fade ends in a full error-border refresh.
                        if (value < 0) {
                            value = 0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }

                            timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (trSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(
                                                Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        trSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateErrorBordersForAll();
                                    }
                                }
                            });
                            trSpinnerPanel.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        getReinforcement().setTr(value);
                        // As with spacing, every tr store refreshes the error borders across the
                        // form.
                        updateErrorBordersForAll();
                    }
                }, 0, 1E100, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_tr_buton"));

                spreadAngleField.setNextComponent(trField);
                // Closes the traversal loop: leaving tr moves focus back to the name field at the
                // top.
                trField.setNextComponent(name);

                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Row 7 holds only the tr pair in columns 0 to 4.
                meshLayout.add(trLabel, new MeshLayout.MeshZone(0, 7, 3, 1));
                meshLayout.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 7, 2, 1));

                // Ensure editable state is consistent
                name.setEditable(editable);

                // Numeric fields are disabled outright, while the name above only has its
                // editability switched.
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                trField.setEnabled(editable);

                // Read-only form: only the angle and tr rows stay visible besides the name; hidden
                // labels and fields leave their wrapper panels in the mesh.
                if (editable == false) {
                    xLabel.setVisible(false);
                    xField.setVisible(false);

                    yLabel.setVisible(false);
                    yField.setVisible(false);

                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);

                    angleLabel.setVisible(true);
                    angleField.setVisible(true);

                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);

                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                } else {
                    // Editable form shows every label and field.
                    xLabel.setVisible(true);
                    xField.setVisible(true);

                    yLabel.setVisible(true);
                    yField.setVisible(true);

                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);

                    angleLabel.setVisible(true);
                    angleField.setVisible(true);

                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);

                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);

                    trLabel.setVisible(true);
                    trField.setVisible(true);
                }

                // Runs once every field and panel has been built and placed, so the first border
                // refresh sees the complete form.
                updateErrorBordersForAll();
            }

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
         configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());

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
