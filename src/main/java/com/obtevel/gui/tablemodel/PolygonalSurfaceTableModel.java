/*
 * Shows the points of a situation's polygonal failure surface as rows, read from the situation on
 * each call. PointTableModel fills the number, X and Y columns, and this class adds the pore
 * pressure.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.tscommon.Resource;

/**
 * Read-only table of the points of a situation's polygonal failure surface, with their pore pressure.
 */
public class PolygonalSurfaceTableModel extends PointTableModel<Situation.PolygonalSurfacePoint>
{
	private final Situation situation;

	public PolygonalSurfaceTableModel(Situation situation)
	{
		this.situation = situation;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// The one extra column, labelled with the project's pressure unit, becomes column 3.
		setColumnNames(columnNames(
				Resource.getLabel("pression_interstitielle_unite", "%u", unitSystem.getPressureUnitString())
		));
	}

	@Override
	public int getRowCount()
	{
		return situation.getPolygonalSurfacePointCount();
	}

	@Override
	protected Situation.PolygonalSurfacePoint getPoint(int rowIndex)
	{
		return situation.getPolygonalSurfacePoint(rowIndex);
	}

	@Override
	protected Object getValue(Situation.PolygonalSurfacePoint point, int columnIndex)
	{
		// Column 3 is the only column passed here, so the index is not checked.
		return point.getPorePressure();
	}
}
