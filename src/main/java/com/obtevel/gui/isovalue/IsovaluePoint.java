/*
 * Point where an isovalue boundary crosses a triangle edge. It lies between two colours, the one
 * met before it and the one met after it when walking the edge, so it belongs to both subzones:
 * it hands out its first colour, then its second, and counts as read only once both subzones have
 * read it.
 */
package com.obtevel.gui.isovalue;

import com.tscommon.ColorManager;

import java.awt.geom.Point2D;

public class IsovaluePoint extends AbstractIsovaluePoint {
  private final ColorManager.ValuedColor color1;
  private final ColorManager.ValuedColor color2;
  private int readCount;

  public IsovaluePoint(Point2D point, ColorManager.ValuedColor color1, ColorManager.ValuedColor color2) {
    super(point);
    this.color1 = color1;
    this.color2 = color2;
    this.readCount = 0;
  }

  public ColorManager.ValuedColor getColor1() {
    return color1;
  }

  public ColorManager.ValuedColor getColor2() {
    return color2;
  }

  /**
   * The first colour until the point has been read once, the second one afterwards.
   */
  public ColorManager.ValuedColor getNextColor() {
    return readCount == 0 ? color1 : color2;
  }

  public void setReaden() {
    readCount++;
  }

  /**
   * True once the point has been read by the subzones of both its colours.
   */
  public boolean isReaden() {
    return readCount >= 2;
  }

  public String toString() {
    return "IsovaluePoint=" + getX() + "," + getY() + " " + color1 + " " + color2;
  }
}
