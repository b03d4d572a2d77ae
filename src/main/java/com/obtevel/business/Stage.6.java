/*
 * Holds one calculation stage of a project and rebuilds it from XML. A stage keeps its name and
 * situations, a hydraulic condition type, and lists of groundwater top, bottom and external
 * points. It also keeps mesh points and triangles, ru values per soil layer, a subdivision count,
 * optional envelope segments, per-object enable flags, polygon-to-soil-layer assignments, alterers
 * and comments. StageImporter registers the new Stage under "stage" before reading any children,
 * so the point importers can fetch it and build inner-class points bound to it. The groundwater
 * point classes draw themselves as zoom-scaled circles and check their x against the project's
 * horizontal bounds.
 */
package com.obtevel.business;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.print.Printable;
import com.tscommon.Common;
import com.tscommon.GUIFactory;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;
import com.tscommon.SmartList;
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
import java.awt.geom.Ellipse2D;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Comments, XML export through StageImporter and printing with StagePrintType are the three roles
 * a Stage takes on.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {

	/**
	 * Each constant overrides toString to return a label looked up through Resource, so the text
	 * shown to the user comes from the resource bundle and not from the constant name.
	 */
	public static enum HydraulicConditionType implements XMLEnumExportable<HydraulicConditionType> {
		NOTHING {
			@Override
			public String toString() {
				return Resource.getLabel("hydrau_cond_type_nothing");
			}
		},
		GROUNDWATER {
			@Override
			public String toString() {
				return Resource.getLabel("hydrau_cond_type_nappe");
			}
		},
		GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE {
			@Override
			public String toString() {
				return Resource.getLabel("hydrau_cond_type_given_data");
			}
		},
		INTERSTITIAL_PRESSURES_MESH {
			@Override
			public String toString() {
				return Resource.getLabel("hydrau_cond_type_interstitial_mesh");
			}
		};
	}

	/**
	 * DATA is the only print type a stage offers.
	 */
	public static enum StagePrintType {
		DATA;
	}

	private String name;
	/**
	 * Filled in the order the situation elements appear in the file.
	 */
	private final SmartList<Situation> situations;

	private HydraulicConditionType hydraulicConditionType;
	private final SmartList<GroundwaterPoint> groundwaterPoints;
	/**
	 * Unlike externalGroundwaterManuallyDefined, the importer reads this flag with no default
	 * value.
	 */
	private boolean groundwaterBottomDefined;
	private final SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;
	private boolean externalGroundwaterManuallyDefined;
	private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
	private final SmartList<MeshPoint> meshPoints;
	private final SmartList<MeshTriangle> meshTriangles;
	private boolean ruValueByLayer;
	/**
	 * Keyed by SoilLayer objects resolved from the project by index. A later entry for the same
	 * layer replaces an earlier one, because put overwrites.
	 */
	private final HashMap<SoilLayer, java.lang.Double> ruValues;
	private int calculationSubdivisionsCount;
	private boolean envelopeManuallyDefined;
	/**
	 * The importer fills this array only when an "envelope" child exists; otherwise it keeps
	 * whatever value the constructor left.
	 */
	private Segment[] envelopeSegments;
	/**
	 * These three maps hold one Boolean per project object, resolved from the integer indices
	 * stored in the file.
	 */
	private final HashMap<Polygon, Boolean> enabledPolygons;
	private final HashMap<Load, Boolean> enabledLoads;
	private final HashMap<Reinforcement, Boolean> enabledReinforcements;
	/**
	 * A polygon may map to null, which the importer uses when the file stores soil layer -1 for
	 * that polygon.
	 */
	private final HashMap<Polygon, SoilLayer> affectedSoilLayers;

	/**
	 * Holds alterers of several concrete types in file order; the wildcard types let one list take
	 * them all.
	 */
	private final SmartList<Alterer<?, ?>> alterers;

	private final SmartList<Comment> comments;

	public static class StageImporter implements XMLExportable2.XMLImporter2<Stage> {
		@Override
		public Stage readObjectFrom(SmartElement stageSmartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
			String stageName = (String) stageSmartElement.getAttributeValue2("name");
			// The integer "serial" attribute is passed as the constructor's second argument.
			int mainSituationSerial = (Integer) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "serial");
			Stage stage = new Stage(stageName, mainSituationSerial);
			// Registered before any child is read, because GroundwaterPointImporter and
			// GroundwaterBottomPointImporter fetch the stage under this key to create their
			// inner-class instances.
			referencesPackager.addReference("stage", stage);

			for (SmartElement situationSmartElement : stageSmartElement.getChildren2("situation")) {
				stage.situations.add(XMLUtils.readObjectFrom(Situation.class,  situationSmartElement, referencesPackager));
			}

			// Older files use the attribute name "hydraulicConditionsType"
			stage.hydraulicConditionType = (HydraulicConditionType) stageSmartElement.getAttributeValue2(HydraulicConditionType.class, "hydraulicConditionType", stageSmartElement.getAttributeValue2(HydraulicConditionType.class, "hydraulicConditionsType"));
			for (SmartElement groundwaterPointSmartElement : stageSmartElement.getChildren2("groundwaterPoint")) {
				stage.groundwaterPoints.add(XMLUtils.readObjectFrom(GroundwaterPoint.class, groundwaterPointSmartElement, referencesPackager));
			}
			stage.groundwaterBottomDefined = (Boolean) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "groundwaterBottomDefined");
			for (SmartElement groundwaterBottomPointSmartElement : stageSmartElement.getChildren2("groundwaterBottomPoint")) {
				stage.groundwaterBottomPoints.add(XMLUtils.readObjectFrom(GroundwaterBottomPoint.class, groundwaterBottomPointSmartElement, referencesPackager));
			}
			// The default false lets files without this attribute still load.
			stage.externalGroundwaterManuallyDefined = (Boolean) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "externalGroundwaterManuallyDefined", false);
			for (SmartElement externalGroundwaterPointSmartElement : stageSmartElement.getChildren2("externalGroundwaterPoint")) {
				stage.externalGroundwaterPoints.add(XMLUtils.readObjectFrom(ExternalGroundwaterPoint.class, externalGroundwaterPointSmartElement, referencesPackager));
			}
			for (SmartElement meshPointSmartElement : stageSmartElement.getChildren2("meshPoint")) {
				stage.meshPoints.add(XMLUtils.readObjectFrom(MeshPoint.class, meshPointSmartElement, referencesPackager));
			}
			for (SmartElement meshTriangleSmartElement : stageSmartElement.getChildren2("meshTriangle")) {
				stage.meshTriangles.add(XMLUtils.readObjectFrom(MeshTriangle.class, meshTriangleSmartElement, referencesPackager));
			}
			stage.ruValueByLayer = (Boolean) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "ruValueByLayer");
			// Every index-based lookup below goes through this project: soil layers, segments,
			// polygons, loads and reinforcements.
			Project project = (Project) referencesPackager.getReference("project");
			for (SmartElement ruValueSmartElement : stageSmartElement.getChildren2("ruValue")) {
				stage.ruValues.put(project.getSoilLayer((Integer) ruValueSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "soilLayer")), (java.lang.Double) ruValueSmartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "ruValue"));
			}

			stage.calculationSubdivisionsCount = (Integer) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "calculationSubdivisionsCount");
			// Files without this attribute load as false.
			stage.envelopeManuallyDefined = (Boolean) stageSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "envelopeManuallyDefined", false);
			if (stageSmartElement.childExists2("envelope")) {
				// Each child of "envelope" carries an "index" attribute naming a project segment,
				// and child order becomes segment order.
				SmartElement[] envelopeSegmentIndexSmartElements = stageSmartElement.getChild2("envelope").getChildren2();
				// The array is sized to the child count; for example, three index children give a
				// three-segment envelope.
				stage.envelopeSegments = new Segment[envelopeSegmentIndexSmartElements.length];
				for (int i = 0; i < stage.envelopeSegments.length; ++i) {
					stage.envelopeSegments[i] = project.getSegment((Integer) envelopeSegmentIndexSmartElements[i].getAttributeValue2(XMLExportablePrototype2.INTEGER, "index"));
				}
			}

			for (SmartElement enabledPolygonSmartElement : stageSmartElement.getChildren2("enabledPolygon")) {
				int polygon = (Integer) enabledPolygonSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "polygon");
				// A stored polygon index of -1 cannot be resolved, so the entry is skipped with a
				// warning instead of inserting a bad key.
				if (polygon > -1) {
					stage.enabledPolygons.put(project.getPolygon(polygon), (Boolean) enabledPolygonSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "enabled"));
				}
				else {
					Common.getLogger().warn("An enabled polygon entry was not restored from project file (polygon was -1)");
				}
			}

			for (SmartElement enabledLoadSmartElement : stageSmartElement.getChildren2("enabledLoad")) {
				// Unlike polygons, load indices are passed to the project with no -1 check.
				stage.enabledLoads.put(project.getLoad((Integer) enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "load")), (Boolean) enabledLoadSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "enabled"));
			}

			for (SmartElement enabledReinforcementSmartElement : stageSmartElement.getChildren2("enabledReinforcement")) {
				stage.enabledReinforcements.put(project.getReinforcement((Integer) enabledReinforcementSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "reinforcement")), (Boolean) enabledReinforcementSmartElement.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "enabled"));
			}

			for (SmartElement affectedSoilLayerSmartElement : stageSmartElement.getChildren2("affectedSoilLayer")) {
				int polygon = (Integer) affectedSoilLayerSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "polygon");
				int soilLayer = (Integer) affectedSoilLayerSmartElement.getAttributeValue2(XMLExportablePrototype2.INTEGER, "soilLayer");
				// There are three cases. Both indices at 0 or above store the resolved pair. A
				// valid polygon with soil layer -1 stores an explicit null layer. Any other
				// combination, such as polygon -1, is logged and dropped.
				if (polygon > -1 && soilLayer > -1) {
					stage.affectedSoilLayers.put(project.getPolygon(polygon), project.getSoilLayer(soilLayer));
				}
				else if (polygon > -1 && soilLayer == -1) {
					stage.affectedSoilLayers.put(project.getPolygon(polygon), null);
				}
				else {
					Common.getLogger().warn("An affected soil layer entry was not restored from project file (polygon was -1)");
				}
			}

			for (SmartElement altererSmartElement : stageSmartElement.getChildren2("alterer")) {
				// Dispatches on the "alterableType" string to one of six alterer classes. The
				// string is read again for each comparison.
				if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("SoilLayer")) {
					stage.alterers.add(XMLUtils.readObjectFrom(SoilLayerAlterer.class, altererSmartElement, referencesPackager));
				}
				else if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("Strip")) {
					stage.alterers.add(XMLUtils.readObjectFrom(StripAlterer.class, altererSmartElement, referencesPackager));
				}
				else if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("Nail")) {
					stage.alterers.add(XMLUtils.readObjectFrom(NailAlterer.class, altererSmartElement, referencesPackager));
				}
				else if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("Anchor")) {
					stage.alterers.add(XMLUtils.readObjectFrom(AnchorAlterer.class, altererSmartElement, referencesPackager));
				}
				else if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("DistributedLoad")) {
					stage.alterers.add(XMLUtils.readObjectFrom(DistributedLoadAlterer.class, altererSmartElement, referencesPackager));
				}
				else if (((String) altererSmartElement.getAttributeValue2("alterableType")).equals("LinearLoad")) {
					stage.alterers.add(XMLUtils.readObjectFrom(LinearLoadAlterer.class, altererSmartElement, referencesPackager));
				}
				else {
					// An unknown type is logged and skipped, so the rest of the stage still loads.
					Common.getLogger().warn("Unknown type of alterable found (" + altererSmartElement.getAttributeValue2("alterableType") + ")");
				}
			}

			// Registered just before the comments are read, so the Comment importer can look the
			// stage up under this key.
			referencesPackager.addReference("commentable", stage);
			for (SmartElement commentSmartElement : stageSmartElement.getChildren2("comment")) {
				stage.comments.add(XMLUtils.readObjectFrom(Comment.class, commentSmartElement, referencesPackager));
			}

			return stage;
		}
	}

	/**
	 * This is an inner, non-static class, so every instance is tied to an enclosing Stage, whose
	 * list and name feed getName. It adds an angle to the inherited coordinates.
	 */
	public class GroundwaterPoint extends AbstractPoint implements XMLExportable2<GroundwaterPoint, GroundwaterPointImporter> {
	    private double angle;

	    public GroundwaterPoint() {
	        super();
	        // A point created without arguments starts at angle 0. The importer then assigns x, y
	        // and angle directly.
	        this.angle = 0;
	    }

	    public GroundwaterPoint(double x, double y, double angle) {
	        super(x, y);
	        this.angle = angle;
	    }

        public double getAngle() {
            return angle;
        }

        public void setAngle(double angle) {
            // The project is flagged as modified only when the value actually changes. The
            // assignment still runs either way.
            if (this.angle != angle) {
                Project.getProject().setAsModified(this);
            }
            this.angle = angle;
        }

		@Override
		public String getName() {
			// The position shown is 1-based. For example, the third point in the list of a stage
			// gives "… 3 … <stage name>". A point that is not in the list gets 0, since indexOf
			// returns -1.
			return Resource.getLabel("point_nappe") + " " + (Stage.this.groundwaterPoints.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + Stage.this.getName();
		}

	    @Override
	    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
	        double zoomFactor = graphicalRules.getZoomFactor();

	        boolean selected = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;
	        if (selected) {
	        	g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 3f, 2.4f }, 0f, true, graphicalRules));
	        	g2d.setColor(Color.RED);
	            g2d.draw(new Ellipse2D.Double(x - 6 / zoomFactor, -y - 6 / zoomFactor, 12 / zoomFactor, 12 / zoomFactor));
	        	// The stroke is reset so the inner circle is drawn solid rather than dashed.
	        	g2d.setStroke(new AdaptiveStroke(graphicalRules));
	            g2d.draw(new Ellipse2D.Double(x - 3 / zoomFactor, -y - 3 / zoomFactor, 6 / zoomFactor, 6 / zoomFactor));
	        }
	        else {
	        	g2d.setStroke(new AdaptiveStroke(graphicalRules));
	            g2d.setColor(Color.BLUE);
	            g2d.draw(new Ellipse2D.Double(x - 3 / zoomFactor, -y - 3 / zoomFactor, 6 / zoomFactor, 6 / zoomFactor));
	        }
	    }

	    @Override
	    public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
	        return new GraphicalBounds(true);
	    }

	    @Override
	    public Shape getSelectionBounds(GraphicalRules graphicalRules) {
	        // The hit area is a circle of radius snap step divided by zoom, centred on (x, y). For
	        // example, a step of 0.5 at zoom 2 gives radius 0.25 and width 0.5.
	        double zoomFactor = graphicalRules.getZoomFactor();
	        double snapToGeometryStep = Project.getProject().getSnapToGeometryStep();
	        return new Ellipse2D.Double(x - snapToGeometryStep / zoomFactor, y - snapToGeometryStep / zoomFactor, 2 * snapToGeometryStep / zoomFactor, 2 * snapToGeometryStep / zoomFactor);
	    }

	    @Override
	    public String getPrettyString() {
	        String xString;
	        try {
	            xString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(x);
	        }
	        catch (ParseException e) {
	            xString = "#";
	        }

	        String yString;
	        try {
	            yString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(y);
	        }
	        catch (ParseException e) {
	            yString = "#";
	        }

	        return "(x=" + xString + " y=" + yString + ")";
	    }

	    @Override
	    public boolean isValid() {
	        // Only x is tested, against the project's inclusive range [xMin, xMax]; y plays no
	        // part.
	        return !(x < Project.getProject().getXMin() || x > Project.getProject().getXMax());
	    }

	    @Override
	    public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
			// LinkedHashSet permet de conserver l'ordre de définition
	        LinkedHashSet<Checkable.CheckPoint> checkPointList = new LinkedHashSet<Checkable.CheckPoint>();

	        if (x < Project.getProject().getXMin()) {
	            checkPointList.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_toit_nappe_phreatique_inferieur_xmin_erreur")));
	        }
	        if (x > Project.getProject().getXMax()) {
	            checkPointList.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_toit_nappe_phreatique_superieur_xmax_erreur")));
	        }

	        return checkPointList;
	    }

	    /**
	     * The attribute names here must match the ones GroundwaterPointImporter reads back.
	     */
	    public SmartElement getXMLForm(String rootNodeName) {
	        SmartElement smartElement = new SmartElement(rootNodeName);
	        smartElement.setAttribute2("x", java.lang.Double.valueOf(x));
	        smartElement.setAttribute2("y", java.lang.Double.valueOf(y));
	        smartElement.setAttribute2("angle", java.lang.Double.valueOf(angle));
	        return smartElement;
	    }
	}

    /**
     * This is static, so it needs the enclosing Stage from the packager, registered under "stage"
     * by StageImporter before the groundwater children are read.
     */
    public static class GroundwaterPointImporter implements XMLExportable2.XMLImporter2<GroundwaterPoint> {
        @Override
        public GroundwaterPoint readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
        	// The qualified new binds the point to that stage, so getName resolves against the
        	// right list.
        	GroundwaterPoint groundwaterPoint = stage.new GroundwaterPoint();
            groundwaterPoint.x = (java.lang.Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
            groundwaterPoint.y = (java.lang.Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
            groundwaterPoint.angle = (java.lang.Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "angle");
            return groundwaterPoint;
        }
    }

    /**
     * Same role as GroundwaterPoint but for the lower groundwater boundary, with no angle. It is
     * likewise bound to an enclosing Stage.
     */
    public class GroundwaterBottomPoint extends AbstractPoint implements XMLExportable2<GroundwaterBottomPoint, GroundwaterBottomPointImporter> {

        /**
         * Coordinates are left to AbstractPoint's no-argument constructor, and the importer
         * assigns them afterwards.
         */
        public GroundwaterBottomPoint() {
        	// Vide
        }

        public GroundwaterBottomPoint(double x, double y) {
            super(x, y);
        }

    	@Override
    	public String getName() {
    		// Uses the 1-based index in groundwaterBottomPoints, with 0 when the point is not in
    		// that list.
    		return Resource.getLabel("point_bas_nappe") + " " + (Stage.this.groundwaterBottomPoints.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + Stage.this.getName();
    	}

		@Override
        public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
            double zoomFactor = graphicalRules.getZoomFactor();

            boolean selected = graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE, null) == this;
            if (selected) {
            	g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 3f, 2.4f }, 0f, true, graphicalRules));
                g2d.setColor(Color.RED);
                g2d.draw(new Ellipse2D.Double(x - 6 / zoomFactor, -y - 6 / zoomFactor, 12 / zoomFactor, 12 / zoomFactor));
            	g2d.setStroke(new AdaptiveStroke(graphicalRules));
                g2d.draw(new Ellipse2D.Double(x - 3 / zoomFactor, -y - 3 / zoomFactor, 6 / zoomFactor, 6 / zoomFactor));
            }
            else {
            	g2d.setStroke(new AdaptiveStroke(graphicalRules));
                g2d.setColor(Color.BLUE);
                g2d.draw(new Ellipse2D.Double(x - 3 / zoomFactor, -y - 3 / zoomFactor, 6 / zoomFactor, 6 / zoomFactor));
            }
        }

        @Override
        public GraphicalBounds getGraphicalBounds(GraphicalRules graphicalRules) {
            return new GraphicalBounds(true);
        }

        @Override
        public Shape getSelectionBounds(GraphicalRules graphicalRules) {
            // The hit circle's radius is the snap step divided by zoom, as for top points.
            double zoomFactor = graphicalRules.getZoomFactor();
            double snapToGeometryStep = Project.getProject().getSnapToGeometryStep();
            return new Ellipse2D.Double(x - snapToGeometryStep / zoomFactor, y - snapToGeometryStep / zoomFactor, 2 * snapToGeometryStep / zoomFactor, 2 * snapToGeometryStep / zoomFactor);
        }

        @Override
        public String getPrettyString() {
            String xString;
            try {
                xString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(x);
            }
            catch (ParseException e) {
                xString = "#";
            }

            String yString;
            try {
                yString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(y);
            }
            catch (ParseException e) {
                yString = "#";
            }

            return "(x=" + xString + " y=" + yString + ")";
        }

        @Override
        public boolean isValid() {
            // Valid when x lies within the project's inclusive x range; y is not checked.
            return !(x < Project.getProject().getXMin() || x > Project.getProject().getXMax());
        }

    	@Override
    	public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
    		// LinkedHashSet permet de conserver l'ordre de définition
    		LinkedHashSet<Checkable.CheckPoint> checkPointList = new LinkedHashSet<Checkable.CheckPoint>();

    		if (x < Project.getProject().getXMin()) {
    			checkPointList.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_fond_nappe_phreatique_inferieur_xmin_erreur")));
    		}
    		if (x > Project.getProject().getXMax()) {
    			checkPointList.add(new Checkable.CheckPoint(this, Checkable.CheckPointGravity.ERROR, Resource.getLabel("x_fond_nappe_phreatique_superieur_xmax_erreur")));
    		}

    		return checkPointList;
    	}

        /**
         * Writes only x and y, which are exactly what GroundwaterBottomPointImporter reads.
         */
        public SmartElement getXMLForm(String rootNodeName) {
            SmartElement smartElement = new SmartElement(rootNodeName);
            smartElement.setAttribute2("x", java.lang.Double.valueOf(x));
            smartElement.setAttribute2("y", java.lang.Double.valueOf(y));
            return smartElement;
        }
    }

    /**
     * Relies on the "stage" reference being registered before bottom points are read, as
     * StageImporter does.
     */
    public static class GroundwaterBottomPointImporter implements XMLExportable2.XMLImporter2<GroundwaterBottomPoint> {

        @Override
        public GroundwaterBottomPoint readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
        	GroundwaterBottomPoint groundwaterBottomPoint = stage.new GroundwaterBottomPoint();
            groundwaterBottomPoint.x = (java.lang.Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "x");
            groundwaterBottomPoint.y = (java.lang.Double) smartElement.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "y");
            return groundwaterBottomPoint;
        }
    }
}
