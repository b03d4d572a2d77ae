/*
 * Text shape whose size is given in screen points: it is divided by the zoom so the text keeps the
 * same size on screen whatever the zoom. The anchor (x, y) is in drawing units.
 */
package com.obtevel.gui.adaptive;

import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;

import java.awt.Graphics2D;

public class AdaptiveFontShape extends AbstractFontShape
{
	public AdaptiveFontShape(String text, double x, double y, double size, AnchorLocation anchorLocation, Graphics2D g2d, GraphicalRules graphicalRules)
	{
		super(text, x, y, size, 1 / AdaptiveScale.getScale(graphicalRules), anchorLocation, g2d);
	}
}
