/*
 * Lists each strut of the project with the four base reinforcement columns, followed by horizontal
 * spacing and Tr.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strut;
import com.tscommon.Resource;

/**
 * Read-only table of the project's struts, one row per strut.
 */
public class StrutTableModel extends ReinforcementTableModel<Strut>
{
	public StrutTableModel()
	{
		super(Strut.class);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// The two labels become columns 4 and 5, after name, X, Y and angle.
		setColumnNames(columnNames(
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString())
		));
	}

	@Override
	protected Object getValue(Strut strut, int column)
	{
		switch(column)
		{
			case 4:
				return strut.getHorizontalSpacing();
			default:
				// Column 5, Tr, is the only index left after spacing, since
				// ReinforcementTableModel handles columns 0 to 3.
				return strut.getTr();
		}
	}
}
