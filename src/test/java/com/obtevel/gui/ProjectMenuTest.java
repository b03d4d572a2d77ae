/*
 * Runs the project menu's file commands against the live main frame: save as to a new name or over
 * an existing file, revert, and the recent files submenu. Menu items that open a chooser or an
 * option pane are clicked with invokeLater, and the shown and answer helpers poll for the window
 * and click it. The results are read from the current project, the files on disk and the config's
 * recent file list.
 */
package com.obtevel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.file.Config;
import com.obtevel.gui.undo.SoilLayerAdditionEdit;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.Test;

public class ProjectMenuTest {

	/**
	 * When text is given, every component of the type is cast to AbstractButton to compare its
	 * text, so the type must be a button type in that case.
	 */
	private static <C extends Component> C find(Container container, Class<C> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			C found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a visible window holding a component of the given type and returns that component. */
	private static <C extends Component> C shown(Class<C> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				C found = window.isVisible() ? find(window, type, null) : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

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

	/** Clicks the menu item, waits for the file chooser it opens and chooses the file. */
	private static void choose(JMenuItem item, File file) throws Exception {
		SwingUtilities.invokeLater(item::doClick);
		JFileChooser chooser = shown(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Answers the option pane that shows by clicking the button with the given label. */
	private static void answer(String labelKey) throws Exception {
		JOptionPane pane = shown(JOptionPane.class);
		// The empty task that follows lets the code after the option pane finish before the test
		// reads the project.
		SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, Resource.getLabel(labelKey)).doClick());
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static void addSoilLayer(String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(new SoilLayer(name)).do_());
			MainFrame.getMainFrame().updateAll();
		});
	}

	/** Save as asks a name through the chooser, adds .t5p, writes the project there and makes it the newest recent file. */
	@Test
	public void saveAsWritesTheProjectUnderTheChosenName() throws Exception {
		MainFrame frame = MainFrame.getMainFrame();
		File directory = Files.createTempDirectory("sous").toFile();
		Project project = new Project(new File(directory, "talus.t5p"));
		Project.setProject(project);
		addSoilLayer("Argile");

		// The chosen name "copie" has no extension, so the project is written as copie.t5p.
		choose(menuItem(Resource.getLabel("enregistrer_projet_sous") + "..."), new File(directory, "copie"));
		SwingUtilities.invokeAndWait(() -> { });
		File copy = new File(directory, "copie.t5p");
		assertEquals(copy.getAbsolutePath(), project.getFile().getAbsolutePath());
		assertFalse(project.isModified());
		// The project's first file was never saved, so it does not exist on disk.
		assertFalse(new File(directory, "talus.t5p").exists());
		Config config = Config.getConfig();
		// The config keeps the newest recent file at the last index.
		assertEquals(copy.getAbsolutePath(), config.getRecentProjectFile(config.getRecentProjectFilesCount() - 1).getAbsolutePath());
		frame.closeProject();
		assertEquals(0, frame.openProject(copy, true).length);
		assertEquals("Argile", Project.getProject().getSoilLayer(0).getName());
	}

	/** Saving as over an existing file asks first; Yes overwrites it and empties its results directory. */
	@Test
	public void saveAsOverAnExistingFileAsksAndEmptiesItsResults() throws Exception {
		File directory = Files.createTempDirectory("ecraser").toFile();
		File existing = new File(directory, "ancien.t5p");
		// The existing file and a results directory beside it are set up by hand. The directory is
		// named by the file's base name in capitals and holds one result file.
		Files.writeString(existing.toPath(), "vieux");
		File results = new File(directory, "ANCIEN");
		results.mkdir();
		File result = new File(results, "resultat.txt");
		Files.writeString(result.toPath(), "1");
		Project project = new Project(new File(directory, "talus.t5p"));
		Project.setProject(project);
		addSoilLayer("Sable");

		choose(menuItem(Resource.getLabel("enregistrer_projet_sous") + "..."), existing);
		JOptionPane pane = shown(JOptionPane.class);
		// The confirmation is a standard option pane, so its Yes button carries the look and
		// feel's label.
		SwingUtilities.invokeAndWait(() -> find(pane, AbstractButton.class, UIManager.getString("OptionPane.yesButtonText")).doClick());
		SwingUtilities.invokeAndWait(() -> { });
		// Overwriting deletes the old results, and the file now holds the new project with
		// "Sable".
		assertFalse(result.exists());
		assertEquals(existing.getAbsolutePath(), project.getFile().getAbsolutePath());
		assertTrue(Files.readString(existing.toPath()).contains("Sable"));
	}

	/** Revert asks first: Cancel keeps the unsaved edit, Restore drops it and brings back the saved content. */
	@Test
	public void revertDropsTheUnsavedEdit() throws Exception {
		MainFrame frame = MainFrame.getMainFrame();
		File file = new File(Files.createTempDirectory("restaurer").toFile(), "talus.t5p");
		Project.setProject(new Project(file));
		addSoilLayer("Argile");
		// "Argile" is saved and "Sable" stays unsaved, so revert is enabled.
		frame.saveProject();
		addSoilLayer("Sable");
		JMenuItem revert = menuItem(Resource.getLabel("restaurer_projet"));
		assertTrue(revert.isEnabled());

		SwingUtilities.invokeLater(revert::doClick);
		answer("annuler");
		assertEquals(2, Project.getProject().getSoilLayerCount());

		SwingUtilities.invokeLater(revert::doClick);
		// Restore replaces the current project with one loaded from the file, so the project is
		// read again from Project.getProject().
		answer("restaurer");
		Project reverted = Project.getProject();
		assertEquals(1, reverted.getSoilLayerCount());
		assertEquals("Argile", reverted.getSoilLayer(0).getName());
		assertFalse(reverted.isModified());
	}

	/** The recent submenu lists the newest file first; clicking an entry closes the open project and opens that file. */
	@Test
	public void recentFileEntryOpensItsProject() throws Exception {
		MainFrame frame = MainFrame.getMainFrame();
		File directory = Files.createTempDirectory("recent").toFile();
		File first = new File(directory, "premier.t5p");
		File second = new File(directory, "second.t5p");
		Project.setProject(new Project(first));
		addSoilLayer("Argile");
		frame.saveProject();
		frame.closeProject();
		Project.setProject(new Project(second));
		frame.saveProject();
		Config.getConfig().addRecentProjectFile(first);
		Config.getConfig().addRecentProjectFile(second);
		// A file added again moves to the newest place instead of being listed twice.
		Config.getConfig().addRecentProjectFile(first);
		SwingUtilities.invokeAndWait(() -> frame.getMenuPanel().update());

		JMenu recent = (JMenu) menuItem(Resource.getLabel("ouvrir_projet_recent"));
		// The submenu shows the newest first, the reverse of the config's order, so "first" is
		// item 0 and appears only once.
		assertEquals(first.getAbsolutePath(), recent.getItem(0).getText());
		assertEquals(second.getAbsolutePath(), recent.getItem(1).getText());
		int listed = 0;
		for (int i = 0; i < recent.getItemCount(); i++) {
			listed += first.getAbsolutePath().equals(recent.getItem(i).getText()) ? 1 : 0;
		}
		assertEquals(1, listed);
		// Clicking the entry opens that file as the current project, with its saved "Argile"
		// layer.
		SwingUtilities.invokeAndWait(recent.getItem(0)::doClick);
		assertEquals(first.getAbsolutePath(), Project.getProject().getFile().getAbsolutePath());
		assertEquals("Argile", Project.getProject().getSoilLayer(0).getName());
	}
}
