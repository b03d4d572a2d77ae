// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Closed polygon with double precision vertices, usable as a java.awt.Shape.
package com.tscommon;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class DoublePolygon implements Shape
{
	/** Vertices in insertion order. */
	private final List<Point2D> points = new ArrayList<Point2D>();
	/** Closed outline through the vertices, rebuilt after each change (even-odd rule like java.awt.Polygon). */
	private Path2D.Double path = null;

	/** An empty polygon; vertices are added with addPoint. */
	public DoublePolygon()
	{
	}

	public DoublePolygon(Point2D[] points)
	{
		for(final Point2D point : points)
			addPoint(point);
	}

	public void addPoint(Point2D point)
	{
		addPoint(point.getX(), point.getY());
	}

	public synchronized void addPoint(double x, double y)
	{
		points.add(new Point2D.Double(x, y));
		path = null;
	}

	public synchronized int getPointCount()
	{
		return points.size();
	}

	private synchronized Path2D.Double getPath()
	{
		if(path != null) return path;
		path = new Path2D.Double(Path2D.WIND_EVEN_ODD, points.size() + 1);
		for(int i = 0; i < points.size(); i++)
		{
			final Point2D point = points.get(i);
			if(i == 0) path.moveTo(point.getX(), point.getY());
			else path.lineTo(point.getX(), point.getY());
		}
		if(!points.isEmpty()) path.closePath();
		return path;
	}

	@Override
	public Rectangle getBounds()
	{
		return getPath().getBounds();
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		return getPath().getBounds2D();
	}

	@Override
	public boolean contains(double x, double y)
	{
		return getPath().contains(x, y);
	}

	@Override
	public boolean contains(Point2D p)
	{
		return getPath().contains(p);
	}

	@Override
	public boolean intersects(double x, double y, double w, double h)
	{
		return getPath().intersects(x, y, w, h);
	}

	@Override
	public boolean intersects(Rectangle2D r)
	{
		return getPath().intersects(r);
	}

	@Override
	public boolean contains(double x, double y, double w, double h)
	{
		return getPath().contains(x, y, w, h);
	}

	@Override
	public boolean contains(Rectangle2D r)
	{
		return getPath().contains(r);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at)
	{
		return getPath().getPathIterator(at);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness)
	{
		return getPath().getPathIterator(at, flatness);
	}
}
