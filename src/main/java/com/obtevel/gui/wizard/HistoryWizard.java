/*
 * Modal view of the project's undo history: the first row stands for the initial state, then every
 * edit the main frame's undo manager holds, oldest first, including undone edits that can still be
 * redone (drawn greyed). The last done edit is selected at opening. Choosing a row and validating
 * (Ok or a double click) undoes or redoes up to that edit through undoOrRedoTo; the initial state
 * undoes everything. Closing does nothing.
 */
package com.obtevel.gui.wizard;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.ObtevelEdit;
import com.obtevel.gui.undo.ObtevelUndoManager;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class HistoryWizard extends LoggedDialog
{
	private final ObtevelUndoManager undoManager;

	/** Row 0 is the initial state (null), row i + 1 is edit i. */
	private final ObtevelEdit[] rows;

	private final int lastDoneRow;

	public HistoryWizard()
	{
		super(MainFrame.getMainFrame(), Resource.getLabel("voir_historique"), true);
		undoManager = MainFrame.getMainFrame().getUndoManager();
		ObtevelEdit[] edits = undoManager.getEdits();
		rows = new ObtevelEdit[edits.length + 1];
		System.arraycopy(edits, 0, rows, 1, edits.length);
		ObtevelEdit lastDone = undoManager.getLastDoneEdit();
		int row = 0;
		for(int i = 1; i < rows.length; i++)
		{
			if(rows[i] == lastDone)
			{
				row = i;
			}
		}
		lastDoneRow = row;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		final JList<ObtevelEdit> editList = new JList<ObtevelEdit>(rows);
		editList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		editList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				String text = index == 0 ? Resource.getLabel("etat_initial") : value.toString();
				Component component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
				// Edits after the last done one are undone: they can only be redone.
				if(index > lastDoneRow && !isSelected)
				{
					component.setForeground(Color.GRAY);
				}
				return component;
			}
		});
		editList.setSelectedIndex(lastDoneRow);
		editList.ensureIndexIsVisible(lastDoneRow);
		editList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2 && editList.getSelectedIndex() >= 0)
				{
					goTo(editList.getSelectedIndex());
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(editList);
		scrollPane.setPreferredSize(new Dimension(500, 350));
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(e ->
		{
			if(editList.getSelectedIndex() >= 0)
			{
				goTo(editList.getSelectedIndex());
			}
		});
		JButton closeButton = new JButton(Resource.getLabel("fermer"));
		closeButton.addActionListener(e -> dispose());
		buttonPanel.add(okButton);
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);

		pack();
		Tools.center(this);
		setVisible(true);
	}

	private void goTo(int row)
	{
		dispose();
		if(row != lastDoneRow)
		{
			undoManager.undoOrRedoTo(rows[row]);
		}
	}
}
