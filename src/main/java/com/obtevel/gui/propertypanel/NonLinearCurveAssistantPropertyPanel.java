/*
 * Lists a soil layer's intrinsic curve (normal stress, shear stress), edited in place, added
 * and removed.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.SoilLayer;

/**
 * Intrinsic curve table of a soil layer. Column 0 is sigma and column 1 is tau. Every cell is
 * editable, and rows can be added and removed.
 */
@SuppressWarnings("serial")
public class NonLinearCurveAssistantPropertyPanel extends ValueTablePropertyPanel {

	private final SoilLayer soilLayer;

	public NonLinearCurveAssistantPropertyPanel(SoilLayer soilLayer) {
		// A null back panel, and true so the add and delete buttons are shown.
		super("courbe_intrinseque", null, new String[]{"contrainte_sigma", "cisaillement_tau"}, true);
		this.soilLayer = soilLayer;
	}

	int rowCount() {
		return soilLayer.getIntrinsicCurveValuesCount();
	}

	Object value(int row, int column) {
		SoilLayer.IntrinsicCurveValue value = soilLayer.getIntrinsicCurveValue(row);
		return column == 0 ? value.getSigma() : value.getTau();
	}

	boolean editable(int column) {
		return true;
	}

	void write(int row, int column, Object value) {
		if (column == 0) {
			// The cast relies on the column class being Double, taken from the first row's boxed
			// value.
			soilLayer.getIntrinsicCurveValue(row).setSigma((Double) value);
		} else {
			soilLayer.getIntrinsicCurveValue(row).setTau((Double) value);
		}
	}

	void addRow() {
		// Takes no arguments, so what the new row starts with is up to SoilLayer.
		soilLayer.addIntrinsicCurveValue();
	}

	void removeRow(int row) {
		// The row comes from the table's selection, which the base has already checked is not
		// negative.
		soilLayer.removeIntrinsicCurveValue(row);
	}
}
