/*
 * Eurocode assistant for a nail's resistance: from the characteristic value in the field that
 * opened it and the partial factor of the project's default safety factor set, it shows the
 * design value (characteristic / gamma) and, on Ok, writes it to the field as an undoable edit.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.NailWizardable;
import com.obtevel.business.Project;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.component.DoubleField;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class EurocodeNailWizard extends LoggedDialog {

	public EurocodeNailWizard(NailWizardable nail, DoubleField field) {
		this("assistant_eurocode_clou", Project.getProject().getDefaultSafetyFactorSet().getGammaAclo(), field);
	}

	protected EurocodeNailWizard(String titleKey, double gamma, final DoubleField field) {
		super(MainFrame.getMainFrame(), Resource.getLabel(titleKey), true);
		double characteristic;
		try {
			characteristic = ((Number) field.getNumberFormatter().stringToValue(field.getText())).doubleValue();
		} catch (ParseException e) {
			characteristic = 0;
		}
		final double design = characteristic / gamma;
		setLayout(new GridLayout(4, 2, 5, 5));
		add(new JLabel(Resource.getLabel("valeur_caracteristique")));
		add(new JLabel(field.getText()));
		add(new JLabel(Resource.getLabel("coefficient_partiel")));
		add(new JLabel(String.valueOf(gamma)));
		add(new JLabel(Resource.getLabel("valeur_de_calcul")));
		final String designText;
		String text;
		try {
			text = field.getNumberFormatter().valueToString(design);
		} catch (ParseException e) {
			text = String.valueOf(design);
		}
		designText = text;
		add(new JLabel(designText));
		JButton ok = new JButton(Resource.getLabel("ok"));
		JButton cancel = new JButton(Resource.getLabel("annuler"));
		ok.addActionListener(e -> {
			field.setTextAndCommit(designText);
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		add(ok);
		add(cancel);
		pack();
		Tools.center(this);
		setVisible(true);
	}
}
