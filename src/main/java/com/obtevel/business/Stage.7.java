/*
 * Keeps the groundwater and mesh data of one stage, plus deprecated overrides of soil layer and
 * strip properties. Every element type is a non-static inner class, so each instance is bound to
 * its enclosing Stage; that binding lets names show the element's position in the stage's lists
 * and the stage's own name. The static importers rebuild elements from XML and take the enclosing
 * Stage from the ReferencesPackager under the key "stage", so that reference must be registered
 * before any child is read. Triangles save their corners as mesh point indices, so the corner
 * points must already be on the stage when triangles are read back. Setters flag the project as
 * modified only when a value actually changes.
 */
package com.obtevel.business;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.print.Printable;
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

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A stage is commentable, XML exportable and printable. It owns three final lists that are never
 * reassigned, so inner elements can rely on them for indexing.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {

    /**
     * DATA is the only print type a stage offers.
     */
    public enum StagePrintType { DATA }

    private String name;
    /**
     * List order sets the number shown in each groundwater point's name.
     */
    private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
    /**
     * Triangles save indices into this list, so reordering or removing mesh points changes which
     * points saved triangles refer to.
     */
    private final SmartList<MeshPoint> meshPoints;
    private final SmartList<MeshTriangle> meshTriangles;

    public class ExternalGroundwaterPoint extends AbstractPoint implements XMLExportable2<ExternalGroundwaterPoint, ExternalGroundwaterPointImporter>
    {
        public ExternalGroundwaterPoint() {
            super();
        }

        public ExternalGroundwaterPoint(double x,
                                        double y) {
            super(x,
                  y);
        }

        @Override
        public String getName() {
            // The number is the point's list position plus one, so the third point in
            // externalGroundwaterPoints is shown as 3, followed by the enclosing stage's name.
            return Resource.getLabel("point_nappe_exterieure")+" "+(externalGroundwaterPoints.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+Stage.this.getName();
        }

        @Override
        public void paint(Graphics2D g2d,
                          GraphicalRules graphicalRules) {
            // Sizes are divided by the zoom factor so the circles keep a fixed screen size: at
            // zoom 2 a 6 unit radius becomes 3 model units. The y value is negated because model y
            // points up while Graphics2D y points down.
            double zoomFactor = graphicalRules.getZoomFactor();
            // Selection is tested by identity against the paintable stored under
            // SELECTED_PAINTABLE, with null as the default when nothing is selected.
            boolean selected = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;
            if (selected) {
                // A selected point gets a dashed red ring of radius 6 around a solid inner circle
                // of radius 3, both in screen units.
                g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{3f, 2.4f}, 0f, true, graphicalRules));
                g2d.setColor(Color.RED);
                g2d.draw(new Ellipse2D.Double(this.x-6/zoomFactor, -this.y-6/zoomFactor, 12/zoomFactor, 12/zoomFactor));
                g2d.setStroke(new AdaptiveStroke(graphicalRules));
                g2d.draw(new Ellipse2D.Double(this.x-3/zoomFactor, -this.y-3/zoomFactor, 6/zoomFactor, 6/zoomFactor));
            }
            else {
                // An unselected point is only the small circle of radius 3, drawn in blue.
                g2d.setStroke(new AdaptiveStroke(graphicalRules));
                g2d.setColor(Color.BLUE);
                g2d.draw(new Ellipse2D.Double(this.x-3/zoomFactor, -this.y-3/zoomFactor, 6/zoomFactor, 6/zoomFactor));
            }
        }

        @Override
        public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
            return new GraphicalBounds(true);
        }

        @Override
        public Shape getSelectionBounds(GraphicalRules graphicalRules) {
            // The pick area is a circle whose radius is the project's snap step divided by the
            // zoom factor. For example, a step of 5 at zoom 10 gives a radius of 0.5 model units.
            double zoomFactor = graphicalRules.getZoomFactor();
            double geometryStep = Project.getProject().getSnapToGeometryStep();
            return new Ellipse2D.Double(this.x-geometryStep/zoomFactor, this.y-geometryStep/zoomFactor, 2*geometryStep/zoomFactor, 2*geometryStep/zoomFactor);
        }

        @Override
        public String getPrettyString() {
            // Each coordinate is formatted on its own and falls back to "#" if formatting throws,
            // so one failure doesn't hide the other value.
            String xString;
            try{
                xString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(x);
            }
            catch (ParseException e) {
                xString = "#";
            }
            String yString;
            try{
                yString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(y);
            }
            catch (ParseException e) {
                yString = "#";
            }
            return "(x="+xString+" y="+yString+")";
        }

        @Override
        public boolean isValid() {
            // The bounds are inclusive, so a point lying exactly on xMin or xMax is valid.
            return (!(this.x<Project.getProject().getXMin()) && !(this.x>Project.getProject().getXMax()));
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            // LinkedHashSet keeps the errors in the order they are checked. When xMin is not above
            // xMax, at most one of the two checks can fire.
            LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
            if (this.x<Project.getProject().getXMin())
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_nappe_phreatique_exterieure_inferieur_xmin_erreur")));
            if (this.x>Project.getProject().getXMax())
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_nappe_phreatique_exterieure_superieur_xmax_erreur")));
            return checkPoints;
        }

        /**
         * Only x and y are written; the importer reads back the same attribute names.
         */
        public SmartElement getXMLForm(String name) {
            SmartElement smartElement = new SmartElement(name);
            smartElement.setAttribute2("x", x);
            smartElement.setAttribute2("y", y);
            return smartElement;
        }
    }

    public static class ExternalGroundwaterPointImporter implements XMLExportable2.XMLImporter2<ExternalGroundwaterPoint> {
        @Override
        public ExternalGroundwaterPoint readObjectFrom(SmartElement smartElement,
                                                       ReferencesPackager referencesPackager)
                throws ReferenceNotFoundException,
                       Exception {
            // A qualified new is needed because the point is an inner class and must be bound to
            // the stage being loaded.
            ExternalGroundwaterPoint externalGroundwaterPoint = ((Stage)referencesPackager.getReference("stage")).new ExternalGroundwaterPoint();
            // The attribute value is cast to Double and then unboxed into the primitive field.
            externalGroundwaterPoint.x = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
            externalGroundwaterPoint.y = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
            return externalGroundwaterPoint;
        }
    }

    public class MeshPoint extends AbstractPoint implements XMLExportable2<MeshPoint, MeshPointImporter>
    {
        /**
         * Pressure at this node. It defaults to 0 and is saved as the "pressure" attribute.
         */
        private double pressure;

        public MeshPoint() {
            super();
            this.pressure = 0;
        }

        public MeshPoint(double x,
                         double y,
                         double pressure) {
            super(x,
                  y);
            this.pressure = pressure;
        }

        public double getPressure() {
            return pressure;
        }

        /**
         * The project is flagged only when the value differs. Because the test uses != on doubles,
         * writing NaN over NaN still flags the project.
         */
        public void setPressure(double pressure) {
            if (this.pressure!=pressure)
                Project.getProject().setAsModified(this);
            this.pressure = pressure;
        }

        @Override
        public String getName() {
            return Resource.getLabel("point_maillage")+" "+(meshPoints.indexOf(this)+1)+" "+Resource.getLabel("de")+" "+ Stage.this.getName();
        }

        /**
         * Mesh points draw nothing; they exist only as data for the triangles.
         */
        @Override
        public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        }

        @Override
        public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
            return new GraphicalBounds(true);
        }

        @Override
        public Shape getSelectionBounds(GraphicalRules graphicalRules) {
            // The GraphicalBounds object itself is returned as the pick shape.
            return getGraphicalBounds(graphicalRules);
        }

        @Override
        public String getPrettyString() {
            return "";
        }

        @Override
        public boolean isValid() {
            // The same inclusive xMin to xMax range as the groundwater points, tested in the
            // opposite order.
            return !(this.x>Project.getProject().getXMax()) && !(this.x<Project.getProject().getXMin());
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
            if (this.x>Project.getProject().getXMax())
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_noeud_superieur_xmax_erreur")));
            if (this.x<Project.getProject().getXMin())
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_noeud_inferieur_xmin_erreur")));
            return checkPoints;
        }

        /**
         * Unlike groundwater points, mesh points also save their pressure.
         */
        public SmartElement getXMLForm(String name) {
            SmartElement smartElement = new SmartElement(name);
            smartElement.setAttribute2("x", x);
            smartElement.setAttribute2("y", y);
            smartElement.setAttribute2("pressure", pressure);
            return smartElement;
        }
    }

    public static class MeshPointImporter implements XMLExportable2.XMLImporter2<MeshPoint> {
        @Override
        public MeshPoint readObjectFrom(SmartElement smartElement,
                                        ReferencesPackager referencesPackager)
                throws ReferenceNotFoundException,
                       Exception {
            // The no-argument constructor sets pressure to 0, but the saved value then replaces
            // it.
            MeshPoint meshPoint = ((Stage)referencesPackager.getReference("stage")).new MeshPoint();
            meshPoint.x = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
            meshPoint.y = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
            meshPoint.pressure = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "pressure");
            return meshPoint;
        }
    }

    public class MeshTriangle implements Checkable, XMLExportable2<MeshTriangle, MeshTriangleImporter> {

        /**
         * Corners are references to MeshPoint objects of the same stage and may be null until they
         * are set.
         */
        private MeshPoint point1;
        private MeshPoint point2;
        private MeshPoint point3;

        public MeshTriangle(MeshPoint point1,
                            MeshPoint point2,
                            MeshPoint point3) {
            this.point1 = point1;
            this.point2 = point2;
            this.point3 = point3;
        }

        public MeshPoint getPoint1() {
            return point1;
        }

        public void setPoint1(MeshPoint point1) {
            // The project is flagged when the corner's nullness changes, or when both old and new
            // are non-null and not equal. For example, null to P flags it, and P to the same P
            // does not.
            if (this.point1==null&&point1!=null
                    || this.point1!=null&&point1==null
                    || this.point1!=null&&point1!=null&&!this.point1.equals(point1))
                Project.getProject().setAsModified(this);
            this.point1 = point1;
        }

        public MeshPoint getPoint2() {
            return point2;
        }

        public void setPoint2(MeshPoint point2) {
            if (this.point2==null&&point2!=null
                    || this.point2!=null&&point2==null
                    || this.point2!=null&&point2!=null&&!this.point2.equals(point2))
                Project.getProject().setAsModified(this);
            this.point2 = point2;
        }

        public MeshPoint getPoint3() {
            return point3;
        }

        public void setPoint3(MeshPoint point3) {
            if (this.point3==null&&point3!=null
                    || this.point3!=null&&point3==null
                    || this.point3!=null&&point3!=null&&!this.point3.equals(point3))
                Project.getProject().setAsModified(this);
            this.point3 = point3;
        }

        @Override
        public String getName() {
            return Resource.getLabel("triangle_maillage")+" "+(meshTriangles.indexOf(this)+1)+" "+ Resource.getLabel("de")+" "+ Stage.this.getName();
        }

        @Override
        public boolean isValid() {
            // All three corners must be set and be three distinct objects, compared by identity.
            return point1!=null&&point2!=null&&point3!=null
                    && point1!=point2&&point2!=point3&&point3!=point1;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<>();
            if (this.point1==null)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_1_noeud_null_erreur")));
            if (this.point2==null)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_2_noeud_null_erreur")));
            if (this.point3==null)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("point_3_noeud_null_erreur")));
            // Coinciding corners are reported only when non-null, so missing corners don't also
            // raise this error. Three identical corners produce a single checkpoint, because a set
            // holds one entry per check.
            if (point1==point2&&point1!=null
                    || point2==point3&&point2!=null
                    || point3==point1&&point3!=null)
                checkPoints.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("points_noeud_distincts_erreur")));
            return checkPoints;
        }

        public SmartElement getXMLForm(String name) {
            SmartElement smartElement = new SmartElement(name);
            // Each corner is saved as its index in meshPoints; the importer treats -1 as a missing
            // corner.
            smartElement.setAttribute2("point1", meshPoints.indexOf(point1));
            smartElement.setAttribute2("point2", meshPoints.indexOf(point2));
            smartElement.setAttribute2("point3", meshPoints.indexOf(point3));
            return smartElement;
        }
    }

    public static class MeshTriangleImporter implements XMLExportable2.XMLImporter2<MeshTriangle> {
        @Override
        public MeshTriangle readObjectFrom(SmartElement smartElement,
                                           ReferencesPackager referencesPackager)
                throws ReferenceNotFoundException,
                       Exception {
            Stage stage = (Stage)referencesPackager.getReference("stage");
            // An index of -1 stands for a missing point
            MeshPoint point1;
            // The attribute is read twice: once to test for -1 and once to resolve the index
            // through the stage.
            if ((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1") == -1)
                point1 = null;
            else
                point1 = stage.getMeshPoint((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point1"));
            MeshPoint point2;
            if ((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2") == -1)
                point2 = null;
            else
                point2 = stage.getMeshPoint((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point2"));
            MeshPoint point3;
            if ((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point3") == -1)
                point3 = null;
            else
                point3 = stage.getMeshPoint((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "point3"));
            // The triangle is built through the loaded stage so its name and indices refer to that
            // stage's lists.
            return stage.new MeshTriangle(point1, point2, point3);
        }
    }

    /**
     * The base of the per-stage overrides of a project object. The constructor is private, so only
     * classes nested in Stage can extend it. The self-referencing type parameter A lets
     * cloneAlterer return the concrete subclass.
     */
    public abstract class Alterer<A extends Alterer<A, B>, B extends Alterable> implements Checkable, XMLExportablePrototype2 {

        /**
         * The altered object is the project-level one; it is shared and not copied.
         */
        private final B alterable;

        private Alterer(B alterable) {
            this.alterable = alterable;
        }

        public B getAlterable() {
            return alterable;
        }

        /**
         * Makes an equivalent alterer bound to another stage, keeping the same alterable and
         * copying the override values.
         */
        abstract protected A cloneAlterer(Stage newEnclosingStage);

        @Override
        public String getName() {
            // Combines the altered object's name with the enclosing stage's name.
            return Resource.getLabel("alteration_de")+" "+this.alterable.getName()+" "+ Resource.getLabel("dans")+" "+Stage.this.getName();
        }
    }

    @Deprecated
    public class SoilLayerAlterer extends Alterer<SoilLayerAlterer, SoilLayer> implements XMLExportable2<SoilLayerAlterer, SoilLayerAltererImporter> {
        private double qs;
        private double limitPressure;
        private double horizontalModule;

        /**
         * Starts with the layer's current values, so the override makes no difference until a
         * setter changes it.
         */
        private SoilLayerAlterer(SoilLayer alteredSoilLayer) {
            super(alteredSoilLayer);
            this.qs = alteredSoilLayer.getQs();
            this.limitPressure = alteredSoilLayer.getLimitPressure();
            this.horizontalModule = alteredSoilLayer.getHorizontalModule();
        }

        private SoilLayerAlterer(SoilLayer alteredSoilLayer,
                                 double qs,
                                 double limitPressure,
                                 double horizontalModule) {
            super(alteredSoilLayer);
            this.qs = qs;
            this.limitPressure = limitPressure;
            this.horizontalModule = horizontalModule;
        }

        public double getQs() {
            return qs;
        }

        /**
         * Each setter flags the project only when its value changes.
         */
        public void setQs(double qs) {
            if (this.qs!=qs)
                Project.getProject().setAsModified(this);
            this.qs = qs;
        }

        public double getLimitPressure() {
            return limitPressure;
        }

        public void setLimitPressure(double limitPressure) {
            if (this.limitPressure!=limitPressure)
                Project.getProject().setAsModified(this);
            this.limitPressure = limitPressure;
        }

        public double getHorizontalModule() {
            return horizontalModule;
        }

        public void setHorizontalModule(double horizontalModule) {
            if (this.horizontalModule!=horizontalModule)
                Project.getProject().setAsModified(this);
            this.horizontalModule = horizontalModule;
        }

        @Override
        protected SoilLayerAlterer cloneAlterer(Stage newEnclosingStage) {
            // The copy is created as an inner object of the target stage and refers to the same
            // soil layer.
            return newEnclosingStage.new SoilLayerAlterer(this.getAlterable(),
                                                          this.qs,
                                                          this.limitPressure,
                                                          this.horizontalModule);
        }

        @Override
        public boolean isValid() {
            // Overrides are never invalid and raise no checkpoints.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        public SmartElement getXMLForm(String name) {
            SmartElement smartElement = new SmartElement(name);
            // alterableType tells soil layer overrides apart from strip overrides in the saved
            // data.
            smartElement.setAttribute2("alterableType", "SoilLayer");
            // The layer is saved by its index in the project's soil layers, and the importer
            // resolves that index through the project.
            smartElement.setAttribute2("alterable", Tools.indexOf(Project.getProject().getSoilLayers(), this.getAlterable()));
            smartElement.setAttribute2("qs", qs);
            smartElement.setAttribute2("limitPressure", limitPressure);
            smartElement.setAttribute2("horizontalModule", horizontalModule);
            return smartElement;
        }
    }

    @Deprecated
    public static class SoilLayerAltererImporter implements XMLExportable2.XMLImporter2<SoilLayerAlterer> {
        @Override
        public SoilLayerAlterer readObjectFrom(SmartElement smartElement,
                                               ReferencesPackager referencesPackager)
                throws ReferenceNotFoundException,
                       Exception {
            Stage stage = (Stage)referencesPackager.getReference("stage");
            // The constructor copies the layer's values first; the saved values then replace them.
            SoilLayerAlterer altererStage = stage.new SoilLayerAlterer(((Project)referencesPackager.getReference("project")).getSoilLayer((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            altererStage.qs = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "qs");
            altererStage.limitPressure = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "limitPressure");
            altererStage.horizontalModule = (java.lang.Double)smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "horizontalModule");
            return altererStage;
        }
    }

    @Deprecated
    public class StripAlterer extends Alterer<StripAlterer, Strip> implements XMLExportable2<StripAlterer, StripAltererImporter> {
        private Reinforcement.CalculationMode calculationMode;

        private StripAlterer(Strip alteredStrip) {
            super(alteredStrip);
            this.calculationMode = alteredStrip.getCalculationMode();
        }

        private StripAlterer(Strip alteredStrip,
                             Reinforcement.CalculationMode calculationMode) {
            super(alteredStrip);
            this.calculationMode = calculationMode;
        }

        public Reinforcement.CalculationMode getCalculationMode() {
            return calculationMode;
        }

        /**
         * Null is rejected before the change test, so a null value can never be stored through
         * this setter.
         */
        public void setCalculationMode(Reinforcement.CalculationMode calculationMode) {
            if (calculationMode==null)
                throw new IllegalArgumentException("Calculation mode must be not null");
            if (this.calculationMode!=calculationMode)
                Project.getProject().setAsModified(this);
            this.calculationMode = calculationMode;
        }

        @Override
        protected StripAlterer cloneAlterer(Stage newEnclosingStage) {
            // The copy keeps the same strip and the same calculation mode, bound to the target
            // stage.
            return newEnclosingStage.new StripAlterer(this.getAlterable(),
                                                      this.calculationMode);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        public SmartElement getXMLForm(String name) {
            SmartElement smartElement = new SmartElement(name);
            smartElement.setAttribute2("alterableType", "Strip");
            // The strip is saved by its index in the project's reinforcements list.
            smartElement.setAttribute2("alterable", Tools.indexOf(Project.getProject().getReinforcements(), this.getAlterable()));
            smartElement.setAttribute2("calculationMode", calculationMode);
            return smartElement;
        }
    }

    @Deprecated
    public static class StripAltererImporter implements XMLExportable2.XMLImporter2<StripAlterer> {
        @Override
        public StripAlterer readObjectFrom(SmartElement smartElement,
                                           ReferencesPackager referencesPackager)
                throws ReferenceNotFoundException,
                       Exception {
            Stage stage = (Stage)referencesPackager.getReference("stage");
            // The looked-up reinforcement is cast to Strip, so the saved index has to name a
            // strip.
            StripAlterer altererStage = stage.new StripAlterer((Strip)((Project)referencesPackager.getReference("project")).getReinforcement((Integer)smartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            // The saved mode replaces the one the constructor copied from the strip.
            altererStage.calculationMode = (Reinforcement.CalculationMode)smartElement.getAttributeValue2(Reinforcement.CalculationMode.class, "calculationMode");
            return altererStage;
        }
    }

}
