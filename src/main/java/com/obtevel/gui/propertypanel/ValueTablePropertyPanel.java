/*
 * Base of the small property panels that show a list of values as a table under a back button:
 * each row is read and written straight in the business object, every edit refreshes the main
 * frame, and optional add and delete buttons append or remove rows.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Subclasses supply rowCount and value. They override editable and write to allow editing, and
 * addRow and removeRow when rowsCanChange is true. The model asks these hooks on every call and
 * keeps no copy of the data.
 */
@SuppressWarnings("serial")
abstract class ValueTablePropertyPanel extends PropertyPanel {

	private final AbstractTableModel model;
	protected final JTable table;
	/** Holds the header, the optional buttons and the table. */
	protected final JPanel content;

	ValueTablePropertyPanel(String titleKey, PropertyPanel backPanel, final String[] columnKeys, boolean rowsCanChange) {
		content = new PropertyPanel.LayoutWithBackButtonPanel(GUIFactory.createLabel(titleKey, titleKey), backPanel);
		// Each model method forwards to the subclass hooks, so the table always shows the business
		// object's current state.
		model = new AbstractTableModel() {
			public int getRowCount() {
				return rowCount();
			}

			public int getColumnCount() {
				return columnKeys.length;
			}

			public String getColumnName(int column) {
				return Resource.getLabel(columnKeys[column]);
			}

			public Object getValueAt(int row, int column) {
				return value(row, column);
			}

			public Class<?> getColumnClass(int column) {
				// The class is taken from the first row's value. With doubles, the boxed Double
				// makes JTable use its numeric renderer and editor. On an empty table, or when the
				// first value is null, the column reports Object.
				return rowCount() > 0 && value(0, column) != null ? value(0, column).getClass() : Object.class;
			}

			public boolean isCellEditable(int row, int column) {
				// Editability depends only on the column; the row is ignored.
				return editable(column);
			}

			public void setValueAt(Object value, int row, int column) {
				write(row, column, value);
				// After any cell write the whole main frame is refreshed, so drawings and other
				// panels follow the change.
				MainFrame.getMainFrame().updateAll();
			}
		};
		table = new JTable(model);
		// Columns cannot be reordered, so view column indices stay equal to the model indices that
		// value and write receive.
		table.getTableHeader().setReorderingAllowed(false);
		JPanel center = new JPanel(new BorderLayout());
		center.add(new JScrollPane(table), BorderLayout.CENTER);
		if (rowsCanChange) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton add = GUIFactory.createButton(Resource.getLabel("ajouter"));
			JButton delete = GUIFactory.createButton(Resource.getLabel("supprimer"));
			add.addActionListener(e -> {
				addRow();
				MainFrame.getMainFrame().updateAll();
			});
			delete.addActionListener(e -> {
				// getSelectedRow returns -1 when nothing is selected, and then nothing is removed.
				if (table.getSelectedRow() >= 0) {
					removeRow(table.getSelectedRow());
					MainFrame.getMainFrame().updateAll();
				}
			});
			buttons.add(add);
			buttons.add(delete);
			// The add and delete buttons sit above the table, inside the center panel.
			center.add(buttons, BorderLayout.NORTH);
		}
		content.add(center, BorderLayout.CENTER);
		add(content);
	}

	abstract int rowCount();

	abstract Object value(int row, int column);

	/**
	 * By default a panel is read-only: nothing is editable, and write, addRow and removeRow do
	 * nothing.
	 */
	boolean editable(int column) {
		return false;
	}

	void write(int row, int column, Object value) {
	}

	void addRow() {
	}

	void removeRow(int row) {
	}

	@Override
	public void update() {
		// Makes JTable read the row count and every cell from the hooks again.
		model.fireTableDataChanged();
	}

	@Override
	public boolean isCorrect() {
		// This base applies no check of its own to the values, so the panel always counts as
		// correct.
		return true;
	}
}
