/*
 * Lists a soil layer's anisotropy values with a row number, the angle and the cohesion. The column
 * headers carry the units in force when the model is built. The row count and the cells are read
 * from the layer on every call, and the table also gives each row's name.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

/**
 * Read-only table of the anisotropy curve of one soil layer: cohesion for each angle.
 */
public class AnisotropyTableModel extends AbstractReadOnlyTableModel
{
	private final SoilLayer soilLayer;

	public AnisotropyTableModel(SoilLayer soilLayer)
	{
		this.soilLayer = soilLayer;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// No subset is given, so all three columns are shown and the shown indices equal the full
		// ones.
		setColumnNames(new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("cohesion_couche", "%u", unitSystem.getPressureUnitString())
		});
	}

	@Override
	public int getRowCount()
	{
		return soilLayer.getAnisotropyValuesCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SoilLayer.AnisotropyValue value = soilLayer.getAnisotropyValue(rowIndex);
		switch(columnIndex)
		{
			case 0:
				// Numbers start at 1: row 0 shows 1. Column 0 counts as text in the base, so it
				// gets no decimal formatting.
				return rowIndex + 1;
			case 1:
				return value.getAngle();
			default:
				// The default branch serves column 2, the cohesion.
				return value.getCohesion();
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		// Replaces the base's empty string with the name of the anisotropy value.
		return soilLayer.getAnisotropyValue(rowIndex).getName();
	}
}
