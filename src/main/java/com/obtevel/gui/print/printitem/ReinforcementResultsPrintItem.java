/*
 * Print item of the stresses in the reinforcements of the critical surface of a situation.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.business.Situation;
import com.obtevel.gui.print.page.Page;

public class ReinforcementResultsPrintItem extends PrintItem<Situation>
{
	public ReinforcementResultsPrintItem(Situation printable, String name, Page[] pages)
	{
		super(printable, name, pages);
	}
}
