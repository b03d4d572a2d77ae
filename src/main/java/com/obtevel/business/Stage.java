/*
 * Holds the state of one stage of a project: an ordered list of situations, the hydraulic
 * condition type, the groundwater, groundwater-bottom and external groundwater point lists, a
 * pressure mesh, ru values, envelope segments, and per-stage enable flags for the project's
 * polygons, loads and reinforcements, plus its own polygon-to-soil-layer assignment, alterers and
 * comments. There are three constructors: a private one that starts everything empty, one that
 * seeds the flags and layer assignment from a Project, and a cloning one that copies another
 * stage. Every mutator rejects null arguments, edits its list or field, and then reports the
 * change through Project.getProject().setAsModified. Situation edits pass null to that call, while
 * the other edits shown pass this stage. The switch methods only swap two neighbouring entries of
 * a list.
 */
package com.obtevel.business;

import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import java.util.HashMap;
import java.util.Map;
import com.tscommon.Tools;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.tscommon.Common;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Hatching;
import com.tscommon.SecureArea;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import com.obtevel.business.soilaction.Strip;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import java.util.LinkedHashSet;
import java.util.Set;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.print.block.Block;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.block.TextBlock;
import com.obtevel.gui.print.block.TitleBlock;
import com.obtevel.gui.print.page.Page;
import com.obtevel.gui.print.printitem.DataPrintItem;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.tablemodel.ExternalGroundwaterTableModel;
import com.obtevel.gui.tablemodel.GroundwaterBottomTableModel;
import com.obtevel.gui.tablemodel.GroundwaterTableModel;
import com.obtevel.gui.tablemodel.RuTableModel;
import com.obtevel.gui.tablemodel.SegmentOfStageTableModel;
import com.obtevel.gui.tablemodel.SlopeEnvelopeTableModel;
import com.tscommon.xml.SmartElement;
import com.tscommon.GUIFactory;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml2.XMLUtils;
import java.text.ParseException;
import java.util.AbstractMap;

/**
 * A stage is commentable, exports to XML through StageImporter, and can be printed with the single
 * StagePrintType.DATA layout.
 */
/*
 * Holds the per-stage data of a project: external groundwater points, mesh points and triangles,
 * Ru values per soil layer, envelope segments, per-polygon, per-load and per-reinforcement enabled
 * flags, polygon-to-layer assignments, and alterers bound to alterable objects. Mutators check
 * their arguments, change the field or collection, and report the change through
 * Project.getProject().setAsModified(this), in most cases only when the stored state really
 * differs. The synchronize methods bring the maps back in line with the project's current loads,
 * reinforcements and soil layers, or with a polygon replacement descriptor. All of this relies on
 * the Project singleton being available whenever a mutator or synchronize method runs.
 */
/**
 * Stage data that can carry a comment, be exported to and imported from XML through StageImporter,
 * and be printed with the single DATA print type.
 */
/*
 * Holds one calculation stage of the shared project: its situations, the chosen hydraulic
 * condition with the point lists and pore-pressure mesh it uses, ru values, on/off maps for
 * polygons, loads and reinforcements, per-stage alterers and comments. cloneStage builds a full
 * copy whose inner points, alterers and comments are bound to the new stage, while keys such as
 * layers, polygons, loads and segments stay shared with the original. paint first draws what the
 * hydraulic condition type asks for, then any manually defined external groundwater, then the
 * current situation, and comments last so they lie on top. The comment methods edit the list and
 * report changes through Project.getProject().setAsModified.
 */
/**
 * Drawable, printable and exportable stage; many members read project-wide data through
 * Project.getProject(), so a project must be loaded before they are called.
 */
/*
 * Decides whether a stage's geometric and hydraulic data allow its situations to be analysed, and
 * reports every problem found. isValid stops at the first failing test, while
 * getCheckPointsToCheck runs the same tests and turns each failure into an ERROR or INFO check
 * point, so a rule changed in one must be changed in the other. The polygon tests compare the
 * project's polygons with the soil region under the project's slope envelope for this stage.
 * Groundwater, groundwater-bottom and external groundwater point lists are checked for their
 * count, for covering the site width and for abscissae that never decrease.
 */
/**
 * A stage describes a set of geometric conditions (the limit envelope and related features, hydraulic conditions,
 * reinforcements) shared by its situations.
 */
/*
 * Models one calculation stage of the project. It records which project polygons, loads and
 * reinforcements are enabled, which soil layer each polygon gets, and the stage's groundwater,
 * mesh, Ru, subdivision and envelope settings, plus its alterations, comments and situations.
 * getXMLForm writes all of this into one element. References to project-wide objects are stored as
 * their positions in the lists of the Project returned by Project.getProject(), so those lists
 * must keep their order for the positions to stay meaningful. getPrintItem turns the same state
 * into a sequence of text, title and table blocks, tracking a running height against the limit
 * 945, and hands them to Page for layout.
 */
/**
 * Is commentable, exportable to XML through StageImporter, and printable for the variants listed
 * in StagePrintType.
 */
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
/**
 * Comments, XML export through StageImporter and printing with StagePrintType are the three roles
 * a Stage takes on.
 */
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
/**
 * A stage is commentable, XML exportable and printable. It owns three final lists that are never
 * reassigned, so inner elements can rely on them for indexing.
 */
/*
 * Stage carries a name and, as inner classes, alterers that hold stage-specific values for a nail,
 * an anchor, a distributed load or a linear load from the project. Each alterer is bound to its
 * enclosing Stage, takes its starting values either from the altered object or from explicit
 * arguments, and marks the project as modified whenever a setter really changes a value. For XML
 * export, an alterer writes a type tag, the altered object's index in the project's reinforcement
 * or load list, and its own values. The matching static importer rebuilds the alterer from that
 * index, using the "stage" and "project" references held by the ReferencesPackager. The file also
 * defines an enum of hydraulic condition types with localized labels, a descriptor of polygon
 * replacements, and the print type used by Printable.
 */
/**
 * Every alterer is an inner class, so it cannot exist without a Stage instance; inside an alterer,
 * Stage.this is the stage whose name ends the alterer's label.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {

    /**
     * The base of the per-stage overrides of a project object. The constructor is private, so only
     * classes nested in Stage can extend it. The self-referencing type parameter A lets
     * cloneAlterer return the concrete subclass.
     */
    public abstract class Alterer<A extends Alterer<A, B>, B extends Alterable> implements Checkable, XMLExportablePrototype2 {

        /**
         * Holds the altered object itself, not a copy; export does not write this object but only
         * its position in a project list.
         */
        private final B alterable;
            
        /**
         * Private, so only classes declared inside Stage can extend Alterer. As a non-static inner
         * class, every instance is bound to the Stage that created it, and getName reads that
         * stage through Stage.this.
         */
        private Alterer(B alterable)
        {
            this.alterable = alterable;
        }

		/**
		 * Identity of this object is what isAltered, getAlterer and unalter compare against.
		 */
		public B getAlterable() {
			return alterable;
		}
        
        /**
         * Implementations build a new alterer with the same values through newEnclosingStage.new,
         * so the copy belongs to the other stage but still points to the same altered object.
         */
        protected abstract A cloneAlterer(Stage newEnclosingStage);
        
        @Override
        public String getName()
        {
            // Joins four parts with single spaces: a label, the altered object's name, a second
            // label, then the owning stage's name. For example, an alterable named Layer 2 in a
            // stage named Stage 1 yields the first label, Layer 2, the second label, Stage 1.
            return Resource.getLabel("alteration_de") + " " +alterable.getName() + " " + Resource.getLabel("dans") + " " + Stage.this.getName();
        }
}

	/**
	 * Describe the expected hydraulic conditions.
	 */
	public enum HydraulicConditionType implements XMLEnumExportable<HydraulicConditionType>
	{
		/**
		 * No groundwater, no given hydraulic conditions along failure surfaces.
		 */
		NOTHING
		{
			// Each constant's display text comes from a Resource label key, so its shown name
			// changes with the loaded labels.
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_nothing" );
			}
		},
		/**
		 * A groundwater is defined.
		 */
		GROUNDWATER
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_nappe" );
			}
		},
		/**
		 * Given hydraulic conditions along failure surfaces (no groundwater).
		 */
		GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_given_data" );
			}
		},
		/**
		 * Interstitial pressures given by a mesh.
		 */
		INTERSTITIAL_PRESSURES_MESH
		{
			public String toString()
			{
				return Resource.getLabel( "hydrau_cond_type_interstitial_mesh" );
			}
		};
	}
    
    public enum StagePrintType
    {
        /**
         * Only print variant; getPrintItem never reads its argument, so every call produces the
         * same layout.
         */
        DATA;
    }

    /**
     * Read by Alterer.getName through Stage.this.getName(), so renaming the stage changes every
     * one of its alterers' labels.
     */
    private String name;

  /**
   * Fixed at construction; the cloning constructor takes a new serial from its caller instead of
   * copying the source's.
   */
  private final int serial;

  /**
   * Order matters here: entries are inserted at explicit indices and reordered only by swapping
   * neighbours in switchSituations.
   */
  private final SmartList<Situation> situations;

	/**
	 * Selects which hydraulic branch of the validation runs; in isValid, NOTHING and
	 * GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE add no test at all.
	 */
	private HydraulicConditionType hydraulicConditionType;

	/**
	 * Ordered groundwater profile; when the type is GROUNDWATER it needs at least two points, its
	 * first X at the project's XMin and its last at XMax (within 0.001), and no decrease in X.
	 */
	final private SmartList<GroundwaterPoint> groundwaterPoints;

	/**
	 * Only when this is true, and the type is GROUNDWATER, are groundwaterBottomPoints checked,
	 * under the same rules as groundwaterPoints.
	 */
	private boolean groundwaterBottomDefined;
    /**points de  definition de la nappe en fond*/
    private final SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;
	/**
	 * When false, the external groundwater area is derived from groundwaterPoints, and only under
	 * GROUNDWATER; when true, it is drawn from externalGroundwaterPoints whatever the hydraulic
	 * condition type.
	 */
	private boolean externalGroundwaterManuallyDefined;
    /**
     * Written to XML whatever the manual flag says, but getPrintItem shows these points only when
     * externalGroundwaterManuallyDefined is true.
     */
    private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
    /**
     * Triangles save indices into this list, so reordering or removing mesh points changes which
     * points saved triangles refer to.
     */
    private final SmartList<MeshPoint> meshPoints;
	/**
	 * Triangles refer to MeshPoint objects by identity, which is why cloneStage has to remap them
	 * to the cloned points.
	 */
	private final SmartList<MeshTriangle> meshTriangles;
    
    /**---Ru---*/
    
    /**Ru par couche*/
    private boolean ruValueByLayer;
	/**
	 * Keyed by SoilLayer objects resolved from the project by index. A later entry for the same
	 * layer replaces an earlier one, because put overwrites.
	 */
	private final HashMap<SoilLayer, java.lang.Double> ruValues;
  /**
   * Starts at 5 in every constructor except the cloning one, which copies the source's count.
   */
  private int calculationSubdivisionsCount;

	/**
	 * When true, a missing slope envelope is tolerated and envelopeSegments are checked by
	 * ManualEnvelope.isValidEnvelope instead.
	 */
	private boolean envelopeManuallyDefined;
	/**
	 * cloneStage reads its length, so it must be non-null before a clone is made; the segments
	 * themselves are shared, not copied.
	 */
	private Segment[] envelopeSegments;
  /**
   * Null after every constructor, including the cloning one, which never carries over the source's
   * current situation.
   */
  private Situation currentSituation;
  
  /**
   * These four maps are keyed by objects owned by the project. A stage keeps its own values for
   * them, so it can enable or reassign project objects without changing other stages.
   */
  private final HashMap<Polygon, java.lang.Boolean> enabledPolygons;

	/**
	 * Enabled loads
	 */
	private final HashMap<Load, Boolean> enabledLoads;

	/**
	 * Tells, for each reinforcement, whether it is enabled in this stage; isThereBandsEnabled only
	 * reads the entries present, so a reinforcement with no entry counts as disabled.
	 */
	final private HashMap<Reinforcement, Boolean> enabledReinforcements;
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

    /**---REPERES-----------------------*/
    
    private final SmartList<Comment> comments;

  /**
   * Leaves every map and list empty, including the enable maps that the project constructor fills
   * in, and sets the same defaults as the other constructors.
   */
  private Stage(String name, int serial) {
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
    this.serial = serial;
    this.situations = new SmartList<Situation>();
    this.hydraulicConditionType = HydraulicConditionType.NOTHING;
    this.groundwaterPoints = new SmartList<GroundwaterPoint>();
    this.groundwaterBottomDefined = false;
    this.groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint>();
    this.externalGroundwaterManuallyDefined = false;
    this.externalGroundwaterPoints = new SmartList<ExternalGroundwaterPoint>();
    this.meshPoints = new SmartList<MeshPoint>();
    this.meshTriangles = new SmartList<MeshTriangle>();
    this.ruValueByLayer = false;
    this.ruValues = new HashMap<SoilLayer, java.lang.Double>();
    this.calculationSubdivisionsCount = 5;
    this.envelopeManuallyDefined = false;
    this.envelopeSegments = new Segment[0];
    this.currentSituation = null;
    this.enabledPolygons = new HashMap<Polygon, java.lang.Boolean>();
    this.enabledLoads = new HashMap<Load, java.lang.Boolean>();
    this.enabledReinforcements = new HashMap<Reinforcement, java.lang.Boolean>();
    this.affectedSoilLayers = new HashMap<Polygon, SoilLayer>();
    this.alterers = new SmartList<Alterer<?, ?>>();
    this.comments = new SmartList<Comment>();
  }

  /**
   * Takes a snapshot of the project when it is called: every existing polygon is enabled, every
   * load and reinforcement is disabled, and the polygon-to-layer assignments are copied. Objects
   * added to the project later get no entry here.
   */
  public Stage(String name, int serial, Project project) {
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
    this.serial = serial;
    this.situations = new SmartList<Situation>();
    this.hydraulicConditionType = HydraulicConditionType.NOTHING;
    this.groundwaterPoints = new SmartList<GroundwaterPoint>();
    this.groundwaterBottomDefined = false;
    this.groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint>();
    this.externalGroundwaterManuallyDefined = false;
    this.externalGroundwaterPoints = new SmartList<ExternalGroundwaterPoint>();
    this.meshPoints = new SmartList<MeshPoint>();
    this.meshTriangles = new SmartList<MeshTriangle>();
    this.ruValueByLayer = false;
    this.ruValues = new HashMap<SoilLayer, java.lang.Double>();
    this.calculationSubdivisionsCount = 5;
    this.envelopeManuallyDefined = false;
    this.envelopeSegments = new Segment[0];
    this.currentSituation = null;
    this.enabledPolygons = new HashMap<Polygon, java.lang.Boolean>();
    // Polygons start enabled (true), while loads and reinforcements below start disabled (false).
    for (Polygon polygon : project.getPolygons()) {
      this.enabledPolygons.put(polygon, true);
    }
    this.enabledLoads = new HashMap<Load, java.lang.Boolean>();
    for (Load load : project.getLoads()) {
      this.enabledLoads.put(load, false);
    }
    this.enabledReinforcements = new HashMap<Reinforcement, java.lang.Boolean>();
    for (Reinforcement reinforcement : project.getReinforcements()) {
      this.enabledReinforcements.put(reinforcement, false);
    }
    this.affectedSoilLayers = new HashMap<Polygon, SoilLayer>();
    for (Map.Entry<Polygon, SoilLayer> entry : project.getAffectedSoilLayersEntries()) {
      this.affectedSoilLayers.put(entry.getKey(), entry.getValue());
    }
    this.alterers = new SmartList<Alterer<?, ?>>();
    this.comments = new SmartList<Comment>();
  }
  
  /**
   * Cloning constructor
   */
  public Stage(String name, int serial, Stage stage) {
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
    this.serial = serial;
    this.situations = new SmartList<Situation>();
    // Situations are not copied: the clone starts with an empty situation list even though the
    // hydraulic settings are copied.
    this.hydraulicConditionType = stage.getHydraulicConditionType();
    this.groundwaterPoints = new SmartList<GroundwaterPoint>();
    // Each point is rebuilt from its coordinates, so moving a point in the clone does not move the
    // source's point.
    for (GroundwaterPoint groundwaterPoint : stage.getGroundwaterPoints()) {
      this.groundwaterPoints.add(new GroundwaterPoint(groundwaterPoint.getX(), groundwaterPoint.getY(), groundwaterPoint.getAngle()));
    }
    this.groundwaterBottomDefined = stage.isGroundwaterBottomDefined();
    this.groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint>();
    for (GroundwaterBottomPoint groundwaterBottomPoint : stage.getGroundwaterBottomPoints()) {
      this.groundwaterBottomPoints.add(new GroundwaterBottomPoint(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY()));
    }
    this.externalGroundwaterManuallyDefined = stage.isExternalGroundwaterManuallyDefined();
    this.externalGroundwaterPoints = new SmartList<ExternalGroundwaterPoint>();
    for (ExternalGroundwaterPoint externalGroundwaterPoint : stage.getExternalGroundwaterPoints()) {
      this.externalGroundwaterPoints.add(new ExternalGroundwaterPoint(externalGroundwaterPoint.getX(), externalGroundwaterPoint.getY()));
    }
    this.meshPoints = new SmartList<MeshPoint>();
    // Maps each source mesh point to its copy so the triangles copied below reference the clone's
    // own points rather than the source's. For example, a triangle over source points P1, P2, P3
    // becomes a triangle over the new copies of P1, P2 and P3.
    HashMap<MeshPoint, MeshPoint> meshPointsLookupTable = new HashMap<MeshPoint, MeshPoint>();
    for (MeshPoint meshPoint : stage.getMeshPoints()) {
      MeshPoint newMeshPoint = new MeshPoint(meshPoint.getX(), meshPoint.getY(), meshPoint.getPressure());
      meshPointsLookupTable.put(meshPoint, newMeshPoint);
      this.meshPoints.add(newMeshPoint);
    }
    this.meshTriangles = new SmartList<MeshTriangle>();
    for (MeshTriangle meshTriangle : stage.getMeshTriangles()) {
      this.meshTriangles.add(new MeshTriangle(meshPointsLookupTable.get(meshTriangle.getPoint1()),
          meshPointsLookupTable.get(meshTriangle.getPoint2()), meshPointsLookupTable.get(meshTriangle.getPoint3())));
    }
    this.ruValueByLayer = stage.isRuValueByLayer();
    this.ruValues = new HashMap<SoilLayer, java.lang.Double>();
    // The SoilLayer keys stay shared with the source. Only the Double values are boxed again.
    for (Map.Entry<SoilLayer, java.lang.Double> ruValue : stage.getRuValuesHashMap().entrySet()) {
      this.ruValues.put(ruValue.getKey(), new java.lang.Double(ruValue.getValue()));
    }
    this.calculationSubdivisionsCount = stage.getCalculationSubdivisionsCount();
    // Reads the private field of the other stage directly. Access is allowed because both objects
    // are of the same class.
    this.envelopeManuallyDefined = stage.envelopeManuallyDefined;
    // The array is new, but each Segment in it is the same object as in the source stage.
    this.envelopeSegments = new Segment[stage.envelopeSegments.length];
    for (int i=0;i<this.envelopeSegments.length;i++) {
      this.envelopeSegments[i] = stage.envelopeSegments[i];
    }
    this.currentSituation = null;
    this.enabledPolygons = new HashMap<Polygon, java.lang.Boolean>();
    // Keys are the same project objects as in the source, so both stages stay tied to the same
    // polygons, loads and reinforcements. Each stage still holds its own flag values.
    for (Map.Entry<Polygon, java.lang.Boolean> enabledPolygon : stage.getEnabledPolygonsHashMap().entrySet()) {
      this.enabledPolygons.put(enabledPolygon.getKey(), new java.lang.Boolean(enabledPolygon.getValue()));
    }
    this.enabledLoads = new HashMap<Load, java.lang.Boolean>();
    for (Map.Entry<Load, java.lang.Boolean> enabledLoad : stage.getEnabledLoadsHashMap().entrySet()) {
      this.enabledLoads.put(enabledLoad.getKey(), new java.lang.Boolean(enabledLoad.getValue()));
    }
    this.enabledReinforcements = new HashMap<Reinforcement, java.lang.Boolean>();
    for (Map.Entry<Reinforcement, java.lang.Boolean> enabledReinforcement : stage.getEnabledReinforcementsHashMap().entrySet()) {
      this.enabledReinforcements.put(enabledReinforcement.getKey(), new java.lang.Boolean(enabledReinforcement.getValue()));
    }
    this.affectedSoilLayers = new HashMap<Polygon, SoilLayer>();
    for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : stage.getAffectedSoilLayersHashMap().entrySet()) {
      this.affectedSoilLayers.put(affectedSoilLayer.getKey(), affectedSoilLayer.getValue());
    }
    this.alterers = new SmartList<Alterer<?, ?>>();
    for (Alterer<?, ?> alterer : stage.getAlterers()) {
      // Each alterer is rebuilt by its own subclass against this new stage, so its getName and
      // Stage.this refer to the clone.
      this.alterers.add(alterer.cloneAlterer(this));
    }
    this.comments = new SmartList<Comment>();
    for (Comment comment : stage.getComments()) {
      // Comments are likewise cloned against the new stage rather than shared with the source.
      this.comments.add(comment.cloneComment(this));
    }
  }

  @Override
  public String getName() {
    return this.name;
  }
  
  /**
   * Because every constructor rejects a null name, this.name is never null and the equals call
   * below cannot fail on it.
   */
  public void setName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    // Only an actual change of name marks the project as modified. Setting the same name again
    // leaves the project unmarked.
    if (!this.name.equals(name)) {
      Project.getProject().setAsModified(this);
    }
    this.name = name;
  }
  
  public int getSerial() {
    return this.serial;
  }
  
  public Situation getSituation(int index) {
    return this.situations.get(index);
  }
  
  public Situation[] getSituations() {
    return this.situations.toArray(new Situation[this.situations.size()]);
  }
  
  public int getSituationCount() {
    return this.situations.size();
  }
  
  public void addSituation(Situation situation) {
    // Appends by inserting at index size(), so both overloads share the same null check and
    // modification call.
    addSituation(situation, this.situations.size());
  }
  
  public void addSituation(Situation situation, int index) {
    if (situation == null) {
      throw new IllegalArgumentException("Situation must be not null");
    }
    // The index follows List.add(int, E) semantics: 0 inserts first and size() appends.
    this.situations.add(index, situation);
    Project.getProject().setAsModified(null);
  }
  
  /**
   * Swaps two neighbouring situations. Example with [A,B,C] and switchSituations(B,C): the indices
   * are 1 and 2, remove(2) takes C and leaves [A,B], and add(1,C) gives [A,C,B]. With the
   * arguments reversed, switchSituations(C,B): the indices are 2 and 1, remove(1) takes B and
   * leaves [A,C], and add(2,B) again gives [A,C,B].
   */
  public void switchSituations(Situation situation1, Situation situation2) {
    if (situation1 == null) {
      throw new IllegalArgumentException("Situation 1 must be not null");
    }
    if (situation2 == null) {
      throw new IllegalArgumentException("Situation 2 must be not null");
    }
    if (!this.situations.contains(situation1)) {
      throw new IllegalArgumentException("Situation 1 is not contained by this stage");
    }
    if (!this.situations.contains(situation2)) {
      throw new IllegalArgumentException("Situation 2 is not contained by this stage");
    }
    int situation1Index = this.situations.indexOf(situation1);
    int situation2Index = this.situations.indexOf(situation2);
    // Passing the same situation twice gives equal indices and fails this test, so it throws
    // instead of doing nothing.
    if ((situation1Index+1 != situation2Index) && (situation1Index != situation2Index+1)) {
      throw new IllegalArgumentException("Situation 1 and situation 2 are not contiguous");
    }
    // The remove runs before the insert, and this shifts indices. The single-step swap gives the
    // right result only because the two entries are neighbours.
    this.situations.add(situation1Index, this.situations.remove(situation2Index));
    Project.getProject().setAsModified(null);
  }

  /**
   * Marks the project as modified without checking anything, unlike the object-based overload
   * below.
   */
  public void removeSituation(int index) {
    this.situations.remove(index);
    Project.getProject().setAsModified(null);
  }

  public void removeSituation(Situation situation) {
    if (situation == null) {
      throw new IllegalArgumentException("Situation must be not null");
    }
    // The project is marked only when the situation was actually in the list.
    if (this.situations.remove(situation)) {
      Project.getProject().setAsModified(null);
    }
  }

  public void removeSituations() {
    // The emptiness check comes before clear so that clearing an already empty list does not mark
    // the project.
    if (!this.situations.isEmpty()) {
      Project.getProject().setAsModified(null);
    }
    this.situations.clear();
  }

  public HydraulicConditionType getHydraulicConditionType() {
    return this.hydraulicConditionType;
  }

  public void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType) {
    if (hydraulicConditionType == null) {
      throw new IllegalArgumentException("Hydraulic condition type must be not null");
    }
    // Enum constants are unique, so comparing by identity is enough to detect a real change.
    if (this.hydraulicConditionType != hydraulicConditionType) {
      Project.getProject().setAsModified(this);
    }
    this.hydraulicConditionType = hydraulicConditionType;
  }

  public GroundwaterPoint getGroundwaterPoint(int index) {
    return this.groundwaterPoints.get(index);
  }

  public GroundwaterPoint[] getGroundwaterPoints() {
    return this.groundwaterPoints.toArray(new GroundwaterPoint[this.groundwaterPoints.size()]);
  }

  public int getGroundwaterPointCount() {
    return this.groundwaterPoints.size();
  }

  public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
    // Appends at the end through the indexed overload, like addSituation.
    addGroundwaterPoint(groundwaterPoint, this.groundwaterPoints.size());
  }

  public void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int index) {
    if (groundwaterPoint == null) {
      throw new IllegalArgumentException("Groundwater point must be not null");
    }
    this.groundwaterPoints.add(index, groundwaterPoint);
    Project.getProject().setAsModified(this);
  }

  /**
   * The same neighbour swap as switchSituations, applied to the groundwater point order. Two
   * points that are not neighbours, or the same point given twice, are rejected.
   */
  public void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2) {
    if (groundwaterPoint1 == null) {
      throw new IllegalArgumentException("Groundwater point 1 must be not null");
    }
    if (groundwaterPoint2 == null) {
      throw new IllegalArgumentException("Groundwater point 2 must be not null");
    }
    if (!this.groundwaterPoints.contains(groundwaterPoint1)) {
      throw new IllegalArgumentException("Groundwater point 1 is not contained by this stage");
    }
    if (!this.groundwaterPoints.contains(groundwaterPoint2)) {
      throw new IllegalArgumentException("Groundwater point 2 is not contained by this stage");
    }
    int groundwaterPoint1Index = this.groundwaterPoints.indexOf(groundwaterPoint1);
    int groundwaterPoint2Index = this.groundwaterPoints.indexOf(groundwaterPoint2);
    if ((groundwaterPoint1Index+1 != groundwaterPoint2Index) && (groundwaterPoint1Index != groundwaterPoint2Index+1)) {
      throw new IllegalArgumentException("Groundwater point 1 and groundwater point 2 are not contiguous");
    }
    // Removing and re-inserting at the first index swaps the two points whichever of them comes
    // first in the list.
    this.groundwaterPoints.add(groundwaterPoint1Index, this.groundwaterPoints.remove(groundwaterPoint2Index));
    Project.getProject().setAsModified(this);
  }

  public void removeGroundwaterPoint(int index) {
    this.groundwaterPoints.remove(index);
    Project.getProject().setAsModified(this);
  }

  public void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
    if (groundwaterPoint == null) {
      throw new IllegalArgumentException("Groundwater point must be not null");
    }
    // Only a point that was actually removed marks the project.
    if (this.groundwaterPoints.remove(groundwaterPoint)) {
      Project.getProject().setAsModified(this);
    }
  }

  public void removeGroundwaterPoints() {
    // Clearing an empty list leaves the project unmarked.
    if (!this.groundwaterPoints.isEmpty()) {
      Project.getProject().setAsModified(this);
    }
    this.groundwaterPoints.clear();
  }

  public boolean isGroundwaterBottomDefined() {
    return this.groundwaterBottomDefined;
  }

  /**
   * Changes only the flag. The bottom points already stored stay in the list whichever way the
   * flag is set.
   */
  public void setGroundwaterBottomDefined(boolean groundwaterBottomDefined) {
    if (this.groundwaterBottomDefined != groundwaterBottomDefined) {
      Project.getProject().setAsModified(this);
    }
    this.groundwaterBottomDefined = groundwaterBottomDefined;
  }

  public GroundwaterBottomPoint getGroundwaterBottomPoint(int index) {
    return this.groundwaterBottomPoints.get(index);
  }

  public GroundwaterBottomPoint[] getGroundwaterBottomPoints() {
    return this.groundwaterBottomPoints.toArray(new GroundwaterBottomPoint[this.groundwaterBottomPoints.size()]);
  }

  public int getGroundwaterBottomPointCount() {
    return this.groundwaterBottomPoints.size();
  }

  public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
    // Appends at the end through the indexed overload.
    addGroundwaterBottomPoint(groundwaterBottomPoint, this.groundwaterBottomPoints.size());
  }

  public void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int index) {
    if (groundwaterBottomPoint == null) {
      throw new IllegalArgumentException("Groundwater bottom point must be not null");
    }
    this.groundwaterBottomPoints.add(index, groundwaterBottomPoint);
    Project.getProject().setAsModified(this);
  }

  /**
   * The same neighbour swap for bottom points, with the same checks for null, membership and
   * adjacency.
   */
  public void switchGroundwaterBottomPoints(GroundwaterBottomPoint groundwaterBottomPoint1, GroundwaterBottomPoint groundwaterBottomPoint2) {
    if (groundwaterBottomPoint1 == null) {
      throw new IllegalArgumentException("Groundwater bottom point 1 must be not null");
    }
    if (groundwaterBottomPoint2 == null) {
      throw new IllegalArgumentException("Groundwater bottom point 2 must be not null");
    }
    if (!this.groundwaterBottomPoints.contains(groundwaterBottomPoint1)) {
      throw new IllegalArgumentException("Groundwater bottom point 1 is not contained by this stage");
    }
    if (!this.groundwaterBottomPoints.contains(groundwaterBottomPoint2)) {
      throw new IllegalArgumentException("Groundwater bottom point 2 is not contained by this stage");
    }
    int groundwaterBottomPoint1Index = this.groundwaterBottomPoints.indexOf(groundwaterBottomPoint1);
    int groundwaterBottomPoint2Index = this.groundwaterBottomPoints.indexOf(groundwaterBottomPoint2);
    if ((groundwaterBottomPoint1Index+1 != groundwaterBottomPoint2Index) && (groundwaterBottomPoint1Index != groundwaterBottomPoint2Index+1)) {
      throw new IllegalArgumentException("Groundwater bottom point 1 and groundwater bottom point 2 are not contiguous");
    }
    // Correct only because the two points are neighbours, as checked above.
    this.groundwaterBottomPoints.add(groundwaterBottomPoint1Index, this.groundwaterBottomPoints.remove(groundwaterBottomPoint2Index));
    Project.getProject().setAsModified(this);
  }

  public void removeGroundwaterBottomPoint(int index) {
    this.groundwaterBottomPoints.remove(index);
    Project.getProject().setAsModified(this);
  }

  public void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint) {
    if (groundwaterBottomPoint == null) {
      throw new IllegalArgumentException("Groundwater bottom point must be not null");
    }
    // The project is marked only when the point was present.
    if (this.groundwaterBottomPoints.remove(groundwaterBottomPoint)) {
      Project.getProject().setAsModified(this);
    }
  }

  public void removeGroundwaterBottomPoints() {
    // The check before clear keeps an empty clear from marking the project.
    if (!this.groundwaterBottomPoints.isEmpty()) {
      Project.getProject().setAsModified(this);
    }
    this.groundwaterBottomPoints.clear();
  }
  
  public boolean isExternalGroundwaterManuallyDefined() {
    return this.externalGroundwaterManuallyDefined;
  }
  
  /**
   * Toggles whether the user-entered external points apply. The stored external points are not
   * added or removed here.
   */
  public void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined) {
    if (this.externalGroundwaterManuallyDefined != externalGroundwaterManuallyDefined) {
      Project.getProject().setAsModified(this);
    }
    this.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
  }

  public ExternalGroundwaterPoint getExternalGroundwaterPoint(int index) {
    return this.externalGroundwaterPoints.get(index);
  }

  public ExternalGroundwaterPoint[] getExternalGroundwaterPoints() {
    return this.externalGroundwaterPoints.toArray(new ExternalGroundwaterPoint[this.externalGroundwaterPoints.size()]);
  }

  public int getExternalGroundwaterPointCount() {
    return this.externalGroundwaterPoints.size();
  }
  
  public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
    // Appends at the end by passing the current size as the index.
    addExternalGroundwaterPoint(externalGroundwaterPoint, this.externalGroundwaterPoints.size());
  }

  public void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint, int index) {
    if (externalGroundwaterPoint == null) {
      throw new IllegalArgumentException("External groundwater point must be not null");
    }
    // The insertion index follows List.add(int, E) rules, so any value from 0 to size() is a valid
    // position.
    this.externalGroundwaterPoints.add(index, externalGroundwaterPoint);
    Project.getProject().setAsModified(this);
  }

	/**
	 * Switch two contiguous external groundwater points
	 * 
	 * @param externalGroundwaterPoint1
	 *            First external groundwater point
	 * @param externalGroundwaterPoint2
	 *            Second external groundwater point
	 */
	public void switchExternalGroundwaterPoints(ExternalGroundwaterPoint externalGroundwaterPoint1,
			ExternalGroundwaterPoint externalGroundwaterPoint2) {
		if (externalGroundwaterPoint1 == null) {
			throw new IllegalArgumentException("External groundwater point 1 must be not null");
		}
		if (externalGroundwaterPoint2 == null) {
			throw new IllegalArgumentException("External groundwater point 2 must be not null");
		}
		// Both points must already belong to this stage, because the swap below works on their
		// positions in the list.
		if (!externalGroundwaterPoints.contains(externalGroundwaterPoint1)) {
			throw new IllegalArgumentException(
					"External groundwater point 1 is not contained by this stage");
		}
		if (!externalGroundwaterPoints.contains(externalGroundwaterPoint2)) {
			throw new IllegalArgumentException(
					"External groundwater point 2 is not contained by this stage");
		}
		int externalGroundwaterPoint1Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint1);
		int externalGroundwaterPoint2Index = externalGroundwaterPoints.indexOf(externalGroundwaterPoint2);
		// Accepts the two points in either order, so indexes 2 and 3 or 3 and 2 both pass, while 2
		// and 4 are rejected.
		if (externalGroundwaterPoint1Index + 1 != externalGroundwaterPoint2Index
				&& externalGroundwaterPoint1Index != externalGroundwaterPoint2Index + 1) {
			throw new IllegalArgumentException(
					"External groundwater point 1 and external groundwater point 2 are not contiguous");
		}
		// Removes the second point and inserts it at the first point's index, which swaps the two
		// neighbours in both orders: with [A,B,C], p1=B(1), p2=C(2) removes C and inserts it at 1,
		// giving [A,C,B]; with p1=C(2), p2=B(1) it removes B, leaving [A,C], and inserts it at 2,
		// again giving [A,C,B].
		externalGroundwaterPoints.add(externalGroundwaterPoint1Index,
				externalGroundwaterPoints.remove(externalGroundwaterPoint2Index));
		Project.getProject().setAsModified(this);
	}

	/**
	 * Marks the project modified without checking that anything was removed; an invalid index is
	 * left to the list's own remove.
	 */
	public void removeExternalGroundwaterPoint(int index) {
		externalGroundwaterPoints.remove(index);
		Project.getProject().setAsModified(this);
	}

	public void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
		if (externalGroundwaterPoint == null) {
			throw new IllegalArgumentException("External groundwater point must be not null");
		}
		// Marks the project modified only when the point was really in the list.
		if (externalGroundwaterPoints.remove(externalGroundwaterPoint)) {
			Project.getProject().setAsModified(this);
		}
	}

	public void removeExternalGroundwaterPoints() {
		// The emptiness test must run before clear, otherwise it could never see a change.
		if (!externalGroundwaterPoints.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		externalGroundwaterPoints.clear();
	}

	public MeshPoint[] getMeshPoints() {
		// Returns a fresh array sized to the list, so callers can change it without changing the
		// stage.
		return meshPoints.toArray(new MeshPoint[meshPoints.size()]);
	}

	public MeshPoint getMeshPoint(int index) {
		return meshPoints.get(index);
	}

	public int getMeshPointsCount() {
		return meshPoints.size();
	}

	public void addMeshPoint() {
		// Appends a new default mesh point; the flag is set only if the list reports that it
		// accepted the point.
		if (meshPoints.add(new MeshPoint())) {
			Project.getProject().setAsModified(this);
		}
	}

	public void addMeshPoint(MeshPoint meshPoint) {
		if (meshPoint == null) {
			throw new IllegalArgumentException("Mesh point must be not null");
		}
		if (meshPoints.add(meshPoint)) {
			Project.getProject().setAsModified(this);
		}
	}

	public void removeMeshPoint(int index) {
		meshPoints.remove(index);
		Project.getProject().setAsModified(this);
	}

	public void removeMeshPoints() {
		// Checked before clear, as in removeExternalGroundwaterPoints, so clearing an empty mesh
		// does not mark the project modified.
		if (!meshPoints.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		meshPoints.clear();
	}

	public MeshTriangle[] getMeshTriangles() {
		return meshTriangles.toArray(new MeshTriangle[meshTriangles.size()]);
	}

	public MeshTriangle getMeshTriangle(int index) {
		return meshTriangles.get(index);
	}

	public int getMeshTrianglesCount() {
		return meshTriangles.size();
	}

	public void addMeshTriangle(MeshTriangle meshTriangle) {
		if (meshTriangle == null) {
			throw new IllegalArgumentException("Mesh triangle must be not null");
		}
		if (meshTriangles.add(meshTriangle)) {
			Project.getProject().setAsModified(this);
		}
	}

	public void removeMeshTriangle(int index) {
		meshTriangles.remove(index);
		Project.getProject().setAsModified(this);
	}

	public void removeMeshTriangles() {
		if (!meshTriangles.isEmpty()) {
			Project.getProject().setAsModified(this);
		}
		meshTriangles.clear();
	}

	public void setMeshPointsAndTriangles(MeshPoint[] meshPoints, MeshTriangle[] meshTriangles) {
		if (meshPoints == null) {
			throw new IllegalArgumentException("Mesh points must be not null");
		}
		if (meshTriangles == null) {
			throw new IllegalArgumentException("Mesh triangles must be not null");
		}
		// Both arrays are fully checked before anything is cleared, so a single null element
		// leaves the current mesh untouched instead of half replaced.
		for (MeshPoint meshPoint : meshPoints) {
			if (meshPoint == null) {
				throw new IllegalArgumentException("Mesh point must be not null");
			}
		}
		for (MeshTriangle meshTriangle : meshTriangles) {
			if (meshTriangle == null) {
				throw new IllegalArgumentException("Mesh triangle must be not null");
			}
		}
		// Replaces the points and triangles together and marks the project modified even if the
		// new content matches the old.
		this.meshPoints.clear();
		for (MeshPoint meshPoint : meshPoints) {
			this.meshPoints.add(meshPoint);
		}
		this.meshTriangles.clear();
		for (MeshTriangle meshTriangle : meshTriangles) {
			this.meshTriangles.add(meshTriangle);
		}
		Project.getProject().setAsModified(this);
	}

	public boolean isRuValueByLayer() {
		return ruValueByLayer;
	}

	public void setRuValueByLayer(boolean ruValueByLayer) {
		if (this.ruValueByLayer != ruValueByLayer) {
			Project.getProject().setAsModified(this);
		}
		this.ruValueByLayer = ruValueByLayer;
	}

	/**
	 * A null layer and a layer with no stored value both give NaN, so callers must test with
	 * Double.isNaN rather than compare with a number.
	 */
	public double getRuValueForLayer(SoilLayer soilLayer) {
		if (soilLayer == null) {
			return java.lang.Double.NaN;
		}
		java.lang.Double ruValue = ruValues.get(soilLayer);
		if (ruValue != null) {
			return ruValue;
		}
		return java.lang.Double.NaN;
	}

	private HashMap<SoilLayer, java.lang.Double> getRuValuesHashMap() {
		// Returns the live map itself, not a copy.
		return ruValues;
	}

	public void setRuValueForLayer(SoilLayer soilLayer, double ruValue) {
		if (soilLayer == null) {
			throw new IllegalArgumentException("Soil layer must be not null");
		}
		// Setting a layer that has no entry yet always counts as a change, even when the value
		// given is the same one getRuValueForLayer would report; otherwise only a different value
		// does.
		if (ruValues.get(soilLayer) == null) {
			Project.getProject().setAsModified(this);
		} else if (ruValues.get(soilLayer).doubleValue() != ruValue) {
			Project.getProject().setAsModified(this);
		}
		ruValues.put(soilLayer, new java.lang.Double(ruValue));
	}

	public int getCalculationSubdivisionsCount() {
		return calculationSubdivisionsCount;
	}

	public void setCalculationSubdivisionsCount(int calculationSubdivisionsCount) {
		// Only a real change of the count marks the project modified.
		if (this.calculationSubdivisionsCount != calculationSubdivisionsCount) {
			Project.getProject().setAsModified(this);
		}
		this.calculationSubdivisionsCount = calculationSubdivisionsCount;
	}

	public boolean isEnvelopeManuallyDefined() {
		return envelopeManuallyDefined;
	}

	public void setEnvelopeManuallyDefined(boolean envelopeManuallyDefined) {
		if (this.envelopeManuallyDefined != envelopeManuallyDefined) {
			Project.getProject().setAsModified(this);
		}
		this.envelopeManuallyDefined = envelopeManuallyDefined;
	}

	public Segment[] getEnvelopeSegments() {
		return envelopeSegments;
	}

	public void setEnvelopeSegments(Segment[] envelopeSegments) {
		if (envelopeSegments == null) {
			throw new IllegalArgumentException("Array of envelope segments must be not null");
		}
		// A different length is a change; with equal lengths the elements are compared by
		// identity, so an array of equal but distinct segments still counts as a change.
		boolean modifying = this.envelopeSegments.length != envelopeSegments.length;
		if (!modifying) {
			for (int i = 0; i < this.envelopeSegments.length; i++) {
				if (this.envelopeSegments[i] != envelopeSegments[i]) {
					modifying = true;
					break;
				}
			}
		}
		if (modifying) {
			Project.getProject().setAsModified(this);
		}
		// Keeps the caller's array itself, so later changes to that array reach the stage without
		// marking the project modified.
		this.envelopeSegments = envelopeSegments;
	}

	public Situation getCurrentSituation() {
		return currentSituation;
	}

	public void setCurrentSituation(Situation currentSituation) {
		// Unlike the other setters this does not mark the project modified.
		this.currentSituation = currentSituation;
	}

	public boolean isPolygonEnabled(Polygon polygon) {
		// A polygon with no entry reads as disabled; note that the synchronize methods instead
		// treat a missing flag as enabled.
		Boolean enabled = enabledPolygons.get(polygon);
		if (enabled != null) {
			return enabled;
		}
		return false;
	}

	private HashMap<Polygon, Boolean> getEnabledPolygonsHashMap() {
		return enabledPolygons;
	}

	public void setPolygonEnabled(Polygon polygon, boolean enabled) {
		if (polygon == null) {
			throw new IllegalArgumentException("Polygon must be not null");
		}
		// Same rule as setRuValueForLayer: the first value stored for a polygon always marks the
		// project modified.
		if (enabledPolygons.get(polygon) == null) {
			Project.getProject().setAsModified(this);
		} else if (enabledPolygons.get(polygon).booleanValue() != enabled) {
			Project.getProject().setAsModified(this);
		}
		enabledPolygons.put(polygon, new Boolean(enabled));
	}

	public boolean isLoadEnabled(Load load) {
		// Loads absent from the map read as disabled until synchronizeLoads adds them as enabled.
		Boolean enabled = enabledLoads.get(load);
		if (enabled != null) {
			return enabled;
		}
		return false;
	}

	private HashMap<Load, Boolean> getEnabledLoadsHashMap() {
		return enabledLoads;
	}

	public void setLoadEnabled(Load load, boolean enabled) {
		if (load == null) {
			throw new IllegalArgumentException("Load must be not null");
		}
		// First assignment, or a change of the stored flag, marks the project modified.
		if (enabledLoads.get(load) == null) {
			Project.getProject().setAsModified(this);
		} else if (enabledLoads.get(load).booleanValue() != enabled) {
			Project.getProject().setAsModified(this);
		}
		enabledLoads.put(load, new Boolean(enabled));
	}

	public boolean isReinforcementEnabled(Reinforcement reinforcement) {
		// Reinforcements absent from the map read as disabled until synchronizeReinforcements adds
		// them as enabled.
		Boolean enabled = enabledReinforcements.get(reinforcement);
		if (enabled != null) {
			return enabled;
		}
		return false;
	}

	private HashMap<Reinforcement, Boolean> getEnabledReinforcementsHashMap() {
		return enabledReinforcements;
	}

	public void setReinforcementEnabled(Reinforcement reinforcement, boolean enabled) {
		if (reinforcement == null) {
			throw new IllegalArgumentException("Reinforcement must be not null");
		}
		if (enabledReinforcements.get(reinforcement) == null) {
			Project.getProject().setAsModified(this);
		} else if (enabledReinforcements.get(reinforcement).booleanValue() != enabled) {
			Project.getProject().setAsModified(this);
		}
		enabledReinforcements.put(reinforcement, new Boolean(enabled));
	}

	private HashMap<Polygon, SoilLayer> getAffectedSoilLayersHashMap() {
		return affectedSoilLayers;
	}

	public SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon) {
		// Gives null both when the polygon has no entry and when its entry holds null, as set by
		// synchronizeSoilLayers for removed layers.
		return affectedSoilLayers.get(polygon);
	}

	public void setAffectedSoilLayerForPolygon(Polygon polygon, SoilLayer soilLayer) {
		if (polygon == null) {
			throw new IllegalArgumentException("Polygon must be not null");
		}
		// Compared by identity; storing null for a polygon with no entry adds the entry without
		// marking the project modified, since get also returns null there.
		if (affectedSoilLayers.get(polygon) != soilLayer) {
			Project.getProject().setAsModified(this);
		}
		affectedSoilLayers.put(polygon, soilLayer);
	}

	public boolean isAltered(Alterable alterable) {
		if (alterable == null) {
			return false;
		}
		for (Alterer<?, ?> alterer : alterers) {
			// Matches by identity, not equals, so only the exact alterable instance counts.
			if (alterer.getAlterable() == alterable) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <A extends Alterer<A, B>, B extends Alterable> A getAlterer(B alterable, Class<A> clazz) {
		if (alterable == null) {
			throw new IllegalArgumentException("Alterable must be not null");
		}
		// The class argument is only checked for null; the search is by alterable identity and the
		// result is cast to A without using clazz.
		if (clazz == null) { throw new IllegalArgumentException("Alterer class must be not null"); }
		for (Alterer<?, ?> alterer : alterers) {
			if (alterer.getAlterable() == alterable) { return (A) alterer; }
		}
		return null;
	}

	private Alterer<?, ?>[] getAlterers() {
		// Gives a copy as an array, sized to the list.
		return alterers.toArray(new Alterer[alterers.size()]);
	}

	public void addAlterer(Alterer<?, ?> alterer) {
		if (alterer == null) {
			throw new IllegalArgumentException("Alterer must be not null");
		}
		// No check for an existing alterer on the same alterable; isAltered, getAlterer and
		// unalter all stop at the first match, so a later one for the same alterable is not
		// reached by them.
		if (alterers.add(alterer)) {
			Project.getProject().setAsModified(this);
		}
	}

	public void unalter(Alterable alterable) {
		if (alterable == null) {
			throw new IllegalArgumentException("Alterable must be not null");
		}
		// Removes only the first alterer bound to the alterable, and returns right after removing
		// it so the loop never continues over the changed list.
		for (Alterer<?, ?> alterer : alterers) {
			if (alterer.getAlterable() == alterable) {
				if (alterers.remove(alterer)) {
					Project.getProject().setAsModified(this);
				}
				return;
			}
		}
	}

	/**
	 * Synchronize polygons
	 * 
	 * @param polygonReplacementDescriptor
	 *            Polygon replacement descriptor
	 */
	@SuppressWarnings("unchecked")
	public synchronized void synchronizePolygons(
			PolygonReplacementDescriptor polygonReplacementDescriptor) {
		// Check
		if (polygonReplacementDescriptor == null) {
			throw new IllegalArgumentException("Polygon replacements descriptor must be not null");
		}
		// Build ancestors
		HashMap<Polygon, SmartList<Polygon>> ancestors = new HashMap<Polygon, SmartList<Polygon>>();
		// Entries with a key and exactly one replacement are merges: several old polygons becoming
		// one new polygon. They are grouped by that new polygon; for example P1→[N] and P2→[N]
		// give N→[P1,P2].
		for (Map.Entry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacementDescriptor
				.getPolygonReplacements()) {
			if (polygonReplacement.getKey() != null && polygonReplacement.getValue().size() == 1) {
				if (ancestors.containsKey(polygonReplacement.getValue().get(0))) {
					ancestors.get(polygonReplacement.getValue().get(0)).add(
							polygonReplacement.getKey());
				} else {
					SmartList<Polygon> ancestorsList = new SmartList<Polygon>();
					ancestorsList.add(polygonReplacement.getKey());
					ancestors.put(polygonReplacement.getValue().get(0), ancestorsList);
				}
			}
		}
		// Update data according polygon replacements
		for (Map.Entry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacementDescriptor
				.getPolygonReplacements()) {
			// A null key means the listed polygons are new: they get no soil layer and start
			// enabled.
			if (polygonReplacement.getKey() == null) {
				for (Polygon polygon : polygonReplacement.getValue()) {
					affectedSoilLayers.put(polygon, null);
					enabledPolygons.put(polygon, true);
				}
				Project.getProject().setAsModified(this);
			} else if (polygonReplacement.getValue().isEmpty()) {
				// An empty replacement list means the polygon is gone, so its layer and flag are
				// dropped.
				affectedSoilLayers.remove(polygonReplacement.getKey());
				enabledPolygons.remove(polygonReplacement.getKey());
				Project.getProject().setAsModified(this);
			} else if (polygonReplacement.getValue().size() >= 2) {
				// A split: each piece takes the old polygon's layer and flag, with a missing flag
				// counting as enabled, and then the old entries are removed.
				for (Polygon newPolygon : polygonReplacement.getValue()) {
					affectedSoilLayers.put(newPolygon, affectedSoilLayers.get(polygonReplacement
							.getKey()));
					Boolean value = enabledPolygons.get(polygonReplacement.getKey());
					enabledPolygons.put(newPolygon, value == null ? true : value.booleanValue());
				}
				affectedSoilLayers.remove(polygonReplacement.getKey());
				enabledPolygons.remove(polygonReplacement.getKey());
				Project.getProject().setAsModified(this);
			}
		}
		// Loop on ancestors
		for (Map.Entry<Polygon, SmartList<Polygon>> ancestorsEntry : ancestors.entrySet()) {
			// Find polygon with biggest surface
			Polygon masterPolygon = ancestorsEntry.getValue().get(0);
			// The old polygon with the largest surface gives its data to the merged one; with
			// surfaces 10 for P1 and 20 for P2, P2 wins, and on a tie the first in the list is
			// kept because the test is strict.
			double maxSurface = masterPolygon.getSurface();
			for (int i = 1; i < ancestorsEntry.getValue().size(); i++) {
				Polygon currentPolygon = ancestorsEntry.getValue().get(i);
				double currentSurface = currentPolygon.getSurface();
				if (currentSurface > maxSurface) {
					maxSurface = currentSurface;
					masterPolygon = currentPolygon;
				}
			}
			// Transmist data from master polygon
			affectedSoilLayers.put(ancestorsEntry.getKey(), affectedSoilLayers.get(masterPolygon));
			// As with splits, a missing flag on the chosen polygon becomes enabled.
			Boolean value = enabledPolygons.get(masterPolygon);
			enabledPolygons.put(ancestorsEntry.getKey(), value == null ? true : value
					.booleanValue());
			// Remove data for previous polygons
			for (Polygon removedPolygon : ancestorsEntry.getValue()) {
				// Drops every old polygon's entries after its data has been passed on.
				affectedSoilLayers.remove(removedPolygon);
				enabledPolygons.remove(removedPolygon);
			}
		}
	}

	/**
	 * Synchronize loads
	 */
	@SuppressWarnings("unchecked")
	public synchronized void synchronizeLoads() {
		// The entry set is copied to an array first so that entries can be removed from the map
		// inside the loop without a concurrent modification failure.
		Load[] loads = Project.getProject().getLoads();
		for (Map.Entry<Load, Boolean> enabledLoad : enabledLoads.entrySet().toArray(
				new Map.Entry[enabledLoads.size()])) {
			// Flags for loads the project no longer has are dropped.
			if (!Tools.contains(loads, enabledLoad.getKey())) {
				enabledLoads.remove(enabledLoad.getKey());
				Project.getProject().setAsModified(this);
			}
		}
		for (Load load : loads) {
			if (!enabledLoads.containsKey(load)) {
				// Loads new to the project start enabled in this stage.
				enabledLoads.put(load, true);
				Project.getProject().setAsModified(this);
			}
		}
	}

	/**
	 * Synchronize reinforcements
	 */
	@SuppressWarnings("unchecked")
	public synchronized void synchronizeReinforcements() {
		// Same reconciliation as synchronizeLoads: vanished reinforcements lose their flag and new
		// ones start enabled, iterating over an array copy so removal is allowed.
		Reinforcement[] reinforcements = Project.getProject().getReinforcements();
		for (Map.Entry<Reinforcement, Boolean> enabledReinforcement : enabledReinforcements.entrySet()
				.toArray(new Map.Entry[enabledReinforcements.size()])) {
			if (!Tools.contains(reinforcements, enabledReinforcement.getKey())) {
				enabledReinforcements.remove(enabledReinforcement.getKey());
				Project.getProject().setAsModified(this);
			}
		}
		for (Reinforcement reinforcement : reinforcements) {
			if (!enabledReinforcements.containsKey(reinforcement)) {
				enabledReinforcements.put(reinforcement, true);
				Project.getProject().setAsModified(this);
			}
		}
	}

	/**
	 * Synchronize soil layers
	 */
	@SuppressWarnings("unchecked")
	public synchronized void synchronizeSoilLayers() {
		// Polygons whose layer is no longer in the project keep their entry but with a null layer,
		// instead of losing it.
		SoilLayer[] soilLayers = Project.getProject().getSoilLayers();
		for (Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet().toArray(
				new Map.Entry[affectedSoilLayers.size()])) {
			if (!Tools.contains(soilLayers, affectedSoilLayer.getValue())) {
				affectedSoilLayers.put(affectedSoilLayer.getKey(), null);
				Project.getProject().setAsModified(this);
			}
		}
		// Ru values of vanished layers are removed and every new layer gets 0.0, so after this
		// each project layer has a Ru value.
		for (Map.Entry<SoilLayer, java.lang.Double> ruValue : ruValues.entrySet().toArray(
				new Map.Entry[ruValues.size()])) {
			if (!Tools.contains(soilLayers, ruValue.getKey())) {
				ruValues.remove(ruValue.getKey());
				Project.getProject().setAsModified(this);
			}
		}
		for (SoilLayer soilLayer : soilLayers) {
			if (!ruValues.containsKey(soilLayer)) {
				ruValues.put(soilLayer, 0.0);
				Project.getProject().setAsModified(this);
			}
		}
		// Each situation of the stage then reconciles its own soil layer data.
		for (Situation situation : situations) {
			situation.synchronizeSoilLayers();
		}
	}

	/**
	 * The clone is named from the "phase" label plus the project's stage count plus one, so a
	 * project with 3 stages yields a name ending in 4, and it gets a fresh serial; this method
	 * itself does not add the clone to the project.
	 */
	public Stage cloneStage() {
		final Stage clone = new Stage(Resource.getLabel("phase") + " " + (Project.getProject().getStageCount() + 1), Project.getProject().generateNextSerial());
		// Each situation is rebuilt with the clone as its owner instead of being shared.
		for(final Situation situation : situations) clone.situations.add(situation.cloneSituation(
				clone));
		clone.hydraulicConditionType = hydraulicConditionType;
		// Points are recreated through clone.new so the new inner instances belong to the clone
		// and not to this stage.
		for(final GroundwaterPoint groundwaterPoint : groundwaterPoints)
			clone.groundwaterPoints.add(clone.new GroundwaterPoint(groundwaterPoint.getX(),
					groundwaterPoint.getY(), groundwaterPoint.getAngle()));
		clone.groundwaterBottomDefined = groundwaterBottomDefined;
		for(final GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints)
			clone.groundwaterBottomPoints.add(clone.new GroundwaterBottomPoint(
					groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY()));
		clone.externalGroundwaterManuallyDefined = externalGroundwaterManuallyDefined;
		for(final ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints)
			clone.externalGroundwaterPoints.add(clone.new ExternalGroundwaterPoint(
					externalGroundwaterPoint.getX(), externalGroundwaterPoint.getY()));
		final HashMap<MeshPoint, MeshPoint> meshPointsLookupTable = new HashMap<MeshPoint, MeshPoint>(); // Used to link clone triangles with the cloned mesh points
		for(final MeshPoint meshPoint : meshPoints) {
			final MeshPoint newMeshPoint = clone.new MeshPoint(meshPoint.getX(), meshPoint.getY(), meshPoint.getPressure());
			meshPointsLookupTable.put(meshPoint, newMeshPoint);
			clone.meshPoints.add(newMeshPoint);
		}
		// A triangle whose corner is not in meshPoints gets null for that corner, which the null
		// checks in paint tolerate.
		for(final MeshTriangle meshTriangle : meshTriangles)
			clone.meshTriangles.add(clone.new MeshTriangle(meshPointsLookupTable.get(meshTriangle.getPoint1()),
					meshPointsLookupTable.get(meshTriangle.getPoint2()),
					meshPointsLookupTable.get(meshTriangle.getPoint3())));
		clone.ruValueByLayer = ruValueByLayer;
		// Only the map is copied; the SoilLayer keys are the same objects as in the original.
		for(final Map.Entry<SoilLayer, java.lang.Double> ruValue : ruValues.entrySet())
			clone.ruValues.put(ruValue.getKey(), new java.lang.Double(ruValue.getValue()));
		clone.calculationSubdivisionsCount = calculationSubdivisionsCount;
		clone.envelopeManuallyDefined = envelopeManuallyDefined;
		clone.envelopeSegments = new Segment[envelopeSegments.length];
		for(int i = 0; i < clone.envelopeSegments.length; i++)
			clone.envelopeSegments[i] = envelopeSegments[i];
		clone.currentSituation = null; // the current situation is not cloned
		// The copied maps share their keys with this stage, but toggling an entry in the clone
		// leaves this stage's maps unchanged.
		for(final Map.Entry<Polygon, Boolean> enabledPolygon : enabledPolygons.entrySet())
			clone.enabledPolygons.put(enabledPolygon.getKey(), new Boolean(enabledPolygon.getValue()));
		for(final Map.Entry<Load, Boolean> enabledLoad : enabledLoads.entrySet())
			clone.enabledLoads.put(enabledLoad.getKey(), new Boolean(enabledLoad.getValue()));
		for(final Map.Entry<Reinforcement, Boolean> enabledReinforcement : enabledReinforcements.entrySet())
			clone.enabledReinforcements.put(enabledReinforcement.getKey(), new Boolean(enabledReinforcement.getValue()));
		for(final Map.Entry<Polygon, SoilLayer> affectedSoilLayer : affectedSoilLayers.entrySet())
			clone.affectedSoilLayers.put(affectedSoilLayer.getKey(), affectedSoilLayer.getValue());
		// Alterers and comments are rebound to the clone through their own clone methods.
		for(final Alterer<?, ?> alterer : alterers)
			clone.alterers.add(alterer.cloneAlterer(clone));
		for(final Comment comment : comments)
			clone.comments.add(comment.cloneComment(clone));
		return clone;
	}

	public DoublePolygon getSoilPolygon() {
		return Project.getProject().getSoilPolygon(this);
	}

	@Override
	public void paint(final Graphics2D g2d, final GraphicalRules graphicalRules) {
		// Symbol sizes below are divided by this factor, so at zoom 2 an offset of 6.5 becomes
		// 3.25 in model units.
		final double zoomFactor = graphicalRules.getZoomFactor();
		if (hydraulicConditionType == HydraulicConditionType.GROUNDWATER) {
			// Paint the profile of the groundwater
			g2d.setStroke(new AdaptiveStroke(graphicalRules));
			g2d.setColor(Color.BLUE);
			// Starts at 1 so each pass joins point i-1 to point i; with fewer than two points no
			// segment or symbol is drawn, but the points are still painted below.
			for (int i = 1; i < groundwaterPoints.size(); i++) {
				final GroundwaterPoint previousPoint = groundwaterPoints.get(i - 1);
				final GroundwaterPoint currentPoint = groundwaterPoints.get(i);
				g2d.draw(new Line2D.Double(previousPoint.getX(), -previousPoint.getY(), currentPoint.getX(), -currentPoint.getY()));
				// Equal weights give the midpoint, so (0,0) and (10,4) give (5,2); y is negated
				// because drawing y grows downward.
				final Point2D centerPoint = Tools.getBarycenter(previousPoint, 1, currentPoint, 1);
				// Draws a triangle 13 wide whose tip is on the midpoint and whose base is 13 above
				// it, followed by a horizontal line and a short zigzag just below the midpoint.
				g2d.draw(new Line2D.Double(centerPoint.getX(), -centerPoint.getY(), centerPoint.getX() + 6.5d / zoomFactor, -centerPoint.getY() - 13d / zoomFactor));
				g2d.draw(new Line2D.Double(centerPoint.getX() + 6.5d / zoomFactor, -centerPoint.getY() - 13d / zoomFactor,
						centerPoint.getX() - 6.5d / zoomFactor, -centerPoint.getY() - 13d / zoomFactor));
				g2d.draw(new Line2D.Double(centerPoint.getX() - 6.5d / zoomFactor, -centerPoint.getY() - 13d / zoomFactor,
						centerPoint.getX(), -centerPoint.getY()));
				g2d.draw(new Line2D.Double(centerPoint.getX() - 5.5d / zoomFactor, -centerPoint.getY(),
						centerPoint.getX() + 5.5d / zoomFactor, -centerPoint.getY()));
				g2d.draw(new Line2D.Double(centerPoint.getX() + 5.5d / zoomFactor, -centerPoint.getY(),
						centerPoint.getX() - 5.0d / zoomFactor, -centerPoint.getY() + 3.5d / zoomFactor));
				g2d.draw(new Line2D.Double(centerPoint.getX() - 5.0d / zoomFactor, -centerPoint.getY() + 3.5d / zoomFactor,
						centerPoint.getX() + 6.5d / zoomFactor, -centerPoint.getY() + 6.0d / zoomFactor));
				g2d.draw(new Line2D.Double(centerPoint.getX() + 6.5d / zoomFactor, -centerPoint.getY() + 6.0d / zoomFactor,
						centerPoint.getX() + 2.5d / zoomFactor, -centerPoint.getY() + 8.0 / zoomFactor));
			}
			for (final GroundwaterPoint groundwaterPoint : groundwaterPoints)
				groundwaterPoint.paint(g2d, graphicalRules);
			// Paint the bottom part of the groundwater
			if (groundwaterBottomDefined) {
				// Dashed stroke with a 3 on, 2.4 off pattern for the bottom line.
				g2d.setStroke(new AdaptiveStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] {3, 2.4f}, 0f, true, graphicalRules));
				for (int i = 1; i < groundwaterBottomPoints.size(); i++) {
					final GroundwaterBottomPoint previousPoint = groundwaterBottomPoints.get(i - 1);
					final GroundwaterBottomPoint currentPoint = groundwaterBottomPoints.get(i);
					g2d.draw(new Line2D.Double(previousPoint.getX(), -previousPoint.getY(), currentPoint.getX(), -currentPoint.getY()));
					final Point2D centerPoint = Tools.getBarycenter(previousPoint, 1, currentPoint, 1);
					// A 13-long vertical tick down from the midpoint, then four horizontal bars
					// with half-widths 10, 7, 4 and 1, spaced 3 apart.
					g2d.draw(new Line2D.Double(centerPoint.getX(), -centerPoint.getY(), centerPoint.getX(), -centerPoint.getY() + 13 / zoomFactor));
					g2d.draw(new Line2D.Double(centerPoint.getX() - 10 / zoomFactor, -centerPoint.getY() + 13 / zoomFactor,
							centerPoint.getX() + 10 / zoomFactor, -centerPoint.getY() + 13 / zoomFactor));
					g2d.draw(new Line2D.Double(centerPoint.getX() - 7 / zoomFactor, -centerPoint.getY() + 16 / zoomFactor,
							centerPoint.getX() + 7 / zoomFactor, -centerPoint.getY() + 16 / zoomFactor));
					g2d.draw(new Line2D.Double(centerPoint.getX() - 4 / zoomFactor, -centerPoint.getY() + 19 / zoomFactor,
							centerPoint.getX() + 4 / zoomFactor, -centerPoint.getY() + 19 / zoomFactor));
					g2d.draw(new Line2D.Double(centerPoint.getX() - 1 / zoomFactor, -centerPoint.getY() + 22 / zoomFactor,
							centerPoint.getX() + 1 / zoomFactor, -centerPoint.getY() + 22 / zoomFactor));
				}
				// Paint the vertices of the bottom part of the groundwater
				g2d.setStroke(new AdaptiveStroke(graphicalRules));
				for (final GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints)
					groundwaterBottomPoint.paint(g2d, graphicalRules);
			}
			// Paint the external groundwater line when automatically generated
			if (!externalGroundwaterManuallyDefined) {
				final AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(this);
				// Needs both a slope envelope and at least one groundwater point, since getFirst
				// and getLast are used below.
				if (slopeEnvelope != null && !groundwaterPoints.isEmpty()) {
					g2d.setColor(Color.BLUE);
					final Path2D path = new Path2D.Double();
					path.moveTo(groundwaterPoints.getFirst().getX(), -groundwaterPoints.getFirst().getY());
					for (int i = 1; i < groundwaterPoints.size(); i++)
						path.lineTo(groundwaterPoints.get(i).getX(), -groundwaterPoints.get(i).getY());
					// The outline is stroked before the path is extended, so the closing legs
					// added next belong only to the water region and not to the drawn line.
					final SecureArea pathArea = new SecureArea(new AdaptiveStroke(3.2f, graphicalRules).createStrokedShape(path));
					try {
						double substratumBottomCotation = Project.getProject().getSubstratumBottomCotation();
						// Dropping both ends to the substratum bottom cotation closes the path
						// into the region below the groundwater line.
						path.lineTo(groundwaterPoints.getLast().getX(), -substratumBottomCotation);
						path.lineTo(groundwaterPoints.getFirst().getX(), -substratumBottomCotation);
						final SecureArea water = new SecureArea(path);
						// Envelope points plus the two corners at xMax and xMin on the substratum
						// bottom outline the ground mass that is cut away from both areas.
						final DoublePolygon polygon = new DoublePolygon();
						for (final Point envelopePoint : slopeEnvelope.getEnvelopePoints())
							polygon.addPoint(envelopePoint.getX(), -envelopePoint.getY());
						polygon.addPoint(Project.getProject().getXMax(), -substratumBottomCotation);
						polygon.addPoint(Project.getProject().getXMin(), -substratumBottomCotation);
						final SecureArea soil = new SecureArea(polygon);
						pathArea.subtract(soil); // Here only the groundwater line can appear, the water profile can be partly hidden under the slope
						water.subtract(soil); // here we keep the groundwater profile which must wholly appear even if one part is hidden under the slope
						g2d.fill(pathArea);
						// The water region is filled with a translucent blue hatching sized to the
						// paint zone.
						g2d.setPaint(new Hatching((Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS), Tools.getAlphaizedColor(Color.WHITE), Tools.getAlphaizedColor(Color.BLUE, 70)));
						g2d.fill(water);
					} catch (final Exception e) {
						Common.getLogger().warn("Unable to paint correctly the external groundwater");
					}
				}
			}
		} else if (hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			try {
				g2d.setStroke(new AdaptiveStroke(graphicalRules));
				g2d.setColor(Tools.getAlphaizedColor(Color.BLUE, 90));
				for (final MeshTriangle meshTriangle : meshTriangles) {
					// Each edge is drawn only when both its corners exist, so triangles with
					// missing corners still show their remaining edges.
					if (meshTriangle.getPoint1() != null && meshTriangle.getPoint2() != null)
						g2d.draw(new Line2D.Double(meshTriangle.getPoint1().getX(), -meshTriangle.getPoint1().getY(),
								meshTriangle.getPoint2().getX(), -meshTriangle.getPoint2().getY()));
					if (meshTriangle.getPoint2() != null && meshTriangle.getPoint3() != null)
						g2d.draw(new Line2D.Double(meshTriangle.getPoint2().getX(), -meshTriangle.getPoint2().getY(),
								meshTriangle.getPoint3().getX(), -meshTriangle.getPoint3().getY()));
					if (meshTriangle.getPoint3() != null && meshTriangle.getPoint1() != null)
						g2d.draw(new Line2D.Double(meshTriangle.getPoint3().getX(), -meshTriangle.getPoint3().getY(),
								meshTriangle.getPoint1().getX(), -meshTriangle.getPoint1().getY()));
				}
				for (final MeshPoint meshPoint : meshPoints) {
					g2d.setColor(Color.BLUE);
					// Each mesh point is a blue disc 6 across with a cyan disc 3 across at its
					// center, both divided by the zoom factor.
					g2d.fill(new Ellipse2D.Double(meshPoint.getX() - 3d / zoomFactor, -meshPoint.getY() - 3d / zoomFactor, 6d / zoomFactor, 6d / zoomFactor));
					g2d.setColor(Color.CYAN);
					g2d.fill(new Ellipse2D.Double(meshPoint.getX() - 1.5d / zoomFactor, -meshPoint.getY() - 1.5d / zoomFactor, 3d / zoomFactor, 3d / zoomFactor));
				}
			} catch (final Exception e) {
				// A mesh that cannot be painted is skipped
			}
		}
		// Paint the external groundwater line when manually defined
		if (externalGroundwaterManuallyDefined) {
			final AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(this);
			if (slopeEnvelope != null && !externalGroundwaterPoints.isEmpty()) {
				g2d.setColor(Color.BLUE);
				final Path2D path = new Path2D.Double();
				path.moveTo(externalGroundwaterPoints.getFirst().getX(), -externalGroundwaterPoints.getFirst().getY());
				for (int i = 1; i < externalGroundwaterPoints.size(); i++)
					path.lineTo(externalGroundwaterPoints.get(i).getX(), -externalGroundwaterPoints.get(i).getY());
				final SecureArea pathArea = new SecureArea(new AdaptiveStroke(3.2f, graphicalRules).createStrokedShape(path));
				try {
					final double substratumBottomCotation = Project.getProject().getSubstratumBottomCotation();
					path.lineTo(externalGroundwaterPoints.getLast().getX(), -substratumBottomCotation);
					path.lineTo(externalGroundwaterPoints.getFirst().getX(), -substratumBottomCotation);
					final SecureArea water = new SecureArea(path);
					final DoublePolygon polygon = new DoublePolygon();
					for (final Point envelopePoint : slopeEnvelope.getEnvelopePoints())
						polygon.addPoint(envelopePoint.getX(), -envelopePoint.getY());
					polygon.addPoint(Project.getProject().getXMax(), -substratumBottomCotation);
					polygon.addPoint(Project.getProject().getXMin(), -substratumBottomCotation);
					final SecureArea soil = new SecureArea(polygon);
					pathArea.subtract(soil); // Here only the groundwater line can appear, the water profile can be partly hidden under the slope
					water.subtract(soil); // here we keep the groundwater profile which must wholly appear even if one part is hidden under the slope
					g2d.fill(pathArea);
					g2d.setPaint(new Hatching((Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS), Tools.getAlphaizedColor(Color.WHITE), Tools.getAlphaizedColor(Color.BLUE, 70)));
					g2d.fill(water);
				} catch (final Exception e) {
					Common.getLogger().warn("Unable to paint correctly the external groundwater");
				}
			}
			// The points are painted even when no slope envelope exists and the area is skipped.
			for (final ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints)
				externalGroundwaterPoint.paint(g2d, graphicalRules);
		}
		if (currentSituation != null)
			currentSituation.paint(g2d, graphicalRules);
		// Paint the comments
		for (final Comment comment : comments)
			comment.paint(g2d, graphicalRules);
	}

	@Override
	public GraphicalBounds getGraphicalBounds(final GraphicalRules graphicalRules) {
		// With no current situation, a new GraphicalBounds(true) is returned instead.
		if (currentSituation != null)
			return currentSituation.getGraphicalBounds(graphicalRules);
		return new GraphicalBounds(true);
	}

	/**
	 * Selection uses exactly the graphical bounds, so both change together.
	 */
	@Override
	public Shape getSelectionBounds(final GraphicalRules graphicalRules) {
		return getGraphicalBounds(graphicalRules);
	}

	@Override
	public String getPrettyString() {
		return "";
	}

	@Override
	public Comment getComment(final int index) {
		return comments.get(index);
	}

	@Override
	public Comment[] getComments() {
		// Returns a new array; changing it does not change the stage's list.
		return comments.toArray(new Comment[comments.size()]);
	}

	@Override
	public int getCommentCount() {
		return comments.size();
	}

	@Override
	public void addComment(final Comment comment) {
		// Appends at the end of the list.
		addComment(comment, comments.size());
	}

	@Override
	public void addComment(final Comment comment, final int index) {
		// Null is rejected before the list is touched, so a failed call does not mark the project
		// as modified.
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		comments.add(index, comment);
		Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComment(final int index) {
		// Marks the project as modified after every removal by index.
		comments.remove(index);
		Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComment(final Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// The project is marked as modified only when the comment was actually in the list.
		if (comments.remove(comment))
			Project.getProject().setAsModified(this);
	}

	@Override
	public void removeComments() {
		// Emptiness is checked before clearing, because after clear the list is always empty and
		// the check would always fail.
		if (!comments.isEmpty())
			Project.getProject().setAsModified(this);
		comments.clear();
	}

	@Override
	public Point2D getAnchorForComments() {
		// The anchor comes from the project, so every stage returns the same point.
		return Project.getProject().getAnchorForComments();
	}

	/**
	 * Tells if the stage does not prevent the analyses of the situations it contains.
	 * The following things are tested:
	 * - slope envelope defined?
	 * - geometry without hole?
	 * - no enabled polygon outside the soil?
	 * - inputting points between outputting points for the slope envelope?
	 * - enough valid data about the hydraulic conditions?
	 * - valid external groundwater and manual envelope, if defined?
	 *
	 * @return true if the geometry is valid for a calculation; false otherwise.
	 */
	public boolean isValid()
	{
		// The slope envelope is required, unless the envelope is manually defined.
		if ( !envelopeManuallyDefined && Project.getProject().getSlopeEnvelope( this ) == null )
			return false;

		// Both polygon tests return false when no soil region can be built, so a missing envelope
		// fails only through the test above.
		if ( polygonHolesExist() )
			return false;

		if ( orphanPolygonsExist() )
			return false;

		// With no slope envelope this array is empty, so a stage with a manual envelope passes
		// here.
		if ( getInvalidSegmentsInEnvelope().length > 0 )
			return false;

		// The tolerance of 0.001 is absolute: with XMin = 0, a first point at X = 0.0005 passes
		// and one at 0.002 fails.
		if ( hydraulicConditionType == HydraulicConditionType.GROUNDWATER )
		{
			// There should be at least 2 defined points:
			if ( groundwaterPoints.size() < 2 )
				return false;

			// These points must cover the width of the site:
			if ( !Tools.areApproximatelyEqual( groundwaterPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
				return false;
			if ( !Tools.areApproximatelyEqual( groundwaterPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
				return false;

			// Each point must possess valid values:
			for ( GroundwaterPoint groundwaterPoint: groundwaterPoints )
			{
				// Point validity is left to the point itself; the first invalid point ends the
				// check.
				if ( !groundwaterPoint.isValid() )
					return false;
			}

			// All validity criteria for points concerning the bottom of groundwater:
			if ( groundwaterBottomDefined )
			{
				// There should be at least 2 defined points:
				if ( groundwaterBottomPoints.size() < 2 )
					return false;

				// These points must cover the width of the site:
				if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
					return false;
				if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
					return false;

				// Each point must possess valid values:
				for ( GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints )
				{
					// Same per-point rule as for the groundwater points, applied to the bottom
					// profile.
					if ( !groundwaterBottomPoint.isValid() )
						return false;
				}
			}

			// Their abscissae must be increasing:
			if ( !areGroundwaterPointAbscissaeIncreasing() )
				return false;

			// If the bottom of groundwater is defined, the same goes for these points:
			if ( groundwaterBottomDefined )
			{
				// Their abscissae must be increasing:
				if ( !areGroundwaterBottomPointAbscissaeIncreasing() )
					return false;
			}
		}

		else if ( hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH )
		{
			// All mesh points are checked before any triangle.
			for ( MeshPoint meshPoint: meshPoints )
			{
				if ( !meshPoint.isValid() )
					return false;
			}
			for ( MeshTriangle meshTriangle: meshTriangles )
			{
				if ( !meshTriangle.isValid() )
					return false;
			}
		}

		// External groundwater:
		if ( externalGroundwaterManuallyDefined )
		{
			// No. of points:
			if ( externalGroundwaterPoints.size() == 1 )
				return false;

			// Validity of the points:
			for ( ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints )
			{
				// A single point was rejected above, but an empty list reaches this loop and the
				// order test and passes both.
				if ( !externalGroundwaterPoint.isValid() )
					return false;
			}

			// Abscissae of points must be increasing:
			if ( !areExternalGroundwaterPointAbscissaeIncreasing() )
				return false;
		}

		// The manual envelope is checked against the whole project, not against this stage's slope
		// envelope.
		if ( envelopeManuallyDefined && !ManualEnvelope.isValidEnvelope( Project.getProject(), this.envelopeSegments ) )
			return false;

		// Reached only when no test above failed.
		return true;
	}

	/**
	 * Returns the list of "check points".
	 *
	 * @return the set of check points describing the problems found in this stage.
	 */
	public Set<Checkable.CheckPoint> getCheckPointsToCheck()
	{
		// Insertion order keeps the report in the order the tests run; a check point equal to one
		// already added is dropped by the set.
		final LinkedHashSet<Checkable.CheckPoint> checkPoints = new LinkedHashSet<Checkable.CheckPoint>();

		// 1. Slope envelope (unless it is manually defined):
		if ( !envelopeManuallyDefined && Project.getProject().getSlopeEnvelope( this ) == null )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "enveloppe_inexistante_erreur" ) ) );

		// Unlike isValid, every test runs, so several errors can be reported at once.
		if ( polygonHolesExist() )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "geometrie_comporte_trous_erreur" ) ) );

		if ( orphanPolygonsExist() )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "polygones_seuls_actives_erreur" ) ) );

		// 2. Segments of the slope envelope whose inputting point lies after their outputting point:
		Segment invalidSegments[] = getInvalidSegmentsInEnvelope();
		// Segment names are joined with ", ", e.g. A, B and C give "A, B, C", and passed with the
		// %s token to the label lookup.
		if ( invalidSegments.length > 0 )
		{
			String segmentsString = "";
			for ( int i = 0; i < invalidSegments.length; i++ )
			{
				segmentsString += invalidSegments[ i ].getName();
				if ( i < invalidSegments.length - 1 )
					segmentsString += ", ";
			}
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "talus_surplomb_erreur", new String[]{"%s", segmentsString} ) ) );
		}

		// 3. Sufficiency of data about the groundwater:
		if ( hydraulicConditionType == HydraulicConditionType.GROUNDWATER )
		{
			// There should be at least 2 defined points:
			if ( groundwaterPoints.size() < 2 )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_au_moins_deux_points_erreur" ) ) );
			else
			{
				// These points must cover the width of the site:
				if ( !Tools.areApproximatelyEqual( groundwaterPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "nappe_xmin_erreur" ) ) );
				// Unlike isValid, with fewer than two points the coverage and per-point checks are
				// skipped, though the order test below still runs and passes for zero or one
				// point.
				if ( !Tools.areApproximatelyEqual( groundwaterPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "nappe_xmax_erreur" ) ) );

				// Each point must possess valid values:
				for ( GroundwaterPoint groundwaterPoint: groundwaterPoints )
					checkPoints.addAll( groundwaterPoint.getCheckPointsToCheck() );
			}

			// All checking criteria for points concerning the bottom of groundwater:
			if ( groundwaterBottomDefined )
			{
				// There should be at least 2 defined points:
				if ( groundwaterBottomPoints.size() < 2 )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "fond_nappe_au_moins_deux_points_erreur" ) ) );
				else
				{
					// These points must cover the width of the site:
					if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getFirst().getX(), Project.getProject().getXMin(), 0.001 ) )
						checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
								Resource.getLabel( "fond_nappe_xmin_erreur" ) ) );
					// Same skip rule as above: the coverage and per-point checks only run once at
					// least two bottom points exist.
					if ( !Tools.areApproximatelyEqual( groundwaterBottomPoints.getLast().getX(), Project.getProject().getXMax(), 0.001 ) )
						checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
								Resource.getLabel( "fond_nappe_xmax_erreur" ) ) );

					// Each point must possess valid values:
					for ( GroundwaterBottomPoint groundwaterBottomPoint: groundwaterBottomPoints )
						checkPoints.addAll( groundwaterBottomPoint.getCheckPointsToCheck() );
				}
			}

			// Their abscissae must be increasing:
			if ( !areGroundwaterPointAbscissaeIncreasing() )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_points_abscisses_pas_croissantes_erreur" ) ) );

			// If the bottom of groundwater is defined, the same goes for these points:
			if ( groundwaterBottomDefined )
			{
				// Their abscissae must be increasing:
				if ( !areGroundwaterBottomPointAbscissaeIncreasing() )
					checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
							Resource.getLabel( "fond_nappe_points_abscisses_pas_croissantes_erreur" ) ) );
			}
		}
		else if ( hydraulicConditionType == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE
				&& !isGivenHydraulicDataAGoodChoice() )
		{
			// Given hydraulic data is only useful if a polygonal failure surface situation exists in this stage:
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.INFO,
					Resource.getLabel( "pression_interstitielle_inutile_information" ) ) );
		}

		else if ( hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH )
		{
			// Each mesh point and triangle adds its own check points; nothing here checks how many
			// there are.
			for ( MeshPoint meshPoint: meshPoints )
				checkPoints.addAll( meshPoint.getCheckPointsToCheck() );
			for ( MeshTriangle meshTriangle: meshTriangles )
				checkPoints.addAll( meshTriangle.getCheckPointsToCheck() );
		}

		// External groundwater:
		if ( externalGroundwaterManuallyDefined )
		{
			// No. of points:
			if ( externalGroundwaterPoints.size() == 1 )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_exterieure_au_moins_deux_points_erreur" ) ) );
			else
				// Checking of the points:
				for ( ExternalGroundwaterPoint externalGroundwaterPoint: externalGroundwaterPoints )
					checkPoints.addAll( externalGroundwaterPoint.getCheckPointsToCheck() );

			// Abscissae of points must be increasing:
			if ( !areExternalGroundwaterPointAbscissaeIncreasing() )
				checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
						Resource.getLabel( "nappe_exterieure_points_abscisses_pas_croissantes_erreur" ) ) );
		}

		// Reported under a single label whatever ManualEnvelope.isValidEnvelope found wrong.
		if ( envelopeManuallyDefined && !ManualEnvelope.isValidEnvelope( Project.getProject(), this.envelopeSegments ) )
			checkPoints.add( new Checkable.CheckPoint( this, Checkable.CheckPointGravity.ERROR,
					Resource.getLabel( "enveloppe_xmin_xmax_erreur" ) ) );

		// An empty set means no problem, but INFO entries can appear even when isValid returns
		// true.
		return checkPoints;
	}

	/**
	 * True as soon as one enabled reinforcement is a Strip; disabled strips and other
	 * reinforcement kinds are ignored.
	 */
	public boolean isThereBandsEnabled()
	{
		for ( Map.Entry<Reinforcement, Boolean> entry: enabledReinforcements.entrySet() )
		{
			if ( entry.getKey() instanceof Strip && entry.getValue() )
				return true;
		}
		return false;
	}

	/**
	 * True when every enabled polygon has an affected soil layer; disabled polygons are ignored,
	 * and a project with no polygons gives true.
	 */
	boolean areAllPolygonsAffected()
	{
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( isPolygonEnabled( polygon ) )
			{
				if ( getAffectedSoilLayerForPolygon( polygon ) == null )
					return false;
			}
		}
		return true;
	}

	/**
	 * A disabled polygon counts as a hole when the center of each of its segments lies inside the
	 * soil polygon; a single segment center outside means it touches the air, so it is not a hole.
	 * A disabled polygon with no segments also counts as a hole, since the inner loop never sets
	 * the flag.
	 */
	private boolean polygonHolesExist()
	{
		DoublePolygon soilPolygon = getSoilPolygon();
		if ( soilPolygon == null )
			return false;
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( !isPolygonEnabled( polygon ) )
			{
				// The polygon is not included in this stage.
				// Go through the segments of this polygon and check whether all of them lie inside the soil:
				boolean oneSeegmentSeesTheAir = false;
				for ( Segment segment: polygon.getSegments() )
				{
					if ( !soilPolygon.contains( segment.getCenter() ) )
					{
						oneSeegmentSeesTheAir = true;
						break;
					}
				}

				// If all of them lie inside the soil, the disabled polygon is a hole in the geometry:
				if ( !oneSeegmentSeesTheAir )
					return true;
			}
		}
		return false;
	}

	/**
	 * An enabled polygon is an orphan when any segment end lies outside the soil region built from
	 * the slope envelope, beyond the 0.001 boundary tolerance of contains.
	 */
	private boolean orphanPolygonsExist()
	{
		com.vividsolutions.jts.geom.Polygon jtsSoilPolygon = getJTSSoilPolygon();
		if ( jtsSoilPolygon == null )
			return false;
		for ( Polygon polygon: Project.getProject().getPolygons() )
		{
			if ( isPolygonEnabled( polygon ) )
			{
				for ( Segment segment: polygon.getSegments() )
				{
					if ( !contains( jtsSoilPolygon, segment.getPoint1() ) )
						return true;
					if ( !contains( jtsSoilPolygon, segment.getPoint2() ) )
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * JTS contains is false for points on the boundary, so the distance test also accepts points
	 * on the boundary or within 0.001 of it, such as a vertex shared with the envelope.
	 */
	private static boolean contains( final com.vividsolutions.jts.geom.Polygon polygon, final Point2D point )
	{
		final com.vividsolutions.jts.geom.Point jtsPoint = new com.vividsolutions.jts.geom.Point( new CoordinateArraySequence( new Coordinate[]{new Coordinate( point.getX(),
				point.getY() )} ), Project.GEOMETRY_FACTORY );
		if ( polygon.contains( jtsPoint ) )
			return true;
		// If it lies on or very near the boundary:
		if ( polygon.distance( jtsPoint ) < 0.001 )
			return true;
		return false;
	}

	/**
	 * Closes the envelope polyline into a ring down to the substratum bottom: envelope points,
	 * then (XMax, bottom), (XMin, bottom) and the first point again. For example, envelope
	 * (0,10),(20,5) with bottom -10 gives (0,10),(20,5),(20,-10),(0,-10),(0,10). Returns null when
	 * the project has no slope envelope for this stage.
	 */
	private com.vividsolutions.jts.geom.Polygon getJTSSoilPolygon()
	{
		AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope( this );
		if ( slopeEnvelope == null )
			return null;

		final SmartList<Coordinate> coordinates = new SmartList<Coordinate>();
		Point[] envelopePoints = slopeEnvelope.getEnvelopePoints();
		for ( Point point: envelopePoints )
			coordinates.add( new Coordinate( point.getX(), point.getY() ) );
		double bottomCotation = Project.getProject().getSubstratumBottomCotation();
		coordinates.add( new Coordinate( Project.getProject().getXMax(), bottomCotation ) );
		coordinates.add( new Coordinate( Project.getProject().getXMin(), bottomCotation ) );
		// Repeat the first point at the end to close the ring:
		coordinates.add( new Coordinate( envelopePoints[ 0 ].getX(), envelopePoints[ 0 ].getY() ) );

		return new com.vividsolutions.jts.geom.Polygon( new LinearRing( new CoordinateArraySequence( coordinates.toArray( new Coordinate[coordinates.size()] ) ),
				Project.GEOMETRY_FACTORY ), new LinearRing[0], Project.GEOMETRY_FACTORY );
	}

	/**
	 * A segment is flagged when its inputting X exceeds its outputting X by more than 0.001: input
	 * 12 and output 10 is flagged, input 10.0005 and output 10 is not. If either point cannot be
	 * computed and an exception is thrown, the segment is flagged too.
	 */
	private Segment[] getInvalidSegmentsInEnvelope()
	{
		AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope( this );

		if ( slopeEnvelope == null )
			return new Segment[0];

		SmartList<Segment> invalidSegments = new SmartList<Segment>();

		final Segment[] envelopeSegments = slopeEnvelope.getEnvelopeSegments();
		for ( int i = 0; i < envelopeSegments.length; i++ )
		{
			// A segment is invalid when its inputting point lies clearly to the right of its outputting point.
			try
			{
				if ( slopeEnvelope.getInputtingPointForSegmentAt( i ).getX() > slopeEnvelope.getOutputtingPointForSegmentAt( i ).getX()
						&& !Tools.areApproximatelyEqual( slopeEnvelope.getInputtingPointForSegmentAt( i ).getX(), slopeEnvelope.getOutputtingPointForSegmentAt( i ).getX(), 0.001 ) )
					invalidSegments.add( envelopeSegments[ i ] );
			}
			catch ( Exception e )
			{
				// The inputting or outputting point could not be determined:
				// this segment is therefore flagged as invalid.
				invalidSegments.add( envelopeSegments[ i ] );
			}
		}

		return invalidSegments.toArray( new Segment[invalidSegments.size()] );
	}

	/**
	 * Given hydraulic data is worthwhile only if at least one situation of the stage uses a
	 * polygonal failure surface; with no situations this is false.
	 */
	private boolean isGivenHydraulicDataAGoodChoice()
	{
		for ( Situation situation: situations )
		{
			if ( situation.getFailureSurfaceType() == Situation.FailureSurfaceType.POLYGONAL_SURFACE )
				return true;
		}
		return false;
	}

	/**
	 * Despite the name, equal neighbouring abscissae are accepted: 0, 5, 5, 10 gives true and 0,
	 * 6, 5 gives false. An empty list or a single point gives true.
	 */
	public boolean areGroundwaterPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < groundwaterPoints.size(); i++ )
		{
			if ( groundwaterPoints.get( i - 1 ).getX() > groundwaterPoints.get( i ).getX() )
				return false;
		}
		return true;
	}

	/**
	 * Same non-decreasing rule, applied to the groundwater bottom points.
	 */
	public boolean areGroundwaterBottomPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < groundwaterBottomPoints.size(); i++ )
		{
			if ( groundwaterBottomPoints.get( i - 1 ).getX() > groundwaterBottomPoints.get( i ).getX() )
				return false;
		}
		return true;
	}

	/**
	 * Same non-decreasing rule, applied to the external groundwater points.
	 */
	public boolean areExternalGroundwaterPointAbscissaeIncreasing()
	{
		for ( int i = 1; i < externalGroundwaterPoints.size(); i++ )
		{
			if ( externalGroundwaterPoints.get( i - 1 ).getX() > externalGroundwaterPoints.get( i ).getX() )
				return false;
		}
		return true;
	}
    
    /***************************************** OPERATIONS *******************************************/
    
    @Override
    public SmartElement getXMLForm(String name)
    {
        // The name parameter is the tag chosen by the caller. The stage's own name is written
        // separately as an attribute.
        SmartElement ret=new SmartElement(name);
        ret.setAttribute2("name", this.name);
        ret.setAttribute2("serial", serial);

        ret.setAttribute2("hydraulicConditionType", hydraulicConditionType);
        
        // Each point list becomes repeated child elements written in list order, one element per
        // point.
        for(GroundwaterPoint groundwaterPoint : groundwaterPoints)
            ret.addContent2(groundwaterPoint,"groundwaterPoint");
        
        // The flag is written even when the bottom point list is empty, so the flag and the points
        // are stored independently.
        ret.setAttribute2("groundwaterBottomDefined",groundwaterBottomDefined);
        for(GroundwaterBottomPoint groundwaterBottomPoint : groundwaterBottomPoints)
            ret.addContent2(groundwaterBottomPoint,"groundwaterBottomPoint");
        
        ret.setAttribute2("externalGroundwaterManuallyDefined",externalGroundwaterManuallyDefined);
        for(ExternalGroundwaterPoint externalGroundwaterPoint : externalGroundwaterPoints)
            ret.addContent2(externalGroundwaterPoint,"externalGroundwaterPoint");
        
        for(MeshPoint meshPoint : meshPoints)
            ret.addContent2(meshPoint,"meshPoint");
        for(MeshTriangle meshTriangle : meshTriangles)
            ret.addContent2(meshTriangle,"meshTriangle");
        
        ret.setAttribute2("ruValueByLayer", ruValueByLayer);
        
        // The soil layer key is stored as its position in the project's soil layer list, not as
        // the layer itself. HashMap iteration order is unspecified, so these ruValue children come
        // out in no fixed order, and only the index identifies the layer.
        for(Map.Entry<SoilLayer,java.lang.Double> entry : ruValues.entrySet())
        {
            SmartElement ruValueSmartElement=new SmartElement("ruValue");
            ruValueSmartElement.setAttribute2("soilLayer", Tools.indexOf(Project.getProject().getSoilLayers(), entry.getKey()));
            ruValueSmartElement.setAttribute2("ruValue", entry.getValue());
            ret.addContent2(ruValueSmartElement);
        }
        
        ret.setAttribute2("calculationSubdivisionsCount", calculationSubdivisionsCount);
        
        ret.setAttribute2("envelopeManuallyDefined", envelopeManuallyDefined);
        // An empty envelope writes no envelope element at all. envelopeSegments must not be null,
        // since its length is read.
        if(envelopeSegments.length>0)
        {
            SmartElement envelop=new SmartElement("envelope");
            for(int i=0;i<envelopeSegments.length;i++)
            {
                SmartElement segment=new SmartElement("segment");
                // The segment name is kept next to its index, but only the index points back into
                // the project's segment list.
                segment.setAttribute2("segmentNameForTechnicalSupport", envelopeSegments[i].getName());
                segment.setAttribute2("index", Tools.indexOf(Project.getProject().getSegments(), envelopeSegments[i]));
                envelop.addContent2(segment);
            }
            ret.addContent2(envelop);
        }
        
        // Each enabled-state map is written as index/flag pairs. An entry mapped to false is still
        // written, which keeps an explicit disable apart from an object absent from the map.
        for(Map.Entry<Polygon,Boolean> entry : enabledPolygons.entrySet())
        {
            SmartElement enabledPolygonSmartElement=new SmartElement("enabledPolygon");
            enabledPolygonSmartElement.setAttribute2("polygon", Tools.indexOf(Project.getProject().getPolygons(), entry.getKey()));
            enabledPolygonSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledPolygonSmartElement);
        }
        
        for(Map.Entry<Load,Boolean> entry : enabledLoads.entrySet())
        {
            SmartElement enabledLoadSmartElement=new SmartElement("enabledLoad");
            enabledLoadSmartElement.setAttribute2("load", Tools.indexOf(Project.getProject().getLoads(), entry.getKey()));
            enabledLoadSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledLoadSmartElement);
        }
        
        for(Map.Entry<Reinforcement,Boolean> entry : enabledReinforcements.entrySet())
        {
            SmartElement enabledReinforcementSmartElement=new SmartElement("enabledReinforcement");
            enabledReinforcementSmartElement.setAttribute2("reinforcement", Tools.indexOf(Project.getProject().getReinforcements(), entry.getKey()));
            enabledReinforcementSmartElement.setAttribute2("enabled", entry.getValue());
            ret.addContent2(enabledReinforcementSmartElement);
        }
        
        // Both sides are indices: the key into getPolygons and the value into getSoilLayers.
        for(Map.Entry<Polygon,SoilLayer> entry : affectedSoilLayers.entrySet())
        {
            SmartElement affectedSoilLayerSmartElement=new SmartElement("affectedSoilLayer");
            affectedSoilLayerSmartElement.setAttribute2("polygon", Tools.indexOf(Project.getProject().getPolygons(), entry.getKey()));
            affectedSoilLayerSmartElement.setAttribute2("soilLayer", Tools.indexOf(Project.getProject().getSoilLayers(), entry.getValue()));
            ret.addContent2(affectedSoilLayerSmartElement);
        }
        
        // Alterers, comments and situations each produce their own child element through
        // addContent2, in list order.
        for(Alterer<?, ?> alterer : alterers)
            ret.addContent2(alterer,"alterer");
        
        for(Comment comment : comments)
            ret.addContent2(comment,"comment");
        
        for(Situation situation : situations)
            ret.addContent2(situation,"situation");
        
        return ret;
    }

    @Override
    public PrintItem getPrintItem(StagePrintType argument)
    {
        // Running height already used. It starts at 42, and after each block it is replaced by the
        // result of Project.incrementTotalHeight, which receives 945 on every call.
        int totalHeight=42;
        // Recomputed as 945 minus totalHeight just before each table is split, so every table is
        // sized from the space left at that moment.
        int availableHeight=0;
        
        Block block;
        
        SmartList<Block> blocks=new SmartList<>();
        
        /**nom de la phase*/
        block=new TextBlock("nom_de_la_phase",getName());
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        // For example, if the name block brings totalHeight to 100, then availableHeight becomes
        // 845.
        availableHeight=945-totalHeight;
        
        /**determination de l'enveloppe*/
        block=new TextBlock("determination_enveloppe",envelopeManuallyDefined?Resource.getLabel("manuelle"):Resource.getLabel("automatique"));
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        availableHeight=945-totalHeight;
        
        /**si enveloppe manuelle, on ajoute un bloc de tableau pour l'enveloppe*/
        if(envelopeManuallyDefined)
        {
            // The last argument is the remaining height integer-divided by 15. For example, with
            // totalHeight 300 it is 645/15 = 43. truncateTableBlocks may return several blocks,
            // and each is added and counted in turn.
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("enveloppe_talus",
                                                                       new SlopeEnvelopeTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
            
            availableHeight=945-totalHeight;
        }
        
        /**bloc de tableau pour les segments de la phase*/
        for(TableBlock tableBlock : TableBlock.truncateTableBlocks("segments_de_la_phase",
                                                                   new SegmentOfStageTableModel(this),
                                                                   58,
                                                                   availableHeight/15))
        {
            blocks.add(tableBlock);
            totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
        }
        
        /**liste des elements actifs*/
        /**ajout d'un titre*/
        TitleBlock titleBlock=new TitleBlock("liste_elements_actives",true,10);
        blocks.add(titleBlock);
        totalHeight=Project.incrementTotalHeight(totalHeight, titleBlock.getHeight(),945);
        
        /**elements actifs separes par le caractere \u00a7*/
        String elementsList="";
        
        /**surcharges réparties*/
        DistributedLoad[] distributedLoads=Project.getProject().getLoads(DistributedLoad.class);
        for(int i=0;i<distributedLoads.length;i++)
        {
            if(isLoadEnabled(distributedLoads[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(distributedLoads[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+distributedLoads[i].getName());
        }
        // A category with no enabled element adds no block at all.
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("surcharges_reparties",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        // Reset before the next category so names from one block do not carry into the next.
        elementsList="";
        
        /**surcharges linéaires*/
        LinearLoad[] linearLoads=Project.getProject().getLoads(LinearLoad.class);
        for(int i=0;i<linearLoads.length;i++)
        {
            if(isLoadEnabled(linearLoads[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(linearLoads[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+linearLoads[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("surcharges_lineaires",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**clous*/
        Nail[] nails=Project.getProject().getReinforcements(Nail.class);
        for(int i=0;i<nails.length;i++)
        {
            if(isReinforcementEnabled(nails[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(nails[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+nails[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("clous",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**tirants*/
        Anchor[] anchors=Project.getProject().getReinforcements(Anchor.class);
        for(int i=0;i<anchors.length;i++)
        {
            if(isReinforcementEnabled(anchors[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(anchors[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+anchors[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("tirants",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
        /**bandes*/
        Strip[] strips=Project.getProject().getReinforcements(Strip.class);
        for(int i=0;i<strips.length;i++)
        {
            if(isReinforcementEnabled(strips[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(strips[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+strips[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("bandes",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        elementsList="";
        
       /**butons*/
        Strut[] struts=Project.getProject().getReinforcements(Strut.class);
        for(int i=0;i<struts.length;i++)
        {
            if(isReinforcementEnabled(struts[i]))
                if(elementsList.isEmpty())
                    elementsList=elementsList.concat(struts[i].getName());
                else
                    elementsList=elementsList.concat("\u00a7"+struts[i].getName());
        }
        if(!elementsList.isEmpty())
        {
            block=new TextBlock("butons",elementsList);
            blocks.add(block);
            totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        }
        
        /**condition hydraulique*/
        block=new TextBlock("condition_hydraulique",hydraulicConditionType.toString());
        blocks.add(block);
        totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
        
        /**selon le type de condition, on ajoute les parametres correspondants*/
        switch(hydraulicConditionType)
        {
            case GROUNDWATER:
                
                // Refreshed because the element lists above may have used space since the last
                // table.
                availableHeight=945-totalHeight;
                
                /**nappe toit*/
                for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_toit",
                                                                           new GroundwaterTableModel(this),
                                                                           58,
                                                                           availableHeight/15))
                {
                    blocks.add(tableBlock);
                    totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
                }
                
                /**si la nappe fond est definie, on ajoute un bloc de tableau pour la nappe fond*/
                if(isGroundwaterBottomDefined())
                {
                    // Refreshed again, since the top groundwater table may have used space.
                    availableHeight=945-totalHeight;
                    
                    for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_fond",
                                                                               new GroundwaterBottomTableModel(this),
                                                                               58,
                                                                               availableHeight/15))
                    {
                        blocks.add(tableBlock);
                        totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
                    }
                }
                
                break;
            case INTERSTITIAL_PRESSURES_MESH:
                
                // The mesh case prints only the subdivision count as integer text, not the mesh
                // points or triangles.
                block=new TextBlock("decoupage_pour_zonage",Integer.toString(getCalculationSubdivisionsCount()));
                blocks.add(block);
                totalHeight=Project.incrementTotalHeight(totalHeight, block.getHeight(),945);
                
                break;
        }
        
        /**si nappe exterieure definie manuellement, on ajoute un bloc de tableau pour la nappe exterieure*/
        if(externalGroundwaterManuallyDefined)
        {
            availableHeight=945-totalHeight;
            
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("nappe_exterieure",
                                                                       new ExternalGroundwaterTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
        }
        
        /**si ru par couches de sol, on ajoute un bloc de tableau pour le ru*/
        if(ruValueByLayer)
        {
            availableHeight=945-totalHeight;
            
            for(TableBlock tableBlock : TableBlock.truncateTableBlocks("tableau_coefficient_ru",
                                                                       new RuTableModel(this),
                                                                       58,
                                                                       availableHeight/15))
            {
                blocks.add(tableBlock);
                totalHeight=Project.incrementTotalHeight(totalHeight, tableBlock.getHeight(),945);
            }
        }
        
        // The stage number is its position in the project's stage list plus one, so the first
        // stage is numbered 1.
        String title=Resource.getLabel("donnees_phase")+" "+(Tools.indexOf(Project.getProject().getStages(), this)+1);
        
        // All blocks go to Page.layoutDataPageBlocks together with 1 and the title. totalHeight
        // itself is not passed, so here it only limits how the tables above are split.
        return new DataPrintItem(this,title ,Page.layoutDataPageBlocks(this, blocks, 1,title));
    }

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
    
    /**
     * Holds seven nail settings for this stage, of which one boolean flag and two calculation
     * modes control tensile and shear handling.
     */
    @Deprecated
    public class NailAlterer extends Alterer<NailAlterer, Nail> implements XMLExportable2<NailAlterer, NailAltererImporter> {
        
        private boolean trPrecalculated;
        private Reinforcement.QsOrigin qsOrigin;
        private boolean rscCalculatedWithQs;
        private Nail.CalculationRule calculationRule;
        private boolean variableShear;
        private Reinforcement.CalculationMode tensileCalculationMode;
        private Reinforcement.CalculationMode shearCalculationMode;

        /**
         * Takes a snapshot of the nail's current values, so a new alterer starts out equal to the
         * nail; later changes to the nail do not reach it.
         */
        private NailAlterer(Nail alteredNail) {
            super(alteredNail);
            this.trPrecalculated = alteredNail.isTrPrecalculated();
            this.qsOrigin = alteredNail.getQsOrigin();
            this.rscCalculatedWithQs = alteredNail.isRscCalculatedWithQs();
            this.calculationRule = alteredNail.getCalculationRule();
            this.variableShear = alteredNail.isVariableShear();
            this.tensileCalculationMode = alteredNail.getTensileCalculationMode();
            this.shearCalculationMode = alteredNail.getShearCalculationMode();
        }

        /**
         * Used by cloneAlterer to carry values over unchanged; unlike the setters, it does no null
         * checks, so it keeps whatever values it is given.
         */
        private NailAlterer(Nail alteredNail, boolean trPrecalculated, Reinforcement.QsOrigin qsOrigin, boolean rscCalculatedWithQs,
                Nail.CalculationRule calculationRule, boolean variableShear, Reinforcement.CalculationMode tensileCalculationMode, Reinforcement.CalculationMode shearCalculationMode) {
            super(alteredNail);
            this.trPrecalculated = trPrecalculated;
            this.qsOrigin = qsOrigin;
            this.rscCalculatedWithQs = rscCalculatedWithQs;
            this.calculationRule = calculationRule;
            this.variableShear = variableShear;
            this.tensileCalculationMode = tensileCalculationMode;
            this.shearCalculationMode = shearCalculationMode;
        }

        public boolean isTrPrecalculated() {
            return trPrecalculated;
        }

        /**
         * Compares before assigning so the project is marked modified only on a real change;
         * setting the same value again leaves the modified state alone.
         */
        public void setTrPrecalculated(boolean trPrecalculated) {
            if (this.trPrecalculated != trPrecalculated) {
                Project.getProject().setAsModified(this);
            }
            this.trPrecalculated = trPrecalculated;
        }

        public Reinforcement.QsOrigin getQsOrigin() {
            return qsOrigin;
        }

        /**
         * Null is rejected before the comparison, so qsOrigin never becomes null through this
         * setter; enum values are compared by identity.
         */
        public void setQsOrigin(Reinforcement.QsOrigin qsOrigin) {
            if (qsOrigin == null) {
                throw new IllegalArgumentException("Qs origin must be not null");
            }
            if (this.qsOrigin != qsOrigin) {
                Project.getProject().setAsModified(this);
            }
            this.qsOrigin = qsOrigin;
        }

        public boolean isRscCalculatedWithQs() {
            return rscCalculatedWithQs;
        }

        /**
         * Same change-then-mark pattern as the other boolean setters; no validation is needed for
         * a primitive.
         */
        public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
            if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
                Project.getProject().setAsModified(this);
            }
            this.rscCalculatedWithQs = rscCalculatedWithQs;
        }

        public Nail.CalculationRule getCalculationRule() {
            return calculationRule;
        }

        /**
         * Rejects null first, then marks the project modified only when the rule differs from the
         * current one.
         */
        public void setCalculationRule(Nail.CalculationRule calculationRule) {
            if (calculationRule == null) {
                throw new IllegalArgumentException("Calculation rule must be not null");
            }

            if (this.calculationRule != calculationRule) {
                Project.getProject().setAsModified(this);
            }
            this.calculationRule = calculationRule;
        }

        public boolean isVariableShear() {
            return variableShear;
        }

        /**
         * Marks the project modified only when the flag flips.
         */
        public void setVariableShear(boolean variableShear) {
            if (this.variableShear != variableShear) {
                Project.getProject().setAsModified(this);
            }
            this.variableShear = variableShear;
        }

        public Reinforcement.CalculationMode getTensileCalculationMode() {
            return tensileCalculationMode;
        }

        /**
         * Rejects null, then marks modified only on a different mode; the shear mode setter below
         * follows the same rules independently.
         */
        public void setTensileCalculationMode(Reinforcement.CalculationMode tensileCalculationMode) {
            if (tensileCalculationMode == null) {
                throw new IllegalArgumentException("Tensile calculation mode must be not null");
            }

            if (this.tensileCalculationMode != tensileCalculationMode) {
                Project.getProject().setAsModified(this);
            }
            this.tensileCalculationMode = tensileCalculationMode;
        }

        public Reinforcement.CalculationMode getShearCalculationMode() {
            return shearCalculationMode;
        }

        /**
         * Independent of the tensile mode: the two modes may hold equal or different values.
         */
        public void setShearCalculationMode(Reinforcement.CalculationMode shearCalculationMode) {
            if (shearCalculationMode == null) {
                throw new IllegalArgumentException("Shear calculation mode must be not null");
            }

            if (this.shearCalculationMode != shearCalculationMode) {
                Project.getProject().setAsModified(this);
            }
            this.shearCalculationMode = shearCalculationMode;
        }

        @Override
        protected NailAlterer cloneAlterer(Stage newEnclosingStage) {
            // Copies all seven fields into an alterer bound to newEnclosingStage; the nail itself
            // is shared, so both alterers refer to the same reinforcement.
            return newEnclosingStage.new NailAlterer((Nail) getAlterable(), trPrecalculated, qsOrigin, rscCalculatedWithQs, calculationRule, variableShear, tensileCalculationMode, shearCalculationMode);
        }

        @Override
        public boolean isValid() {
            // Always reports valid, since there are no checks for this alterer.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            // Returns a new empty set on each call, so callers get nothing to check and may change
            // the returned set without affecting this alterer.
            return new LinkedHashSet<>();
        }

        /**
         * The "alterable" attribute is the nail's index in the project's reinforcement list at
         * export time, so that list must be in the same order when the importer resolves the
         * index. Enum values are passed straight to setAttribute2.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlNailAlterer = new SmartElement(xmlElementName);
            xmlNailAlterer.setAttribute2("alterableType", "Nail");
            xmlNailAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getReinforcements(), getAlterable()));
            xmlNailAlterer.setAttribute2("trPrecalculated", trPrecalculated);
            xmlNailAlterer.setAttribute2("qsOrigin", qsOrigin);
            xmlNailAlterer.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
            xmlNailAlterer.setAttribute2("calculationRule", calculationRule);
            xmlNailAlterer.setAttribute2("variableShear", variableShear);
            xmlNailAlterer.setAttribute2("tensileCalculationMode", tensileCalculationMode);
            xmlNailAlterer.setAttribute2("shearCalculationMode", shearCalculationMode);
            return xmlNailAlterer;
        }
    }

    @Deprecated
    public static class NailAltererImporter implements XMLExportable2.XMLImporter2<NailAlterer> {

        @Override
        public NailAlterer readObjectFrom(SmartElement xmlNailAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            // Resolves the saved index against the project's reinforcement list; the element found
            // there is cast to Nail, so a different reinforcement type at that index makes the
            // cast fail.
            NailAlterer nailAlterer = stage.new NailAlterer((Nail) project.getReinforcement((Integer) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            // The Boolean results are unboxed into primitive fields, so an attribute that yields
            // null would throw here.
            nailAlterer.trPrecalculated = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "trPrecalculated");
            nailAlterer.qsOrigin = (Reinforcement.QsOrigin) xmlNailAlterer.getAttributeValue2(Reinforcement.QsOrigin.class, "qsOrigin");
            nailAlterer.rscCalculatedWithQs = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "rscCalculatedWithQs");
            nailAlterer.calculationRule = (Nail.CalculationRule) xmlNailAlterer.getAttributeValue2(Nail.CalculationRule.class, "calculationRule");
            nailAlterer.variableShear = (Boolean) xmlNailAlterer.getAttributeValue2(XMLExportablePrototype2.BOOLEAN, "variableShear");
            nailAlterer.tensileCalculationMode = (Reinforcement.CalculationMode) xmlNailAlterer.getAttributeValue2(Reinforcement.CalculationMode.class, "tensileCalculationMode");
            nailAlterer.shearCalculationMode = (Reinforcement.CalculationMode) xmlNailAlterer.getAttributeValue2(Reinforcement.CalculationMode.class, "shearCalculationMode");

            return nailAlterer;
        }
    }
    
    /**
     * Holds two anchor settings for this stage, a calculation rule and a Qs origin, with the same
     * snapshot, clone and export pattern as the nail alterer.
     */
    @Deprecated
    public class AnchorAlterer extends Alterer<AnchorAlterer, Anchor> implements XMLExportable2<AnchorAlterer, AnchorAltererImporter> {

        private Anchor.CalculationRule calculationRule;
        private Reinforcement.QsOrigin qsOrigin;

        /**
         * Copies the anchor's current rule and origin, so the alterer starts equal to the anchor.
         */
        private AnchorAlterer(Anchor alteredAnchor) {
            super(alteredAnchor);
            this.calculationRule = alteredAnchor.getCalculationRule();
            this.qsOrigin = alteredAnchor.getQsOrigin();
        }

        /**
         * Clone constructor; it takes the values as given, without the null checks the setters
         * apply.
         */
        private AnchorAlterer(Anchor alteredAnchor, Anchor.CalculationRule calculationRule, Reinforcement.QsOrigin qsOrigin) {
            super(alteredAnchor);
            this.calculationRule = calculationRule;
            this.qsOrigin = qsOrigin;
        }

        public Anchor.CalculationRule getCalculationRule() {
            return calculationRule;
        }

        /**
         * Null is rejected, and the project is marked modified only when the rule really changes.
         */
        public void setCalculationRule(Anchor.CalculationRule calculationRule) {
            if (calculationRule == null) {
                throw new IllegalArgumentException("Calculation rule must be not null");
            }

            if (this.calculationRule != calculationRule) {
                Project.getProject().setAsModified(this);
            }
            this.calculationRule = calculationRule;
        }

        public Reinforcement.QsOrigin getQsOrigin() {
            return qsOrigin;
        }

        /**
         * Same null and change rules as the nail alterer's setter, but stored in this alterer's
         * own field.
         */
        public void setQsOrigin(Reinforcement.QsOrigin qsOrigin) {
            if (qsOrigin == null) {
                throw new IllegalArgumentException("Qs origin must be not null");
            }
            if (this.qsOrigin != qsOrigin) {
                Project.getProject().setAsModified(this);
            }
            this.qsOrigin = qsOrigin;
        }

        @Override
        protected AnchorAlterer cloneAlterer(Stage newEnclosingStage) {
            // Shares the anchor with the new alterer and copies only the two settings.
            return newEnclosingStage.new AnchorAlterer((Anchor) getAlterable(), calculationRule, qsOrigin);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is always a new empty set.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * The index comes from the same reinforcement list as for nails, and the "alterableType"
         * attribute records which kind of reinforcement it is.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlAnchorAlterer = new SmartElement(xmlElementName);
            xmlAnchorAlterer.setAttribute2("alterableType", "Anchor");
            xmlAnchorAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getReinforcements(), getAlterable()));
            xmlAnchorAlterer.setAttribute2("calculationRule", calculationRule);
            xmlAnchorAlterer.setAttribute2("qsOrigin", qsOrigin);
            return xmlAnchorAlterer;
        }
    }
    
    @Deprecated
    public static class AnchorAltererImporter implements XMLExportable2.XMLImporter2<Stage.AnchorAlterer> {

        @Override
        public Stage.AnchorAlterer readObjectFrom(SmartElement xmlAnchorAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.AnchorAlterer anchorAlterer = stage.new AnchorAlterer((Anchor) project.getReinforcement((Integer) xmlAnchorAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            anchorAlterer.calculationRule = (Anchor.CalculationRule) xmlAnchorAlterer.getAttributeValue2(Anchor.CalculationRule.class, "calculationRule");
            anchorAlterer.qsOrigin = (Reinforcement.QsOrigin) xmlAnchorAlterer.getAttributeValue2(Reinforcement.QsOrigin.class, "qsOrigin");

            return anchorAlterer;
        }
    }
    
    /**
     * Holds the two load values q1 and q2 for this stage; this class and its importer are not
     * marked deprecated, unlike the reinforcement alterers.
     */
    public class DistributedLoadAlterer extends Alterer<DistributedLoadAlterer, DistributedLoad> implements XMLExportable2<DistributedLoadAlterer, DistributedLoadAltererImporter> {
        
        private double q1;
        private double q2;

        /**
         * Copies q1 and q2 from the load, so the alterer starts out equal to it.
         */
        private DistributedLoadAlterer(DistributedLoad alteredDistributedLoad) {
            super(alteredDistributedLoad);
            this.q1 = alteredDistributedLoad.getQ1();
            this.q2 = alteredDistributedLoad.getQ2();
        }

        /**
         * Clone constructor that takes both values as given.
         */
        private DistributedLoadAlterer(DistributedLoad alteredDistributedLoad, double q1, double q2) {
            super(alteredDistributedLoad);
            this.q1 = q1;
            this.q2 = q2;
        }

        public double getQ1() {
            return q1;
        }

        /**
         * Uses primitive != on doubles: -0.0 and 0.0 count as equal, so neither replaces the other
         * and no modification is marked, while NaN never equals itself, so setting NaN marks the
         * project modified on every call.
         */
        public void setQ1(double q1) {
            if(this.q1 != q1) {
                Project.getProject().setAsModified(this);
            }
            this.q1 = q1;
        }

        public double getQ2() {
            return q2;
        }

        /**
         * Same comparison rules as setQ1, applied to q2.
         */
        public void setQ2(double q2) {
            if(this.q2 != q2) {
                Project.getProject().setAsModified(this);
            }
            this.q2 = q2;
        }

        @Override
        protected DistributedLoadAlterer cloneAlterer(Stage newEnclosingStage) {
            // Copies both doubles into an alterer bound to the new stage, which shares the same
            // load object.
            return newEnclosingStage.new DistributedLoadAlterer((DistributedLoad) getAlterable(), q1, q2);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is a new empty set on each call.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * Unlike the reinforcement alterers, the index written here is taken from the project's
         * load list, so loads and reinforcements are counted separately.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlDistributedLoadAlterer = new SmartElement(xmlElementName);
            xmlDistributedLoadAlterer.setAttribute2("alterableType", "DistributedLoad");
            xmlDistributedLoadAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getLoads(), getAlterable()));
            xmlDistributedLoadAlterer.setAttribute2("q1", q1);
            xmlDistributedLoadAlterer.setAttribute2("q2", q2);
            return xmlDistributedLoadAlterer;
        }
    }

    public static class DistributedLoadAltererImporter implements XMLExportable2.XMLImporter2<Stage.DistributedLoadAlterer> {

        @Override
        public Stage.DistributedLoadAlterer readObjectFrom(SmartElement xmlDistributedLoadAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.DistributedLoadAlterer distributedLoadAlterer = stage.new DistributedLoadAlterer((DistributedLoad) project.getLoad((Integer) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            // Each Double is auto-unboxed into the primitive field, bypassing setQ1 and setQ2.
            distributedLoadAlterer.q1 = (java.lang.Double) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q1");
            distributedLoadAlterer.q2 = (java.lang.Double) xmlDistributedLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q2");

            return distributedLoadAlterer;
        }
    }

    /**
     * Holds the two load values q and m for this stage; its constructors are public, so code
     * outside Stage can create one with someStage.new LinearLoadAlterer(load).
     */
    public class LinearLoadAlterer extends Alterer<LinearLoadAlterer, LinearLoad> implements XMLExportable2<LinearLoadAlterer, LinearLoadAltererImporter> {

        private double q;
        private double m;
        
        /**
         * Copies q and m from the linear load at construction time.
         */
        public LinearLoadAlterer(LinearLoad alteredLinearLoad) {
            super(alteredLinearLoad);
            this.q = alteredLinearLoad.getQ();
            this.m = alteredLinearLoad.getM();
        }

        /**
         * Takes q and m as given; used by cloneAlterer, and callable from outside because it is
         * public.
         */
        public LinearLoadAlterer(LinearLoad alteredLinearLoad, double q, double m) {
            super(alteredLinearLoad);
            this.q = q;
            this.m = m;
        }

        public double getQ() {
            return q;
        }

        /**
         * The project is marked modified only when q changes under primitive double comparison,
         * with the same -0.0 and NaN behaviour as the distributed load setters.
         */
        public void setQ(double q) {
            if(this.q != q) {
                Project.getProject().setAsModified(this);
            }
            this.q = q;
        }

        public double getM() {
            return m;
        }

        /**
         * Same change test as setQ, applied to m.
         */
        public void setM(double m) {
            if(this.m != m) {
                Project.getProject().setAsModified(this);
            }
            this.m = m;
        }

        @Override
        protected LinearLoadAlterer cloneAlterer(Stage newEnclosingStage) {
            // Binds a copy with the same q and m to the new stage, sharing the linear load.
            return newEnclosingStage.new LinearLoadAlterer((LinearLoad) getAlterable(), q, m);
        }

        @Override
        public boolean isValid() {
            // Always valid, and the check set below is always empty.
            return true;
        }

        @Override
        public Set<Checkable.CheckPoint> getCheckPointsToCheck() {
            return new LinkedHashSet<>();
        }

        /**
         * Writes the "LinearLoad" tag and the index in the project's load list, the same list used
         * for distributed loads.
         */
        public SmartElement getXMLForm(String xmlElementName) {
            SmartElement xmlLinearLoadAlterer = new SmartElement(xmlElementName);
            xmlLinearLoadAlterer.setAttribute2("alterableType", "LinearLoad");
            xmlLinearLoadAlterer.setAttribute2("alterable", Tools.indexOf(Project.getProject().getLoads(), getAlterable()));
            xmlLinearLoadAlterer.setAttribute2("q", q);
            xmlLinearLoadAlterer.setAttribute2("m", m);
            return xmlLinearLoadAlterer;
        }
        
    }

    public static class LinearLoadAltererImporter implements XMLExportable2.XMLImporter2<LinearLoadAlterer> {

        @Override
        public LinearLoadAlterer readObjectFrom(SmartElement xmlLinearLoadAlterer, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception {
            Stage stage = (Stage) referencesPackager.getReference("stage");
            Project project = (Project) referencesPackager.getReference("project");

            Stage.LinearLoadAlterer linearLoadAlterer = stage.new LinearLoadAlterer((LinearLoad) project.getLoad((Integer) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.INTEGER, "alterable")));
            linearLoadAlterer.q = (java.lang.Double) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "q");
            linearLoadAlterer.m = (java.lang.Double) xmlLinearLoadAlterer.getAttributeValue2(XMLExportablePrototype2.DOUBLE, "m");

            return linearLoadAlterer;
        }
    }

    /**
     * A descriptor of replacements of polygons by other polygons.
     */
    
    public static class PolygonReplacementDescriptor {

        /**
         * Replacements of polygons.
         * A replaced polygon may be null. It indicates new added polygon(s).
         */
        private final SmartList<AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>>> polygonReplacements = new SmartList<>();

        /**
         * Appends an entry, keeping insertion order and allowing duplicates. A null polygon marks
         * added polygons, and an empty substitute list marks a removal. The list is stored by
         * reference, so later changes to it show through the entry.
         */
        void addPolygonReplacement(Polygon polygon, SmartList<Polygon> substitutes) {
            polygonReplacements.add(new AbstractMap.SimpleImmutableEntry<>(polygon, substitutes));
        }

        public AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>>[] getPolygonReplacements() {
            // Returns a new array on each call, but the entries and their substitute lists are
            // shared with this descriptor.
            return polygonReplacements.toArray(new AbstractMap.SimpleImmutableEntry[polygonReplacements.size()]);
        }
        
        public Polygon[] getAddedPolygons() {
            // Scans in insertion order and returns only the substitutes of the first entry whose
            // key is null; any later null-key entries are ignored. For example, the entries (A,
            // [B]), (null, [C, D]) and (null, [E]) give [C, D], and with no null-key entry the
            // result is an empty array.
            for (AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacements) {
                if (polygonReplacement.getKey() == null) {
                    return polygonReplacement.getValue().toArray(new Polygon[polygonReplacement.getValue().size()]);
                }
            }
            return new Polygon[0];
        }
        
        public Polygon[] getRemovedPolygons() {
            // Collects the key of every entry whose substitute list is empty, in insertion order;
            // a null-key entry with an empty list would add null to the result.
            SmartList<Polygon> removedPolygons = new SmartList<>();
            for (AbstractMap.SimpleImmutableEntry<Polygon, SmartList<Polygon>> polygonReplacement : polygonReplacements) {
                if (polygonReplacement.getValue().isEmpty()) {
                    removedPolygons.add(polygonReplacement.getKey());
                }
            }
            return removedPolygons.toArray(new Polygon[removedPolygons.size()]);
        }

        @Override
        public String toString() {
            // For the entries (A, [B, C]) and (null, [D]), this builds "replacements=\n{\n
            // A=>[B,C]\n    null=>[D]\n}". Only a null key gets the text "null"; every substitute
            // must be non-null because getName is called on it.
            String s = "replacements=\n{\n";
            for (Map.Entry<Polygon, SmartList<Polygon>> replacement : polygonReplacements) {
                Polygon replacedPolygon = replacement.getKey();
                s += "    " + (replacedPolygon == null ? "null" : replacedPolygon.getName()) + "=>[";
                for (int i = 0; i < replacement.getValue().size(); i++) {
                    s += replacement.getValue().get(i).getName();
                    if (i < replacement.getValue().size() - 1) {
                        s += ",";
                    }
                }
                s += "]\n";
            }
            s += "}";
            return s;
        }
    }
}
