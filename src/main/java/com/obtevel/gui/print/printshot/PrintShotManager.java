/*
 * The print shots of the open project, in the order they were added. Removing a shot also drops
 * the thumbnail of its preview image.
 */
package com.obtevel.gui.print.printshot;

import com.tscommon.SmartList;

public class PrintShotManager
{
	private final SmartList<PrintShot> printShots = new SmartList<PrintShot>();

	public synchronized void add(PrintShot printShot)
	{
		printShots.add(printShot);
	}

	public synchronized void remove(PrintShot printShot)
	{
		if(printShots.remove(printShot))
			PrintShot.ThumbnailManager.removeThumbnail(printShot.getPreviewImage());
	}

	public synchronized void clear()
	{
		for(PrintShot printShot : printShots)
			PrintShot.ThumbnailManager.removeThumbnail(printShot.getPreviewImage());
		printShots.clear();
	}

	/**
	 * @return a copy of the list, so callers may remove shots while going through it
	 */
	public synchronized PrintShot[] getPrintShots()
	{
		return printShots.toArray(new PrintShot[printShots.size()]);
	}
}
