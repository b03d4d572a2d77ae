/*
 * Shows the sigma and tau pairs of one soil layer's intrinsic curve, one row per pair, read from
 * the layer on every call. The columns are a row number starting at 1, then sigma and tau, both
 * labelled with the project's pressure unit.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.tscommon.Resource;

/**
 * Read-only table of the nonlinear intrinsic curve of one soil layer: shear stress for each normal stress.
 */
public class NonLinearCurveTableModel extends AbstractReadOnlyTableModel
{
	private final SoilLayer soilLayer;

	public NonLinearCurveTableModel(SoilLayer soilLayer)
	{
		this.soilLayer = soilLayer;
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// The pressure unit is appended in parentheses here, not through a placeholder in the
		// label.
		setColumnNames(new String[] {
				Resource.getLabel("numero"),
				Resource.getLabel("sigma")+" ("+unitSystem.getPressureUnitString()+")",
				Resource.getLabel("cisaillement_tau")+" ("+unitSystem.getPressureUnitString()+")"
		});
	}

	@Override
	public int getRowCount()
	{
		return soilLayer.getIntrinsicCurveValuesCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SoilLayer.IntrinsicCurveValue value = soilLayer.getIntrinsicCurveValue(rowIndex);
		switch(columnIndex)
		{
			case 0:
				// Numbering starts at 1, so row 0 shows 1.
				return rowIndex + 1;
			case 1:
				return value.getSigma();
			default:
				return value.getTau();
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		// The row text comes from the curve value's own name, not from the number column.
		return soilLayer.getIntrinsicCurveValue(rowIndex).getName();
	}
}
