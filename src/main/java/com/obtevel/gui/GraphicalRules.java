/*
 * Extends the shared rules container with this package's keys, so one object can carry zoom,
 * transparency, bounds, selection, transform, mouse position and failure surfaces to painting and
 * tool code. Each enum implements Key for a single value type, so the key chosen fixes the type
 * stored under it.
 */
package com.obtevel.gui;

import com.obtevel.business.Envelope;
import com.obtevel.business.Paintable;
import com.obtevel.business.result.FailureSurface;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class GraphicalRules extends com.tscommon.GraphicalRules
{
	public enum BooleanKey implements Key<Boolean>
	{
		SHOW_ALL_FAILURE_SURFACES,
		INFERIOR_BOUND_ENABLED,
		SUPERIOR_BOUND_ENABLED,
	}
	
	public enum DoubleKey implements Key<Double>
	{
		ZOOM_FACTOR,
		TRANSPARENCY_LEVEL,
		INFERIOR_BOUND_F_VALUE,
		SUPERIOR_BOUND_F_VALUE,
	}
	
	public enum DimensionKey implements Key<Dimension>
	{
		PAINT_ZONE_DIMENSIONS,
	}
	
	public enum PaintableKey implements Key<Paintable>
	{
		SELECTED_PAINTABLE,
	}
	
	public enum AffineTransformKey implements Key<AffineTransform>
	{
		CURRENT_AFFINE_TRANSFORM,
	}
	
	public enum PointKey implements Key<Point>
	{
		MOUSE_POSITION,
	}
	
	public enum Rectangle2DKey implements Key<Rectangle2D>
	{
		REAL_BOUNDS,
	}
	
	public enum EnvelopeKey implements Key<Envelope>
	{
		ENVELOPE,
	}
	
	public enum FailureSurfaceKey implements Key<FailureSurface>
	{
		CRITICAL_FAILURE_SURFACE,
		SELECTED_FAILURE_SURFACE,
	}
	
	public GraphicalRules()
	{
		super();
	}
	
	/**
	 * Stores only the zoom factor; every other key stays unset.
	 */
	public GraphicalRules(double zoomFactor)
	{
		super();
		put2(DoubleKey.ZOOM_FACTOR, zoomFactor);
	}
	
	public double getZoomFactor()
	{
		// Passes 1 as the default, so a rules object built without a zoom factor reports a zoom of
		// 1.0.
		return get2(DoubleKey.ZOOM_FACTOR, Double.valueOf(1)).doubleValue();
	}
}
