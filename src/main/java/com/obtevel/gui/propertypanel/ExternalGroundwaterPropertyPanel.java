/*
 * Editor of a stage's external groundwater: a check box saying whether it is defined by hand, and
 * the table of its points (x, y) with deletion. The drawing tool pushes its selection here through
 * setSelectedExternalGroundwaterPoint.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.ExternalGroundwaterPoint;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.ExternalGroundwaterPointDeletionEdit;
import com.obtevel.gui.undo.ExternalGroundwaterPointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.GUIFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class ExternalGroundwaterPropertyPanel extends AbstractStagePointsPropertyPanel<ExternalGroundwaterPoint> {

	/**
	 * Kept so that update() can resynchronize the box with the stage.
	 */
	private final JCheckBox manualCheckBox;

	public ExternalGroundwaterPropertyPanel(Stage stage) {
		// The check box must exist before the base constructor runs, because it is passed as the
		// options component. That is why it is created here and passed on to the private
		// constructor.
		this(stage, GUIFactory.createCheckBox("nappe_exterieure_manuelle", null, stage.isExternalGroundwaterManuallyDefined(), "nappe_exterieure_manuelle_tip"));
	}

	private ExternalGroundwaterPropertyPanel(final Stage stage, final JCheckBox checkBox) {
		// The base constructor builds the table and selects the current point before the box's
		// listener below is attached.
		super(stage, "nappe_exterieure", checkBox);
		this.manualCheckBox = checkBox;
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The manual flag is set directly on the stage, with no undo edit, and then every
				// view is refreshed.
				stage.setExternalGroundwaterManuallyDefined(checkBox.isSelected());
				MainFrame.getMainFrame().updateAll();
			}
		});
	}

	public void setSelectedExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
		// A point of another stage, or null, clears the selection, because selectPoint compares by
		// identity.
		selectPoint(externalGroundwaterPoint);
	}

	@Override
	public void update() {
		// The box is resynchronized before the table refresh, because the flag may have changed
		// outside this panel.
		manualCheckBox.setSelected(stage.isExternalGroundwaterManuallyDefined());
		super.update();
	}

	@Override
	protected ExternalGroundwaterPoint[] getPoints() {
		// A fresh array is read from the stage on each call.
		return stage.getExternalGroundwaterPoints();
	}

	@Override
	protected ObtevelEdit createModificationEdit(ExternalGroundwaterPoint point, Point2D newLocation) {
		return new ExternalGroundwaterPointModificationEdit(point, newLocation);
	}

	@Override
	protected ObtevelEdit createDeletionEdit(ExternalGroundwaterPoint point) {
		// The stage is passed along so that the edit can remove the point from it.
		return new ExternalGroundwaterPointDeletionEdit(point, stage);
	}

	@Override
	protected String getModificationLabelKey() {
		// Label keys for the history lines after a move and after a deletion.
		return "point_nappe_exterieure_deplace";
	}

	@Override
	protected String getDeletionLabelKey() {
		return "point_nappe_exterieure_supprime";
	}
}
