package com.obtevel.gui.tablemodel;

/** Anchors, first printed part: position, free and grouted lengths, spacing and Tr. */
public class AnchorTableModel1 extends AnchorTableModel
{
	public AnchorTableModel1()
	{
		super(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
	}
}
