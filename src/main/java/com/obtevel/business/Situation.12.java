/*
 * Models the points of a situation's polygonal surface and the genetic surfaces built from point
 * arrays, and covers their painting and their round trip through XML. Each polygonal point holds a
 * pore pressure and a movement. The movement is an inner object that reads the live coordinates of
 * its enclosing point and expands them into the locations that get painted. On export, a point
 * writes its coordinates and pore pressure as attributes, plus a nested "movement" element tagged
 * with a movementType. On import, a "situation" reference must already be registered in the
 * ReferencesPackager. Each point then registers itself as "polygonalSurfacePoint" before its
 * movement is read, so the movement importers can create inner instances bound to it.
 */
package com.obtevel.business;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.print.Printable;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The nested point and surface classes are non-static, so each instance is tied to one Situation.
 * Through that link a point reads this situation's name and its own position in the point list.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

  private String name;

  /**
   * A point's position in this list, found by indexOf, is the number shown in its name.
   */
  private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;

  /**
   * Colour of the ring drawn around a point when it is not selected.
   */
  private static final Color POLYGONAL_SURFACE_POINT_COLOR = Tools.darkenOrLightenColor(Color.CYAN, -0.2f);

  public static enum SituationPrintType {
    DATA,
    RESULTS_BY_FAILURE_SURFACE,
    RESULTS_BY_REINFORCEMENTS,
    RESULTS_BY_SLICE
  }

  public class PolygonalSurfacePoint extends AbstractPoint implements XMLExportable2<PolygonalSurfacePoint, PolygonalSurfacePointImporter> {

    private double porePressure;
    private PolygonalSurfacePointMovement<?> movement;

    /**
     * Leaves x and y at the values AbstractPoint gives them; the importer fills them in afterwards
     * by direct field access.
     */
    public PolygonalSurfacePoint() {
      this.porePressure = 0;
      this.movement = new StationaryMovement();
    }

    public PolygonalSurfacePoint(double x, double y, double porePressure) {
      super(x, y);
      this.porePressure = porePressure;
      this.movement = new StationaryMovement();
    }

    public double getPorePressure() {
      return porePressure;
    }

    public void setPorePressure(double porePressure) {
      // The project is marked modified only when the value actually changes, and the flag is
      // raised before the field is updated.
      if (this.porePressure != porePressure) {
        Project.getProject().setAsModified(this);
      }
      this.porePressure = porePressure;
    }

    public PolygonalSurfacePointMovement<?> getMovement() {
      return movement;
    }

    public void setMovement(PolygonalSurfacePointMovement<?> movement) {
      // Null is rejected, so movement is never null and paint, isValid and export can call it
      // without a check.
      if (movement == null) {
        throw new IllegalArgumentException("Movement must be not null");
      }
      // The comparison is by reference, so a distinct but identical movement still marks the
      // project as modified.
      if (this.movement != movement) {
        Project.getProject().setAsModified(this);
      }
      this.movement = movement;
    }

    @Override
    public String getName() {
      // Built from two resource labels, this point's index in the enclosing list and the situation
      // name.
      return Resource.getLabel("point_polygonal") + " " + polygonalSurfacePoints.indexOf(this) + " " + Resource.getLabel("de") + " " + Situation.this.getName();
    }

    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();
      // A point counts as selected only if it is the exact object the rules hold as the selected
      // paintable.
      boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);
      if (selected) {
        // Si está seleccionado
        g2d.setColor(Color.RED);
        // Each location gets a filled dot 2/zoomFactor across, centred by subtracting
        // 1/zoomFactor. The y is negated, as in every drawing call here. For example, at zoom 2
        // the dot is 1 model unit wide.
        for (Point2D point : movement.getAllLocations()) {
          g2d.fill(new Ellipse2D.Double(point.getX() - 1.0 / zoomFactor, -point.getY() - 1.0 / zoomFactor, 2.0 / zoomFactor, 2.0 / zoomFactor));
        }
        // The dashed ring (dash 3, gap 2.4) has radius 8/zoomFactor and sits outside a solid ring
        // of radius 5/zoomFactor, both in red. At zoom 4 these radii are 2 and 1.25 model units.
        g2d.setStroke(new AdaptiveStroke(1.8f, 0, 2, 20.0f, new float[] { 3, 2.4f }, 0.0f, true, graphicalRules));
        g2d.draw(new Ellipse2D.Double(x - 8.0 / zoomFactor, -y - 8.0 / zoomFactor, 16.0 / zoomFactor, 16.0 / zoomFactor));
        g2d.setStroke(new AdaptiveStroke(1.8f, graphicalRules));
        g2d.draw(new Ellipse2D.Double(x - 5.0 / zoomFactor, -y - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor));
      } else {
        // Si no
        g2d.setColor(Color.BLACK);
        for (Point2D point : movement.getAllLocations()) {
          g2d.fill(new Ellipse2D.Double(point.getX() - 1.0 / zoomFactor, -point.getY() - 1.0 / zoomFactor, 2.0 / zoomFactor, 2.0 / zoomFactor));
        }
        // The unselected case draws only the solid inner ring, in the lighter cyan colour, with no
        // dashed outer ring.
        g2d.setStroke(new AdaptiveStroke(1.8f, graphicalRules));
        g2d.setColor(POLYGONAL_SURFACE_POINT_COLOR);
        g2d.draw(new Ellipse2D.Double(x - 5.0 / zoomFactor, -y - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor));
      }
    }

    @Override
    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
      return new GraphicalBounds(false);
    }

    @Override
    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();
      double geometryStep = Project.getProject().getSnapToGeometryStep();
      // The hit area is a circle of radius geometryStep/zoomFactor around (x, y). For example,
      // step 5 at zoom 2 gives a radius of 2.5 and a 5 by 5 bounding box.
      return new Ellipse2D.Double(x - geometryStep / zoomFactor, y - geometryStep / zoomFactor, 2 * geometryStep / zoomFactor, 2 * geometryStep / zoomFactor);
    }

    @Override
    public String getPrettyString() {
      String xString;
      // Each coordinate is formatted on its own, so if one fails to format only that field becomes
      // "#" and the other still prints.
      try {
        xString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(x);
      } catch (ParseException e) {
        xString = "#";
      }
      String yString;
      try {
        yString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(y);
      } catch (ParseException e) {
        yString = "#";
      }
      return "(x=" + xString + " y=" + yString + ")";
    }

    @Override
    public boolean isValid() {
      // Validity and the points to check come entirely from the current movement.
      return movement.isValid();
    }

    @Override
    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
      return movement.getCheckPointsToCheck();
    }

    public SmartElement getXMLForm(String name) {
      SmartElement smartElement = new SmartElement(name);
      smartElement.setAttribute2("x", x);
      smartElement.setAttribute2("y", y);
      smartElement.setAttribute2("porePressure", porePressure);
      // The movement is written as a child named "movement"; PolygonalSurfacePointImporter looks
      // up exactly this child name.
      smartElement.addContent2(movement, "movement");
      return smartElement;
    }

    /**
     * M is the concrete subtype, so cloneMovement returns that type. Because a movement reads its
     * enclosing point's coordinates, a copy has to be created on the new point for it to follow
     * that point.
     */
    public abstract class PolygonalSurfacePointMovement<M extends PolygonalSurfacePointMovement> implements Checkable, XMLExportablePrototype2 {

      protected abstract M cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint);

      public abstract Point2D[] getAllLocations();

      public abstract int getLocationCount();

    }

    public class StationaryMovement extends PolygonalSurfacePointMovement<StationaryMovement> implements XMLExportable2<StationaryMovement, StationaryMovementImporter> {

      protected StationaryMovement cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint) {
        // A stationary movement carries no state, so the copy is simply a new instance bound to
        // the other point.
        return newEnclosingPolygonalSurfacePoint.new StationaryMovement();
      }

      @Override
      public Point2D[] getAllLocations() {
        // The single location is the enclosing point's current position, read at call time, so it
        // follows the point when it moves.
        return new Point2D[] { new Point2D.Double(getX(), getY()) };
      }

      @Override
      public int getLocationCount() {
        return 1;
      }

      public boolean isValid() {
        return true;
      }

      public Set<CheckPoint> getCheckPointsToCheck() {
        return new LinkedHashSet<CheckPoint>();
      }

      @Override
      public String getName() {
        return "";
      }

      public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        // This movementType text must match the string the point importer compares against.
        smartElement.setAttribute2("movementType", "StationaryMovement");
        return smartElement;
      }

    };

    public class LinearMovement extends PolygonalSurfacePointMovement<LinearMovement> implements XMLExportable2<LinearMovement, LinearMovementImporter> {

      /**
       * Distance between successive locations, in the same units as x and y.
       */
      private double increment;
      /**
       * Number of steps taken on each side of the point.
       */
      private int incrementCount;
      /**
       * Direction of the steps in degrees, converted to radians in getAllLocations.
       */
      private double angle;

      public LinearMovement() {
        this.increment = 1.0;
        this.incrementCount = 1;
        this.angle = 0.0;
      }

      public LinearMovement(double increment, int incrementCount, double angle) {
        this.increment = increment;
        this.incrementCount = incrementCount;
        this.angle = angle;
      }

      protected LinearMovement cloneMovement(PolygonalSurfacePoint newEnclosingPolygonalSurfacePoint) {
        return newEnclosingPolygonalSurfacePoint.new LinearMovement(increment, incrementCount, angle);
      }

      @Override
      public Point2D[] getAllLocations() {
        SmartList<Point2D> points = new SmartList<Point2D>();
        points.add(new Point2D.Double(getX(), getY()));
        // The degree-to-radian conversion turns one step into x and y offsets. For example,
        // increment 2 at angle 90 gives offsets of about (0, 2).
        double offsetX = increment * Math.cos(angle * Math.PI / 180.0);
        double offsetY = increment * Math.sin(angle * Math.PI / 180.0);
        // Forward steps are appended and backward steps are inserted at the front, so the result
        // runs from the farthest negative location to the farthest positive one. For the point
        // (0,0) with increment 1, angle 0 and count 2, the result is
        // (-2,0),(-1,0),(0,0),(1,0),(2,0). With a count of 0 the loop is skipped and only the
        // point itself remains.
        for (int i = 1; i <= incrementCount; i++) {
          points.add(new Point2D.Double(getX() + offsetX * i, getY() + offsetY * i));
          points.add(0, new Point2D.Double(getX() - offsetX * i, getY() - offsetY * i));
        }
        return points.toArray(new Point2D[points.size()]);
      }

      @Override
      public int getLocationCount() {
        // Matches the length of the array from getAllLocations: one centre location plus
        // incrementCount on each side.
        return 2 * incrementCount + 1;
      }

      public boolean isValid() {
        return true;
      }

      public Set<CheckPoint> getCheckPointsToCheck() {
        return new LinkedHashSet<CheckPoint>();
      }

      @Override
      public String getName() {
        return "";
      }

      public SmartElement getXMLForm(String name) {
        SmartElement smartElement = new SmartElement(name);
        // These attribute names and types must match what LinearMovementImporter reads.
        smartElement.setAttribute2("movementType", "LinearMovement");
        smartElement.setAttribute2("increment", increment);
        smartElement.setAttribute2("incrementCount", incrementCount);
        smartElement.setAttribute2("angle", angle);
        return smartElement;
      }

    }

  }

  public static class PolygonalSurfacePointImporter implements XMLImporter2<PolygonalSurfacePoint> {

    public PolygonalSurfacePoint readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The point is created as an inner instance of the situation registered under "situation".
      // Its fields are then set directly rather than through the setters, so loading does not mark
      // the project as modified.
      PolygonalSurfacePoint polygonalSurfacePoint = ((Situation) referencesPackager.getReference("situation")).new PolygonalSurfacePoint();
      polygonalSurfacePoint.x = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
      polygonalSurfacePoint.y = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
      polygonalSurfacePoint.porePressure = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "porePressure");
      // The point has to be registered before its movement is read, because both movement
      // importers fetch "polygonalSurfacePoint" to create their inner instance.
      referencesPackager.addReference("polygonalSurfacePoint", polygonalSurfacePoint);
      SmartElement movementSmartElement = smartElement.getChild2("movement");
      // If there is no movement child, or its type is not recognised (which only logs a warning),
      // the point keeps the StationaryMovement its constructor created.
      if (movementSmartElement != null) {
        if (movementSmartElement.getAttributeValue2("movementType").equals("StationaryMovement")) {
          polygonalSurfacePoint.movement = (PolygonalSurfacePoint.PolygonalSurfacePointMovement<?>) XMLUtils.readObjectFrom(PolygonalSurfacePoint.StationaryMovement.class, movementSmartElement, referencesPackager);
        } else if (movementSmartElement.getAttributeValue2("movementType").equals("LinearMovement")) {
          polygonalSurfacePoint.movement = (PolygonalSurfacePoint.PolygonalSurfacePointMovement<?>) XMLUtils.readObjectFrom(PolygonalSurfacePoint.LinearMovement.class, movementSmartElement, referencesPackager);
        } else {
          Common.getLogger().warn("Unknown type of movement found (" + movementSmartElement.getAttributeValue2("movementType") + ")");
        }
      }
      return polygonalSurfacePoint;
    }

  };

  public static class StationaryMovementImporter implements XMLImporter2<PolygonalSurfacePoint.StationaryMovement> {

    public PolygonalSurfacePoint.StationaryMovement readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // Binds the new movement to whichever point was registered last under
      // "polygonalSurfacePoint".
      return ((PolygonalSurfacePoint) referencesPackager.getReference("polygonalSurfacePoint")).new StationaryMovement();
    }

  };

  public static class LinearMovementImporter implements XMLImporter2<PolygonalSurfacePoint.LinearMovement> {

    public PolygonalSurfacePoint.LinearMovement readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The default constructor's values are overwritten at once by the three attributes written
      // in LinearMovement.getXMLForm.
      PolygonalSurfacePoint.LinearMovement linearMovement = ((PolygonalSurfacePoint) referencesPackager.getReference("polygonalSurfacePoint")).new LinearMovement();
      linearMovement.increment = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "increment");
      linearMovement.incrementCount = (Integer) smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "incrementCount");
      linearMovement.angle = (Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
      return linearMovement;
    }

  };

  /**
   * An ordered sequence of at least two points. The array passed in is stored as given and
   * getPoints returns that same array, so changes made through either reference alter this
   * surface.
   */
  public class GeneticSurface implements XMLExportable2<GeneticSurface, GeneticSurfaceImporter> {

    private final Point2D[] points;

    public GeneticSurface(Point2D[] points) {
      if (points == null) {
        throw new IllegalArgumentException("Points must be not null");
      }
      if (points.length < 2) {
        throw new IllegalArgumentException("There must be at least 2 points to make a valid surface");
      }
      this.points = points;
    }

    public Point2D getPoint(int index) {
      return points[index];
    }

    public Point2D[] getPoints() {
      return points;
    }

    public int getPointCount() {
      return points.length;
    }

    public SmartElement getXMLForm(String name) {
      SmartElement smartElement = new SmartElement(name);
      // Points are written as "point" children in array order, and GeneticSurfaceImporter reads
      // them back in document order.
      for (Point2D point : points) {
        smartElement.addContent2(XMLUtils.getXMLForm(point, "point"));
      }
      return smartElement;
    }

  }

  public static GeneticSurface mutateGeneticSurface(GeneticSurface geneticSurface) {
    // TO-DO: implementar
    return geneticSurface;
  }

  public static GeneticSurface crossoverGeneticSurfaces(GeneticSurface geneticSurface1, GeneticSurface geneticSurface2) {
    // TO-DO: implementar
    return geneticSurface1;
  }

  public static class GeneticSurfaceImporter implements XMLImporter2<GeneticSurface> {

    public GeneticSurface readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
      // The array is sized from the number of "point" children, so the surface keeps the same
      // point count and order as when it was exported.
      SmartElement[] children = smartElement.getChildren2("point");
      Point2D[] points = new Point2D[children.length];
      for (int i = 0; i < points.length; i++) {
        points[i] = XMLUtils.readPointFrom(children[i]);
      }
      // If fewer than two points are read, the constructor throws IllegalArgumentException, and
      // that exception propagates out of the import.
      return ((Situation) referencesPackager.getReference("situation")).new GeneticSurface(points);
    }

  };

}
