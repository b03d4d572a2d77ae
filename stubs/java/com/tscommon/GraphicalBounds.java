// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Model-space bounding box of what a paintable draws; a "void" box covers nothing and is neutral in unions.
package com.tscommon;

import java.awt.geom.Rectangle2D;

public class GraphicalBounds extends Rectangle2D.Double
{
	private static final long serialVersionUID = 1L;

	/** True while the bounds hold nothing (no frame was set yet). */
	private boolean isVoid;

	/**
	 * @param isVoid true for bounds that cover nothing; false for a real, for now zero-size, box at the
	 *            origin, usually set afterwards with setFrameFromDiagonal.
	 */
	public GraphicalBounds(boolean isVoid)
	{
		super();
		this.isVoid = isVoid;
	}

	public GraphicalBounds(Rectangle2D rectangle)
	{
		super(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
		this.isVoid = false;
	}

	public GraphicalBounds(double xMin, double xMax, double yMin, double yMax)
	{
		super(Math.min(xMin, xMax), Math.min(yMin, yMax), Math.abs(xMax - xMin), Math.abs(yMax - yMin));
		this.isVoid = false;
	}

	public boolean isVoid()
	{
		return isVoid;
	}

	@Override
	public void setRect(double x, double y, double w, double h)
	{
		super.setRect(x, y, w, h);
		isVoid = false;
	}

	/** Grows these bounds to also cover the given ones; void bounds on either side are ignored. */
	public void setAsUnionWith(GraphicalBounds other)
	{
		if(other == null || other.isVoid) return;
		if(isVoid)
		{
			setRect(other.x, other.y, other.width, other.height);
			return;
		}
		final double minX = Math.min(x, other.x);
		final double minY = Math.min(y, other.y);
		final double maxX = Math.max(x + width, other.x + other.width);
		final double maxY = Math.max(y + height, other.y + other.height);
		setRect(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public boolean contains(double px, double py)
	{
		return !isVoid && super.contains(px, py);
	}

	@Override
	public boolean contains(double rx, double ry, double rw, double rh)
	{
		return !isVoid && super.contains(rx, ry, rw, rh);
	}

	@Override
	public boolean intersects(double rx, double ry, double rw, double rh)
	{
		return !isVoid && super.intersects(rx, ry, rw, rh);
	}
}
