/*
 * Print item of the results of a situation listed by slice of the critical surface.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.business.Situation;
import com.obtevel.gui.print.page.Page;

public class SliceResultsPrintItem extends PrintItem<Situation>
{
	public SliceResultsPrintItem(Situation printable, String name, Page[] pages)
	{
		super(printable, name, pages);
	}
}
