/*
 * Mirrors the whole cross-section about the vertical axis x = 0 as an undoable edit, so a slope
 * facing one way faces the other. reverseSlope negates every abscissa it touches, reverses the
 * order of point lists, swaps left/right and first/second values and maps angles a to 180 - a.
 * Each of these steps undoes itself when applied twice, so undo simply runs reverseSlope again.
 * Redo snapshots the polygon memories before reversing and then reapplies the substratum
 * soil-layer affectations, while undo restores both memories after reversing back. The
 * limit-emergence flags of the situations are captured when the edit is built, switched off by
 * redo and put back by undo.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Comment;
import com.obtevel.business.Point;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The constructor reads the current limit-emergence flags, so the edit must be built before its
 * first redo to capture the state from before the reversal.
 */
public class SlopeReversalEdit extends IndependantObtevelEdit {

	/** Polygons memory. */
    private final ObtevelEdit.PolygonMemory polygonMemory;
    /** Substratum polygons memory. */
    private final SubstratumPolygonMemory substratumPolygonMemory;
    /** The limit emergence abscissa states. */
    private final HashMap<Situation, Boolean> limitEmergenceAbscissaStates;
    
    /**
	 * Constructs a SlopeReversalEdit.
	 */
    public SlopeReversalEdit() {
        // The memories are only created here and start empty; store() fills them in redo, so undo
        // relies on redo having run first.
        polygonMemory = new ObtevelEdit.PolygonMemory();
        substratumPolygonMemory = new SubstratumPolygonMemory();
        // Holds one entry per situation across all stages, recording whether its limit emergence
        // abscissa was enabled before any reversal.
        limitEmergenceAbscissaStates = new HashMap<Situation, Boolean>();
        Stage stage;
        Situation situation;
        for (Iterator<Stage> stagesIt = Arrays.asList(Project.getProject().getStages()).iterator(); stagesIt.hasNext();) {
            stage = stagesIt.next();
            for (Iterator<Situation> situationsIt = Arrays.asList(stage.getSituations()).iterator(); situationsIt.hasNext();) {
                situation = situationsIt.next();
                limitEmergenceAbscissaStates.put(situation, situation.isLimitEmergenceAbscissaEnabled());
            }
        }
    }
    
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Reversing a second time mirrors everything back. reverseSlope re-runs polygonization, so
        // the stored polygon and substratum affectations are restored only after it.
        reverseSlope();
        polygonMemory.restore();
        substratumPolygonMemory.restore();
        Stage stage;
        Situation situation;
        for (Iterator<Stage> stagesIt = Arrays.asList(Project.getProject().getStages()).iterator(); stagesIt.hasNext();) {
            stage = stagesIt.next();
            for (Iterator<Situation> situationsIt = Arrays.asList(stage.getSituations()).iterator(); situationsIt.hasNext();) {
                situation = situationsIt.next();
                // The lookup needs every current situation to have been present when the edit was
                // constructed.
                situation.setLimitEmergenceAbscissaEnabled(limitEmergenceAbscissaStates.get(situation).booleanValue());
            }
        }
    }
    
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Snapshots are taken before reverseSlope because that method re-runs polygonization on
        // the mirrored points.
        polygonMemory.store();
        substratumPolygonMemory.store();
        reverseSlope();
        // Reapplies the pre-reversal substratum affectations to whichever polygon is flagged as
        // substratum after polygonization.
        substratumPolygonMemory.restore();
        Stage stage;
        Situation situation;
        for (Iterator<Stage> stagesIt = Arrays.asList(Project.getProject().getStages()).iterator(); stagesIt.hasNext();) {
            stage = stagesIt.next();
            for (Iterator<Situation> situationsIt = Arrays.asList(stage.getSituations()).iterator(); situationsIt.hasNext();) {
                situation = situationsIt.next();
                // Every situation has its limit emergence abscissa disabled after a reversal; undo
                // re-enables only those recorded as enabled in the constructor.
                situation.setLimitEmergenceAbscissaEnabled(false);
            }
        }
        done = true;
    }
    
    /**
     * Order matters here: all points are mirrored and polygonization is rerun before segments,
     * loads, reinforcements and stages are processed, and the graphical panel is updated last.
     */
    private void reverseSlope() {
    	
    	// Inverting the axe limits.
        double x = Project.getProject().getXMin();
        // Example: xMin = -10 and xMax = 50 become xMin = -50 and xMax = 10. The old xMin is kept
        // in x because setXMin overwrites it before it is needed for xMax.
        Project.getProject().setXMin(-Project.getProject().getXMax());
        Project.getProject().setXMax(-x);
        
        // Reversing the points abscissas.
        for (Iterator<Point> pointsIt = Arrays.asList(Project.getProject().getPoints()).iterator();
        	 pointsIt.hasNext();) {
            Point point = pointsIt.next();
            // Only the abscissa changes and ordinates stay, so every elevation is kept.
            point.setLocation(-point.getX(), point.getY());
            
            // Reversing the comments relative point abscissas.
            for (Iterator<Comment> commentsIt = Arrays.asList(point.getComments()).iterator();
            	 commentsIt.hasNext();) {
            	Comment comment = commentsIt.next();
            	// Comment anchors are held as an offset from their owner, so the horizontal offset
            	// is negated too and the comment keeps its side relative to the mirrored point.
            	comment.setRelativePointX(-comment.getRelativePointX());
            }
        }
        // Runs once every point has been mirrored and before segments are visited below, so
        // polygons are built from the new coordinates.
        Project.getProject().runPolygonization();
        Project.getProject().refreshGeometry();
        
        // Reversing the segments comments.
        for (Iterator<Segment> segmentsIt = Arrays.asList(Project.getProject().getSegments()).iterator(); segmentsIt.hasNext();) {
        	Segment segment = segmentsIt.next();
        	
            // Reversing the comments relative point abscissas.
            for (Iterator<Comment> commentsIt = Arrays.asList(segment.getComments()).iterator(); commentsIt.hasNext();) {
            	Comment comment = commentsIt.next();
            	comment.setRelativePointX(-comment.getRelativePointX());
            }
        }
        
        // Reversing the loads comments.
        for (Iterator<Load> loadsIt = Arrays.asList(Project.getProject().getLoads()).iterator();
        	 loadsIt.hasNext();) {
        	Load load = loadsIt.next();
        	
        	// Reversing the comments relative point abscissas.
        	for (Iterator<Comment> commentsIt = Arrays.asList(load.getComments()).iterator(); commentsIt.hasNext();) {
        		Comment comment = commentsIt.next();
        		comment.setRelativePointX(-comment.getRelativePointX());
        	}
        }
        
        // Reversing the distributed loads.
        // Need to reverse the point position, the direction and the load values...
        for (Iterator<DistributedLoad> distributedLoadsIt = Arrays.asList(Project.getProject().getLoads(DistributedLoad.class)).iterator();
        	 distributedLoadsIt.hasNext();) {
            DistributedLoad distributedLoad = distributedLoadsIt.next();
            Point2D point = distributedLoad.getPoint1();
            // Example: point1 (2, 0) and point2 (8, 0) become point1 (-8, 0) and point2 (-2, 0),
            // so the ends trade places and point1 stays the left end.
            distributedLoad.setPoint1(-distributedLoad.getPoint2X(), distributedLoad.getPoint2Y());
            distributedLoad.setPoint2(-point.getX(), point.getY());
            double q = distributedLoad.getQ1();
            // Q1 and Q2 swap because the ends swapped. A value of 10 at x = 2 and 30 at x = 8
            // becomes 30 at x = -8 and 10 at x = -2, which keeps the mirrored shape.
            distributedLoad.setQ1(distributedLoad.getQ2());
            distributedLoad.setQ2(q);
            // An angle a becomes 180 - a, so 60 gives 120; applying it twice gives a back.
            distributedLoad.setAngle(180.0 - distributedLoad.getAngle());
        }
        
        // Reversing the linear loads.
        // Need to reverse the point position, the direction and M value...
        for (Iterator<LinearLoad> linearLoadsIt = Arrays.asList(Project.getProject().getLoads(LinearLoad.class)).iterator();
             linearLoadsIt.hasNext();) {
        	LinearLoad linearLoad = linearLoadsIt.next();
            linearLoad.setPoint(-linearLoad.getPointX(), linearLoad.getPointY());
            linearLoad.setAngle(180.0 - linearLoad.getAngle());
            // M is negated together with the mirrored position and angle; negating twice restores
            // it.
            linearLoad.setM(-linearLoad.getM());
        }
        
        // Reversing the reinforcements.
        // Need to reverse the point position and the direction...
        for (Iterator<Reinforcement> reinforcementsIt = Arrays.asList(Project.getProject().getReinforcements()).iterator();
             reinforcementsIt.hasNext();) {
        	Reinforcement reinforcement = reinforcementsIt.next();
            // The position is mirrored and the angle maps to 180 - a, as for loads.
            reinforcement.setPoint(-reinforcement.getPointX(), reinforcement.getPointY());
            reinforcement.setAngle(180.0 - reinforcement.getAngle());
            
            // Reversing the comments relative point abscissas.
        	for (Iterator<Comment> commentsIt = Arrays.asList(reinforcement.getComments()).iterator(); commentsIt.hasNext();) {
        		Comment comment = commentsIt.next();
        		comment.setRelativePointX(-comment.getRelativePointX());
        	}
        }
        
        // Reversing the project comments.
        for (Iterator<Comment> projectCommentsIt = Arrays.asList(Project.getProject().getComments()).iterator();
             projectCommentsIt.hasNext();) {
        	Comment projectComment = projectCommentsIt.next();
            // Project-level comment offsets are negated like all the others.
            projectComment.setRelativePointX(-projectComment.getRelativePointX());
        }
        
        // Reversing the stages.
        Stage stage;
        Stage.GroundwaterPoint groundwaterPoint;
        Stage.GroundwaterPoint destinationGroundwaterPoint;
        Point2D[] points;
        double[] angles;
        for (Iterator<Stage> stagesIt = Arrays.asList(Project.getProject().getStages()).iterator(); stagesIt.hasNext();) {
            stage = stagesIt.next();
            // Coordinates and angles are copied out first because the second loop writes in
            // reverse order and would otherwise overwrite entries it has not read yet.
            points = new Point2D[stage.getGroundwaterPointCount()];
            angles = new double[points.length];
            for (int i = 0; i < points.length; i++) {
                groundwaterPoint = stage.getGroundwaterPoint(i);
                points[i] = new Point2D.Double(groundwaterPoint.getX(), groundwaterPoint.getY());
                angles[i] = groundwaterPoint.getAngle();
            }
            for (int i = 0; i < points.length; i++) {
                // Index i goes to count - 1 - i so the list stays ordered along x: points at x =
                // 1, 4, 9 become -9, -4, -1 at indices 0, 1, 2, and each angle moves with its
                // point.
                destinationGroundwaterPoint = stage.getGroundwaterPoint(points.length - 1 - i);
                destinationGroundwaterPoint.setLocation(-points[i].getX(), points[i].getY());
                destinationGroundwaterPoint.setAngle(angles[i]);
            }
            
            /* Groundwater bottom points */
            Stage.GroundwaterBottomPoint groundwaterBottomPoint;
            Stage.GroundwaterBottomPoint destinationGroundwaterBottomPoint;
            // Bottom points use the same copy-then-reverse scheme, without angles.
            points = new Point2D[stage.getGroundwaterBottomPointCount()];
            for (int i = 0; i < points.length; i++) {
            	groundwaterBottomPoint = stage.getGroundwaterBottomPoint(i);
                points[i] = new Point2D.Double(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
            }
            for (int i = 0; i < points.length; i++) {
                destinationGroundwaterBottomPoint = stage.getGroundwaterBottomPoint(points.length - 1 - i);
                destinationGroundwaterBottomPoint.setLocation(-points[i].getX(), points[i].getY());
            }
            
            // External points.
            Stage.ExternalGroundwaterPoint externalGroundwaterPoint;
            Stage.ExternalGroundwaterPoint destinationExternalGroundwaterPoint;
            // External points are reversed the same way as bottom points.
            points = new Point2D[stage.getExternalGroundwaterPointCount()];
            for (int i = 0; i < points.length; i++) {
            	externalGroundwaterPoint = stage.getExternalGroundwaterPoint(i);
                points[i] = new Point2D.Double(externalGroundwaterPoint.getX(), externalGroundwaterPoint.getY());
            }
            for (int i = 0; i < points.length; i++) {
                destinationExternalGroundwaterPoint = stage.getExternalGroundwaterPoint(points.length - 1 - i);
                destinationExternalGroundwaterPoint.setLocation(-points[i].getX(), points[i].getY());
            }
            
            // Slope mesh points.
            for (Iterator<Stage.MeshPoint> meshPointsIt = Arrays.asList(stage.getMeshPoints()).iterator(); meshPointsIt.hasNext();) {
                Stage.MeshPoint meshPoint = meshPointsIt.next();
                // Mesh points are mirrored in place, and their order is left as it is.
                meshPoint.setLocation(-meshPoint.getX(), meshPoint.getY());
            }
            
            // Distributed loads.
            // Need to reverse the load values...
            Stage.DistributedLoadAlterer distributedLoadAlterer;
            DistributedLoad distributedLoad;
            for (Iterator<DistributedLoad> distributedLoadsIt = Arrays.asList(Project.getProject().getLoads(DistributedLoad.class)).iterator();
                 distributedLoadsIt.hasNext();) {
                distributedLoad = distributedLoadsIt.next();
                // Only loads this stage alters have an alterer, and its Q1 and Q2 swap for the
                // same reason as on the base load above.
                if (stage.isAltered(distributedLoad)) {
                    distributedLoadAlterer = stage.getAlterer(distributedLoad, Stage.DistributedLoadAlterer.class);
                    double q = distributedLoadAlterer.getQ1();
                    distributedLoadAlterer.setQ1(distributedLoadAlterer.getQ2());
                    distributedLoadAlterer.setQ2(q);
                }
            }
            
            // Linear loads.
            // Need to reverse the M value...
            Stage.LinearLoadAlterer linearLoadAlterer;
            LinearLoad linearLoad;
            for (Iterator<LinearLoad> linearLoadsIt = Arrays.asList(Project.getProject().getLoads(LinearLoad.class)).iterator();
                 linearLoadsIt.hasNext();) {
                linearLoad = linearLoadsIt.next();
                if (stage.isAltered(linearLoad)) {
                    linearLoadAlterer = stage.getAlterer(linearLoad, Stage.LinearLoadAlterer.class);
                    // The stage's M override is negated like the base linear load's M.
                    linearLoadAlterer.setM(-linearLoadAlterer.getM());
                }
            }
            
            // Situations concerning this stage.
            Situation situation;
            Point2D point;
            Situation.PolygonalSurfacePoint polygonalSurfacePoint;
            Situation.PolygonalSurfacePoint destinationPolygonalSurfacePoint;
            double[] pressures;
            for (Iterator<Situation> situationsIt = Arrays.asList(stage.getSituations()).iterator(); situationsIt.hasNext();) {
                situation = situationsIt.next();
                // The sign of the Ahg coefficient flips with the geometry.
                situation.setAhgCoefficient(-situation.getAhgCoefficient());
                situation.setImposedPassagePointX(-situation.getImposedPassagePointX());
                point = situation.getLeftInputIntervalPoint();
                // Input and output intervals trade sides. Example: left input x = -5 and right
                // output x = 40 become left input x = -40 and right output x = 5, with the old
                // left input read before it is replaced.
                situation.setLeftInputIntervalPoint(-situation.getRightOutputIntervalPointX(), situation.getRightOutputIntervalPointY());
                situation.setRightOutputIntervalPoint(-point.getX(), point.getY());
                point = situation.getRightInputIntervalPoint();
                // Right input and left output are swapped and negated in the same way.
                situation.setRightInputIntervalPoint(-situation.getLeftOutputIntervalPointX(), situation.getLeftOutputIntervalPointY());
                situation.setLeftOutputIntervalPoint(-point.getX(), point.getY());
                situation.setLimitEmergenceAbscissa(-situation.getLimitEmergenceAbscissa());
                // Polygonal surface points are reversed by the same copy-then-reverse scheme, and
                // each point carries its pore pressure to its new index.
                points = new Point2D[situation.getPolygonalSurfacePointCount()];
                pressures = new double[points.length];
                for (int i = 0; i < points.length; i++) {
                    polygonalSurfacePoint = situation.getPolygonalSurfacePoint(i);
                    points[i] = new Point2D.Double(polygonalSurfacePoint.getX(), polygonalSurfacePoint.getY());
                    pressures[i] = polygonalSurfacePoint.getPorePressure();
                }
                for (int i = 0; i < points.length; i++) {
                    destinationPolygonalSurfacePoint = situation.getPolygonalSurfacePoint(points.length - 1 - i);
                    destinationPolygonalSurfacePoint.setLocation(-points[i].getX(), points[i].getY());
                    destinationPolygonalSurfacePoint.setPorePressure(pressures[i]);
                }
                situation.setStartPointX(-situation.getStartPointX());
                // The angle along X maps to 180 - a, like the load angles, while the angle along Y
                // is just negated.
                situation.setAngleAlongX(180.0 - situation.getAngleAlongX());
                situation.setAngleAlongY(-situation.getAngleAlongY());
                
                // Reversing the comments relative point abscissas.
                for (Iterator<Comment> commentsIt = Arrays.asList(situation.getComments()).iterator(); commentsIt.hasNext();) {
                	Comment comment = commentsIt.next();
                	comment.setRelativePointX(-comment.getRelativePointX());
                }
            }
            
            // Reversing the stages comments.
            for (Iterator<Comment> stageCommentsIt = Arrays.asList(stage.getComments()).iterator();
                 stageCommentsIt.hasNext();) {
            	Comment stageComment = stageCommentsIt.next();
                // Stage-level comment offsets are negated once per stage.
                stageComment.setRelativePointX(-stageComment.getRelativePointX());
            }
        }
        // The panel is updated once, only after every object has been mirrored.
        MainFrame.getMainFrame().getGraphicalPanel().update(true);
    }
    
    @Override
    public String getPresentationName() {
        // The label is independent of any state, so undo and redo show the same name.
        return Resource.getLabel("retourner_coupe_sol");
    }
    
    /**
     * Class representing the last state of the substratum polygonal soil layer
     * affectations.
     */
    protected static class SubstratumPolygonMemory {
        
    	/** The memory elements. */
        private final SmartList<MemoryElement> memoryElements;
        
        /**
         * Constructs a SubstratumPolygonMemory.
         */
        protected SubstratumPolygonMemory() {
            // Starts empty; store() must run before restore() has anything to apply.
            memoryElements = new SmartList<MemoryElement>();
        }
        
        /**
         * Stores project state.
         */
        protected void store() {
            // Clears earlier snapshots, so each redo records fresh state instead of appending.
            memoryElements.clear();
            for (Iterator<Polygon> polygonsIt = Arrays.asList(Project.getProject().getPolygons()).iterator(); polygonsIt.hasNext();) {
                Polygon polygon = polygonsIt.next();
                if (polygon.isSubstratumPolygon()) {
                    // For each substratum polygon, one project-level element (stage null) is added
                    // first, followed by one element per stage in stage order.
                    memoryElements.add(new MemoryElement(Project.getProject().getAffectedSoilLayerForPolygon(polygon)));
                    for (Iterator<Stage> stagesIt = Arrays.asList(Project.getProject().getStages()).iterator(); stagesIt.hasNext();) {
                        Stage stage = stagesIt.next();
                        memoryElements.add(new MemoryElement(stage, stage.getAffectedSoilLayerForPolygon(polygon)));
                    }
                }
            }
        }
        
        /**
         * Restores last project state.
         */
        protected void restore() {
        	// Finds the substratum polygon after polygonization; if several are flagged, the last
        	// one in iteration order receives the affectations.
        	Polygon substratumPolygon = null;
            for (Iterator<Polygon> polygonsIt = Arrays.asList(Project.getProject().getPolygons()).iterator(); polygonsIt.hasNext();) {
                Polygon polygon = polygonsIt.next();
                if (polygon.isSubstratumPolygon()) {
                    substratumPolygon = polygon;
                }
            }
            // When no polygon is flagged as substratum, nothing is restored.
            if (substratumPolygon != null) {
                for (Iterator<MemoryElement> memoryElementsIt = memoryElements.iterator(); memoryElementsIt.hasNext();) {
                    MemoryElement memoryElement = memoryElementsIt.next();
                    // A null stage marks the project-level affectation; any other element writes
                    // to its own stage.
                    if (memoryElement.stage == null) {
                        Project.getProject().setAffectedSoilLayerForPolygon(substratumPolygon, memoryElement.affectedSoilLayer);
                    } else {
                        memoryElement.stage.setAffectedSoilLayerForPolygon(substratumPolygon, memoryElement.affectedSoilLayer);
                    }
                }
            }
        }
        
        /**
         * Class representing a substratum polygonal soil layer affectation state,
         * remembering the project level polygonal soil layer affectation only when
         * its stage is null.
         */
        private class MemoryElement {
            
        	/** The stage the affectation belongs to, <i>null</i> if project level state. */
            private final Stage stage;
            /** The affected soil layer state. */
            private final SoilLayer affectedSoilLayer;
            
            /**
             * Constructs a MemoryElement.
             * 
             * @param affectedSoilLayer The affected soil layer state
             */
            private MemoryElement(SoilLayer affectedSoilLayer) {
                // Project-level element: the stage is null, which restore() uses to choose the
                // project setter.
                this(null, affectedSoilLayer);
            }
            
            /**
             * Constructs a MemoryElement.
             * 
             * @param stage The stage the affectation belongs to
             * @param affectedSoilLayer The affected soil layer state
             */
            private MemoryElement(Stage stage, SoilLayer affectedSoilLayer) {
                this.stage = stage;
                this.affectedSoilLayer = affectedSoilLayer;
            }
        }
    }
}
