// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Paint drawing diagonal hatch lines in screen space, spaced according to the size of the paint zone.
package com.tscommon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class Hatching implements Paint
{
	private final Color background;
	private final Color line;
	/** Distance in pixels between two hatch lines, measured along the x axis. */
	private final int spacing;
	/** Thickness in pixels of a hatch line, measured along the x axis. */
	private final int lineWidth;

	/**
	 * @param paintZone size in pixels of the zone being painted (may be null); larger zones, such as
	 *            print images, get proportionally wider hatching so that it looks the same once shrunk.
	 * @param background colour between the lines.
	 * @param line colour of the lines.
	 */
	public Hatching(Dimension paintZone, Color background, Color line)
	{
		this.background = background;
		this.line = line;
		final double diagonal = (paintZone == null) ? 0 : Math.hypot(paintZone.width, paintZone.height);
		this.spacing = Math.max(8, (int)Math.round(diagonal / 120));
		this.lineWidth = Math.max(2, spacing / 4);
	}

	@Override
	public int getTransparency()
	{
		return (background.getAlpha() == 255 && line.getAlpha() == 255) ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints)
	{
		return new PaintContext()
		{
			private final ColorModel colorModel = ColorModel.getRGBdefault();

			@Override
			public void dispose()
			{
			}

			@Override
			public ColorModel getColorModel()
			{
				return colorModel;
			}

			@Override
			public Raster getRaster(int x, int y, int w, int h)
			{
				final WritableRaster raster = colorModel.createCompatibleWritableRaster(w, h);
				final int[] pixels = new int[w * h];
				final int backgroundArgb = background.getRGB();
				final int lineArgb = line.getRGB();
				for(int j = 0; j < h; j++)
				{
					for(int i = 0; i < w; i++)
					{
						// Lines follow x + y = constant: they rise from left to right on screen.
						final int position = Math.floorMod(x + i + y + j, spacing);
						pixels[j * w + i] = (position < lineWidth) ? lineArgb : backgroundArgb;
					}
				}
				raster.setDataElements(0, 0, w, h, pixels);
				return raster;
			}
		};
	}
}
