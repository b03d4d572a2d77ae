package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Stage;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the segments of a stage's manually defined slope envelope, from left to right.
 */
public class SlopeEnvelopeTableModel extends ReadOnlyDirectTableModel
{
	private final Segment[] segments;
	private final String[] columnNames;

	public SlopeEnvelopeTableModel(Stage stage)
	{
		segments = stage.getEnvelopeSegments();
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2"
		};
	}

	@Override
	public int getRowCount()
	{
		return segments.length;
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
		Segment segment = segments[rowIndex];
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return segment.getName();
			case 2:
				return segment.getPoint1().getName();
			default:
				return segment.getPoint2().getName();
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
				return i == 0 || i == 1 || i == 2 || i == 3 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return segments[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
