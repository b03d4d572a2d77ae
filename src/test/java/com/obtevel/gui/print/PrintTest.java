/*
 * Drives the print layer with small in-memory projects. The data print's pages are painted into
 * off-screen images, then their table blocks are read back by reflection. A graphics print shot is
 * checked for bounds that enclose the geometry. The print wizard is opened through the main
 * frame's menu item and driven through its check boxes. Each test first calls
 * MainFrame.getMainFrame() and makes its project current with Project.setProject, so the frame and
 * the project exist before any print code runs.
 */
package com.obtevel.gui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.page.Page;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.tscommon.Resource;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class PrintTest {

	/**
	 * Reads a private field by reflection, looking only at fields declared on the owner's runtime
	 * class, so an inherited field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The project's data print lays out its tables on pages that paint, with the soil layer and point rows. */
	@Test
	public void projectDataPagesHoldTheTables() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("print.t5p"));
		Point a = new Point("A", 0, 0);
		Point b = new Point("B", 10, 5);
		project.addPoint(a);
		project.addPoint(b);
		project.addSegment(new Segment("S1", a, b));
		project.addSoilLayer(new SoilLayer("Limon"));
		Project.setProject(project);

		Page[] pages = project.getPrintItem(Project.ProjectPrintType.DATA).getPages();
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			// Each page is painted into an RGB image of its own size before its blocks are read,
			// so an exception while painting fails the test.
			BufferedImage image = new BufferedImage(pages[i].getWidth(), pages[i].getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			// Page numbers are passed one-based, together with the total page count.
			pages[i].paint(g2d, i + 1, pages.length);
			g2d.dispose();
			for (Object block : (List<?>) field(pages[i], "blocks")) {
				if (block instanceof TableBlock) {
					// Each table block becomes one line "title:[[row], [row]]"; for example, a
					// point row starting with name A and x 0 yields the "[A, 0" looked for below.
					cells.append(field(block, "title")).append(':').append(Arrays.deepToString((String[][]) field(block, "cells"))).append('\n');
				}
			}
		}
		String text = cells.toString();
		assertTrue(text, text.contains("Limon"));
		assertTrue(text, text.contains("[A, 0"));
		assertTrue(text, text.contains("[S1, A, B"));
	}

	/** A graphics print shot of the project frames its geometry and gives an image. */
	@Test
	public void graphicsPrintShotFramesTheGeometry() {
		MainFrame.getMainFrame();
		Project project = new Project(new File("shot.t5p"));
		Point a = new Point("A", 0, 0);
		Point b = new Point("B", 10, 5);
		project.addPoint(a);
		project.addPoint(b);
		project.addSegment(new Segment("S1", a, b));
		Project.setProject(project);

		com.obtevel.gui.print.printshot.GraphicsPrintShot shot = new com.obtevel.gui.print.printshot.GraphicsPrintShot(project);
		// The bounds only have to enclose (0, 0) and (10, 5), so any margin around the geometry
		// passes.
		assertTrue(shot.getXMinBound() <= 0 && shot.getXMaxBound() >= 10);
		assertTrue(shot.getYMinBound() <= 0 && shot.getYMaxBound() >= 5);
		assertTrue(shot.getImage() != null);
	}

	/**
	 * Collects every descendant of the type depth-first in component order, and descends into a
	 * container even when it matches itself.
	 */
	private static <C extends Component> List<C> all(Container container, Class<C> type, List<C> found) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				all((Container) child, type, found);
			}
		}
		return found;
	}

	/** The print menu opens the wizard on the project's items; unchecking items drops their pages, and with none left printing is off. */
	@Test
	public void printWizardPrintsTheCheckedItemsPages() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("wizard-print.t5p"));
		project.addPoint(new Point("A", 0, 0));
		project.addSoilLayer(new SoilLayer("Limon"));
		Project.setProject(project);
		// updateAll runs on the EDT and is awaited, so the frame reflects the new project before
		// its menu item is clicked.
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().updateAll());
		AbstractButton menuItem = (AbstractButton) field(MainFrame.getMainFrame().getMenuPanel(), "printMenuItem");
		// The click is posted rather than awaited: if the wizard is modal, the click would not
		// return until it closes, and the test thread must stay free to poll.
		SwingUtilities.invokeLater(menuItem::doClick);
		PrintWizard wizard = null;
		// Polls up to 200 times every 50 ms, about ten seconds; if the wizard never shows, wizard
		// stays null and the EDT block below fails.
		for (int i = 0; i < 200 && wizard == null; i++) {
			Thread.sleep(50);
			wizard = PrintWizard.getPrintWizard() != null && PrintWizard.getPrintWizard().isVisible() ? PrintWizard.getPrintWizard() : null;
		}
		// An effectively final copy is needed so the lambda can use it.
		PrintWizard shown = wizard;
		List<String> counters = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The page counter is the first label whose text contains " / ". It is read three
			// times: with every item checked, after the first box is unchecked, and after all
			// boxes are unchecked.
			JLabel counter = (JLabel) ((Component[]) all(shown, JLabel.class, new ArrayList<JLabel>()).stream().filter(l -> l.getText().contains(" / ")).toArray(Component[]::new))[0];
			AbstractButton print = all(shown, AbstractButton.class, new ArrayList<AbstractButton>()).stream()
					.filter(b -> Resource.getLabel("imprimer").equals(b.getText())).findFirst().get();
			counters.add(counter.getText());
			List<JCheckBox> boxes = all(shown, JCheckBox.class, new ArrayList<JCheckBox>());
			boxes.get(0).doClick();
			counters.add(counter.getText());
			for (JCheckBox box : boxes) {
				if (box.isSelected()) {
					box.doClick();
				}
			}
			counters.add(counter.getText());
			assertFalse(print.isEnabled());
			shown.dispose();
		});
		// The total after the slash must drop when one item is removed but stay above zero; with
		// nothing checked the counter must read "0 / 0".
		int all = Integer.parseInt(counters.get(0).split(" / ")[1]);
		int fewer = Integer.parseInt(counters.get(1).split(" / ")[1]);
		assertTrue(counters.toString(), all > fewer && fewer > 0);
		assertEquals("0 / 0", counters.get(2));
	}
}
