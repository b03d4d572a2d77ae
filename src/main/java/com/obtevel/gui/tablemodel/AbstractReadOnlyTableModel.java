package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Base of the read-only tables of this package: holds the column names (also shown as tooltips),
 * gives the numeric columns the decimal formatter and offers no sorter. A table may show only a part
 * of its columns (the numbered subclasses, so that a printed page can hold them).
 */
public abstract class AbstractReadOnlyTableModel extends ReadOnlyDirectTableModel
{
	/** Columns shown, as indices into the full list of columns. */
	private int[] shown;
	private String[] columnNames;

	/** Shows all the columns. */
	protected void setColumnNames(String[] all)
	{
		setColumnNames(all, null);
	}

	/** Shows the given columns of the full list, or all of them when shown is null. */
	protected void setColumnNames(String[] all, int[] shown)
	{
		if(shown == null)
		{
			shown = new int[all.length];
			for(int i = 0; i < shown.length; i++)
				shown[i] = i;
		}
		this.shown = shown;
		columnNames = new String[shown.length];
		for(int i = 0; i < shown.length; i++)
			columnNames[i] = all[shown[i]];
	}

	/** Index into the full list of columns of the shown column columnIndex. */
	protected int getShownColumn(int columnIndex)
	{
		return shown[columnIndex];
	}

	/** Whether the column (index into the full list) holds a name, a row number or a choice, shown as it is. */
	protected boolean isText(int column)
	{
		return column == 0;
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
				return isText(shown[i]) ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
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
