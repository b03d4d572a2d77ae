package com.obtevel.gui.tablemodel;

import javax.swing.text.NumberFormatter;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyDirectTableModel;

/**
 * Read-only table of the project's soil layers, one row per layer.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class SoilLayerTableModel extends ReadOnlyDirectTableModel
{
	/** Columns shown, as indices into the full list of columns. */
	private final int[] shown;
	private final String[] columnNames;

	public SoilLayerTableModel()
	{
		this(null);
	}

	protected SoilLayerTableModel(int[] shown)
	{
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = new String[] {
				Resource.getLabel("nom"),
				Resource.getLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel()),
				Resource.getLabel("angle_frottement"),
				Resource.getLabel("cohesion_couche", "%u", unitSystem.getPressureUnitString()),
				Resource.getLabel(SoilLayerPropertyPanel.getCohesionVariationLabel()),
				Resource.getLabel("courbe_intrinseque"),
				Resource.getLabel("anisotropie"),
				Resource.getLabel(SoilLayerPropertyPanel.getQsLabel()),
				Resource.getLabel("pression_limite", "%u", unitSystem.getPressureUnitString()),
				Resource.getLabel("module_horizontale", "%u", unitSystem.getPressureUnitString()),
				Resource.getLabel("gamma_gamma"),
				Resource.getLabel("gamma_c"),
				Resource.getLabel("gamma_tanphi")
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
		return Project.getProject().getSoilLayerCount();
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
		SoilLayer layer = Project.getProject().getSoilLayer(rowIndex);
		switch(shown[columnIndex])
		{
			case 0:
				return layer.getName();
			case 1:
				return layer.getVolumicWeight();
			case 2:
				return layer.getFrictionAngle();
			case 3:
				return layer.getCohesion();
			case 4:
				return layer.getCohesionVariation();
			case 5:
				return String.valueOf(layer.getIntrinsicCurveType());
			case 6:
				return Resource.getLabel(layer.isAnisotropy() ? "oui" : "non");
			case 7:
				return layer.getQs();
			case 8:
				return layer.getLimitPressure();
			case 9:
				return layer.getHorizontalModule();
			case 10:
				return layer.getGammaGamma();
			case 11:
				return layer.getGammaC();
			default:
				return layer.getGammaTanPhi();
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
				return shown[i] == 0 || shown[i] == 5 || shown[i] == 6 ? null : PropertyPanel.METER_DECIMAL_FORMATTER;
		return null;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getSoilLayer(rowIndex).getName();
	}

	@Override
	public Sorter[] getAvailableSorters()
	{
		return new Sorter[0];
	}
}
