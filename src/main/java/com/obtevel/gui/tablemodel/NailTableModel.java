package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's nails, one row per nail.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class NailTableModel extends ReadOnlyDirectTableModel
{
	/** Columns shown, as indices into the full list of columns. */
	private final int[] shown;
	private final String[] columnNames;

	public NailTableModel()
	{
		this(null);
	}

	protected NailTableModel(int[] shown)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
				Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()),
				Resource.getLabel("longueur_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel("diametre_barre_m"),
				Resource.getLabel(SoilLayerPropertyPanel.getQsLabel().replace("qs", "limite_elastique")),
				Resource.getLabel("rsc_unite", "%u", unitSystem.getForceByLinearMeterUnitString()),
				Resource.getLabel("qsclous_issue_de"),
				Resource.getLabel("regle_calcul"),
				Resource.getLabel("moment_plastification", "%u", unitSystem.getMomentUnitString()),
				Resource.getLabel("ei", "%u", unitSystem.getStiffnessUnitString()),
				Resource.getLabel("angle_critique")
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
		return Project.getProject().getReinforcementCount(Nail.class);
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
		Nail nail = Project.getProject().getReinforcements(Nail.class)[rowIndex];
		switch(shown[columnIndex])
		{
			case 0:
				return nail.getName();
			case 1:
				return nail.getPointX();
			case 2:
				return nail.getPointY();
			case 3:
				return nail.getAngle();
			case 4:
				return nail.getLength();
			case 5:
				return nail.getHorizontalSpacing();
			case 6:
				return nail.getTr();
			case 7:
				return nail.getBarDiameter();
			case 8:
				return nail.getElasticalLimit();
			case 9:
				return nail.getRsc();
			case 10:
				return String.valueOf(nail.getQsOrigin());
			case 11:
				return String.valueOf(nail.getCalculationRule());
			case 12:
				return nail.getPlasticizationMoment();
			case 13:
				return nail.getEi();
			default:
				return nail.getCriticalAngle();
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
				return shown[i] == 0 || shown[i] == 10 || shown[i] == 11 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getReinforcements(Nail.class)[rowIndex].getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
