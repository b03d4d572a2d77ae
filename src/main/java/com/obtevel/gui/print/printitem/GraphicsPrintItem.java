/*
 * Print item of the drawings of a project or situation, one graphics page per print shot.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.page.GraphicsPage;

public class GraphicsPrintItem extends PrintItem<Printable<?>>
{
	public GraphicsPrintItem(Printable<?> printable, String name, GraphicsPage[] pages)
	{
		super(printable, name, pages);
	}
}
