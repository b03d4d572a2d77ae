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
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.AnchorModificationTool;
import com.obtevel.gui.tool.CompleteSelectionTool;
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
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartCardLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class ReinforcementPropertyPanel extends PropertyPanel {
    /**
     * Both colours reuse the inherited object colours. The constructor paints them as 5-pixel left
     * matte strips: the project colour beside the import button and the database colour beside the
     * export button.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = ReinforcementPropertyPanel.OBJECT_PROJECT_COLOR;
    private static final Color REINFORCEMENT_DATABASE_COLOR = ReinforcementPropertyPanel.OBJECT_DATABASE_COLOR;
    /**
     * Says which source, project or database, the user last acted on. Selection changes and the
     * import, export and database-delete handlers switch it; the export handler acts only in the
     * project state.
     */
    private enum State {
        REINFORCEMENT_PROJECT_SELECTED,
        REINFORCEMENT_DATABASE_SELECTED;
    }
    /**
     * One tab of this kind serves one reinforcement type R. R's list contents, labels, empty field
     * panels, clone, database add/remove and modification tool class come from the methods the
     * constructor and handlers call.
     */
    private abstract class ReinforcementTab<R extends Reinforcement> extends JPanel {
        /**
         * Resource keys returned by createReinforcementLabels(). The code reads indices 1, 3, 5,
         * 7, 8, 9, 10, 11, 13, 14, 15 and 16, so the array needs at least 17 entries or the
         * constructor or the add handler throws ArrayIndexOutOfBoundsException.
         */
        private final String[] labels;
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
        private State currentState;
        /**
         * The layout manager behind reinforcementFieldsCardLayout. Cards are registered under the
         * decimal string of each panel's hashCode(), so showing a card needs that same string
         * built the same way.
         */
        private final SmartCardLayout smartCardLayout;
        private final JPanel reinforcementFieldsCardLayout;
        private final JPanel connectProjectPanel;
        private final JPanel connectDatabasePanel;
        /**
         * Placeholder field panels, one per source, created first in the constructor because they
         * are added as cards further down.
         */
        private final ReinforcementTab<R>.ReinforcementFields emptyProjectReinforcementFields;
        private final ReinforcementTab<R>.ReinforcementFields emptyDatabaseReinforcementFields;
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;
        private final JPanel reinforcementsFromProjectComboBoxPanel;
        private final JPanel reinforcementsFromDataBasePanel;
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * Wraps the combo box's original renderer and only replaces the text and tooltip. Layout,
         * colours and selection highlighting therefore stay those of the default renderer.
         */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer {

            private final ListCellRenderer renderer;

            public ReinforcementComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast assumes the delegate renderer returns a JLabel, as the default combo
                // renderer does; any other component would throw ClassCastException here.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Values that are not reinforcements, such as the null shown by an empty combo,
                // keep whatever text the delegate rendered.
                if (value instanceof Reinforcement) {
                    Reinforcement reinforcement = (Reinforcement) value;
                    label.setText(reinforcement.getName());
                    label.setToolTipText(reinforcement.getName());
                }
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
                        reinforcementsFromProjectComboBox.setSelectedItem2(nail);
                    } else if (reinforcement instanceof Anchor) {
                        Anchor anchor = ((Anchor) reinforcement).cloneAnchor(true);
                        anchor.setName(Anchor.generateNextAnchorName());
                        anchor.setPointY(((Anchor) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(anchor).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchor);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(anchor);
                    } else if (reinforcement instanceof Strip) {
                        Strip strip = ((Strip) reinforcement).cloneStrip(true);
                        strip.setName(Strip.generateNextStripName());
                        strip.setPointY(((Strip) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(strip).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_creee"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strip);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(strip);
                    } else if (reinforcement instanceof Strut) {
                        Strut strut = ((Strut) reinforcement).cloneStrut(true);
                        strut.setName(Strut.generateNextStrutName());
                        strut.setPointY(((Strut) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(strut).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_cree"));
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strut);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2(strut);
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
    }
}
