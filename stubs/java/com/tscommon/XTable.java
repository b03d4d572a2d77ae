// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import com.tscommon.model.DirectTableModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.text.NumberFormatter;

/** Table sur un DirectTableModel ; l'en-tête montre les info-bulles du modèle. */
public class XTable extends JTable {
	private final DirectTableModel directTableModel;

	public XTable(DirectTableModel model) {
		super(model);
		this.directTableModel = model;
		setSurrendersFocusOnKeystroke(true);
	}

	public DirectTableModel getDirectTableModel() {
		return directTableModel;
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				String[] tips = directTableModel == null ? null : directTableModel.getTooltips();
				if (column < 0 || tips == null) return null;
				int index = convertColumnIndexToModel(column);
				return index < tips.length ? tips[index] : null;
			}
		};
	}

	/** Affiche les nombres avec le formateur que le modèle donne pour leur colonne. */
	public static class ColumnedFormattedRenderer extends DefaultTableCellRenderer {
		private final DirectTableModel model;

		public ColumnedFormattedRenderer(DirectTableModel model) {
			this.model = model;
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Object shown = value;
			NumberFormatter formatter = model.getFormatterFor(model.getColumnName(table.convertColumnIndexToModel(column)));
			if (formatter != null && value instanceof Number) {
				try {
					shown = formatter.valueToString(value);
				} catch (ParseException e) {
				}
			}
			return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		}
	}

	/** Éditeur de nombres : le texte saisi est rendu en Double, virgule ou point admis. */
	public static class SmartCellEditor extends DefaultCellEditor {
		public SmartCellEditor() {
			super(new JFormattedTextField());
			((JFormattedTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JFormattedTextField field = (JFormattedTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			field.setText(value == null ? "" : value.toString());
			return field;
		}

		@Override
		public Object getCellEditorValue() {
			String text = ((JFormattedTextField) getComponent()).getText().trim().replace(',', '.');
			try {
				return Double.valueOf(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		@Override
		public boolean stopCellEditing() {
			if (getCellEditorValue() == null) return false;
			return super.stopCellEditing();
		}
	}
}
