/*
 * Extends a SecureArea with the ValuedColor its region is drawn with, and caches a copy of the
 * region transformed by Situation.RETURNING_TRANSFORM. add and getReturnedArea both lock on the
 * ValuedColor, so growing the region and building the transformed copy never run at the same time.
 */
package com.obtevel.gui.isovalue;

import com.obtevel.business.Situation;
import com.tscommon.ColorManager;
import com.tscommon.SecureArea;

import java.awt.Shape;
import java.awt.geom.Area;

/**
 *@param shape the shape of the IsovalueZone
 *@param valuedColor the ValuedColor of the IsovalueZone
**/
public class IsovalueZone extends SecureArea
{
    private final ColorManager.ValuedColor valuedColor;
    private SecureArea returnedArea;

    public IsovalueZone(final Shape shape, final ColorManager.ValuedColor valuedColor)
    {
        super(shape);

        this.valuedColor = valuedColor;

        this.returnedArea = null;
    }

    public ColorManager.ValuedColor getValuedColor()
    {
        return valuedColor;
    }

    @Override
    public void add(final Area rhs)
    {
        synchronized(valuedColor)
        {
            super.add(rhs);
        }
    }

    public SecureArea getReturnedArea()
    {
        synchronized(valuedColor)
        {
            // The transformed copy is built on the first call and reused on every later call.
            if(returnedArea != null) return returnedArea;

            returnedArea = new SecureArea(createTransformedArea(Situation.RETURNING_TRANSFORM));

            return returnedArea;
        }
    }
}
