/*
 * Editor of a stage's groundwater (top) points: x, y and angle of each point, with deletion.
 * The drawing tool pushes its selection here through setSelectedGroundwaterPoint.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterPoint;
import com.obtevel.gui.undo.GroundwaterPointDeletionEdit;
import com.obtevel.gui.undo.GroundwaterPointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;

import java.awt.geom.Point2D;

/**
 * Groundwater top version of the stage points panel: it supplies the stage's groundwater points,
 * their undo edits and label keys, and it also exposes an angle for each point.
 */
@SuppressWarnings("serial")
public class GroundwaterPropertyPanel extends AbstractStagePointsPropertyPanel<GroundwaterPoint> {

	public GroundwaterPropertyPanel(Stage stage) {
		// Passes null where the bottom panel passes its defined check box.
		super(stage, "nappe_toit", null);
	}

	/**
	 * Hands the drawing tool's selection to the inherited selectPoint.
	 */
	public void setSelectedGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
		selectPoint(groundwaterPoint);
	}

	@Override
	protected GroundwaterPoint[] getPoints() {
		return stage.getGroundwaterPoints();
	}

	@Override
	protected ObtevelEdit createModificationEdit(GroundwaterPoint point, Point2D newLocation) {
		return new GroundwaterPointModificationEdit(point, newLocation);
	}

	@Override
	protected ObtevelEdit createDeletionEdit(GroundwaterPoint point) {
		return new GroundwaterPointDeletionEdit(point, stage);
	}

	@Override
	protected String getModificationLabelKey() {
		return "point_nappe_deplace";
	}

	@Override
	protected String getDeletionLabelKey() {
		return "point_nappe_supprime";
	}

	@Override
	protected boolean hasAngle() {
		// Returns true, unlike the bottom panel, which does not override this. The points here
		// carry an angle that is read and written through the two methods below.
		return true;
	}

	@Override
	protected double getAngle(GroundwaterPoint point) {
		return point.getAngle();
	}

	@Override
	protected void setAngle(GroundwaterPoint point, double angle) {
		// Writes the angle straight into the point. No undo edit is built here, unlike moves and
		// deletions.
		point.setAngle(angle);
	}
}
