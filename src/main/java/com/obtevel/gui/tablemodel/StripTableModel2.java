package com.obtevel.gui.tablemodel;

/** Strips, second printed part: backfill weight, weighting type, mu0 and mu1. */
public class StripTableModel2 extends StripTableModel
{
	public StripTableModel2()
	{
		super(new int[] {0, 8, 9, 10, 11});
	}
}
