package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the nonlinear intrinsic curve of one soil layer: shear stress for each normal stress.
 */
public class NonLinearCurveTableModel extends ReadOnlyDirectTableModel
{
	private final SoilLayer soilLayer;
	private final String[] columnNames;

	public NonLinearCurveTableModel(SoilLayer soilLayer)
	{
		this.soilLayer = soilLayer;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("sigma")+" ("+unitSystem.getPressureUnitString()+")",
				Resource.getLabel("cisaillement_tau")+" ("+unitSystem.getPressureUnitString()+")"
		};
	}

	@Override
	public int getRowCount()
	{
		return soilLayer.getIntrinsicCurveValuesCount();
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
		SoilLayer.IntrinsicCurveValue value = soilLayer.getIntrinsicCurveValue(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return value.getSigma();
			default:
				return value.getTau();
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
		return soilLayer.getIntrinsicCurveValue(rowIndex).getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
