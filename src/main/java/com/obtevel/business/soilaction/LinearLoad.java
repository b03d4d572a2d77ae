/*
 * Models a load attached to one point and drawn as an arrow whose direction is set by angle (q)
 * and as an open arc around the point (m). The stage-dependent values come from the current
 * stage's alterer when that stage alters this load, and from the base fields otherwise. Every
 * setter marks the project modified only when the stored value actually changes. paint,
 * getGraphicalBounds and getSelectionBounds share the same tail-length rule: 80 screen units
 * scaled by realQ over the maximum absolute q. Validation, cloning and XML import and export read
 * and write the same set of fields, and static helpers produce names that no other linear load in
 * the project already uses.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.Checkable;
import com.obtevel.business.Comment;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import com.tscommon.xml2.XMLUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedHashSet;
import java.util.Set;

public class LinearLoad extends Load implements XMLExportable2<LinearLoad, LinearLoad.LinearLoadImporter> {
   
   /**
    * Picks what getSelectionBounds returns: only the head disk, only the tail disk, or the whole
    * load made of the stroked line, both disks and, when m is nonzero, the arc.
    */
   public static enum SelectionType {
      ALL_THE_LINEAR_LOAD,
      JUST_THE_HEAD,
      JUST_THE_TAIL
   }
   
/*******************************************************************************
          
          VARIABLES
          
*******************************************************************************/

/*==============================================================
    GEOMETRY
    ============================================================== */
   private final Point2D point = new Point2D.Double();
   /**
    * Records whether the user has entered each coordinate. Both start false, and isValid and
    * getCheckPointsToCheck reject the load until both are true, because point itself defaults to
    * (0,0).
    */
   private boolean pointXEntered = false;
   private boolean pointYEntered = false;

/*==============================================================
    PLAN LOAD
    ============================================================== */
   private double q = 0.0;

/*==============================================================
    SOIL SPREAD
    ============================================================== */
   private double angle = 90.0;
   /**
    * These two values are stored, cloned, exported and imported, but no drawing code here reads
    * them; drawing uses only angle, which defaults to 90 degrees, so a positive q puts the tail
    * straight above the point in model coordinates.
    */
   private double spreadBaseWidth = 0.0;
   private double spreadAngle = 0.0;
   
/*==============================================================
    AXIS LOAD
    ============================================================== */
   private double m = 0.0;
   
/*******************************************************************************
          
          CONSTRUCTORS
          
*******************************************************************************/
   public LinearLoad(String name) {
      // Only the name is passed to Load; every geometry and load value keeps its field default
      // until a setter or the importer assigns it.
      super(name);
   }
   
/*******************************************************************************
          
          ACCESSORS
          
*******************************************************************************/

/*==============================================================
    GEOMETRY
    ============================================================== */
   public Point2D getPoint() {
      // Returns a copy, so a caller cannot move the load without a setter, which would skip the
      // modification flag.
      return new Point2D.Double(point.getX(), point.getY());
   }

   public double getPointX() {
      return point.getX();
   }
   
   public double getPointY() {
      return point.getY();
   }
   
   /**
    * The null check runs before any state changes. The project is flagged before the new location
    * is stored, and only when a coordinate differs, so setting the same point again leaves the
    * project unmodified.
    */
   public void setPoint(Point2D point) {
      if (point == null) {
         throw new IllegalArgumentException("Point must be not null");
      }
      
      if (this.point.getX() != point.getX() || this.point.getY() != point.getY()) {
         Project.getProject().setAsModified(this);
      }
      
      this.point.setLocation(point);
   }
   
   /**
    * Same rule as the Point2D overload; primitive arguments need no null check.
    */
   public void setPoint(double x, double y) {
      if (point.getX() != x || point.getY() != y) {
         Project.getProject().setAsModified(this);
      }
      
      point.setLocation(x, y);
   }

   /**
    * y is read back and stored unchanged, so only x can move.
    */
   public void setPointX(double x) {
      if (point.getX() != x) {
         Project.getProject().setAsModified(this);
      }
      
      point.setLocation(x, point.getY());
   }

   public void setPointY(double y) {
      if (point.getY() != y) {
         Project.getProject().setAsModified(this);
      }
      
      point.setLocation(point.getX(), y);
   }

   public boolean isPointXEntered() {
      return pointXEntered;
   }

   /**
    * The flag is raised only on a real change, so toggling to the current value is a no-op for the
    * project.
    */
   public void setPointXEntered(boolean pointXEntered) {
      if (this.pointXEntered != pointXEntered) {
         Project.getProject().setAsModified(this);
      }

      this.pointXEntered = pointXEntered;
   }
         
   public boolean isPointYEntered() {
      return pointYEntered;
   }

   public void setPointYEntered(boolean pointYEntered) {
      if (this.pointYEntered != pointYEntered) {
         Project.getProject().setAsModified(this);
      }

      this.pointYEntered = pointYEntered;
   }
   
   /**
    * Returns the tail in model coordinates, where y points up, so the sine term is added. The
    * length 80/zoomFactor * realQ/maxAbsQ makes the largest load 80 screen units long, and a
    * negative q puts the tail on the opposite side. Example: zoom 2, realQ 5, maxAbsQ 10, angle 0
    * gives the tail at point + (20, 0). When q is zero the tail coincides with the point.
    */
   public Point2D getTailPoint(GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();

      double maxAbsQ = getMaximumAbsoluteQ();
      double realQ = getRealQForStage(Project.getProject().getCurrentStage());
      return new Point2D.Double(point.getX() + 80.0 / zoomFactor * realQ / maxAbsQ * Math.cos(this.angle * Math.PI / 180.0), point.getY() + 80.0 / zoomFactor * realQ / maxAbsQ * Math.sin(this.angle * Math.PI / 180.0));
   }

/*==============================================================
    PLAN LOAD
    ============================================================== */
   public double getQ() {
      return q;
   }

   public void setQ(double q) {
      if (this.q != q) {
         Project.getProject().setAsModified(this);
      }
      
      this.q = q;
   }

   /**
    * With no stage the base q is returned. Otherwise the stage's LinearLoadAlterer supplies q only
    * when the stage reports this load as altered, so unaltered stages fall back to the base value.
    */
   public double getRealQForStage(Stage stage) {
      if (stage == null) {
         return q;
      }
      return stage.isAltered(this) ? stage.getAlterer(this, Stage.LinearLoadAlterer.class).getQ() : q;
   }

/*==============================================================
    SOIL SPREAD
    ============================================================== */
   public double getAngle() {
      return angle;
   }

   public void setAngle(double angle) {
      if (this.angle != angle) {
         Project.getProject().setAsModified(this);
      }
      
      this.angle = angle;
   }

   public double getSpreadBaseWidth() {
      return spreadBaseWidth;
   }

   public void setSpreadBaseWidth(double spreadBaseWidth) {
      if (this.spreadBaseWidth != spreadBaseWidth) {
         Project.getProject().setAsModified(this);
      }
      
      this.spreadBaseWidth = spreadBaseWidth;
   }

   public double getSpreadAngle() {
      return spreadAngle;
   }

   public void setSpreadAngle(double spreadAngle) {
      if (this.spreadAngle != spreadAngle) {
         Project.getProject().setAsModified(this);
      }
      
      this.spreadAngle = spreadAngle;
   }

/*==============================================================
    AXIS LOAD
    ============================================================== */
   public double getM() {
      return m;
   }

   public void setM(double m) {
      if (this.m != m) {
         Project.getProject().setAsModified(this);
      }
      
      this.m = m;
   }
   
   /**
    * Resolves m by the same rule as getRealQForStage: base value without a stage or when the stage
    * does not alter this load, and the alterer's m otherwise.
    */
   public double getRealMForStage(Stage stage) {
      if (stage == null) {
         return m;
      }
      return stage.isAltered(this) ? stage.getAlterer(this, Stage.LinearLoadAlterer.class).getM() : m;
   }

/*==============================================================
    OTHERS
    ============================================================== */
   @Override
   public double getAbsoluteQ() {
      // Uses the current stage's q rather than the base field, so the magnitude matches the arrow
      // that paint draws.
      return Math.abs(this.getRealQForStage(Project.getProject().getCurrentStage()));
   }
   
/*******************************************************************************
          
          METHODS
          
*******************************************************************************/
   
/*==============================================================
    GRAPHICS
    ============================================================== */
   @Override
   public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
      double zoomFactor = graphicalRules.getZoomFactor();
      
      // Selection is decided by identity: this load is selected only if it is the exact instance
      // stored under SELECTED_PAINTABLE.
      boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);
      
      // With no current stage the load is drawn enabled. If the current stage disables it, the
      // load is not painted at all while a situation is selected, and otherwise it is drawn in the
      // disabled colors.
      boolean enabled;
      if (Project.getProject().getCurrentStage() != null) {
         if (!Project.getProject().getCurrentStage().isLoadEnabled(this)) {
            if (Project.getProject().getCurrentStage().getCurrentSituation() != null) {
               return;
            } else {
               enabled = false;
            }
         } else {
            enabled = true;
         }
      } else {
         enabled = true;
      }
      
      double maxAbsQ = getMaximumAbsoluteQ();

      // A selected load gets a thicker line. The dashed stroke (9 on, 7 off) is drawn over the
      // solid line only when the load is selected.
      AdaptiveStroke normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, graphicalRules);
      AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[] {9.0f, 7.0f}, 0.0f, true, graphicalRules);
      
//      Arrows or arc
      double realQ = getRealQForStage(Project.getProject().getCurrentStage());
      double realM = getRealMForStage(Project.getProject().getCurrentStage());

      // Screen y grows downward, so y is negated here and the sine term is subtracted for the
      // tail. This gives the mirror image of getTailPoint's model-coordinate result.
      Point2D basePoint = new Point2D.Double(point.getX(), -point.getY());
      Point2D tailPoint = new Point2D.Double(basePoint.getX() + 80.0 / zoomFactor * realQ / maxAbsQ * Math.cos(this.angle * Math.PI / 180.0), basePoint.getY() - 80.0 / zoomFactor * realQ / maxAbsQ * Math.sin(this.angle * Math.PI / 180.0));

//      Line
      g2d.setStroke(normalStroke);
      g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
      Line2D line = new Line2D.Double(basePoint, tailPoint);
      g2d.draw(line);
      if (selected) {
         g2d.setStroke(hyphenStroke);
         g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
         g2d.draw(line);
      }
      
//      Plan arrows
      if (realQ != 0.0) {
         DoublePolygon triangle = new DoublePolygon();
         triangle.addPoint(basePoint);
         double tempAngle = angle - 25.0;
         if (realQ < 0.0) {
            tempAngle += 180.0;
         }
         triangle.addPoint(new Point2D.Double(basePoint.getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
         tempAngle = angle + 25.0;
         if (realQ < 0.0) {
            tempAngle += 180.0;
         }
         triangle.addPoint(new Point2D.Double(basePoint.getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
         
         g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) : (enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
         g2d.fill(triangle);
      }
      
//      Axis arrows and arc
      if (realM != 0.0) {
         g2d.setStroke(normalStroke);
         g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
         // The arc has radius 25/zoomFactor and spans from angle-140 through 280 degrees. This
         // leaves an 80-degree gap centred on angle+180, the side facing away from the tail.
         Arc2D arc = new Arc2D.Double(basePoint.getX() - 25.0/zoomFactor, basePoint.getY() - 25.0/zoomFactor, 50.0/zoomFactor, 50.0/zoomFactor, angle - 140.0, 280.0, Arc2D.OPEN);
         g2d.draw(arc);
         
         if (selected) {
            g2d.setStroke(hyphenStroke);
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.draw(arc);
         }
         
         DoublePolygon triangle = new DoublePolygon();
         // The sign of m picks the end of the arc that carries the arrowhead. Subtracting
         // cos(angle-40) places a positive m's head at the arc end at angle+140, and a negative
         // m's head at the start at angle-140. The wing offsets turn in opposite directions in the
         // two branches, so the head follows the arc.
         if (realM > 0.0) {
            double tempAngle = angle - 40.0;
            Point2D triangleBasePoint = new Point2D.Double(basePoint.getX() - (25.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() + (25.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0));
            triangle.addPoint(triangleBasePoint);
            tempAngle = tempAngle - 70.0;
            triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
            tempAngle = tempAngle - 60.0;
            triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
         } else {
            double tempAngle = angle + 40.0;
            Point2D triangleBasePoint = new Point2D.Double(basePoint.getX() - (25.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() + (25.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0));
            triangle.addPoint(triangleBasePoint);
            tempAngle = tempAngle + 70.0;
            triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
            tempAngle = tempAngle + 60.0;
            triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
         }
         
         g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) : (enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
         g2d.fill(triangle);
      }
      
      if (selected) {
         g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
         // Long dashes of 50 with gaps of 2.4 make a nearly solid bracket line.
         g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[] {5.0f * 10.0f, 0.6f * 4.0f}, 0.0f, true, graphicalRules));
         
         // The head brackets are centred on angle+180, behind the point, and the tail brackets at
         // 378 are centred on angle, beyond the tail. Each end therefore gets two concentric marks
         // on its outer side.
         g2d.draw(new Arc2D.Double(basePoint.getX() - 7.0 / zoomFactor, basePoint.getY() - 7.0 / zoomFactor, 14.0 / zoomFactor, 14.0 / zoomFactor, angle + 60.0, 240.0, Arc2D.OPEN));
         g2d.draw(new Arc2D.Double(basePoint.getX() - 11.0 / zoomFactor, basePoint.getY() - 11.0 / zoomFactor, 22.0 / zoomFactor, 22.0 / zoomFactor, angle + 90.0, 180.0, Arc2D.OPEN));
         
         g2d.draw(new Arc2D.Double(tailPoint.getX() - 5.0 / zoomFactor, tailPoint.getY() - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor, angle - 120.0, 240.0, Arc2D.OPEN));
         g2d.draw(new Arc2D.Double(tailPoint.getX() - 9.0 / zoomFactor, tailPoint.getY() - 9.0 / zoomFactor, 18.0 / zoomFactor, 18.0 / zoomFactor, angle - 90.0, 180.0, Arc2D.OPEN));
      }
      
//      Small circles
      double size = selected ? 3.5 : 2.5;
      g2d.setColor(Color.BLACK);
      g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY() - size / zoomFactor, (2.0 * size) / zoomFactor, (2.0 * size) / zoomFactor));

      size = selected ? 2.5 : 1.5;
      g2d.setColor(selected ? Color.RED : Color.GREEN);
      g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY() - size / zoomFactor, (2.0 * size) / zoomFactor, (2.0 * size) / zoomFactor));

//      Name
      if (Project.getProject().isShowLoadNames()) {
         // The label sits at the midpoint of the line, shifted 4/zoomFactor down the screen. The
         // sign of cos(angle) picks a left or a right anchor.
         Point2D center = new Point2D.Double((basePoint.getX() + tailPoint.getX()) / 2.0, ((basePoint.getY() + tailPoint.getY()) / 2.0) + 4.0 / zoomFactor);
         AdaptiveFontShape fontShape = new AdaptiveFontShape(name, center.getX(), center.getY(), 7.0, Math.cos(angle * Math.PI / 180.0) > 0.0 ? AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED : AbstractFontShape.AnchorLocation.TOP_RIGHT_CENTERED, g2d, graphicalRules);

         // The glow outline is stroked first and the fill drawn over it, so the text has a halo.
         // The fill always uses ENABLED_LOAD_COLOR, even when the load is disabled.
         g2d.setPaint(GLOW_COLOR);
         g2d.setStroke(new AdaptiveStroke(3.0f, graphicalRules));
         g2d.draw(fontShape);
         g2d.setPaint(ENABLED_LOAD_COLOR);
         g2d.fill(fontShape);

      }
   }
   
   @Override
   public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
      // Uses the same condition under which paint skips the load (a situation is active and the
      // stage disables the load) and returns GraphicalBounds(true) instead of computing a frame.
      if (Project.getProject().getCurrentStage() != null) {
         if (Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            if (!Project.getProject().getCurrentStage().isLoadEnabled(this)) {
               return new GraphicalBounds(true);
            }
         }
      }
      
      GraphicalBounds graphicalBounds = new GraphicalBounds(false);
      // The frame is the rectangle spanned by the point and the tail in model coordinates; it does
      // not add the arrowhead, the arc or the label.
      graphicalBounds.setFrameFromDiagonal(point, getTailPoint(graphicalRules));

      return graphicalBounds;
   }

   @Override
   public Shape getSelectionBounds(GraphicalRules graphicalRules) {
      return getSelectionBounds(graphicalRules, SelectionType.ALL_THE_LINEAR_LOAD);
   }

   public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType) {
      // A hidden load returns an empty SecureArea, so nothing can be picked, which mirrors the
      // paint and bounds rules.
      if (Project.getProject().getCurrentStage() != null) {
         if (Project.getProject().getCurrentStage().getCurrentSituation() != null) {
            if (!Project.getProject().getCurrentStage().isLoadEnabled(this)) {
               return new SecureArea();
            }
         }
      }
      
      double zoomFactor = graphicalRules.getZoomFactor();
      double realM = getRealMForStage(Project.getProject().getCurrentStage());

      // Selection works in model coordinates, like getTailPoint. head is the live point field, not
      // a copy.
      Point2D head = point;
      Point2D tail = getTailPoint(graphicalRules);
      // Converts the snap step from screen units to model units. Example: snap step 5 at zoom 2
      // gives a pick radius of 2.5.
      double radius = Project.getProject().getSnapToGeometryStep() / zoomFactor;
      
      SecureArea headArea = null;
      SecureArea tailArea = null;
      
      SecureArea totalArea;
      
      // A disk is built only for the ends the selection type needs; JUST_THE_HEAD leaves tailArea
      // null and JUST_THE_TAIL leaves headArea null.
      if (selectionType != SelectionType.JUST_THE_TAIL) {
         headArea = new SecureArea(new Ellipse2D.Double(head.getX() - radius, head.getY() - radius, 2.0 * radius, 2.0 * radius));
      }
      
      if (selectionType != SelectionType.JUST_THE_HEAD) {
         tailArea = new SecureArea(new Ellipse2D.Double(tail.getX() - radius, tail.getY() - radius, 2.0 * radius, 2.0 * radius));
      }
      
      if (selectionType == SelectionType.JUST_THE_HEAD) {
         return headArea;
         
      } else if (selectionType == SelectionType.JUST_THE_TAIL) {
         return tailArea;
         
      } else {
         // The line is stroked to a band twice the snap step wide, and that band is the base area
         // that the other pieces are added to.
         AdaptiveStroke stroke = new AdaptiveStroke(Project.getProject().getSnapToGeometryStep() * 2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules);
         totalArea = new SecureArea(stroke.createStrokedShape(new Line2D.Double(head, tail)));
         
         // Because the y axis is not negated here, the arc's start is -angle-140 instead of
         // angle-140. Mirroring the angle mirrors the arc, so it matches the arc that paint draws
         // in flipped screen coordinates.
         if (realM != 0.0) {
            try {
               totalArea.add(new SecureArea(stroke.createStrokedShape(new Arc2D.Double(head.getX() - 25.0/zoomFactor, head.getY() - 25.0/zoomFactor, 50.0/zoomFactor, 50.0/zoomFactor, -angle - 140.0, 280.0, Arc2D.OPEN))));
            } catch (Exception e) {
               Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
            }
         }
   
         // Each union is guarded separately; a failure is logged as a warning and the area built
         // so far is still returned. Both disks are non-null on this branch.
         try {
            totalArea.add(headArea);
         } catch (Exception e) {
            Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
         }
         try {
            totalArea.add(tailArea);
         } catch (Exception e) {
            Common.getLogger().warn("Error when adding Area to another Area (" + e.toString() + ")");
         }
         
         return totalArea;
      }
   }

/*==============================================================
    OTHERS
    ============================================================== */
   @Override
   public String getPrettyString() {
      // The display string is just the load's name.
      return name;
   }

   /**
    * setPoint on the new instance copies the coordinates into its own point and flags the project
    * when they differ from the fresh (0,0). Every other field is assigned directly, which bypasses
    * the modification flag.
    */
   public LinearLoad cloneLinearLoad(boolean keepComments) {
      LinearLoad linearLoad = new LinearLoad(name);
      
      linearLoad.setPoint(point);
      linearLoad.pointXEntered = pointXEntered;
      linearLoad.pointYEntered = pointYEntered;
      
      linearLoad.q = q;
      
      linearLoad.angle = angle;
      linearLoad.spreadBaseWidth = spreadBaseWidth;
      linearLoad.spreadAngle = spreadAngle;
      
      linearLoad.m = m;
      
      return linearLoad;
   }

/*==============================================================
    VALIDATION
    ============================================================== */
   @Override
   public boolean isValid() {
      // Checks run in the same order as in getCheckPointsToCheck, and the method returns false at
      // the first failure. Only x is bounded by the project's range; y, q, m and angle are not
      // checked.
      if (name.isEmpty()) {
         return false;
      }
      
      if (!pointXEntered) {
         return false;
      }
      if (!pointYEntered) {
         return false;
      }
      
      if (point.getX() < Project.getProject().getXMin()) {
         return false;
      }
      if (point.getX() > Project.getProject().getXMax()) {
         return false;
      }
      
      return true;
   }

   @Override
   public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
      // The LinkedHashSet keeps insertion order, so the messages follow the order of the checks.
      // Unlike isValid, every failing check adds its own error.
      LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<Checkable.CheckPoint>();

      if (name.isEmpty()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nom_surcharge_lineaire_vide_erreur")));
      }
      
      if (!pointXEntered) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_charge_lineaire_doit_etre_saisi_erreur")));
      }
      if (!pointYEntered) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("y_charge_lineaire_doit_etre_saisi_erreur")));
      }
      if (point.getX() < Project.getProject().getXMin()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur")));
      }
      if (point.getX() > Project.getProject().getXMax()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_surcharge_linéique_superieur_xmax_erreur")));
      }
      
      return checkPoints;
   }

   @Override
   public Stage[] getAlteringStages() {
      // Collects the stages that alter this load, in the order the project lists them; the result
      // is an empty array when no stage alters it.
      SmartList<Stage> alteringStages = new SmartList<Stage>();
      
      for (Stage stage : Project.getProject().getStages()) {
         if (stage.isAltered(this)) {
            alteringStages.add(stage);
         }
      }
      
      return alteringStages.toArray(new Stage[alteringStages.size()]);
   }

   @Override
   public Point2D getAnchorForComments() {
      // Returns the live point rather than a copy as getPoint does, so mutating the result moves
      // the load without flagging the project.
      return point;
   }

/*******************************************************************************
          
          XML METHODS
          
*******************************************************************************/
   public SmartElement getXMLForm(String name) {
      // The point is written as a child element, comments as "comment" children, and all scalar
      // values as attributes. The importer below reads back the same names.
      SmartElement linearLoadElem = new SmartElement(name);
         linearLoadElem.setAttribute2("type", "LinearLoad");
         linearLoadElem.setAttribute2("name", this.name);
         
         for (Comment comment : comments) {
            linearLoadElem.addContent2(comment, "comment");
         }

         linearLoadElem.addContent2(XMLUtils.getXMLForm(point, "point"));
         linearLoadElem.setAttribute2("pointXEntered", pointXEntered);
         linearLoadElem.setAttribute2("pointYEntered", pointYEntered);
         linearLoadElem.setAttribute2("q", q);
         
         linearLoadElem.setAttribute2("angle", angle);
         linearLoadElem.setAttribute2("spreadBaseWidth", spreadBaseWidth);
         linearLoadElem.setAttribute2("spreadAngle", spreadAngle);
         linearLoadElem.setAttribute2("m", m);

         return linearLoadElem;
   }

   public static class LinearLoadImporter implements XMLExportable2.XMLImporter2<LinearLoad> {
      @Override
      public LinearLoad readObjectFrom(SmartElement linearLoadElem, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
         // The new load is registered under "commentable" in the packager before any comment child
         // is read.
         LinearLoad linearLoad = new LinearLoad(linearLoadElem.getAttributeValue2("name"));

         referencesPackager.addReference("commentable", linearLoad);
         for (SmartElement commentSmartElement : linearLoadElem.getChildren2("comment")) {
            linearLoad.comments.add(XMLUtils.<Comment>readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
         }

         // setLocation copies the parsed coordinates into the existing final point field.
         linearLoad.point.setLocation(XMLUtils.readPointFrom(linearLoadElem.getChild2("point")));
         // When absent, the entered flags default to true, so a file without them passes the
         // entered checks in isValid.
         linearLoad.pointXEntered = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointXEntered", true);
         linearLoad.pointYEntered = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "pointYEntered", true);
         linearLoad.q = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q");
         
         linearLoad.angle = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
         linearLoad.spreadBaseWidth = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "spreadBaseWidth");
         linearLoad.spreadAngle = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "spreadAngle");
         linearLoad.m = linearLoadElem.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "m");

         return linearLoad;
      }

   }
   
/*==============================================================
    OTHERS
    ============================================================== */
   public static String generateNextLinearLoadName() {
      // Uses the current project.
      return generateNextLinearLoadName(Project.getProject());
   }
   
   public static String generateNextLinearLoadName(Project project) {
      LinearLoad[] linearLoads = project.getLoads(LinearLoad.class);
      
      // Numbering starts at the count of existing linear loads plus one and increases until no
      // load has that label. Example: two loads whose names use numbers 1 and 3 give a start at 3,
      // which is taken, so the result uses 4. The number replaces "%n" in the resource label.
      int nameNumber = linearLoads.length + 1;
      String name = Resource.getLabel("nouvelle_surcharge_lineaire", new String[] {"%n",  "" + nameNumber});
      while (LinearLoad.linearLoadAlreadyExists(name, project)) {
         name = Resource.getLabel("nouvelle_surcharge_lineaire", new String[] {"%n",  "" + (++nameNumber)});
      }
      
      return name;
   }
   
   public static boolean linearLoadAlreadyExists(String name) {
      return linearLoadAlreadyExists(name, Project.getProject());
   }
   
   /**
    * A linear scan with exact, case-sensitive equals on each linear load's name; it returns false
    * when the project has no linear loads.
    */
   public static boolean linearLoadAlreadyExists(String name, Project project) {
      for (LinearLoad currentLinearLoad : project.getLoads(LinearLoad.class)) {
         if (currentLinearLoad.getName().equals(name)) {
            return true;
         }
      }
      
      return false;
   }

}
