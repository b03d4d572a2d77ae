/*
 * Prepares a new stage for the project. In SILENTLY_ADD_NEW mode the stage is made at once with
 * the default name, without a dialog. In ADD_NEW mode a modal dialog lets the user name the stage
 * and either start from the project's current state or duplicate an existing stage. The caller
 * reads the outcome after construction: the wizard never adds the stage itself, it only gives
 * the stage, its future index (the end of the list) and, for a duplication, the source stage.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class StageAdditionWizard extends LoggedDialog
{
	public enum Mode
	{
		SILENTLY_ADD_NEW, ADD_NEW
	}

	private boolean validated;

	private Stage stage;

	private Stage duplicatedStage;

	private final int futureIndex;

	public StageAdditionWizard(Mode mode)
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_phase_avec_assistant"), true);
		final Project project = Project.getProject();
		futureIndex = project.getStageCount();
		final String defaultName = Resource.getLabel("phase") + " " + (project.getStageCount() + 1);

		if(mode == Mode.SILENTLY_ADD_NEW)
		{
			stage = new Stage(defaultName, project.generateNextSerial(), project);
			validated = true;
			return;
		}

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		final JTextField nameField = new JTextField(defaultName, 20);
		final JRadioButton newRadioButton = new JRadioButton(Resource.getLabel("ajouter_nouvelle_phase"), true);
		final JRadioButton duplicateRadioButton = new JRadioButton(Resource.getLabel("dupliquer"));
		ButtonGroup group = new ButtonGroup();
		group.add(newRadioButton);
		group.add(duplicateRadioButton);
		final JComboBox<Stage> stageComboBox = new JComboBox<Stage>(project.getStages());
		stageComboBox.setRenderer(new javax.swing.DefaultListCellRenderer()
		{
			@Override
			public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, value == null ? "" : ((Stage)value).getName(), index, isSelected, cellHasFocus);
			}
		});
		// Duplication needs at least one stage to copy.
		duplicateRadioButton.setEnabled(project.getStageCount() > 0);
		stageComboBox.setEnabled(false);
		duplicateRadioButton.addItemListener(e -> stageComboBox.setEnabled(duplicateRadioButton.isSelected()));

		JPanel centerPanel = new JPanel(new GridLayout(3, 2, 5, 5));
		centerPanel.add(new JLabel(Resource.getLabel("nom_phase_tip")));
		centerPanel.add(nameField);
		centerPanel.add(newRadioButton);
		centerPanel.add(new JLabel());
		centerPanel.add(duplicateRadioButton);
		centerPanel.add(stageComboBox);
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(e ->
		{
			String name = nameField.getText().trim().isEmpty() ? defaultName : nameField.getText().trim();
			if(duplicateRadioButton.isSelected() && stageComboBox.getSelectedItem() != null)
			{
				duplicatedStage = (Stage)stageComboBox.getSelectedItem();
				stage = duplicatedStage.cloneStage();
				stage.setName(name);
			}
			else
			{
				stage = new Stage(name, project.generateNextSerial(), project);
			}
			validated = true;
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

	public boolean isValidated()
	{
		return validated;
	}

	public Stage getStage()
	{
		return stage;
	}

	public int getFutureIndex()
	{
		return futureIndex;
	}

	public boolean isDuplication()
	{
		return duplicatedStage != null;
	}

	public Stage getDuplicatedStage()
	{
		return duplicatedStage;
	}
}
