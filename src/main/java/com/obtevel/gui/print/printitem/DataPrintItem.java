/*
 * Print item of the input data of a project, stage or situation.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.page.Page;

public class DataPrintItem extends PrintItem<Printable<?>>
{
	public DataPrintItem(Printable<?> printable, String name, Page[] pages)
	{
		super(printable, name, pages);
	}
}
