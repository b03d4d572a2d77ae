/*
 * One entry the user can choose to print: the printable it comes from, a name shown in the print
 * wizard, and its laid-out pages.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.gui.print.Printable;
import com.obtevel.gui.print.page.Page;

public abstract class PrintItem<T extends Printable<?>>
{
	private final T printable;
	private final String name;
	private Page[] pages;

	protected PrintItem(T printable, String name, Page[] pages)
	{
		this.printable = printable;
		this.name = name;
		this.pages = pages;
	}

	public T getPrintable()
	{
		return printable;
	}

	public String getName()
	{
		return name;
	}

	public Page[] getPages()
	{
		return pages;
	}

	/**
	 * Replaces the pages, used when the graphics print shots behind them were reconfigured.
	 */
	public void setPagesSpecial(Page[] pages)
	{
		this.pages = pages;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
