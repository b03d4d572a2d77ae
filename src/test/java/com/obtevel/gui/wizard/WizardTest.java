/*
 * Drives the stage, situation, pattern, Eurocode and colour dialogs as a user would, and checks
 * what each writes into the current project or field. The generic run opens a modal window with
 * invokeLater, polls the open windows until one of the expected type shows, acts on it on the
 * event thread, then waits for queued events before returning the object the supplier built.
 * Components are found by depth-first search on type, button text or tool tip. Changes that go
 * through edits are rolled back with the main frame's undo manager.
 */
package com.obtevel.gui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.obtevel.gui.undo.SituationAdditionEdit;
import com.obtevel.gui.undo.StageAdditionEdit;
import com.obtevel.gui.undo.component.DoubleField;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.Test;

public class WizardTest {

	private static <C extends Component> C find(Container container, Class<C> type, String text) {
		for (Component child : container.getComponents()) {
			// With a non-null text the match is cast to AbstractButton, so text must be given only
			// when the wanted type is a button type.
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

	/** Opens a modal wizard on the event thread, acts on it once it shows, and returns the wizard. */
	private static <W> W run(Supplier<W> open, Class<? extends Window> type, Consumer<Window> act) throws Exception {
		AtomicReference<W> wizard = new AtomicReference<W>();
		SwingUtilities.invokeLater(() -> wizard.set(open.get()));
		Window shown = null;
		// Polls up to 200 times at 50 ms, about 10 seconds; if nothing shows, act receives null.
		for (int i = 0; i < 200 && shown == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isVisible()) {
					shown = window;
				}
			}
		}
		final Window dialog = shown;
		SwingUtilities.invokeAndWait(() -> act.accept(dialog));
		// This empty task runs after the events the action queued, such as the end of the modal
		// call that sets the wizard.
		SwingUtilities.invokeAndWait(() -> { });
		return wizard.get();
	}

	private static void click(Window dialog, String labelKey) {
		find(dialog, AbstractButton.class, Resource.getLabel(labelKey)).doClick();
	}

	/** Opens the wizard as the tree's menu does, types the name into its first field and presses Ok. */
	private static <W extends Window> W run(Supplier<W> open, Class<W> type, String name) throws Exception {
		return run(open, type, dialog -> {
			// The first text field in depth-first order gets the name.
			find(dialog, JTextField.class, null).setText(name);
			click(dialog, "ok");
		});
	}

	@Test
	public void stageAndSituationAddedWithTheWizardsAreInTheProject() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("wizard.t5p"));
		Project.setProject(project);

		StageAdditionWizard stageWizard = run(() -> new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW), StageAdditionWizard.class, "Terrassement");
		Stage stage = stageWizard.getStage();
		// The wizard only builds the stage; the edit is what adds it to the project.
		MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(stage, stageWizard.getFutureIndex()).do_());
		assertEquals("Terrassement", project.getStage(0).getName());

		// An empty name falls back to the default one.
		StageAdditionWizard second = run(() -> new StageAdditionWizard(StageAdditionWizard.Mode.ADD_NEW), StageAdditionWizard.class, " ");
		// The expected number is 2 while the project holds one stage.
		assertEquals(Resource.getLabel("phase") + " 2", second.getStage().getName());

		SituationAdditionWizard situationWizard = run(() -> new SituationAdditionWizard(SituationAdditionWizard.Mode.ADD_NEW, stage), SituationAdditionWizard.class, "Court terme");
		// As with the stage, the situation reaches the stage only through the addition edit.
		MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(situationWizard.getSituation(), situationWizard.getFutureIndex(), stage).do_());
		assertEquals("Court terme", project.getStage(0).getSituation(0).getName());
	}

	/** Ok keeps the chosen pattern; Ok with nothing chosen does nothing, and Cancel leaves the wizard unvalidated. */
	@Test
	public void patternWizardValidatesOnlyAChosenPattern() throws Exception {
		MainFrame.getMainFrame();
		Project.setProject(new Project(new File("motif.t5p")));
		SoilLayer layer = new SoilLayer("Argile");
		SoilLayer.Pattern chosen = SoilLayer.Pattern.values()[1];
		PatternWizard wizard = run(() -> new PatternWizard(layer), PatternWizard.class, dialog -> {
			find(dialog, JList.class, null).setSelectedValue(chosen, false);
			click(dialog, "ok");
		});
		assertTrue(wizard.isValidated());
		assertEquals(chosen, wizard.getSelectedPattern());

		wizard = run(() -> new PatternWizard(layer), PatternWizard.class, dialog -> {
			find(dialog, JList.class, null).clearSelection();
			click(dialog, "ok");
			// Ok with no selection did not close the dialog, so Cancel is still reachable.
			assertTrue(dialog.isVisible());
			click(dialog, "annuler");
		});
		assertFalse(wizard.isValidated());
		// After Cancel the selected pattern is still the layer's own.
		assertEquals(layer.getPattern(), wizard.getSelectedPattern());
	}

	/**
	 * The Eurocode wizards write the field's value divided by the default set's partial factor, as
	 * an undoable edit; a field that holds no number gives 0.
	 */
	@Test
	public void eurocodeWizardsWriteTheDesignValue() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("eurocode.t5p"));
		SafetyFactorSet set = new SafetyFactorSet("EC7");
		// The nail wizard divides by 1.5 and the anchor wizard by 1.25, as the expected values
		// below show.
		set.setGammaAclo(1.5);
		set.setGammaAtir(1.25);
		project.addSafetyFactorSet(set);
		project.setDefaultSafetyFactorSet(set);
		Project.setProject(project);
		// A one-element array lets the anonymous source write the value.
		double[] value = {150};
		DoubleField field = new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return value[0];
			}

			public void setValue(double v) {
				value[0] = v;
			}
		}, 0, 1e6, 1, GUIFactory.DECIMAL_FORMATTER_00, "tr");

		// 150 / 1.5 = 100.
		run(() -> new EurocodeNailWizard(null, field), EurocodeNailWizard.class, dialog -> click(dialog, "ok"));
		assertEquals(100, value[0], 1e-9);
		// The anchor wizard starts from the field's current 100, so 100 / 1.25 = 80.
		run(() -> new EurocodeAnchorWizard(null, field), EurocodeAnchorWizard.class, dialog -> click(dialog, "ok"));
		assertEquals(80, value[0], 1e-9);
		// Quick edits of one field merge into one, so a single undo goes back to the first value.
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
		assertEquals(150, value[0], 1e-9);

		// Only the field's text changes; the stored value stays 150 until the wizard writes 0.
		field.setText("abc");
		run(() -> new EurocodeNailWizard(null, field), EurocodeNailWizard.class, dialog -> click(dialog, "ok"));
		assertEquals(0, value[0], 1e-9);
	}

	private static AbstractButton findTip(Container container, String tip) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && tip.equals(((AbstractButton) child).getToolTipText())) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? findTip((Container) child, tip) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The soil layer panel's colour button: a chosen colour is applied and undoable, Cancel changes nothing. */
	@Test
	public void colourChosenForASoilLayerIsAppliedAndUndoable() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("couleur.t5p"));
		Project.setProject(project);
		SoilLayer layer = new SoilLayer("Argile");
		project.addSoilLayer(layer);
		Color before = layer.getColor();
		AtomicReference<SoilLayerPropertyPanel> panel = new AtomicReference<SoilLayerPropertyPanel>();
		SwingUtilities.invokeAndWait(() -> panel.set(new SoilLayerPropertyPanel(layer)));
		// The colour button is found by its tool tip, not its text.
		AbstractButton button = findTip(panel.get(), Resource.getLabel("changer_couleur_couche_sol"));

		// Clicking opens the colour chooser modally, so it goes through run with a supplier that
		// returns null; any visible JDialog is accepted.
		run(() -> { button.doClick(); return null; }, JDialog.class, dialog -> {
			find(dialog, JColorChooser.class, null).setColor(Color.MAGENTA);
			// The chooser's buttons carry Swing's own texts, read from UIManager.
			find(dialog, AbstractButton.class, UIManager.getString("ColorChooser.okText")).doClick();
		});
		assertEquals(Color.MAGENTA, layer.getColor());
		SwingUtilities.invokeAndWait(() -> MainFrame.getMainFrame().getUndoManager().undo());
		assertEquals(before, layer.getColor());

		run(() -> { button.doClick(); return null; }, JDialog.class, dialog -> {
			find(dialog, JColorChooser.class, null).setColor(Color.CYAN);
			find(dialog, AbstractButton.class, UIManager.getString("ColorChooser.cancelText")).doClick();
		});
		// Cancel makes no change, so the colour is still the one from before the undo.
		assertEquals(before, layer.getColor());
	}
}
