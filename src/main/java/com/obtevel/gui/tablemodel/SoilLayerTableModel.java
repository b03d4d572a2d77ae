/*
 * Lists each soil layer of the project, fetched by row index on every call, over a fixed list of
 * thirteen columns. The numbered subclasses pass the full-list indices they show. getValueAt maps
 * each table column back to its full-list index through getShownColumn before it picks the value.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.tscommon.Resource;

/**
 * Read-only table of the project's soil layers, one row per layer.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class SoilLayerTableModel extends AbstractReadOnlyTableModel
{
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
		// The shown indices refer to this thirteen-entry list, so any change to its order must
		// also be made in the switch and in the subclasses' arrays.
		setColumnNames(all, shown);
	}

	@Override
	public int getRowCount()
	{
		return Project.getProject().getSoilLayerCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		SoilLayer layer = Project.getProject().getSoilLayer(rowIndex);
		// The switch cases are full-list indices, not table column indices.
		switch(getShownColumn(columnIndex))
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
				// The intrinsic curve type is shown as text through String.valueOf.
				return String.valueOf(layer.getIntrinsicCurveType());
			case 6:
				// Anisotropy is shown as a translated yes or no label, not as a boolean.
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
				// Column 12, the gamma tan phi factor, is the last index, so it is the one left
				// for default.
				return layer.getGammaTanPhi();
		}
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return Project.getProject().getSoilLayer(rowIndex).getName();
	}

	@Override
	protected boolean isText(int column)
	{
		return column == 0 || column == 5 || column == 6;
	}
}
