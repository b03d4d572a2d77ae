package com.obtevel.gui.wizard;

import static org.junit.Assert.assertEquals;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.SituationAdditionEdit;
import com.obtevel.gui.undo.StageAdditionEdit;
import com.tscommon.Resource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class AdditionWizardTest {

	private static <C extends Component> C find(Container container, Class<C> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				C found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the modal wizard as the tree's menu does, types the name into its first field and presses Ok. */
	private static <W extends Window> W run(Supplier<W> open, Class<W> type, String name) throws Exception {
		AtomicReference<W> wizard = new AtomicReference<W>();
		SwingUtilities.invokeLater(() -> wizard.set(open.get()));
		Window shown = null;
		for (int i = 0; i < 200 && shown == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isVisible()) {
					shown = window;
				}
			}
		}
		final Window dialog = shown;
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JTextField.class, null).setText(name);
			find(dialog, AbstractButton.class, Resource.getLabel("ok")).doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		return wizard.get();
	}

	@Test
	public void stageAndSituationAddedWithTheWizardsAreInTheProject() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("wizard.t5p"));
		Project.setProject(project);

		StageAdditionWizard stageWizard = run(() -> new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW), StageAdditionWizard.class, "Terrassement");
		Stage stage = stageWizard.getStage();
		MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(stage, stageWizard.getFutureIndex()).do_());
		assertEquals("Terrassement", project.getStage(0).getName());

		// An empty name falls back to the default one.
		StageAdditionWizard second = run(() -> new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW), StageAdditionWizard.class, " ");
		assertEquals(Resource.getLabel("phase") + " 2", second.getStage().getName());

		SituationAdditionWizard situationWizard = run(() -> new SituationAdditionWizard(SituationAdditionWizard.Mode.ADD_NEW, stage), SituationAdditionWizard.class, "Court terme");
		MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(situationWizard.getSituation(), situationWizard.getFutureIndex(), stage).do_());
		assertEquals("Court terme", project.getStage(0).getSituation(0).getName());
	}
}
