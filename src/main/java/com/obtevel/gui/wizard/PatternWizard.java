/*
 * Modal dialog listing every soil layer pattern with its image and name. The layer's current
 * pattern is selected at first; a double click or Ok validates the selection, Cancel or closing
 * the window leaves the wizard unvalidated. The wizard never changes the layer itself: the caller
 * reads isValidated and getSelectedPattern.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.SoilLayer;
import com.obtevel.gui.MainFrame;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class PatternWizard extends LoggedDialog
{
	/**
	 * Each pattern image is scaled to 32 by 32 pixels, whatever its own size.
	 */
	private static final int ICON_SIZE = 32;

	/**
	 * Becomes true only in choose; Cancel or closing the window leave it false.
	 */
	private boolean validated;

	/**
	 * Starts as the layer's pattern, so it has a value even if nothing is validated.
	 */
	private SoilLayer.Pattern selectedPattern;

	/**
	 * The dialog is modal and shown at the end of this constructor, so the constructor returns
	 * only once the dialog is disposed; results can be read right after.
	 */
	public PatternWizard(SoilLayer soilLayer)
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("changer_motif_couche_sol"), true);
		selectedPattern = soilLayer.getPattern();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		final JList<SoilLayer.Pattern> patternList = new JList<SoilLayer.Pattern>(SoilLayer.Pattern.values());
		patternList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		patternList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				SoilLayer.Pattern pattern = (SoilLayer.Pattern)value;
				// The pattern's name is passed instead of the pattern, so the cell shows getName
				// rather than toString.
				JLabel label = (JLabel)super.getListCellRendererComponent(list, pattern.getName(), index, isSelected, cellHasFocus);
				// A new scaled icon is built each time a cell is rendered.
				label.setIcon(new ImageIcon(pattern.getImage().getScaledInstance(ICON_SIZE, ICON_SIZE, java.awt.Image.SCALE_AREA_AVERAGING)));
				return label;
			}
		});
		// The true argument scrolls the list so the preselected pattern is visible.
		patternList.setSelectedValue(selectedPattern, true);
		patternList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double click with no selected row does nothing.
				if(e.getClickCount() == 2 && patternList.getSelectedValue() != null)
				{
					choose(patternList.getSelectedValue());
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(patternList);
		scrollPane.setPreferredSize(new Dimension(300, 400));
		mainPanel.add(new JLabel(Resource.getLabel("motifs")), BorderLayout.NORTH);
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(e ->
		{
			// With no selection, Ok neither validates nor closes the dialog.
			if(patternList.getSelectedValue() != null)
			{
				choose(patternList.getSelectedValue());
			}
		});
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Pressing Enter triggers Ok and so validates the selected pattern.
		getRootPane().setDefaultButton(okButton);

		pack();
		Tools.center(this);
		setVisible(true);
	}

	private void choose(SoilLayer.Pattern pattern)
	{
		// Both fields are set before dispose, so they already hold the result when the blocked
		// setVisible call returns in the constructor.
		selectedPattern = pattern;
		validated = true;
		dispose();
	}

	public boolean isValidated()
	{
		return validated;
	}

	/** The chosen pattern; before validation, the layer's current one. */
	public SoilLayer.Pattern getSelectedPattern()
	{
		return selectedPattern;
	}
}
