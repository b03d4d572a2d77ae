/*
 * Point with double coordinates that subclasses extend with a colour to use next and a flag that
 * can be set and then queried.
 */
package com.obtevel.gui.isovalue;

import com.tscommon.ColorManager;

import java.awt.geom.Point2D;

public abstract class AbstractIsovaluePoint extends Point2D.Double {

  public AbstractIsovaluePoint(double x, double y) {
    super(x, y);
  }

  public AbstractIsovaluePoint(Point2D point) {
    super(point.getX(), point.getY());
  }

  public abstract ColorManager.ValuedColor getNextColor();

  public abstract void setReaden();
  public abstract boolean isReaden();
}
