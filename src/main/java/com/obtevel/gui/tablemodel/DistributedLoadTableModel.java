/*
 * Lists distributed loads using all the columns. Each end's x and y header joins a label for the
 * left or right point to a coordinate label with the project's length unit. getValue maps each
 * column index to the left end and its intensity, then the right end and its intensity, then the
 * angle.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.tscommon.Resource;

/**
 * Read-only table of the project's distributed loads: both ends and their intensities.
 */
public class DistributedLoadTableModel extends LoadTableModel<DistributedLoad>
{
	public DistributedLoadTableModel()
	{
		super(DistributedLoad.class);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// All the columns are shown, so the indices here match the ones in getValue. Column 0
		// holds the name and is not served by getValue.
		setColumnNames(new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("point_gauche_surcharge_repartie")+" "+Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("point_gauche_surcharge_repartie")+" "+Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite_gauche", "%q", unitSystem.getPressureUnitString()),
				Resource.getLabel("point_droite_surcharge_repartie")+" "+Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("point_droite_surcharge_repartie")+" "+Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite_droite", "%q", unitSystem.getPressureUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString())
		});
	}

	@Override
	protected Object getValue(DistributedLoad load, int columnIndex)
	{
		switch(columnIndex)
		{
			case 1:
				return load.getPoint1X();
			case 2:
				return load.getPoint1Y();
			case 3:
				// Q1 goes with the left end in columns 1 and 2, and Q2 with the right end in
				// columns 4 and 5.
				return load.getQ1();
			case 4:
				return load.getPoint2X();
			case 5:
				return load.getPoint2Y();
			case 6:
				return load.getQ2();
			default:
				// The default branch serves column 7, the angle, and any index not listed.
				return load.getAngle();
		}
	}
}
