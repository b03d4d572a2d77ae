package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Reinforcement;
import com.tscommon.Resource;

/**
 * Base of the read-only tables of the project's reinforcements of one kind, one row per reinforcement:
 * the first columns give the name, position and angle of each, subclasses give the other ones.
 */
public abstract class ReinforcementTableModel<R extends Reinforcement> extends AbstractReadOnlyTableModel
{
	private final Class<R> reinforcementClass;

	protected ReinforcementTableModel(Class<R> reinforcementClass)
	{
		this.reinforcementClass = reinforcementClass;
	}

	/** Labels of the first columns (name, X, Y, angle) followed by the given ones. */
	protected static String[] columnNames(String... others)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[4 + others.length];
		all[0] = Resource.getLabel("nom");
		all[1] = Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString());
		all[2] = Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString());
		all[3] = Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString());
		System.arraycopy(others, 0, all, 4, others.length);
		return all;
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getReinforcementCount(reinforcementClass);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		R reinforcement = Project.getProject().getReinforcements(reinforcementClass)[rowIndex];
		int column = getShownColumn(columnIndex);
		switch(column)
		{
			case 0:
				return reinforcement.getName();
			case 1:
				return reinforcement.getPointX();
			case 2:
				return reinforcement.getPointY();
			case 3:
				return reinforcement.getAngle();
			default:
				return getValue(reinforcement, column);
		}
	}

	/** Value of a column past the angle, column being an index into the full list of columns. */
	protected abstract Object getValue(R reinforcement, int column);

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getReinforcements(reinforcementClass)[rowIndex].getName();
	}
}
