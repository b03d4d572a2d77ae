/*
 * Builds the main toolbar of the application: three drop-down menus (file, project, help) opened
 * from buttons, shortcut buttons, zoom controls, a tool panel that depends on the current context,
 * and calculation buttons. Each action goes through the MainFrame singleton and the current
 * Project, and most record a line in the cartouche panel's history. update() recomputes every
 * enabled state, rebuilds the recent-files submenu, refreshes the tool panel from the staging
 * panel's selected node and resizes a filler strut. The field currentTool is shared by
 * setToolsInToolPanel, ToolButton and WindowZoomButton, and each switch unloads the old tool
 * before loading the new one. The calculation actions save the project, run a TaskDialog with four
 * tasks per situation, then save again.
 */
package com.obtevel.gui;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.file.Config;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.print.PrintWizard;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.propertypanel.ResultPropertyPanel;
import com.obtevel.gui.tablemodel.AnchorTableModel;
import com.obtevel.gui.tablemodel.DistributedLoadTableModel;
import com.obtevel.gui.tablemodel.LinearLoadTableModel;
import com.obtevel.gui.tablemodel.NailTableModel;
import com.obtevel.gui.tablemodel.SoilLayerTableModel;
import com.obtevel.gui.tablemodel.StripTableModel;
import com.obtevel.gui.tablemodel.StrutTableModel;
import com.obtevel.gui.task.CalculationTask;
import com.obtevel.gui.task.DecodingResultTask;
import com.obtevel.gui.task.MovingResultFileTask;
import com.obtevel.gui.task.NullTask;
import com.obtevel.gui.task.PreparingPrintingTask;
import com.obtevel.gui.task.Task;
import com.obtevel.gui.task.TaskDialog;
import com.obtevel.gui.task.WritingInputFileTask;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.obtevel.gui.tool.WindowZoomTool;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.undo.SlopeReversalEdit;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.obtevel.gui.wizard.HistoryWizard;
import com.obtevel.gui.wizard.SummaryWizard;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.VetoException;
import com.tscommon.event.ActionListenerWithArguments;
import com.tscommon.event.PopupMenuAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.undo.UndoManager;

/**
 * This class represents the menu panel and its sub-menus.
 */
public class MenuPanel extends JPanel
{
	/**
	 * Button that drops filePopupMenu down below itself when pressed; its selected state follows
	 * the popup's visibility.
	 */
	private final JButton fileButton;
	private final JPopupMenu filePopupMenu;
		private final JMenuItem newMenuItem;
		private final JMenuItem openMenuItem;
		private final JMenuItem openExampleMenuItem;
		private final JMenu openRecentsMenu;
		private final JMenuItem revertMenuItem;
		private final JMenuItem closeMenuItem;
		private final JMenuItem saveMenuItem;
		private final JMenuItem saveAsMenuItem;
		private final JMenuItem printMenuItem;
		private final JMenuItem quitMenuItem;
	private final JButton projectButton;
	private final JPopupMenu projectPopupMenu;
		private final JMenuItem undoMenuItem;
		private final JMenuItem redoMenuItem;
		private final JMenuItem viewHistoryMenuItem;
		private final JMenuItem viewGeometryMenuItem;
		private final JMenuItem viewSoilLayersMenuItem;
		private final JMenuItem viewLoadsMenuItem;
		private final JMenuItem viewReinforcementsMenuItem;
		private final JMenuItem reverseSlopeMenuItem;
		private final JMenuItem deletePrintShotsMenuItem;
		private final JMenuItem advancedParametersMenuItem;
	private final JButton helpButton;
	private final JPopupMenu helpPopupMenu;
		private final JMenuItem helpMenuItem;
		private final JMenuItem aboutMenuItem;
	/**
	 * Time in milliseconds at which one of the three popups last became invisible. It is used
	 * together with lastOpenedMenuIndex so that pressing a button whose menu was just closed does
	 * not reopen that menu.
	 */
	private long lastTimeBecomeInvisible;
	/**
	 * Identifies the button that opened the last popup: 1 for file, 2 for project, 10 for help.
	 */
	private int lastOpenedMenuIndex;
	
	/**
	 * Horizontal strut in front of the calculation panel. update() recomputes its width from the
	 * window width so the calculation panel sits further right, and hides both when the width is
	 * negative.
	 */
	private final Box.Filler filler;
	private final JButton newButton;
	private final JButton openButton;
	private final JButton saveButton;
	private final JButton printButton;
	private final JButton undoButton;
	private final JButton redoButton;
	private final JPanel zoomPanel;
		private final JButton zoomInitButton;
		private final JButton zoomOutButton;
		private final JButton zoomInButton;
		/**
		 * Toggle button that swaps the current tool for a window-zoom tool and restores the
		 * previously loaded tool when it is deselected.
		 */
		private final WindowZoomButton windowZoomButton;
		private final JButton zoomToSelectedPaintableButton;
	/**
	 * Holds one ToolButton per tool and a 10-pixel strut per separator; setToolsInToolPanel reads
	 * these components back to learn which tools are shown.
	 */
	private final JPanel toolPanel;
		/**
		 * Keeps at most one ToolButton selected, so clicking one button deselects the previous
		 * one.
		 */
		private final ButtonGroup toolButtonGroup;
		/**
		 * Tool that is currently loaded, or null. ToolButton, WindowZoomButton and
		 * setToolsInToolPanel all change it, and each change first calls unload() on the old tool
		 * and then load() on the new one.
		 */
		private Tool currentTool;
	private final JPanel calculationPanel;
		private final JButton calculateButton;
		private final JButton calculateAllSituationsButton;
		private final JButton calculateAllStagesButton;
		private final JButton goToResultsButton;
	
	private final JToolBar toolBar;
	
	/**
	 * Shared zero-length array passed to setToolsInToolPanel to empty the tool panel.
	 */
	public final static Tool<?>[] EMPTY_TOOLS = new Tool<?>[0];
	
	/**
	 * Screen size read once when the class is loaded; two summary dialogs are made as wide as the
	 * screen minus 50 pixels.
	 */
	private final static Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
	
	/**
	 * Constructs the main menu panel of the Obtevel user interface.
	 */
	public MenuPanel()
	{
		// initialize the menu toolbar
		toolBar = new JToolBar();
		// The toolbar cannot be dragged out of the panel.
		toolBar.setFloatable(false);
		toolBar.setBackground(new Color(228, 233, 238));
		toolBar.setOpaque(false);
		add(toolBar);
		
		// initialize the file menu
		filePopupMenu = new JPopupMenu();
			// Records the closing time for the press check below, and keeps the file button
			// selected only while its popup is showing.
			filePopupMenu.addPopupMenuListener(new PopupMenuAdapter()
				{
					public void popupMenuWillBecomeInvisible(final PopupMenuEvent evt) {
						lastTimeBecomeInvisible = System.currentTimeMillis();
						fileButton.setSelected(false);
					}
					public void popupMenuWillBecomeVisible(final PopupMenuEvent evt) {
						fileButton.setSelected(true);
					}
				});
		fileButton = GUIFactory.createUnderButton(Image.getIcon("file_menu_icon.png"), "fichier", null);
		toolBar.add(fileButton);
			fileButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(final MouseEvent evt) {
					// A press on this button while its own menu is open can first hide the popup,
					// which stamps lastTimeBecomeInvisible. When the last menu was this one and it
					// closed at most 100 ms ago, the press is ignored, so a second click closes
					// the menu instead of reopening it. Example: closed at 5000 ms, press handled
					// at 5040 ms, 40 <= 100, so the method returns.
					if((lastOpenedMenuIndex==1)&&(System.currentTimeMillis()-lastTimeBecomeInvisible<=100))
						return;
					lastOpenedMenuIndex = 1;
					filePopupMenu.show(fileButton, 0, fileButton.getHeight());
				}
				public void mouseEntered(final MouseEvent evt) {
					// When another of the three menus is already open, moving the mouse onto this
					// button switches to this menu without a click, as in a menu bar.
					if(isPopupMenuOpened()&&(!filePopupMenu.isVisible())) {
						lastOpenedMenuIndex = 1;
						filePopupMenu.show(fileButton, 0, fileButton.getHeight());
					}
				}
			});
			// Shares newAction with newButton, so the menu item and the shortcut button behave the
			// same.
			newMenuItem = new JMenuItem(Resource.getLabel("nouveau_projet")+"...", Image.getIcon("new_icon.png"));
				newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
				newMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						newAction();
					}
				});
				filePopupMenu.add(newMenuItem);
			openMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet")+"...",Image.getIcon("open_icon.png"));
				openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
				openMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						openAction();
					}
				});
				filePopupMenu.add(openMenuItem);
			openExampleMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet_exemple")+"...",Image.getIcon("open_example_icon.png"));
				openExampleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
				openExampleMenuItem.setEnabled(false);
				openExampleMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
					}
				});
				filePopupMenu.add(openExampleMenuItem);
			// Left empty here; update() fills this submenu from the configuration each time it
			// runs.
			openRecentsMenu = new JMenu(Resource.getLabel("ouvrir_projet_recent"));
				openRecentsMenu.setIcon(Image.getIcon("open_recent_icon.png"));
				filePopupMenu.add(openRecentsMenu);
			revertMenuItem = new JMenuItem(Resource.getLabel("restaurer_projet"), Image.getIcon("revert_icon.png"));
				revertMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
				revertMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Reverts to the saved file. A VetoException ends the action silently, and
						// the history line is written only when the revert returned normally.
						try {
							MainFrame.getMainFrame().revertProject();
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_restaure", new String[]{"%p",Project.getProject().getFile().getName()}));
						} catch(final VetoException veto) { /* abort */ }
					}
				});
				filePopupMenu.add(revertMenuItem);
			closeMenuItem = new JMenuItem(Resource.getLabel("fermer_projet"), Image.getIcon("close_icon.png"));
				closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
				closeMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						try {
							// The name is read before closeProject so that the history line can
							// still name the project that was closed.
							final String projectName = Project.getProject().getFile().getName();
							MainFrame.getMainFrame().closeProject();
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p",projectName}));
						} catch(final VetoException veto) { /* abort */ }
					}
				});
				filePopupMenu.add(closeMenuItem);
			filePopupMenu.addSeparator();
			saveMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet"), Image.getIcon("save_icon.png"));
				saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
				saveMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						saveAction();
					}
				});
				filePopupMenu.add(saveMenuItem);
			saveAsMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet_sous")+"...", Image.getIcon("save_as_icon.png"));
				saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
				saveAsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						try {
							MainFrame.getMainFrame().saveProjectAs();
						} catch(final VetoException veto) { /* abort */ }
					}
				});
				filePopupMenu.add(saveAsMenuItem);
			filePopupMenu.addSeparator();
			printMenuItem = new JMenuItem(Resource.getLabel("imprimer_projet")+"...", Image.getIcon("print_icon.png"));
				printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
				printMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						printAction();
					}
				});
				filePopupMenu.add(printMenuItem);
			filePopupMenu.addSeparator();
			quitMenuItem = new JMenuItem(Resource.getLabel("quitter"), Image.getIcon("quit_icon.png"));
				quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
				quitMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						try {
							// Closes an open project first. A veto raised while closing skips
							// Common.exit, so the application keeps running.
							if(!Project.getProject().isNull()) {
								final String projectName = Project.getProject().getFile().getName();
								MainFrame.getMainFrame().closeProject();
								MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p",projectName}));
							}
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fermeture_obtevel"));
							Common.exit(0);
						} catch(final VetoException veto) { /* abort */ }
					}
				});
				filePopupMenu.add(quitMenuItem);
		
		// initialize the project menu
		projectPopupMenu = new JPopupMenu();
			projectPopupMenu.addPopupMenuListener(new PopupMenuAdapter()
				{
					public void popupMenuWillBecomeInvisible(final PopupMenuEvent evt) {
						lastTimeBecomeInvisible = System.currentTimeMillis();
						projectButton.setSelected(false);
					}
					public void popupMenuWillBecomeVisible(final PopupMenuEvent evt) {
						projectButton.setSelected(true);
					}
				});
		projectButton = GUIFactory.createUnderButton(Image.getIcon("project_icon.png"), "projet", null);
		toolBar.add(projectButton);
			projectButton.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(final MouseEvent evt) {
						if((lastOpenedMenuIndex==2)&&(System.currentTimeMillis()-lastTimeBecomeInvisible<=100))
							return;
						lastOpenedMenuIndex = 2;
						projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
					}
					public void mouseEntered(final MouseEvent evt) {
						if(isPopupMenuOpened()&&(!projectPopupMenu.isVisible())) {
							lastOpenedMenuIndex = 2;
							projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
						}
					}
				});
			undoMenuItem = new JMenuItem(Resource.getLabel("annuler"), Image.getIcon("undo_icon.png"));
				undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
				undoMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// The presentation name is read before undo(), because after the undo the
						// manager describes the next edit instead of the one just undone.
						final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
						MainFrame.getMainFrame().getUndoManager().undo();
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[]{"%a",Tools.convertToPretty(actionString)}));
						// Refreshes the whole frame, including this panel, so the undo and redo
						// labels and enabled states match the manager.
						MainFrame.getMainFrame().updateAll();
					}
				});
				projectPopupMenu.add(undoMenuItem);
			redoMenuItem = new JMenuItem(Resource.getLabel("refaire"), Image.getIcon("redo_icon.png"));
				redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
				redoMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Same ordering as undo: the name of the edit to redo is captured before
						// redo() moves the manager forward.
						final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
						MainFrame.getMainFrame().getUndoManager().redo();
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[]{"%a",Tools.convertToPretty(actionString)}));
						MainFrame.getMainFrame().updateAll();
					}
				});
				projectPopupMenu.add(redoMenuItem);
			viewHistoryMenuItem = new JMenuItem(Resource.getLabel("voir_historique")+"...", Image.getIcon("view_history_icon.png"));
				viewHistoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
				viewHistoryMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Constructing the wizard is the whole action; no reference is kept.
						new HistoryWizard();
					}
				});
				projectPopupMenu.add(viewHistoryMenuItem);
			projectPopupMenu.addSeparator();
			viewGeometryMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_geometrie")+"...", Image.getIcon("geometry_icon.png"));
				viewGeometryMenuItem.setEnabled(false);
				viewGeometryMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// A tab is added only for a category whose count is above zero, so with no
						// points and no segments the wizard is shown with no tabs.
						final SummaryWizard wizard = new SummaryWizard(
							Resource.getLabel("tableau_recapitulatif_geometrie"),
							new Dimension(300, 400));
						// Points are shown through NonReadOnlyDirectTableModelBridge, while
						// segments use their table model directly.
						if(Project.getProject().getPointCount()>0)
							wizard.addTab(Resource.getLabel("points")+" ("+Project.getProject().getPointCount()+")", Image.getIcon("points_icon.png"),
								new SummaryWizard.NonReadOnlyDirectTableModelBridge(
									new GeometryPropertyPanel.PointTableModel()));
						if(Project.getProject().getSegmentCount()>0)
							wizard.addTab(Resource.getLabel("segments")+" ("+Project.getProject().getSegmentCount()+")", Image.getIcon("segments_icon.png"),
								new GeometryPropertyPanel.SegmentTableModel());
						wizard.setVisible(true);
					}
				});
				projectPopupMenu.add(viewGeometryMenuItem);
			viewSoilLayersMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_couches_sol")+"...", Image.getIcon("soil_layers_icon.png"));
				viewSoilLayersMenuItem.setEnabled(false);
				viewSoilLayersMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Made as wide as the screen minus 50 pixels; on a 1920-pixel screen that
						// gives 1870.
						final SummaryWizard wizard = new SummaryWizard(
							Resource.getLabel("tableau_recapitulatif_couches_sol"),
							new Dimension(SCREEN_SIZE.width-50, 400));
						if(Project.getProject().getSoilLayerCount()>0)
							wizard.addTab(Resource.getLabel("couches_sol")+" ("+Project.getProject().getSoilLayerCount()+")", Image.getIcon("soil_layers_icon.png"),
								new SoilLayerTableModel());
						wizard.setVisible(true);
					}
				});
				projectPopupMenu.add(viewSoilLayersMenuItem);
			viewLoadsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_charges")+"...", Image.getIcon("loads_icon.png"));
				viewLoadsMenuItem.setEnabled(false);
				viewLoadsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						final SummaryWizard wizard = new SummaryWizard(
							Resource.getLabel("tableau_recapitulatif_charges"),
							new Dimension(600, 400));
						// Distributed and linear loads each get a tab only when the project holds
						// at least one load of that class; the count is also shown in the tab
						// title.
						if(Project.getProject().getLoadCount(DistributedLoad.class)>0)
							wizard.addTab(Resource.getLabel("charges_reparties")+" ("+Project.getProject().getLoadCount(DistributedLoad.class)+")",
								Image.getIcon("distributed_loads_icon.png"), new DistributedLoadTableModel());
						if(Project.getProject().getLoadCount(LinearLoad.class)>0)
							wizard.addTab(Resource.getLabel("charges_lineaires")+" ("+Project.getProject().getLoadCount(LinearLoad.class)+")",
								Image.getIcon("linear_loads_icon.png"), new LinearLoadTableModel());
						wizard.setVisible(true);
					}
				});
				projectPopupMenu.add(viewLoadsMenuItem);
			viewReinforcementsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_renforcements")+"...", Image.getIcon("reinforcements_icon.png"));
				viewReinforcementsMenuItem.setEnabled(false);
				viewReinforcementsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						final SummaryWizard wizard = new SummaryWizard(
							Resource.getLabel("tableau_recapitulatif_renforcements"),
							new Dimension(SCREEN_SIZE.width-50, 400));
						// The four reinforcement classes are checked in a fixed order (nails,
						// anchors, strips, struts), so tabs appear in that order and empty classes
						// are skipped.
						if(Project.getProject().getReinforcementCount(Nail.class)>0)
							wizard.addTab(Resource.getLabel("clous")+" ("+Project.getProject().getReinforcementCount(Nail.class)+")",
								Image.getIcon("nails_icon.png"), new NailTableModel());
						if(Project.getProject().getReinforcementCount(Anchor.class)>0)
							wizard.addTab(Resource.getLabel("tirants")+" ("+Project.getProject().getReinforcementCount(Anchor.class)+")",
								Image.getIcon("anchors_icon.png"), new AnchorTableModel());
						if(Project.getProject().getReinforcementCount(Strip.class)>0)
							wizard.addTab(Resource.getLabel("bandes")+" ("+Project.getProject().getReinforcementCount(Strip.class)+")",
								Image.getIcon("strips_icon.png"), new StripTableModel());
						if(Project.getProject().getReinforcementCount(Strut.class)>0)
							wizard.addTab(Resource.getLabel("butons")+" ("+Project.getProject().getReinforcementCount(Strut.class)+")",
								Image.getIcon("struts_icon.png"), new StrutTableModel());
						wizard.setVisible(true);
					}
				});
				projectPopupMenu.add(viewReinforcementsMenuItem);
			projectPopupMenu.addSeparator();
			reverseSlopeMenuItem = new JMenuItem(Resource.getLabel("retourner_coupe_sol"), Image.getIcon("reverse_slope_icon.png"));
				reverseSlopeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
				reverseSlopeMenuItem.setEnabled(false);
				reverseSlopeMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// do_() applies the slope reversal and returns the edit, which is then
						// registered with the undo manager so the undo item can revert it.
						MainFrame.getMainFrame().getUndoManager().addEdit(new SlopeReversalEdit().do_());
						MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("coupe_sol_retournee"));
						MainFrame.getMainFrame().updateAll();
					}
				});
				projectPopupMenu.add(reverseSlopeMenuItem);
			projectPopupMenu.addSeparator();
			deletePrintShotsMenuItem = new JMenuItem(Resource.getLabel("supprimer_cliches_impression"), Image.getIcon("delete_print_shot_icon.png"));
				deletePrintShotsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));
				deletePrintShotsMenuItem.setEnabled(false);
				deletePrintShotsMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Empties the print shot manager, then refreshes the frame.
						MainFrame.getMainFrame().getPrintShotManager().clear();
						MainFrame.getMainFrame().updateAll();
					}
				});
				projectPopupMenu.add(deletePrintShotsMenuItem);
			projectPopupMenu.addSeparator();
			advancedParametersMenuItem = new JMenuItem(Resource.getLabel("parametres_avances")+"...", Image.getIcon("advanced_properties_icon.png"));
				advancedParametersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK));
				advancedParametersMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						new AdvancedParametersWizard();
					}
				});
				projectPopupMenu.add(advancedParametersMenuItem);
		
		// initialize the help menu
		helpPopupMenu = new JPopupMenu();
			helpPopupMenu.addPopupMenuListener(new PopupMenuAdapter()
				{
					public void popupMenuWillBecomeInvisible(final PopupMenuEvent evt) {
						lastTimeBecomeInvisible = System.currentTimeMillis();
						helpButton.setSelected(false);
					}
					public void popupMenuWillBecomeVisible(final PopupMenuEvent evt) {
						helpButton.setSelected(true);
					}
				});
		helpButton = GUIFactory.createUnderButton(Image.getIcon("help_menu_icon.png"), "aide", null);
		toolBar.add(helpButton);
			helpButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(final MouseEvent evt) {
					// Same press check as the file button, with index 10 for the help menu.
					if((lastOpenedMenuIndex==10)&&(System.currentTimeMillis()-lastTimeBecomeInvisible<=100))
						return;
					lastOpenedMenuIndex = 10;
					helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
				}
				public void mouseEntered(final MouseEvent evt) {
					if(isPopupMenuOpened()&&(!helpPopupMenu.isVisible())) {
						lastOpenedMenuIndex = 10;
						helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
					}
				}
			});
			// Shown but disabled; it has no action listener.
			helpMenuItem = new JMenuItem(Resource.getLabel("aide_obtevel"));
				helpMenuItem.setEnabled(false);
				helpPopupMenu.add(helpMenuItem);
			aboutMenuItem = new JMenuItem(Resource.getLabel("a_propos_obtevel"));
				aboutMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						new AboutDialog(MainFrame.getMainFrame());
					}
				});
				helpPopupMenu.addSeparator();
				helpPopupMenu.add(aboutMenuItem);
		
		toolBar.addSeparator();
		toolBar.add(Box.createHorizontalStrut(10));
		
		// shortcut tools
		final JPanel shortcutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shortcutPanel.setOpaque(false);
		shortcutPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("raccourcis")));
		toolBar.add(shortcutPanel);
			// shortcuts to file menu items
				newButton = new JButton(Image.getIcon("new_icon.png"));
					newButton.setToolTipText(Resource.getLabel("cree_nouveau_projet")+"...");
					newButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							newAction();
						}
					});
					shortcutPanel.add(newButton);
					shortcutPanel.add(Box.createHorizontalStrut(10));
				openButton = new JButton(Image.getIcon("open_icon.png"));
					openButton.setToolTipText(Resource.getLabel("ouvre_projet_existant")+"...");
					openButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							openAction();
						}
					});
					shortcutPanel.add(openButton);
					shortcutPanel.add(Box.createHorizontalStrut(10));
				saveButton = new JButton(Image.getIcon("save_icon.png"));
					saveButton.setToolTipText(Resource.getLabel("enregistre_projet"));
					saveButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							saveAction();
						}
					});
					shortcutPanel.add(saveButton);
					shortcutPanel.add(Box.createHorizontalStrut(10));
				printButton = new JButton(Image.getIcon("print_icon.png"));
					printButton.setToolTipText(Resource.getLabel("imprime_projet")+"...");
					printButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							printAction();
						}
					});
					shortcutPanel.add(printButton);
					shortcutPanel.add(Box.createHorizontalStrut(10));
			// shortcuts to project menu items
				undoButton = new JButton(Image.getIcon("undo_icon.png"));
					undoButton.setToolTipText(Resource.getLabel("annuler"));
					// Repeats the undo menu item's steps: read the name, undo, log the history
					// line, refresh.
					undoButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
							MainFrame.getMainFrame().getUndoManager().undo();
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[]{"%a",Tools.convertToPretty(actionString)}));
							MainFrame.getMainFrame().updateAll();
						}
					});
					shortcutPanel.add(undoButton);
					shortcutPanel.add(Box.createHorizontalStrut(10));
				redoButton = new JButton(Image.getIcon("redo_icon.png"));
					redoButton.setToolTipText(Resource.getLabel("refaire"));
					// Repeats the redo menu item's steps in the same order.
					redoButton.addActionListener(new ActionListener() {
						public void actionPerformed(final ActionEvent evt) {
							final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
							MainFrame.getMainFrame().getUndoManager().redo();
							MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[]{"%a",Tools.convertToPretty(actionString)}));
							MainFrame.getMainFrame().updateAll();
						}
					});
					shortcutPanel.add(redoButton);
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.addSeparator();
		toolBar.add(Box.createHorizontalStrut(10));
		
		// tools for zoom
		zoomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		zoomPanel.setOpaque(false);
		zoomPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("zoom")));
		toolBar.add(zoomPanel);
			zoomInitButton = new JButton(Image.getIcon("zoom_init_icon.png"));
				zoomInitButton.setToolTipText(Resource.getLabel("reinitialise_zoom"));
				zoomInitButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						zoomInitAction();
					}
				});
				zoomPanel.add(zoomInitButton);
				zoomPanel.add(Box.createHorizontalStrut(10));
			zoomOutButton = new JButton(Image.getIcon("zoom_out_icon_2.png"));
				zoomOutButton.setToolTipText(Resource.getLabel("zoom_out"));
				zoomOutButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Deselecting the window zoom with doClick fires its listener, which
						// restores the previous tool before the view is scaled.
						if(windowZoomButton.isSelected())
							windowZoomButton.doClick();
						// Scales by 1/1.1, about 0.909, around the middle of the paint panel.
						// Example: on an 800x600 panel the fixed point is (400, 300).
						MainFrame.getMainFrame().getGraphicalPanel().scale(1/1.1,
							new Point(
								MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth()/2,
								MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight()/2));
					}
				});
				zoomPanel.add(zoomOutButton);
				zoomPanel.add(Box.createHorizontalStrut(10));
			zoomInButton = new JButton(Image.getIcon("zoom_in_icon_2.png"));
				zoomInButton.setToolTipText(Resource.getLabel("zoom_in"));
				zoomInButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						if(windowZoomButton.isSelected())
							windowZoomButton.doClick();
						// Scales by 1.1 around the same middle point, so two clicks give 1.21, and
						// one zoom-in followed by one zoom-out returns to the starting scale.
						MainFrame.getMainFrame().getGraphicalPanel().scale(1.1,
							new Point(
								MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth()/2,
								MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight()/2));
					}
				});
				zoomPanel.add(zoomInButton);
				zoomPanel.add(Box.createHorizontalStrut(10));
			windowZoomButton = new WindowZoomButton();
				zoomPanel.add(windowZoomButton);
			zoomPanel.add(Box.createHorizontalStrut(10));
			zoomToSelectedPaintableButton = new JButton(Image.getIcon("zoom_to_selected_paintable_icon.png"));
				zoomToSelectedPaintableButton.setToolTipText(Resource.getLabel("zoom_objet_selectionne"));
				zoomToSelectedPaintableButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						zoomToSelectedPaintableAction();
					}
				});
				zoomPanel.add(zoomToSelectedPaintableButton);
		
		// tools
		toolButtonGroup = new ButtonGroup();
		toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolPanel.setOpaque(false);
		toolPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("outils_disponibles")));
		toolPanel.setPreferredSize(new Dimension(300, 54));
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.add(toolPanel);
			// Starts with no tool, so the first setToolsInToolPanel call has nothing to unload and
			// leaves the panel empty.
			currentTool = null;
			setToolsInToolPanel(EMPTY_TOOLS);
		
		// calculation panel
		filler = (Box.Filler)Box.createHorizontalStrut(10);
		toolBar.add(filler);
		calculationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		calculationPanel.setOpaque(false);
		calculationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("calcul")));
		toolBar.add(calculationPanel);
			calculateButton = new JButton(Image.getIcon("calculate_icon.png"));
				calculateButton.setToolTipText(Resource.getLabel("calcule_situation_courante"));
				calculateButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Does nothing when no project is open, the project has no current stage,
						// or the stage has no current situation.
						if(Project.getProject().isNull())
							return;
						final Stage stage = Project.getProject().getCurrentStage();
						if(stage==null)
							return;
						final Situation situation = stage.getCurrentSituation();
						if(situation==null)
							return;
						calculateAction(situation);
					}
				});
				calculationPanel.add(calculateButton);
				calculationPanel.add(Box.createHorizontalStrut(10));
			calculateAllSituationsButton = new JButton(Image.getIcon("calculate_all_situations_icon.png"));
				calculateAllSituationsButton.setToolTipText(Resource.getLabel("calcule_toutes_situations"));
				calculateAllSituationsButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						if(Project.getProject().isNull())
							return;
						// Only a current stage is needed here, because every situation of that
						// stage is calculated.
						final Stage stage = Project.getProject().getCurrentStage();
						if(stage==null)
							return;
						calculateAllSituationsAction(stage);
					}
				});
				calculationPanel.add(calculateAllSituationsButton);
				calculationPanel.add(Box.createHorizontalStrut(10));
			calculateAllStagesButton = new JButton(Image.getIcon("calculate_all_stages_icon.png"));
				calculateAllStagesButton.setToolTipText(Resource.getLabel("calcule_toutes_phases"));
				calculateAllStagesButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						if(Project.getProject().isNull())
							return;
						// The whole project is passed, so every situation of every stage is
						// included.
						calculateAllStagesAction(Project.getProject());
					}
				});
				calculationPanel.add(calculateAllStagesButton);
				calculationPanel.add(Box.createHorizontalStrut(10));
			goToResultsButton = new JButton(Image.getIcon("results_icon.png"));
				goToResultsButton.setToolTipText(Resource.getLabel("accede_resultats"));
				goToResultsButton.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent evt) {
						// Uses the same guard chain as the calculate button before showing
						// results.
						if(Project.getProject().isNull())
							return;
						final Stage stage = Project.getProject().getCurrentStage();
						if(stage==null)
							return;
						final Situation situation = stage.getCurrentSituation();
						if(situation==null)
							return;
						goToResultsAction(situation);
					}
				});
				calculationPanel.add(goToResultsButton);
		
		// first update
		update();
	}
	
	/**
	 * Sets all specified tools in the tool panel.
	 * @param tools the specified tools
	 * @return true if the current default tool should be selected in the tool panel, false otherwise
	 */
	private synchronized boolean setToolsInToolPanel(final Tool<?>[] tools)
	{
		// Reads back the tools now shown: each ToolButton gives its tool, and any other component
		// (a strut) maps to Tool.SEPARATOR_TOOL, so the list can be compared with the requested
		// array.
		final Component[] currentToolButtons = toolPanel.getComponents();
		final Tool<?>[] currentTools = new Tool<?>[currentToolButtons.length];
		for(int i=0; i<currentTools.length; i++)
			if(currentToolButtons[i] instanceof ToolButton)
				currentTools[i] = ((ToolButton)currentToolButtons[i]).tool; // uses the field directly
			else
				currentTools[i] = Tool.SEPARATOR_TOOL;
		
		// When the lengths match and every element is equal by equals(), the panel already shows
		// this set and false is returned without touching currentTool. Example: request [A,
		// SEPARATOR, B] against the buttons A, strut, B returns false at once.
		if(tools.length==currentTools.length) {
			boolean allEqual = true;
			for(int i=0; i<tools.length; i++)
				if(!tools[i].equals(currentTools[i])) {
					allEqual = false;
					break;
				}
			if(allEqual)
				return false;
		}
		
		// the set of tools changed, updates the tool panel
		
		// unloads the current tool
		if(currentTool!=null)
			currentTool.unload();
		
		// removes the buttons from the group
		for(final Component component : toolPanel.getComponents())
			if(component instanceof ToolButton)
				toolButtonGroup.remove((ToolButton)component);
		
		// removes all the tool buttons
		toolPanel.removeAll();
		// By this point the old current tool has been unloaded and every button has been taken out
		// of the group and the panel. The loop rebuilds the panel: separators become 10-pixel
		// struts, and every other tool gets a new ToolButton added to the group.
		boolean defaultToolMustBeSelectedThen = true;
		boolean toolButtonClicked = false; // true when a tool button is clicked inside this method
		for(final Tool<?> tool : tools)
			if(tool==Tool.SEPARATOR_TOOL)
				toolPanel.add(Box.createHorizontalStrut(10));
			else
			{
				final ToolButton toolButton = new ToolButton(tool);
				toolButtonGroup.add(toolButton);
				toolPanel.add(toolButton);
				if(!toolButtonClicked) {
					// When the new list contains a tool equal to the previous current one, its
					// button is clicked so that tool stays current, and the caller is told not to
					// apply the default tool. Only the first match is used.
					if(tool.equals(currentTool)) {
						// currentTool is cleared first because the tool was already unloaded
						// above, and the click's listener would otherwise unload it a second time
						// before loading it.
						currentTool = null; // already unloaded above, so the click must not unload it again
						toolButton.doClick();
						toolButtonClicked = true;
						defaultToolMustBeSelectedThen = false;
					}
				}
			}
		
		// selects the first tool button if no tool is selected
		if((!toolButtonClicked)&&(toolPanel.getComponentCount()>0)&&(toolPanel.getComponent(0) instanceof ToolButton))
		{
			// When no previous tool was kept, the first component is clicked if it is a
			// ToolButton. A list that starts with a separator gets no selection here.
			final ToolButton toolButton = (ToolButton)toolPanel.getComponent(0);
			toolButton.doClick();
		}
		
		// there may not be any tool in the list
		if(toolPanel.getComponentCount()==0)
			currentTool = null; // no tool is current then
		
		// refreshes everything
		toolPanel.revalidate();
		((JToolBar)toolPanel.getParent()).revalidate();
		// Returns true whenever no earlier tool was reselected, even after the first button was
		// clicked. Example: old tools [Move, Zoom] with Zoom current, new tools [Select, Move]:
		// Zoom is absent, so Select is clicked and true is returned. The caller may then select
		// the node's default tool instead. An empty list leaves the panel empty and currentTool
		// null.
		return defaultToolMustBeSelectedThen;
	}
	
	/**
	 * Updates the tool panel from the selected node.
	 */
	private void updateToolsFromSelectedNode()
	{
		// With no selected node, the tool panel is emptied.
		final ObtevelNode node = MainFrame.getMainFrame().getStagingPanel().getSelectedNode();
		if(node==null)
			setToolsInToolPanel(EMPTY_TOOLS); // empty list
		else
		{
			final SmartList<Tool<?>> tools = new SmartList<Tool<?>>();
			final ToolSet toolSet = node.getToolSet();
			// Both the tools and the separator positions are asked of the tool set with the
			// current property panel, so the same node can offer different tools depending on that
			// panel.
			final Tool<?>[] toolArray = toolSet.getTools(MainFrame.getMainFrame().getPropertyPanel());
			for(final Tool<?> tool : toolArray)
				tools.add(tool);
			final int[] separatorIndices = toolSet.getSeparatorIndices(MainFrame.getMainFrame().getPropertyPanel());
			// Separators are inserted from the last index to the first, so each index keeps
			// pointing into the original tool list. Example: tools [A, B, C] and indices [1, 2]:
			// inserting at 2 gives [A, B, SEP, C], then inserting at 1 gives [A, SEP, B, SEP, C].
			for(int i=separatorIndices.length-1; i>=0; i--)
				tools.add(separatorIndices[i], Tool.SEPARATOR_TOOL);
			final boolean defaultToolMustBeSelectedThen = setToolsInToolPanel(tools.toArray(new Tool<?>[tools.size()]));
			// The default tool class is applied only when the panel changed without keeping the
			// previous tool and the set holds at least one tool. Its click replaces the
			// first-button selection made inside setToolsInToolPanel.
			if(defaultToolMustBeSelectedThen&&(toolArray.length>0))
				setSelectedTool(toolSet.getDefaultToolClass(MainFrame.getMainFrame().getPropertyPanel()));
		}
	}
	
	/**
	 * Selects the specified tool as the current tool in the tool panel (nothing happens if the specified tool type is null).
	 * @param toolClass the specified tool type
	 */
	public void setSelectedTool(final Class<? extends Tool<?>> toolClass)
	{
		// A null class leaves the selection unchanged.
		if(toolClass==null)
			return;
		
		for(final Component component : toolPanel.getComponents())
			if(component instanceof ToolButton)
			{
				final ToolButton toolButton = (ToolButton)component;
				// Matches the exact runtime class, not subclasses, and clicks only the first
				// matching button. When no button matches, nothing changes.
				if(toolButton.tool.getClass().equals(toolClass)) {
					toolButton.doClick();
					return;
				}
			}
	}
	
	/**
	 * Gets the current tool (possibly null).
	 * @return the current tool (possibly null)
	 */
	public Tool getCurrentTool()
	{
		return currentTool;
	}
	
	/**
	 * Action done from the new menu item.
	 */
	private void newAction()
	{
		// Any open project is closed first, and a veto from closing aborts the whole action. The
		// creation line is logged only when a project is open after newProject returns.
		try {
			if(!Project.getProject().isNull()) {
				final String projectName = Project.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p",projectName}));
			}
			MainFrame.getMainFrame().newProject();
			if(!Project.getProject().isNull())
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p",Project.getProject().getFile().getName()}));
		} catch(final VetoException veto) { /* abort */ }
	}
	
	/**
	 * Action done from the open menu item.
	 */
	private void openAction()
	{
		// Same sequence as newAction, but opens an existing project through openProject.
		try {
			if(!Project.getProject().isNull()) {
				final String projectName = Project.getProject().getFile().getName();
				MainFrame.getMainFrame().closeProject();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p",projectName}));
			}
			MainFrame.getMainFrame().openProject();
			if(!Project.getProject().isNull())
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p",Project.getProject().getFile().getName()}));
		} catch(final VetoException veto) { /* abort */ }
	}
	
	/**
	 * Action done from the save menu item.
	 */
	private void saveAction()
	{
		// The wait cursor surrounds the save. On an IOException an error dialog shows the file's
		// absolute path and the exception text, and the wait cursor is turned off on that path as
		// well.
		try {
			MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p",Project.getProject().getFile().getName()}));
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+Project.getProject().getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
		}
	}
	
	/**
	 * Action done from the print menu item.
	 */
	private void printAction()
	{
		// The wait cursor stays on while the printing data is prepared. Any Throwable is logged
		// through the common logger after the cursor is restored.
		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
		try {
			final PreparingPrintingTask task = new PreparingPrintingTask(Project.getProject());
			// The task's print items are read right after the dialog is constructed. When
			// getDataPrintItems returns null, no print wizard is opened.
			new TaskDialog(false, false, task);
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			if(task.getDataPrintItems()!=null)
				new PrintWizard(task.getDataPrintItems(), task.getResultsPrintItems());
		} catch(final Throwable t) {
			MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			Common.getLogger().error(t, MainFrame.getMainFrame());
		}
	}
	
	/**
	 * Method called when the zoom default button is pressed.
	 */
	public void zoomInitAction()
	{
		// Ends any window zoom first, so the previous tool is restored before the graphical panel
		// is updated with true.
		if(windowZoomButton.isSelected())
			windowZoomButton.doClick();
		MainFrame.getMainFrame().getGraphicalPanel().update(true);
	}
	
	/**
	 * Method called when the zoom to selected paintable button is pressed.
	 */
	public void zoomToSelectedPaintableAction()
	{
		if(windowZoomButton.isSelected())
			windowZoomButton.doClick();
		// Without a selected paintable this does nothing except end the window zoom.
		final Paintable paintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if(paintable==null)
			return;
		// The paintable's bounds are computed with graphical rules built from the panel's affine
		// transform and the paint panel's size, and the view is then zoomed to those bounds.
		MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(paintable.getGraphicalBounds(GraphicalPanel.constructGraphicalRules(
			MainFrame.getMainFrame().getGraphicalPanel().getAffineTransform(),
			MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize(),
			paintable, null)), false);
	}
	
	/**
	 * Calculates the given situation.
	 * @param situation - the given situation
	 */
	public static void calculateAction(final Situation situation)
	{
		try {
			// The project is saved before the calculation. When that save fails, an error dialog
			// is shown and the method returns before any task runs.
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p",Project.getProject().getFile().getName()}));
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+Project.getProject().getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// Four tasks run in order for the situation: write the input file, calculate, decode
			// the results with true, and move the result files. An exception is logged and
			// execution continues to the second save.
			new TaskDialog(false, true,
				new WritingInputFileTask(Project.getProject(), situation),
				new CalculationTask(Project.getProject(), situation),
				new DecodingResultTask(Project.getProject(), situation, true),
				new MovingResultFileTask(Project.getProject(), situation));
		} catch(final Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
		try {
			// The project is saved again after the tasks, even when the task dialog threw. A
			// failure here only shows the error dialog.
			MainFrame.getMainFrame().saveProject();
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+Project.getProject().getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Calculates the situations of the given stage.
	 * @param stage - the given stage
	 */
	public static void calculateAllSituationsAction(final Stage stage)
	{
		try {
			// Same save-first rule as calculateAction: a failed save returns before any task is
			// built.
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p",Project.getProject().getFile().getName()}));
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+Project.getProject().getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// Four slots are reserved per situation, and situation i owns indices 4*i to 4*i+3.
			// Example: 3 situations give 12 tasks, and situation 1 uses slots 4 to 7.
			final Task[] tasks = new Task[stage.getSituationCount()*4];
			// When the configuration asks not to recalculate and the result files already exist,
			// the slots are filled with NullTasks. Results are decoded only if they are not loaded
			// yet, and then with false instead of true. Keeping four tasks per situation keeps the
			// slot layout the same.
			for(int i=0; i<stage.getSituationCount(); i++)
				if(Config.getConfig().isDoNotRecalculateWhenAlreadyCalculated()&&
					stage.getSituation(i).areResultFilesExisting(Project.getProject()))
				{
					tasks[4*i+0] = new NullTask(true); // writing input file not needed
					tasks[4*i+1] = new NullTask(); // calculation not needed: result files already exist
					tasks[4*i+2] =
						stage.getSituation(i).areResultsLoaded()?
						new NullTask(): // result decoding not needed: results already loaded
						new DecodingResultTask(Project.getProject(), stage.getSituation(i), false);
					tasks[4*i+3] = new NullTask(); // result file moving not needed
				}
				else
				{
					// Otherwise the full four-step chain is used, the same as in calculateAction.
					tasks[4*i+0] = new WritingInputFileTask(Project.getProject(), stage.getSituation(i));
					tasks[4*i+1] = new CalculationTask(Project.getProject(), stage.getSituation(i));
					tasks[4*i+2] = new DecodingResultTask(Project.getProject(), stage.getSituation(i), true);
					tasks[4*i+3] = new MovingResultFileTask(Project.getProject(), stage.getSituation(i));
				}
			// Unlike the single-situation action, this dialog is created with true as its first
			// argument.
			new TaskDialog(true, true, tasks);
		} catch(final Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
		try {
			MainFrame.getMainFrame().saveProject();
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+Project.getProject().getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Calculates all the situations of all the stages in the given project.
	 * @param project - the given project
	 */
	public static void calculateAllStagesAction(final Project project)
	{
		try {
			// The history line and error dialog use the project argument rather than
			// Project.getProject().
			MainFrame.getMainFrame().saveProject();
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p",project.getFile().getName()}));
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+project.getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			// A growing list replaces the fixed array because the total number of situations is
			// spread over several stages. Tasks are added stage by stage, then situation by
			// situation, four at a time.
			final SmartList<Task> tasks = new SmartList<Task>();
			// The skip rule is the same as in calculateAllSituationsAction: existing result files
			// and the configuration flag turn the chain into NullTasks, with decoding only if
			// results are not loaded.
			for(final Stage stage : project.getStages())
				for(final Situation situation : stage.getSituations())
					if(Config.getConfig().isDoNotRecalculateWhenAlreadyCalculated()&&
						situation.areResultFilesExisting(Project.getProject()))
					{
						tasks.add(new NullTask(true)); // writing input file not needed
						tasks.add(new NullTask()); // calculation not needed: result files already exist
						tasks.add(
							situation.areResultsLoaded()?
							new NullTask(): // result decoding not needed: results already loaded
							new DecodingResultTask(project, situation, false));
						tasks.add(new NullTask()); // result file moving not needed
					}
					else
					{
						tasks.add(new WritingInputFileTask(project, situation));
						tasks.add(new CalculationTask(project, situation));
						tasks.add(new DecodingResultTask(project, situation, true));
						tasks.add(new MovingResultFileTask(project, situation));
					}
			// The list is converted to an array in insertion order for the dialog.
			new TaskDialog(true, true, tasks.toArray(new Task[tasks.size()]));
		} catch(final Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
		try {
			// The project is saved after the run even if building or running the tasks threw.
			MainFrame.getMainFrame().saveProject();
		} catch(final IOException ioe) {
			JOptionPane.showMessageDialog(
				MainFrame.getMainFrame(),
				Resource.getLabel("fichier_impossible_ecrire")+" : "+project.getFile().getAbsolutePath()+"\n\n"+ioe.toString(),
				Resource.getLabel("erreur"),
				JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Displays the results of the calculation of the given situation.
	 * @param situation - the given situation
	 */
	public static void goToResultsAction(final Situation situation)
	{
		try {
			// Decodes the results first when result files exist but are not loaded yet.
			if((!situation.areResultsLoaded())&&
				situation.areResultFilesExisting(Project.getProject()))
				new TaskDialog(false, false,
					new DecodingResultTask(Project.getProject(), situation, false));
			// The result panel type depends on the class of the first failure surface and, for
			// circles and polylines, on whether the method is PERTURBATIONS. The index passed is
			// the critical surface's position plus one. Example: a critical surface at index 2
			// gives 3. With no surfaces, or a first surface of another class, the property panel
			// is left unchanged.
			if(situation.getFailureSurfacesCount()>0)
				if(situation.getFailureSurface(0) instanceof FailureCircle)
					if(situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
						MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation, Tools.indexOf(situation.getFailureSurfaces(), situation.getCriticalFailureSurface())+1));
					else
						MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation, Tools.indexOf(situation.getFailureSurfaces(), situation.getCriticalFailureSurface())+1));
				else if(situation.getFailureSurface(0) instanceof FailurePolyline)
					if(situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
						MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation, Tools.indexOf(situation.getFailureSurfaces(), situation.getCriticalFailureSurface())+1));
					else
						MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation, Tools.indexOf(situation.getFailureSurfaces(), situation.getCriticalFailureSurface())+1));
				else if(situation.getFailureSurface(0) instanceof LogarithmicFailureSpiral)
					MainFrame.getMainFrame().setPropertyPanel(new ResultPropertyPanel(ResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRALS, situation, Tools.indexOf(situation.getFailureSurfaces(), situation.getCriticalFailureSurface())+1));
		} catch(final Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
	}
	
	/**
	 * Updates the main menu.
	 */
	public void update()
	{
		// The no-argument form always recomputes the tool set from the selected node.
		update(true);
	}
	
	/**
	 * Updates the main menu.
	 * @param updateTools true to update the available tools (recomputation of the proper tool set from the selected node),
	 * false to keep the available tools as is (but the menu components are still updated)
	 */
	public synchronized void update(boolean updateTools)
	{
		// recent file menu
		openRecentsMenu.removeAll();
		// Recent files are listed from the highest index down to 0. Example: a count of 3 adds
		// indices 2, 1, 0. A file missing on disk is still listed and clickable, with its path
		// struck through in HTML.
		for(int i=Config.getConfig().getRecentProjectFilesCount()-1; i>=0; i--)
		{
			final File recentProjectFile = Config.getConfig().getRecentProjectFile(i);
			final JMenuItem menuItem;
			if(recentProjectFile.exists())
				menuItem = new JMenuItem(recentProjectFile.getAbsolutePath());
			else
				menuItem = new JMenuItem("<html><strike>"+recentProjectFile.getAbsolutePath()+"</strike></html>");
			// The file travels with the listener as argument 0. Clicking closes the open project
			// (a veto aborts), opens that file and logs the opening.
			menuItem.addActionListener(new ActionListenerWithArguments(recentProjectFile)
				{
					public void actionPerformed(final ActionEvent evt)
					{
						try {
							if(!Project.getProject().isNull()) {
								final String projectName = Project.getProject().getFile().getName();
								MainFrame.getMainFrame().closeProject();
								MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p",projectName}));
							}
							MainFrame.getMainFrame().openProject((File)getArgument(0));
							if(!Project.getProject().isNull())
								MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p",Project.getProject().getFile().getName()}));
						} catch(final VetoException veto) { /* abort */ }
					}
				});
			openRecentsMenu.add(menuItem);
		}
		// With no recent files, a single disabled placeholder item is added so the submenu is not
		// empty.
		if(Config.getConfig().getRecentProjectFilesCount()==0) {
			final JMenuItem menuBarItem = new JMenuItem(Resource.getLabel("pas_fichier_recent"));
			menuBarItem.setEnabled(false);
			openRecentsMenu.add(menuBarItem);
		}
		
		// file menu
		revertMenuItem.setEnabled(!Project.getProject().isNull()&&Project.getProject().isModified()&&Project.getProject().getFile().exists());
		closeMenuItem.setEnabled(!Project.getProject().isNull());
		saveMenuItem.setEnabled(!Project.getProject().isNull()&&Project.getProject().isModified());
		saveButton.setEnabled(!Project.getProject().isNull()&&Project.getProject().isModified());
		saveAsMenuItem.setEnabled(!Project.getProject().isNull());
		printMenuItem.setEnabled(!Project.getProject().isNull());
		printButton.setEnabled(!Project.getProject().isNull());
		
		// project menu
		if(MainFrame.isMainFrameInitialized())
		{
			final UndoManager undoManager = MainFrame.getMainFrame().getUndoManager();
			undoMenuItem.setEnabled(!Project.getProject().isNull()&&undoManager.canUndo());
			undoButton.setEnabled(!Project.getProject().isNull()&&undoManager.canUndo());
			redoMenuItem.setEnabled(!Project.getProject().isNull()&&undoManager.canRedo());
			redoButton.setEnabled(!Project.getProject().isNull()&&undoManager.canRedo());
			// When an undo is available, the label and tooltip show the edit's name through
			// Tools.convertToPretty inside HTML; otherwise they show the plain label.
			if(undoManager.canUndo())
			{
				final String text = "<html>"+Resource.getLabel("annuler")+" : "+Tools.convertToPretty(undoManager.getUndoPresentationName())+"</html>";
				undoMenuItem.setText(text);
				undoButton.setToolTipText(text);
			}
			else
			{
				final String text = Resource.getLabel("annuler");
				undoMenuItem.setText(text);
				undoButton.setToolTipText(text);
			}
			if(undoManager.canRedo())
			{
				final String text = "<html>"+Resource.getLabel("refaire")+" : "+Tools.convertToPretty(undoManager.getRedoPresentationName())+"</html>";
				redoMenuItem.setText(text);
				redoButton.setToolTipText(text);
			}
			else
			{
				final String text = Resource.getLabel("refaire");
				redoMenuItem.setText(text);
				redoButton.setToolTipText(text);
			}
		}
		else
		{
			undoMenuItem.setEnabled(false);
			undoButton.setEnabled(false);
			redoMenuItem.setEnabled(false);
			redoButton.setEnabled(false);
		}
		// The history view, summaries, slope reversal and print-shot deletion are enabled whenever
		// a project is open.
		viewHistoryMenuItem.setEnabled(!Project.getProject().isNull());
		viewGeometryMenuItem.setEnabled(!Project.getProject().isNull());
		viewSoilLayersMenuItem.setEnabled(!Project.getProject().isNull());
		viewLoadsMenuItem.setEnabled(!Project.getProject().isNull());
		viewReinforcementsMenuItem.setEnabled(!Project.getProject().isNull());
		reverseSlopeMenuItem.setEnabled(!Project.getProject().isNull());
		deletePrintShotsMenuItem.setEnabled(!Project.getProject().isNull());
		
		// help menu (nothing to do, the components don't change)
		
		// calculation panel
		if(!Project.getProject().isNull())
		{
			final Stage currentStage = Project.getProject().getCurrentStage();
			if(currentStage!=null)
			{
				final Situation currentSituation = currentStage.getCurrentSituation();
				if(currentSituation!=null)
				{
					// Calculate needs a current situation that is valid for calculation. The
					// results button needs result files on disk or results already loaded.
					calculateButton.setEnabled(currentSituation.isValidForCalculation());
					goToResultsButton.setEnabled(currentSituation.areResultFilesExisting(Project.getProject())||currentSituation.areResultsLoaded());
				}
				else
				{
					calculateButton.setEnabled(false);
					goToResultsButton.setEnabled(false);
				}
				// Calculating all situations needs at least one situation in the current stage,
				// and every one of them must be valid. Example: 3 situations with the second
				// invalid disables the button.
				boolean situationsValidForCalculation = true;
				for(final Situation situation : currentStage.getSituations())
					if(!situation.isValidForCalculation()) {
						situationsValidForCalculation = false;
						break;
					}
				if(currentStage.getSituationCount()==0)
					situationsValidForCalculation = false;
				calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
			}
			else
			{
				calculateButton.setEnabled(false);
				calculateAllSituationsButton.setEnabled(false);
				goToResultsButton.setEnabled(false);
			}
			// Calculating all stages needs at least one stage, and no situation in any stage may
			// be invalid. The break leaves only the inner loop, but the flag stays false once set.
			boolean situationsValidForCalculation = true;
			for(final Stage stage : Project.getProject().getStages())
				for(final Situation situation : stage.getSituations())
					if(!situation.isValidForCalculation()) {
						situationsValidForCalculation = false;
						break;
					}
			if(Project.getProject().getStageCount()==0)
				situationsValidForCalculation = false;
			calculateAllStagesButton.setEnabled(situationsValidForCalculation);
		}
		else
		{
			calculateButton.setEnabled(false);
			calculateAllSituationsButton.setEnabled(false);
			calculateAllStagesButton.setEnabled(false);
			goToResultsButton.setEnabled(false);
		}
		
		// No project empties the tool panel. Otherwise the tools are rebuilt from the selected
		// node only when updateTools is true.
		if(Project.getProject().isNull())
			setToolsInToolPanel(EMPTY_TOOLS);
		else
			if(updateTools)
				updateToolsFromSelectedNode();
		
		zoomInitButton.setEnabled(!Project.getProject().isNull());
		zoomInButton.setEnabled(!Project.getProject().isNull());
		zoomOutButton.setEnabled(!Project.getProject().isNull());
		windowZoomButton.setEnabled(!Project.getProject().isNull());
		// Zoom to selection needs a selected paintable. The graphical panel is reached only when a
		// project is open, because && stops at the first false operand.
		zoomToSelectedPaintableButton.setEnabled(!Project.getProject().isNull()&&(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()!=null));
		// Uses setSelected(false), which does not fire the action listener, so the previous tool
		// is not reloaded when the project is gone.
		if(Project.getProject().isNull())
			if(windowZoomButton.isSelected())
				windowZoomButton.setSelected(false);
		
		// The filler width is the window width minus the space of the other components, further
		// reduced by 6 on the two named OS versions. Example: a 1400-pixel window gives 268, or
		// 262 there. With no window yet the width is 0. A negative width, for example 1100 - 1132
		// = -32, hides the filler and the calculation panel.
		Window window = SwingUtilities.getWindowAncestor(MenuPanel.this);
		int fillerWidth;
		if(window==null)
			fillerWidth = 0;
		else
			fillerWidth = window.getWidth()-1132; // hardcoded width taken by the other toolbar components
		if(System.getProperty("os.name").contains("Windows 7")||System.getProperty("os.name").contains("Windows 8"))
			fillerWidth = fillerWidth-6;
		// The minimum and preferred widths are fillerWidth, and the maximum height is unbounded.
		filler.changeShape(new Dimension(fillerWidth, 0), new Dimension(fillerWidth, 0), new Dimension(fillerWidth, Short.MAX_VALUE));
		filler.setVisible(fillerWidth>=0);
		calculationPanel.setVisible(fillerWidth>=0);
		// Revalidating the toolbar and the panel applies the new filler shape and visibility.
		toolBar.revalidate();
		revalidate();
		repaint();
	}
	
	/**
	 * Checks if the file menu has the focus or not.
	 * @return true if the file menu has the focus, false otherwise
	 */
	public boolean isFileMenuFocusOwner()
	{
		return fileButton.isFocusOwner();
	}
	
	/**
	 * Checks if there is a popup menu opened (at least one, file, project or help) in the main menu panel.
	 * @return true if there is a popup menu opened (at least one, file, project or help) in the main menu panel
	 */
	private boolean isPopupMenuOpened()
	{
		// Used by the buttons' mouseEntered handlers to decide whether hovering should switch
		// menus.
		return filePopupMenu.isVisible()||projectPopupMenu.isVisible()||helpPopupMenu.isVisible();
	}
	
	/**
	 * Gets the popup menus displayed by the file, project and help buttons.
	 * @return the popup menus displayed by the file, project and help buttons
	 */
	public JPopupMenu[] getPopupMenus()
	{
		// Returns a new array on each call, holding the same three popups in file, project, help
		// order.
		return new JPopupMenu[]{filePopupMenu, projectPopupMenu, helpPopupMenu};
	}
	
	/**
	 * Disables the window zoom tool if selected, which selects the previous tool again.
	 * @return true if the tool was originally set to be the window zoom tool, false otherwise
	 */
	public boolean disableWindowZoomIfSelected()
	{
		// doClick fires the listener, which unloads the zoom tool and reloads the previous tool.
		// Returning true tells the caller that a window zoom was interrupted.
		if(windowZoomButton.isSelected()) {
			windowZoomButton.doClick();
			return true;
		} else
			return false;
	}
	
	/**
	 * Default method handling zoom to selected paintable (if enabled).
	 */
	public void doZoomToSelectedPaintable()
	{
		// Going through the button means a disabled state (no project or no selection) also blocks
		// this shortcut, and the same action runs.
		if(zoomToSelectedPaintableButton.isEnabled())
			zoomToSelectedPaintableButton.doClick();
	}
	
	/**
	 * Checks if the menu panel has selectable tools.
	 * @return true if the menu panel has selectable tools, false otherwise
	 */
	public boolean hasTools()
	{
		// Counts struts too, so a panel holding only separators still reports true.
		return toolPanel.getComponentCount()>0;
	}
	
	/**
	 * Checks if the first tool button is selected like a toggle button.
	 * @return true if the first tool button is selected like a toggle button, false otherwise
	 */
	public boolean isFirstToolSelected()
	{
		// Expects the first component to be a ToolButton; an empty panel, or one starting with a
		// strut, makes the cast or getComponent fail.
		return ((ToolButton)toolPanel.getComponent(0)).isSelected();
	}
	
	/**
	 * Selects the first tool button like a toggle button.
	 */
	public void selectFirstTool()
	{
		((ToolButton)toolPanel.getComponent(0)).doClick();
	}
	
	/**
	 * Toggle button bound to one tool; selecting it makes that tool the current one.
	 */
	private class ToolButton extends JToggleButton
	{
		/**
		 * Read directly by setToolsInToolPanel and setSelectedTool to compare and match tools.
		 */
		private final Tool<?> tool;
		
		private ToolButton(final Tool<?> tool)
		{
			super(tool.getIcon());
			this.tool = tool;
			setToolTipText(tool.getTooltip());
			addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					// Clicks that leave the button deselected do nothing, so only a selection
					// loads the tool.
					if(!isSelected())
						return;
					// Clears the window zoom toggle without firing its listener, so its saved
					// previous tool is not restored.
					windowZoomButton.setSelected(false);
					// The old tool is unloaded before the new one becomes current and is loaded.
					if(currentTool!=null)
						currentTool.unload();
					currentTool = tool;
					Common.getLogger().debug("Chargement de l'outil "+currentTool.getClass().getSimpleName());
					currentTool.load();
					// A selected paintable that the new tool says should not stay selected is
					// cleared. Otherwise the same paintable is set again.
					if((MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable()!=null)&&
						(!currentTool.shouldRemainSelected(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())))
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					else
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable());
					// The cursor is changed only when the mouse is over the paint panel. The
					// custom cursor comes from the tool's cursor image at the mouse point and its
					// real coordinates, with the standard hot spot.
					final Point mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
					if(mousePosition!=null)
					{
						// update the cursor in the central part of the graphical panel if the mouse is on it
						MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
						if(MainFrame.isMainFrameInitialized())
							MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(
								currentTool.getCursorImage(
										new Tool.ComboPoint(
												mousePosition,
												MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(
														mousePosition)),
										MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
										GraphicalPanel.constructGraphicalRules(MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform(),
												getSize(),
												MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
												mousePosition)),
								MainFrame.STANDARD_HOT_SPOT_POINT, null));
						repaint();
					}
				}
			});
		}
	}
	
	/**
	 * Toggle that switches temporarily to a window-zoom tool and, when released, restores the tool
	 * that was current before.
	 */
	private class WindowZoomButton extends JToggleButton
	{
		/**
		 * This button's own WindowZoomTool instance, loaded each time the button is selected.
		 */
		private final WindowZoomTool tool;
		/**
		 * Tool that was current when the window zoom was selected; it is reloaded when the button
		 * is deselected.
		 */
		private Tool previousTool;
		
		private WindowZoomButton()
		{
			super(new WindowZoomTool().getIcon());
			tool = new WindowZoomTool();
			setToolTipText(tool.getTooltip());
			previousTool = null;
			addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					// Deselection: the zoom tool is unloaded and the stored previous tool becomes
					// current again and is loaded.
					if(!isSelected())
					{
						if(currentTool!=null)
							currentTool.unload();
						currentTool = previousTool;
						Common.getLogger().debug("Chargement de l'outil "+currentTool.getClass().getSimpleName());
						currentTool.load();
						// The cursor is refreshed the same way as in ToolButton, only when the
						// mouse is over the paint panel.
						final Point mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						if(mousePosition!=null)
						{
							// update the cursor in the central part of the graphical panel if the mouse is on it
							MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
							if(MainFrame.isMainFrameInitialized())
								MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(
									currentTool.getCursorImage(
										new Tool.ComboPoint(
												mousePosition,
												MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(
														mousePosition)),
										MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
										GraphicalPanel.constructGraphicalRules(MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform(),
												getSize(),
												MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
												mousePosition)),
									MainFrame.STANDARD_HOT_SPOT_POINT, null));
							repaint();
						}
					}
					else
					{
						// Selection: the current tool is unloaded and remembered, then the zoom
						// tool becomes current and is loaded.
						if(currentTool!=null)
							currentTool.unload();
						previousTool = currentTool;
						currentTool = tool;
						Common.getLogger().debug("Chargement de l'outil "+currentTool.getClass().getSimpleName());
						currentTool.load();
						// After switching to the zoom tool, the paint panel cursor is rebuilt from
						// its cursor image when the mouse is over the panel.
						final Point mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						if(mousePosition!=null)
						{
							// update the cursor in the central part of the graphical panel if the mouse is on it
							MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();
							if(MainFrame.isMainFrameInitialized())
								MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(
									currentTool.getCursorImage(
										new Tool.ComboPoint(
												mousePosition,
												MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(
														mousePosition)),
										MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
										GraphicalPanel.constructGraphicalRules(MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform(),
												getSize(),
												MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable(),
												mousePosition)),
									MainFrame.STANDARD_HOT_SPOT_POINT, null));
							repaint();
						}
					}
				}
			});
		}
	}
}
