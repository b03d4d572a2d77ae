package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's struts, one row per strut.
 */
public class StrutTableModel extends ReadOnlyDirectTableModel
{
	private final String[] columnNames;

	public StrutTableModel()
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getReinforcementCount(Strut.class);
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
		Strut strut = Project.getProject().getReinforcements(Strut.class)[rowIndex];
		switch(columnIndex)
		{
			case 0:
				return strut.getName();
			case 1:
				return strut.getPointX();
			case 2:
				return strut.getPointY();
			case 3:
				return strut.getAngle();
			case 4:
				return strut.getHorizontalSpacing();
			default:
				return strut.getTr();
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
		return Project.getProject().getReinforcements(Strut.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
