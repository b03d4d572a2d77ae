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

/**
 * A stage is commentable, exports to XML through StageImporter, and can be printed with the single
 * StagePrintType.DATA layout.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {

  /**
   * Being a non-static inner class, each alterer is bound to the Stage that created it, and
   * getName reads that stage through Stage.this. Because the constructor is private, only
   * subclasses declared inside Stage can extend it.
   */
  public abstract class Alterer<A extends Alterer<A, B>, B extends Alterable> implements Checkable, XMLExportablePrototype2 {
    
    private final B alterable;
    private Alterer(B alterable) {
      this.alterable = alterable;
    }
    
    public B getAlterable() {
      return alterable;
    }
    
    /**
     * Called by the cloning constructor with the new stage. A new instance is needed there because
     * an alterer's enclosing Stage cannot be changed after it is created.
     */
    protected abstract A cloneAlterer(Stage newStage);

    @Override
    public String getName() {
      // The name joins four parts with spaces: the localized "alteration_de" label, the altered
      // object's name, the localized "dans" label, and the enclosing stage's name.
      return Resource.getLabel("alteration_de")+" "+this.alterable.getName()+" "+Resource.getLabel("dans")+" "+Stage.this.getName();
    }
    
  }

  /**
   * Each constant overrides toString to return a localized label from Resource, so any display of
   * the value shows translated text rather than the constant name.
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
  
  public static enum StagePrintType {

    DATA;

  }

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

  private HydraulicConditionType hydraulicConditionType;
  
  private final SmartList<GroundwaterPoint> groundwaterPoints;
  /**
   * The flag is kept separately from the bottom point list. Setting it to false leaves any points
   * in the list.
   */
  private boolean groundwaterBottomDefined;
  private final SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;
  
  /**
   * Indicates if the external groundwater points have been
   * manually defined by the user.
   */
  private boolean externalGroundwaterManuallyDefined;
  private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
 
  private final SmartList<MeshPoint> meshPoints;
  private final SmartList<MeshTriangle> meshTriangles;
  
  private boolean ruValueByLayer;
  /**
   * Keyed by the project's SoilLayer objects; used together with ruValueByLayer, which starts
   * false.
   */
  private final HashMap<SoilLayer, java.lang.Double> ruValues;
  /**
   * Starts at 5 in every constructor except the cloning one, which copies the source's count.
   */
  private int calculationSubdivisionsCount;
  
  /**
   * Indicates if the envelope has been
   * manually defined by the user.
   */
  private boolean envelopeManuallyDefined;
  /**
   * Starts as an empty array, never null, in the constructors shown.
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
  private final HashMap<Load, java.lang.Boolean> enabledLoads;
  private final HashMap<Reinforcement, java.lang.Boolean> enabledReinforcements;
  private final HashMap<Polygon, SoilLayer> affectedSoilLayers;
  private final SmartList<Alterer<?, ?>> alterers;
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

}
