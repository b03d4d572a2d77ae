// Replacement for the maker's com.tscommon library, written from the callers in this project.
// java.awt.geom.Area whose constructive operations are serialised on the area itself.
package com.tscommon;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

public class SecureArea extends Area
{
	/** An empty area. */
	public SecureArea()
	{
		super();
	}

	public SecureArea(Shape shape)
	{
		super(shape);
	}

	@Override
	public synchronized void add(Area rhs)
	{
		super.add(rhs);
	}

	@Override
	public synchronized void subtract(Area rhs)
	{
		super.subtract(rhs);
	}

	@Override
	public synchronized void intersect(Area rhs)
	{
		super.intersect(rhs);
	}

	@Override
	public synchronized void exclusiveOr(Area rhs)
	{
		super.exclusiveOr(rhs);
	}

	@Override
	public synchronized void transform(AffineTransform t)
	{
		super.transform(t);
	}

	@Override
	public synchronized Area createTransformedArea(AffineTransform t)
	{
		return super.createTransformedArea(t);
	}
}
