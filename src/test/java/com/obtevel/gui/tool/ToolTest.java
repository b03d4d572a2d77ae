/*
 * Checks geometry, drawing and load tools by calling their mouse handlers directly, as the
 * graphical panel would, against a project that each test builds and installs as the current one.
 * The tools work on Project.getProject() and record edits in the main frame's undo manager. Each
 * test therefore makes the frame exist and installs its project before it builds rules at 10
 * pixels per unit and drives the tools. The last test goes through Swing for real: the soil-layer
 * tool offers the layers as menu items, and the test finds and clicks one on the event thread.
 */
package com.obtevel.gui.tool;

import static org.junit.Assert.assertEquals;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import org.junit.Test;

public class ToolTest {

	/**
	 * The pixel stays at the origin because only the real coordinates are used here.
	 */
	private static Tool.ComboPoint at(double x, double y) {
		return new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(x, y));
	}

	/** Tools driven as the panel does: dragging a geometry point, then drawing a polygonal surface, then creating and moving a nail. */
	@Test
	public void pointIsMovedAndPolygonalSurfaceIsDrawn() {
		// The frame must exist before the tools run, because the undo below goes through its undo
		// manager.
		MainFrame.getMainFrame();
		Project project = new Project(new File("tools.t5p"));
		Stage stage = new Stage("Phase 1", 1, project);
		Situation situation = new Situation("Situation 1", 1, stage, CalculationMethod.BISHOP);
		stage.addSituation(situation);
		stage.setCurrentSituation(situation);
		project.addStage(stage);
		project.setCurrentStage(stage);
		Point point = new Point("1", 2, 3);
		project.addPoint(point);
		Project.setProject(project);
		project.setSnapToGrid(false);
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);

		PointModificationTool move = new PointModificationTool();
		// The press at (2.2, 3) is 0.2 units, 2 pixels at this scale, off the point (2, 3) and
		// still picks it. The point ends exactly on the drop (6, 1), not at 6 - 0.2 = 5.8 on x, so
		// the press offset is not kept.
		move.processMouseDragged(at(2.2, 3), at(5, 5), null, rules);
		move.processMouseDropped(at(2.2, 3), at(6, 1), null, rules);
		assertEquals(6, point.getX(), 1e-9);
		assertEquals(1, point.getY(), 1e-9);
		// One undo puts the point back at x 2.
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(2, point.getX(), 1e-9);

		PolygonalSurfaceDrawingTool draw = new PolygonalSurfaceDrawingTool();
		// Each click appends one point to the current situation's polygonal surface, in click
		// order.
		draw.processMouseClicked(at(0, 10), null, rules);
		draw.processMouseClicked(at(10, 0), null, rules);
		assertEquals(2, situation.getPolygonalSurfacePointCount());
		assertEquals(10, situation.getPolygonalSurfacePoint(1).getX(), 1e-9);

		new NailCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		com.obtevel.business.soilaction.Nail nail = project.getReinforcements(com.obtevel.business.soilaction.Nail.class)[0];
		assertEquals(4, nail.getPointX(), 1e-9);
		assertEquals(7, nail.getPointY(), 1e-9);
		assertEquals(5, nail.getLength(), 1e-9);

		NailModificationTool moveNail = new NailModificationTool();
		// A head move shifts the nail by the press-to-drop offset and keeps its length of 5.
		moveNail.processMouseDragged(at(4, 7), at(5, 7), nail, rules);
		moveNail.processMouseDropped(at(4, 7), at(6, 8), nail, rules);
		assertEquals(6, nail.getPointX(), 1e-9);
		assertEquals(8, nail.getPointY(), 1e-9);
		assertEquals(5, nail.getLength(), 1e-9);
	}

	/** Geometry drawn point by point, a distributed load put on a segment and moved, groundwater points drawn. */
	@Test
	public void geometryLoadAndGroundwaterAreDrawn() {
		MainFrame.getMainFrame();
		Project project = new Project(new File("drawing.t5p"));
		// This stage has no situation, and the test expects the geometry, load and groundwater
		// tools to work without one.
		Stage stage = new Stage("Phase 1", 1, project);
		project.addStage(stage);
		project.setCurrentStage(stage);
		Project.setProject(project);
		project.setSnapToGrid(false);
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);

		GeometryCreationTool geometry = new GeometryCreationTool();
		// Three clicks chain the points into an open line: 3 points and 2 segments, with (10, 5)
		// not joined back to (0, 0).
		for (Tool.ComboPoint click : new Tool.ComboPoint[]{at(0, 0), at(10, 0), at(10, 5)}) {
			// As the panel does for a click on empty space: the selection first, then the click.
			geometry.processSelection(null, Tool.SelectionSource.MOUSE_CLICKED, rules);
			geometry.processMouseClicked(click, null, rules);
		}
		assertEquals(3, project.getPointCount());
		assertEquals(2, project.getSegmentCount());

		// (5, 0) lies on the segment from (0, 0) to (10, 0), which is where the distributed load
		// is created.
		new DistributedLoadCreationTool().processMouseDoubleClicked(at(5, 0), null, rules);
		com.obtevel.business.soilaction.DistributedLoad[] loads = project.getLoads(com.obtevel.business.soilaction.DistributedLoad.class);
		assertEquals(1, loads.length);
		DistributedLoadModificationTool moveLoad = new DistributedLoadModificationTool();
		// Pressing at y 0 and dropping at y 2 lifts both end points to y 2; the drag position at y
		// 1 plays no part in the result.
		moveLoad.processMouseDragged(at(5, 0), at(5, 1), loads[0], rules);
		moveLoad.processMouseDropped(at(5, 0), at(5, 2), loads[0], rules);
		assertEquals(2, loads[0].getPoint1Y(), 1e-9);
		assertEquals(2, loads[0].getPoint2Y(), 1e-9);

		GroundwaterDrawingTool groundwater = new GroundwaterDrawingTool();
		// Each click adds one groundwater point to the stage, here both at y -1.
		groundwater.processMouseClicked(at(0, -1), null, rules);
		groundwater.processMouseClicked(at(10, -1), null, rules);
		assertEquals(2, stage.getGroundwaterPoints().length);
	}

	/**
	 * Depth-first search for the first menu item whose text equals text; null means none was
	 * found. A JMenuItem is itself a Container, so the text check comes before the recursion, and
	 * a match is returned without looking inside it.
	 */
	private static javax.swing.AbstractButton findItem(java.awt.Container container, String text) {
		for (java.awt.Component child : container.getComponents()) {
			if (child instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) child).getText())) {
				return (javax.swing.AbstractButton) child;
			}
			if (child instanceof java.awt.Container) {
				javax.swing.AbstractButton found = findItem((java.awt.Container) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A click on a polygon offers the soil layers; choosing one affects it to the polygon. */
	@Test
	public void soilLayerIsAffectedToAPolygon() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("affect.t5p"));
		Point[] p = {new Point("1", 0, 0), new Point("2", 10, 0), new Point("3", 10, 5)};
		for (int i = 0; i < p.length; i++) {
			project.addPoint(p[i]);
		}
		for (int i = 0; i < p.length; i++) {
			// The modulo joins point 3 back to point 1, so the three segments close the triangle.
			project.addSegment(new com.obtevel.business.Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		com.obtevel.business.SoilLayer sand = new com.obtevel.business.SoilLayer("Sable");
		project.addSoilLayer(sand);
		Project.setProject(project);
		// Polygonization builds from the segments the polygon that getPolygon(0) reads below.
		project.runPolygonization();
		project.refreshGeometry();
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);
		com.obtevel.business.Polygon polygon = project.getPolygon(0);

		// invokeAndWait runs each step on the event thread and blocks until it ends. The layer
		// items therefore exist before they are searched, and the choice is applied before the
		// assertion.
		javax.swing.SwingUtilities.invokeAndWait(() -> new SoilLayerAffectationTool().processMouseClicked(at(7, 1), polygon, rules));
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			// Every window is searched, and the first item labeled with the layer's name is
			// clicked.
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				javax.swing.AbstractButton item = findItem(window, "Sable");
				if (item != null) {
					item.doClick();
					return;
				}
			}
		});
		assertEquals(sand, project.getAffectedSoilLayerForPolygon(polygon));
	}
}
