/*
 * A text turned into a fillable shape (glyph outlines), placed relative to an anchor point
 * according to an AnchorLocation. The drawing space has its y axis pointing down, so "top" means
 * the smallest ordinate. Subclasses give the font size in drawing units.
 */
package com.obtevel.gui;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class AbstractFontShape implements Shape
{
	/**
	 * Which point of the text box lies on the anchor.
	 */
	public enum AnchorLocation
	{
		TOP_LEFT_CENTERED,
		TOP_RIGHT_CENTERED,
		BOTTOM_LEFT_CENTERED,
		BOTTOM_AND_HORIZONTALLY_CENTERED,
		BOTH_AXES_CENTERED,
	}
	
	private final Shape shape;
	
	/**
	 * The text is laid out with the font of g2d at the given point size, then its outline is
	 * scaled by scale (drawing units per point) and moved so that the chosen point of its box
	 * lies on (x, y).
	 */
	protected AbstractFontShape(String text, double x, double y, double size, double scale, AnchorLocation anchorLocation, Graphics2D g2d)
	{
		Font font = g2d.getFont().deriveFont((float)size);
		// Identity context: the outline does not depend on the current zoom.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		String s = text != null ? text : "";
		GlyphVector glyphVector = font.createGlyphVector(frc, s);
		LineMetrics metrics = font.getLineMetrics(s, frc);
		double width = glyphVector.getLogicalBounds().getWidth();
		double top = -metrics.getAscent();
		double bottom = metrics.getDescent();
		
		double dx;
		double dy;
		switch(anchorLocation)
		{
			case TOP_LEFT_CENTERED:
				dx = 0;
				dy = -top;
				break;
			case TOP_RIGHT_CENTERED:
				dx = -width;
				dy = -top;
				break;
			case BOTTOM_LEFT_CENTERED:
				dx = 0;
				dy = -bottom;
				break;
			case BOTTOM_AND_HORIZONTALLY_CENTERED:
				dx = -width / 2;
				dy = -bottom;
				break;
			case BOTH_AXES_CENTERED:
			default:
				dx = -width / 2;
				dy = -(top + bottom) / 2;
				break;
		}
		
		AffineTransform transform = new AffineTransform();
		transform.translate(x, y);
		transform.scale(scale, scale);
		transform.translate(dx, dy);
		shape = transform.createTransformedShape(glyphVector.getOutline());
	}
	
	@Override
	public Rectangle getBounds()
	{
		return shape.getBounds();
	}
	
	@Override
	public Rectangle2D getBounds2D()
	{
		return shape.getBounds2D();
	}
	
	@Override
	public boolean contains(double x, double y)
	{
		return shape.contains(x, y);
	}
	
	@Override
	public boolean contains(Point2D p)
	{
		return shape.contains(p);
	}
	
	@Override
	public boolean intersects(double x, double y, double w, double h)
	{
		return shape.intersects(x, y, w, h);
	}
	
	@Override
	public boolean intersects(Rectangle2D r)
	{
		return shape.intersects(r);
	}
	
	@Override
	public boolean contains(double x, double y, double w, double h)
	{
		return shape.contains(x, y, w, h);
	}
	
	@Override
	public boolean contains(Rectangle2D r)
	{
		return shape.contains(r);
	}
	
	@Override
	public PathIterator getPathIterator(AffineTransform at)
	{
		return shape.getPathIterator(at);
	}
	
	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return shape.getPathIterator(at, flatness);
	}
}
