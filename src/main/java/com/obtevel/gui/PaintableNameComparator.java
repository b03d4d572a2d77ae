/*
 * Orders paintables for the selection popup: two points or two segments use their own name
 * comparators, and any other pair is ordered by comparing pretty strings.
 */
package com.obtevel.gui;

import com.obtevel.business.Paintable;
import com.obtevel.business.Point;
import com.obtevel.business.Segment;

import java.util.Comparator;

class PaintableNameComparator implements Comparator<Paintable>
{
	final PaintPanelMouseListener listener;
	
	PaintableNameComparator(PaintPanelMouseListener listener)
	{
		this.listener = listener;
	}
	@Override
	public int compare(Paintable o1, Paintable o2)
	{
		if(o1 instanceof Point && o2 instanceof Point)
		{
			return Point.POINT_NAME_COMPARATOR.compare((Point)o1, (Point)o2);
		}
		else if(o1 instanceof Segment && o2 instanceof Segment)
		{
			return Segment.SEGMENT_NAME_COMPARATOR.compare((Segment)o1, (Segment)o2);
		}
		// Mixed pairs, such as a point against a segment, fall back to pretty-string order.
		return o1.getPrettyString().compareTo(o2.getPrettyString());
	}
}
