/*
 * Builds anchor column headers with the project's units and maps each column of the full list to
 * an anchor property. Numbered subclasses pass the subset of columns they show. Values are looked
 * up by index in the full list, and isText marks the columns given as strings so that they are not
 * decimal-formatted.
 */
package com.obtevel.gui.tablemodel;

import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Anchor;
import com.tscommon.Resource;

/**
 * Read-only table of the project's anchors, one row per anchor.
 * The numbered subclasses show a part of the columns, so that a printed page can hold them.
 */
public class AnchorTableModel extends ReinforcementTableModel<Anchor>
{
	public AnchorTableModel()
	{
		// null means all the columns are shown.
		this(null);
	}

	/**
	 * shown holds indices into the full list; for example, AnchorTableModel2 passes {0, 8, 9, 10}.
	 */
	protected AnchorTableModel(int[] shown)
	{
		super(Anchor.class);
		// Units are read once here, so the headers keep the unit system in force when the model
		// was built.
		Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
		// The seven labels given here fill columns 4 to 10 of the full list, in the same order
		// getValue reads them.
		String[] all = columnNames(
				Resource.getLabel("longueur_libre_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("longueur_scellee_m", "%u", unitSystem.getLengthUnitString()),
				Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("tr_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel("qstirant_issue_de"),
				Resource.getLabel("rqs_unite", "%u", unitSystem.getForceUnitString()),
				Resource.getLabel("regle_calcul")
		);
		setColumnNames(all, shown);
	}

	@Override
	protected Object getValue(Anchor anchor, int column)
	{
		switch(column)
		{
			case 4:
				return anchor.getUngroutedLength();
			case 5:
				return anchor.getGroutedLength();
			case 6:
				return anchor.getHorizontalSpacing();
			case 7:
				return anchor.getTr();
			case 8:
				// Turned into a string so that the column shows as text, which matches isText for
				// column 8.
				return String.valueOf(anchor.getQsOrigin());
			case 9:
				return anchor.getRqs();
			default:
				// The default branch serves column 10 and any index not listed.
				return String.valueOf(anchor.getCalculationRule());
		}
	}

	@Override
	protected boolean isText(int column)
	{
		// Indices refer to the full list because the base calls isText with shown[i]. Columns 8
		// and 10 hold strings and must skip the decimal formatter.
		return column == 0 || column == 8 || column == 10;
	}
}
