package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of a stage's groundwater (top) points, from left to right.
 */
public class GroundwaterTableModel extends ReadOnlyDirectTableModel
{
	private final Stage stage;
	private final String[] columnNames;

	public GroundwaterTableModel(Stage stage)
	{
		this.stage = stage;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return stage.getGroundwaterPointCount();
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
		Stage.GroundwaterPoint point = stage.getGroundwaterPoint(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return point.getX();
			case 2:
				return point.getY();
			default:
				return point.getAngle();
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
