/*
 * Starts the whole program through Launcher.main with no arguments and follows one project through
 * its life: it is created through the file chooser, drawn with the geometry tool and given a
 * layer, a stage and a situation through undoable edits. It is then saved, closed and opened
 * again, and the reopened content is compared. The chooser blocks the event thread, so newProject
 * is queued with invokeLater while the test thread polls the windows for it.
 */
package com.obtevel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.tool.GeometryCreationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.undo.SituationAdditionEdit;
import com.obtevel.gui.undo.SoilLayerAdditionEdit;
import com.obtevel.gui.undo.StageAdditionEdit;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class LauncherTest {

	/**
	 * Depth-first search for the first JFileChooser under the container, or null.
	 */
	private static JFileChooser chooser(Container container) {
		for (Component child : container.getComponents()) {
			JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child : child instanceof Container ? chooser((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The start opens the main window without a key (demonstration); a project is then created
	 * through the file chooser, drawn, given a soil layer, a stage and a situation, saved, closed
	 * and opened again with the same content.
	 */
	@Test
	public void startedProgramCreatesSavesAndReopensAProject() throws Exception {
		// The current project is cleared first, so the start does not begin from a project left by
		// another test.
		Project.setProject(null);
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(MainFrame.isMainFrameInitialized());
		// No key type was recorded, which is the demonstration start.
		assertNull(Launcher.lastGoodKeyType);
		MainFrame frame = MainFrame.getMainFrame();

		File file = new File(Files.createTempDirectory("scenario").toFile(), "talus.t5p");
		SwingUtilities.invokeLater(() -> {
			try {
				frame.newProject();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		JFileChooser fileChooser = null;
		for (int i = 0; i < 200 && fileChooser == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				// Keeps the chooser of any visible window, or the one already found when this
				// window has none. The loop gives up after about 10 seconds.
				fileChooser = window.isVisible() && chooser(window) != null ? chooser(window) : fileChooser;
			}
		}
		JFileChooser shown = fileChooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(file);
			shown.approveSelection();
		});
		// The empty task waits until newProject has finished after the approval, so the new
		// project is current when it is read.
		SwingUtilities.invokeAndWait(() -> { });
		Project project = Project.getProject();
		assertEquals(file.getAbsolutePath(), project.getFile().getAbsolutePath());

		// Grid snapping is off so the clicked coordinates are stored exactly, which lets point 2
		// keep y = 10.
		project.setSnapToGrid(false);
		GraphicalRules rules = GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);
		GeometryCreationTool geometry = new GeometryCreationTool();
		for (double[] xy : new double[][] {{0, 0}, {20, 0}, {20, 10}}) {
			// Each click is preceded by a selection call with no object, and the three clicks give
			// three points joined by two segments.
			geometry.processSelection(null, Tool.SelectionSource.MOUSE_CLICKED, rules);
			geometry.processMouseClicked(new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(xy[0], xy[1])), null, rules);
		}
		// do_() applies each edit and returns it, so it can be passed straight to the undo
		// manager. The serials come from the project, so they do not repeat.
		frame.getUndoManager().addEdit(new SoilLayerAdditionEdit(new SoilLayer("Argile")).do_());
		Stage stage = new Stage("Phase 1", project.generateNextSerial(), project);
		frame.getUndoManager().addEdit(new StageAdditionEdit(stage, 0).do_());
		Situation situation = new Situation("Court terme", project.generateNextSerial(), stage, CalculationMethod.FELLENIUS);
		frame.getUndoManager().addEdit(new SituationAdditionEdit(situation, 0, stage).do_());

		frame.saveProject();
		frame.closeProject();
		assertTrue(Project.getProject().isNull());
		// openProject returns an array that must be empty for this file.
		assertEquals(0, frame.openProject(file, true).length);
		Project opened = Project.getProject();
		assertEquals(3, opened.getPointCount());
		assertEquals(10, opened.getPoint(2).getY(), 1e-9);
		assertEquals(2, opened.getSegmentCount());
		assertEquals("Argile", opened.getSoilLayer(0).getName());
		assertEquals("Court terme", opened.getStage(0).getSituation(0).getName());
		assertEquals(CalculationMethod.FELLENIUS, opened.getStage(0).getSituation(0).getCalculationMethod());
	}
}
