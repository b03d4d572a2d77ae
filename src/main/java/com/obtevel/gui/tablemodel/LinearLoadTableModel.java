package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's linear loads.
 */
public class LinearLoadTableModel extends ReadOnlyDirectTableModel
{
	private final String[] columnNames;

	public LinearLoadTableModel()
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite", "%q", unitSystem.getForceUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("largeur_base_diffusion_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_diffusion_unite"),
				Resource.getLabel("m_unite", "%m", unitSystem.getMomentUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getLoadCount(LinearLoad.class);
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
		LinearLoad load = Project.getProject().getLoads(LinearLoad.class)[rowIndex];
		switch(columnIndex)
		{
			case 0:
				return load.getName();
			case 1:
				return load.getPointX();
			case 2:
				return load.getPointY();
			case 3:
				return load.getQ();
			case 4:
				return load.getAngle();
			case 5:
				return load.getSpreadBaseWidth();
			case 6:
				return load.getSpreadAngle();
			default:
				return load.getM();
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
		return Project.getProject().getLoads(LinearLoad.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
