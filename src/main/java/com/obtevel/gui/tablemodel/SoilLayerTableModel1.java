package com.obtevel.gui.tablemodel;

/** Soil layers, first printed part: weight, friction, cohesion, intrinsic curve and anisotropy. */
public class SoilLayerTableModel1 extends SoilLayerTableModel
{
	public SoilLayerTableModel1()
	{
		super(new int[] {0, 1, 2, 3, 4, 5, 6});
	}
}
