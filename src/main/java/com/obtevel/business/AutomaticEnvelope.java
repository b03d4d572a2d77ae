/*
 * Orders an envelope's segments into a path even though each segment may store its endpoints in
 * either orientation. The direction of a segment is inferred by checking which endpoint is the
 * same Point object as an endpoint of the neighbouring segment. Identity (==) is used, not equals,
 * so adjacent segments must share Point instances. For a single segment with no neighbour, the
 * endpoint lying at the project's minimum abscissa is the entry. getEnvelopePoints chains these
 * lookups into the ordered list of vertices.
 */
package com.obtevel.business;

import com.tscommon.Tools;

import java.awt.geom.Point2D;

public class AutomaticEnvelope extends Envelope {

	/**
	 * The segments are expected in path order, with each one sharing a Point instance with the
	 * next, because every input and output lookup depends on it.
	 */
	public AutomaticEnvelope(Segment[] envelopeSegments) {
		super(envelopeSegments);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getInputtingPointForSegment(Segment envelopeSegment) {
		// The index found is passed on unchanged, so a segment outside the valid index range comes
		// back as null from the range check.
		return getInputtingPointForSegmentAt(Tools.indexOf(this.envelopeSegments, envelopeSegment));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getInputtingPointForSegmentAt(int envelopeSegmentIndex) {
		// Checks the index
		if (envelopeSegmentIndex < 0 || envelopeSegmentIndex >= this.envelopeSegments.length)
			return null;
		// The first segment leads even on entry segment or departure segment. This segment must lead on an entry segment
		if (envelopeSegmentIndex == 0) {
			// The first segment is also the departure segment (confusing point)
			if (this.envelopeSegments.length == 1) {
				// With no neighbour to compare, the endpoint whose abscissa is within 0.001 of the
				// project's xMin is the entry. For example, with xMin 0, a point1 at x 0.0004 is
				// returned.
				if (Tools.areApproximatelyEqual(this.envelopeSegments[0].getPoint1().getX(), 
											Project.getProject().getXMin(), 0.001))
					return this.envelopeSegments[0].getPoint1();
				else
					return this.envelopeSegments[0].getPoint2();
			}
			// Constitutes the entry point
			if (this.envelopeSegments[0].getPoint1() == this.envelopeSegments[1].getPoint1() ||
				this.envelopeSegments[0].getPoint1() == this.envelopeSegments[1].getPoint2())
				return this.envelopeSegments[0].getPoint2();
			else
				return this.envelopeSegments[0].getPoint1();
		}
		else {
			// The input point is not common with the two segments, so the inputting point is at end
			if (this.envelopeSegments[envelopeSegmentIndex].getPoint1() != this.envelopeSegments[envelopeSegmentIndex - 1].getPoint1() &&
				this.envelopeSegments[envelopeSegmentIndex].getPoint1() != this.envelopeSegments[envelopeSegmentIndex - 1].getPoint2())
				return this.envelopeSegments[envelopeSegmentIndex].getPoint2();
			else
				return this.envelopeSegments[envelopeSegmentIndex].getPoint1();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getOutputtingPointForSegment(Segment envelopeSegment) {
		// Same lookup as for inputting points; an index outside the valid range yields null.
		return getOutputtingPointForSegmentAt(Tools.indexOf(this.envelopeSegments, envelopeSegment));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Point getOutputtingPointForSegmentAt(int envelopeSegmentIndex) {
		// Checks the index
		if (envelopeSegmentIndex < 0 || envelopeSegmentIndex >= this.envelopeSegments.length)
			return null;
		// The last segment leads even on entry segment or departure segment. This segment must lead on a departure segment
		if (envelopeSegmentIndex == this.envelopeSegments.length - 1) {
			// The last segment is also the entry segment (confusing point)
			if (this.envelopeSegments.length == 1) {
				// Mirrors the single-segment input rule: the endpoint at xMin is the entry, so the
				// output is the other endpoint.
				if (Tools.areApproximatelyEqual(this.envelopeSegments[this.envelopeSegments.length - 1].getPoint1().getX(), 
						Project.getProject().getXMin(), 0.001))
					return this.envelopeSegments[this.envelopeSegments.length - 1].getPoint2();
				else
					return this.envelopeSegments[this.envelopeSegments.length - 1].getPoint1();
			}
			// Constitutes the exit point
			if (this.envelopeSegments[this.envelopeSegments.length - 1].getPoint1() == this.envelopeSegments[this.envelopeSegments.length - 2].getPoint1() ||
				this.envelopeSegments[this.envelopeSegments.length - 1].getPoint1() == this.envelopeSegments[this.envelopeSegments.length - 2].getPoint2())
				return this.envelopeSegments[this.envelopeSegments.length - 1].getPoint2();
			else
				return this.envelopeSegments[this.envelopeSegments.length - 1].getPoint1();
		}
		else {
			// The first point is not common with the next segment, so the outputting point is at end
			if (this.envelopeSegments[envelopeSegmentIndex].getPoint1() != this.envelopeSegments[envelopeSegmentIndex + 1].getPoint1() &&
				this.envelopeSegments[envelopeSegmentIndex].getPoint1() != this.envelopeSegments[envelopeSegmentIndex + 1].getPoint2())
				return this.envelopeSegments[envelopeSegmentIndex].getPoint2();
			else
				return this.envelopeSegments[envelopeSegmentIndex].getPoint1();
		}
	}
	
	/**
	 * Scans backward, so at a vertex shared by segments i and i + 1 this returns segment i + 1. If
	 * no segment contains the point, the result is null.
	 */
	@Override
	public Segment getInputtingSegmentAtPoint(Point2D point) {
		for (int i = this.envelopeSegments.length - 1; i >= 0; i--)
			if (this.envelopeSegments[i].isPointOnSegment(point))
				return this.envelopeSegments[i];
		return null;
	}
	
	/**
	 * Scans forward, so at a vertex shared by segments i and i + 1 this returns segment i, the
	 * opposite choice to getInputtingSegmentAtPoint.
	 */
	@Override
	public Segment getOutputtingSegmentAtPoint(Point2D point) {
		for (int i = 0; i < this.envelopeSegments.length; i++)
			if (this.envelopeSegments[i].isPointOnSegment(point))
				return this.envelopeSegments[i];
		return null;
	}
	
	@Override
	public Point[] getEnvelopePoints() {
		// One input point per segment plus the final output point: 3 segments give 4 points. With
		// no segments, the array has one slot, and the index -1 leaves it null.
		Point[] envelopePoints = new Point[this.envelopeSegments.length + 1];
		for (int i = 0; i < this.envelopeSegments.length; i++)
			envelopePoints[i] = getInputtingPointForSegmentAt(i);
		// Closes the path with the exit point of the last segment, which is the endpoint not
		// shared with the segment before it.
		envelopePoints[envelopePoints.length - 1] = getOutputtingPointForSegmentAt(this.envelopeSegments.length - 1);
		return envelopePoints;
	}

}
