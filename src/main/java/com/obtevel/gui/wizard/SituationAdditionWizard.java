/*
 * Prepares a new situation for a stage. The silent modes make it at once without a dialog: a new
 * Bishop situation at the end (SILENTLY_ADD_NEW), just before or after a reference situation
 * (SILENTLY_INSERT_BEFORE / SILENTLY_INSERT_AFTER), or a copy of the reference placed just after
 * it (SILENTLY_DUPLICATE). ADD_NEW and DUPLICATE_OR_INSERT show a modal dialog where the user
 * names the situation and chooses between a new one, with a calculation method, and a copy of an
 * existing situation; DUPLICATE_OR_INSERT also chooses before or after the reference. The wizard
 * never adds the situation itself: the caller reads the situation, its future index and, for a
 * duplication, the source situation.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class SituationAdditionWizard extends LoggedDialog
{
	public enum Mode
	{
		SILENTLY_ADD_NEW, ADD_NEW, SILENTLY_DUPLICATE, SILENTLY_INSERT_BEFORE, SILENTLY_INSERT_AFTER, DUPLICATE_OR_INSERT
	}

	private final Stage stage;

	private boolean validated;

	private Situation situation;

	private Situation duplicatedSituation;

	private int futureIndex;

	public SituationAdditionWizard(Mode mode, Stage stage)
	{
		this(mode, stage, null);
	}

	/**
	 * @param referenceSituation the situation that insertion and duplication modes work from
	 */
	public SituationAdditionWizard(Mode mode, final Stage stage, final Situation referenceSituation)
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_situation_avec_assistant"), true);
		this.stage = stage;
		final int referenceIndex = referenceSituation == null ? stage.getSituationCount() - 1 : indexOf(referenceSituation);

		switch(mode)
		{
			case SILENTLY_ADD_NEW:
				createNew(defaultName(), CalculationMethod.BISHOP, stage.getSituationCount());
				return;
			case SILENTLY_INSERT_BEFORE:
				createNew(defaultName(), CalculationMethod.BISHOP, referenceIndex);
				return;
			case SILENTLY_INSERT_AFTER:
				createNew(defaultName(), CalculationMethod.BISHOP, referenceIndex + 1);
				return;
			case SILENTLY_DUPLICATE:
				duplicate(referenceSituation, null, referenceIndex + 1);
				return;
			default:
				break;
		}

		final boolean insertion = mode == Mode.DUPLICATE_OR_INSERT;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		final JTextField nameField = new JTextField(defaultName(), 20);
		final JRadioButton newRadioButton = new JRadioButton(Resource.getLabel("ajouter_nouvelle_situation"), true);
		final JRadioButton duplicateRadioButton = new JRadioButton(Resource.getLabel("dupliquer"));
		ButtonGroup group = new ButtonGroup();
		group.add(newRadioButton);
		group.add(duplicateRadioButton);
		final JComboBox<CalculationMethod> methodComboBox = new JComboBox<CalculationMethod>(CalculationMethod.values());
		methodComboBox.setSelectedItem(CalculationMethod.BISHOP);
		final JComboBox<Situation> situationComboBox = new JComboBox<Situation>(stage.getSituations());
		situationComboBox.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, value == null ? "" : ((Situation)value).getName(), index, isSelected, cellHasFocus);
			}
		});
		if(referenceSituation != null)
		{
			situationComboBox.setSelectedItem(referenceSituation);
		}
		duplicateRadioButton.setEnabled(stage.getSituationCount() > 0);
		situationComboBox.setEnabled(false);
		duplicateRadioButton.addItemListener(e ->
		{
			situationComboBox.setEnabled(duplicateRadioButton.isSelected());
			methodComboBox.setEnabled(!duplicateRadioButton.isSelected());
		});
		final JRadioButton beforeRadioButton = new JRadioButton(Resource.getLabel("inserer_situation_avant"));
		final JRadioButton afterRadioButton = new JRadioButton(Resource.getLabel("inserer_situation_apres"), true);
		ButtonGroup positionGroup = new ButtonGroup();
		positionGroup.add(beforeRadioButton);
		positionGroup.add(afterRadioButton);

		JPanel centerPanel = new JPanel(new GridLayout(insertion ? 4 : 3, 2, 5, 5));
		centerPanel.add(new JLabel(Resource.getLabel("nom_situation_tip")));
		centerPanel.add(nameField);
		centerPanel.add(newRadioButton);
		centerPanel.add(methodComboBox);
		centerPanel.add(duplicateRadioButton);
		centerPanel.add(situationComboBox);
		if(insertion)
		{
			centerPanel.add(beforeRadioButton);
			centerPanel.add(afterRadioButton);
		}
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(e ->
		{
			String name = nameField.getText().trim();
			// Insertion places the situation around the reference one, otherwise it goes last.
			int index = !insertion ? stage.getSituationCount() : beforeRadioButton.isSelected() ? referenceIndex : referenceIndex + 1;
			if(duplicateRadioButton.isSelected() && situationComboBox.getSelectedItem() != null)
			{
				duplicate((Situation)situationComboBox.getSelectedItem(), name, index);
			}
			else
			{
				createNew(name.isEmpty() ? defaultName() : name, (CalculationMethod)methodComboBox.getSelectedItem(), index);
			}
			dispose();
		});
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		pack();
		Tools.center(this);
		setVisible(true);
	}

	private String defaultName()
	{
		return Resource.getLabel("situation") + " " + (stage.getSituationCount() + 1);
	}

	private int indexOf(Situation reference)
	{
		Situation[] situations = stage.getSituations();
		for(int i = 0; i < situations.length; i++)
		{
			if(situations[i] == reference)
			{
				return i;
			}
		}
		return situations.length - 1;
	}

	private void createNew(String name, CalculationMethod calculationMethod, int index)
	{
		situation = new Situation(name, Project.getProject().generateNextSerial(), stage, calculationMethod);
		futureIndex = index;
		validated = true;
	}

	/** Copies the source into this stage; a null or empty name keeps the clone's own name. */
	private void duplicate(Situation source, String name, int index)
	{
		duplicatedSituation = source;
		situation = source.cloneSituation(stage);
		if(name != null && !name.isEmpty())
		{
			situation.setName(name);
		}
		futureIndex = index;
		validated = true;
	}

	public boolean isValidated()
	{
		return validated;
	}

	public Situation getSituation()
	{
		return situation;
	}

	public int getFutureIndex()
	{
		return futureIndex;
	}

	public boolean isDuplication()
	{
		return duplicatedSituation != null;
	}

	public Situation getDuplicatedSituation()
	{
		return duplicatedSituation;
	}
}
