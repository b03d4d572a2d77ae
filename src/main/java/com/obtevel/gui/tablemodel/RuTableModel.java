/*
 * Lists every soil layer of the project with its Ru coefficient in one stage. Each call fetches
 * the layer from the project by row index, and the value comes from the stage for that layer.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

/**
 * Read-only table of a stage's Ru coefficient for each soil layer of the project.
 */
public class RuTableModel extends AbstractReadOnlyTableModel
{
	private final Stage stage;

	public RuTableModel(Stage stage)
	{
		this.stage = stage;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		setColumnNames(new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("colonne_nom_couche"),
				Resource.getLabel("colonne_ru")
		});
	}

	@Override
	public int getRowCount()
	{
		// Rows follow the project's layers, not the stage, so every layer appears whatever the
		// stage holds.
		return Project.getProject().getSoilLayerCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SoilLayer layer = Project.getProject().getSoilLayer(rowIndex);
		switch(columnIndex)
		{
			case 0:
				return rowIndex + 1;
			case 1:
				return layer.getName();
			default:
				// Column 2 asks the stage for the Ru value of this row's layer.
				return stage.getRuValueForLayer(layer);
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getSoilLayer(rowIndex).getName();
	}

	@Override
	protected boolean isText(int column)
	{
		// The number and the name are text, so only the Ru column is numeric.
		return column == 0 || column == 1;
	}
}
