/*
 * Lists a nail's variable shear values (position along the nail, shear), edited in place, added
 * and removed.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.soilaction.Nail;

@SuppressWarnings("serial")
public class VariableShearPropertyPanel extends ValueTablePropertyPanel {

	private final Nail nail;

	public VariableShearPropertyPanel(Nail nail) {
		super("cisaillement_variable", null, new String[]{"position_sur_clou", "cisaillement_tau"}, true);
		this.nail = nail;
	}

	int rowCount() {
		return nail.getVariableShearValuesCount();
	}

	Object value(int row, int column) {
		Nail.VariableShearValue value = nail.getVariableShearValue(row);
		return column == 0 ? value.getPoint() : value.getShear();
	}

	boolean editable(int column) {
		return true;
	}

	void write(int row, int column, Object value) {
		if (column == 0) {
			nail.getVariableShearValue(row).setPoint((Double) value);
		} else {
			nail.getVariableShearValue(row).setShear((Double) value);
		}
	}

	void addRow() {
		nail.addVariableShearValue();
	}

	void removeRow(int row) {
		nail.removeVariableShearValue(row);
	}
}
