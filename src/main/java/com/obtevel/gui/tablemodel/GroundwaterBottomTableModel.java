package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of a stage's groundwater bottom points, from left to right. Subclasses list
 * another line of the stage's points by overriding getRowCount and getPoint.
 */
public class GroundwaterBottomTableModel extends ReadOnlyDirectTableModel
{
	protected final Stage stage;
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
		AbstractPoint point = getPoint(rowIndex);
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

	protected AbstractPoint getPoint(int rowIndex)
	{
		return stage.getGroundwaterBottomPoint(rowIndex);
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
