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
package com.obtevel.business;

import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.print.Printable;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;
import java.util.HashMap;
import java.util.Map;

/**
 * Stage data that can carry a comment, be exported to and imported from XML through StageImporter,
 * and be printed with the single DATA print type.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>,
		Printable<Stage.StagePrintType> {

	/**
	 * Printable print types for a stage; only the stage data itself can be printed.
	 */
	public static enum StagePrintType {
		DATA
	}

	/**
	 * Situations
	 */
	private final SmartList<Situation> situations;

	/**
	 * External groundwater points
	 */
	private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;

	/**
	 * Mesh points
	 */
	private final SmartList<MeshPoint> meshPoints;

	/**
	 * Mesh triangles
	 */
	private final SmartList<MeshTriangle> meshTriangles;

	/**
	 * Ru value by layer
	 */
	private boolean ruValueByLayer;

	/**
	 * Ru values
	 */
	private final HashMap<SoilLayer, java.lang.Double> ruValues;

	/**
	 * Calculation subdivisions count
	 */
	private int calculationSubdivisionsCount;

	/**
	 * Envelope manually defined
	 */
	private boolean envelopeManuallyDefined;

	/**
	 * Envelope segments
	 */
	private Segment[] envelopeSegments;

	/**
	 * Current situation
	 */
	private Situation currentSituation;

	/**
	 * Enabled polygons
	 */
	private final HashMap<Polygon, Boolean> enabledPolygons;

	/**
	 * Enabled loads
	 */
	private final HashMap<Load, Boolean> enabledLoads;

	/**
	 * Enabled reinforcements
	 */
	private final HashMap<Reinforcement, Boolean> enabledReinforcements;

	/**
	 * Affected soil layers
	 */
	private final HashMap<Polygon, SoilLayer> affectedSoilLayers;

	/**
	 * Alterers
	 */
	private final SmartList<Alterer<?, ?>> alterers;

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
	 * Alterer
	 * 
	 * @param <A>
	 *            Type of alterer
	 * @param <B>
	 *            Type of alterable
	 */
	public abstract class Alterer<A extends Alterer<A, B>, B extends Alterable> implements
			Checkable, XMLExportablePrototype2 {

		/**
		 * Alterable
		 */
		private final B alterable;

		/**
		 * Constructor
		 * 
		 * @param alterable
		 *            Alterable
		 */
		private Alterer(B alterable) {
			// The constructor is private, so concrete alterers can only be declared inside Stage;
			// as an inner class, each one is tied to the Stage that created it, used as Stage.this
			// below.
			this.alterable = alterable;
		}

		/**
		 * Identity of this object is what isAltered, getAlterer and unalter compare against.
		 */
		public B getAlterable() {
			return alterable;
		}

		/**
		 * Each subclass returns its own type A and receives a Stage argument.
		 */
		protected abstract A cloneAlterer(Stage stage);

		@Override
		public String getName() {
			// Joins two localized labels with the alterable's name and the owning stage's name,
			// separated by spaces.
			return Resource.getLabel("alteration_de") + " " + alterable.getName() + " "
					+ Resource.getLabel("dans") + " " + Stage.this.getName();
		}

	}

}
