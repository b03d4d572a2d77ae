// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon.model;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.NumberFormatter;

/** Modèle de table qui lit et écrit directement dans les objets métier. */
public abstract class DirectTableModel extends AbstractTableModel {
	/** Tri proposé sur les lignes. */
	public interface Sorter {
	}

	/** Valeurs d'une ligne nouvelle. */
	protected final Object[] defaultValues;

	public DirectTableModel(Object[] defaultValues) {
		this.defaultValues = defaultValues;
	}

	public abstract Object[] addRow(Object[] values);

	public abstract Object[] removeRow(int rowIndex);

	public abstract String[] getTooltips();

	/** Formateur des nombres de la colonne de ce nom, ou null. */
	public abstract NumberFormatter getFormatterFor(String columnName);

	public abstract String getStringForRow(int rowIndex);

	public abstract Sorter[] getAvailableSorters();

	/** Prévient la table d'un changement : {première ligne, dernière ligne, colonne}. */
	public void fireTableModelChanged(int[] change) {
		fireTableChanged(new TableModelEvent(this, change[0], change[1], change[2]));
	}
}
