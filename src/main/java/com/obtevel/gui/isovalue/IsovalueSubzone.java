/*
 * Polygon of one colour inside one isovalue triangle: its points, in the order they are given,
 * outline the part of the triangle drawn with that ValuedColor. IsovalueZoneMap merges the
 * subzones of the same colour into one zone.
 */
package com.obtevel.gui.isovalue;

import com.tscommon.ColorManager;
import com.tscommon.DoublePolygon;

import java.awt.geom.Point2D;

public class IsovalueSubzone extends DoublePolygon
{
    private final ColorManager.ValuedColor valuedColor;

    public IsovalueSubzone(final ColorManager.ValuedColor valuedColor, final Point2D[] points)
    {
        super(points);

        this.valuedColor = valuedColor;
    }

    public ColorManager.ValuedColor getValuedColor()
    {
        return valuedColor;
    }
}
