// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Stepped colour scale: a value gets the scale colour of the band it lies in (colour i covers [v(i), v(i+1))).
package com.tscommon;

import java.awt.Color;

public class RainbowManager extends ColorManager
{
	public RainbowManager(Color[] colors, double min, double max)
	{
		super(colors, min, max);
	}

	/** @return one of the scale's own ValuedColor instances (or null, see ColorManager). */
	@Override
	public Color getColorForValue(double value, boolean bounded)
	{
		final int index = getLowerIndex(value, bounded);
		if(index < 0) return null;
		return valuedColors[index];
	}
}
