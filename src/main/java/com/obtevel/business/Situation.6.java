/*
 * Holds one stage's stability calculation situation and draws it with paint. The stored data
 * covers the calculation method, the safety factor set, the failure surface type with its search
 * inputs (emergence abscissa, imposed passage point, a rotated grid of circle centers, polygon
 * points, yield design intervals), the results (failure surfaces, critical and selected surface,
 * isovalue map, centers with their fMin) and user comments. Drawing works in model coordinates
 * with every y negated, and marker sizes meant to stay fixed on screen are divided by the rules'
 * zoom factor. paint draws the method's inputs first, then writes the critical and selected
 * surfaces, the show-all flag and the F bounds into the GraphicalRules that every later
 * FailureSurface.paint call receives. It then layers isovalues, surfaces, center markers and
 * labels, comments and an info box, each drawn over the ones before it.
 */
package com.obtevel.business;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.isovalue.IsovaluePaint;
import com.obtevel.gui.isovalue.IsovalueTriangle;
import com.obtevel.gui.isovalue.IsovalueZone;
import com.obtevel.gui.isovalue.IsovalueZoneMap;
import com.obtevel.gui.print.Printable;
import com.tscommon.DoublePolygon;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;

/**
 * Besides drawing, the class takes part in comments (Commentable), XML export through its nested
 * SituationImporter type, and printing selected by SituationPrintType.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {
	/**
	 * Final and used as the key for Project.getSlopeEnvelope, so the envelope drawn against is
	 * always the one of the stage given at construction.
	 */
	private final Stage stage;
	private CalculationMethod calculationMethod;
	private SafetyFactorSet safetyFactorSet;
	private FailureSurfaceType failureSurfaceType;
	
	//---------------------------------------------------
	//Automatic surface
	private double limitEmergenceAbscissa;
	/**
	 * Only the value IMPOSED_PASSAGE_POINT changes drawing: it adds a circle around
	 * imposedPassagePoint for every non-polygonal surface type.
	 */
	private CircularSearchType circularSearchType;
	private final Point2D imposedPassagePoint;
	
	//---------------------------------------------------
	//Manual surface
	private final Point2D startPoint;
	/**
	 * Grid spacing of the manual circular centers, measured along the two grid axes rather than
	 * along the model x and y axes.
	 */
	private double xIncrement, yIncrement;
	/**
	 * Axis angles in degrees, turned into radians with PI / 180 wherever they are used. The x axis
	 * runs along (cos, sin) of angleAlongX; the y axis runs along (-sin, cos) of angleAlongY, so
	 * an angle of 0 gives a vertical y axis.
	 */
	private double angleAlongX, angleAlongY;
	/**
	 * Number of centers on each axis; the grid's far corners lie (count - 1) increments from
	 * startPoint, so a count of 1 collapses that side to zero length.
	 */
	private int xCentersCount, yCentersCount;
	
	//---------------------------------------------------
	//Polygonal surface
	private final SmartList<PolygonalSurfacePoint> polygonalSurfacePoints;
	
	//---------------------------------------------------
	//Yield design
	private final Point2D leftInputIntervalPoint, rightInputIntervalPoint;
	/**
	 * Same role as the input interval pair: a left and right point that paint checks against the
	 * slope envelope and draws in green or red.
	 */
	private final Point2D leftOutputIntervalPoint, rightOutputIntervalPoint;
//Results
	//Yield design
	private double xf;
	
	//Others
	private boolean showAllFailureSurfaces;
	/**
	 * With its enabled flag, copied into GraphicalRules on every paint rather than read from here
	 * by the failure surfaces.
	 */
	private double inferiorBoundFValue;
	private boolean inferiorBoundEnabled;
	private double superiorBoundFValue;
	private boolean superiorBoundEnabled;
	/**
	 * Also decides whether the manual grid shows its center diamonds: they are drawn only while
	 * this list is empty.
	 */
	private final SmartList<FailureSurface> failureSurfaces;
	private FailureSurface criticalFailureSurface;
	private FailureSurface selectedFailureSurface;
	/**
	 * Also serves as the monitor paint holds while reading isovalueZoneMap, so a rebuild of the
	 * map done under the same monitor cannot interleave with the fill.
	 */
	private final SmartList<IsovalueTriangle> isovalueTriangles;
	/**
	 * Read only inside the isovalueTriangles lock and only when isovalueVisible is true, so it may
	 * stay unset while isovalues are hidden.
	 */
	private IsovalueZoneMap isovalueZoneMap;
	private boolean isovalueVisible;
	/**
	 * true fills the whole isovalue area once with a single IsovaluePaint; false fills each zone
	 * separately with its own colour.
	 */
	private boolean gradientMode;
	/**
	 * paint reads this once into a local, so the null check and the loop below use the same object
	 * even if the field is reassigned meanwhile.
	 */
	private Centers remanentCenters;
	
//Comments
	private final SmartList<Comment> comments;
	
//Nulls
	private static final Color INVALID_INTERVAL_COLOR = Color.RED, VALID_INTERVAL_COLOR = new Color(14, 210, 0);
	/**
	 * paint returns at once for this instance, so this shared placeholder never draws anything.
	 */
	public static final Situation NULL_SITUATION = new Situation();
	
//Others
	public static class Center{
		/**
		 * Model position of a center; paint negates its y like every other drawn coordinate.
		 */
		private final ImmutablePoint2D point;
		private final double fMin;
		
		/**
		 * Private, so only code inside Situation can create centers.
		 */
		private Center(ImmutablePoint2D point, double fMin) {
			this.point = point;
			this.fMin = fMin;
		}
		
		public ImmutablePoint2D getPoint() {
			return point;
		}
		
		public double getFMin() {
			return fMin;
		}
		
		/**
		 * Equality compares positions only, so two centers at the same point with different fMin
		 * values are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if(obj == this)
				return true;
			else if(!(obj instanceof Center))
				return false;
			else
				return ((Center) obj).point.equals(point);
		}
	}
	
	/**
	 * Each constant's toString returns a label looked up through Resource.getLabel, so the
	 * displayed text comes from the label resources and not from the constant name.
	 */
	public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType>{
		AUTOMATIC_CIRCULAR_SURFACE{
			@Override
			public String toString() {
				return Resource.getLabel("automatic_circular_surface");
			}
		},
		MANUAL_CIRCULAR_SURFACE{
			@Override
			public String toString() {
				return Resource.getLabel("manual_circular_surface");
			}
		},
		POLYGONAL_SURFACE{
			@Override
			public String toString() {
				return Resource.getLabel("polygonal_surface");
			}
		},
		GENETIC_POLYGONAL_SURFACE{
			@Override
			public String toString() {
				return Resource.getLabel("genetic_polygonal_surface");
			}
		};
	}
	
	/**
	 * Type argument of Printable, letting a caller pick whether the input data or one of three
	 * result layouts is printed.
	 */
	public enum SituationPrintType{
		DATA,
		RESULTS_BY_FAILURE_SURFACE,
		RESULTS_BY_REINFORCEMENTS,
		RESULTS_BY_SLICE
	}
	
	@Override
	public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
		// Identity comparison: only the shared placeholder instance is skipped, not situations
		// whose contents match it.
		if(this == NULL_SITUATION)
			return;
		
		// Offsets below are divided by this to keep markers a fixed size on screen; with
		// zoomFactor 4 the 10 / zoomFactor tick half-height is 2.5 model units.
		double zoomFactor = graphicalRules.getZoomFactor();
		
		// Circular and polygonal methods show their search inputs; the yield design branch below
		// shows the two envelope intervals instead.
		if(calculationMethod != CalculationMethod.YIELD_DESIGN) {
	//Manual surface
		//Client grid
			if(failureSurfaceType == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
				// Corner A is the grid origin; the y is negated here as everywhere, so a larger
				// model y is drawn higher because Java2D's y axis points down.
				Point2D pointA = new Point2D.Double(startPoint.getX(), -startPoint.getY());
				// Corner B is the end of the x axis. With startPoint (0, 0), xCentersCount 3,
				// xIncrement 2 and angleAlongX 0 it lands at model (4, 0).
				Point2D pointB = new Point2D.Double(startPoint.getX() + (xCentersCount - 1) * xIncrement * Math.cos(angleAlongX * Math.PI / 180), -startPoint.getY() - (xCentersCount - 1) * xIncrement * Math.sin(angleAlongX * Math.PI / 180));
				// Corner C adds the full y-axis offset to B. Continuing the example with
				// yCentersCount 2, yIncrement 1.5 and angleAlongY 0, C is model (4, 1.5) and is
				// drawn at (4, -1.5).
				Point2D pointC = new Point2D.Double(startPoint.getX() + (xCentersCount - 1) * xIncrement * Math.cos(angleAlongX * Math.PI / 180) - (yCentersCount - 1) * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - (xCentersCount - 1) * xIncrement * Math.sin(angleAlongX * Math.PI / 180) - (yCentersCount - 1) * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
				// Corner D is the end of the y axis alone, model (0, 1.5) in the example; A-B-C-D
				// is then drawn as a closed outline.
				Point2D pointD = new Point2D.Double(startPoint.getX() - (yCentersCount - 1) * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - (yCentersCount - 1) * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
				g2d.setStroke(new AdaptiveStroke(1.8f, 0, 2, 20f, new float[] {5f, 2.4f}, 0f, true, graphicalRules));
				g2d.setColor(Color.LIGHT_GRAY);
				g2d.draw(new Line2D.Double(pointA, pointB));
				g2d.draw(new Line2D.Double(pointB, pointC));
				g2d.draw(new Line2D.Double(pointC, pointD));
				g2d.draw(new Line2D.Double(pointD, pointA));
				
				// Candidate centers are marked only until results exist; afterwards the centers
				// drawn further down take over.
				if(failureSurfaces.isEmpty()) {
					g2d.setColor(Color.DARK_GRAY);
					for(int x = 0; x < xCentersCount; x++) {
						for(int y = 0; y < yCentersCount; y++) {
							// Same axis formula as the corners, with x and y as grid indices from
							// 0 to count - 1, so the outermost diamonds sit exactly on the
							// outline.
							Point2D point = new Point2D.Double(startPoint.getX() + x * xIncrement * Math.cos(angleAlongX * Math.PI / 180) - y * yIncrement * Math.sin(angleAlongY * Math.PI / 180), -startPoint.getY() - x * xIncrement * Math.sin(angleAlongX * Math.PI / 180) - y * yIncrement * Math.cos(angleAlongY * Math.PI / 180));
							DoublePolygon polygon = new DoublePolygon();
							// Four points 2.5 / zoomFactor left, above, right and below the center
							// make a small diamond; the same shape is reused for every center
							// marker below.
							polygon.addPoint(point.getX() - 2.5 / zoomFactor, point.getY());
							polygon.addPoint(point.getX(), point.getY() - 2.5 / zoomFactor);
							polygon.addPoint(point.getX() + 2.5 / zoomFactor, point.getY());
							polygon.addPoint(point.getX(), point.getY() + 2.5 / zoomFactor);
							g2d.fill(polygon);
						}
					}
				}
			}
			
		//Slope envelope abscissa emergence
			if(failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE) {
				// Drawn for every surface type except the plain polygonal one, including the
				// genetic polygonal type.
				g2d.setStroke(new AdaptiveStroke(1.3f, graphicalRules));
				g2d.setColor(Color.RED);
				AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
				// Without an envelope for the stage no emergence markers are drawn; the rest of
				// paint still runs.
				if(slopeEnvelope != null) {
					// Each returned point gets a vertical tick 20 / zoomFactor tall and a
					// right-pointing arrow whose shaft runs 5 / zoomFactor above the point.
					Point2D[] abscissaPoints = slopeEnvelope.getAbscissaPoints(limitEmergenceAbscissa);
					for(Point2D abscissaPoint : abscissaPoints) {
						g2d.draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY() - 10 / zoomFactor, abscissaPoint.getX(), -abscissaPoint.getY() + 10 / zoomFactor));
						g2d.draw(new Line2D.Double(abscissaPoint.getX(), -abscissaPoint.getY() - 5 / zoomFactor, abscissaPoint.getX() + 20 / zoomFactor, -abscissaPoint.getY() - 5 / zoomFactor));
						// Arrowhead tip at +20 on the shaft, base at +15 spanning from the point's
						// level to 10 above it, so it is centred on the shaft.
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(abscissaPoint.getX() + 20 / zoomFactor, -abscissaPoint.getY() - 5 / zoomFactor);
						polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor, -abscissaPoint.getY());
						polygon.addPoint(abscissaPoint.getX() + 15 / zoomFactor, -abscissaPoint.getY() - 10 / zoomFactor);
						g2d.fill(polygon);
					}
				}
			}
			
		//Failure surfaces
		
		//Manual and automatic circular surface
			if(failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE && circularSearchType == CircularSearchType.IMPOSED_PASSAGE_POINT) {
					// A circle of diameter 10 / zoomFactor centred on the imposed passage point;
					// the top-left corner is placed half a diameter up and left.
					g2d.setStroke(new AdaptiveStroke(1.3f, graphicalRules));
					g2d.setColor(Color.RED);
					g2d.draw(new Ellipse2D.Double(imposedPassagePoint.getX() - 5 / zoomFactor, - imposedPassagePoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
			}
			
		//Polygonal surface
			if(failureSurfaceType == FailureSurfaceType.POLYGONAL_SURFACE) {
				// Consecutive points are joined by segments; with fewer than two points the loop
				// draws no line.
				g2d.setStroke(new AdaptiveStroke(4.5f, graphicalRules));
				g2d.setColor(Color.PINK);
				for(int i = 1; i < polygonalSurfacePoints.size(); i++) {
					PolygonalSurfacePoint previousPoint = polygonalSurfacePoints.get(i - 1);
					PolygonalSurfacePoint currentPoint = polygonalSurfacePoints.get(i);
					g2d.draw(new Line2D.Double(previousPoint.getX(), -previousPoint.getY(), currentPoint.getX(), -currentPoint.getY()));
				}
				
				// Points are painted after the segments so their own markers stay on top of the
				// lines.
				for(PolygonalSurfacePoint polygonalSurfacePoint : polygonalSurfacePoints)
					polygonalSurfacePoint.paint(g2d, graphicalRules);
			}
			
	//Yield design
		}else{
			g2d.setStroke(new AdaptiveStroke(2f, graphicalRules));
			// Fetched for this branch as well; a null envelope sends both intervals to the red
			// drawing.
			AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(stage);
			
		//Input interval points
			if(slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(leftInputIntervalPoint) && slopeEnvelope.isPointInEnvelope(rightInputIntervalPoint)) {
				// Green only when an envelope exists and both ends lie in it; otherwise the else
				// branch draws a plain red line.
				g2d.setColor(VALID_INTERVAL_COLOR);
				// Exact double equality: a zero-length interval is drawn as a filled dot rather
				// than as arrows.
				if(leftInputIntervalPoint.getX() == rightInputIntervalPoint.getX() && leftInputIntervalPoint.getY() == rightInputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftInputIntervalPoint.getX() - 5 / zoomFactor, -leftInputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					// Searching from the last segment backwards picks the later of two segments
					// sharing a vertex. With the left point on the vertex between segments 1 and 2
					// this gives 2, and the forward search below for a right point on the vertex
					// between 3 and 4 gives 3.
					int lastLeftSegmentIndex = slopeEnvelope.getEnvelopeSegments().length - 1;
					while(lastLeftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeSegments()[lastLeftSegmentIndex].isPointOnSegment(leftInputIntervalPoint))
						lastLeftSegmentIndex--;
					int firstRightSegmentIndex = 0;
					while(firstRightSegmentIndex < slopeEnvelope.getEnvelopeSegments().length && !slopeEnvelope.getEnvelopeSegments()[firstRightSegmentIndex].isPointOnSegment(rightInputIntervalPoint))
						firstRightSegmentIndex++;
					
					// Both ends on one segment: a straight line with an arrowhead at each end,
					// both aligned with that segment's direction.
					if(lastLeftSegmentIndex == firstRightSegmentIndex) {
						g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
						double absoluteAngle = AbstractPoint.getAbsoluteAngle(slopeEnvelope.getInputtingPointForSegmentAt(lastLeftSegmentIndex), slopeEnvelope.getOutputtingPointForSegmentAt(firstRightSegmentIndex));
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
						// The head's tip is the interval end and its two other corners lie 10 /
						// zoomFactor away at the segment angle plus and minus PI / 6, so the head
						// points outward from the interval.
						polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
						
						polygon = new DoublePolygon();
						polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
						// Mirrored head at the right end: the offsets are subtracted, so its tip
						// is the right point and it points away from the left one.
						polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
					}else{
						// Follows the envelope: partial segment from the left point, whole middle
						// segments, partial segment to the right point. If the left index exceeds
						// the right one, the loop body never runs.
						for(int i = lastLeftSegmentIndex; i <= firstRightSegmentIndex; i++)
							if(i == lastLeftSegmentIndex) {
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
								// The left head is aligned with the partial first segment, not the
								// whole segment it lies on.
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(leftInputIntervalPoint, outputtingPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
								polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else if(i == firstRightSegmentIndex) {
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(inputtingPoint, rightInputIntervalPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
								polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else{
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
							}
					}
				}
			}else{
				// A red straight line between the two points, ignoring the envelope, with heads
				// aligned to that line.
				g2d.setColor(INVALID_INTERVAL_COLOR);
				if(leftInputIntervalPoint.getX() == rightInputIntervalPoint.getX() && leftInputIntervalPoint.getY() == rightInputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftInputIntervalPoint.getX() - 5 / zoomFactor, -leftInputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					g2d.draw(new Line2D.Double(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY(), rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY()));
					// One angle, from the left to the right point, serves both heads, which
					// therefore point away from each other along the chord.
					double inputAbsoluteAngle = AbstractPoint.getAbsoluteAngle(leftInputIntervalPoint, rightInputIntervalPoint);
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(leftInputIntervalPoint.getX(), -leftInputIntervalPoint.getY());
					polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(inputAbsoluteAngle + Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(inputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(leftInputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(inputAbsoluteAngle - Math.PI / 6), -leftInputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(inputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
					
					polygon = new DoublePolygon();
					polygon.addPoint(rightInputIntervalPoint.getX(), -rightInputIntervalPoint.getY());
					polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(inputAbsoluteAngle + Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(inputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(rightInputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(inputAbsoluteAngle - Math.PI / 6), -rightInputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(inputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
				}
			}
			
		//Output interval points
			if(slopeEnvelope != null && slopeEnvelope.isPointInEnvelope(leftOutputIntervalPoint) && slopeEnvelope.isPointInEnvelope(rightOutputIntervalPoint)) {
				// Same rules as the input interval, applied to the output pair: green envelope
				// path with last and first segment search, dot when both ends coincide, otherwise
				// red chord.
				g2d.setColor(VALID_INTERVAL_COLOR);
				if(leftOutputIntervalPoint.getX() == rightOutputIntervalPoint.getX() && leftOutputIntervalPoint.getY() == rightOutputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftOutputIntervalPoint.getX() - 5 / zoomFactor, -leftOutputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					int lastLeftSegmentIndex = slopeEnvelope.getEnvelopeSegments().length - 1;
					while(lastLeftSegmentIndex >= 0 && !slopeEnvelope.getEnvelopeSegments()[lastLeftSegmentIndex].isPointOnSegment(leftOutputIntervalPoint))
						lastLeftSegmentIndex--;
					int firstRightSegmentIndex = 0;
					while(firstRightSegmentIndex < slopeEnvelope.getEnvelopeSegments().length && !slopeEnvelope.getEnvelopeSegments()[firstRightSegmentIndex].isPointOnSegment(rightOutputIntervalPoint))
						firstRightSegmentIndex++;

					// When the output ends share a segment, one straight line with two outward
					// heads is drawn.
					if(lastLeftSegmentIndex == firstRightSegmentIndex) {
						g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
						double absoluteAngle = AbstractPoint.getAbsoluteAngle(slopeEnvelope.getInputtingPointForSegmentAt(lastLeftSegmentIndex), slopeEnvelope.getOutputtingPointForSegmentAt(firstRightSegmentIndex));
						DoublePolygon polygon = new DoublePolygon();
						polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
						polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
						
						polygon = new DoublePolygon();
						polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
						polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
						polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
						g2d.fill(polygon);
					}else{
						// The output path is traced across segments exactly like the input one.
						for(int i = lastLeftSegmentIndex; i <= firstRightSegmentIndex; i++)
							if(i == lastLeftSegmentIndex) {
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(leftOutputIntervalPoint, outputtingPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
								polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else if(i == firstRightSegmentIndex) {
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
								double absoluteAngle = AbstractPoint.getAbsoluteAngle(inputtingPoint, rightOutputIntervalPoint);
								DoublePolygon polygon = new DoublePolygon();
								polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
								polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle + Math.PI / 6));
								polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(absoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(absoluteAngle - Math.PI / 6));
								g2d.fill(polygon);
							}else{
								Point inputtingPoint = slopeEnvelope.getInputtingPointForSegmentAt(i);
								Point outputtingPoint = slopeEnvelope.getOutputtingPointForSegmentAt(i);
								g2d.draw(new Line2D.Double(inputtingPoint.getX(), -inputtingPoint.getY(), outputtingPoint.getX(), -outputtingPoint.getY()));
							}
					}
				}
			}else{
				// Output pair outside the envelope or no envelope: red chord with heads aligned to
				// it.
				g2d.setColor(INVALID_INTERVAL_COLOR);
				if(leftOutputIntervalPoint.getX() == rightOutputIntervalPoint.getX() && leftOutputIntervalPoint.getY() == rightOutputIntervalPoint.getY())
					g2d.fill(new Ellipse2D.Double(leftOutputIntervalPoint.getX() - 5 / zoomFactor, -leftOutputIntervalPoint.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
				else{
					g2d.draw(new Line2D.Double(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY(), rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY()));
					double outputAbsoluteAngle = AbstractPoint.getAbsoluteAngle(leftOutputIntervalPoint, rightOutputIntervalPoint);
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(leftOutputIntervalPoint.getX(), -leftOutputIntervalPoint.getY());
					polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(outputAbsoluteAngle + Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(outputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(leftOutputIntervalPoint.getX() + (10 / zoomFactor) * Math.cos(outputAbsoluteAngle - Math.PI / 6), -leftOutputIntervalPoint.getY() - (10 / zoomFactor) * Math.sin(outputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
					
					polygon = new DoublePolygon();
					polygon.addPoint(rightOutputIntervalPoint.getX(), -rightOutputIntervalPoint.getY());
					polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(outputAbsoluteAngle + Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(outputAbsoluteAngle + Math.PI / 6));
					polygon.addPoint(rightOutputIntervalPoint.getX() - (10 / zoomFactor) * Math.cos(outputAbsoluteAngle - Math.PI / 6), -rightOutputIntervalPoint.getY() + (10 / zoomFactor) * Math.sin(outputAbsoluteAngle - Math.PI / 6));
					g2d.fill(polygon);
				}
			}
		}
		
		// These values must be stored before any FailureSurface.paint call below, since those
		// calls receive this same GraphicalRules object.
		graphicalRules.put2(GraphicalRules.FailureSurfaceKey.CRITICAL_FAILURE_SURFACE, criticalFailureSurface);
		graphicalRules.put2(GraphicalRules.FailureSurfaceKey.SELECTED_FAILURE_SURFACE, selectedFailureSurface);
		graphicalRules.put2(GraphicalRules.BooleanKey.SHOW_ALL_FAILURE_SURFACES, showAllFailureSurfaces);
		graphicalRules.put2(GraphicalRules.BooleanKey.INFERIOR_BOUND_ENABLED, inferiorBoundEnabled);
		graphicalRules.put2(GraphicalRules.DoubleKey.INFERIOR_BOUND_F_VALUE, inferiorBoundFValue);
		graphicalRules.put2(GraphicalRules.BooleanKey.SUPERIOR_BOUND_ENABLED, superiorBoundEnabled);
		graphicalRules.put2(GraphicalRules.DoubleKey.SUPERIOR_BOUND_F_VALUE, superiorBoundFValue);
		
		// Computed before the isovalues so the same Centers feed both the black markers and the
		// value labels.
		Centers centers = getFMinForCenters();
		
		g2d.setStroke(new AdaptiveStroke(1f, graphicalRules));
		if(isovalueVisible) {
			if(gradientMode) {
				// In gradient mode the whole returned area is filled once with one IsovaluePaint
				// built from this situation.
				g2d.setPaint(new IsovaluePaint(this));
				synchronized(isovalueTriangles) {
					g2d.fill(isovalueZoneMap.getReturnedTotalArea());
				}
			}else
				synchronized(isovalueTriangles) {
					// Zones are filled in list order, so where returned areas overlap the later
					// zone's colour shows.
					for(IsovalueZone isovalueZone : isovalueZoneMap.getIsovalueZones()) {
						g2d.setPaint(isovalueZone.getValuedColor());
						g2d.fill(isovalueZone.getReturnedArea());
					}
				}
		}
		
		// Each surface is painted only if shouldDrawFailureSurface accepts it; the critical and
		// selected surfaces are painted again last so they stay on top.
		for(FailureSurface failureSurface : getFailureSurfaces()) {
			if(shouldDrawFailureSurface(failureSurface))
				failureSurface.paint(g2d, graphicalRules);
		}
		
		Centers tempCenters = remanentCenters;
		if(tempCenters != null) {
			g2d.setColor(Color.LIGHT_GRAY);
			int count = 0;
			Center fMinCenter = tempCenters.getFMinCenter();
			for(Center center : tempCenters.getCenters()) {
				// The check is count <= 200, so at most 201 grey markers are drawn; later centers
				// are still counted but skipped.
				if(count <= 200) {
					DoublePolygon polygon = new DoublePolygon();
					polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
					polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
					polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
					polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
					g2d.fill(polygon);
				}
				
				count++;
			}
			
			// The fMin center is drawn last in red so it covers its own grey marker.
			if(fMinCenter != null) {
				g2d.setColor(Color.RED);
				DoublePolygon polygon = new DoublePolygon();
				polygon.addPoint(fMinCenter.getPoint().getX() - 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
				polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() - 2.5 / zoomFactor);
				polygon.addPoint(fMinCenter.getPoint().getX() + 2.5 / zoomFactor, -fMinCenter.getPoint().getY());
				polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() + 2.5 / zoomFactor);
				g2d.fill(polygon);
			}
		}
		
		g2d.setColor(Color.BLACK);
		// No cap here: every center gets a black diamond, unlike the labels below.
		for(Center center : centers.getCenters()) {
			DoublePolygon polygon = new DoublePolygon();
			polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, -center.getPoint().getY());
			polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - 2.5 / zoomFactor);
			polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, -center.getPoint().getY());
			polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + 2.5 / zoomFactor);
			g2d.fill(polygon);
		}
		
		g2d.setColor(Color.GRAY);
		g2d.setFont(g2d.getFont().deriveFont(Font.ITALIC));
		Center[] sortedCenters = centers.getSortedCenters();
		Rectangle2D graphicalRectangle = (Rectangle2D) graphicalRules.get2(GraphicalRules.Rectangle2DKey.REAL_BOUNDS);
		int count = 0;
		g2d.setStroke(new AdaptiveStroke(0.8f, graphicalRules));
		for(Center center : sortedCenters) {
			boolean drawValue = count <= 200;
			// REAL_BOUNDS is treated with Y as its top edge in model coordinates, so visible y
			// lies between Y - height and Y. Centers outside are skipped before count++, so only
			// visible centers use up the 201-label allowance.
			if(center.getPoint().getX() < graphicalRectangle.getX() || center.getPoint().getX() > graphicalRectangle.getX() + graphicalRectangle.getWidth() || center.getPoint().getY() < graphicalRectangle.getY() - graphicalRectangle.getHeight() || center.getPoint().getY() > graphicalRectangle.getY())
				continue;
			
			if(drawValue) {
				// Labels follow the order getSortedCenters returns, so that order decides which
				// visible centers are labelled.
				String fString;
				try {
					fString = GUIFactory.DECIMAL_FORMATTER_00.valueToString(center.getFMin());
				} catch (ParseException e) {
					// A value the formatter rejects shows as # instead of stopping the paint.
					fString = "#";
				}
				// The label's bottom edge is centred horizontally 5 / zoomFactor above the
				// center's diamond.
				AdaptiveFontShape fontShape = new AdaptiveFontShape(fString, center.getPoint().getX(), -center.getPoint().getY() - 5 / zoomFactor, 6.0, AbstractFontShape.AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d, graphicalRules);
				g2d.fill(fontShape);
			}
			
			count++;
		}
		// Restores the standard font after the italic labels so later text does not inherit it.
		g2d.setFont(Project.STANDARD_FONT);
		
		// Painted after every other surface so it stays visible over them.
		if(criticalFailureSurface != null)
			criticalFailureSurface.paint(g2d, graphicalRules);
		// Skipped when the selection is the critical surface, so that surface is not drawn twice.
		if(selectedFailureSurface != null && selectedFailureSurface != criticalFailureSurface)
			selectedFailureSurface.paint(g2d, graphicalRules);
		
		// Comments are painted after all results, so they sit over them.
		for(Comment comment : comments)
			comment.paint(g2d, graphicalRules);
		
	//Info
		String string = Resource.getLabel("methode_calcul_situation") + " : " + (calculationMethod != null ? calculationMethod.toString() : "");
		// Three info lines sit 50, 35 and 20 zoom-divided units above the bottom of the visible
		// area; with Y as its top edge, -Y + height is that bottom in drawing coordinates.
		AdaptiveFontShape fontShape1 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 50 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		// A missing safety factor set leaves the text after the colon empty instead of failing.
		string = Resource.getLabel("systeme_ponderation") + " : " + (safetyFactorSet != null ? safetyFactorSet.getName() : "");
		AdaptiveFontShape fontShape2 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 35 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		
		// Only the third line's shape is built after this font change; the first two were built
		// earlier.
		g2d.setFont(Project.STANDARD_FONT.deriveFont(Font.BOLD));
		// Three cases: loaded results give the critical surface's total F, or an empty value if
		// there is none; result files on disk without loaded results give a not-loaded note;
		// otherwise the line is empty.
		if(areResultsLoaded())
			try {
				string = "Fmin = " + (criticalFailureSurface != null ? GUIFactory.DECIMAL_FORMATTER_000.valueToString(criticalFailureSurface.getTotalF()) : "");
			} catch (ParseException e) {
				string = "Fmin = #";
			}
		else if(areResultFilesExisting(Project.getProject()))
			string = "Fmin = [" + Resource.getLabel("resultats_non_charges") + "]";
		else
			string = "";
		// For yield design, XF is appended after four spaces whenever results are loaded or result
		// files exist, even if the Fmin part is the not-loaded note.
		if(calculationMethod == CalculationMethod.YIELD_DESIGN && (areResultsLoaded() || areResultFilesExisting(Project.getProject())))
			try {
				string += "    XF = " + GUIFactory.DECIMAL_FORMATTER_000.valueToString(xf);
			} catch (ParseException e) {
				string += "    XF = #";
			}
		
		AdaptiveFontShape fontShape3 = new AdaptiveFontShape(string, graphicalRectangle.getX() + 25 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 20 / zoomFactor, 8.0, AbstractFontShape.AnchorLocation.BOTTOM_LEFT_CENTERED, g2d, graphicalRules);
		// A white background at alpha 150 is filled first so the text drawn afterwards lies on top
		// of it.
		g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 150));
		Rectangle2D frame = new Rectangle2D.Double(graphicalRectangle.getX() + 20 / zoomFactor, - graphicalRectangle.getY() + graphicalRectangle.getHeight() - 65 / zoomFactor, Tools.max(new double[] {fontShape1.getBounds2D().getWidth(), fontShape2.getBounds2D().getWidth(), fontShape3.getBounds2D().getWidth()}) + 12 / zoomFactor, 53 / zoomFactor);
		g2d.fill(frame);
		g2d.setColor(Color.BLACK);
		g2d.setStroke(new AdaptiveStroke(graphicalRules));
		// The border is drawn after the fill so the translucent background does not cover it.
		g2d.draw(frame);
		g2d.fill(fontShape1);
		g2d.fill(fontShape2);
		// The first two lines are drawn in black and the Fmin line in red.
		g2d.setColor(Color.RED);
		g2d.fill(fontShape3);
	}
	
}
