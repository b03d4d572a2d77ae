/*
 * Drives the stage, situation and sub-panels of the property panel on a five-point slope, as a
 * user would. Combo boxes, check boxes, tables, buttons and drawing tools change the stage or
 * situation, and the main frame's undo manager must reverse those edits. The TA2 encoder's output
 * is then searched for the values entered. Swing work runs on the EDT through invokeAndWait or
 * callOnEdt, while panels opened through the main frame and the encoded files are checked on the
 * test thread. Each test builds its project in a fresh temporary directory through slope, which
 * also makes it the current project.
 */
package com.obtevel.gui.propertypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.file.TA2Encoder;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.tool.ExternalGroundwaterDrawingTool;
import com.obtevel.gui.tool.GroundwaterBottomDrawingTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class StagePropertyTest {

	/**
	 * Depth-first search that returns the first descendant of the type the predicate accepts, or
	 * null when there is none; a match deep in an earlier child wins over a later sibling.
	 */
	private static <C extends Component> C find(Container container, Class<C> type, Predicate<C> wanted) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && wanted.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				C found = find((Container) child, type, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a button by its displayed text, resolved from the label key, so the lookup follows the
	 * current label file.
	 */
	private static AbstractButton button(Container container, String labelKey) {
		return find(container, AbstractButton.class, b -> Resource.getLabel(labelKey).equals(b.getText()));
	}

	/**
	 * Builds a tool click with a fixed screen position (0, 0) and the model position (x, y), so
	 * only the model position differs between clicks.
	 */
	private static Tool.ComboPoint at(double x, double y) {
		return new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(x, y));
	}

	/** A slope with one clay layer, a stage and a Bishop situation, set as the project. */
	private static Situation slope(File dir) {
		MainFrame.getMainFrame();
		Project project = new Project(new File(dir, "pente.t5p"));
		// The outline goes (0,0), (30,0), (30,10), (15,10), (0,5), which ends at the x of 30 set
		// by setXMax below.
		Point[] p = {new Point("1", 0, 0), new Point("2", 30, 0), new Point("3", 30, 10), new Point("4", 15, 10), new Point("5", 0, 5)};
		for (Point point : p) {
			project.addPoint(point);
		}
		for (int i = 0; i < p.length; i++) {
			// For i = 4, (i + 1) % 5 is 0, so the last segment joins point 5 back to point 1 and
			// closes the outline.
			project.addSegment(new Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		SoilLayer clay = new SoilLayer("Argile");
		project.addSoilLayer(clay);
		project.setXMax(30);
		Stage stage = new Stage("Phase 1", 1, project);
		Situation situation = new Situation("Situation 1", 1, stage, CalculationMethod.BISHOP);
		situation.setSafetyFactorSet(new com.obtevel.business.SafetyFactorSet("Neutre"));
		stage.addSituation(situation);
		stage.setCurrentSituation(situation);
		project.addStage(stage);
		project.setCurrentStage(stage);
		Project.setProject(project);
		project.setSnapToGrid(false);
		// Polygons come from polygonization, so polygon 0 can be given the clay layer only after
		// these two calls.
		project.runPolygonization();
		project.refreshGeometry();
		project.setAffectedSoilLayerForPolygon(project.getPolygon(0), clay);
		return situation;
	}

	private static String ta2(File dir, Situation situation) throws Exception {
		File file = new File(dir, "STU-1.ta2");
		// The encoder writes the file from its constructor; the object itself is not kept.
		new TA2Encoder(Project.getProject(), situation, file);
		// The file is read as ISO-8859-1 and its carriage returns are removed, so the expected
		// fragments can use plain \n whatever line ends are written.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).replace("\r", "");
	}

	/** Hydraulic type and Ru check box on the stage panel, then bottom, external groundwater, Ru and mesh sub-panels: each edit reaches the stage and the engine input. */
	@Test
	public void hydraulicConditionsAreSetFromTheStagePanels() throws Exception {
		File dir = Files.createTempDirectory("stage").toFile();
		Situation situation = slope(dir);
		Stage stage = situation.getStage();
		// Rules for a 10× scale in a 400×300 view are handed to the drawing tools below.
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);

		SwingUtilities.invokeAndWait(() -> {
			StagePropertyPanel panel = new StagePropertyPanel(stage);
			@SuppressWarnings("unchecked")
			UndoableEnumComboBox<Stage.HydraulicConditionType> type = find(panel, UndoableEnumComboBox.class, c -> c.getItemAt(0) instanceof Stage.HydraulicConditionType);
			type.setSelectedItem(Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			assertEquals(Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH, stage.getHydraulicConditionType());
			// The undo brings the type back to NOTHING, which shows the selection went through the
			// undo manager.
			MainFrame.getMainFrame().getUndoManager().undo();
			assertEquals(Stage.HydraulicConditionType.NOTHING, stage.getHydraulicConditionType());
			// GROUNDWATER is the type left in place for the first TA2 checks further down.
			type.setSelectedItem(Stage.HydraulicConditionType.GROUNDWATER);
			find(panel, UndoableCheckBox.class, c -> Resource.getLabel("ru_par_couche").equals(c.getText())).doClick();
			assertTrue(stage.isRuValueByLayer());
		});

		// Groundwater bottom: the check box, two points drawn, one moved in the table, then deleted.
		SwingUtilities.invokeAndWait(() -> {
			GroundwaterBottomPropertyPanel panel = new GroundwaterBottomPropertyPanel(stage);
			// The predicate accepts any check box, so this clicks the first one in the panel.
			find(panel, JCheckBox.class, c -> true).doClick();
			assertTrue(stage.isGroundwaterBottomDefined());
			GroundwaterBottomDrawingTool tool = new GroundwaterBottomDrawingTool();
			// The clicks come at x 20, 0 and 30, yet point 0 has x 0 and the TA2 lists the points
			// as 0, 20, 30, so the points are kept in x order and index 1 is the point at x 20.
			tool.processMouseClicked(at(20, -2), null, rules);
			tool.processMouseClicked(at(0, -2), null, rules);
			tool.processMouseClicked(at(30, -2), null, rules);
			assertEquals(3, stage.getGroundwaterBottomPointCount());
			assertEquals(0, stage.getGroundwaterBottomPoint(0).getX(), 1e-9);
			JTable table = find(panel, JTable.class, t -> true);
			// Row 1, column 2 is the y of the point at x 20, changed from -2 to -3.
			table.setValueAt(-3.0, 1, 2);
			assertEquals(-3, stage.getGroundwaterBottomPoint(1).getY(), 1e-9);
			// Row 2 is the point at x 30; deleting it leaves 2 points.
			table.setRowSelectionInterval(2, 2);
			button(panel, "supprimer").doClick();
			assertEquals(2, stage.getGroundwaterBottomPointCount());
			// Undo works in reverse order: the first restores the deleted point, and the second
			// reverts the table edit, bringing y back to -2.
			MainFrame.getMainFrame().getUndoManager().undo();
			assertEquals(3, stage.getGroundwaterBottomPointCount());
			MainFrame.getMainFrame().getUndoManager().undo();
			assertEquals(-2, stage.getGroundwaterBottomPoint(1).getY(), 1e-9);
		});

		// External groundwater: the manual check box, two points drawn, one moved in the table.
		SwingUtilities.invokeAndWait(() -> {
			ExternalGroundwaterPropertyPanel panel = new ExternalGroundwaterPropertyPanel(stage);
			find(panel, JCheckBox.class, c -> true).doClick();
			assertTrue(stage.isExternalGroundwaterManuallyDefined());
			ExternalGroundwaterDrawingTool tool = new ExternalGroundwaterDrawingTool();
			// The two points lie at x 30 and 40, at and beyond the slope's right end.
			tool.processMouseClicked(at(30, 4), null, rules);
			tool.processMouseClicked(at(40, 4), null, rules);
			assertEquals(2, stage.getExternalGroundwaterPointCount());
			// Column 2 of row 1 again holds the y, changed from 4 to 6.
			find(panel, JTable.class, t -> true).setValueAt(6.0, 1, 2);
			assertEquals(6, stage.getExternalGroundwaterPoint(1).getY(), 1e-9);
		});

		// Ru of the clay typed in its table.
		SwingUtilities.invokeAndWait(() -> {
			RuValuePropertyPanel panel = new RuValuePropertyPanel(stage);
			// Row 0 is the clay, the only layer, and column 2 holds its Ru.
			find(panel, JTable.class, t -> true).setValueAt(0.4, 0, 2);
			assertEquals(0.4, stage.getRuValueForLayer(Project.getProject().getSoilLayer(0)), 1e-9);
		});

		// The encoding runs only after all the panel edits, so the bottom points appear numbered
		// from 1 in x order, with the y restored by undo.
		String text = ta2(dir, situation);
		// Groundwater type, no groundwater top point, three bottom points, then the external line.
		assertTrue(text, text.contains("\n0 3\n1 0 -2\n2 20 -2\n3 30 -2\n"));
		assertTrue(text, text.contains("\n1\n30 4 40\n"));
		assertTrue(text, text.contains(" 0.4 1\n"));

		// Pressure mesh: a node's pressure typed in the mesh table.
		stage.addMeshPoint(stage.new MeshPoint(5, 1, 0));
		SwingUtilities.invokeAndWait(() -> {
			MeshPointAndMeshTrianglePropertyPanel panel = new MeshPointAndMeshTrianglePropertyPanel(stage);
			// The panel's table field is used directly; the assertions show that column 2 holds
			// the pressure and column 0 the x.
			panel.table.setValueAt(12.0, 0, 2);
			panel.table.setValueAt(7.0, 0, 0);
		});
		assertEquals(12, stage.getMeshPoint(0).getPressure(), 1e-9);
		assertEquals(7, stage.getMeshPoint(0).getX(), 1e-9);
		// Only now does the type switch to the mesh, so this second encoding carries the edited
		// node with x 7 and pressure 12.
		stage.setHydraulicConditionType(Stage.HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
		assertTrue(text = ta2(dir, situation), text.contains("\n1\n1 7 1 12\n0\n"));
	}

	/**
	 * Sets the text of a private JTextField in the panel, then postActionEvent notifies the
	 * field's action listeners as pressing Enter would.
	 */
	private static void type(PropertyPanel panel, String fieldName, String text) throws Exception {
		java.lang.reflect.Field declared = panel.getClass().getDeclaredField(fieldName);
		declared.setAccessible(true);
		JTextField field = (JTextField) declared.get(panel);
		field.setText(text);
		field.postActionEvent();
	}

	/** Failure surface type chosen in the situation panel (with its search type rule), grid values typed in the manual circle panel, then the spiral panel for yield design. */
	@Test
	public void failureSurfaceIsSetFromTheSituationPanels() throws Exception {
		File dir = Files.createTempDirectory("situation").toFile();
		Situation situation = slope(dir);
		// The search type is set first, so each surface switch below shows whether that type is
		// kept or replaced.
		situation.setCircularSearchType(Situation.CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE);
		// The panel is built on the EDT and handed back to the test thread, so the later EDT
		// blocks can all use it.
		SituationPropertyPanel panel = callOnEdt(() -> new SituationPropertyPanel(situation));
		SwingUtilities.invokeAndWait(() -> {
			@SuppressWarnings("unchecked")
			UndoableEnumComboBox<Situation.FailureSurfaceType> surface = find(panel, UndoableEnumComboBox.class, c -> c.getItemAt(0) instanceof Situation.FailureSurfaceType);
			surface.setSelectedItem(Situation.FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
			assertEquals(Situation.FailureSurfaceType.MANUAL_CIRCULAR_SURFACE, situation.getFailureSurfaceType());
			assertEquals(Situation.CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE, situation.getCircularSearchType());
			// An automatic circle cannot search for the first circle cutting the slope.
			surface.setSelectedItem(Situation.FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE);
			assertEquals(Situation.CircularSearchType.IMPOSED_PASSAGE_POINT, situation.getCircularSearchType());
			surface.setSelectedItem(Situation.FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
			// The button replaces the main frame's property panel, which is read from the test
			// thread once invokeAndWait has returned.
			button(panel, "failure_surface_button").doClick();
		});
		PropertyPanel manual = MainFrame.getMainFrame().getPropertyPanel();
		assertTrue(manual instanceof ManualCircularSurfacePropertyPanel);
		SwingUtilities.invokeAndWait(() -> {
			try {
				type(manual, "startPointXField", "4.5");
				type(manual, "nombreCentresXField", "12");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(4.5, situation.getStartPointX(), 1e-9);
		assertEquals(12, situation.getXCentersCount());
		String text = ta2(dir, situation);
		// After a line holding 1, the start x 4.5 must come first and the 12 centres seventh, with
		// any values in between.
		assertTrue(text, java.util.regex.Pattern.compile("\n1\n4.5 \\S+ \\S+ \\S+ \\S+ \\S+ 12 ").matcher(text).find());

		// With the yield design method the same button leads to the logarithmic spiral panel.
		SwingUtilities.invokeAndWait(() -> {
			@SuppressWarnings("unchecked")
			UndoableEnumComboBox<CalculationMethod> method = find(panel, UndoableEnumComboBox.class, c -> c.getItemAt(0) instanceof CalculationMethod);
			method.setSelectedItem(CalculationMethod.YIELD_DESIGN);
			assertEquals(CalculationMethod.YIELD_DESIGN, situation.getCalculationMethod());
			button(panel, "failure_surface_button").doClick();
		});
		PropertyPanel spiral = MainFrame.getMainFrame().getPropertyPanel();
		assertTrue(spiral instanceof LogarithmicSurfacePropertyPanel);
		SwingUtilities.invokeAndWait(() -> {
			try {
				type(spiral, "nbDecoupagesEField", "7");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(7, situation.getInputIntervalDivisionsCount());
	}

	/** A Ru outside 0 to 1 is refused with a warning and leaves the stage as it was; the reset button writes 0. */
	@Test
	public void ruOutsideZeroToOneIsRefused() throws Exception {
		Situation situation = slope(Files.createTempDirectory("ru").toFile());
		Stage stage = situation.getStage();
		SoilLayer clay = Project.getProject().getSoilLayer(0);
		// Ru is first set to 0.3 so that a refused edit can be seen to leave it unchanged.
		stage.setRuValueForLayer(clay, 0.3);
		RuValuePropertyPanel panel = callOnEdt(() -> new RuValuePropertyPanel(stage));
		JTable table = find(panel, JTable.class, t -> true);
		// The edit is posted because the warning may block the EDT while it is shown; the test
		// thread then polls every window for a visible JDialog for about ten seconds.
		SwingUtilities.invokeLater(() -> table.setValueAt(1.2, 0, 2));
		javax.swing.JDialog warning = null;
		for (int i = 0; i < 200 && warning == null; i++) {
			Thread.sleep(50);
			for (java.awt.Window window : java.awt.Window.getWindows()) {
				if (window instanceof javax.swing.JDialog && window.isVisible()) {
					warning = (javax.swing.JDialog) window;
				}
			}
		}
		assertNotNull(warning);
		javax.swing.JDialog shown = warning;
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		// An empty invokeAndWait returns only after the events queued before it, such as those
		// from closing the dialog, have run, so Ru is read after the edit is settled.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0.3, stage.getRuValueForLayer(clay), 1e-9);

		SwingUtilities.invokeAndWait(() -> button(panel, "bouton_remise_zero_ru").doClick());
		assertEquals(0, stage.getRuValueForLayer(clay), 1e-9);
	}

	/**
	 * Runs the callable on the EDT and returns its result; an exception is wrapped in
	 * RuntimeException, which invokeAndWait reports as an InvocationTargetException.
	 */
	private static <T> T callOnEdt(java.util.concurrent.Callable<T> call) throws Exception {
		java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}
}
