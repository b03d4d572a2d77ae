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
package com.obtevel.business;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.print.Printable;
import com.tscommon.Common;
import com.tscommon.DoublePolygon;
import com.tscommon.GraphicalBounds;
import com.tscommon.Hatching;
import com.tscommon.Resource;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import com.tscommon.xml2.XMLExportablePrototype2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Drawable, printable and exportable stage; many members read project-wide data through
 * Project.getProject(), so a project must be loaded before they are called.
 */
public class Stage implements Commentable, XMLExportable2<Stage, Stage.StageImporter>, Printable<Stage.StagePrintType> {
	
	/**
	 * Inner, non-static base for per-stage changes applied to an Alterable; each instance is tied
	 * to its enclosing Stage, and its private constructor means subclasses can only be declared
	 * inside Stage.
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
		 * Called by cloneStage with the new stage, so the returned copy belongs to the clone and
		 * not to this stage.
		 */
		protected abstract A cloneAlterer(Stage clone);
		
		@Override
		public String getName() {
			// Combines two resource labels with the altered object's name and the enclosing
			// stage's name taken from Stage.this.
			return Resource.getLabel("alteration_de") + " " + alterable.getName() + " " + Resource.getLabel("dans") + " " + Stage.this.getName();
		}
		
	}
	
	/**
	 * toString returns a localized label from Resource, so displayed names follow the current
	 * resource bundle; paint draws something only for GROUNDWATER and INTERSTITIAL_PRESSURES_MESH.
	 */
	public enum HydraulicConditionType implements XMLEnumExportable<HydraulicConditionType> {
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
		}
	}
	
	/**
	 * Print variants offered to Printable; DATA is the only one.
	 */
	public enum StagePrintType {
		DATA
	}
	
	private final SmartList<Situation> situations;
	private HydraulicConditionType hydraulicConditionType;
	private final SmartList<GroundwaterPoint> groundwaterPoints;
	/**
	 * When false, paint skips groundwaterBottomPoints entirely, even if the list is not empty.
	 */
	private boolean groundwaterBottomDefined;
	private final SmartList<GroundwaterBottomPoint> groundwaterBottomPoints;
	/**
	 * When false, the external groundwater area is derived from groundwaterPoints, and only under
	 * GROUNDWATER; when true, it is drawn from externalGroundwaterPoints whatever the hydraulic
	 * condition type.
	 */
	private boolean externalGroundwaterManuallyDefined;
	private final SmartList<ExternalGroundwaterPoint> externalGroundwaterPoints;
	private final SmartList<MeshPoint> meshPoints;
	/**
	 * Triangles refer to MeshPoint objects by identity, which is why cloneStage has to remap them
	 * to the cloned points.
	 */
	private final SmartList<MeshTriangle> meshTriangles;
	private boolean ruValueByLayer;
	private final HashMap<SoilLayer, java.lang.Double> ruValues;
	private int calculationSubdivisionsCount;
	private boolean envelopeManuallyDefined;
	/**
	 * cloneStage reads its length, so it must be non-null before a clone is made; the segments
	 * themselves are shared, not copied.
	 */
	private Segment[] envelopeSegments;
	/**
	 * Source of the graphical bounds and the last layer painted before comments; it is set to null
	 * in every clone.
	 */
	private Situation currentSituation;
	private final HashMap<Polygon, Boolean> enabledPolygons;
	private final HashMap<Load, Boolean> enabledLoads;
	private final HashMap<Reinforcement, Boolean> enabledReinforcements;
	private final HashMap<Polygon, SoilLayer> affectedSoilLayers;
	private final SmartList<Alterer<?, ?>> alterers;
	private final SmartList<Comment> comments;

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
}
