package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of a stage's groundwater bottom points, from left to right.
 */
public class GroundwaterBottomTableModel extends ReadOnlyDirectTableModel
{
	private final Stage stage;
	private final String[] columnNames;

	public GroundwaterBottomTableModel(Stage stage)
	{
		this.stage = stage;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return stage.getGroundwaterBottomPointCount();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Stage.GroundwaterBottomPoint point = stage.getGroundwaterBottomPoint(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return point.getX();
			default:
				return point.getY();
		}
	}

	@Override
	public String[] getTooltips()
	{
		return columnNames;
	}

	@Override
	public NumberFormatter getFormatterFor(String columnName)
	{
		// Numbers get the decimal formatter; names and choices are shown as they are.
		for(int i = 0; i < columnNames.length; i++)
			if(columnNames[i].equals(columnName))
				return i == 0 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return "";
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
