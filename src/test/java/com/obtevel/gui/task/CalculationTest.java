/*
 * Runs real calculations through the started application. Launcher.main starts it, project builds
 * an eight-point slope with two soil layers and one Fellenius situation, and calculate starts a
 * menu action and waits for its task dialog to finish. The tests then check the failure surfaces,
 * the results panel's summary, slice table and curves, the display bounds, decoding from result
 * files when printing, and the dialog's message when the input is refused. An empty invokeAndWait
 * after the launcher lets the events it has queued run before the project is built.
 */
package com.obtevel.gui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.SimpleFailureSurface;
import com.obtevel.gui.CurvePanel;
import com.obtevel.gui.Launcher;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.propertypanel.ResultPropertyPanel;
import com.obtevel.gui.propertypanel.SliceResultPanel;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class CalculationTest {

	/**
	 * Returns the first component of the type, except that a button counts only if its text is the
	 * label for "fermer"; this finds a task dialog's button and its text pane.
	 */
	private static <C extends Component> C find(Container container, Class<C> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (!(child instanceof AbstractButton) || Resource.getLabel("fermer").equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			C found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Returns the first component of the given type, or the button of the given label. */
	private static <C extends Component> C component(Container container, Class<C> type, String label) {
		for (Component child : container.getComponents()) {
			// A label may only be given with a button type, since the child is then cast to
			// AbstractButton; with a null label the first component of the type is returned.
			if (type.isInstance(child) && (label == null || label.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			C found = child instanceof Container ? component((Container) child, type, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs a calculation action as the menu does, waits for the task dialog to end, closes it and returns its messages. */
	private static String calculate(Runnable action) throws Exception {
		// The action is posted, so the test thread stays free to poll while it runs.
		SwingUtilities.invokeLater(action);
		AtomicReference<String> text = new AtomicReference<String>();
		// Polls every 100 ms, up to 1200 times or about two minutes, and stops once a message is
		// captured; if none is, null is returned.
		for (int i = 0; i < 1200 && text.get() == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					// A visible TaskDialog whose button is enabled is taken as finished, and its
					// text is read before the click closes it.
					AbstractButton close = window instanceof TaskDialog && window.isVisible() ? find(window, AbstractButton.class) : null;
					if (close != null && close.isEnabled()) {
						text.set(find(window, JTextPane.class).getText());
						close.doClick();
					}
				}
			});
		}
		// Lets the events queued by the close click run before the caller reads results.
		SwingUtilities.invokeAndWait(() -> { });
		return text.get();
	}

	private static SoilLayer layer(Project project, String name, double weight, double cohesion, double friction) {
		SoilLayer layer = new SoilLayer(name);
		layer.setVolumicWeight(weight);
		layer.setCohesion(cohesion);
		layer.setFrictionAngle(friction);
		project.addSoilLayer(layer);
		return layer;
	}

	/**
	 * Returns the first polygon whose area contains the point, or null.
	 */
	private static Polygon polygonAt(Project project, double x, double y) {
		for (Polygon polygon : project.getPolygons()) {
			if (polygon.getPolygonArea().contains(x, y)) {
				return polygon;
			}
		}
		return null;
	}

	/** Two soil layers under a slope, one stage and one situation with an automatic circular search. */
	private static Situation project(double weight) throws Exception {
		File dir = Files.createTempDirectory("calcul").toFile();
		Project project = new Project(new File(dir, "pente.t5p"));
		// Segment 9 from point 8 (0, 1) to point 3 (40, 4) splits the region in two. At x 20 it
		// has y 1 + 3 × 20 / 40 = 2.5, so (20, 5) lies in the upper polygon and (20, 0.5) in the
		// lower one.
		Point[] p = {new Point("1", 0, 0), new Point("2", 40, 0), new Point("3", 40, 4), new Point("4", 40, 10),
				new Point("5", 25, 10), new Point("6", 10, 2), new Point("7", 0, 2), new Point("8", 0, 1)};
		for (Point point : p) {
			project.addPoint(point);
		}
		for (int i = 0; i < p.length; i++) {
			project.addSegment(new Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		project.addSegment(new Segment("9", p[7], p[2]));
		project.setXMax(40);
		Project.setProject(project);
		project.runPolygonization();
		project.refreshGeometry();
		// Layers are affected before the stage is made, which copies the project's affectations.
		project.setAffectedSoilLayerForPolygon(polygonAt(project, 20, 5), layer(project, "Argile", weight, 10, 20));
		project.setAffectedSoilLayerForPolygon(polygonAt(project, 20, 0.5), layer(project, "Sable", weight, 0, 30));
		Stage stage = new Stage("Phase 1", 1, project);
		Situation situation = new Situation("Situation 1", 1, stage, CalculationMethod.FELLENIUS);
		situation.setSafetyFactorSet(new SafetyFactorSet("Neutre"));
		stage.addSituation(situation);
		project.addStage(stage);
		project.setCurrentStage(stage);
		return situation;
	}

	/** A situation calculated from the menu, then all stages once a cohesion changed; the results panel shows the outcome. */
	@Test
	public void calculationFindsSurfacesAndAFactorThatFollowsCohesion() throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		Situation situation = project(20);
		calculate(() -> MenuPanel.calculateAction(situation));
		assertTrue(situation.getFailureSurfacesCount() > 0);
		// The critical factor before the cohesion change, kept for comparison.
		double before = situation.getCriticalFailureSurface().getTotalF();
		assertTrue(before > 0);

		for (SoilLayer layer : Project.getProject().getSoilLayers()) {
			// Raising every layer's cohesion by 5 must change the critical factor found when all
			// stages are recalculated.
			layer.setCohesion(layer.getCohesion() + 5);
		}
		calculate(() -> MenuPanel.calculateAllStagesAction(Project.getProject()));
		// The factor must move by more than 1e-6.
		assertNotEquals(before, situation.getCriticalFailureSurface().getTotalF(), 1e-6);
		SwingUtilities.invokeAndWait(() -> MenuPanel.goToResultsAction(situation));
		assertTrue(MainFrame.getMainFrame().getPropertyPanel() instanceof ResultPropertyPanel);
		// The isovalue map of the safety factors is triangulated over the centres.
		new CompileFailureSurfacesForIsovalueTask(Project.getProject(), situation).run();
		assertTrue(situation.getIsovalueTriangles().length > 0);
	}

	/** The results panel's summary, then its slice view: a chosen surface's slices are decoded into the table and drawn as curves. */
	@Test
	public void resultViewsShowSummaryAndDecodedSlicesOfAChosenSurface() throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		Situation situation = project(20);
		calculate(() -> MenuPanel.calculateAction(situation));
		SwingUtilities.invokeAndWait(() -> MenuPanel.goToResultsAction(situation));
		Container panel = MainFrame.getMainFrame().getPropertyPanel();
		int critical = ((ResultPropertyPanel) panel).getCriticalSurfaceIndex();
		JTextPane pane = component(panel, JTextPane.class, null);
		// The document's text with whitespace runs collapsed, so line breaks do not affect the
		// checks.
		String summary = pane.getText(0, pane.getDocument().getLength()).replaceAll("\\s+", " ");
		// The summary must show the critical index after "N° = " and the surface count after ": ".
		assertTrue(summary, summary.contains("N\u00b0 = " + critical) && summary.contains(": " + situation.getFailureSurfacesCount()));

		SwingUtilities.invokeAndWait(() -> component(panel, AbstractButton.class, Resource.getLabel("resultat_par_tranche")).doClick());
		SliceResultPanel slices = component(panel, SliceResultPanel.class, null);
		JTable table = component(slices, JTable.class, null);
		CurvePanel curves = component(slices, CurvePanel.class, null);
		// Index 1 is used when the critical index is 1, and index 0 otherwise; the same index goes
		// to the combo and to getFailureSurface.
		int chosen = critical == 1 ? 1 : 0;
		SwingUtilities.invokeAndWait(() -> component(slices, JComboBox.class, null).setSelectedIndex(chosen));
		// Choosing the surface in the combo must have read its slices.
		assertTrue(((SimpleFailureSurface) situation.getFailureSurface(chosen)).areSlicesRead());
		assertEquals(situation.getSlicesCount(), table.getRowCount());
		for (int row = 0; row < table.getRowCount(); row++) {
			// Column 5 must be strictly positive in every slice row.
			assertTrue((Double) table.getValueAt(row, 5) > 0);
		}
		// Three series are plotted before any row is selected.
		assertEquals(3, curves.getChart().getXYPlot().getDataset().getSeriesCount());
		// A selected row adds its marker curve.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		assertEquals(4, curves.getChart().getXYPlot().getDataset().getSeriesCount());

		// The display view: with all surfaces shown, "see all" bounds them from the critical factor to the highest one.
		SwingUtilities.invokeAndWait(() -> {
			component(panel, AbstractButton.class, Resource.getLabel("affichage")).doClick();
			component(panel, AbstractButton.class, Resource.getLabel("afficher_toutes_surfaces_rupture")).doClick();
			// Show-all is switched on before "see all" is pressed.
			component(panel, AbstractButton.class, Resource.getLabel("tout_voir2")).doClick();
		});
		// Starting at 0 works because the factors are positive, as the first test checks.
		double highest = 0;
		for (FailureSurface surface : situation.getFailureSurfaces()) {
			highest = Math.max(highest, surface.getTotalF());
		}
		assertTrue(situation.isShowAllFailureSurfaces());
		assertEquals(situation.getCriticalFailureSurface().getTotalF(), situation.getInferiorBoundFValue(), 1e-9);
		assertEquals(highest, situation.getSuperiorBoundFValue(), 1e-9);
	}

	/** Results no longer in memory are decoded back from the result files when the situation's data is printed. */
	@Test
	public void printingDecodesResultsBackFromTheFiles() throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		Situation situation = project(20);
		calculate(() -> MenuPanel.calculateAction(situation));
		int count = situation.getFailureSurfacesCount();
		double critical = situation.getCriticalFailureSurface().getTotalF();
		// With the surfaces removed from memory, building the data print item on the EDT must
		// restore the same count and critical factor.
		situation.removeFailureSurfaces();
		SwingUtilities.invokeAndWait(() -> situation.getPrintItem(Situation.SituationPrintType.DATA));
		assertEquals(count, situation.getFailureSurfacesCount());
		assertEquals(critical, situation.getCriticalFailureSurface().getTotalF(), 1e-9);
	}

	/** Weightless soil moves no surface: the engine refuses the input and its error line is shown. */
	@Test
	public void refusedInputShowsTheEngineErrorLine() throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		// Both layers get a weight of 0, and the dialog's captured text must contain the engine's
		// refusal.
		Situation situation = project(0);
		String text = calculate(() -> MenuPanel.calculateAction(situation));
		assertTrue(text, text.contains("Aucune surface de rupture"));
	}
}
