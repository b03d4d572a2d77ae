/*
 * Checks, for one edit of each kind (point addition, point move, soil layer deletion, load
 * activation and numeric field change), that doing, undoing and redoing it through the main
 * frame's undo manager gives the expected states. Each check leaves its edit redone, so later
 * edits work on the state the earlier ones left.
 */
package com.obtevel.gui.undo;

import static org.junit.Assert.assertEquals;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.undo.component.DoubleField;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;

public class UndoTest {

	/** Does the edit, then checks undo and redo through the main frame's undo manager. */
	private static void check(ObtevelEdit edit, BooleanSupplier doneState) {
		ObtevelUndoManager manager = MainFrame.getMainFrame().getUndoManager();
		manager.addEdit(edit.do_());
		assertEquals(true, doneState.getAsBoolean());
		manager.undo();
		assertEquals(false, doneState.getAsBoolean());
		manager.redo();
		assertEquals(true, doneState.getAsBoolean());
	}

	@Test
	public void eachEditFamilyUndoesAndRedoes() {
		MainFrame.getMainFrame();
		Project project = new Project(new File("undo.t5p"));
		Stage stage = new Stage("Phase 1", 1, project);
		project.addStage(stage);
		// The stage is made current before the project is set, and the load edit below is given
		// the stage explicitly.
		project.setCurrentStage(stage);
		SoilLayer layer = new SoilLayer("Sable");
		project.addSoilLayer(layer);
		DistributedLoad load = new DistributedLoad("q1");
		project.addLoad(load);
		Project.setProject(project);

		final Point point = new Point("1", 1, 2);
		check(new PointAdditionEdit(point), () -> project.getPointCount() == 1);
		// This relies on the point added by the previous check still being in the project after
		// its redo.
		check(new GeometryPropertyPanel.GeometryPointModificationEdit(point, new Point2D.Double(5, 6)), () -> point.getX() == 5 && point.getY() == 6);
		check(new SoilLayerDeletionEdit(layer), () -> project.getSoilLayerCount() == 0);
		// Activation toggles, so the state is compared with the value captured before the edit
		// rather than with a fixed boolean.
		final boolean enabled = stage.isLoadEnabled(load);
		check(new LoadActivationEdit(load, stage), () -> stage.isLoadEnabled(load) != enabled);
		// The source routes the field edit's reads and writes to the layer's qs, even though the
		// layer has by now been deleted from the project.
		DoubleField.DoubleSource qs = new DoubleField.DoubleSource() {
			public double getValue() {
				return layer.getQs();
			}

			public void setValue(double value) {
				layer.setQs(value);
			}
		};
		// Moves qs from its current value to 80; the predicate checks for exactly 80.
		check(new DoubleFieldEdit(layer.getQs(), 80, qs, "qs", com.tscommon.GUIFactory.DECIMAL_FORMATTER_00), () -> layer.getQs() == 80);
	}
}
