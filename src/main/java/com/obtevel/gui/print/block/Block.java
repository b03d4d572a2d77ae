/*
 * One printable piece of a page: it knows its height in page units and paints itself from a top-left
 * corner over a given width. Pages stack blocks vertically with a gap of 5 units.
 */
package com.obtevel.gui.print.block;

import java.awt.Font;
import java.awt.Graphics2D;

public abstract class Block
{
	/**
	 * Height of one line of text, in page units.
	 */
	public static final int LINE_HEIGHT = 15;

	protected static final Font PLAIN_FONT = new Font("SansSerif", Font.PLAIN, 9);
	protected static final Font BOLD_FONT = PLAIN_FONT.deriveFont(Font.BOLD);

	/**
	 * @return height of the block in page units
	 */
	public abstract int getHeight();

	/**
	 * Paints the block with its top-left corner at (x, y) within the given width.
	 */
	public abstract void paint(Graphics2D g2d, int x, int y, int width);

	/**
	 * Draws the text cut so that it fits in the given width.
	 */
	protected static void drawClipped(Graphics2D g2d, String text, int x, int baseline, int width)
	{
		if(text == null)
			return;
		java.awt.FontMetrics fm = g2d.getFontMetrics();
		if(fm.stringWidth(text) > width)
		{
			while(text.length() > 0 && fm.stringWidth(text + "...") > width)
				text = text.substring(0, text.length() - 1);
			text += "...";
		}
		g2d.drawString(text, x, baseline);
	}
}
