/*
 * Lists each nail of the project. ReinforcementTableModel supplies the name, X, Y and angle, and
 * maps each shown column to its index in the full list. getValue supplies the eleven nail columns
 * past those four. The constructor that takes shown lets the numbered subclasses keep a subset of
 * the fifteen columns.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.tscommon.Resource;

/**
 * Read-only table of the project's nails, one row per nail.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class NailTableModel extends ReinforcementTableModel<Nail>
{
	public NailTableModel()
	{
		// Passes no subset, unlike the numbered subclasses, which pass arrays of full-list
		// indices.
		this(null);
	}

	protected NailTableModel(int[] shown)
	{
		super(Nail.class);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = columnNames(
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
		);
		// The shown indices refer to this fifteen-entry list, so adding or reordering a label
		// shifts both the cases in getValue and the subclasses' arrays.
		setColumnNames(all, shown);
	}

	@Override
	protected Object getValue(Nail nail, int column)
	{
		switch(column)
		{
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
				// The Qs origin and the calculation rule are turned into text with String.valueOf,
				// to match isText for columns 10 and 11.
				return String.valueOf(nail.getQsOrigin());
			case 11:
				return String.valueOf(nail.getCalculationRule());
			case 12:
				return nail.getPlasticizationMoment();
			case 13:
				return nail.getEi();
			default:
				// Column 14, the critical angle, is the last full-list index, so it is the one
				// left for default.
				return nail.getCriticalAngle();
		}
	}

	@Override
	protected boolean isText(int column)
	{
		return column == 0 || column == 10 || column == 11;
	}
}
