/*
 * Print item of the results of a situation listed by failure surface.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.business.Situation;
import com.obtevel.gui.print.page.Page;

public class FailureSurfaceResultsPrintItem extends PrintItem<Situation>
{
	public FailureSurfaceResultsPrintItem(Situation printable, String name, Page[] pages)
	{
		super(printable, name, pages);
	}
}
