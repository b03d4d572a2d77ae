/*
 * Represents one nail reinforcement: a bar fixed at a head point that runs back a given length
 * along an angle in degrees, together with the bar, bond and shear parameters used by the nail
 * calculations. Each setter compares the new value with the stored one and calls setAsModified on
 * the current project only when they differ. The nail owns an ordered list of VariableShearValue
 * entries, and each entry is bound to its enclosing nail through the inner-class link. Drawing and
 * hit-testing both derive the tail from head, length and angle, and both hide the nail when the
 * current stage has a current situation and disables it. getXMLForm writes one attribute or child
 * per field, and NailImporter reads the same names back, so the two must be changed together.
 */
package com.obtevel.business.soilaction;

import com.obtevel.business.Checkable;
import com.obtevel.business.Comment;
import com.obtevel.business.NailWizardable;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLEnumExportable;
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
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Nail.
 */
public class Nail extends Reinforcement implements XMLExportable2<Nail,Nail.NailImporter>, NailWizardable {
   
   /**
    * Distance from the head point to the tail along the angle. Zero makes the nail invalid and
    * raises an error checkpoint.
    */
   private double length = 0;
   /**
    * When true, tr is treated as given: the bar diameter and elastic limit warnings are skipped
    * and a negative tr warning is checked instead.
    */
   private boolean trPrecalculated = false;
   private double barDiameter = 0;
   private double elasticalLimit = 0;
   private QsOrigin qsOrigin = QsOrigin.CURVES;
   /**
    * Selects which bond input the checkpoints look at: equivalentRadius when true, rsc when false.
    */
   private boolean rscCalculatedWithQs = true;
   private double equivalentRadius = 0;
   private double rsc = 0;
   /**
    * TCAL_CIMP enables the imposed or variable shear checks. The other two rules enable the
    * plasticization moment and EI warnings instead.
    */
   private CalculationRule calculationRule = CalculationRule.TCAL_CIMP;
   /**
    * Under TCAL_CIMP, chooses whether validation looks at imposedShear (false) or at the
    * variableShearValues entries (true).
    */
   private boolean variableShear = false;
   private double imposedShear = 0;
   /**
    * Final list that always belongs to this nail. The constructor fills it with eleven default
    * entries, which is why cloning and importing clear it before copying.
    */
   private final SmartList<VariableShearValue> variableShearValues = new SmartList<VariableShearValue>();
   private CalculationMode tensileCalculationMode;
   private double plasticizationMoment;
   private double ei;
   private CalculationMode shearCalculationMode;
   private double criticalAngle;
   
   /**
    * Each constant's toString returns the localized label whose key is its own name in lower case,
    * so that text is what shows up in lists.
    */
   public static enum CalculationRule implements XMLEnumExportable<CalculationRule> {
      TCAL_CIMP { public String toString() {
         return Resource.getLabel("tcal_cimp");
      }},
      
      TNUL_CCAL { public String toString() {
         return Resource.getLabel("tnul_ccal");
      }},
      
      TCAL_CCAL { public String toString() {
         return Resource.getLabel("tcal_ccal");
      }};
      
      /**
       * Codes 1, 2 and 3 map to the three rules in declaration order. Any other code, including 0
       * or a negative number, falls back to TCAL_CIMP, the field's default.
       */
      public static CalculationRule getNailCalculationRuleFromPRJ(int code) {
         switch (code) {
            case 1 : return TCAL_CIMP;
            case 2 : return TNUL_CCAL;
            case 3 : return TCAL_CCAL;
            default : return TCAL_CIMP;
         }
      }
   }
   
   /**
    * Sets the defaults that a freshly created nail shows: both calculation modes EXTERNAL, moment
    * and EI at zero, and a critical angle of 5.
    */
   public Nail(String name) {
      super(name);
      // Creates entries with points 0 to 10 and shear 0. The int i is widened to double, and the
      // unqualified inner-class creation binds each entry to this nail.
      for (int i = 0; i<11; i++) {
         this.variableShearValues.add(new VariableShearValue(i,0));
      }
      this.tensileCalculationMode = CalculationMode.EXTERNAL;
      this.plasticizationMoment = 0;
      this.ei = 0;
      this.shearCalculationMode = CalculationMode.EXTERNAL;
      this.criticalAngle = 5;
   }
   
   /**
    * The tail lies behind the head, against the angle direction. For a head at (10, 5), length 4
    * and angle 30, cos is 0.866 and sin is 0.5, so the tail is at (10 - 3.464, 5 - 2) = (6.536,
    * 3). With angle 0 it is at (6, 5).
    */
   public Point2D getTailPoint() {
      return new Point2D.Double(this.point.getX() - this.length*Math.cos(this.angle/180*Math.PI), this.point.getY() - this.length*Math.sin(this.angle/180*Math.PI));
   }

   public double getLength() {
      return this.length;
   }
   
   /**
    * Compares before assigning so that re-entering the same value does not flag the project as
    * modified. Every setter in this class follows this pattern.
    */
   public void setLength(double length) {
      if (this.length != length) {
         Project.getProject().setAsModified(this);
      }
      this.length = length;
   }
   
   public boolean isTrPrecalculated() {
      return this.trPrecalculated;
   }
   
   public void setTrPrecalculated(boolean trPrecalculated) {
      if (this.trPrecalculated != trPrecalculated) {
         Project.getProject().setAsModified(this);
      }
      this.trPrecalculated = trPrecalculated;
   }
   
   public double getBarDiameter() {
      return this.barDiameter;
   }
   
   public void setBarDiameter(double barDiameter) {
      if (this.barDiameter != barDiameter) {
         Project.getProject().setAsModified(this);
      }
      this.barDiameter = barDiameter;
   }
   
   public double getElasticalLimit() {
      return this.elasticalLimit;
   }
   
   public void setElasticalLimit(double elasticalLimit) {
      if (this.elasticalLimit != elasticalLimit) {
         Project.getProject().setAsModified(this);
      }
      this.elasticalLimit = elasticalLimit;
   }
   
   public QsOrigin getQsOrigin() {
      return this.qsOrigin;
   }
   
   /**
    * The setters for enum-typed fields reject null, so these fields stay non-null as long as they
    * are changed through setters rather than assigned directly.
    */
   public void setQsOrigin(QsOrigin qsOrigin) {
      if (qsOrigin == null) {
         throw new IllegalArgumentException("Qs origin must be not null");
      }
      if (this.qsOrigin != qsOrigin) {
         Project.getProject().setAsModified(this);
      }
      this.qsOrigin = qsOrigin;
   }
   
   public boolean isRscCalculatedWithQs() {
      return this.rscCalculatedWithQs;
   }
   
   public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
      if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
         Project.getProject().setAsModified(this);
      }
      this.rscCalculatedWithQs = rscCalculatedWithQs;
   }
   
   public double getEquivalentRadius() {
      return this.equivalentRadius;
   }
   
   public void setEquivalentRadius(double equivalentRadius) {
      if (this.equivalentRadius != equivalentRadius) {
         Project.getProject().setAsModified(this);
      }
      this.equivalentRadius = equivalentRadius;
   }
   
   public double getRsc() {
      return this.rsc;
   }
   
   public void setRsc(double rsc) {
      if (this.rsc != rsc) {
         Project.getProject().setAsModified(this);
      }
      this.rsc = rsc;
   }
   
   public CalculationRule getCalculationRule() {
      return this.calculationRule;
   }
   
   public void setCalculationRule(CalculationRule calculationRule) {
      if (calculationRule == null) {
         throw new IllegalArgumentException("Calculation rule must be not null");
      }
      if (this.calculationRule != calculationRule) {
         Project.getProject().setAsModified(this);
      }
      this.calculationRule = calculationRule;
   }
   
   public boolean isVariableShear() {
      return this.variableShear;
   }
   
   public void setVariableShear(boolean variableShear) {
      if (this.variableShear != variableShear) {
         Project.getProject().setAsModified(this);
      }
      this.variableShear = variableShear;
   }
   
   public double getImposedShear() {
      return this.imposedShear;
   }
   
   public void setImposedShear(double imposedShear) {
      if (this.imposedShear != imposedShear) {
         Project.getProject().setAsModified(this);
      }
      this.imposedShear = imposedShear;
   }
   
   public VariableShearValue[] getVariableShearValues() {
      return this.variableShearValues.toArray(new VariableShearValue[this.variableShearValues.size()]);
   }
   
   public VariableShearValue getVariableShearValue(int index) {
      return this.variableShearValues.get(index);
   }
   
   public int getVariableShearValuesCount() {
      return this.variableShearValues.size();
   }
   
   /**
    * Appends a default entry with point 0 and shear 0, bound to this nail. The project is flagged
    * only if the list's add reports a change.
    */
   public void addVariableShearValue() {
      if (this.variableShearValues.add(new VariableShearValue())) {
         Project.getProject().setAsModified(this);
      }
   }
   
   /**
    * Only null is rejected. The entry stays bound to whichever nail created it, and its getName
    * reports that nail.
    */
   public void addVariableShearValue(VariableShearValue variableShearValue) {
      if (variableShearValue == null) {
         throw new IllegalArgumentException("Variable shear value must be not null");
      }
      if (this.variableShearValues.add(variableShearValue)) {
         Project.getProject().setAsModified(this);
      }
   }
   
   /**
    * Swaps two entries that sit next to each other in the list, in either argument order. It
    * throws if either entry is null, is not held by this nail, or is not adjacent to the other.
    */
   public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2) {
      if (variableShearValue1 == null) {
         throw new IllegalArgumentException("Variable shear value 1 must be not null");
      }
      if (variableShearValue2 == null) {
         throw new IllegalArgumentException("Variable shear value 2 must be not null");
      }
      if (!this.variableShearValues.contains(variableShearValue1)) {
         throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail");
      }
      if (!this.variableShearValues.contains(variableShearValue2)) {
         throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail");
      }
      // indexOf returns the first position, so passing the same entry twice gives equal indices
      // and fails the adjacency test below.
      int variableShearValue1Index = this.variableShearValues.indexOf(variableShearValue1);
      int variableShearValue2Index = this.variableShearValues.indexOf(variableShearValue2);
      if (!((variableShearValue1Index + 1) == variableShearValue2Index || variableShearValue1Index == (variableShearValue2Index + 1))) {
         throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
      }
      // Move the later value in front of the earlier one, whatever the argument order
      int lowerIndex = Math.min(variableShearValue1Index, variableShearValue2Index);
      int upperIndex = Math.max(variableShearValue1Index, variableShearValue2Index);
      // Example: in [a, b, c], switching c with b gives indices 2 and 1. Removing index 2 leaves
      // [a, b], and inserting c at index 1 gives [a, c, b].
      this.variableShearValues.add(lowerIndex,this.variableShearValues.remove(upperIndex));
      Project.getProject().setAsModified(this);
   }
   
   /**
    * Flags the project on every call, even when nothing was removed.
    */
   public void removeVariableShearValue(int index) {
      this.variableShearValues.remove(index);
      Project.getProject().setAsModified(this);
   }
   
   public void removeVariableShearValues() {
      // The emptiness test must run before clear, otherwise clearing a non-empty list would never
      // flag the project.
      if (!this.variableShearValues.isEmpty()) {
         Project.getProject().setAsModified(this);
      }
      this.variableShearValues.clear();
   }
   
   public CalculationMode getTensileCalculationMode() {
      return this.tensileCalculationMode;
   }
   
   public void setTensileCalculationMode(CalculationMode tensileCalculationMode) {
      if (tensileCalculationMode == null) {
         throw new IllegalArgumentException("Tensile calculation mode must be not null");
      }
      if (this.tensileCalculationMode != tensileCalculationMode) {
         Project.getProject().setAsModified(this);
      }
      this.tensileCalculationMode = tensileCalculationMode;
   }
   
   public double getPlasticizationMoment() {
      return this.plasticizationMoment;
   }
   
   public void setPlasticizationMoment(double plasticizationMoment) {
      if (this.plasticizationMoment != plasticizationMoment) {
         Project.getProject().setAsModified(this);
      }
      this.plasticizationMoment = plasticizationMoment;
   }
   
   public double getEi() {
      return this.ei;
   }
   
   public void setEi(double ei) {
      if (this.ei != ei) {
         Project.getProject().setAsModified(this);
      }
      this.ei = ei;
   }
   
   public CalculationMode getShearCalculationMode() {
      return this.shearCalculationMode;
   }
   
   public void setShearCalculationMode(CalculationMode shearCalculationMode) {
      if (shearCalculationMode == null) {
         throw new IllegalArgumentException("Shear calculation mode must be not null");
      }
      if (this.shearCalculationMode != shearCalculationMode) {
         Project.getProject().setAsModified(this);
      }
      this.shearCalculationMode = shearCalculationMode;
   }
   
   public double getCriticalAngle() {
      return this.criticalAngle;
   }
   
   public void setCriticalAngle(double criticalAngle) {
      if (this.criticalAngle != criticalAngle) {
         Project.getProject().setAsModified(this);
      }
      this.criticalAngle = criticalAngle;
   }

   /**
    * Builds an independent copy by assigning fields directly, so the project is not flagged as
    * modified. The point's coordinates are copied into the clone's own point instead of sharing
    * the reference. Comments are copied only when keepComments is true, and each copied comment is
    * bound to the clone.
    */
   public Nail cloneNail(boolean keepComments) {
      Nail nail = new Nail(this.name);
      nail.point.setLocation(this.point);
      nail.pointXEntered = this.pointXEntered;
      nail.pointYEntered = this.pointYEntered;
      nail.horizontalSpacing = this.horizontalSpacing;
      nail.angle = this.angle;
      nail.spreadBaseWidth = this.spreadBaseWidth;
      nail.spreadAngle = this.spreadAngle;
      nail.tr = this.tr;
      if (keepComments) {
         for (Comment commentToClone : this.comments) {
            nail.comments.add(commentToClone.cloneComment(nail));
         }
      }
      nail.length = this.length;
      nail.trPrecalculated = this.trPrecalculated;
      nail.barDiameter = this.barDiameter;
      nail.elasticalLimit = this.elasticalLimit;
      nail.qsOrigin = this.qsOrigin;
      nail.rscCalculatedWithQs = this.rscCalculatedWithQs;
      nail.equivalentRadius = this.equivalentRadius;
      nail.rsc = this.rsc;
      nail.calculationRule = this.calculationRule;
      nail.variableShear = this.variableShear;
      nail.imposedShear = this.imposedShear;
      // The new nail already holds the eleven constructor defaults. Without this clear, the copied
      // entries would follow those eleven.
      nail.variableShearValues.clear();
      for (VariableShearValue originalVariableShearValue : this.variableShearValues) {
         // Entries are recreated with nail.new so that they belong to the clone and report its
         // name, not this nail's.
         nail.variableShearValues.add(nail.new VariableShearValue(originalVariableShearValue.getPoint(), originalVariableShearValue.getShear()));
      }
      nail.tensileCalculationMode = this.tensileCalculationMode;
      nail.plasticizationMoment = this.plasticizationMoment;
      nail.ei = this.ei;
      nail.shearCalculationMode = this.shearCalculationMode;
      nail.criticalAngle = this.criticalAngle;
      return nail;
   }

   /**
    * Disabled nails share the inherited reinforcement colour. The enabled colour is also used for
    * the name label, whatever the enabled state.
    */
   private final static Color ENABLED_NAIL_COLOR = new Color(47,137,254);
   private final static Color DISABLED_NAIL_COLOR = DISABLED_COLOR;
   
   /**
    * Draws the bar as a thick line from head to tail. When the nail is selected it adds arcs and a
    * dashed overlay, then a two-layer dot on the head and, if names are shown, a glowing label.
    * Pixel sizes are divided by the zoom factor so that markers keep a constant size on screen.
    */
   public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
      boolean enabled;
      // A nail disabled in the current stage is skipped entirely when a situation is current. With
      // no situation it is drawn in the disabled colour, and with no current stage it is drawn as
      // enabled.
      if (Project.getProject().getCurrentStage() != null) {
         if (!Project.getProject().getCurrentStage().isReinforcementEnabled(this)) {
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

      double zoomFactor = graphicalRules.getZoomFactor();
      boolean selected = (graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this);
      // The model y axis points up and the screen y axis points down, so every y coordinate is
      // negated before drawing.
      Point2D head = new Point2D.Double(this.point.getX(), -this.point.getY());
      // This is getTailPoint mirrored in y: the sin term flips from minus to plus because y has
      // been negated.
      Point2D tail = new Point2D.Double(this.point.getX() - this.length*Math.cos(this.angle/180*Math.PI), -this.point.getY() + this.length*Math.sin(this.angle/180*Math.PI));
      g2d.setColor((enabled)?ENABLED_NAIL_COLOR:DISABLED_NAIL_COLOR);
      g2d.setStroke(new AdaptiveStroke(3.0f, graphicalRules));
      Line2D line = new Line2D.Double(head, tail);
      g2d.draw(line);
      
      if (selected) {
         g2d.setPaint((enabled)?SELECTED_ENABLED_REINFORCEMENT_COLOR:SELECTED_DISABLED_REINFORCEMENT_COLOR);
         g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[] {50.0f,2.4f} , 0.0f, true, graphicalRules));
         // The head arcs run from angle-120 over 240 degrees and from angle-90 over 180 degrees,
         // so both are centered on the direction pointing away from the tail. Their open side
         // faces the bar.
         g2d.draw(new Arc2D.Double(head.getX()-7.0/zoomFactor, head.getY()-7.0/zoomFactor, 14.0/zoomFactor, 14.0/zoomFactor, this.angle-120.0, 240.0, Arc2D.OPEN));
         g2d.draw(new Arc2D.Double(head.getX()-11.0/zoomFactor, head.getY()-11.0/zoomFactor, 22.0/zoomFactor, 22.0/zoomFactor, this.angle-90.0, 180.0, Arc2D.OPEN));
         // The tail arcs are centered on angle+180, pointing away from the head, so their gap also
         // faces the bar.
         g2d.draw(new Arc2D.Double(tail.getX()-5.0/zoomFactor, tail.getY()-5.0/zoomFactor, 10.0/zoomFactor, 10.0/zoomFactor, this.angle+60.0, 240.0, Arc2D.OPEN));
         g2d.draw(new Arc2D.Double(tail.getX()-9.0/zoomFactor, tail.getY()-9.0/zoomFactor, 18.0/zoomFactor, 18.0/zoomFactor, this.angle+90.0, 180.0, Arc2D.OPEN));
         // Redraws the bar over the solid line with a 9-on, 7-off dash so that the selection shows
         // along its length.
         g2d.setStroke(new AdaptiveStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[] {9.0f,7.0f} , 0.0f, true, graphicalRules));
         g2d.draw(line);
      }
      
      // The black disc is drawn first and the coloured disc on top, 1 pixel smaller in radius: 2.5
      // and 1.5 normally, 3.5 and 2.5 when selected. This leaves a black ring one pixel wide.
      double size1 = (selected)?3.5:2.5;
      g2d.setPaint(Color.BLACK);
      g2d.fill(new Ellipse2D.Double(head.getX() - size1/zoomFactor, head.getY() - size1/zoomFactor, size1*2.0/zoomFactor, size1*2.0/zoomFactor));
      
      double size2 = (selected)?2.5:1.5;
      g2d.setPaint((selected)?Color.RED:Color.GREEN);
      g2d.fill(new Ellipse2D.Double(head.getX() - size2/zoomFactor, head.getY() - size2/zoomFactor, size2*2.0/zoomFactor, size2*2.0/zoomFactor));
      
      if (Project.getProject().isShowReinforcementNames()) {
         // The label is centered on the middle of the bar, moved 4 pixels down on screen.
         Point2D center = new Point2D.Double((head.getX()+tail.getX())/2, (head.getY()+tail.getY())/2+4.0/zoomFactor);
         // A positive cosine of the angle picks TOP_LEFT_CENTERED. Vertical or backward-pointing
         // nails get TOP_RIGHT_CENTERED.
         AdaptiveFontShape fontShape = new AdaptiveFontShape(this.name, center.getX(), center.getY(), 7.0, ((Math.cos(this.angle*Math.PI/180) > 0)?AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED:AbstractFontShape.AnchorLocation.TOP_RIGHT_CENTERED), g2d, graphicalRules);
         g2d.setPaint(GLOW_COLOR);
         g2d.setStroke(new AdaptiveStroke(3.0f, graphicalRules));
         // The glow outline is stroked before the fill so that the text body stays on top of it.
         g2d.draw(fontShape);
         g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_NAIL_COLOR, -0.2f));
         g2d.fill(fontShape);
      }
   }
   
   /**
    * Without a type, the whole nail is hit-tested: bar, head and tail.
    */
   public Shape getSelectionBounds(GraphicalRules graphicalRules) {
      return this.getSelectionBounds(graphicalRules, SelectionType.ALL_THE_NAIL);
   }
   
   /**
    * Returns the clickable area in model coordinates, which are not y-negated as in paint.
    * JUST_THE_HEAD returns only the head disc and JUST_THE_TAIL only the tail disc. Any other
    * value, including null, returns the bar band joined with both discs.
    */
   public Shape getSelectionBounds(GraphicalRules graphicalRules, SelectionType selectionType) {
      // This is the same condition under which paint draws nothing, so a hidden nail cannot be
      // picked and gets an empty area.
      if (Project.getProject().getCurrentStage() != null && Project.getProject().getCurrentStage().getCurrentSituation() != null && !Project.getProject().getCurrentStage().isReinforcementEnabled(this)) {
         return new SecureArea();
      }
      Point2D head = this.point;
      Point2D tail = this.getTailPoint();
      // The disc radius is the snap step divided by the zoom factor. For example, a step of 0.5 at
      // zoom 2 gives discs of radius 0.25.
      double radius = Project.getProject().getSnapToGeometryStep()/graphicalRules.getZoomFactor();
      SecureArea headArea = null;
      SecureArea tailArea = null;
      // A disc is built for each end the type can return. The two "just" cases return here before
      // the full shape is built.
      if (selectionType != SelectionType.JUST_THE_TAIL) {
         headArea = new SecureArea(new Ellipse2D.Double(head.getX()-radius, head.getY()-radius, 2*radius, 2*radius));
      }
      if (selectionType != SelectionType.JUST_THE_HEAD) {
         tailArea = new SecureArea(new Ellipse2D.Double(tail.getX()-radius, tail.getY()-radius, 2*radius, 2*radius));
      }
      if (selectionType == SelectionType.JUST_THE_HEAD) {
         return headArea;
      } else if (selectionType == SelectionType.JUST_THE_TAIL) {
         return tailArea;
      }
      // Widens the head-to-tail segment into a band twice the snap step wide, then unions both end
      // discs into it.
      SecureArea totalArea = new SecureArea(new AdaptiveStroke(2*Project.getProject().getSnapToGeometryStep(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules).createStrokedShape(new Line2D.Double(head, tail)));
      // If either union fails, the error is logged as a warning and the area built so far is still
      // returned.
      try {
         totalArea.add(headArea);
      } catch (Exception ex) {
         Common.getLogger().warn("Error when adding Area to another Area ("+ex.toString()+")");
      }
      try {
         totalArea.add(tailArea);
      } catch (Exception ex) {
         Common.getLogger().warn("Error when adding Area to another Area ("+ex.toString()+")");
      }
      return totalArea;
   }
   
   public static enum SelectionType {ALL_THE_NAIL, JUST_THE_HEAD, JUST_THE_TAIL}
   
   public String getPrettyString() {
      return this.name;
   }

   /**
    * Returns false on the same conditions that getCheckPointsToCheck reports as ERROR, so a nail
    * with only warnings, such as a negative angle, stays valid.
    */
   public boolean isValid() {
      if (this.name.isEmpty()) {
         return false;
      }
      if (!this.pointXEntered) {
         return false;
      }
      if (!this.pointYEntered) {
         return false;
      }
      if (this.point.getX() < Project.getProject().getXMin()) {
         return false;
      }
      if (this.point.getX() > Project.getProject().getXMax()) {
         return false;
      }
      // A negative imposed shear matters only when the rule is TCAL_CIMP and the variable shear
      // list is not in use.
      if (this.imposedShear < 0 && !this.isVariableShear() && this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         return false;
      }
      // Entry validity is checked only for TCAL_CIMP with variable shear.
      // VariableShearValue.isValid currently returns true for every entry.
      if (this.isVariableShear() && this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         for (VariableShearValue variableShearValue : this.variableShearValues) {
            if (!variableShearValue.isValid()) {
               return false;
            }
         }
      }
      if (this.length == 0) {
         return false;
      }
      return true;
   }
   
   /**
    * Collects errors and warnings in a LinkedHashSet, which keeps them in the order they are
    * tested here.
    */
   public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
      LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<Checkable.CheckPoint>();
      if (this.name.isEmpty()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("nom_clou_vide_erreur")));
      }
      if (!this.pointXEntered) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_renforcement_doit_etre_saisi_erreur")));
      }
      if (!this.pointYEntered) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("y_renforcement_doit_etre_saisi_erreur")));
      }
      if (this.point.getX() < Project.getProject().getXMin()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_clou_inferieur_xmin_erreur")));
      }
      if (this.point.getX() > Project.getProject().getXMax()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_clou_superieur_xmax_erreur")));
      }
      if (this.length == 0) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("longueur_clou_zero_erreur")));
      }
      // From here the checks are mostly warnings. Several are gated by the mode flags, so a zero
      // input raises a warning only when the chosen mode actually uses it.
      if (this.angle < 0) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("angle_clou_inferieur_zero_avertissement")));
      }
      if (this.horizontalSpacing == 0) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("espacement_clou_zero_avertissement")));
      }
      // equivalentRadius is checked when rscCalculatedWithQs is true, and rsc when it is false.
      // The same pairing holds for trPrecalculated: bar diameter and elastic limit when false, a
      // negative tr when true.
      if (this.equivalentRadius == 0 && this.isRscCalculatedWithQs()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("rayon_equivalent_scellement_zero_avertissement")));
      }
      if (this.barDiameter == 0 && !this.isTrPrecalculated()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("diametre_barre_zero_avertissement")));
      }
      if (this.elasticalLimit == 0 && !this.isTrPrecalculated()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("limite_elastique_zero_avertissement")));
      }
      if (this.rsc == 0 && !this.isRscCalculatedWithQs()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("rsc_zero_avertissement")));
      }
      if (this.imposedShear < 0 && !this.isVariableShear() && this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("rcis_inferieur_zero_erreur")));
      }
      if (this.tr < 0 && this.isTrPrecalculated()) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("tr_inferieur_zero_avertissement")));
      }
      // The plasticization moment and EI warnings apply only to TNUL_CCAL and TCAL_CCAL.
      if (this.plasticizationMoment == 0 && !this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("moment_plastification_zero_avertissement")));
      }
      if (this.ei == 0 && !this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.WARNING, Resource.getLabel("ei_zero_avertissement")));
      }
      if (this.isVariableShear() && this.calculationRule.equals(CalculationRule.TCAL_CIMP)) {
         for (VariableShearValue variableShearValue : this.variableShearValues) {
            checkPoints.addAll(variableShearValue.getCheckPointsToCheck());
         }
      }
      return checkPoints;
   }
   
   /**
    * Returns a zero-length array, never null, so callers can iterate without a null check.
    */
   public Stage[] getAlteringStages() {
      return new Stage[0];
   }
   
   /**
    * The attribute and child names written here must match the names NailImporter reads. The
    * "type" attribute records the class name used for this element.
    */
   public SmartElement getXMLForm(String name) {
      SmartElement smartElement = new SmartElement(name);
      smartElement.setAttribute2("type", "Nail");
      smartElement.setAttribute2("name", this.name);
      smartElement.addContent2(XMLUtils.getXMLForm(this.point, "point"));
      smartElement.setAttribute2("pointXEntered", this.pointXEntered);
      smartElement.setAttribute2("pointYEntered", this.pointYEntered);
      smartElement.setAttribute2("horizontalSpacing", this.horizontalSpacing);
      smartElement.setAttribute2("angle", this.angle);
      smartElement.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
      smartElement.setAttribute2("spreadAngle", this.spreadAngle);
      smartElement.setAttribute2("tr", this.tr);
      // Comment children and variableShearValue children are written in list order, and the
      // importer re-adds them in document order.
      for (Comment comment : this.comments) {
         smartElement.addContent2(comment, "comment");
      }
      smartElement.setAttribute2("length", this.length);
      smartElement.setAttribute2("trPrecalculated", this.trPrecalculated);
      smartElement.setAttribute2("barDiameter", this.barDiameter);
      smartElement.setAttribute2("elasticalLimit", this.elasticalLimit);
      smartElement.setAttribute2("qsOrigin", this.qsOrigin);
      smartElement.setAttribute2("rscCalculatedWithQs", this.rscCalculatedWithQs);
      smartElement.setAttribute2("equivalentRadius", this.equivalentRadius);
      smartElement.setAttribute2("rsc", this.rsc);
      smartElement.setAttribute2("calculationRule", this.calculationRule);
      smartElement.setAttribute2("variableShear", this.variableShear);
      smartElement.setAttribute2("imposedShear", this.imposedShear);
      for (VariableShearValue variableShearValue : this.variableShearValues) {
         smartElement.addContent2(variableShearValue, "variableShearValue");
      }
      smartElement.setAttribute2("tensileCalculationMode", this.tensileCalculationMode);
      smartElement.setAttribute2("plasticizationMoment", this.plasticizationMoment);
      smartElement.setAttribute2("ei", this.ei);
      smartElement.setAttribute2("shearCalculationMode", this.shearCalculationMode);
      smartElement.setAttribute2("criticalAngle", this.criticalAngle);
      return smartElement;
   }
   
   public static String generateNextNailName() {
      return generateNextNailName(Project.getProject());
   }
   
   /**
    * Starts numbering at the count of nails plus one and counts upward until the label is unused.
    * For example, if three nails carry the labels for 1, 2 and 4, the search starts at 4, finds it
    * taken and returns the label for 5.
    */
   public static String generateNextNailName(Project project) {
      Nail[] nails = project.getReinforcements(Nail.class);
      int nameNumber = nails.length+1;
      String name = Resource.getLabel("nouveau_clou", new String[] {"%n", ""+nameNumber});
      while (nailAlreadyExists(name, project)) {
         name = Resource.getLabel("nouveau_clou", new String[] {"%n", ""+(++nameNumber)});
      }
      return name;
   }
   
   public static boolean nailAlreadyExists(String name) {
      return nailAlreadyExists(name, Project.getProject());
   }
   
   /**
    * Uses exact, case-sensitive equality against the names of every Nail reinforcement in the
    * given project. An empty project never matches.
    */
   public static boolean nailAlreadyExists(String name, Project project) {
      for (Nail nail : project.getReinforcements(Nail.class)) {
         if (nail.getName().equals(name)) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * A non-static inner class: each entry is tied to its creating Nail, which getName uses through
    * Nail.this. Entries must therefore be created with an instance, as in nail.new.
    */
   public class VariableShearValue implements Checkable, XMLExportable2<VariableShearValue,VariableShearValueImporter> {

      private double point;
      private double shear;
      
      public VariableShearValue() {
         this.point = 0;
         this.shear = 0;
      }
      
      public VariableShearValue(double point, double shear) {
         this.point = point;
         this.shear = shear;
      }

      public double getPoint() {
         return this.point;
      }

      /**
       * Passes this entry, not the nail, to setAsModified when the value changes.
       */
      public void setPoint(double point) {
         if (this.point != point) {
            Project.getProject().setAsModified(this);
         }
         this.point = point;
      }
      
      public double getShear() {
         return this.shear;
      }

      public void setShear(double shear) {
         if (this.shear != shear) {
            Project.getProject().setAsModified(this);
         }
         this.shear = shear;
      }
      
      /**
       * Formats the point with two-decimal output, for example "point 2.50 de" followed by the
       * nail name, using the localized words. A ParseException from the formatter shows "#"
       * instead of the number.
       */
      public String getName() {
         String value;
         try {
            value = GUIFactory.DECIMAL_FORMATTER_00.valueToString(this.point);
         } catch (ParseException ex) {
            value = "#";
         }
         return Resource.getLabel("point")+" "+value+" "+Resource.getLabel("de")+" "+Nail.this.getName();
      }

      /**
       * Every entry is valid and reports no checkpoints, so the entry loops in Nail.isValid and
       * Nail.getCheckPointsToCheck add nothing.
       */
      public boolean isValid() {
         return true;
      }
      
      public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
         return new LinkedHashSet<Checkable.CheckPoint>();
      }
      
      public SmartElement getXMLForm(String name) {
         SmartElement smartElement = new SmartElement(name);
         smartElement.setAttribute2("point", this.point);
         smartElement.setAttribute2("shear", this.shear);
         return smartElement;
      }
   }
   
   /**
    * Static, so it has no nail of its own. It relies on the "nail" reference that NailImporter
    * registers before reading these children.
    */
   public static class VariableShearValueImporter implements XMLExportable2.XMLImporter2<VariableShearValue> {
      @Override
      public VariableShearValue readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
         // The cast and the inner-class creation bind the new entry to the nail being imported.
         // Point and shear are then assigned directly, bypassing the setters, so no modification
         // is flagged.
         VariableShearValue variableShearValue = ((Nail)referencesPackager.getReference("nail")).new VariableShearValue();
         variableShearValue.point = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"point");
         variableShearValue.shear = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"shear");
         return variableShearValue;
      }
   }
   
   /**
    * Rebuilds a nail from the element that getXMLForm writes. Fields are assigned directly rather
    * than through setters, so nothing is flagged as modified and the null checks in the setters do
    * not apply.
    */
   public static class NailImporter implements XMLExportable2.XMLImporter2<Nail> {
      @Override
      public Nail readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
         Nail nail = new Nail(smartElement.getAttributeValue2("name"));
         nail.point.setLocation(XMLUtils.readPointFrom(smartElement.getChild2("point")));
         // Only these two booleans are read with true passed as an extra argument. The other
         // boolean attributes are read without one.
         nail.pointXEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"pointXEntered",true);
         nail.pointYEntered = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"pointYEntered",true);
         nail.horizontalSpacing = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"horizontalSpacing");
         nail.angle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"angle");
         nail.spreadBaseWidth = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"spreadBaseWidth");
         nail.spreadAngle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"spreadAngle");
         nail.tr = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"tr");
         // Registered ahead of the comment children, mirroring the "nail" reference registered
         // before the shear entries.
         referencesPackager.addReference("commentable", nail);
         for (SmartElement commentSmartElement : smartElement.getChildren2("comment")) {
            nail.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
         }
         nail.length = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"length");
         nail.trPrecalculated = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"trPrecalculated");
         nail.barDiameter = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"barDiameter");
         nail.elasticalLimit = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"elasticalLimit");
         nail.qsOrigin = smartElement.getAttributeValue2(QsOrigin.class,"qsOrigin");
         nail.rscCalculatedWithQs = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"rscCalculatedWithQs");
         nail.equivalentRadius = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"equivalentRadius");
         nail.rsc = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"rsc");
         nail.calculationRule = smartElement.getAttributeValue2(CalculationRule.class,"calculationRule");
         nail.variableShear = smartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN,"variableShear");
         nail.imposedShear = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"imposedShear");
         referencesPackager.addReference("nail", nail); // Set before the variable shear values as their importer needs this reference
         // Drops the eleven default entries created by the constructor, so the list holds exactly
         // the entries stored in the element.
         nail.variableShearValues.clear();
         for (SmartElement variableShearValueSmartElement : smartElement.getChildren2("variableShearValue")) {
            nail.variableShearValues.add(XMLUtils.readObjectFrom(VariableShearValue.class, variableShearValueSmartElement, referencesPackager));
         }
         nail.tensileCalculationMode = smartElement.getAttributeValue2(CalculationMode.class,"tensileCalculationMode");
         nail.plasticizationMoment = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"plasticizationMoment");
         nail.ei = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"ei");
         nail.shearCalculationMode = smartElement.getAttributeValue2(CalculationMode.class,"shearCalculationMode");
         nail.criticalAngle = smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE,"criticalAngle");
         return nail;
      }
   }
   
}
