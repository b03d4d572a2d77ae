package com.obtevel.gui.tablemodel;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Stage;

/**
 * Read-only table of a stage's groundwater bottom points, from left to right. Subclasses list
 * another line of the stage's points by overriding getRowCount and getPoint.
 */
public class GroundwaterBottomTableModel extends PointTableModel<AbstractPoint>
{
	protected final Stage stage;

	public GroundwaterBottomTableModel(Stage stage)
	{
		this.stage = stage;
		setColumnNames(columnNames());
	}

	@Override
	public int getRowCount()
	{
		return stage.getGroundwaterBottomPointCount();
	}

	@Override
	protected AbstractPoint getPoint(int rowIndex)
	{
		return stage.getGroundwaterBottomPoint(rowIndex);
	}
}
