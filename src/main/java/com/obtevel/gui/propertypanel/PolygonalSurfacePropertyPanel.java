/*
 * Lists a situation's polygonal failure surface points; coordinates and pore pressures can be
 * edited, points added and removed.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Situation;

/**
 * Polygonal surface table of a situation. It has columns x, y and pore pressure, all editable, and
 * buttons to add and remove points.
 */
@SuppressWarnings("serial")
public class PolygonalSurfacePropertyPanel extends ValueTablePropertyPanel {

	private final Situation situation;

	public PolygonalSurfacePropertyPanel(Situation situation) {
		// Back returns to a new SituationPropertyPanel for the same situation.
		super("surface_polygonale", new SituationPropertyPanel(situation), new String[]{"x", "y", "pression_interstitielle"}, true);
		this.situation = situation;
	}

	int rowCount() {
		return situation.getPolygonalSurfacePointCount();
	}

	Object value(int row, int column) {
		Situation.PolygonalSurfacePoint point = situation.getPolygonalSurfacePoint(row);
		return column == 0 ? point.getX() : column == 1 ? point.getY() : point.getPorePressure();
	}

	boolean editable(int column) {
		return true;
	}

	void write(int row, int column, Object value) {
		Situation.PolygonalSurfacePoint point = situation.getPolygonalSurfacePoint(row);
		double v = (Double) value;
		if (column == 2) {
			point.setPorePressure(v);
		} else {
			// Both coordinates go through setLocation, so the one not edited is passed back
			// unchanged.
			point.setLocation(column == 0 ? v : point.getX(), column == 1 ? v : point.getY());
		}
	}

	void addRow() {
		int count = situation.getPolygonalSurfacePointCount();
		// A new point is placed one unit to the right of the last point, at the same height. For
		// example, a last point at (10, 2) gives (11, 2). An empty list starts at (0, 0).
		double x = count == 0 ? 0 : situation.getPolygonalSurfacePoint(count - 1).getX() + 1;
		double y = count == 0 ? 0 : situation.getPolygonalSurfacePoint(count - 1).getY();
		// PolygonalSurfacePoint is an inner class, so it is created through the situation
		// instance. Its pore pressure starts at 0.
		situation.addPolygonalSurfacePoint(situation.new PolygonalSurfacePoint(x, y, 0));
	}

	void removeRow(int row) {
		situation.removePolygonalSurfacePoint(row);
	}
}
