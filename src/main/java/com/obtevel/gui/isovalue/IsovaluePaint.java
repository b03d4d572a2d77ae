/*
 * Paint that fills shapes from the isovalue triangles the given Situation supplies when it is
 * built. Each createContext call builds an IsovaluePaintContext from those triangles and the
 * current user-to-device transform.
 */
package com.obtevel.gui.isovalue;

import com.obtevel.business.Situation;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class IsovaluePaint implements Paint {

  private final IsovalueTriangle[] triangles;

  public IsovaluePaint(Situation situation) {
    triangles = situation.getIsovalueTriangles();
  }

  public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
    // Only the transform is passed on; the colour model, bounds and hints are ignored.
    return new IsovaluePaintContext(triangles, xform);
  }

  public int getTransparency() {
    // TRANSLUCENT tells Java2D the generated pixels may have any alpha, so they are blended with
    // what lies beneath.
    return TRANSLUCENT;
  }
}
