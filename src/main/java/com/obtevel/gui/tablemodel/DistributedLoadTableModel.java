package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's distributed loads: both ends and their intensities.
 */
public class DistributedLoadTableModel extends ReadOnlyDirectTableModel
{
	private final String[] columnNames;

	public DistributedLoadTableModel()
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point_gauche_surcharge_repartie")+" "+Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("point_gauche_surcharge_repartie")+" "+Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite_gauche", "%q", unitSystem.getPressureUnitString()),
				Resource.getLabel("point_droite_surcharge_repartie")+" "+Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("point_droite_surcharge_repartie")+" "+Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite_droite", "%q", unitSystem.getPressureUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getLoadCount(DistributedLoad.class);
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
		DistributedLoad load = Project.getProject().getLoads(DistributedLoad.class)[rowIndex];
		switch(columnIndex)
		{
			case 0:
				return load.getName();
			case 1:
				return load.getPoint1X();
			case 2:
				return load.getPoint1Y();
			case 3:
				return load.getQ1();
			case 4:
				return load.getPoint2X();
			case 5:
				return load.getPoint2Y();
			case 6:
				return load.getQ2();
			default:
				return load.getAngle();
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
		return Project.getProject().getLoads(DistributedLoad.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
