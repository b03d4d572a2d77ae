/*
 * Checks the view tools (window zoom, wheel, double-click zoom, pan, reset), the selection tool's
 * pick order and how a selection changes the property panel and current tool, and a
 * label-comparison program. Unlike the other tool tests, the view tests use the live main frame.
 * triangle installs the project, fixes the window size and refreshes the frame. rules rebuilds
 * rules from the panel's current transform, so it is called again after each view change. pixel
 * pairs a panel pixel with the real point the paint panel maps it to, which lets the test check
 * what lies under the cursor before and after a zoom.
 */
package com.obtevel.gui.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Paintable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class ViewToolTest {

	/**
	 * The pixel stays at the origin; it is used where only the real coordinates matter.
	 */
	private static Tool.ComboPoint at(double x, double y) {
		return new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(x, y));
	}

	/** A point of the paint panel, with its real coordinates as the panel gives them. */
	private static Tool.ComboPoint pixel(GraphicalPanel panel, int x, int y) {
		java.awt.Point point = new java.awt.Point(x, y);
		return new Tool.ComboPoint(point, panel.getPaintPanel().getRealCoordinates(point));
	}

	private static GraphicalRules rules(GraphicalPanel panel) {
		// Each call reads the panel's live transform, size and selection, so a call made after a
		// zoom sees the new view.
		return GraphicalPanel.constructGraphicalRules(panel.getCurrentAffineTransform(), panel.getPaintPanel().getSize(), panel.getSelectedPaintable(), null);
	}

	/** Triangle (0,0) (40,0) (40,10) with its segments and polygon, set as the current project. */
	private static Project triangle(String name) throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File(name));
		Point[] p = {new Point("1", 0, 0), new Point("2", 40, 0), new Point("3", 40, 10)};
		for (int i = 0; i < p.length; i++) {
			project.addPoint(p[i]);
		}
		for (int i = 0; i < p.length; i++) {
			project.addSegment(new Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		project.addSoilLayer(new com.obtevel.business.SoilLayer("Sable"));
		Project.setProject(project);
		project.setSnapToGrid(false);
		project.runPolygonization();
		project.refreshGeometry();
		// The frame changes run on the event thread and are waited for, so the panel has its final
		// size by the time the test reads it.
		SwingUtilities.invokeAndWait(() -> {
			// The saved window bounds may be anything: the view is checked on a window of known size.
			MainFrame.getMainFrame().setSize(1000, 700);
			MainFrame.getMainFrame().validate();
			MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITH_ZOOM);
		});
		return project;
	}

	/** Window zoom fits the dragged rectangle; wheel and double click zoom about the cursor; a selection-tool drag pans; zoom reset shows the project. */
	@Test
	public void windowZoomWheelPanAndResetChangeTheView() throws Exception {
		Project project = triangle("zoom.t5p");
		GraphicalPanel panel = MainFrame.getMainFrame().getGraphicalPanel();
		// The expected scales are derived from this size, which comes from the frame's layout.
		int width = panel.getPaintPanel().getWidth();
		int height = panel.getPaintPanel().getHeight();
		assertTrue(width > 0 && height > 0);
		java.awt.Point middle = new java.awt.Point(width / 2, height / 2);

		WindowZoomTool window = new WindowZoomTool();
		// Two drag events, then a drop, from (0, 0) to (20, 10); the view is expected to fit that
		// 20 by 10 rectangle.
		window.processMouseDragged(at(0, 0), at(10, 5), null, rules(panel));
		window.processMouseDragged(at(0, 0), at(20, 10), null, rules(panel));
		window.processMouseDropped(at(0, 0), at(20, 10), null, rules(panel));
		// The smaller ratio keeps the whole rectangle visible. For an 800 by 600 panel that is
		// min(40, 60) = 40 pixels per unit, with the rectangle's centre (10, 5) under the panel's
		// middle.
		double scale = Math.min(width / 20.0, height / 10.0);
		assertEquals(scale, panel.getCurrentAffineTransform().getScaleX(), 1e-9);
		Point2D centre = panel.getPaintPanel().getRealCoordinates(middle);
		assertEquals(10, centre.getX(), 1e-6);
		assertEquals(5, centre.getY(), 1e-6);

		// The wheel zooms in about the cursor, and out about the middle of the panel.
		Tool.ComboPoint cursor = pixel(panel, width / 4, height / 4);
		window.processMouseWheelMoved(cursor, -1, null, rules(panel));
		// Rotation -1 is one step in: the scale is multiplied by 1.1 and the real point under the
		// cursor pixel stays where it was.
		assertEquals(scale * 1.1, panel.getCurrentAffineTransform().getScaleX(), 1e-9);
		Point2D underCursor = panel.getPaintPanel().getRealCoordinates(cursor.getComponentPoint());
		assertEquals(cursor.getRealPoint().getX(), underCursor.getX(), 1e-6);
		assertEquals(cursor.getRealPoint().getY(), underCursor.getY(), 1e-6);
		// Rotation 1 divides by 1.1, which brings the scale back to its earlier value within 1e-9.
		window.processMouseWheelMoved(cursor, 1, null, rules(panel));
		assertEquals(scale, panel.getCurrentAffineTransform().getScaleX(), 1e-9);

		// A double click with the selection tool and nothing under it doubles the scale.
		new CompleteSelectionTool().processMouseDoubleClicked(cursor, null, rules(panel));
		assertEquals(scale * 2, panel.getCurrentAffineTransform().getScaleX(), 1e-9);

		// Each drag event pans only by its own movement: 20 then 20 more pixels.
		CompleteSelectionTool select = new CompleteSelectionTool();
		// Dragging 40 pixels right in total shifts the contents right, so the real x at the middle
		// falls by 40 over the scale. With scale 40 doubled to 80 that is 0.5 unit, and y does not
		// change because the drag is horizontal.
		Point2D before = panel.getPaintPanel().getRealCoordinates(middle);
		Tool.ComboPoint press = pixel(panel, 100, 100);
		select.processMouseDragged(press, pixel(panel, 120, 100), null, rules(panel));
		select.processMouseDragged(press, pixel(panel, 140, 100), null, rules(panel));
		select.processMouseDropped(press, pixel(panel, 140, 100), null, rules(panel));
		Point2D after = panel.getPaintPanel().getRealCoordinates(middle);
		assertEquals(before.getX() - 40 / (scale * 2), after.getX(), 1e-6);
		assertEquals(before.getY(), after.getY(), 1e-6);

		// The reset centres the whole project (points and its x range) again.
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getMenuPanel().zoomInitAction());
		// The bounds are read with rules rebuilt after the reset. Their centre must sit at the
		// panel's middle, and the scale stays strictly below the exact fit, leaving a margin.
		com.tscommon.GraphicalBounds bounds = project.getGraphicalBounds(rules(panel));
		centre = panel.getPaintPanel().getRealCoordinates(middle);
		assertEquals(bounds.getCenterX(), centre.getX(), 1e-6);
		assertEquals(bounds.getCenterY(), centre.getY(), 1e-6);
		assertTrue(panel.getCurrentAffineTransform().getScaleX() < Math.min(width / bounds.getWidth(), height / bounds.getHeight()));
	}

	/**
	 * Depth-first search for the first component of the given type, returned before its own
	 * children are searched; null means none was found.
	 */
	private static <C extends Component> C find(Container container, Class<C> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				C found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Selects as the panel does on a click: the point above the segment above the polygon; the property panel then shows the point's row, the segment's row, the polygon's soil layer. */
	@Test
	public void clickSelectsPointSegmentOrPolygonAndPropertyPanelFollows() throws Exception {
		Project project = triangle("select.t5p");
		GraphicalPanel panel = MainFrame.getMainFrame().getGraphicalPanel();
		// Picking is checked with fixed rules at 10 pixels per unit, apart from the live panel's
		// view.
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);
		CompleteSelectionTool tool = new CompleteSelectionTool();

		// At the vertex (40, 0) only the point is picked, though two segments and the polygon meet
		// there. At (20, 0) only the segment is picked. (35, 2) is below the edge y = x / 4, which
		// reaches 8.75 there, so it is inside and picks only the polygon. (20, 30) is outside and
		// picks nothing.
		assertArrayEquals(new Paintable[]{project.getPoint(1)}, tool.getSelectablePaintables(at(40, 0), null, rules));
		assertArrayEquals(new Paintable[]{project.getSegment(0)}, tool.getSelectablePaintables(at(20, 0), null, rules));
		assertArrayEquals(new Paintable[]{project.getPolygon(0)}, tool.getSelectablePaintables(at(35, 2), null, rules));
		assertEquals(0, tool.getSelectablePaintables(at(20, 30), null, rules).length);

		for (Paintable clicked : new Paintable[]{project.getPoint(1), project.getSegment(0)}) {
			// Each selection is done as the panel does it, all on the event thread: the selection
			// tool is made current, the paintable is stored, then processSelection runs.
			SwingUtilities.invokeAndWait(() -> {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
				panel.setSelectedPaintable(clicked);
				tool.processSelection(clicked, Tool.SelectionSource.MOUSE_CLICKED, rules);
			});
			assertTrue(MainFrame.getMainFrame().getPropertyPanel() instanceof GeometryPropertyPanel);
			JTabbedPane tabs = find(MainFrame.getMainFrame().getPropertyPanel(), JTabbedPane.class);
			// The point tab is index 0 and the segment tab index 1. The selected row is the item's
			// index in its list: 1 for the point and 0 for the segment.
			int tab = clicked instanceof Point ? 0 : 1;
			assertEquals(tab, tabs.getSelectedIndex());
			JTable table = find((Container) tabs.getComponentAt(tab), JTable.class);
			assertEquals(clicked instanceof Point ? 1 : 0, table.getSelectedRow());
		}
		assertTrue(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof CompleteSelectionTool);

		// Selecting the point here, without first making the selection tool current, is expected
		// to make PointModificationTool current. The segment selected last in the loop had left
		// the selection tool in place.
		SwingUtilities.invokeAndWait(() -> {
			panel.setSelectedPaintable(project.getPoint(1));
			tool.processSelection(project.getPoint(1), Tool.SelectionSource.MOUSE_CLICKED, rules);
		});
		assertTrue(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof PointModificationTool);

		SwingUtilities.invokeAndWait(() -> {
			panel.setSelectedPaintable(project.getPolygon(0));
			new CompleteSelectionTool().processSelection(project.getPolygon(0), Tool.SelectionSource.MOUSE_CLICKED, rules);
		});
		assertTrue(MainFrame.getMainFrame().getPropertyPanel() instanceof SoilLayerPropertyPanel);
		assertTrue(MainFrame.getMainFrame().getMenuPanel().getCurrentTool() instanceof SoilLayerAffectationTool);
	}

	/** DummyClass, run in a folder holding the old and new French labels, lists removed and new keys. */
	@Test
	public void dummyClassListsRemovedAndNewLabels() throws Exception {
		// The old file has keys a and b and the new one a, c and d, so b is removed and c and d
		// are new. Both are written in ISO-8859-1, the encoding of properties files.
		File dir = Files.createTempDirectory("labels").toFile();
		Files.write(new File(dir, "Obtevel_fr_old.properties").toPath(), "a=1\nb=2\n".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(dir, "Obtevel_fr.properties").toPath(), "a=1\nc=3\nd=4\n".getBytes(StandardCharsets.ISO_8859_1));
		// It reads fixed names from the working folder, so it runs in its own JVM there.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), "com.obtevel.gui.DummyClass")
				.directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe.
		try (InputStream in = process.getInputStream()) {
			in.transferTo(out);
		}
		assertEquals(0, process.waitFor());
		String[] lines = out.toString(StandardCharsets.UTF_8).split("\\R");
		// The expected output begins with the language, then 2 and 3, the key counts of the old
		// and new files, then one line per removed key and one per new key. c and d may come in
		// either order, so only index 4 is checked against both. "en" is expected at index 6, with
		// 12 lines in all.
		assertEquals("fr", lines[0]);
		assertEquals("2", lines[1]);
		assertEquals("3", lines[2]);
		assertEquals("b n'existe plus", lines[3]);
		assertTrue(lines[4].equals("c est nouveau") || lines[4].equals("d est nouveau"));
		assertEquals("en", lines[6]);
		assertEquals(12, lines.length);
	}
}
