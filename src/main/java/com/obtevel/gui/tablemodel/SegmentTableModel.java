/*
 * Lists every segment of the project, fetched by index from the project on each call, with the
 * names of its two end points and its length in the project's length unit.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.tscommon.Resource;

/**
 * Read-only table of the project's segments: end points and length.
 */
public class SegmentTableModel extends AbstractReadOnlyTableModel
{
	public SegmentTableModel()
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		setColumnNames(new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2",
				Resource.getLabel("longueur_m", "%u", unitSystem.getLengthUnitString())
		});
	}

	@Override
	public int getRowCount()
	{
		// The row count comes from the project each time, so added or removed segments show up at
		// once.
		return Project.getProject().getSegmentCount();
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
				// Column 3, the length, is the only numeric column.
				return segment.getLength();
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getSegment(rowIndex).getName();
	}

	@Override
	protected boolean isText(int column)
	{
		// The name and both point names are text, while the length column stays numeric.
		return column == 0 || column == 1 || column == 2;
	}
}
