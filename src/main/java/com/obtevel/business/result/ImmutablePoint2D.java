/*
 * A point whose coordinates are fixed at construction.
 */
package com.obtevel.business.result;

import java.awt.geom.Point2D;

/**
 * setLocation is refused, so a result point can be shared without being changed; equals and
 * hashCode come from Point2D and compare coordinates.
 */
public class ImmutablePoint2D extends Point2D
{
	private final double x;
	private final double y;

	public ImmutablePoint2D(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX()
	{
		return x;
	}

	@Override
	public double getY()
	{
		return y;
	}

	@Override
	public void setLocation(double x, double y)
	{
		throw new UnsupportedOperationException("An ImmutablePoint2D cannot be moved");
	}

	@Override
	public String toString()
	{
		return "ImmutablePoint2D[" + x + ", " + y + "]";
	}
}
