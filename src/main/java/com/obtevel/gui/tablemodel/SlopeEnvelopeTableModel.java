/*
 * Shows one stage's envelope segments as rows: a number starting at 1, the segment name, and the
 * names of its two end points.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

/**
 * Read-only table of the segments of a stage's manually defined slope envelope, from left to right.
 */
public class SlopeEnvelopeTableModel extends AbstractReadOnlyTableModel
{
	private final Segment[] segments;

	public SlopeEnvelopeTableModel(Stage stage)
	{
		// The array is fetched once here, and the row count and every value index into it. The
		// stage is not asked again.
		segments = stage.getEnvelopeSegments();
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		setColumnNames(new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2"
		});
	}

	@Override
	public int getRowCount()
	{
		return segments.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Segment segment = segments[rowIndex];
		switch(columnIndex)
		{
			case 0:
				// Row 0 shows the number 1.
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
	public String getStringForRow(int rowIndex)
	{
		return segments[rowIndex].getName();
	}

	@Override
	protected boolean isText(int column)
	{
		// Every column, the number column included, is treated as text.
		return true;
	}
}
