package com.obtevel.gui.tablemodel;

/** Soil layers, second printed part: Qs, limit pressure, horizontal module and partial factors. */
public class SoilLayerTableModel2 extends SoilLayerTableModel
{
	public SoilLayerTableModel2()
	{
		super(new int[] {0, 7, 8, 9, 10, 11, 12});
	}
}
