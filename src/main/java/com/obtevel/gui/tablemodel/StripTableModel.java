package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's strips, one row per strip.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class StripTableModel extends ReadOnlyDirectTableModel
{
	/** Columns shown, as indices into the full list of columns. */
	private final int[] shown;
	private final String[] columnNames;

	public StripTableModel()
	{
		this(null);
	}

	protected StripTableModel(int[] shown)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("longueur_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("largeur_bande_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel().replace("poids_volumique", "poids_volumique_remblai")),
				Resource.getLabel("type_poids_volumique"),
				Resource.getLabel("mu0"),
				Resource.getLabel("mu1")
		};
		if(shown == null)
		{
			shown = new int[all.length];
			for(int i = 0; i < shown.length; i++)
				shown[i] = i;
		}
		this.shown = shown;
		columnNames = new String[shown.length];
		for(int i = 0; i < shown.length; i++)
			columnNames[i] = all[shown[i]];
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getReinforcementCount(Strip.class);
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Strip strip = Project.getProject().getReinforcements(Strip.class)[rowIndex];
		switch(shown[columnIndex])
		{
			case 0:
				return strip.getName();
			case 1:
				return strip.getPointX();
			case 2:
				return strip.getPointY();
			case 3:
				return strip.getAngle();
			case 4:
				return strip.getLength();
			case 5:
				return strip.getWidth();
			case 6:
				return strip.getHorizontalSpacing();
			case 7:
				return strip.getTr();
			case 8:
				return strip.getBackfillVolumicWeight();
			case 9:
				return String.valueOf(strip.getWeightingType());
			case 10:
				return strip.getMu0();
			default:
				return strip.getMu1();
		}
	}

	@Override
	public String[] getTooltips()
	{
		return columnNames;
	}

	@Override
	public NumberFormatter getFormatterFor(String columnName)
	{
		// Numbers get the decimal formatter; names and choices are shown as they are.
		for(int i = 0; i < columnNames.length; i++)
			if(columnNames[i].equals(columnName))
				return shown[i] == 0 || shown[i] == 9 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getReinforcements(Strip.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
