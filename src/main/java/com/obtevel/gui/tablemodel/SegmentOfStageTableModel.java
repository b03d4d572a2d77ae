package com.obtevel.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

/**
 * Read-only table of the segments that bound the polygons enabled in a stage,
 * with the soil layer the stage puts under each of them.
 */
public class SegmentOfStageTableModel extends AbstractReadOnlyTableModel
{
	private final Stage stage;
	private final List<Segment> segments = new ArrayList<Segment>();

	public SegmentOfStageTableModel(Stage stage)
	{
		this.stage = stage;
		for(Segment segment : Project.getProject().getSegments())
			if(segment.getLinkedEnabledPolygons(stage, true).length > 0)
				segments.add(segment);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		setColumnNames(new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point")+" 1",
				Resource.getLabel("point")+" 2",
				Resource.getLabel("couche_sol_affecte")
		});
	}

	@Override
	public int getRowCount()
	{
		return segments.size();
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
	public String getStringForRow(int rowIndex)
	{
		return segments.get(rowIndex).getName();
	}

	/** Name of the soil layer that the stage gives to the polygon under the segment, or "" when there is none. */
	private String getSoilLayerName(Segment segment)
	{
		Polygon polygon = segment.getUnderPolygon(stage);
		SoilLayer soilLayer = polygon == null ? null : stage.getAffectedSoilLayerForPolygon(polygon);
		return soilLayer == null ? "" : soilLayer.getName();
	}

	@Override
	protected boolean isText(int column)
	{
		return true;
	}
}
