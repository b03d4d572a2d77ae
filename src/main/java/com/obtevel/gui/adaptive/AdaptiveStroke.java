/*
 * Stroke whose width (and, on request, dash pattern) is given in screen pixels: it is divided by
 * the zoom so lines keep the same thickness on screen whatever the zoom.
 */
package com.obtevel.gui.adaptive;

import com.obtevel.gui.GraphicalRules;

import java.awt.BasicStroke;

public class AdaptiveStroke extends BasicStroke
{
	public AdaptiveStroke(GraphicalRules graphicalRules)
	{
		this(1f, graphicalRules);
	}
	
	public AdaptiveStroke(float width, GraphicalRules graphicalRules)
	{
		this(width, CAP_SQUARE, JOIN_MITER, graphicalRules);
	}
	
	public AdaptiveStroke(float width, int cap, int join, GraphicalRules graphicalRules)
	{
		this(width, cap, join, 10f, null, 0f, false, graphicalRules);
	}
	
	/**
	 * When adaptiveDash is true, the dash lengths and phase are screen pixels too; otherwise they
	 * are drawing units.
	 */
	public AdaptiveStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase, boolean adaptiveDash, GraphicalRules graphicalRules)
	{
		this(width, cap, join, miterLimit, dash, dashPhase, adaptiveDash, AdaptiveScale.getScale(graphicalRules));
	}
	
	private AdaptiveStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase, boolean adaptiveDash, double scale)
	{
		super((float)(width / scale), cap, join, Math.max(1f, miterLimit),
				adaptiveDash ? scaleDash(dash, scale) : dash,
				adaptiveDash ? (float)(dashPhase / scale) : dashPhase);
	}
	
	private static float[] scaleDash(float[] dash, double scale)
	{
		if(dash == null)
			return null;
		float[] result = new float[dash.length];
		for(int i = 0; i < dash.length; i++)
			result[i] = (float)(dash[i] / scale);
		return result;
	}
}
