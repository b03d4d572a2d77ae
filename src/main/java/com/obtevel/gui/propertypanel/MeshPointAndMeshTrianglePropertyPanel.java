/*
 * Shows a stage's pore pressure mesh: each node's coordinates and pressure, which can be edited.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Stage;

/**
 * Mesh node table on the shared value table base. Its three columns map to x, y and pressure. It
 * passes false, so it has no add or delete buttons.
 */
@SuppressWarnings("serial")
public class MeshPointAndMeshTrianglePropertyPanel extends ValueTablePropertyPanel {

	private final Stage stage;

	public MeshPointAndMeshTrianglePropertyPanel(Stage stage) {
		// The back button returns to a new StagePropertyPanel for the same stage.
		super("maillage_noeuds", new StagePropertyPanel(stage), new String[]{"x", "y", "pression_interstitielle"}, false);
		this.stage = stage;
	}

	int rowCount() {
		return stage.getMeshPointsCount();
	}

	Object value(int row, int column) {
		Stage.MeshPoint point = stage.getMeshPoint(row);
		// Any column other than 0 or 1 reads the pressure.
		return column == 0 ? point.getX() : column == 1 ? point.getY() : point.getPressure();
	}

	boolean editable(int column) {
		return true;
	}

	void write(int row, int column, Object value) {
		Stage.MeshPoint point = stage.getMeshPoint(row);
		// The cast works because the base reports the first row's Double as the column class, so
		// JTable's editor hands back Doubles.
		double v = (Double) value;
		if (column == 2) {
			point.setPressure(v);
		} else {
			// setLocation takes both coordinates, so the one not edited is read back. For example,
			// setting x to 4 on point (3, 5) calls setLocation(4, 5).
			point.setLocation(column == 0 ? v : point.getX(), column == 1 ? v : point.getY());
		}
	}
}
