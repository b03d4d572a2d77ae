/*
 * Editor of a stage's groundwater bottom: a check box saying whether the bottom is defined, and
 * the table of its points (x, y) with deletion. The drawing tool pushes its selection here through
 * setSelectedGroundwaterBottomPoint.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Stage;
import com.obtevel.business.Stage.GroundwaterBottomPoint;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.GroundwaterBottomPointDeletionEdit;
import com.obtevel.gui.undo.GroundwaterBottomPointModificationEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.GUIFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JCheckBox;

/**
 * Groundwater bottom version of the stage points panel: it supplies the stage's bottom points, the
 * undo edits for moving and deleting one, and their label keys, and it adds a check box saying
 * whether the bottom is defined.
 */
@SuppressWarnings("serial")
public class GroundwaterBottomPropertyPanel extends AbstractStagePointsPropertyPanel<GroundwaterBottomPoint> {

	/**
	 * Kept as a field so that update can set the box again from the stage.
	 */
	private final JCheckBox definedCheckBox;

	public GroundwaterBottomPropertyPanel(Stage stage) {
		// The box is created before the call to the private constructor because Java allows no
		// statement before this(...) or super(...). This way the same instance reaches the
		// superclass and the field.
		this(stage, GUIFactory.createCheckBox("fond_nappe_defini", null, stage.isGroundwaterBottomDefined(), "fond_nappe_defini_tip"));
	}

	private GroundwaterBottomPropertyPanel(final Stage stage, final JCheckBox checkBox) {
		super(stage, "nappe_fond", checkBox);
		this.definedCheckBox = checkBox;
		// The listener writes the box's state straight into the stage and then refreshes the whole
		// main frame, so every view follows the new defined flag.
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stage.setGroundwaterBottomDefined(checkBox.isSelected());
				MainFrame.getMainFrame().updateAll();
			}
		});
	}

	public void setSelectedGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
		selectPoint(groundwaterBottomPoint);
	}

	@Override
	public void update() {
		// The box is set from the stage before the table refresh, so it also follows a flag
		// changed by something other than this box.
		definedCheckBox.setSelected(stage.isGroundwaterBottomDefined());
		super.update();
	}

	@Override
	protected GroundwaterBottomPoint[] getPoints() {
		return stage.getGroundwaterBottomPoints();
	}

	@Override
	protected ObtevelEdit createModificationEdit(GroundwaterBottomPoint point, Point2D newLocation) {
		return new GroundwaterBottomPointModificationEdit(point, newLocation);
	}

	@Override
	protected ObtevelEdit createDeletionEdit(GroundwaterBottomPoint point) {
		// Unlike the modification edit, the deletion edit gets the stage along with the point.
		return new GroundwaterBottomPointDeletionEdit(point, stage);
	}

	@Override
	protected String getModificationLabelKey() {
		return "point_fond_nappe_deplace";
	}

	@Override
	protected String getDeletionLabelKey() {
		return "point_fond_nappe_supprime";
	}
}
