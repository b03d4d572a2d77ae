/*
 * Holds an ordered array of segments that forms an outer envelope and answers geometric queries on
 * it. These queries are membership of a segment, whether a point lies on the envelope, lookup of a
 * segment by its two ends, and the points where a vertical line at a given abscissa meets the
 * envelope. Subclasses decide which end of each segment is its entry or exit and which segment
 * enters or leaves a point, and they list the envelope points in order.
 */
package com.obtevel.business;

import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * An {@link Envelope} is a class that represents an outer envelope made of segments, ordered from left to right.
 * 
 */
public abstract class Envelope {

	/**
	 * Shared with subclasses and stored as given, so getEnvelopeSegments returns this same array
	 * and any change to it changes the envelope.
	 */
	protected final Segment[] envelopeSegments;

	/**
	 * Builds an envelope that uses the given segments.
	 * 
	 * @param envelopeSegments the envelope segments.
	 */
	protected Envelope(Segment[] envelopeSegments) {
		this.envelopeSegments = envelopeSegments;
	}

	/**
	 * @param segment the given segment
	 * @return true if and only if the given segment is part of the segments of this envelope.
	 */
	public boolean isSegmentInEnvelope(Segment segment) {
		return Tools.contains(envelopeSegments, segment);
	}

	/**
	 * @param point the given point.
	 * @return true if and only if the given point is on an envelope segment.
	 */
	public boolean isPointInEnvelope(Point2D point) {
		// True as soon as any segment contains the point; an empty envelope gives false.
		for (Segment envelopeSegment : envelopeSegments) {
			if (envelopeSegment.isPointOnSegment(point)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param point1 one extremity of the given segment.
	 * @param point2 the other extremity of the given segment.
	 * @return the segment associated with the two given points. Null if none.
	 */
	public Segment getSegmentInEnvelope(Point2D point1, Point2D point2) {
		for (Segment envelopeSegment : envelopeSegments) {
			// Ends match within a distance of 0.001 in either orientation, and the first matching
			// segment in array order is returned.
			if (envelopeSegment.getPoint1().distance(point1) < 0.001 && envelopeSegment.getPoint2().distance(point2) < 0.001) {
				return envelopeSegment;
			} else if (envelopeSegment.getPoint1().distance(point2) < 0.001 && envelopeSegment.getPoint2().distance(point1) < 0.001) {
				return envelopeSegment;
			}
		}
		return null;
	}

	/**
	 * @param segment the given segment. Must be in this envelope.
	 * @return the point that is inputting in the given segment.
	 */
	public abstract Point getInputtingPointForSegment(Segment segment);

	/**
	 * @param index the index of the segment
	 * @return the point that is inputting in the segment with the given index.
	 */
	public abstract Point getInputtingPointForSegmentAt(int index);

	/**
	 * @param segment the given segment. Must be in this envelope.
	 * @return the point that is outputting the given segment.
	 */
	public abstract Point getOutputtingPointForSegment(Segment segment);

	/**
	 * @param index the index of the segment
	 * @return the point that is outputting the segment at the given index.
	 */
	public abstract Point getOutputtingPointForSegmentAt(int index);

	/**
	 * @param point the reference point.
	 * @return the inputting segment at the given point.
	 */
	public abstract Segment getInputtingSegmentAtPoint(Point2D point);

	/**
	 * @param point the reference point.
	 * @return the outputting segment at the given point.
	 */
	public abstract Segment getOutputtingSegmentAtPoint(Point2D point);

	/**
	 * @return the segments of this envelope.
	 */
	public Segment[] getEnvelopeSegments() {
		return envelopeSegments;
	}

	/**
	 * @return the points of this envelope.
	 */
	public abstract Point[] getEnvelopePoints();

	/**
	 * For debugging.
	 */
	public void printPoints() {
		System.out.println(Arrays.toString(getEnvelopePoints()));
	}

	/**
	 * For debugging.
	 */
	public void printSegments() {
		System.out.println(Arrays.toString(envelopeSegments));
	}

	/**
	 * @param abscissa the given abscissa.
	 * @return the array of all the distinct points of this envelope with the given abscissa (the segments crossing that abscissa).
	 */
	public Point2D[] getAbscissaPoints(double abscissa) {
		// Récupérons les points d'abscisse donnée.
		SmartList<Point2D> abscissaPoints = new SmartList<Point2D>();

		// Created lazily and reused for every segment; with no segments none is created and an
		// empty array is returned.
		RobustLineIntersector lineIntersector = null;
		for (Segment envelopeSegment : envelopeSegments) {
			// Lignes pour approximation numérique
			double y1 = Math.min(envelopeSegment.getPoint1().getY(), envelopeSegment.getPoint2().getY()) - 1;
			double y2 = Math.max(envelopeSegment.getPoint1().getY(), envelopeSegment.getPoint2().getY()) + 1;

			if (lineIntersector == null) {
				lineIntersector = new RobustLineIntersector();
			}

			lineIntersector.computeIntersection(new Coordinate(envelopeSegment.getPoint1().getX(), envelopeSegment.getPoint1().getY()), new Coordinate(envelopeSegment.getPoint2()
					.getX(), envelopeSegment.getPoint2().getY()), new Coordinate(abscissa, y1), new Coordinate(abscissa, y2));

			if (lineIntersector.hasIntersection()) {
				// When the segment is vertical and lies on the probe line, the intersection has
				// two points and only the first is kept.
				Coordinate intersection = lineIntersector.getIntersection(0);

				Point2D pointToAdd = new Point2D.Double(intersection.x, intersection.y);

				// Est-ce que le point existe déjà ?
				boolean sameFound = false;
				// Two adjacent segments crossed at their shared vertex yield the same point, which
				// is added once; the test is exact equality, so points that differ only by
				// rounding are both kept.
				for (Point2D abscissaPoint : abscissaPoints) {
					if (abscissaPoint.equals(pointToAdd)) {
						sameFound = true;
						break;
					}
				}

				if (!sameFound) {
					abscissaPoints.add(pointToAdd);
				}
			}
		}

		// Points appear in the order of the segments that produced them.
		return abscissaPoints.toArray(new Point2D[abscissaPoints.size()]);
	}

}
