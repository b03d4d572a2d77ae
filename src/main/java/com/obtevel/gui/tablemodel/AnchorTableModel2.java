package com.obtevel.gui.tablemodel;

/** Anchors, second printed part: Qs origin, Rqs and calculation rule. */
public class AnchorTableModel2 extends AnchorTableModel
{
	public AnchorTableModel2()
	{
		super(new int[] {0, 8, 9, 10});
	}
}
