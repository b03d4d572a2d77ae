/*
 * Opens dialogs from the project menu, a soil layer panel and the geometry tree node, then checks
 * what their buttons change: the project, the config, the undo history or a written file. Each
 * test builds its own project in a fresh temporary directory through the project helper, which
 * also clears the undo history and adds the named layers as edits. Buttons that open a modal
 * window are clicked with invokeLater, and the window is found by polling. Controls inside a
 * dialog are used in a single invokeAndWait block.
 */
package com.obtevel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Checkable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.file.Config;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.obtevel.gui.tree.GeometryNode;
import com.obtevel.gui.tree.ProjectNode;
import com.obtevel.gui.undo.SoilLayerAdditionEdit;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.obtevel.gui.wizard.HistoryWizard;
import com.obtevel.gui.wizard.SummaryWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Tools;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class MenuDialogTest {

	/**
	 * Depth-first search for the first component of the type that the predicate accepts, or null.
	 */
	private static <C extends Component> C find(Container container, Class<C> type, Predicate<C> wanted) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && wanted.test(type.cast(child))) {
				return type.cast(child);
			}
			C found = child instanceof Container ? find((Container) child, type, wanted) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AbstractButton button(Container container, String labelKey) {
		return find(container, AbstractButton.class, b -> Resource.getLabel(labelKey).equals(b.getText()));
	}

	/** Waits for a visible window that the predicate accepts. */
	private static Window shown(Predicate<Window> wanted) throws InterruptedException {
		// Polls about 10 seconds, 200 times at 50 ms, and returns null when no visible window
		// matches.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && wanted.test(window)) {
					return window;
				}
			}
		}
		return null;
	}

	/**
	 * Looks only at the direct items of each popup menu of the menu panel, so an item nested in a
	 * submenu is not found.
	 */
	private static JMenuItem menuItem(String text) {
		for (JPopupMenu popupMenu : MainFrame.getMainFrame().getMenuPanel().getPopupMenus()) {
			for (MenuElement element : popupMenu.getSubElements()) {
				if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
					return (JMenuItem) element;
				}
			}
		}
		return null;
	}

	/** Clicks the button on the event thread without waiting, as a modal dialog may block it, and returns the window it shows. */
	private static Window open(AbstractButton button, Class<? extends Window> type) throws Exception {
		SwingUtilities.invokeLater(button::doClick);
		return shown(type::isInstance);
	}

	private static Project project(String name, String... soilLayers) throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File(Files.createTempDirectory("menu").toFile(), name));
		Project.setProject(project);
		SwingUtilities.invokeAndWait(() -> {
			// The history is cleared before the layers are added, so the history dialog sees only
			// this test's edits.
			MainFrame.getMainFrame().getUndoManager().discardAllEdits();
			for (String soilLayer : soilLayers) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(new SoilLayer(soilLayer)).do_());
			}
			MainFrame.getMainFrame().updateAll();
		});
		return project;
	}

	/** Advanced parameters from the project menu: a grid size typed then Ok is in the project, a text that is no number is refused, a general box goes to the config. */
	@Test
	public void advancedParametersWizardWritesTheProjectAndTheConfig() throws Exception {
		Project project = project("parametres.t5p");
		// The general flag is saved here and written back after the dialog, so the config is left
		// as it was.
		boolean forceAFifth = Config.getConfig().isForceAFifth();
		Window dialog = open(menuItem(Resource.getLabel("parametres_avances") + "..."), AdvancedParametersWizard.class);
		SwingUtilities.invokeAndWait(() -> {
			// The first DoubleField in the dialog is the grid size.
			DoubleField gridSize = find(dialog, DoubleField.class, f -> true);
			// The value is formatted with the program's own decimal formatter, so the text parses
			// whatever the decimal separator is. Posting the action event commits it.
			gridSize.setText(GUIFactory.DECIMAL_FORMATTER_000.getFormat().format(2.5));
			gridSize.postActionEvent();
			gridSize.setText("abc");
			gridSize.postActionEvent();
			// "abc" is refused, so the grid size stays at 2.5.
			assertEquals(2.5, project.getGridSize(), 1e-9);
			find(dialog, JCheckBox.class, b -> Resource.getLabel("forcer_cinquieme").equals(b.getText())).doClick();
			button(dialog, "ok").doClick();
		});
		assertFalse(dialog.isVisible());
		boolean changed = Config.getConfig().isForceAFifth();
		// The flag is restored before the asserts, so a failing assert does not leave the config
		// changed.
		Config.getConfig().setForceAFifth(forceAFifth);
		assertEquals(2.5, project.getGridSize(), 1e-9);
		assertEquals(!forceAFifth, changed);
	}

	/** The history from the project menu lists the initial state then each edit; Ok on a row undoes back to it. */
	@Test
	public void historyWizardListsTheEditsAndGoesBackToOne() throws Exception {
		Project project = project("historique.t5p", "Argile", "Sable");
		Window dialog = open(menuItem(Resource.getLabel("voir_historique") + "..."), HistoryWizard.class);
		SwingUtilities.invokeAndWait(() -> {
			JList<?> list = find(dialog, JList.class, l -> true);
			// Three rows: the initial state, then the two layer additions. The newest row, index
			// 2, is selected.
			assertEquals(3, list.getModel().getSize());
			assertEquals(2, list.getSelectedIndex());
			assertEquals(Resource.getLabel("etat_initial"), ((JLabel) list.getCellRenderer().getListCellRendererComponent((JList) list, null, 0, false, false)).getText());
			assertTrue(list.getModel().getElementAt(2).toString().endsWith(Tools.convertToPretty(Resource.getLabel("ajouter_couche_sol", new String[] {"%s", "Sable"}))));
			// Choosing row 1 and Ok undoes back to the state just after "Argile" was added,
			// leaving one layer.
			list.setSelectedIndex(1);
			button(dialog, "ok").doClick();
		});
		assertFalse(dialog.isVisible());
		assertEquals(1, project.getSoilLayerCount());
		assertEquals("Argile", project.getSoilLayer(0).getName());
	}

	/** The soil layer summary from the project menu exports its table to the file chosen, a header line then one line per layer. */
	@Test
	public void summaryWizardExportsTheRowsToTheChosenFile() throws Exception {
		Project project = project("resume.t5p", "Argile", "Sable");
		Window dialog = open(menuItem(Resource.getLabel("tableau_recapitulatif_couches_sol") + "..."), SummaryWizard.class);
		AtomicReference<AbstractButton> export = new AtomicReference<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			// The copy button is taken as the first button with an icon, and export as the other
			// icon button beside it.
			AbstractButton copy = find(dialog, AbstractButton.class, b -> b.getIcon() != null);
			export.set(find(copy.getParent(), AbstractButton.class, b -> b != copy && b.getIcon() != null));
		});
		// Export opens a modal file chooser, so the click is queued and the chooser's window is
		// polled for.
		SwingUtilities.invokeLater(export.get()::doClick);
		Window chooserWindow = shown(w -> find(w, JFileChooser.class, c -> true) != null);
		// The name has no extension, and the exported file gets ".csv": a header line plus one
		// line per layer, three in all here.
		File file = new File(project.getFile().getParentFile(), "couches");
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(chooserWindow, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		List<String> lines = Files.readAllLines(new File(file.getPath() + ".csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(3, lines.size());
		assertTrue(lines.get(1).startsWith("Argile;"));
		assertTrue(lines.get(2).startsWith("Sable;"));
	}

	/** A soil layer's help button opens a dialog titled with its help label and showing its figure. */
	@Test
	public void helpButtonShowsItsFigure() throws Exception {
		Project project = project("aide.t5p", "Argile");
		AtomicReference<AbstractButton> help = new AtomicReference<AbstractButton>();
		// The help button is the enabled one whose tooltip is the cohesion variation help text.
		SwingUtilities.invokeAndWait(() -> help.set(find(new SoilLayerPropertyPanel(project.getSoilLayer(0)), AbstractButton.class,
				b -> b.isEnabled() && Resource.getLabel("affiche_une_figure_d_aide_sur_la_variation_de_cohesion").equals(b.getToolTipText()))));
		Window dialog = open(help.get(), JDialog.class);
		assertEquals(Resource.getLabel("aide_sur_la_variation_de_cohesion"), ((JDialog) dialog).getTitle());
		JLabel figure = find(dialog, JLabel.class, l -> l.getIcon() instanceof ImageIcon);
		assertNotNull(figure);
		assertTrue(figure.getIcon().getIconWidth() > 0);
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	/** The geometry node's "what is wrong" item lists the error of a point beyond the project's bounds. */
	@Test
	public void whatIsWrongDialogListsTheErrorOfABrokenGeometry() throws Exception {
		Project project = project("erreur.t5p");
		// Point 2 lies 5 units beyond the project's xMax, while point 1 at x = 10 gives no check
		// point, so the dialog lists exactly one error and it refers to point 2.
		Point outside = new Point("2", project.getXMax() + 5, 0);
		project.addPoint(new Point("1", 10, 0));
		project.addPoint(outside);
		GeometryNode node = new GeometryNode(new ProjectNode(project));
		AtomicReference<AbstractButton> item = new AtomicReference<AbstractButton>();
		SwingUtilities.invokeAndWait(() -> {
			// The contextual menu content is searched for the item labelled "what is wrong", and
			// it must be enabled.
			for (JComponent component : node.getContextualMenuContent(0)) {
				if (component instanceof AbstractButton && Resource.getLabel("qu_est_ce_qui_ne_va_pas").equals(((AbstractButton) component).getText())) {
					item.set((AbstractButton) component);
				}
			}
		});
		assertTrue(item.get().isEnabled());
		Window dialog = open(item.get(), WhatIsWrongDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			JList<?> list = find(dialog, JList.class, l -> true);
			assertEquals(1, list.getModel().getSize());
			Checkable.CheckPoint error = (Checkable.CheckPoint) list.getModel().getElementAt(0);
			assertEquals(Checkable.CheckPointGravity.ERROR, error.getCheckPointGravity());
			assertEquals(outside, error.getCheckable());
			button(dialog, "fermer").doClick();
		});
		// Once the dialog is closed, the static visibility flag of WhatIsWrongDialog is false.
		assertFalse(WhatIsWrongDialog.isWhatIsWrongDialogVisible());
	}
}
