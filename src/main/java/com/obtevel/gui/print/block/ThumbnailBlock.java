/*
 * A captioned picture of fixed width, used for the staging maps: the caption line on top, then the
 * image scaled to the width with its proportions kept, inside a thin frame.
 */
package com.obtevel.gui.print.block;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ThumbnailBlock extends Block
{
	/**
	 * Width of a thumbnail in page units.
	 */
	public static final int WIDTH = 400;

	private final String label;
	private final BufferedImage image;

	public ThumbnailBlock(String label, BufferedImage image)
	{
		this.label = label;
		this.image = image;
	}

	@Override
	public int getHeight()
	{
		return LINE_HEIGHT + getImageHeight(WIDTH);
	}

	private int getImageHeight(int width)
	{
		return (int) Math.round((double) width * image.getHeight() / image.getWidth());
	}

	@Override
	public void paint(Graphics2D g2d, int x, int y, int width)
	{
		g2d.setFont(BOLD_FONT);
		drawClipped(g2d, label, x, y + 11, width);
		int imageHeight = getImageHeight(width);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.drawImage(image, x, y + LINE_HEIGHT, width, imageHeight, null);
		g2d.drawRect(x, y + LINE_HEIGHT, width, imageHeight);
	}
}
