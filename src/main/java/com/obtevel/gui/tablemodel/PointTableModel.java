package com.obtevel.gui.tablemodel;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Project;
import com.tscommon.Resource;

/**
 * Base of the read-only tables of a line of points, from left to right: number, X and Y of each point,
 * then the columns that subclasses add.
 */
public abstract class PointTableModel<P extends AbstractPoint> extends AbstractReadOnlyTableModel
{
	/** Labels of the first columns (number, X, Y) followed by the given ones. */
	protected static String[] columnNames(String... others)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[3 + others.length];
		all[0] = Resource.getLabel("numero");
		all[1] = Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString());
		all[2] = Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString());
		System.arraycopy(others, 0, all, 3, others.length);
		return all;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		P point = getPoint(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return point.getX();
			case 2:
				return point.getY();
			default:
				return getValue(point, columnIndex);
		}
	}

	protected abstract P getPoint(int rowIndex);

	/** Value of a column past Y; none by default. */
	protected Object getValue(P point, int columnIndex)
	{
		return null;
	}
}
