/*
 * Shows the partial factors of a safety factor set, the project's default one or a situation's:
 * each factor's value and whether it applies, edited in place.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;

import java.lang.reflect.Method;

@SuppressWarnings("serial")
public class SafetyFactorSetPropertyPanel extends ValueTablePropertyPanel {

	private static final String[] FACTORS = {"Min", "Sl", "PrimeSl", "Phi", "CPrime", "Cu", "Q", "QsclAb", "QsclEs",
			"QstiAb", "QstiEs", "Qsba", "Pl", "Aclo", "Atir", "Aban", "Bu", "S3"};
	private final SafetyFactorSet set;

	public SafetyFactorSetPropertyPanel(ProjectPropertyPanel projectPropertyPanel) {
		this(projectPropertyPanel, Project.getProject().getDefaultSafetyFactorSet());
	}

	public SafetyFactorSetPropertyPanel(SituationPropertyPanel situationPropertyPanel) {
		this(situationPropertyPanel, situationPropertyPanel.getSituation().getSafetyFactorSet());
	}

	private SafetyFactorSetPropertyPanel(PropertyPanel backPanel, SafetyFactorSet set) {
		super("ponderations", backPanel, new String[]{"nom", "valeur", "actif"}, false);
		this.set = set;
	}

	int rowCount() {
		return FACTORS.length;
	}

	Object value(int row, int column) {
		if (column == 0) {
			return "\u03b3 " + FACTORS[row];
		}
		return call((column == 1 ? "getGamma" : "isGamma") + FACTORS[row] + (column == 1 ? "" : "Enabled"), null, null);
	}

	boolean editable(int column) {
		return column > 0;
	}

	void write(int row, int column, Object value) {
		call("setGamma" + FACTORS[row] + (column == 1 ? "" : "Enabled"), column == 1 ? double.class : boolean.class, value);
	}

	private Object call(String name, Class<?> type, Object value) {
		try {
			Method method = type == null ? SafetyFactorSet.class.getMethod(name) : SafetyFactorSet.class.getMethod(name, type);
			return type == null ? method.invoke(set) : method.invoke(set, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
