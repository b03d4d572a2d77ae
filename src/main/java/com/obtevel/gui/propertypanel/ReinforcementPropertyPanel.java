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

/**
 * A @link{PropertyPanel} displaying the @link{Reinforcement}s of the current project,
 * with one tab per reinforcement type (nails, anchors, strips, struts).
 */
public class ReinforcementPropertyPanel extends PropertyPanel {

    private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
    /**
     * These reuse the inherited project and database object colours, so reinforcements are
     * coloured the same way as other objects.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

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
     * Tab order is fixed as nails 0, anchors 1, strips 2, struts 3. If the tabs were never built,
     * the pane stays empty and is never added to this panel.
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
     * A tab showing the reinforcements of one type, either from the project or from the database.
     */
    private abstract class ReinforcementTab<R extends Reinforcement> extends JPanel {

        private final String[] labels;
        /**
         * Not final, unlike most widgets here. setCurrentState reads the selected item of
         * whichever of these two combos matches the new state.
         */
        private GUIFactory.PJComboBox<R> reinforcementsFromProjectComboBox;
        private GUIFactory.PJComboBox<R> reinforcementsFromDatabaseComboBox;
        private final JButton addReinforcementButton;
        private final JButton duplicateReinforcementButton;
        private final JButton deleteReinforcementButton;
        private final JButton deleteAllReinforcementButton;
        private final JButton deleteReinforcementDatabaseButton;
        private final JButton import2ProjectButton;
        private final JButton export2DatabaseButton;
        private final JPanel import2ProjectButtonPanel;
        private final JPanel export2DatabaseButtonPanel;
        private final JButton projectReinforcementButton;
        private final JLabel projectReinforcementLabel;
        private final JButton databaseReinforcementButton;
        private final JLabel databaseReinforcementLabel;
        /**
         * Stays null until setCurrentState runs.
         */
        private State currentState;
        private final SmartCardLayout smartCardLayout;
        private final JPanel reinforcementFieldsCardLayout;
        private final JPanel connectProjectPanel;
        private final JPanel connectDatabasePanel;
        private final ReinforcementTab<R>.ReinforcementFields emptyProjectReinforcementFields;
        private final ReinforcementTab<R>.ReinforcementFields emptyDatabaseReinforcementFields;
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;
        private final JPanel reinforcementsFromProjectComboBoxPanel;
        private final JPanel reinforcementsFromDataBasePanel;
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
    }
}
