/*
 * Builds the list of stresses once, at construction, keeping only those whose reinforcement is
 * enabled in the situation's stage, in their input order. Every row method reads that list. The
 * columns are the name, Tr with the force unit, and two tensile properties turned into text.
 */
package com.obtevel.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.ReinforcementStress;
import com.tscommon.Resource;

/**
 * Read-only table of the stresses found in the reinforcements of a situation's critical failure surface:
 * Tr and how it was obtained, one row per reinforcement enabled in the situation's stage.
 */
public class ReinforcementResultTableModel extends AbstractReadOnlyTableModel
{
	/**
	 * Filled only by the constructor, so reinforcements enabled or disabled later do not change
	 * the rows.
	 */
	private final List<ReinforcementStress<?>> stresses = new ArrayList<ReinforcementStress<?>>();

	public ReinforcementResultTableModel(Situation situation, ReinforcementStress<?>[] reinforcementStresses)
	{
		// An empty array, or one in which no reinforcement is enabled, gives a table with zero
		// rows.
		for(ReinforcementStress<?> stress : reinforcementStresses)
			if(situation.getStage().isReinforcementEnabled(stress.getReinforcement()))
				stresses.add(stress);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		setColumnNames(new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("tr_pas_unite")+" ("+unitSystem.getForceUnitString()+")",
				Resource.getLabel("itr"),
				Resource.getLabel("iptr")
		});
	}

	@Override
	public int getRowCount()
	{
		return stresses.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ReinforcementStress<?> stress = stresses.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return stress.getReinforcement().getName();
			case 1:
				return stress.getTr();
			case 2:
				// Both tensile properties are converted to strings, which is why isText marks
				// columns 2 and 3.
				return String.valueOf(stress.getITensileProperty());
			default:
				return String.valueOf(stress.getIPTensileProperty());
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return stresses.get(rowIndex).getReinforcement().getName();
	}

	@Override
	protected boolean isText(int column)
	{
		// Column 1, Tr, is the only numeric column.
		return column == 0 || column == 2 || column == 3;
	}
}
