/*
 * Shows the project's background drawing: origin, scales and transparency threshold, edited in
 * place, and whether it is shown.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Background;
import com.obtevel.business.Project;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class BackgroundPropertyPanel extends ValueTablePropertyPanel {

	/**
	 * The order of these keys must match the value array in value() and the cases in write().
	 */
	private static final String[] ROWS = {"origine_x", "origine_y", "echelle_x", "echelle_y", "seuil_transparence"};
	private final JCheckBox enabledCheckBox = new JCheckBox(Resource.getLabel("fond_plan"));

	public BackgroundPropertyPanel(ProjectPropertyPanel projectPropertyPanel) {
		super("fond_plan", projectPropertyPanel, new String[]{"nom", "valeur"}, false);
		// With no background the box starts unticked.
		enabledCheckBox.setSelected(background() != null && background().isEnabled());
		enabledCheckBox.addActionListener(e -> {
			// The enabled flag is set on the background directly, with no undo edit, and then
			// every view is refreshed.
			background().setEnabled(enabledCheckBox.isSelected());
			MainFrame.getMainFrame().updateAll();
		});
		content.add(enabledCheckBox, BorderLayout.SOUTH);
	}

	private static Background background() {
		return Project.getProject().getBackground();
	}

	int rowCount() {
		// With no background the table has no rows, so value() and write() are not reached.
		return background() == null ? 0 : ROWS.length;
	}

	Object value(int row, int column) {
		Background b = background();
		if (column == 0) {
			return Resource.getLabel(ROWS[row]);
		}
		// The array follows the order of ROWS, and the row picks one entry. For example, row 2
		// gives the x scale.
		return new double[]{b.getOriginX(), b.getOriginY(), b.getXScale(), b.getYScale(), b.getTransparencyThreshold()}[row];
	}

	boolean editable(int column) {
		// Only the value column can be edited; the name column is read-only.
		return column == 1;
	}

	void write(int row, int column, Object value) {
		Background b = background();
		// The value is parsed from its text, so both numbers and numeric strings work, while
		// non-numeric text throws NumberFormatException.
		double v = Double.parseDouble(value.toString());
		switch (row) {
			case 0: b.setOriginX(v); break;
			case 1: b.setOriginY(v); break;
			case 2: b.setXScale(v); break;
			case 3: b.setYScale(v); break;
			// The default branch handles row 4, the transparency threshold.
			default: b.setTransparencyThreshold(v);
		}
	}
}
