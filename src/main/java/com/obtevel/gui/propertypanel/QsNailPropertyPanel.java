/*
 * Sets a soil layer's limit skin friction qs for nails; the value goes to the layer and to the
 * field that opened the panel. DASHED is the dashed stroke of the result curves.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.SoilLayer;
import com.obtevel.gui.undo.component.DoubleField;

import java.awt.BasicStroke;
import java.awt.Stroke;

@SuppressWarnings("serial")
public class QsNailPropertyPanel extends ValueTablePropertyPanel {

	public static final Stroke DASHED = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 4f}, 0f);

	private final SoilLayer soilLayer;
	private final DoubleField qsField;

	public QsNailPropertyPanel(SoilLayer soilLayer, DoubleField qsField) {
		super("qs_clou", null, new String[]{"nom", "qs"}, false);
		this.soilLayer = soilLayer;
		this.qsField = qsField;
	}

	int rowCount() {
		return 1;
	}

	Object value(int row, int column) {
		return column == 0 ? soilLayer.getName() : (Object) soilLayer.getQs();
	}

	boolean editable(int column) {
		return column == 1;
	}

	void write(int row, int column, Object value) {
		soilLayer.setQs(Double.parseDouble(value.toString()));
		qsField.updateValueFromSource();
	}
}
