package com.obtevel.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;
import javax.swing.text.NumberFormatter;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the segments that bound the polygons enabled in a stage,
 * with the soil layer the stage puts under each of them.
 */
public class SegmentOfStageTableModel extends ReadOnlyDirectTableModel
{
	private final Stage stage;
	private final List<Segment> segments = new ArrayList<Segment>();
	private final String[] columnNames;

	public SegmentOfStageTableModel(Stage stage)
	{
		this.stage = stage;
		for(Segment segment : Project.getProject().getSegments())
			if(segment.getLinkedEnabledPolygons(stage, true).length > 0)
				segments.add(segment);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2",
				Resource.getLabel("couche_sol_affecte")
		};
	}

	@Override
	public int getRowCount()
	{
		return segments.size();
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
		Segment segment = segments.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return segment.getName();
			case 1:
				return segment.getPoint1().getName();
			case 2:
				return segment.getPoint2().getName();
			default:
				return getSoilLayerName(segment);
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
		return segments.get(rowIndex).getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}

	/** Name of the soil layer that the stage gives to the polygon under the segment, or "" when there is none. */
	private String getSoilLayerName(Segment segment)
	{
		Polygon polygon = segment.getUnderPolygon(stage);
		SoilLayer soilLayer = polygon == null ? null : stage.getAffectedSoilLayerForPolygon(polygon);
		return soilLayer == null ? "" : soilLayer.getName();
	}
}
