/*
 * Delaunay triangulation of a set of points, done with the JTS triangulation builder. Points are
 * inserted one by one, then computeTriangles returns each triangle as three of the very Point2D
 * objects that were inserted, so callers can look their values up by identity or equality. A
 * point equal to one already inserted is ignored.
 */
package com.obtevel.gui.isovalue;

import com.obtevel.gui.task.Task;
import com.obtevel.gui.task.TaskDialog;
import com.tscommon.SmartList;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Delaunay {

  /**
   * Inserted points by their coordinate, used to hand back the original objects.
   */
  private final Map<Coordinate, Point2D> points;
  private final List<Coordinate> coordinates;

  public Delaunay() {
    points = new HashMap<Coordinate, Point2D>();
    coordinates = new ArrayList<Coordinate>();
  }

  /**
   * Adds a point to triangulate. A point already inserted is ignored, and the optional message
   * appender is told so.
   */
  public void insertPoint(Point2D point, Task.MessageAppender messageAppender) {
    Coordinate coordinate = new Coordinate(point.getX(), point.getY());
    if (points.containsKey(coordinate)) {
      if (messageAppender != null) {
        messageAppender.appendMessage("(" + point.getX() + " ; " + point.getY() + ") ignored: duplicate point", TaskDialog.NORMAL_STYLE);
      }
      return;
    }
    points.put(coordinate, point);
    coordinates.add(coordinate);
  }

  /**
   * @return the triangles, each as the three inserted points of its corners; empty with fewer
   * than three points or when all of them are aligned.
   */
  public SmartList<Point2D[]> computeTriangles() {
    SmartList<Point2D[]> triangles = new SmartList<Point2D[]>();
    if (coordinates.size() < 3) {
      return triangles;
    }
    DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
    builder.setSites(coordinates);
    Geometry triangleCollection = builder.getTriangles(new GeometryFactory());
    for (int i = 0; i < triangleCollection.getNumGeometries(); i++) {
      Coordinate[] corners = triangleCollection.getGeometryN(i).getCoordinates();
      if (corners.length < 3) {
        continue;
      }
      Point2D[] triangle = new Point2D[3];
      boolean complete = true;
      for (int j = 0; j < 3; j++) {
        triangle[j] = points.get(new Coordinate(corners[j].x, corners[j].y));
        if (triangle[j] == null) {
          complete = false;
        }
      }
      if (complete) {
        triangles.add(triangle);
      }
    }
    return triangles;
  }
}
