/*
 * Shows a stage's groundwater points as rows, asking the stage for the count and for each point on
 * every call, so the table follows the stage's current points.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

/**
 * Read-only table of a stage's groundwater (top) points, from left to right.
 */
public class GroundwaterTableModel extends PointTableModel<Stage.GroundwaterPoint>
{
	private final Stage stage;

	public GroundwaterTableModel(Stage stage)
	{
		this.stage = stage;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// Adds one angle column, labelled with the project's angle unit, after the number, X and Y
		// columns that PointTableModel labels.
		setColumnNames(columnNames(
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString())
		));
	}

	@Override
	public int getRowCount()
	{
		return stage.getGroundwaterPointCount();
	}

	@Override
	protected Stage.GroundwaterPoint getPoint(int rowIndex)
	{
		return stage.getGroundwaterPoint(rowIndex);
	}

	@Override
	protected Object getValue(Stage.GroundwaterPoint point, int columnIndex)
	{
		// Only column 3 reaches this method, because PointTableModel handles columns 0 to 2
		// itself, so the index is not checked.
		return point.getAngle();
	}
}
