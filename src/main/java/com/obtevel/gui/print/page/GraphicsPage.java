/*
 * A page holding the image of a graphics print shot, scaled into the body of the page with its
 * proportions kept; the scale is printed under it when the shot is restricted to standard scales.
 * The page is landscape for a wide image and portrait for a tall one.
 */
package com.obtevel.gui.print.page;

import com.obtevel.gui.print.printshot.GraphicsPrintShot;
import com.tscommon.Resource;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

public class GraphicsPage extends Page
{
	private final GraphicsPrintShot printShot;

	public GraphicsPage(GraphicsPrintShot printShot)
	{
		super(printShot.getPrintable(), printShot.getWidth() >= printShot.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT, Resource.getLabel("graphique"));
		this.printShot = printShot;
	}

	public GraphicsPrintShot getPrintShot()
	{
		return printShot;
	}

	@Override
	protected void paintBody(Graphics2D g2d)
	{
		BufferedImage image = printShot.getImage().getBufferedImage();
		int top = HEADER_HEIGHT + 5;
		int availableWidth = getWidth() - 2 * MARGIN;
		int availableHeight = getBodyBottom() - top - 20;
		double scale = Math.min((double) availableWidth / image.getWidth(), (double) availableHeight / image.getHeight());
		int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
		int x = MARGIN + (availableWidth - w) / 2;
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.drawImage(image, x, top, w, h, null);
		g2d.drawRect(x, top, w, h);
		if(printShot.isRestrictKutchScales())
		{
			g2d.setFont(new Font("SansSerif", Font.PLAIN, 9));
			g2d.drawString(Resource.getLabel("echelle_retenue") + " : 1:" + (int) printShot.getCalculatedScale(), x, top + h + 14);
		}
	}
}
