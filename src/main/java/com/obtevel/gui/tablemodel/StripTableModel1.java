package com.obtevel.gui.tablemodel;

/** Strips, first printed part: position, length, width, spacing and Tr. */
public class StripTableModel1 extends StripTableModel
{
	public StripTableModel1()
	{
		super(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
	}
}
