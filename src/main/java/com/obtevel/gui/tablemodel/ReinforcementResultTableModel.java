package com.obtevel.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;
import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.ReinforcementStress;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the stresses found in the reinforcements of a situation's critical failure surface:
 * Tr and how it was obtained, one row per reinforcement enabled in the situation's stage.
 */
public class ReinforcementResultTableModel extends ReadOnlyDirectTableModel
{
	private final List<ReinforcementStress<?>> stresses = new ArrayList<ReinforcementStress<?>>();
	private final String[] columnNames;

	public ReinforcementResultTableModel(Situation situation, ReinforcementStress<?>[] reinforcementStresses)
	{
		for(ReinforcementStress<?> stress : reinforcementStresses)
			if(situation.getStage().isReinforcementEnabled(stress.getReinforcement()))
				stresses.add(stress);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		columnNames = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("tr_pas_unite")+" ("+unitSystem.getForceUnitString()+")",
				Resource.getLabel("itr"),
				Resource.getLabel("iptr")
		};
	}

	@Override
	public int getRowCount()
	{
		return stresses.size();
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
		ReinforcementStress<?> stress = stresses.get(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return stress.getReinforcement().getName();
			case 1:
				return stress.getTr();
			case 2:
				return String.valueOf(stress.getITensileProperty());
			default:
				return String.valueOf(stress.getIPTensileProperty());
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
				return i == 0 || i == 2 || i == 3 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return stresses.get(rowIndex).getReinforcement().getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
