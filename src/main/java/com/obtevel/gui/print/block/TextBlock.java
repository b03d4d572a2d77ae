/*
 * A labelled value: the label (a resource key or a ready text) in bold on the left, the value on the
 * right. The value may hold several entries separated by the character \u00a7 or new lines, printed
 * one per line.
 */
package com.obtevel.gui.print.block;

import com.tscommon.Resource;

import java.awt.Graphics2D;

public class TextBlock extends Block
{
	private final String label;
	private final String[] lines;

	public TextBlock(String labelKey, String value)
	{
		label = Resource.getLabel(labelKey);
		lines = (value == null ? "" : value).split("[\u00a7\n]", -1);
	}

	@Override
	public int getHeight()
	{
		return LINE_HEIGHT * lines.length;
	}

	@Override
	public void paint(Graphics2D g2d, int x, int y, int width)
	{
		int labelWidth = width * 2 / 5;
		g2d.setFont(BOLD_FONT);
		drawClipped(g2d, label, x, y + 11, labelWidth - 10);
		g2d.setFont(PLAIN_FONT);
		for(int i = 0; i < lines.length; i++)
			drawClipped(g2d, lines[i].trim(), x + labelWidth, y + 11 + i * LINE_HEIGHT, width - labelWidth);
	}
}
