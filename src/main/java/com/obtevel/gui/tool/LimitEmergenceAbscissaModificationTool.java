/*
 * Sets the limit emergence abscissa of the current situation to the abscissa of the clicked point,
 * through the same undoable edit as its field in the property panel.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.undo.BlankableDoubleFieldEdit;
import com.obtevel.gui.undo.ObtevelEdit;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.tscommon.Resource;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

/**
 * The edit is built inline from a value source instead of a dedicated edit class, and its history
 * label is the same text that getHistoryLineForEdit returns.
 */
public class LimitEmergenceAbscissaModificationTool extends GenericPoint2DModificationTool {
	@Override
	public ImageIcon getIcon() {
		return Image.getIcon("modify_limit_emergence_abscissa_icon.png");
	}

	@Override
	public String getTooltip() {
		return Resource.getLabel("outil_modification_abscisse_limite_tip");
	}

	@Override
	public ObtevelEdit getEditObject(Point2D location) {
		// The situation is captured once in a final local, so the source keeps acting on this
		// situation even if another situation becomes current before an undo or redo.
		final Situation situation = Project.getProject().getCurrentStage().getCurrentSituation();
		// The old value is read here, before the edit exists. Only the click's abscissa is used
		// and its ordinate is ignored: a click at (12.5, -3) sets 12.5.
		return new BlankableDoubleFieldEdit(situation.getLimitEmergenceAbscissa(), location.getX(),
				new BlankableDoubleField.BlankableDoubleSource() {
					public double getValue() {
						return situation.getLimitEmergenceAbscissa();
					}

					public void setValue(double value) {
						situation.setLimitEmergenceAbscissa(value);
					}

					// The source's entered state is the situation's enabled flag for this limit,
					// not a separate value.
					public boolean isEntered() {
						return situation.isLimitEmergenceAbscissaEnabled();
					}

					public void setEntered(boolean entered) {
						situation.setLimitEmergenceAbscissaEnabled(entered);
					}
				}, getHistoryLineForEdit(), PropertyPanel.METER_DECIMAL_FORMATTER);
	}

	/**
	 * This label is also passed to the edit above as its history text.
	 */
	@Override
	public String getHistoryLineForEdit() {
		return Resource.getLabel("modification_abscisse_limite");
	}
}
