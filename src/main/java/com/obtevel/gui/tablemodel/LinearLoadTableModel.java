/*
 * Lists every linear load of the project. LoadTableModel gets the row count and each row's load
 * from the project and fills the name column, and getValue fills the other seven columns that the
 * constructor labels with the project's units.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.LinearLoad;
import com.tscommon.Resource;

/**
 * Read-only table of the project's linear loads.
 */
public class LinearLoadTableModel extends LoadTableModel<LinearLoad>
{
	public LinearLoadTableModel()
	{
		super(LinearLoad.class);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// The label order must match the cases in getValue: name, X, Y, q, angle, spread base
		// width, spread angle, moment.
		setColumnNames(new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("q_unite", "%q", unitSystem.getForceUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("largeur_base_diffusion_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_diffusion_unite"),
				Resource.getLabel("m_unite", "%m", unitSystem.getMomentUnitString())
		});
	}

	@Override
	protected Object getValue(LinearLoad load, int columnIndex)
	{
		switch(columnIndex)
		{
			case 1:
				return load.getPointX();
			case 2:
				return load.getPointY();
			case 3:
				return load.getQ();
			case 4:
				return load.getAngle();
			case 5:
				return load.getSpreadBaseWidth();
			case 6:
				return load.getSpreadAngle();
			default:
				// Column 7, the moment, is the only index left for default, since column 0 never
				// reaches this method.
				return load.getM();
		}
	}
}
