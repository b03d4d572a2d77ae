package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's anchors, one row per anchor.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class AnchorTableModel extends ReadOnlyDirectTableModel
{
	/** Columns shown, as indices into the full list of columns. */
	private final int[] shown;
	private final String[] columnNames;

	public AnchorTableModel()
	{
		this(null);
	}

	protected AnchorTableModel(int[] shown)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("longueur_libre_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("longueur_scellee_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel("qstirant_issue_de"),
				Resource.getLabel("rqs_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel("regle_calcul")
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
		return Project.getProject().getReinforcementCount(Anchor.class);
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
		Anchor anchor = Project.getProject().getReinforcements(Anchor.class)[rowIndex];
		switch(shown[columnIndex])
		{
			case 0:
				return anchor.getName();
			case 1:
				return anchor.getPointX();
			case 2:
				return anchor.getPointY();
			case 3:
				return anchor.getAngle();
			case 4:
				return anchor.getUngroutedLength();
			case 5:
				return anchor.getGroutedLength();
			case 6:
				return anchor.getHorizontalSpacing();
			case 7:
				return anchor.getTr();
			case 8:
				return String.valueOf(anchor.getQsOrigin());
			case 9:
				return anchor.getRqs();
			default:
				return String.valueOf(anchor.getCalculationRule());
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
				return shown[i] == 0 || shown[i] == 8 || shown[i] == 10 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getReinforcements(Anchor.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
