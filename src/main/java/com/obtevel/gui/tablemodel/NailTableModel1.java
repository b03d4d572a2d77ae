package com.obtevel.gui.tablemodel;

/** Nails, first printed part: position, length, spacing and Tr. */
public class NailTableModel1 extends NailTableModel
{
	public NailTableModel1()
	{
		super(new int[] {0, 1, 2, 3, 4, 5, 6});
	}
}
