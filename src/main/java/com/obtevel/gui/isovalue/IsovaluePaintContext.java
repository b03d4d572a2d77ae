/*
 * Paint context of IsovaluePaint: each device pixel is taken back to user space through the
 * inverse of the user-to-device transform, and gets the colour that the isovalue triangle holding
 * it blends for that point. Pixels outside every triangle, or under a transform that cannot be
 * inverted, stay fully transparent.
 */
package com.obtevel.gui.isovalue;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class IsovaluePaintContext implements PaintContext {

  private final IsovalueTriangle[] triangles;
  private final AffineTransform inverseTransform;
  private final ColorModel colorModel;

  public IsovaluePaintContext(IsovalueTriangle[] triangles, AffineTransform xform) {
    this.triangles = triangles == null ? new IsovalueTriangle[0] : triangles;
    AffineTransform inverse;
    try {
      inverse = xform.createInverse();
    } catch (NoninvertibleTransformException e) {
      inverse = null;
    }
    this.inverseTransform = inverse;
    this.colorModel = ColorModel.getRGBdefault();
  }

  public void dispose() {
  }

  public ColorModel getColorModel() {
    return colorModel;
  }

  public Raster getRaster(int x, int y, int w, int h) {
    WritableRaster raster = colorModel.createCompatibleWritableRaster(w, h);
    if (inverseTransform == null) {
      return raster;
    }
    int[] data = new int[w * h];
    Point2D.Double devicePoint = new Point2D.Double();
    Point2D.Double userPoint = new Point2D.Double();
    // The triangle of the previous pixel is tried first, since neighbouring pixels mostly share it.
    IsovalueTriangle lastTriangle = null;
    for (int j = 0; j < h; j++) {
      for (int i = 0; i < w; i++) {
        // The centre of the pixel is the point sampled.
        devicePoint.setLocation(x + i + 0.5, y + j + 0.5);
        inverseTransform.transform(devicePoint, userPoint);
        IsovalueTriangle triangle = null;
        if (lastTriangle != null && lastTriangle.boundsContain(userPoint) && lastTriangle.areaContains(userPoint)) {
          triangle = lastTriangle;
        } else {
          for (IsovalueTriangle candidate : triangles) {
            if (candidate.boundsContain(userPoint) && candidate.areaContains(userPoint)) {
              triangle = candidate;
              break;
            }
          }
        }
        if (triangle != null) {
          lastTriangle = triangle;
          Color color = triangle.getColorForPoint(userPoint);
          data[j * w + i] = color.getRGB();
        }
      }
    }
    raster.setDataElements(0, 0, w, h, data);
    return raster;
  }
}
