/*
 * Drives the soil-action tools as the graphical panel would, calling their mouse handlers directly
 * with world coordinates, and checks the reinforcements and loads they create, move, reshape or
 * switch per stage. Each test starts from newProject, which installs a fresh one-stage project as
 * the current one and builds rules at 10 pixels per unit. The tools act on that shared current
 * project and record edits in the main frame's undo manager, so this setup must come before any
 * tool call. Undo steps are checked newest first, and the tests expect each drop or activation
 * click to be reverted by one undo.
 */
package com.obtevel.gui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import org.junit.Test;

public class SoilActionTest {

	/**
	 * Builds a tool event point whose world coordinates are (x, y). The component pixel is left at
	 * the origin because these tests feed only real coordinates.
	 */
	private static Tool.ComboPoint at(double x, double y) {
		return new Tool.ComboPoint(new java.awt.Point(0, 0), new Point2D.Double(x, y));
	}

	/**
	 * Creates stage number serial with one Bishop situation, made its current situation, and
	 * registers it with the project. It does not make the stage the project's current stage; the
	 * caller does that where needed.
	 */
	private static Stage addStage(Project project, int serial) {
		Stage stage = new Stage("Phase " + serial, serial, project);
		Situation situation = new Situation("Situation 1", 1, stage, CalculationMethod.BISHOP);
		stage.addSituation(situation);
		stage.setCurrentSituation(situation);
		project.addStage(stage);
		return stage;
	}

	/**
	 * The main frame is fetched first so that it exists, since its undo manager is used later.
	 * Snap to grid is turned off so that the expected coordinates below are exactly the dropped
	 * ones. The rules use a 400 by 300 view with nothing selected.
	 */
	private static GraphicalRules newProject(String name) {
		MainFrame.getMainFrame();
		Project project = new Project(new File(name));
		project.setCurrentStage(addStage(project, 1));
		Project.setProject(project);
		project.setSnapToGrid(false);
		return GraphicalPanel.constructGraphicalRules(AffineTransform.getScaleInstance(10, 10), new Dimension(400, 300), null, null);
	}

	/** Anchor, strut and strip created by a double-click, moved by their head, then edited by dragging their tail. */
	@Test
	public void anchorStrutAndStripAreCreatedMovedAndEdited() {
		GraphicalRules rules = newProject("reinforcements.t5p");
		Project project = Project.getProject();

		// The anchor's head is put at the double-click point. The test expects default lengths of
		// 3 ungrouted and 2 grouted, which puts the tail 5 units to the left at (-1, 7).
		new AnchorCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		Anchor anchor = project.getReinforcements(Anchor.class)[0];
		assertEquals(3, anchor.getUngroutedLength(), 1e-9);
		assertEquals(2, anchor.getGroutedLength(), 1e-9);
		AnchorModificationTool anchorTool = new AnchorModificationTool();
		// Only the drop decides where the head ends: pressing at the head (4, 7) and dropping at
		// (6, 8) puts the head at (6, 8), whatever the drag position in between.
		anchorTool.processMouseDragged(at(4, 7), at(5, 7), anchor, rules);
		anchorTool.processMouseDropped(at(4, 7), at(6, 8), anchor, rules);
		assertEquals(6, anchor.getPointX(), 1e-9);
		assertEquals(8, anchor.getPointY(), 1e-9);
		// The tail is at (1, 8): dragging it to (0, 8) makes the anchor 6 long, 3 of them grouted.
		anchorTool.processMouseDragged(at(1, 8), at(0.5, 8), anchor, rules);
		anchorTool.processMouseDropped(at(1, 8), at(0, 8), anchor, rules);
		assertEquals(3, anchor.getUngroutedLength(), 1e-9);
		assertEquals(3, anchor.getGroutedLength(), 1e-9);
		// One undo reverts only the tail drag. The total is back to 3 + 2 = 5, and the junction of
		// the two parts is back at 6 - 3 = 3 on x.
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(2, anchor.getGroutedLength(), 1e-9);
		// The middle is at (3, 8): dragging it to (2, 8) lengthens only the ungrouted part.
		anchorTool.processMouseDragged(at(3, 8), at(2.5, 8), anchor, rules);
		anchorTool.processMouseDropped(at(3, 8), at(2, 8), anchor, rules);
		// Moving the junction from x 3 to x 2 adds 1 to the ungrouted part, 3 + 1 = 4, while the
		// grouted part keeps its length of 2.
		assertEquals(4, anchor.getUngroutedLength(), 1e-9);
		assertEquals(2, anchor.getGroutedLength(), 1e-9);

		new StrutCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		Strut strut = project.getReinforcements(Strut.class)[0];
		StrutModificationTool strutTool = new StrutModificationTool();
		// Pressing at the head (4, 7) and dropping at (5, 5) moves the head by (+1, -2).
		strutTool.processMouseDragged(at(4, 7), at(5, 6), strut, rules);
		strutTool.processMouseDropped(at(4, 7), at(5, 5), strut, rules);
		assertEquals(5, strut.getPointX(), 1e-9);
		assertEquals(5, strut.getPointY(), 1e-9);
		// The tail is 2 to the right of the head; dragging it above the head turns the strut to 90°.
		strutTool.processMouseDragged(at(7, 5), at(6, 6), strut, rules);
		strutTool.processMouseDropped(at(7, 5), at(5, 7), strut, rules);
		// The tail at (7, 5), along +x from the head, is 0°. The drop at (5, 7), straight along +y
		// from the head (5, 5), gives 90°.
		assertEquals(90, strut.getAngle(), 1e-9);
		// Only the tail drag is undone, so the angle is 0 again while the head stays at (5, 5).
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(0, strut.getAngle(), 1e-9);

		new StripCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		Strip strip = project.getReinforcements(Strip.class)[0];
		// The strip starts 5 long with its tail to the left of the head. The tail is at (1, 8)
		// once the head has been moved to (6, 8).
		assertEquals(5, strip.getLength(), 1e-9);
		StripModificationTool stripTool = new StripModificationTool();
		stripTool.processMouseDragged(at(4, 7), at(5, 7), strip, rules);
		stripTool.processMouseDropped(at(4, 7), at(6, 8), strip, rules);
		assertEquals(6, strip.getPointX(), 1e-9);
		assertEquals(8, strip.getPointY(), 1e-9);
		// The tail is at (1, 8): dragging it below the head gives a strip 3 long at 90°.
		stripTool.processMouseDragged(at(1, 8), at(3, 6), strip, rules);
		stripTool.processMouseDropped(at(1, 8), at(6, 5), strip, rules);
		// The tail dropped at (6, 5) is 8 - 5 = 3 below the head at (6, 8).
		assertEquals(3, strip.getLength(), 1e-9);
		assertEquals(90, strip.getAngle(), 1e-9);
		// Two undos revert the tail edit and then the move, restoring head x 4 and length 5. They
		// stop short of the creations, so all three reinforcements remain.
		MainFrame.getMainFrame().getUndoManager().undo();
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(4, strip.getPointX(), 1e-9);
		assertEquals(5, strip.getLength(), 1e-9);
		assertEquals(3, project.getReinforcements().length);
	}

	/** A linear load created by a double-click, moved by its head, then turned by dragging its tail. */
	@Test
	public void linearLoadIsCreatedMovedAndTurned() {
		GraphicalRules rules = newProject("linearload.t5p");

		new LinearLoadCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		LinearLoad load = Project.getProject().getLoads(LinearLoad.class)[0];
		// The load's head is put at the double-click point.
		assertEquals(4, load.getPointX(), 1e-9);
		assertEquals(7, load.getPointY(), 1e-9);
		LinearLoadModificationTool tool = new LinearLoadModificationTool();
		tool.processMouseDragged(at(4, 7), at(5, 7), load, rules);
		tool.processMouseDropped(at(4, 7), at(6, 8), load, rules);
		assertEquals(6, load.getPointX(), 1e-9);
		assertEquals(8, load.getPointY(), 1e-9);
		// The tail is taken from the load with the current rules rather than computed here.
		// Pressing on it makes the drag a turn instead of a move.
		Point2D tail = load.getTailPoint(rules);
		tool.processMouseDragged(at(tail.getX(), tail.getY()), at(7, 9), load, rules);
		tool.processMouseDropped(at(tail.getX(), tail.getY()), at(6, 10), load, rules);
		// From the head (6, 8), the drop (6, 10) lies straight along +y, which gives 90°.
		assertEquals(90, load.getAngle(), 1e-9);
		// The first undo reverts the turn and the second the move, which brings the head back to x
		// 4.
		MainFrame.getMainFrame().getUndoManager().undo();
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(4, load.getPointX(), 1e-9);
	}

	/** A click with the activation tools switches a reinforcement and a load in the current stage only; undo switches them back. */
	@Test
	public void reinforcementAndLoadAreActivatedPerStage() {
		GraphicalRules rules = newProject("activation.t5p");
		Project project = Project.getProject();
		// The nail and the load are created while this stage is current, and the later assertions
		// expect them to be on here.
		Stage first = project.getCurrentStage();
		new NailCreationTool().processMouseDoubleClicked(at(4, 7), null, rules);
		new LinearLoadCreationTool().processMouseDoubleClicked(at(1, 1), null, rules);
		Nail nail = project.getReinforcements(Nail.class)[0];
		LinearLoad load = project.getLoads(LinearLoad.class)[0];
		// A stage added afterwards starts with both of them off.
		Stage second = addStage(project, 2);
		// The activation tools act on the project's current stage, so the stage is switched before
		// each round of clicks.
		project.setCurrentStage(second);
		// Each click toggles its item in the current stage only; here both go from off to on.
		new ReinforcementActivationTool().processMouseClicked(at(4, 7), nail, rules);
		new LoadActivationTool().processMouseClicked(at(1, 1), load, rules);
		assertTrue(second.isReinforcementEnabled(nail));
		assertTrue(second.isLoadEnabled(load));

		project.setCurrentStage(first);
		new ReinforcementActivationTool().processMouseClicked(at(4, 7), nail, rules);
		new LoadActivationTool().processMouseClicked(at(1, 1), load, rules);
		// Toggling in the first stage turns both off there and leaves the second stage's switches
		// as they were.
		assertFalse(first.isReinforcementEnabled(nail));
		assertFalse(first.isLoadEnabled(load));
		assertTrue(second.isReinforcementEnabled(nail));
		assertTrue(second.isLoadEnabled(load));
		// The two undos revert the two clicks in the first stage, last first, turning both back
		// on.
		MainFrame.getMainFrame().getUndoManager().undo();
		MainFrame.getMainFrame().getUndoManager().undo();
		assertTrue(first.isReinforcementEnabled(nail));
		assertTrue(first.isLoadEnabled(load));
	}
}
