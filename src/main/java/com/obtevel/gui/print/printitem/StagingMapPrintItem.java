/*
 * Print item of the staging maps of a project: one thumbnail of the drawing per stage.
 */
package com.obtevel.gui.print.printitem;

import com.obtevel.business.Project;
import com.obtevel.gui.print.page.Page;

public class StagingMapPrintItem extends PrintItem<Project>
{
	public StagingMapPrintItem(Project printable, String name, Page[] pages)
	{
		super(printable, name, pages);
	}
}
