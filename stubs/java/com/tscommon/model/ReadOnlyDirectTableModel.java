// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon.model;

/** Modèle de table en lecture seule : aucune cellule ne se modifie, aucune ligne ne s'ajoute. */
public abstract class ReadOnlyDirectTableModel extends DirectTableModel {
	public ReadOnlyDirectTableModel() {
		super(new Object[0]);
	}

	@Override
	public Object[] addRow(Object[] values) {
		return null;
	}

	@Override
	public Object[] removeRow(int rowIndex) {
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
