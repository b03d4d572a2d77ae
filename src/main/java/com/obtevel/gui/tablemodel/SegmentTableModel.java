package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's segments: end points and length.
 */
public class SegmentTableModel extends ReadOnlyDirectTableModel
{
	private final String[] columnNames;

	public SegmentTableModel()
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2",
				Resource.getLabel("longueur_m", "%u", unitSystem.getLengthUnitString())
		};
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getSegmentCount();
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
		Segment segment = Project.getProject().getSegment(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return segment.getName();
			case 1:
				return segment.getPoint1().getName();
			case 2:
				return segment.getPoint2().getName();
			default:
				return segment.getLength();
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
				return i == 0 || i == 1 || i == 2 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getSegment(rowIndex).getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
