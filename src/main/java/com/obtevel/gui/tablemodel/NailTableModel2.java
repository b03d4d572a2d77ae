package com.obtevel.gui.tablemodel;

/** Nails, second printed part: bar, elastic limit, Rsc, Qs origin and calculation rule. */
public class NailTableModel2 extends NailTableModel
{
	public NailTableModel2()
	{
		super(new int[] {0, 7, 8, 9, 10, 11});
	}
}
