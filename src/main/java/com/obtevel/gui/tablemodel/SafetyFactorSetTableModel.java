/*
 * Reads each of eighteen partial factors from a safety factor set at construction and keeps only
 * the enabled ones, in a fixed order, as rows of name and value. The row methods never read the
 * set again. The value column gets the safety factor formatter.
 */
package com.obtevel.gui.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.SafetyFactorSet;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;

/**
 * Read-only table of the partial factors of a safety factor set: one row per factor that the
 * set uses, with its value.
 */
public class SafetyFactorSetTableModel extends AbstractReadOnlyTableModel
{
	/**
	 * names and values are parallel lists: entry i of each forms row i, and add always appends to
	 * both together.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public SafetyFactorSetTableModel(SafetyFactorSet set)
	{
		setColumnNames(new String[] {Resource.getLabel("coefficient"), Resource.getLabel("valeur")});
		// Each value is passed as a double at construction, so later changes to the set do not
		// show in this table.
		add(set.isGammaMinEnabled(), "\u03b3min", set.getGammaMin());
		add(set.isGammaSlEnabled(), "\u03b3s;l", set.getGammaSl());
		add(set.isGammaPrimeSlEnabled(), "\u03b3's;l", set.getGammaPrimeSl());
		add(set.isGammaPhiEnabled(), "\u03b3\u03c6", set.getGammaPhi());
		add(set.isGammaCPrimeEnabled(), "\u03b3c'", set.getGammaCPrime());
		add(set.isGammaCuEnabled(), "\u03b3cu", set.getGammaCu());
		add(set.isGammaQEnabled(), "\u03b3Q", set.getGammaQ());
		add(set.isGammaQsclAbEnabled(), "\u03b3qscl;ab", set.getGammaQsclAb());
		add(set.isGammaQsclEsEnabled(), "\u03b3qscl;es", set.getGammaQsclEs());
		add(set.isGammaQstiAbEnabled(), "\u03b3qsti;ab", set.getGammaQstiAb());
		add(set.isGammaQstiEsEnabled(), "\u03b3qsti;es", set.getGammaQstiEs());
		add(set.isGammaQsbaEnabled(), "\u03b3qsba", set.getGammaQsba());
		add(set.isGammaPlEnabled(), "\u03b3pl", set.getGammaPl());
		add(set.isGammaAcloEnabled(), "\u03b3a;clo", set.getGammaAclo());
		add(set.isGammaAtirEnabled(), "\u03b3a;tir", set.getGammaAtir());
		add(set.isGammaAbanEnabled(), "\u03b3a;ban", set.getGammaAban());
		add(set.isGammaBuEnabled(), "\u03b3bu", set.getGammaBu());
		add(set.isGammaS3Enabled(), "\u03b3s3", set.getGammaS3());
	}

	/** Keeps a factor as a row only when the set uses it. */
	private void add(boolean enabled, String name, double value)
	{
		// A disabled factor adds nothing, so when no factor is enabled the table has zero rows.
		if(enabled)
		{
			names.add(name);
			values.add(value);
		}
	}

	@Override
	public int getRowCount()
	{
		return names.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Column 0 gives the factor name, and any other column gives its value.
		return columnIndex == 0 ? names.get(rowIndex) : values.get(rowIndex);
	}

	@Override
	public NumberFormatter getFormatterFor(String columnName)
	{
		// Matches by column name, so only the column whose name equals column 1's label gets the
		// formatter. The name column gets null.
		return columnName.equals(getColumnName(1)) ? PropertyPanel.SAFETY_FACTOR_DECIMAL_FORMATTER : null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return names.get(rowIndex);
	}
}
