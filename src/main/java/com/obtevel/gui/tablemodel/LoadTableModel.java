package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Load;

/**
 * Base of the read-only tables of the project's loads of one kind, one row per load:
 * the first column gives the name of each, subclasses give the other ones.
 */
public abstract class LoadTableModel<L extends Load> extends AbstractReadOnlyTableModel
{
	private final Class<L> loadClass;

	protected LoadTableModel(Class<L> loadClass)
	{
		this.loadClass = loadClass;
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getLoadCount(loadClass);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		L load = Project.getProject().getLoads(loadClass)[rowIndex];
		return columnIndex == 0 ? load.getName() : getValue(load, columnIndex);
	}

	/** Value of a column past the name. */
	protected abstract Object getValue(L load, int columnIndex);

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getLoads(loadClass)[rowIndex].getName();
	}
}
