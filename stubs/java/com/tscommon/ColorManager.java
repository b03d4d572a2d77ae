// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Base of the colour scales: spreads a list of colours evenly over a value range [min, max].
package com.tscommon;

import java.awt.Color;

public abstract class ColorManager
{
	/** A colour of the scale together with the value at which it is placed. */
	public static class ValuedColor extends Color
	{
		private static final long serialVersionUID = 1L;

		private final double value;

		public ValuedColor(Color color, double value)
		{
			super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
			this.value = value;
		}

		public double getValue()
		{
			return value;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof ValuedColor && super.equals(obj) && Double.compare(((ValuedColor)obj).value, value) == 0;
		}

		@Override
		public int hashCode()
		{
			return 31 * super.hashCode() + Double.valueOf(value).hashCode();
		}

		@Override
		public String toString()
		{
			return super.toString() + "@" + value;
		}
	}

	protected final double min;
	protected final double max;
	/** The colours, by increasing value: the first at min, the last at max. */
	protected final ValuedColor[] valuedColors;

	/**
	 * @throws IllegalArgumentException if fewer than two colours are given or if min is not strictly
	 *             below max.
	 */
	protected ColorManager(Color[] colors, double min, double max)
	{
		if(colors == null || colors.length < 2) throw new IllegalArgumentException("At least two colors are needed");
		if(!(min < max)) throw new IllegalArgumentException("Invalid value range [" + min + ", " + max + "]");
		this.min = min;
		this.max = max;
		this.valuedColors = new ValuedColor[colors.length];
		for(int i = 0; i < colors.length; i++)
		{
			final double value = (i == colors.length - 1) ? max : min + (max - min) * i / (colors.length - 1);
			valuedColors[i] = new ValuedColor(colors[i], value);
		}
	}

	public double getMin()
	{
		return min;
	}

	public double getMax()
	{
		return max;
	}

	/** @return the colours of the scale by increasing value (the scale's own instances). */
	public ValuedColor[] getValuedColors()
	{
		return valuedColors.clone();
	}

	/**
	 * @param value the value to colour.
	 * @param bounded if true a value outside [min, max] gets the colour of the nearest end; if false
	 *            it gets null.
	 */
	public abstract Color getColorForValue(double value, boolean bounded);

	/**
	 * @return the index of the last colour placed at or below the value (0 below min), or -1 for a
	 *         value outside the range (or NaN) when not bounded.
	 */
	protected int getLowerIndex(double value, boolean bounded)
	{
		if(!(value >= min && value <= max))
		{
			if(!bounded) return -1;
			if(Double.isNaN(value)) value = min;
		}
		int index = 0;
		for(int i = 1; i < valuedColors.length; i++)
		{
			if(valuedColors[i].getValue() <= value) index = i;
			else break;
		}
		return index;
	}
}
