package com.obtevel.gui.tablemodel;

/** Nails, third printed part: bending (plasticization moment, EI, critical angle). */
public class NailTableModel3 extends NailTableModel
{
	public NailTableModel3()
	{
		super(new int[] {0, 12, 13, 14});
	}
}
