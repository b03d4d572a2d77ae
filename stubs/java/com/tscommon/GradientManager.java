// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Continuous colour scale: a value gets the blend of the two scale colours around it.
package com.tscommon;

import java.awt.Color;

public class GradientManager extends ColorManager
{
	public GradientManager(Color[] colors, double min, double max)
	{
		super(colors, min, max);
	}

	/** A two-colour gradient, from the first colour at min to the second at max. */
	public GradientManager(Color minColor, Color maxColor, double min, double max)
	{
		this(new Color[] {minColor, maxColor}, min, max);
	}

	@Override
	public Color getColorForValue(double value, boolean bounded)
	{
		final int index = getLowerIndex(value, bounded);
		if(index < 0) return null;
		if(index == valuedColors.length - 1) return valuedColors[index];
		final ValuedColor lower = valuedColors[index];
		final ValuedColor upper = valuedColors[index + 1];
		double ratio = (value - lower.getValue()) / (upper.getValue() - lower.getValue());
		if(!(ratio > 0)) ratio = 0;
		if(ratio > 1) ratio = 1;
		return new Color(
				blend(lower.getRed(), upper.getRed(), ratio),
				blend(lower.getGreen(), upper.getGreen(), ratio),
				blend(lower.getBlue(), upper.getBlue(), ratio),
				blend(lower.getAlpha(), upper.getAlpha(), ratio));
	}

	private static int blend(int from, int to, double ratio)
	{
		return (int)Math.round(from + (to - from) * ratio);
	}
}
