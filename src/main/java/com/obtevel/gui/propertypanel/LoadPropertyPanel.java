/*
 * Builds a two-tab Swing editor for the current project's loads: one tab edits distributed loads
 * and the other edits linear loads. Each tab pairs a combo box of the project's loads of that type
 * with a card panel that keeps one lazily created edit card per load, keyed by the load's hashCode
 * string. Add, duplicate and delete actions go through undoable edits and then call updateAll.
 * update() rebuilds both combo boxes from the project, refreshes every cached card and retitles
 * the tabs with their counts. Picking a load also selects it in the graphical panel and sets the
 * matching modification tool.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.NullTabPreviewPainter;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.DistributedLoadModificationTool;
import com.obtevel.gui.tool.LinearLoadModificationTool;
import com.obtevel.gui.undo.DistributedLoadAdditionEdit;
import com.obtevel.gui.undo.DistributedLoadDeletionEdit;
import com.obtevel.gui.undo.LinearLoadAdditionEdit;
import com.obtevel.gui.undo.LinearLoadDeletionEdit;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.Field;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.SmartCardLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * This class represent a panel in order to edit the properties of a pressure
 * on a {@link Project}.
 * 
 */
public class LoadPropertyPanel extends PropertyPanel {

    /**
     * The tab in order to edit the properties of a distributed pressure on a
     * {@link Project}.
     */
    private final DistributedLoadTab distributedLoadTab;

    /**
     * The tab in order to edit the properties of the linear pressure on a
     * {@link Project}.
     */
    private final LinearLoadTab linearLoadTab;
    /**
     * The {@link JTabbedPane} representing the tabbed pane to edit the
     * properties of a pressure on a {@link Project}.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Create a panel to edit any loads on a {@link Project} with no selection.
     */
    public LoadPropertyPanel() {
        // Delegates with a null load, and setSelectedLoad ignores null. The tabbed pane therefore
        // stays on its default first tab, and each combo box keeps the selection it had when built
        // from the project.
        this(null);
    }

    /**
     * This constructor creates a panel to edit loads on a {@link #project} to a
     * given selected {@link Load}.
     * 
     * @param load
     *            The selected load.
     */
    public LoadPropertyPanel(Load load) {
        // Both tabs are constructed whatever the display mode. Their constructors read the current
        // project's loads and each registers a global key dispatcher, even when the vertical-mode
        // branch below is not taken and the tabs are never shown.
        this.distributedLoadTab = new DistributedLoadTab();
        this.linearLoadTab = new LinearLoadTab();
        this.tabbedPane = new JTabbedPane();
        // Stores a NullTabPreviewPainter under this client property key on the tabbed pane.
        // Nothing in this class reads the property back; it is left for whatever component honours
        // that key.
        this.tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
        // The editor is only assembled in vertical display mode, and only when the project's
        // isNull() returns false. In every other case the tabbed pane gets no tabs and is never
        // added to this panel, though the change listener is still attached at the end.
        if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
            if (!Project.getProject().isNull()) {
                JPanel loadsPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("surcharges_titre", "surcharges"), //LABEL
                        null);
                // Tab index 0 must stay the distributed tab and index 1 the linear tab, because
                // setSelectedLoad, update and TabbedPaneChangeListener all address the tabs by
                // these indexes. The title adds the count in parentheses only when it is above
                // zero. For example, 3 distributed loads give the label followed by " (3)", while
                // 0 loads give the bare label.
                this.tabbedPane.addTab(
                        Resource.getLabel("surcharges_reparties") //LABEL
                                + (Project.getProject().getLoadCount(DistributedLoad.class) > 0 ? " (" + Project.getProject().getLoadCount(DistributedLoad.class) + ")" : ""), //LABEL
                        null, this.distributedLoadTab, Resource.getLabel("surcharges_reparties"));
                this.tabbedPane.addTab(
                        Resource.getLabel("surcharges_lineaires") //LABEL
                                + (Project.getProject().getLoadCount(LinearLoad.class) > 0 ? " (" + Project.getProject().getLoadCount(LinearLoad.class) + ")" : ""), //LABEL
                        null, this.linearLoadTab, Resource.getLabel("surcharges_lineaires"));
                loadsPropPanel.add(this.tabbedPane, BorderLayout.CENTER);
                this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet"))); //LABEL
                this.add(loadsPropPanel);
                // This runs before the TabbedPaneChangeListener is attached below. Choosing the
                // initial tab and load here therefore does not set tools or canvas selection the
                // way a later user tab switch would.
                this.setSelectedLoad(load);
            }
        } else {
            if (!Project.getProject().isNull()) {

            }
        }
        // The listener is added last so that construction-time tab selection stays silent.
        // setSelectedLoad finds this listener again by its exact class whenever it needs to mute
        // it.
        this.tabbedPane.addChangeListener(new TabbedPaneChangeListener());
    }

    /**
     * Set the {@link Load} to edit in this panel. If the value is neither a
     * {@link DistributedLoad} nor a {@link LinearLoad}, the selection is left
     * unchanged.
     * 
     * @param load
     *            The {@link Load} to edit on this panel.
     */
    public synchronized void setSelectedLoad(Load load) {
        // Deleting the Change Listeners before doing the value changes.
        ChangeListener[] changeListeners = this.tabbedPane.getChangeListeners();
        // The listener array is captured before anything is removed, so the same instances can be
        // re-added afterwards. Matching is on the exact class, so only TabbedPaneChangeListener
        // instances are detached; any other change listener on the pane keeps firing during the
        // switch.
        for (ChangeListener changeListener : changeListeners) {
            if (changeListener.getClass().equals(TabbedPaneChangeListener.class)) {
                this.tabbedPane.removeChangeListener(changeListener);
            }
        }
        // Index 0 is the distributed tab and index 1 the linear tab, matching the order of addTab
        // in the constructor. The tab switch happens while the listener is muted, so the listener
        // does not pick the load at the combo box's current index. null or any other Load subtype
        // skips both branches and leaves tab and combo boxes as they were.
        if (load instanceof DistributedLoad) {
            this.tabbedPane.setSelectedIndex(0);
            // The enclosing class reaches the tab's private combo box field directly.
            // setSelectedItem2 is the combo box's own selection method, the same one the add and
            // duplicate actions use.
            this.distributedLoadTab.distributedLoadsComboBox.setSelectedItem2((DistributedLoad) load);
        } else if (load instanceof LinearLoad) {
            this.tabbedPane.setSelectedIndex(1);
            this.linearLoadTab.linearLoadsComboBox.setSelectedItem2((LinearLoad) load);
        }
        // Adding back the deleted Change Listeners
        for (ChangeListener changeListener : changeListeners) {
            if (changeListener.getClass().equals(TabbedPaneChangeListener.class)) {
                this.tabbedPane.addChangeListener(changeListener);
            }
        }
    }

    /**
     * Returns true unconditionally. Problems with individual loads surface only through the cards'
     * notification borders and tooltips, never through this check.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    /**
     * The tab in order to edit the properties on the distributed pressure on a
     * {@link Project}.
     * 
     */
    private class DistributedLoadTab extends JPanel {

        /**
         * The distributed loads {@link GUIFactory.PJComboBox} to select the
         * distributed load to edit.
         */
        private final GUIFactory.PJComboBox<DistributedLoad> distributedLoadsComboBox;
        /**
         * The add distributed load button.
         */
        private final JButton addDistributedLoadButton;
        /**
         * The duplicate distributed load button. {@link DistributedLoad}.
         */
        private final JButton duplicateDistributedLoadButton;
        /**
         * The delete distributed load button.
         */
        private final JButton deleteDistributedLoadButton;

        /**
         * The delete all distributed load button.
         */
        private final JButton deleteAllDistributedLoadButton;

        /**
         * The panel containing a card layout to hold a
         * DistributedLoadACardLayout which represents the selected
         * DistributedLoad.
         */
        private final JPanel cardLayoutPanel;

        /**
         * The card layout for the distributed load tab.
         */
        private final SmartCardLayout smartCardLayout;

        /**
         * This constructor is used for verifying if there is any Distributed
         * loads in the project and make the user select for which one he wants
         * to modify the properties.
         */
        public DistributedLoadTab() {
            // --> Distributed loads selection combo box and its label.
            DistributedLoad[] loads = Project.getProject().getLoads(DistributedLoad.class);
            // The combo box is filled once from the project's distributed loads at construction.
            // Later project changes reach it only through update(), which either replaces its
            // items with setNewValues or empties it with removeAllItems.
            this.distributedLoadsComboBox = GUIFactory.createComboBox(loads);
            // Setting tooltip
            if (this.distributedLoadsComboBox.getSelectedItem2() != null) {
                // With a load selected, the combo box is enabled and shows that load's name as its
                // tooltip. With an empty project it is disabled and has no tooltip.
                // configureLayoutForDistributedLoad applies the same rule again each time the
                // layout is reconfigured.
                this.distributedLoadsComboBox.setToolTipText(((DistributedLoad) this.distributedLoadsComboBox.getSelectedItem2()).getName());
                this.distributedLoadsComboBox.setEnabled(true);
            } else {
                this.distributedLoadsComboBox.setToolTipText(null);
                this.distributedLoadsComboBox.setEnabled(false);
            }
            this.distributedLoadsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            // The existing renderer is wrapped rather than replaced. Its component, with the
            // look-and-feel's colours and selection state, is kept, and only the text and tooltip
            // are set to the load's name.
            this.distributedLoadsComboBox.setRenderer(new DistributedLoadComboBoxRenderer(this.distributedLoadsComboBox.getRenderer()));
            JPanel distributedLoadsComboBox_panel = new JPanel(new BorderLayout());
            distributedLoadsComboBox_panel.add(this.distributedLoadsComboBox, BorderLayout.CENTER);
            // Creating the add/delete distributed load {@link JButton}.
            this.addDistributedLoadButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_surcharge_repartie_tip")); //LABEL
            this.duplicateDistributedLoadButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_surcharge_repartie_tip")); //LABEL
            // A FlowLayout with 1-pixel gaps keeps the four icon buttons tight together. The panel
            // is later docked at EAST of the combo box's own panel, so the buttons sit on the same
            // row as the combo box.
            JPanel distributedLoadButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            this.deleteDistributedLoadButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"),
                    Resource.getLabel("supprimer_surcharge_repartie_tip")); //LABEL
            this.deleteAllDistributedLoadButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"),
                    Resource.getLabel("supprimer_tous_surcharges_reparties_tip")); //LABEL
            // The button order is add, duplicate, delete, delete all. The key dispatcher
            // registered below moves focus to the add button, which is the first one in this row.
            distributedLoadButtonsPanel.add(this.addDistributedLoadButton);
            distributedLoadButtonsPanel.add(this.duplicateDistributedLoadButton);
            distributedLoadButtonsPanel.add(this.deleteDistributedLoadButton);
            distributedLoadButtonsPanel.add(this.deleteAllDistributedLoadButton);
            // Only the add and delete buttons get the shared visibility focus listener in this
            // tab.
            this.addDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.deleteDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            // --> The panel representing all the edition panel for the selected
            // distributed load. CardLayout is used to easily change panels.
            this.smartCardLayout = new SmartCardLayout();
            // The SmartCardLayout is kept in a field because containsCard is asked about it before
            // a card is created. configureLayoutForDistributedLoad, called next with the combo
            // box's current selection, casts the panel's layout to CardLayout to show a card, so
            // SmartCardLayout has to be a CardLayout for that cast to succeed.
            this.cardLayoutPanel = new JPanel(this.smartCardLayout);

            // Selecting the selected distributed load.
            configureLayoutForDistributedLoad((DistributedLoad) this.distributedLoadsComboBox.getSelectedItem2());

            // --> The main panel.
            JPanel distributedLoadsPanel = new JPanel(new BorderLayout(1, 5));
            // The combo box row sits at NORTH and the card panel at CENTER. The vertical gap of 5
            // in the BorderLayout separates the selector row from the edit card.
            distributedLoadsPanel.add(distributedLoadsComboBox_panel, BorderLayout.NORTH);
            distributedLoadsComboBox_panel.add(distributedLoadButtonsPanel, BorderLayout.EAST);
            distributedLoadsPanel.add(this.cardLayoutPanel, BorderLayout.CENTER);

            // --> The scroll pane for the panel above.
            JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(distributedLoadsPanel);
            // The whole tab scrolls inside GUIFactory's wheel-fast scroll pane. Its border is
            // removed so the tab draws no frame of its own.
            jScrollPane.setBorder(BorderFactory.createEmptyBorder());

            // A 1 by 1 GridLayout makes the scroll pane fill the entire tab area.
            this.setLayout(new GridLayout(1, 1));
            this.add(jScrollPane);

            // When the combobox's value change, update the card lay panel to
            // show the selected pressure in the combobox.
            this.distributedLoadsComboBox.addItemListener(new ItemListener() {

                // The event's state change is not checked. Any item event re-reads the current
                // selection and repeats the same work: show or create the load's card, select the
                // load on the canvas and switch to DistributedLoadModificationTool. When nothing
                // is selected, the null check skips all of it.
                @Override
                public void itemStateChanged(ItemEvent e) {
                    DistributedLoad distributedLoad = (DistributedLoad) DistributedLoadTab.this.distributedLoadsComboBox.getSelectedItem2();
                    if (distributedLoad != null) {
                        DistributedLoadTab.this.configureLayoutForDistributedLoad(distributedLoad);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(distributedLoad);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                    }
                }
            });

            // Pressing the combo box selects its current load on the canvas and re-activates the
            // modification tool even when the user then keeps the same item. This covers the case
            // where no different item is picked, which the item listener alone would not handle.
            this.distributedLoadsComboBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // When the combobox is pressed, select the chosen
                    // distributed load in the graphical panel.
                    DistributedLoad distributedLoad = (DistributedLoad) DistributedLoadTab.this.distributedLoadsComboBox.getSelectedItem2();
                    if (distributedLoad != null) {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(distributedLoad);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                    }
                }
            });

            // When the add pressure button is pressed, create a new undoable
            // edit adding the new pressure to the project.
            this.addDistributedLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new load gets a generated name, and its two ends are placed a tenth of the
                    // project's width on either side of the smart point, at the smart point's
                    // height. For example, xMin 0 and xMax 50 give a width of 50, and a smart
                    // point of (20, 10) then gives point 1 at (15, 10) and point 2 at (25, 10).
                    String name = DistributedLoad.generateNextDistributedLoadName();
                    DistributedLoad distributedLoad = new DistributedLoad(name);
                    Point2D smartPoint = PropertyPanel.getSmartPointForNewObjects();
                    // Math.abs keeps the width non-negative even if xMin exceeds xMax, so point 1
                    // lies left of point 2. The one exception is a width of 0, where both ends
                    // land on the smart point.
                    double projectWidth = Math.abs(Project.getProject().getXMax() - Project.getProject().getXMin());
                    distributedLoad.setPoint1(smartPoint.getX() - (projectWidth / 10), smartPoint.getY());
                    distributedLoad.setPoint2(smartPoint.getX() + (projectWidth / 10), smartPoint.getY());
                    // do_() applies the addition, and its result is what the undo manager records.
                    // The load therefore enters the project through the edit rather than by a
                    // direct call.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(distributedLoad).do_());
                    // One history line is written in the cartouche panel for each load created.
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_creee")); //LABEL
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(distributedLoad);

                    // updateAll is the global refresh, and it runs before the new load is picked
                    // in this combo box. That final selection therefore comes after the refresh
                    // and is what the tab is left showing.
                    MainFrame.getMainFrame().updateAll();
                    DistributedLoadTab.this.distributedLoadsComboBox.setSelectedItem2(distributedLoad);
                }
            });

            // When the duplicate pressure button is pressed, a duplication of
            // the selected pressure create a new undoable
            // edit adding the new pressure to the project.
            this.duplicateDistributedLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Duplicating needs a selected load. With none, for example in a project
                    // without distributed loads, the button returns without any edit or history
                    // line.
                    DistributedLoad distributedLoad = (DistributedLoad) DistributedLoadTab.this.distributedLoadsComboBox.getSelectedItem2();
                    // If there is actually no DistributedLoad selected.
                    if (distributedLoad == null) {
                        return;
                    }
                    // The clone gets a fresh generated name, and both ends are moved 1 unit to the
                    // right with y unchanged, so it appears next to the original. For example,
                    // ends at x 15 and 25 become 16 and 26.
                    DistributedLoad copy = distributedLoad.cloneDistributedLoad(true);
                    copy.setName(DistributedLoad.generateNextDistributedLoadName());
                    copy.setPoint1X(distributedLoad.getPoint1X() + 1);
                    copy.setPoint2X(distributedLoad.getPoint2X() + 1);
                    // From here the copy follows the same path as a new load: an undoable addition
                    // edit, a history line, the modification tool, canvas selection, the global
                    // refresh, and finally selection in the combo box.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(copy).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_creee")); //LABEL                    
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);

                    MainFrame.getMainFrame().updateAll();
                    DistributedLoadTab.this.distributedLoadsComboBox.setSelectedItem2(copy);
                }
            });

            // When the delete pressure button is pressed, create a new
            // undoable edit deleting the selected pressure from the project.
            this.deleteDistributedLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The selected load is first taken out of the combo box, then removed from the
                    // project through an undoable deletion edit. A history line is written and
                    // updateAll refreshes everything afterwards.
                    DistributedLoad distributedLoadToRemove = (DistributedLoad) DistributedLoadTab.this.distributedLoadsComboBox.getSelectedItem2();
                    DistributedLoadTab.this.distributedLoadsComboBox.removeItem(distributedLoadToRemove);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(distributedLoadToRemove).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_supprimee")); //LABEL
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // When the delete all pressure button is pressed.
            this.deleteAllDistributedLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A Yes/No confirmation is shown over the delete-all button. Answering No, or
                    // closing the dialog, returns a value other than YES_OPTION and leaves the
                    // project untouched.
                    int rep = JOptionPane.showConfirmDialog(DistributedLoadTab.this.deleteAllDistributedLoadButton, Resource.getLabel("voulez_vous_supprimer_tous_surcharges_reparties"), //LABEL
                            Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION); //LABEL
                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // Each load gets its own deletion edit and history line. Deleting three loads
                    // therefore records three separate edits and three lines, while updateAll runs
                    // once after the loop.
                    DistributedLoad[] distributedLoads = Project.getProject().getLoads(DistributedLoad.class);
                    for (DistributedLoad distributedLoad : distributedLoads) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(distributedLoad).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_supprimee")); //LABEL
                    }
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // The dispatcher is registered with the application-wide KeyboardFocusManager, so it
            // sees every key event before the focused component does. Its registration lasts until
            // its first call after the project check below fails.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

                @Override
                public boolean dispatchKeyEvent(KeyEvent e) {
                    // project is the field this panel inherits. As soon as Project.getProject()
                    // returns a different object, the dispatcher removes itself and lets the event
                    // continue unhandled.
                    if (LoadPropertyPanel.this.project != Project.getProject()) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    // Shift-modified keys, Shift+Tab included, are always passed on, so backward
                    // focus traversal behaves normally.
                    if (e.isShiftDown()) {
                        return false;
                    }

                    // Only the visible card is considered. CardLayout shows one card at a time and
                    // hides the others, so this finds the card of the load currently selected.
                    for (Component c : DistributedLoadTab.this.cardLayoutPanel.getComponents()) {
                        if (c.isVisible()) {
                            if (c instanceof DistributedACardLayout) {
                                // Iterating through the cardLayoutPanel
                                // components looking for the
                                // DistributedACardLayout panel representing the
                                // selected DistributedLoad.

                                DistributedACardLayout distributedACardLayout = (DistributedACardLayout) c;
                                // Which field counts as last depends on whether angle editing is
                                // enabled: the angle field when it is enabled, otherwise the right
                                // value field. Tab pressed on that field moves focus to the add
                                // button, and returning true consumes the event so it is not
                                // delivered to the field.
                                if (distributedACardLayout.angleField.isEnabled()) {
                                    if (e.getID() == KeyEvent.KEY_PRESSED
                                            && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedACardLayout.angleField
                                            && e.getKeyCode() == KeyEvent.VK_TAB) {
                                        DistributedLoadTab.this.addDistributedLoadButton.requestFocusInWindow();
                                        return true;
                                    }
                                } else {
                                    if (e.getID() == KeyEvent.KEY_PRESSED
                                            && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedACardLayout.valeurDroiteField
                                            && e.getKeyCode() == KeyEvent.VK_TAB) {
                                        DistributedLoadTab.this.addDistributedLoadButton.requestFocusInWindow();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    // Any other key, or Tab on any other component, is reported as not handled, so
                    // normal dispatch continues.
                    return false;
                }
            });
        }

        /**
         * Configure the card layout to show the card showing the selected
         * distributed load
         */
        private void configureLayoutForDistributedLoad(DistributedLoad distributedLoad) {
            // If no pressure is selected
            if (distributedLoad == null && Project.getProject().getLoads(DistributedLoad.class).length <= 0) {
                // The empty-state branch runs only when there is no selection and the project has
                // no distributed loads. It adds a prompt card and disables every control except
                // the add button, which stays usable to create the first load.
                JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
                empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_repartie"))); //LABEL
                this.cardLayoutPanel.add(empty, "");

                this.deleteDistributedLoadButton.setEnabled(false);
                this.duplicateDistributedLoadButton.setEnabled(false);
                this.deleteAllDistributedLoadButton.setEnabled(false);
                this.distributedLoadsComboBox.setEnabled(false);
                this.distributedLoadsComboBox.setToolTipText(null);

                // --> If a pressure is selected.
            } else {
                // Cards are keyed by the load's hashCode turned into a string, and a card is
                // created only when containsCard finds none for that key. Each load therefore
                // keeps one card that is reused whenever it is reselected, and the CardLayout show
                // call below brings it to the front.
                if (!this.smartCardLayout.containsCard(distributedLoad.hashCode() + "")) {
                    this.cardLayoutPanel.add(new DistributedACardLayout(distributedLoad), distributedLoad.hashCode() + "");
                }
                ((CardLayout) this.cardLayoutPanel.getLayout()).show(this.cardLayoutPanel, distributedLoad.hashCode() + "");
                // Once a card is shown, every button and the combo box are enabled, and the combo
                // box tooltip shows the load's name.
                this.deleteDistributedLoadButton.setEnabled(true);
                this.duplicateDistributedLoadButton.setEnabled(true);
                this.deleteAllDistributedLoadButton.setEnabled(true);
                this.distributedLoadsComboBox.setEnabled(true);
                this.distributedLoadsComboBox.setToolTipText(distributedLoad.getName());
            }

        }

        /**
         * Decorates the combo box's original renderer, keeping the component it returns. That
         * component must be a JLabel for the cast to succeed. When the value is a DistributedLoad,
         * the label's text and tooltip become the load's name.
         */
        private class DistributedLoadComboBoxRenderer implements ListCellRenderer {
            private ListCellRenderer renderer;

            public DistributedLoadComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Values that are not DistributedLoads, such as null in an empty combo box, keep
                // whatever the wrapped renderer produced.
                if (value instanceof DistributedLoad) {
                    DistributedLoad load = (DistributedLoad) value;
                    label.setText(load.getName());
                    label.setToolTipText(load.getName());
                }
                return label;
            }

        }

        /**
         * A panel for a specific Distributed Load. This panel will be place in
         * the CardLayout to be replaced easily while changing editing panels.
         */
        public class DistributedACardLayout extends JPanel {
            /**
             * The {@link UndoableTextField} for the name.
             */
            private final UndoableTextField nameField;
            /**
             * The {@link DistributedLoad} to be edited in this Card Layout.
             */
            private final DistributedLoad distributedLoad;

            /**
             * The {@link BlankableDoubleField} representing the distributed
             * load's x coordinate for the left component of the line.
             */
            private final BlankableDoubleField pointGaucheXField;

            /**
             * The {@link BlankableDoubleField} representing the distributed
             * load's y coordinate for the left component of the line.
             */
            private final BlankableDoubleField pointGaucheYField;

            /**
             * The {@link DoubleField} representing the distributed load's value
             * for the left component of the line.
             */

            private final DoubleField valeurGaucheField;

            /**
             * The {@link DoubleField} representing the distributed
             * load's angle.
             */
            private final DoubleField angleField;

            /**
             * The {@link BlankableDoubleField} representing the distributed
             * load's x coordinate for the right component of the line.
             */
            private final BlankableDoubleField pointDroitXField;

            /**
             * The {@link BlankableDoubleField} representing the distributed
             * load's y coordinate for the right component of the line.
             */
            private final BlankableDoubleField pointDroitYField;
            /**
             * The {@link DoubleField} representing the distributed load's value
             * for the right component of the line.
             */
            private final DoubleField valeurDroiteField;
            /**
             * The valeurGaucheField panels.
             * 
             */
            private final JPanel valeurGauche_spinner_panel;
            /**
             * The valeurDroite panels.
             * 
             */
            private final JPanel valeurDroite_spinner_panel;

            /**
             * The angle panels.
             */
            private final JPanel angle_spinner_panel;

            /**
             * The nameField panels.
             */
            private final JPanel jPanel_nameField;

            /**
             * The pointGaucheXField panels.
             * 
             */
            private final JPanel pointGaucheX_spinner_panel;
            /**
             * The pointDroiteXField panels.
             * 
             */
            private final JPanel pointDroiteX_spinner_panel;

            /**
             * The pointGaucheYField panels.
             * 
             */
            private final JPanel pointGaucheY_spinner_panel;
            /**
             * The pointDroiteYField panels.
             * 
             */
            private final JPanel pointDroiteY_spinner_panel;

            /**
             * Creates a new {@link DistributedACardLayout} for a specific
             * {@link DistributedLoad} to be edited.
             * 
             * @param distributedLoad
             *            the {@link DistributedLoad} to be edited.
             */
            public DistributedACardLayout(DistributedLoad distributedLoad) {
                // With BorderLayout, datasPanel can be placed at NORTH, so the rows keep their
                // preferred height at the top of the card instead of stretching.
                super(new BorderLayout());
                // The load is fixed for the card's lifetime. Every source below reads from and
                // writes to this same object, and the key that finds this card again is derived
                // from it.
                this.distributedLoad = distributedLoad;

                ////
                // Creation of the layout panel
                //////

                JPanel datasPanel = new JPanel(new MeshLayout(6, 13));

                ////
                // --> Name panel
                //////

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The name label uses the same resource text for both its text and its tooltip.
                JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")); //LABEL
                namePanel.add(name);

                // The name source tolerates a null load: it returns an empty string and ignores
                // writes. The numeric sources below call the load directly instead.
                this.nameField = new UndoableTextField(new UndoableTextField.TextSource() {

                    @Override
                    public String getText() {
                        if (DistributedACardLayout.this.getDistributedLoad() != null) {
                            return DistributedACardLayout.this.getDistributedLoad().getName();
                        }
                        return "";
                    }

                    @Override
                    public void setText(String text) {
                        if (DistributedACardLayout.this.getDistributedLoad() != null) {
                            DistributedACardLayout.this.getDistributedLoad().setName(text);
                        }
                    }
                }, Resource.getLabel("modification_nom_surcharge_repartie"));//LABEL

                this.jPanel_nameField = new JPanel(new BorderLayout());
                // The new panel has not been laid out yet, so its width and height are both 0 and
                // the field's preferred size becomes 0 by 0. Placed at the panel's BorderLayout
                // centre, the field is stretched to the panel's width.
                this.nameField.setPreferredSize(new Dimension(this.jPanel_nameField.getWidth(), this.jPanel_nameField.getHeight()));
                this.jPanel_nameField.add(this.nameField, BorderLayout.CENTER);
                this.nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                // Every field in this card gets a PaintableSelectorFocusListener built for this
                // card's load, alongside the shared VISIBILITY_FOCUS_LISTENER.
                this.nameField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                ////
                // --> Point gauche panel
                //////

                JPanel pointGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointGauche = GUIFactory.createLabel("point_gauche_surcharge_repartie", //LABEL
                        "point_gauche_surcharge_repartie_tip"); //LABEL
                pointGauchePanel.add(pointGauche);

                ////
                // ---->Point gauche x panel
                //////

                JPanel pointGaucheXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The label text comes from the x_m resource, with its %m placeholder filled by
                // the project's length unit string. Labels are built only once and update() never
                // rebuilds them, so a later unit change appears only on cards created afterwards.
                JLabel pointGaucheX = GUIFactory.createLabel2(
                        Resource.getLabel("x_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("point_gauche_x_surcharge_repartie_tip")); //LABEL
                pointGaucheXPanel.add(pointGaucheX);

                // The source maps the field onto point 1's x value and onto a separate entered
                // flag on the load. The field accepts values between -1E100 and 1E100 with a step
                // of 1.0 and uses the meter formatter.
                this.pointGaucheXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getPoint1X();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint1X(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return DistributedACardLayout.this.getDistributedLoad().isPoint1XEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint1XEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_point_gauche_x_surcharge_repartie")); //LABEL
                this.pointGaucheXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.pointGaucheXField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.pointGaucheX_spinner_panel = new JPanel(new BorderLayout());
                // A line border in the card's own background colour is the neutral state.
                // updateErrorBordersForAll restores it on every refresh before marking any errors.
                this.pointGaucheX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointGaucheX_spinner_panel.add(this.pointGaucheXField, BorderLayout.CENTER);
                // The card's height is still 0 while it is being constructed, so the preferred
                // size here is only 5 by 0, far below the field's natural width.
                this.pointGaucheX_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Point gauche y panel
                //////

                JPanel pointGaucheYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointGaucheY = GUIFactory.createLabel2(
                        Resource.getLabel("y_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("point_gauche_y_surcharge_repartie_tip")); //LABEL
                pointGaucheYPanel.add(pointGaucheY);

                // Mirrors the x source for point 1's y value and its entered flag.
                this.pointGaucheYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getPoint1Y();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint1Y(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return DistributedACardLayout.this.getDistributedLoad().isPoint1YEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint1YEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_point_gauche_y_surcharge_repartie")); //LABEL
                // setNextComponent chains the fields in entry order: point 1 x, point 1 y, left
                // value, point 2 x, point 2 y, right value, then either the angle or the name.
                this.pointGaucheXField.setNextComponent(this.pointGaucheYField);
                this.pointGaucheYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.pointGaucheYField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.pointGaucheY_spinner_panel = new JPanel(new BorderLayout());
                this.pointGaucheY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointGaucheY_spinner_panel.add(this.pointGaucheYField, BorderLayout.CENTER);
                this.pointGaucheY_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Valeur gauche panel
                //////

                JPanel valeurGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel valeurGauche = GUIFactory.createLabel2(
                        Resource.getLabel("q_unite_gauche", //LABEL
                                new String[] { "%q", Project.getProject().getUnitSystem().getPressureUnitString() }),
                        Resource.getLabel("q_unite_gauche_tip")); //LABEL
                valeurGauchePanel.add(valeurGauche);

                // The left value is a plain DoubleField with no entered flag, unlike the
                // coordinates. It reads and writes the load's Q1.
                this.valeurGaucheField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getQ1();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setQ1(value);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_q_gauche_surcharge_repartie")); //LABEL
                this.pointGaucheYField.setNextComponent(this.valeurGaucheField);
                this.valeurGaucheField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.valeurGaucheField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.valeurGauche_spinner_panel = new JPanel(new BorderLayout());
                this.valeurGauche_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.valeurGauche_spinner_panel.add(this.valeurGaucheField, BorderLayout.CENTER);
                this.valeurGauche_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Results Panel
                //////

                datasPanel.add(namePanel, new MeshLayout.MeshZone(0, 0, 2, 1));
                // Reading the second zone argument as the row gives name at row 0, a separator at
                // 1, the left-point heading at 2 with x, y and value at rows 3 to 5, a separator
                // at 6, the right-point block at rows 7 to 10, a separator at 11 and the angle at
                // 12. That is thirteen rows, matching the 13 given to the MeshLayout.
                datasPanel.add(this.jPanel_nameField, new MeshLayout.MeshZone(2, 0, 4, 1));

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 1, 6, 1));

                datasPanel.add(pointGauchePanel, new MeshLayout.MeshZone(0, 2, 6, 1));

                datasPanel.add(pointGaucheXPanel, new MeshLayout.MeshZone(0, 3, 2, 1));
                datasPanel.add(this.pointGaucheX_spinner_panel, new MeshLayout.MeshZone(2, 3, 2, 1));

                datasPanel.add(pointGaucheYPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
                datasPanel.add(this.pointGaucheY_spinner_panel, new MeshLayout.MeshZone(2, 4, 2, 1));

                datasPanel.add(valeurGauchePanel, new MeshLayout.MeshZone(0, 5, 2, 1));
                datasPanel.add(this.valeurGauche_spinner_panel, new MeshLayout.MeshZone(2, 5, 2, 1));

                ////
                // --> Point droite panel
                //////

                JPanel pointDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroite = GUIFactory.createLabel("point_droite_surcharge_repartie", //LABEL
                        "point_droite_surcharge_repartie_tip"); //LABEL
                pointDroitePanel.add(pointDroite);

                ////
                // ---->Point droite x panel
                //////

                JPanel pointDroiteXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroiteX = GUIFactory.createLabel2(
                        Resource.getLabel("x_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("point_droite_x_surcharge_repartie_tip")); //LABEL
                pointDroiteXPanel.add(pointDroiteX);

                // Same as the point 1 x source, but for point 2, the right-hand end, and its own
                // entered flag.
                this.pointDroitXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {

                        return DistributedACardLayout.this.getDistributedLoad().getPoint2X();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint2X(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return DistributedACardLayout.this.getDistributedLoad().isPoint2XEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint2XEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_point_droite_x_surcharge_repartie")); //LABEL
                // The left value hands over to point 2 x, so Tab continues from the left block
                // into the right block.
                this.valeurGaucheField.setNextComponent(this.pointDroitXField);
                this.pointDroitXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.pointDroitXField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.pointDroiteX_spinner_panel = new JPanel(new BorderLayout());
                this.pointDroiteX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointDroiteX_spinner_panel.add(this.pointDroitXField, BorderLayout.CENTER);
                this.pointDroiteX_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Point droite y panel
                //////

                JPanel pointDroiteYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel pointDroiteY = GUIFactory.createLabel2(
                        Resource.getLabel("y_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("point_droite_y_surcharge_repartie_tip")); //LABEL
                pointDroiteYPanel.add(pointDroiteY);

                this.pointDroitYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getPoint2Y();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint2Y(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return DistributedACardLayout.this.getDistributedLoad().isPoint2YEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        DistributedACardLayout.this.getDistributedLoad().setPoint2YEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_point_droite_y_surcharge_repartie")); //LABEL
                this.pointDroitXField.setNextComponent(this.pointDroitYField);
                this.pointDroitYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.pointDroitYField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.pointDroiteY_spinner_panel = new JPanel(new BorderLayout());
                this.pointDroiteY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointDroiteY_spinner_panel.add(this.pointDroitYField, BorderLayout.CENTER);
                this.pointDroiteY_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->value droite panel
                //////

                JPanel valeurDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel valeurDroite = GUIFactory.createLabel2(
                        Resource.getLabel("q_unite_droite", //LABEL
                                new String[] { "%q", Project.getProject().getUnitSystem().getPressureUnitString() }),
                        Resource.getLabel("q_unite_droite_tip")); //LABEL
                valeurDroitePanel.add(valeurDroite);

                // The right value reads and writes the load's Q2 within the same ±1E100 range as
                // the left value.
                this.valeurDroiteField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getQ2();
                    }

                    @Override
                    public void setValue(double value) {
                        DistributedACardLayout.this.getDistributedLoad().setQ2(value);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_q_droite_surcharge_repartie")); //LABEL
                this.pointDroitYField.setNextComponent(this.valeurDroiteField);
                // The right value's successor is chosen each time Tab is pressed, not fixed now:
                // the angle field while it is enabled, otherwise the name field. This matches the
                // key dispatcher's choice of the last field.
                this.valeurDroiteField.setNextComponent(new Field.NextComponentSelector() {
                    @Override
                    public JComponent getNextComponent() {
                        if (DistributedACardLayout.this.angleField.isEnabled()) {
                            return DistributedACardLayout.this.angleField;
                        } else {
                            return DistributedACardLayout.this.nameField;
                        }
                    }
                });
                this.valeurDroiteField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.valeurDroiteField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.valeurDroite_spinner_panel = new JPanel(new BorderLayout());
                this.valeurDroite_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.valeurDroite_spinner_panel.add(this.valeurDroiteField, BorderLayout.CENTER);
                this.valeurDroite_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Results Panel
                //////

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 6, 1));

                datasPanel.add(pointDroitePanel, new MeshLayout.MeshZone(0, 7, 6, 1));

                datasPanel.add(pointDroiteXPanel, new MeshLayout.MeshZone(0, 8, 2, 1));
                datasPanel.add(this.pointDroiteX_spinner_panel, new MeshLayout.MeshZone(2, 8, 2, 1));

                datasPanel.add(pointDroiteYPanel, new MeshLayout.MeshZone(0, 9, 2, 1));
                datasPanel.add(this.pointDroiteY_spinner_panel, new MeshLayout.MeshZone(2, 9, 2, 1));

                datasPanel.add(valeurDroitePanel, new MeshLayout.MeshZone(0, 10, 2, 1));
                datasPanel.add(this.valeurDroite_spinner_panel, new MeshLayout.MeshZone(2, 10, 2, 1));

                ////
                // --> Angle Panel
                //////

                JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel angle = GUIFactory.createLabel2(
                        Resource.getLabel("angle_degree", //LABEL
                                new String[] { "%d", Project.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_horizontale_surcharge_tip")); //LABEL
                anglePanel.add(angle);

                // The anonymous source holds its own Timer so that a second out-of-range entry can
                // stop a fade that is still running before it starts a new one.
                this.angleField = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        return DistributedACardLayout.this.getDistributedLoad().getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // The angle is clamped to [0, 180], with a fading red
                        // border notifying the correction.
                        if (value < 0) {
                            // The angle is clamped to the 0 to 180 range. Entering -15 stores 0
                            // and entering 200 stores 180, while any value from 0 to 180 inclusive
                            // is stored unchanged. The clamping happens here because the field
                            // itself accepts anything within ±1E100.
                            value = 0;
                            // A fade left over from an earlier correction is stopped first, so the
                            // two timers never both redraw the same border.
                            if (this.timer != null && this.timer.isRunning()) {
                                this.timer.stop();
                            }
                            // Every 200 ms the border becomes a red drop shadow whose opacity
                            // starts at 1.0 and drops by 0.1 on each tick. Once the opacity is no
                            // longer above 0, which takes about ten ticks or roughly two seconds,
                            // the timer stops and the neutral background border returns.
                            this.timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (DistributedACardLayout.this.angle_spinner_panel != null) {
                                        DropShadowBorder errorNotificationBorder = null;
                                        errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(this.opacity);
                                        DistributedACardLayout.this.angle_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    if (this.opacity > 0.0f) {
                                        this.opacity -= 0.1f;
                                    } else {
                                        // The source's timer field is read here. Because any
                                        // replacement stops the previous timer first, the field
                                        // holds the timer that is running when this branch is
                                        // reached.
                                        timer.stop();
                                        DistributedACardLayout.this.angle_spinner_panel.setBorder(BorderFactory.createLineBorder(DistributedACardLayout.this.getBackground()));
                                    }
                                }
                            });
                            // The static error border is set at once, so the correction is visible
                            // immediately rather than only at the first 200 ms tick, which then
                            // replaces it with the fading shadow.
                            DistributedACardLayout.this.angle_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            this.timer.start();

                        } else if (value > 180) {
                            // Values above 180 get the same stop, fade and restart sequence as
                            // negative values.
                            value = 180;
                            if (this.timer != null && this.timer.isRunning()) {
                                this.timer.stop();
                            }
                            this.timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (DistributedACardLayout.this.angle_spinner_panel != null) {
                                        DropShadowBorder errorNotificationBorder = null;
                                        errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(this.opacity);
                                        DistributedACardLayout.this.angle_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    if (this.opacity > 0.0f) {
                                        this.opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        DistributedACardLayout.this.angle_spinner_panel.setBorder(BorderFactory.createLineBorder(DistributedACardLayout.this.getBackground()));
                                    }
                                }
                            });
                            DistributedACardLayout.this.angle_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            this.timer.start();
                        }
                        // Only the clamped value reaches the load. The field shows the stored
                        // number once it is refreshed from its source, for example by update().
                        DistributedACardLayout.this.getDistributedLoad().setAngle(value);
                    }
                }, -1E100, 1E100, 1.0, ANGLE_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_angle_horizontale_surcharge")); //LABEL
                // The angle field is the last in the Tab chain and points back to the name field.
                this.angleField.setNextComponent(this.nameField);
                this.angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.angleField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getDistributedLoad()));

                this.angle_spinner_panel = new JPanel(new BorderLayout());
                this.angle_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.angle_spinner_panel.add(this.angleField, BorderLayout.CENTER);
                this.angle_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));
                // Angle editing is enabled only when the project's default calculation method is
                // YIELD_DESIGN; otherwise the field is disabled and given an explanatory tooltip.
                // This is decided once, when the card is built. Both the Tab order and the key
                // dispatcher follow this enabled state.
                if (Project.getProject().getDefaultCalculationMethod().equals(CalculationMethod.YIELD_DESIGN)) {
                    this.angleField.setEnabled(true);
                    this.angleField.setToolTipText(null);
                } else {
                    this.angleField.setEnabled(false);
                    this.angleField.setToolTipText(Resource.getLabel("il_n_est_possible_de_modifier_l_angle_dans_le_cas_calcul_rupture")); //LABEL
                }

                ////
                // --> Angle panel
                //////

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 6, 1));
                // The angle label takes the left two columns of row 12 and its input the next two,
                // following the same pattern as every other input row.
                datasPanel.add(anglePanel, new MeshLayout.MeshZone(0, 12, 2, 1));
                datasPanel.add(this.angle_spinner_panel, new MeshLayout.MeshZone(2, 12, 2, 1));

                ////
                // --> Combining all panels together
                //////

                this.add(datasPanel, BorderLayout.NORTH);

                // Borders are computed once at construction, so a load that already fails its
                // checks is marked as soon as its card appears.
                this.updateErrorBordersForAll();
            }

            /**
             * @return the distributedLoad
             */
            public DistributedLoad getDistributedLoad() {
                return this.distributedLoad;
            }

            /**
             * Update all the components of this panel.
             */
            public void update() {
                // Reloads every field from the load, then recomputes the error borders. Changes
                // made to the load outside this card appear once update() runs.
                this.nameField.updateTextFromSource();
                this.pointGaucheXField.updateValueFromSource();
                this.pointGaucheYField.updateValueFromSource();
                this.valeurGaucheField.updateValueFromSource();
                this.angleField.updateValueFromSource();
                this.pointDroitXField.updateValueFromSource();
                this.pointDroitYField.updateValueFromSource();
                this.valeurDroiteField.updateValueFromSource();
                this.updateErrorBordersForAll();
            }

            /**
             * Resets each markable field to the neutral border and clears its tooltip, then walks
             * the load's check points and marks the fields that each message concerns. A check
             * point is recognised only by comparing its message with the localized resource text.
             * For each check point, the first matching branch of the else-if chain wins.
             */
            private void updateErrorBordersForAll() {
                // Cleaning all the borders
                this.jPanel_nameField.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.nameField.setToolTipText(null);
                this.pointGaucheX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointGaucheXField.setToolTipText(null);
                this.pointGaucheY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointGaucheYField.setToolTipText(null);
                this.pointDroiteX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointDroitXField.setToolTipText(null);
                this.pointDroiteY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.pointDroitYField.setToolTipText(null);
                this.valeurGauche_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.valeurGaucheField.setToolTipText(null);
                this.valeurDroite_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.valeurDroiteField.setToolTipText(null);

                // Adding borders for each check point.
                for (Checkable.CheckPoint checkPoint : this.getDistributedLoad().getCheckPointsToCheck()) {
                    // Nom vide d'une charge répartie.
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_surcharge_repartie_vide_erreur"))) {
                        // An empty name marks the whole name panel, and the field's tooltip
                        // repeats the message.
                        this.jPanel_nameField.setBorder(getNotificationBorder(checkPoint));
                        this.nameField.setToolTipText(Resource.getLabel("nom_surcharge_repartie_vide_erreur")); //LABEL

                    }
                    // L'abscisse du point gauche de la surcharge répartie
                    // inférieur à xmin
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_gauche_surcharge_repartie_inferieur_xmin_erreur"))) {
                        // A left x below the project's xmin marks only the left x field.
                        this.pointGaucheX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheXField.setToolTipText(Resource.getLabel("x_gauche_surcharge_repartie_inferieur_xmin_erreur")); //LABEL
                    }
                    // L'abscisse du point gauche de la surcharge répartie
                    // supérieur à xmax
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur"))) {
                        this.pointGaucheX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheXField.setToolTipText(Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur")); //LABEL
                    }
                    // Le Xgauche de la charge répartie supérieur au Xdroite.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur"))) {
                        // For the left-x-above-right-x check, the tooltip comes from a separate
                        // label with the _tooltip suffix rather than from the message text itself.
                        this.pointGaucheX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheXField.setToolTipText(Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur_tooltip")); //LABEL
                    }
                    // Le point 1 de la charge répartie est hors du segment
                    // d'assise.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("charge_repartie_point_1_hors_segment_erreur"))) {
                        // A point 1 outside its segment marks both the x and y panels of point 1
                        // and gives both fields the same tooltip.
                        this.pointGaucheX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheXField.setToolTipText(Resource.getLabel("charge_repartie_point_1_hors_segment_erreur")); //LABEL
                        this.pointGaucheY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheYField.setToolTipText(Resource.getLabel("charge_repartie_point_1_hors_segment_erreur")); //LABEL                                               
                    }
                    // L'abscisse du point gauche inexistant.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_gauche_charge_repartie_doit_etre_saisi_erreur"))) {
                        // A left x that was never entered marks the left x field. The entered flag
                        // wired into its source feeds this state.
                        this.pointGaucheX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheXField.setToolTipText(Resource.getLabel("x_gauche_charge_repartie_doit_etre_saisi_erreur")); //LABEL
                    }
                    // L'ordonnée du point gauche inexistant.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("y_gauche_charge_repartie_doit_etre_saisi_erreur"))) {
                        this.pointGaucheY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointGaucheYField.setToolTipText(Resource.getLabel("y_gauche_charge_repartie_doit_etre_saisi_erreur")); //LABEL
                    }
                    // L'abscisse du point droit de la surcharge répartie
                    // inférieur à xmin
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur"))) {
                        // A right x below the project's xmin marks only the right x field.
                        this.pointDroiteX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitXField.setToolTipText(Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur")); //LABEL
                    }
                    // L'abscisse du point droit de la surcharge répartie
                    // supérieur à xmax
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_droite_surcharge_repartie_superieur_xmax_erreur"))) {
                        this.pointDroiteX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitXField.setToolTipText(Resource.getLabel("x_droite_surcharge_repartie_superieur_xmax_erreur")); //LABEL
                    }
                    // Le Xgauche de la charge répartie supérieur au Xdroite.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur"))) {
                        this.pointDroiteX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitXField.setToolTipText(Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur_tooltip")); //LABEL
                    }
                    // Le point 2 de la charge répartie est hors du segment
                    // d'assise.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("charge_repartie_point_2_hors_segment_erreur"))) {
                        // A point 2 outside its segment marks both coordinates of point 2,
                        // mirroring the point 1 case above.
                        this.pointDroiteX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitXField.setToolTipText(Resource.getLabel("charge_repartie_point_2_hors_segment_erreur")); //LABEL
                        this.pointDroiteY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitYField.setToolTipText(Resource.getLabel("charge_repartie_point_2_hors_segment_erreur")); //LABEL                                               
                    }
                    // L'abscisse du point droit inexistant.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_droit_charge_repartie_doit_etre_saisi_erreur"))) {
                        this.pointDroiteX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitXField.setToolTipText(Resource.getLabel("x_droit_charge_repartie_doit_etre_saisi_erreur")); //LABEL
                    }
                    // L'ordonnée du point droit inexistant.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("y_droit_charge_repartie_doit_etre_saisi_erreur"))) {
                        // A right y that was never entered marks the right y field.
                        this.pointDroiteY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.pointDroitYField.setToolTipText(Resource.getLabel("y_droit_charge_repartie_doit_etre_saisi_erreur")); //LABEL
                    }
                    // Avertissement d'inversion de l'angle de la charge répartie.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("charge_repartie_inverser_angle_avertissement"))) {
                        // The angle-inversion warning marks both value fields, not the angle
                        // field.
                        this.valeurGauche_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.valeurGaucheField.setToolTipText(Resource.getLabel("charge_repartie_inverser_angle_avertissement")); //LABEL
                        this.valeurDroite_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.valeurDroiteField.setToolTipText(Resource.getLabel("charge_repartie_inverser_angle_avertissement")); //LABEL
                    }

                }

            }

        }

        /**
         * Update all components.
         */
        public void update() {
            // --> Update of the combobox and
            // all the inner text fields.
            DistributedLoad[] distributedLoads = Project.getProject().getLoads(DistributedLoad.class);
            // If there is 0 pressure in project.
            if (distributedLoads.length == 0) {
                // With no loads, the combo box is emptied and every cached card is removed. The
                // configure call below then takes the empty-state branch and adds the prompt card.
                // Otherwise setNewValues replaces the items with the project's current list.
                this.distributedLoadsComboBox.removeAllItems();
                this.cardLayoutPanel.removeAll();
            } else {
                this.distributedLoadsComboBox.setNewValues(distributedLoads);
            }

            this.distributedLoadsComboBox.revalidate();
            // The layout is reconfigured from whatever the combo box selects after the refresh.
            // Then every remaining card, shown or not, reloads its fields and borders.
            this.configureLayoutForDistributedLoad((DistributedLoad) this.distributedLoadsComboBox.getSelectedItem2());
            for (Component component : this.cardLayoutPanel.getComponents()) {
                if (component instanceof DistributedACardLayout) {
                    ((DistributedACardLayout) component).update();
                }
            }
        }

    }

    /**
     * The tab in order to edit the properties of the linear pressure on a
     * {@link Project}.
     * 
     */
    private class LinearLoadTab extends JPanel {
        /**
         * The linear loads {@link GUIFactory.PJComboBox} to select the linear
         * load to edit.
         */
        private final GUIFactory.PJComboBox<LinearLoad> linearLoadsComboBox;
        /**
         * The add linear load button.
         */
        private final JButton addLinearLoadButton;
        /**
         * The duplicate linear load button. {@link LinearLoad}.
         */
        private final JButton duplicateLinearLoadButton;
        /**
         * The delete linear load button.
         */
        private final JButton deleteLinearLoadButton;
        /**
         * The delete all linear loads.
         */
        private final JButton deleteAllLinearLoadButton;

        /**
         * The card layout for the linear load tab.
         */
        private final SmartCardLayout smartCardLayout;

        /**
         * The panel containing a card layout to hold a LinearACardLayout which
         * represents the selected LinearLoad.
         */
        private final JPanel cardLayoutPanel;

        /**
         * This constructor is used for verifying if there is any Linear loads
         * in the project and make the user select for which one he wants to
         * modify the properties.
         */
        public LinearLoadTab() {

            // --> Linear loads selection combo box and its label.
            LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
            // Built like the distributed tab: the combo box is filled once from the project's
            // linear loads and is refreshed only through update().
            this.linearLoadsComboBox = GUIFactory.createComboBox(linearLoads);
            // Setting tooltip
            if (this.linearLoadsComboBox.getSelectedItem2() != null) {
                // The combo box is enabled with the selected load's name as tooltip, or disabled
                // with no tooltip when the project has no linear loads.
                this.linearLoadsComboBox.setToolTipText(((LinearLoad) this.linearLoadsComboBox.getSelectedItem2()).getName());
                this.linearLoadsComboBox.setEnabled(true);
            } else {
                this.linearLoadsComboBox.setEnabled(false);
                this.linearLoadsComboBox.setToolTipText(null);
            }
            // The original renderer is wrapped, so only the text and tooltip change to the load's
            // name.
            this.linearLoadsComboBox.setRenderer(new LinearLoadComboBoxRenderer(this.linearLoadsComboBox.getRenderer()));
            this.linearLoadsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            JPanel linearLoadsComboBox_panel = new JPanel(new BorderLayout());
            linearLoadsComboBox_panel.add(this.linearLoadsComboBox, BorderLayout.CENTER);

            // Creating the add/delete linear load {@link JButton}.
            this.addLinearLoadButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("ajouter_surcharge_lineaire_tip")); //LABEL
            // In this tab all four buttons get the shared visibility focus listener.
            this.addLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.duplicateLinearLoadButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_surcharge_lineaire_tip")); //LABEL
            this.duplicateLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.deleteLinearLoadButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"),
                    Resource.getLabel("supprimer_surcharge_lineaire_tip")); //LABEL
            this.deleteLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.deleteAllLinearLoadButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"),
                    Resource.getLabel("supprimer_tous_surcharge_lineaire_tip")); //LABEL
            this.deleteAllLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            buttonsPanel.add(this.addLinearLoadButton);
            buttonsPanel.add(this.duplicateLinearLoadButton);
            buttonsPanel.add(this.deleteLinearLoadButton);
            buttonsPanel.add(this.deleteAllLinearLoadButton);

            // --> The panel representing all the edition panel for the selected
            // linear load. CardLayout is used to easily change panels.
            this.smartCardLayout = new SmartCardLayout();
            // The card panel uses the SmartCardLayout kept in the field, so containsCard can be
            // asked before a card is added. The layout is then configured for the combo box's
            // current selection.
            this.cardLayoutPanel = new JPanel(this.smartCardLayout);
            // Selecting the selected linear load.
            configureLayoutForLineardLoad((LinearLoad) this.linearLoadsComboBox.getSelectedItem2());

            JPanel linearLoadPanel = new JPanel(new BorderLayout(1, 5));
            linearLoadPanel.add(linearLoadsComboBox_panel, BorderLayout.NORTH);
            // The buttons sit on the combo box's row, at EAST of its panel.
            linearLoadsComboBox_panel.add(buttonsPanel, BorderLayout.EAST);
            linearLoadPanel.add(this.cardLayoutPanel, BorderLayout.CENTER);

            // --> The scroll pane for the panel above.
            JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(linearLoadPanel);
            // The scroll pane has no border and fills the tab through the 1 by 1 grid.
            jScrollPane.setBorder(BorderFactory.createEmptyBorder());

            this.setLayout(new GridLayout(1, 1));
            this.add(jScrollPane);

            this.linearLoadsComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Any item event re-reads the selection. When it is not null, the load's card
                    // is shown, the load is selected on the canvas and LinearLoadModificationTool
                    // becomes active.
                    LinearLoad linearLoad = (LinearLoad) LinearLoadTab.this.linearLoadsComboBox.getSelectedItem2();
                    if (linearLoad != null) {
                        LinearLoadTab.this.configureLayoutForLineardLoad(linearLoad);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(linearLoad);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                    }
                }
            });

            // Pressing the combo box re-selects its current load on the canvas and the tool, even
            // when the item does not change.
            this.linearLoadsComboBox.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // When the combobox is pressed, select the chosen linear
                    // load in the graphical panel.
                    LinearLoad linearLoad = (LinearLoad) LinearLoadTab.this.linearLoadsComboBox.getSelectedItem2();
                    if (linearLoad != null) {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(linearLoad);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                    }
                }
            });

            // When the add pressure button is pressed, create a new undoable
            // edit adding the new pressure to the project.
            this.addLinearLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A new linear load has a single point, placed exactly at the smart point with
                    // no width offset, and a generated name.
                    String name = LinearLoad.generateNextLinearLoadName();
                    LinearLoad linearLoad = new LinearLoad(name);
                    linearLoad.setPoint(PropertyPanel.getSmartPointForNewObjects());
                    // The load enters the project through an undoable addition edit, followed by a
                    // history line, the tool, the canvas selection, updateAll, and finally
                    // selection in the combo box.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAdditionEdit(linearLoad).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_creee")); //LABEL    
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(linearLoad);

                    MainFrame.getMainFrame().updateAll();
                    LinearLoadTab.this.linearLoadsComboBox.setSelectedItem2(linearLoad);
                }
            });

            // When the duplicate pressure button is pressed, a duplication of
            // the selected pressure create a new undoable
            // edit adding the new pressure to the project.
            this.duplicateLinearLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    LinearLoad linearLoad = (LinearLoad) LinearLoadTab.this.linearLoadsComboBox.getSelectedItem2();
                    if (linearLoad == null) {
                        return;
                    }
                    // The copy gets a new name and its x is moved 1 unit to the right, so x 12
                    // becomes 13. Everything else is taken from the clone.
                    LinearLoad copy = linearLoad.cloneLinearLoad(true);
                    copy.setName(LinearLoad.generateNextLinearLoadName());
                    copy.setPointX(linearLoad.getPointX() + 1);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadAdditionEdit(copy).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_creee")); //LABEL                    
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);

                    MainFrame.getMainFrame().updateAll();
                    LinearLoadTab.this.linearLoadsComboBox.setSelectedItem2(copy);
                }
            });

            // When the delete pressure button is pressed, create a new
            // undoable edit deleting the selected pressure from the project.
            this.deleteLinearLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The selected load is removed from the combo box first, then from the project
                    // through an undoable deletion edit.
                    LinearLoad linearLoadToRemove = (LinearLoad) LinearLoadTab.this.linearLoadsComboBox.getSelectedItem2();
                    LinearLoadTab.this.linearLoadsComboBox.removeItem(linearLoadToRemove);
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(linearLoadToRemove).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_supprimee")); //LABEL
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // When the delete all pressure button is pressed.
            this.deleteAllLinearLoadButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletion goes ahead only when the user answers Yes. No or closing the dialog
                    // returns early.
                    int rep = JOptionPane.showConfirmDialog(LinearLoadTab.this.deleteAllLinearLoadButton, Resource.getLabel("voulez_vous_supprimer_tous_surcharges_lineaires"), //LABEL
                            Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION); //LABEL
                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }
                    // One deletion edit and one history line per linear load, then a single
                    // updateAll.
                    LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
                    for (LinearLoad linearLoad : linearLoads) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(linearLoad).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_supprimee")); //LABEL
                    }
                    MainFrame.getMainFrame().updateAll();
                }
            });

            // This is the same global dispatcher scheme as in the distributed tab. It removes
            // itself once the project changes and always lets Shift combinations through.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

                @Override
                public boolean dispatchKeyEvent(KeyEvent e) {
                    if (LoadPropertyPanel.this.project != Project.getProject()) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    if (e.isShiftDown()) {
                        return false;
                    }

                    // Only the visible card, the one for the selected load, is examined.
                    for (Component c : LinearLoadTab.this.cardLayoutPanel.getComponents()) {
                        if (c.isVisible()) {
                            if (c instanceof LinearACardLayout) {
                                // Iterating through the cardLayoutPanel
                                // components looking for the
                                // LinearACardLayout panel representing the
                                // selected LinearLoad.

                                LinearACardLayout linearACardLayout = (LinearACardLayout) c;
                                // In this card the moment field is always the last one, since
                                // nothing here disables a field. Tab pressed there moves focus to
                                // the add button and the event is consumed.
                                if (e.getID() == KeyEvent.KEY_PRESSED
                                        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == linearACardLayout.mField
                                        && e.getKeyCode() == KeyEvent.VK_TAB) {
                                    LinearLoadTab.this.addLinearLoadButton.requestFocusInWindow();
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Configure the card layout to show the card showing the selected
         * linear load.
         */
        private void configureLayoutForLineardLoad(LinearLoad linearLoad) {
            // If no linear load is selected
            if (linearLoad == null && Project.getProject().getLoads(LinearLoad.class).length <= 0) {
                // This branch runs when there is no selection and the project has no linear loads.
                // It adds the prompt card and disables everything except the add button.
                JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
                empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_lineaire"))); //LABEL
                this.cardLayoutPanel.add(empty, "");

                this.duplicateLinearLoadButton.setEnabled(false);
                this.deleteLinearLoadButton.setEnabled(false);
                this.deleteAllLinearLoadButton.setEnabled(false);
                this.linearLoadsComboBox.setEnabled(false);
                this.linearLoadsComboBox.setToolTipText(null);
                // --> If a pressure is selected.
            } else {
                // One card per load, keyed by its hashCode string and created only when
                // containsCard finds none. The card is then brought to the front with
                // CardLayout.show.
                if (!this.smartCardLayout.containsCard(linearLoad.hashCode() + "")) {
                    this.cardLayoutPanel.add(new LinearACardLayout(linearLoad), linearLoad.hashCode() + "");
                }
                ((CardLayout) this.cardLayoutPanel.getLayout()).show(this.cardLayoutPanel, linearLoad.hashCode() + "");
                // Every button and the combo box are enabled, and the combo box tooltip tracks the
                // load's name.
                this.duplicateLinearLoadButton.setEnabled(true);
                this.deleteLinearLoadButton.setEnabled(true);
                this.deleteAllLinearLoadButton.setEnabled(true);
                this.linearLoadsComboBox.setEnabled(true);
                this.linearLoadsComboBox.setToolTipText(linearLoad.getName());
            }

        }

        /**
         * A panel for a specific Linear Load. This panel will be place in the
         * CardLayout to be replaced easily while changing editing panels.
         */
        private class LinearACardLayout extends JPanel {
            /**
             * The {@link UndoableTextField} for the name.
             */
            private final UndoableTextField nameField;
            /**
             * The {@link LinearLoad} to be edited in this Card Layout.
             */
            private final LinearLoad linearLoad;
            /**
             * The {@link BlankableDoubleField} representing the linear load's
             * X coordinate.
             */
            private final BlankableDoubleField xField;
            /**
             * The {@link BlankableDoubleField} representing the linear Load's
             * Y point.
             */
            private final BlankableDoubleField yField;
            /**
             * The {@link DoubleField} representing the linear load's Q.
             */
            private final DoubleField qField;
            /**
             * the {@link DoubleField} representing the linear load's angle.
             */
            private final DoubleField angleField;
            /**
             * The {@link DoubleField} representing the linear load's spread
             * angle.
             */
            private final DoubleField spreadAngleField;
            /**
             * The {@link DoubleField} representing the linear load's spread
             * base width.
             */
            private final DoubleField spreadBaseWidthField;
            /**
             * The {@link DoubleField} representing the linear load's M.
             */
            private final DoubleField mField;
            /**
             * The q panels.
             * 
             */
            private final JPanel q_spinner_panel;
            /**
             * The spread base width panels.
             * 
             */
            private final JPanel spreadBaseWidth_spinner_panel;

            /**
             * The spread angle panels.
             * 
             */
            private final JPanel spreadAngle_spinner_panel;

            /**
             * The nameField panels.
             */
            private final JPanel jPanel_nameField;

            /**
             * The x panels.
             * 
             */
            private final JPanel x_spinner_panel;
            /**
             * The y panels.
             * 
             */
            private final JPanel y_spinner_panel;

            /**
             * @return the linearLoad
             */
            public LinearLoad getLinearLoad() {
                return this.linearLoad;
            }

            /**
             * Creates a new {@link LinearACardLayout} for a specific
             * {@link LinearLoad} to be edited.
             * 
             * @param linearLoad
             *            the {@link LinearLoad} to be edited.
             */
            public LinearACardLayout(LinearLoad linearLoad) {
                // The card holds the load for its whole lifetime and keeps datasPanel at NORTH of
                // its BorderLayout.
                super(new BorderLayout());
                this.linearLoad = linearLoad;

                ////
                // Creation of the layout panel
                //////

                JPanel datasPanel = new JPanel(new MeshLayout(6, 12));

                ////
                // --> Name panel
                //////

                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")); //LABEL
                namePanel.add(name);

                // Like the distributed name source, this one returns an empty string and ignores
                // writes when the load is null.
                this.nameField = new UndoableTextField(new UndoableTextField.TextSource() {

                    @Override
                    public String getText() {
                        if (LinearACardLayout.this.getLinearLoad() != null) {
                            return LinearACardLayout.this.getLinearLoad().getName();
                        }
                        return "";
                    }

                    @Override
                    public void setText(String text) {
                        if (LinearACardLayout.this.getLinearLoad() != null) {
                            LinearACardLayout.this.getLinearLoad().setName(text);
                        }
                    }
                }, Resource.getLabel("modification_nom_surcharge_lineaire")); //LABEL

                this.nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.nameField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));
                this.jPanel_nameField = new JPanel(new BorderLayout());
                // The panel has no size yet, so the field's preferred size is 0 by 0, and the
                // BorderLayout centre stretches it.
                this.nameField.setPreferredSize(new Dimension(this.jPanel_nameField.getWidth(), this.jPanel_nameField.getHeight()));
                this.jPanel_nameField.add(this.nameField, BorderLayout.CENTER);
                ////
                // --> X Panel
                //////

                JPanel xPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel x = GUIFactory.createLabel2(
                        Resource.getLabel("x_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("x_m_tip")); //LABEL
                xPanel.add(x);

                // The x field maps onto the load's point x and its separate entered flag, within
                // ±1E100 and using the meter formatter.
                this.xField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getPointX();
                    }

                    @Override
                    public void setValue(double value) {
                        LinearACardLayout.this.getLinearLoad().setPointX(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return LinearACardLayout.this.getLinearLoad().isPointXEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        LinearACardLayout.this.getLinearLoad().setPointXEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_x_surcharge_lineaire")); //LABEL
                this.xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.xField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                this.x_spinner_panel = new JPanel(new BorderLayout());
                this.x_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.x_spinner_panel.add(this.xField, BorderLayout.CENTER);
                this.x_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // --> Y Panel
                //////

                JPanel yPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel y = GUIFactory.createLabel2(
                        Resource.getLabel("y_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("y_m_tip")); //LABEL
                yPanel.add(y);

                // The y field mirrors the x field for the point's y and its entered flag.
                this.yField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getPointY();
                    }

                    @Override
                    public void setValue(double value) {
                        LinearACardLayout.this.getLinearLoad().setPointY(value);
                    }

                    @Override
                    public boolean isEntered() {
                        return LinearACardLayout.this.getLinearLoad().isPointYEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        LinearACardLayout.this.getLinearLoad().setPointYEntered(entered);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_y_surcharge_lineaire")); //LABEL
                // Tab order in the linear card: x, y, q, angle, spread base width, spread angle,
                // moment, then back to the name.
                this.xField.setNextComponent(this.yField);
                this.yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.yField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                this.y_spinner_panel = new JPanel(new BorderLayout());
                this.y_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.y_spinner_panel.add(this.yField, BorderLayout.CENTER);
                this.y_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // --> Q linear Load panel
                //////

                JPanel qPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The q label fills %q with the force unit string, while the distributed values
                // use the pressure unit string.
                JLabel q = GUIFactory.createLabel2(
                        Resource.getLabel("q_unite", //LABEL
                                new String[] { "%q", Project.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("q_unite_tip")); //LABEL
                qPanel.add(q);

                // q is a plain DoubleField with no entered flag, reading and writing the load's Q.
                this.qField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {

                        return LinearACardLayout.this.getLinearLoad().getQ();
                    }

                    @Override
                    public void setValue(double value) {
                        LinearACardLayout.this.getLinearLoad().setQ(value);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_q_surcharge_lineaire")); //LABEL
                this.yField.setNextComponent(this.qField);
                this.qField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.qField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));
                this.q_spinner_panel = new JPanel(new BorderLayout());
                this.q_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.q_spinner_panel.add(this.qField, BorderLayout.CENTER);
                this.q_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // --> Angle Panel
                //////

                JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel angle = GUIFactory.createLabel2(
                        Resource.getLabel("angle_degree", //LABEL
                                new String[] { "%d", Project.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_horizontale_surcharge_tip")); //LABEL
                anglePanel.add(angle);

                // The linear angle is written straight to the load, with no clamping and no border
                // notification, unlike the distributed angle.
                this.angleField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        LinearACardLayout.this.getLinearLoad().setAngle(value);
                    }
                }, -1E100, 1E100, 1.0, ANGLE_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_angle_surcharge_lineaire")); //LABEL

                this.qField.setNextComponent(this.angleField);
                this.angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.angleField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                // This angle panel is a local variable rather than a field, so
                // updateErrorBordersForAll never resets or marks it.
                JPanel angle_spinner_panel = new JPanel(new BorderLayout());
                angle_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                angle_spinner_panel.add(this.angleField, BorderLayout.CENTER);
                angle_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Results Panel
                //////
                datasPanel.add(namePanel, new MeshLayout.MeshZone(0, 0, 2, 1));
                // As in the distributed card, labels take two columns and inputs the next two,
                // while the name input spans four and the separators span all six.
                datasPanel.add(this.jPanel_nameField, new MeshLayout.MeshZone(2, 0, 4, 1));

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 1, 6, 1));

                datasPanel.add(xPanel, new MeshLayout.MeshZone(0, 2, 2, 1));
                datasPanel.add(this.x_spinner_panel, new MeshLayout.MeshZone(2, 2, 2, 1));

                datasPanel.add(yPanel, new MeshLayout.MeshZone(0, 3, 2, 1));
                datasPanel.add(this.y_spinner_panel, new MeshLayout.MeshZone(2, 3, 2, 1));

                datasPanel.add(qPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
                datasPanel.add(this.q_spinner_panel, new MeshLayout.MeshZone(2, 4, 2, 1));

                datasPanel.add(anglePanel, new MeshLayout.MeshZone(0, 5, 2, 1));
                datasPanel.add(angle_spinner_panel, new MeshLayout.MeshZone(2, 5, 2, 1));
                ////
                // ---->Linear diffusion
                //////

                JPanel diffusionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The diffusion heading spans a full row and is followed by the base width and
                // spread angle rows.
                JLabel diffusion = GUIFactory.createLabel("diffusion_surcharge_lineaire", //LABEL
                        "diffusion_surcharge_lineaire_tip"); //LABEL
                diffusionPanel.add(diffusion);

                ////
                // ---->Base Width
                //////
                JPanel spreadBaseWidthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel baseWidth = GUIFactory.createLabel2(
                        Resource.getLabel("largeur_base_diffusion_m", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("largeur_base_diffusion_m_tip")); //LABEL
                spreadBaseWidthPanel.add(baseWidth);

                // The source holds its own Timer so that a repeated negative entry can stop a fade
                // still running before it starts another.
                this.spreadBaseWidthField = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getSpreadBaseWidth();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative widths are clamped to 0, with a fading red
                        // border notifying the correction.
                        if (value < 0) {
                            // The lower bound passed to the field is 0, and setValue clamps as
                            // well. A width of -2 is stored as 0 with the same fade of 200 ms
                            // steps used for the distributed angle, while 0 and above pass through
                            // unchanged.
                            value = 0;
                            if (this.timer != null && this.timer.isRunning()) {
                                this.timer.stop();
                            }
                            this.timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (LinearACardLayout.this.spreadBaseWidth_spinner_panel != null) {
                                        DropShadowBorder errorNotificationBorder = null;
                                        errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(this.opacity);
                                        LinearACardLayout.this.spreadBaseWidth_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    if (this.opacity > 0.0f) {
                                        this.opacity -= 0.1f;
                                    } else {
                                        // The source's timer field is read; since any earlier
                                        // timer is stopped before it is replaced, this is the
                                        // running one.
                                        timer.stop();
                                        LinearACardLayout.this.spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(LinearACardLayout.this.getBackground()));
                                    }
                                }
                            });
                            // The static error border appears at once, before the first tick
                            // switches it to the fading shadow.
                            LinearACardLayout.this.spreadBaseWidth_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            this.timer.start();

                        }
                        // Only the clamped width is written to the load.
                        LinearACardLayout.this.getLinearLoad().setSpreadBaseWidth(value);
                    }
                }, 0, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_largeur_base_surcharge_lineaire")); //LABEL
                this.angleField.setNextComponent(this.spreadBaseWidthField);
                this.spreadBaseWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.spreadBaseWidthField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                this.spreadBaseWidth_spinner_panel = new JPanel(new BorderLayout());
                this.spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.spreadBaseWidth_spinner_panel.add(this.spreadBaseWidthField, BorderLayout.CENTER);
                this.spreadBaseWidth_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // ---->Spread Angle
                //////

                JPanel spreadAnglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                JLabel spreadAngle = GUIFactory.createLabel2(
                        Resource.getLabel("angle_degree", //LABEL
                                new String[] { "%d", Project.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_diffusion_unite_tip")); //LABEL
                spreadAnglePanel.add(spreadAngle);

                // The spread angle follows the same scheme as the base width. Its lower bound is
                // 0, and a negative entry such as -5 is stored as 0 with a fading red border.
                this.spreadAngleField = new DoubleField(new DoubleField.DoubleSource() {
                    Timer timer;

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getSpreadAngle();
                    }

                    @Override
                    public void setValue(double value) {
                        // Negative angles are clamped to 0, with a fading red
                        // border notifying the correction.
                        if (value < 0) {
                            value = 0;
                            if (this.timer != null && this.timer.isRunning()) {
                                this.timer.stop();
                            }
                            this.timer = new Timer(200, new ActionListener() {
                                float opacity = 1.0f;

                                @Override
                                public void actionPerformed(ActionEvent evt) {
                                    if (LinearACardLayout.this.spreadAngle_spinner_panel != null) {
                                        DropShadowBorder errorNotificationBorder = null;
                                        errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(this.opacity);
                                        LinearACardLayout.this.spreadAngle_spinner_panel.setBorder(errorNotificationBorder);
                                    }
                                    if (this.opacity > 0.0f) {
                                        this.opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        LinearACardLayout.this.spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(LinearACardLayout.this.getBackground()));
                                    }
                                }
                            });
                            // The immediate error border is set before the timer starts, just as
                            // for the base width.
                            LinearACardLayout.this.spreadAngle_spinner_panel.setBorder(ERROR_NOTIFICATION_BORDER);
                            this.timer.start();
                        }
                        // Only the clamped spread angle reaches the load.
                        LinearACardLayout.this.getLinearLoad().setSpreadAngle(value);
                    }
                }, 0, 1E100, 1.0, ANGLE_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_angle_diffusion_surcharge_lineaire")); //LABEL

                this.spreadBaseWidthField.setNextComponent(this.spreadAngleField);
                this.spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.spreadAngleField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                this.spreadAngle_spinner_panel = new JPanel(new BorderLayout());
                this.spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.spreadAngle_spinner_panel.add(this.spreadAngleField, BorderLayout.CENTER);
                this.spreadAngle_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                ////
                // --> Combining all panels together
                //////

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 6, 6, 1));

                datasPanel.add(diffusionPanel, new MeshLayout.MeshZone(0, 7, 6, 1));

                datasPanel.add(spreadBaseWidthPanel, new MeshLayout.MeshZone(0, 8, 2, 1));
                datasPanel.add(this.spreadBaseWidth_spinner_panel, new MeshLayout.MeshZone(2, 8, 2, 1));

                datasPanel.add(spreadAnglePanel, new MeshLayout.MeshZone(0, 9, 2, 1));
                datasPanel.add(this.spreadAngle_spinner_panel, new MeshLayout.MeshZone(2, 9, 2, 1));

                datasPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 10, 6, 1));
                JPanel mPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // Here %m is filled with the moment unit string, whereas the x, y and base width
                // labels fill %m with the length unit.
                JLabel m = GUIFactory.createLabel2(
                        Resource.getLabel("m_unite", //LABEL
                                new String[] { "%m", Project.getProject().getUnitSystem().getMomentUnitString() }),
                        Resource.getLabel("m_unite_tip")); //LABEL
                mPanel.add(m);

                // m is a plain DoubleField over the load's M, within ±1E100.
                this.mField = new DoubleField(new DoubleField.DoubleSource() {

                    @Override
                    public double getValue() {
                        return LinearACardLayout.this.getLinearLoad().getM();
                    }

                    @Override
                    public void setValue(double value) {
                        LinearACardLayout.this.getLinearLoad().setM(value);
                    }
                }, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER,
                        Resource.getLabel("modification_m_surcharge_lineaire")); //LABEL
                this.spreadAngleField.setNextComponent(this.mField);
                // The moment field closes the Tab cycle back to the name field. The tab's key
                // dispatcher, however, takes a plain Tab on this field first and sends focus to
                // the add button.
                this.mField.setNextComponent(this.nameField);
                this.mField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                this.mField.addFocusListener(new PropertyPanel.PaintableSelectorFocusListener(this.getLinearLoad()));

                // Like the angle panel, the moment panel is local, so updateErrorBordersForAll
                // never marks it.
                JPanel m_spinner_panel = new JPanel(new BorderLayout());
                m_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                m_spinner_panel.add(this.mField, BorderLayout.CENTER);
                m_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

                datasPanel.add(mPanel, new MeshLayout.MeshZone(0, 11, 2, 1));
                datasPanel.add(m_spinner_panel, new MeshLayout.MeshZone(2, 11, 2, 1));

                this.add(datasPanel, BorderLayout.NORTH);
                // Borders are computed at construction, so existing check failures show as soon as
                // the card appears.
                this.updateErrorBordersForAll();
            }

            /**
             * Reloads every field from the load in turn, then recomputes the error borders.
             */
            public void update() {
                // Update all the components of this panel.
                this.nameField.updateTextFromSource();
                this.xField.updateValueFromSource();
                this.yField.updateValueFromSource();
                this.qField.updateValueFromSource();
                this.angleField.updateValueFromSource();
                this.spreadAngleField.updateValueFromSource();
                this.spreadBaseWidthField.updateValueFromSource();
                this.mField.updateValueFromSource();
                this.updateErrorBordersForAll();

            }

            /**
             * Only the name, x and y panels are reset and can be marked. The q, angle, spread and
             * moment fields have no check-point mapping in this card.
             */
            private void updateErrorBordersForAll() {
                // Cleaning all the borders
                this.jPanel_nameField.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.nameField.setToolTipText(null);
                this.x_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.xField.setToolTipText(null);
                this.y_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
                this.yField.setToolTipText(null);

                // Adding borders for each check point.
                for (Checkable.CheckPoint checkPoint : this.getLinearLoad().getCheckPointsToCheck()) {
                    // Nom vide d'une charge linéique.
                    if (checkPoint.getMessage().equals(Resource.getLabel("nom_surcharge_lineaire_vide_erreur"))) {
                        // An empty name marks the name panel.
                        this.jPanel_nameField.setBorder(getNotificationBorder(checkPoint));
                        this.nameField.setToolTipText(Resource.getLabel("nom_surcharge_lineaire_vide_erreur")); //LABEL

                    }
                    // Le X de la surcharge linéique est inférieur au xmin du
                    // projet.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur"))) {
                        // An x below the project's xmin marks the x field.
                        this.x_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.xField.setToolTipText(Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur")); //LABEL
                    }
                    // Le X de la surcharge linéique est supérieur au xmax du
                    // projet.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_surcharge_linéique_superieur_xmax_erreur"))) {
                        // An x above the project's xmax marks the x field.
                        this.x_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.xField.setToolTipText(Resource.getLabel("x_surcharge_linéique_superieur_xmax_erreur")); //LABEL
                    }
                    // Le X de la surcharge linéique n'a pas été rentré.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("x_charge_lineaire_doit_etre_saisi_erreur"))) {
                        // An x never entered marks the x field.
                        this.x_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.xField.setToolTipText(Resource.getLabel("x_charge_lineaire_doit_etre_saisi_erreur")); //LABEL
                    }
                    // Le Y de la surcharge linéique n'a pas été rentré.
                    else if (checkPoint.getMessage().equals(Resource.getLabel("y_charge_lineaire_doit_etre_saisi_erreur"))) {
                        // A y never entered marks the y field.
                        this.y_spinner_panel.setBorder(getNotificationBorder(checkPoint));
                        this.yField.setToolTipText(Resource.getLabel("y_charge_lineaire_doit_etre_saisi_erreur")); //LABEL
                    }

                }

            }
        }

        /**
         * Decorates the original renderer. Its component must be a JLabel for the cast to succeed,
         * and a LinearLoad value replaces the label's text and tooltip with the load's name.
         */
        private class LinearLoadComboBoxRenderer implements ListCellRenderer {
            private ListCellRenderer renderer;

            public LinearLoadComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof LinearLoad) {
                    LinearLoad load = (LinearLoad) value;
                    label.setText(load.getName());
                    label.setToolTipText(load.getName());
                }
                return label;
            }

        }

        /**
         * Update all components.
         */
        public void update() {
            // --> Update of the combobox
            LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
            // If there is 0 pressure in project.
            if (linearLoads.length == 0) {
                // With no linear loads, the combo box and every cached card are cleared, so the
                // configure call below shows the prompt card. Otherwise setNewValues replaces the
                // items.
                this.linearLoadsComboBox.removeAllItems();
                this.cardLayoutPanel.removeAll();
            } else {
                this.linearLoadsComboBox.setNewValues(linearLoads);
            }

            this.linearLoadsComboBox.revalidate();
            // After reconfiguring from the refreshed selection, every remaining card reloads its
            // fields and borders.
            this.configureLayoutForLineardLoad((LinearLoad) this.linearLoadsComboBox.getSelectedItem2());
            for (Component component : this.cardLayoutPanel.getComponents()) {
                if (component instanceof LinearACardLayout) {
                    ((LinearACardLayout) component).update();

                }
            }
        }

    }

    /**
     * Refreshes both tabs' contents first, then rewrites the titles of tabs 0 and 1 with the same
     * count suffix the constructor uses, and repaints. For example, two linear loads give the
     * linear label followed by " (2)". setTitleAt needs both tabs to exist, which holds only when
     * the constructor added them.
     */
    @Override
    public void update() {
        this.distributedLoadTab.update();
        this.linearLoadTab.update();
        this.tabbedPane.setTitleAt(0,
                Resource.getLabel("surcharges_reparties") //LABEL
                        + (Project.getProject().getLoadCount(DistributedLoad.class) > 0 ? " (" + Project.getProject().getLoadCount(DistributedLoad.class) + ")" : ""));
        this.tabbedPane.setTitleAt(1,
                Resource.getLabel("surcharges_lineaires") //LABEL
                        + (Project.getProject().getLoadCount(LinearLoad.class) > 0 ? " (" + Project.getProject().getLoadCount(LinearLoad.class) + ")" : ""));
        this.repaint();
    }

    /**
     * Runs on each tab change that setSelectedLoad has not muted. It syncs the canvas selection
     * and the active tool with the tab just shown.
     */
    private class TabbedPaneChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Index 0 is the distributed tab. Any other index is handled as the linear tab.
            if (LoadPropertyPanel.this.tabbedPane.getSelectedIndex() == 0) {
                DistributedLoad[] distributedLoads = Project.getProject().getLoads(DistributedLoad.class);
                // With no loads of the tab's type, the general CompleteSelectionTool is chosen and
                // the canvas selection is cleared.
                if (distributedLoads.length == 0) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                } else {
                    // The tool is set to CompleteSelectionTool first, then the load is selected,
                    // and only then is the modification tool set.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // The combo box index is used directly as an index into the project's load
                        // array, so this relies on the combo box listing loads in getLoads order.
                        // An index of -1 throws ArrayIndexOutOfBoundsException, a subclass of
                        // IndexOutOfBoundsException. It is caught, the canvas selection stays as
                        // it was, and the modification tool is still set.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(distributedLoads[LoadPropertyPanel.this.distributedLoadTab.distributedLoadsComboBox.getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                        // The combobox index may be out of the loads range.
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
                }
            } else {
                // The linear branch mirrors the distributed one, using the linear combo box's
                // index and LinearLoadModificationTool.
                LinearLoad[] linearLoads = Project.getProject().getLoads(LinearLoad.class);
                if (linearLoads.length == 0) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // As above, an index of -1 or past the array's end is caught and the
                        // canvas selection is left unchanged.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(linearLoads[LoadPropertyPanel.this.linearLoadTab.linearLoadsComboBox.getSelectedIndex()]);
                    } catch (IndexOutOfBoundsException ex) {
                        // The combobox index may be out of the loads range.
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
                }
            }

        }

    }
}
