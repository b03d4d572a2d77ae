/*
 * Fixed-position isovalue point that carries a single colour and a flag that starts false and
 * becomes true after setReaden.
 */
package com.obtevel.gui.isovalue;

import com.tscommon.ColorManager;

import java.awt.geom.Point2D;

public class IsovalueCornerPoint extends AbstractIsovaluePoint {
  private final ColorManager.ValuedColor color;
  private boolean readen;

  public IsovalueCornerPoint(Point2D point, ColorManager.ValuedColor color) {
    super(point);
    this.color = color;
    this.readen = false;
  }

  public ColorManager.ValuedColor getColor() {
    return color;
  }

  /**
   * A corner has only one colour, so the next colour is always that same colour.
   */
  public ColorManager.ValuedColor getNextColor() {
    return getColor();
  }

  public void setReaden() {
    this.readen = true;
  }

  public boolean isReaden() {
    return readen;
  }

  public String toString() {
    return "IsovalueCornerPoint=" + getX() + "," + getY() + " " + color;
    }
}
