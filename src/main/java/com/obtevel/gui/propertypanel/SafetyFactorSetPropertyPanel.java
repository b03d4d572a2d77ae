/*
 * Shows the partial factors of a safety factor set, the project's default one or a situation's:
 * each factor's value and whether it applies, edited in place. Its buttons give the project a new
 * set or a copy of one from the safety factor set database, which becomes the one shown, and
 * export a copy of the shown set to that database.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.file.SafetyFactorSetDatabase;
import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SafetyFactorSetPropertyPanel extends ValueTablePropertyPanel {

	private static final String[] FACTORS = {"Min", "Sl", "PrimeSl", "Phi", "CPrime", "Cu", "Q", "QsclAb", "QsclEs",
			"QstiAb", "QstiEs", "Qsba", "Pl", "Aclo", "Atir", "Aban", "Bu", "S3"};
	private final PropertyPanel backPanel;
	private final SafetyFactorSet set;
	/** Makes a set the project's default one or the situation's. */
	private final Consumer<SafetyFactorSet> assign;

	public SafetyFactorSetPropertyPanel(ProjectPropertyPanel projectPropertyPanel) {
		this(projectPropertyPanel, Project.getProject().getDefaultSafetyFactorSet(), set -> Project.getProject().setDefaultSafetyFactorSet(set));
	}

	public SafetyFactorSetPropertyPanel(SituationPropertyPanel situationPropertyPanel) {
		this(situationPropertyPanel, situationPropertyPanel.getSituation().getSafetyFactorSet(), set -> situationPropertyPanel.getSituation().setSafetyFactorSet(set));
	}

	private SafetyFactorSetPropertyPanel(PropertyPanel backPanel, SafetyFactorSet set, Consumer<SafetyFactorSet> assign) {
		super("ponderations", backPanel, new String[]{"nom", "valeur", "actif"}, false);
		this.backPanel = backPanel;
		this.set = set;
		this.assign = assign;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton add = GUIFactory.createButton(Resource.getLabel("ajouter"));
		add.addActionListener(e -> use(new SafetyFactorSet(Resource.getLabel("ponderations") + " " + (Project.getProject().getSafetyFactorSetCount() + 1))));
		final JComboBox<SafetyFactorSet> database = new JComboBox<SafetyFactorSet>(SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets());
		JButton importButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"));
		importButton.addActionListener(e -> {
			if (database.getSelectedItem() != null) {
				use(((SafetyFactorSet) database.getSelectedItem()).getClone());
			}
		});
		JButton exportButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"));
		exportButton.setEnabled(set != null);
		exportButton.addActionListener(e -> SafetyFactorSetDatabase.getDatabase().addSafetyFactorSet(set.getClone()));
		buttons.add(add);
		buttons.add(database);
		buttons.add(importButton);
		buttons.add(exportButton);
		content.add(buttons, BorderLayout.SOUTH);
	}

	/** Adds the set to the project, assigns it and shows it. */
	private void use(SafetyFactorSet newSet) {
		Project.getProject().addSafetyFactorSet(newSet);
		assign.accept(newSet);
		MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(backPanel, newSet, assign));
		MainFrame.getMainFrame().updateAll();
	}

	int rowCount() {
		return set == null ? 0 : FACTORS.length;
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
