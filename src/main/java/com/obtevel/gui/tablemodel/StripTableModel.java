/*
 * Lists each strip of the project. ReinforcementTableModel supplies the name, X, Y and angle and
 * maps shown columns to full-list indices. getValue supplies the eight strip columns, indices 4 to
 * 11. The constructor that takes shown lets the numbered subclasses keep part of the twelve
 * columns.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.propertypanel.ProjectPropertyPanel;
import com.tscommon.Resource;

/**
 * Read-only table of the project's strips, one row per strip.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class StripTableModel extends ReinforcementTableModel<Strip>
{
	public StripTableModel()
	{
		// Passes no subset, unlike the numbered subclasses.
		this(null);
	}

	protected StripTableModel(int[] shown)
	{
		super(Strip.class);
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		String[] all = columnNames(
				Resource.getLabel("longueur_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("largeur_bande_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel(ProjectPropertyPanel.getVolumicWeightUnitLabel().replace("poids_volumique", "poids_volumique_remblai")),
				Resource.getLabel("type_poids_volumique"),
				Resource.getLabel("mu0"),
				Resource.getLabel("mu1")
		);
		// The shown indices refer to this twelve-entry list: the four base labels from
		// columnNames, then the eight given here.
		setColumnNames(all, shown);
	}

	@Override
	protected Object getValue(Strip strip, int column)
	{
		switch(column)
		{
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
				// The weighting type is turned into text with String.valueOf, which is why isText
				// marks column 9.
				return String.valueOf(strip.getWeightingType());
			case 10:
				return strip.getMu0();
			default:
				// Column 11, mu1, is the last full-list index, so it is the one left for default.
				return strip.getMu1();
		}
	}

	@Override
	protected boolean isText(int column)
	{
		return column == 0 || column == 9;
	}
}
