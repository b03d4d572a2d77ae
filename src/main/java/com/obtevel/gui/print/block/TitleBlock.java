/*
 * A heading line: a resource key or ready text, printed bold at the given font size and optionally
 * underlined across the width of the page.
 */
package com.obtevel.gui.print.block;

import com.tscommon.Resource;

import java.awt.Font;
import java.awt.Graphics2D;

public class TitleBlock extends Block
{
	private final String title;
	private final boolean underlined;
	private final int fontSize;

	public TitleBlock(String titleKey, boolean underlined, int fontSize)
	{
		title = Resource.getLabel(titleKey);
		this.underlined = underlined;
		this.fontSize = fontSize;
	}

	@Override
	public int getHeight()
	{
		return fontSize + 10;
	}

	@Override
	public void paint(Graphics2D g2d, int x, int y, int width)
	{
		g2d.setFont(new Font("SansSerif", Font.BOLD, fontSize));
		int baseline = y + fontSize + 3;
		drawClipped(g2d, title, x, baseline, width);
		if(underlined)
			g2d.drawLine(x, baseline + 3, x + width, baseline + 3);
	}
}
