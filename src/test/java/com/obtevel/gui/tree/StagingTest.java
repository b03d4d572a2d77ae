/*
 * Checks that the stage and situation actions of the tree's context menus, the stage wizard and
 * the slope reversal change the current project, and that the main frame's undo manager rolls each
 * one back. The project helper builds a fresh project with one FELLENIUS situation per named stage
 * and makes it the current one. Menu items are fired by click and edits rolled back by undo, both
 * on the event thread through invokeAndWait, so each assertion sees the finished change. The modal
 * stage wizard is opened with invokeLater, and the test thread polls the open windows until it
 * shows.
 */
package com.obtevel.gui.tree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Comment;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.SlopeReversalEdit;
import com.obtevel.gui.undo.StageDeletionEdit;
import com.obtevel.gui.undo.StageDuplicationEdit;
import com.obtevel.gui.wizard.StageAdditionWizard;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class StagingTest {

	/**
	 * Depth-first search for the first button whose text equals the given text; it returns null
	 * when none matches, so a later doClick on a missing label throws NullPointerException.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks, on the event thread, the item of the node's context menu that bears the label. */
	private static void click(ObtevelNode node, String labelKey) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The menu is asked for with the node's own index among its siblings; the loop does
			// not stop at a match, so every item bearing the label is clicked.
			for (JComponent item : node.getContextualMenuContent(node.getObtevelNodeIndexInChildren())) {
				if (item instanceof AbstractButton && Resource.getLabel(labelKey).equals(((AbstractButton) item).getText())) {
					((AbstractButton) item).doClick();
				}
			}
		});
	}

	private static void undo() throws Exception {
		// Runs on the event thread and waits, so the restored state is in place before the next
		// assertion.
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
	}

	private static Project project(String name, String... stageNames) {
		MainFrame.getMainFrame();
		Project project = new Project(new File(name));
		for (String stageName : stageNames) {
			// Stages and situations draw their serials from the same project counter, in creation
			// order.
			Stage stage = new Stage(stageName, project.generateNextSerial(), project);
			stage.addSituation(new Situation("S1", project.generateNextSerial(), stage, CalculationMethod.FELLENIUS));
			project.addStage(stage);
		}
		// Edits built without a project, such as SlopeReversalEdit below, act on the project set
		// here, as the test's assertions on this project show.
		Project.setProject(project);
		return project;
	}

	/** A stage duplicated with the stage wizard is a copy put last; a stage, or all of them from the project menu, deleted; each undoes. */
	@Test
	public void stageIsDuplicatedAndDeletedUndoably() throws Exception {
		Project project = project("phases.t5p", "A", "B");
		Stage a = project.getStage(0);
		AtomicReference<StageAdditionWizard> wizard = new AtomicReference<StageAdditionWizard>();
		// invokeLater is used because the wizard's constructor does not return while its dialog is
		// shown; the wizard is stored only after it closes.
		SwingUtilities.invokeLater(() -> wizard.set(new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW)));
		Window dialog = null;
		// Polls at most 200 times every 50 ms, about 10 seconds; if no visible wizard appears,
		// dialog stays null and the button lookup below throws.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof StageAdditionWizard && window.isVisible()) {
					dialog = window;
				}
			}
		}
		final Window shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// Duplicate must be chosen before Ok validates the wizard.
			button(shown, Resource.getLabel("dupliquer")).doClick();
			button(shown, Resource.getLabel("ok")).doClick();
		});
		// This empty task runs only after the queued events, so the wizard reference has been set
		// before the next line reads it.
		SwingUtilities.invokeAndWait(() -> { });
		Stage copy = wizard.get().getStage();
		// Builds the edit from the wizard's new stage, its target index and the source stage,
		// applies it with do_() and registers the result, so undo() can roll it back.
		MainFrame.getMainFrame().getUndoManager().addEdit(new StageDuplicationEdit(copy, wizard.get().getFutureIndex(), wizard.get().getDuplicatedStage()).do_());
		assertEquals(3, project.getStageCount());
		// With stages A and B, the copy lands at index 2, after both.
		assertEquals(copy, project.getStage(2));
		assertNotSame(a, copy);
		assertEquals(1, copy.getSituationCount());
		// The copy's situation is a new object, not the one A holds.
		assertNotSame(a.getSituation(0), copy.getSituation(0));
		undo();
		assertEquals(2, project.getStageCount());

		Stage b = project.getStage(1);
		MainFrame.getMainFrame().getUndoManager().addEdit(new StageDeletionEdit(a).do_());
		// Deleting A leaves only B; the undo that follows must put A back at index 0, not at the
		// end.
		assertArrayEquals(new Stage[] {b}, project.getStages());
		undo();
		assertArrayEquals(new Stage[] {a, b}, project.getStages());
		// The project node's menu deletes all the stages at once.
		click(new ProjectNode(project), "supprimer_phases");
		// Undo restores both stages in their original order.
		assertEquals(0, project.getStageCount());
		undo();
		assertArrayEquals(new Stage[] {a, b}, project.getStages());
	}

	/** The situation node's menu moves a situation down and up, duplicates it after itself, inserts a new one before it and deletes it; each undoes. */
	@Test
	public void situationMenuActionsChangeTheStageUndoably() throws Exception {
		Project project = project("situations.t5p", "A");
		Stage stage = project.getStage(0);
		Situation s1 = stage.getSituation(0);
		// S2 uses BISHOP so that a copy of S1 (FELLENIUS) and a situation inserted before S2 can
		// be told apart by their method.
		Situation s2 = new Situation("S2", project.generateNextSerial(), stage, CalculationMethod.BISHOP);
		stage.addSituation(s2);
		// The nodes are built directly from the project, with no tree around them.
		StageNode stageNode = new StageNode(new ProjectNode(project), stage);
		SituationNode node1 = new SituationNode(stageNode, s1);
		SituationNode node2 = new SituationNode(stageNode, s2);

		// Moving S1 down and S2 up both give {S2, S1}; the undo between them restores {S1, S2}, so
		// the second action starts from the initial order.
		click(node1, "descendre_situation");
		assertArrayEquals(new Situation[] {s2, s1}, stage.getSituations());
		undo();
		click(node2, "monter_situation");
		assertArrayEquals(new Situation[] {s2, s1}, stage.getSituations());
		undo();
		assertArrayEquals(new Situation[] {s1, s2}, stage.getSituations());

		// The copy goes right after S1, at index 1, which pushes S2 to index 2.
		click(node1, "dupliquer_situation");
		assertEquals(3, stage.getSituationCount());
		Situation copy = stage.getSituation(1);
		assertNotSame(s1, copy);
		assertEquals(CalculationMethod.FELLENIUS, copy.getCalculationMethod());
		assertEquals(s2, stage.getSituation(2));
		undo();
		assertArrayEquals(new Situation[] {s1, s2}, stage.getSituations());

		// Inserting before S2 puts the new situation at index 1; it has BISHOP, the method of S2,
		// not the FELLENIUS of S1.
		click(node2, "inserer_situation_avant");
		assertEquals(3, stage.getSituationCount());
		assertEquals(s1, stage.getSituation(0));
		assertEquals(CalculationMethod.BISHOP, stage.getSituation(1).getCalculationMethod());
		assertEquals(s2, stage.getSituation(2));
		undo();

		// This delete starts from {S1, S2}, so it also checks that the undo above removed the
		// inserted situation.
		click(node1, "supprimer_situation");
		assertArrayEquals(new Situation[] {s2}, stage.getSituations());
		undo();
		assertArrayEquals(new Situation[] {s1, s2}, stage.getSituations());
	}

	/** Reversing the slope mirrors the section about x = 0, comments included, and turns the limit emergence off; undo restores all. */
	@Test
	public void slopeReversalMirrorsTheSectionUndoably() throws Exception {
		Project project = project("retourne.t5p", "A");
		// Mirroring about x = 0 turns [-10, 50] into [-50, 10]: the new min is minus the old max
		// and the new max is minus the old min.
		project.setXMin(-10);
		project.setXMax(50);
		Point point = new Point("1", 4, 2);
		project.addPoint(point);
		Comment comment = new Comment(point, "tête");
		// The comment's relative x of 3 must become -3; its relative y is not asserted.
		comment.setRelativePoint(3, 1);
		point.addComment(comment);
		Situation situation = project.getStage(0).getSituation(0);
		// Enabled first, so that the reversal can be seen turning it off.
		situation.setLimitEmergenceAbscissaEnabled(true);

		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().addEdit(new SlopeReversalEdit().do_()));
		assertEquals(-50, project.getXMin(), 1e-9);
		assertEquals(10, project.getXMax(), 1e-9);
		// Only x changes sign: (4, 2) becomes (-4, 2).
		assertEquals(-4, point.getX(), 1e-9);
		assertEquals(2, point.getY(), 1e-9);
		assertEquals(-3, comment.getRelativePointX(), 1e-9);
		assertEquals(false, situation.isLimitEmergenceAbscissaEnabled());
		undo();
		assertEquals(-10, project.getXMin(), 1e-9);
		assertEquals(50, project.getXMax(), 1e-9);
		assertEquals(4, point.getX(), 1e-9);
		assertEquals(3, comment.getRelativePointX(), 1e-9);
		assertEquals(true, situation.isLimitEmergenceAbscissaEnabled());
	}
}
