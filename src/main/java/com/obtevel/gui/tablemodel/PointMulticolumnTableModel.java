package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;

/**
 * Read-only table of the project's points, several points to a row (name, X, Y for each), so
 * that a long list takes fewer lines on a printed page.
 */
public class PointMulticolumnTableModel extends AbstractReadOnlyTableModel
{
	/** Points shown side by side on one row. */
	private static final int GROUPS = 3;

	public PointMulticolumnTableModel()
	{
		String length = Project.getProject().getUnitSystem().getLengthUnitString();
		String[] columnNames = new String[GROUPS * 3];
		for(int group = 0; group < GROUPS; group++)
		{
			columnNames[group * 3] = Resource.getLabel("nom");
			columnNames[group * 3 + 1] = Resource.getLabel("x_m", "%m", length);
			columnNames[group * 3 + 2] = Resource.getLabel("y_m", "%m", length);
		}
		setColumnNames(columnNames);
	}

	@Override
	public int getRowCount()
	{
		return (Project.getProject().getPointCount() + GROUPS - 1) / GROUPS;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column c shows field c % 3 of point rowIndex * GROUPS + c / 3; cells past the last point stay empty.
		int index = rowIndex * GROUPS + columnIndex / 3;
		if(index >= Project.getProject().getPointCount())
			return "";
		Point point = Project.getProject().getPoint(index);
		switch(columnIndex % 3)
		{
			case 0:
				return point.getName();
			case 1:
				return point.getLocation().getX();
			default:
				return point.getLocation().getY();
		}
	}

	@Override
	public NumberFormatter getFormatterFor(String columnName)
	{
		return columnName.equals(getColumnName(0)) ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
	}
}
