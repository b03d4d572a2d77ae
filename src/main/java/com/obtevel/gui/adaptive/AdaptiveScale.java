/*
 * Screen pixels to drawing units: the scale of the current affine transform, taken from the zoom
 * factor of the graphical rules, or from their stored transform when no zoom factor is set.
 */
package com.obtevel.gui.adaptive;

import com.obtevel.gui.GraphicalRules;

import java.awt.geom.AffineTransform;

final class AdaptiveScale
{
	private AdaptiveScale()
	{
	}
	
	static double getScale(GraphicalRules graphicalRules)
	{
		if(graphicalRules == null)
			return 1;
		double scale;
		if(graphicalRules.isKeyPresent(GraphicalRules.DoubleKey.ZOOM_FACTOR))
			scale = graphicalRules.getZoomFactor();
		else
		{
			AffineTransform transform = graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM, null);
			scale = transform != null ? Math.sqrt(Math.abs(transform.getDeterminant())) : 1;
		}
		return (scale > 0 && !Double.isInfinite(scale) && !Double.isNaN(scale)) ? scale : 1;
	}
}
