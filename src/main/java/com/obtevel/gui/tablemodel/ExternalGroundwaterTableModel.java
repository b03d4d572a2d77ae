package com.obtevel.gui.tablemodel;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Stage;

/**
 * Read-only table of a stage's manually defined external groundwater points, from left to right.
 */
public class ExternalGroundwaterTableModel extends GroundwaterBottomTableModel
{
	public ExternalGroundwaterTableModel(Stage stage)
	{
		super(stage);
	}

	@Override
	public int getRowCount()
	{
		return stage.getExternalGroundwaterPointCount();
	}

	@Override
	protected AbstractPoint getPoint(int rowIndex)
	{
		return stage.getExternalGroundwaterPoint(rowIndex);
	}
}
