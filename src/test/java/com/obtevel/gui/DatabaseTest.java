/*
 * Drives the property panels, tools and dialogs the way a user would, through the event thread,
 * and checks the project, the undo manager and the database files afterwards. Three tests export a
 * project soil layer, nail or safety factor set to its database and bring it back as a distinct
 * copy, while the other two cover the background tool and the About dialog. The database tests
 * read the database file before starting, then remove what they appended and write the old bytes
 * back in finally. Modal dialogs are opened with invokeLater and found by polling, because
 * invokeAndWait would block until the dialog closed.
 */
package com.obtevel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Background;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.file.ReinforcementDatabase;
import com.obtevel.file.SafetyFactorSetDatabase;
import com.obtevel.file.SoilLayerDatabase;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.propertypanel.SafetyFactorSetPropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.obtevel.gui.tool.BackgroundModificationTool;
import com.obtevel.gui.tool.SoilLayerAffectationTool;
import com.obtevel.gui.tool.Tool;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class DatabaseTest {

	/**
	 * Searches depth first and returns the first component of the type whose text matches, or any
	 * component of the type when text is null. When a text is given, the type must be JLabel or a
	 * button type, since any other component is cast to AbstractButton to read its text.
	 */
	private static <C extends Component> C find(Container container, Class<C> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			C found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects every combo box under the container in depth-first order, without looking inside a
	 * combo box itself.
	 */
	private static java.util.List<JComboBox<?>> combos(Container container) {
		java.util.List<JComboBox<?>> found = new java.util.ArrayList<JComboBox<?>>();
		for (Component child : container.getComponents()) {
			if (child instanceof JComboBox) {
				found.add((JComboBox<?>) child);
			} else if (child instanceof Container) {
				found.addAll(combos((Container) child));
			}
		}
		return found;
	}

	/** Runs open on the event thread, waits for the modal dialog it shows and acts on it. */
	private static void run(Runnable open, Consumer<Window> act) throws Exception {
		SwingUtilities.invokeLater(open);
		Window shown = null;
		// Polls up to 200 times at 50 ms, so about 10 seconds. If no dialog shows, act receives
		// null.
		for (int i = 0; i < 200 && shown == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					// The last visible JDialog in the window list wins.
					shown = window;
				}
			}
		}
		final Window dialog = shown;
		// The first invokeAndWait runs the action on the event thread. The empty one after it
		// waits until the events it queued, such as the closing of the modal dialog and the rest
		// of open, have run.
		SwingUtilities.invokeAndWait(() -> act.accept(dialog));
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static Tool.ComboPoint at(double x, double y) {
		// The screen point is always (0, 0). The tools under test read only the real coordinates.
		return new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(x, y));
	}

	/** A project soil layer exported to the database file, then affected to a polygon from the database menu, and undone. */
	@Test
	public void soilLayerExportedToTheDatabaseIsAffectedFromIt() throws Exception {
		File file = new File("database2.xml");
		// The file's bytes are kept so that finally can restore them, or delete the file if it did
		// not exist.
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		MainFrame.getMainFrame();
		Project project = new Project(new File("base.t5p"));
		Point[] p = {new Point("1", 0, 0), new Point("2", 10, 0), new Point("3", 10, 5)};
		for (int i = 0; i < p.length; i++) {
			project.addPoint(p[i]);
		}
		for (int i = 0; i < p.length; i++) {
			project.addSegment(new Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		SoilLayer clay = new SoilLayer("Argile grise");
		clay.setQs(42);
		project.addSoilLayer(clay);
		Project.setProject(project);
		project.runPolygonization();
		project.refreshGeometry();
		Polygon polygon = project.getPolygon(0);
		// The count before export is the index at which the exported copy is expected, as the
		// database appends it at the end.
		int count = SoilLayerDatabase.getDatabase().getSoilLayersCount();
		try {
			AtomicReference<SoilLayerPropertyPanel> panel = new AtomicReference<SoilLayerPropertyPanel>();
			SwingUtilities.invokeAndWait(() -> panel.set(new SoilLayerPropertyPanel(clay)));
			SwingUtilities.invokeAndWait(() -> find(panel.get(), AbstractButton.class, Resource.getLabel("exporter_bouton")).doClick());
			assertEquals(count + 1, SoilLayerDatabase.getDatabase().getSoilLayersCount());
			SoilLayer stored = SoilLayerDatabase.getDatabase().getSoilLayer(count);
			assertEquals("Argile grise", stored.getName());
			// The database holds a copy, not the project's own layer object.
			assertTrue(stored != clay);
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Argile grise"));

			// Clicking the polygon with the affectation tool at (7, 1) shows a menu that holds a
			// database submenu. The next block finds that submenu in any window and clicks the
			// entry named after the layer.
			SwingUtilities.invokeAndWait(() -> new SoilLayerAffectationTool().processMouseClicked(at(7, 1), polygon, null));
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					JMenu menu = find(window, JMenu.class, Resource.getLabel("couche_de_base_donnee"));
					if (menu != null) {
						for (Component item : menu.getMenuComponents()) {
							if ("Argile grise".equals(((AbstractButton) item).getText())) {
								((AbstractButton) item).doClick();
							}
						}
						// The search stops at the first window that holds the submenu.
						return;
					}
				}
			});
			SoilLayer affected = project.getAffectedSoilLayerForPolygon(polygon);
			// The affected layer is a new project layer copied from the database entry, so the
			// project now has two: the original clay and the copy, which keeps qs = 42.
			assertEquals(2, project.getSoilLayerCount());
			assertTrue(affected != stored && affected != clay);
			assertEquals(42, affected.getQs(), 1e-9);
			// One undo removes both the affectation and the added layer, as the two asserts after
			// it show.
			SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
			assertNull(project.getAffectedSoilLayerForPolygon(polygon));
			assertEquals(1, project.getSoilLayerCount());
		} finally {
			// Entries are removed at index count until the size falls back, which drops everything
			// appended during the test.
			while (SoilLayerDatabase.getDatabase().getSoilLayersCount() > count) {
				SoilLayerDatabase.getDatabase().removeSoilLayer(count);
			}
			if (saved != null) {
				Files.write(file.toPath(), saved);
			} else {
				file.delete();
			}
		}
	}

	/** A project nail exported to the reinforcement database file, then imported back as a copy once no project nail has its name, and undone. */
	@Test
	public void nailExportedToTheDatabaseIsImportedBack() throws Exception {
		File file = new File("database3.xml");
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		MainFrame.getMainFrame();
		Project project = new Project(new File("clous.t5p"));
		Nail nail = new Nail("Clou type");
		nail.setLength(12);
		project.addReinforcement(nail);
		Project.setProject(project);
		int count = ReinforcementDatabase.getDatabase().getNailsCount();
		try {
			AtomicReference<ReinforcementPropertyPanel> panel = new AtomicReference<ReinforcementPropertyPanel>();
			SwingUtilities.invokeAndWait(() -> panel.set(new ReinforcementPropertyPanel(nail)));
			SwingUtilities.invokeAndWait(() -> find(panel.get(), AbstractButton.class, Resource.getLabel("exporter_bouton")).doClick());
			assertEquals(count + 1, ReinforcementDatabase.getDatabase().getNailsCount());
			Nail stored = ReinforcementDatabase.getDatabase().getNail(count);
			assertEquals("Clou type", stored.getName());
			assertTrue(stored != nail);
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Clou type"));

			// A project reinforcement of the same name blocks the import until it is renamed and the panel rebuilt.
			AbstractButton importButton = find(panel.get(), AbstractButton.class, Resource.getLabel("importer_bouton"));
			assertFalse(importButton.isEnabled());
			nail.setName("Clou 1");
			SwingUtilities.invokeAndWait(() -> {
				// A new panel is built after the rename so that the enabled state of the import
				// button is worked out again. Any combo whose item at index count is the stored
				// nail gets that item selected.
				panel.set(new ReinforcementPropertyPanel(nail));
				for (JComboBox<?> combo : combos(panel.get())) {
					if (combo.getItemCount() > count && combo.getItemAt(count) == stored) {
						combo.setSelectedIndex(count);
					}
				}
			});
			AbstractButton again = find(panel.get(), AbstractButton.class, Resource.getLabel("importer_bouton"));
			assertTrue(again.isEnabled());
			SwingUtilities.invokeAndWait(() -> again.doClick());
			// The import adds a second nail that is neither the database object nor the original,
			// and it carries the length 12.
			Nail[] nails = project.getReinforcements(Nail.class);
			assertEquals(2, nails.length);
			assertTrue(nails[1] != stored && nails[1] != nail);
			assertEquals(12, nails[1].getLength(), 1e-9);
			SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
			assertEquals(1, project.getReinforcements(Nail.class).length);
		} finally {
			while (ReinforcementDatabase.getDatabase().getNailsCount() > count) {
				ReinforcementDatabase.getDatabase().removeNail(count);
			}
			if (saved != null) {
				Files.write(file.toPath(), saved);
			} else {
				file.delete();
			}
		}
	}

	/** A PNG loaded as the background is moved by a double click and rescaled through the tool's dialog, both undoable. */
	@Test
	public void backgroundIsMovedAndScaled() throws Exception {
		MainFrame.getMainFrame();
		File image = File.createTempFile("fond", ".png");
		image.deleteOnExit();
		// A 200 × 100 image gives a background whose image width is 200.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
		Project project = new Project(new File("fond.t5p"));
		Project.setProject(project);
		Background background = new Background(image);
		project.setBackground(background);
		assertEquals(200, background.getImageWidth());
		// The rules use 10 pixels per unit on a 400 × 300 panel.
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);
		BackgroundModificationTool tool = new BackgroundModificationTool();

		// A double click puts the background origin at the clicked real point, here (3, 4).
		SwingUtilities.invokeAndWait(() -> tool.processMouseDoubleClicked(at(3, 4), background, rules));
		assertEquals(new Point2D.Double(3, 4), background.getOrigin());

		// A 30 x 40 line on the unit-scale image is 50 pixels; giving it a length of 100 doubles the scale.
		tool.processMouseDragged(at(0, 0), at(30, 40), background, rules);
		// The drop opens a modal dialog, so it goes through run, which types the new length and
		// confirms.
		run(() -> tool.processMouseDropped(at(0, 0), at(30, 40), background, rules), dialog -> {
			find(dialog, JTextField.class, null).setText("100");
			find(dialog, AbstractButton.class, Resource.getLabel("ok")).doClick();
		});
		assertEquals(2, background.getXScale(), 1e-9);
		// Undo goes back in reverse order: first the scale returns to 1, then the origin returns
		// to (0, 0).
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
		assertEquals(1, background.getXScale(), 1e-9);
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
		assertEquals(new Point2D.Double(0, 0), background.getOrigin());
	}

	/** The About dialog opens with the version and closes; the cartouche shows the demonstration licence. */
	@Test
	public void aboutDialogOpensAndLicenceIsDemonstration() throws Exception {
		MainFrame.getMainFrame();
		Project.setProject(new Project(new File("apropos.t5p")));
		AtomicReference<String> text = new AtomicReference<String>();
		// Building AboutDialog shows it modally, so it runs through run. The title is read before
		// the dialog is closed.
		run(() -> new AboutDialog(MainFrame.getMainFrame()), dialog -> {
			text.set(((JDialog) dialog).getTitle());
			find(dialog, AbstractButton.class, Resource.getLabel("fermer")).doClick();
		});
		assertTrue(text.get().contains("5.0.5"));
		// After the cartouche is refreshed, the main frame must show a label with the
		// demonstration text.
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getCartouchePanel().update());
		assertNotNull(find(MainFrame.getMainFrame(), JLabel.class, Resource.getLabel("demonstration")));
	}

	/** The project's safety factor set panel: a new set becomes the default, its copy goes to the database and comes back as another set. */
	@Test
	public void safetyFactorSetIsCreatedExportedAndImported() throws Exception {
		File file = new File("database1_fr.xml");
		// The safety factor set database file is saved so that finally can restore it.
		byte[] saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		MainFrame.getMainFrame();
		Project project = new Project(new File("ponderations.t5p"));
		Project.setProject(project);
		int inDatabase = SafetyFactorSetDatabase.getDatabase().getSafetyFactorSetsCount();
		try {
			SwingUtilities.invokeAndWait(() -> {
				MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(new ProjectPropertyPanel()));
				// Adding a set through the panel makes it the project's only set and its default.
				find(MainFrame.getMainFrame().getPropertyPanel(), AbstractButton.class, Resource.getLabel("ajouter")).doClick();
			});
			SafetyFactorSet created = project.getDefaultSafetyFactorSet();
			assertEquals(1, project.getSafetyFactorSetCount());
			SwingUtilities.invokeAndWait(() -> {
				JTable table = find(MainFrame.getMainFrame().getPropertyPanel(), JTable.class, null);
				// Row 1, column 1 of the table is the cell that sets gammaSl to 1.35.
				table.setValueAt(1.35, 1, 1);
				find(MainFrame.getMainFrame().getPropertyPanel(), AbstractButton.class, Resource.getLabel("exporter_bouton")).doClick();
			});
			assertEquals(1.35, created.getGammaSl(), 1e-9);
			assertEquals(inDatabase + 1, SafetyFactorSetDatabase.getDatabase().getSafetyFactorSetsCount());
			assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(created.getName()));

			SwingUtilities.invokeAndWait(() -> {
				MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(new ProjectPropertyPanel()));
				// The first combo is set to index inDatabase, which is the set just exported and
				// appended. Import then adds a second set, which becomes the default and keeps the
				// value 1.35.
				combos(MainFrame.getMainFrame().getPropertyPanel()).get(0).setSelectedIndex(inDatabase);
				find(MainFrame.getMainFrame().getPropertyPanel(), AbstractButton.class, Resource.getLabel("importer_bouton")).doClick();
			});
			assertEquals(2, project.getSafetyFactorSetCount());
			assertTrue(project.getDefaultSafetyFactorSet() != created);
			assertEquals(1.35, project.getDefaultSafetyFactorSet().getGammaSl(), 1e-9);
		} finally {
			// Only the one entry appended by this test is removed.
			SafetyFactorSetDatabase.getDatabase().removeSafetyFactorSet(inDatabase);
			if (saved != null) {
				Files.write(file.toPath(), saved);
			} else {
				Files.deleteIfExists(file.toPath());
			}
		}
	}
}
