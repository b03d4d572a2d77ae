/*
 * Envelope over a caller-supplied, left-to-right array of segments that are chained by sharing the
 * same Point instances. Each entry or exit point is found by checking which end a segment shares
 * with its neighbor; a lone segment is instead oriented by the project's xMin. When the validity
 * flag is false, every point and segment query returns null. isValidEnvelope walks a segment set
 * from xMin through shared points to tell whether the set forms one chain, and its result can be
 * passed as that flag.
 */
package com.obtevel.business;

import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.geom.Point2D;

/**
 * A {@link ManualEnvelope} is an {@link Envelope} built from a given array of segments, ordered from left to right.
 * 
 */
public class ManualEnvelope extends Envelope {

	/**
	 * Given by the caller and never checked here.
	 */
	private final boolean validEnvelope; // Indique si cette enveloppe est valide ou pas

	public ManualEnvelope(Segment[] envelopeSegments, boolean validEnvelope) {
		super(envelopeSegments);
		this.validEnvelope = validEnvelope;
	}

	@Override
	public Point getInputtingPointForSegment(Segment segment) {
		// A segment whose index falls outside the array yields null through the range check.
		return getInputtingPointForSegmentAt(Tools.indexOf(envelopeSegments, segment));
	}

	@Override
	public Point getInputtingPointForSegmentAt(int index) {
		if (!validEnvelope) {
			return null;
		}

		if (index < 0 || index >= envelopeSegments.length) {
			return null;
		}

		// The first segment has no predecessor, so its entry is found from the next segment or,
		// when it is alone, from xMin.
		if (index == 0) {
			// Cas particulier pour le premier segment
			if (envelopeSegments.length == 1) {
				// Un seul segment : le point d'entrée est celui situé en xMin
				if (Tools.areApproximatelyEqual(envelopeSegments[0].getPoint1().getX(), Project.getProject().getXMin(), 0.001)) {
					return envelopeSegments[0].getPoint1();
				} else {
					return envelopeSegments[0].getPoint2();
				}
			}
			// Le point d'entrée est celui qui n'est pas partagé avec le segment suivant
			if (envelopeSegments[0].getPoint1() != envelopeSegments[1].getPoint1() && envelopeSegments[0].getPoint1() != envelopeSegments[1].getPoint2()) {
				return envelopeSegments[0].getPoint1();
			}

			return envelopeSegments[0].getPoint2();
		}

		// Cas classiques. point de gauche.
		if (envelopeSegments[index].getPoint1() != envelopeSegments[index - 1].getPoint1() && envelopeSegments[index].getPoint1() != envelopeSegments[index - 1].getPoint2()) {
			return envelopeSegments[index].getPoint2();
		}

		return envelopeSegments[index].getPoint1();
	}

	@Override
	public Point getOutputtingPointForSegment(Segment segment) {
		return getOutputtingPointForSegmentAt(Tools.indexOf(envelopeSegments, segment));
	}

	@Override
	public Point getOutputtingPointForSegmentAt(int index) {
		if (!validEnvelope) {
			return null;
		}

		if (index < 0 || index >= envelopeSegments.length) {
			return null;
		}

		// The last segment has no successor, so its exit is the end not shared with the previous
		// segment or, when it is alone, the end not at xMin.
		if (index == envelopeSegments.length - 1) {
			// Cas particulier pour le dernier segment
			if (envelopeSegments.length == 1) {
				// Un seul segment : le point de sortie est celui qui n'est pas situé en xMin
				if (Tools.areApproximatelyEqual(envelopeSegments[envelopeSegments.length - 1].getPoint1().getX(), Project.getProject().getXMin(), 0.001)) {
					return envelopeSegments[envelopeSegments.length - 1].getPoint2();
				} else {
					return envelopeSegments[envelopeSegments.length - 1].getPoint1();
				}
			}

			// Le point de sortie est celui qui n'est pas partagé avec le segment précédent
			if (envelopeSegments[envelopeSegments.length - 1].getPoint1() != envelopeSegments[envelopeSegments.length - 2].getPoint1()
					&& envelopeSegments[envelopeSegments.length - 1].getPoint1() != envelopeSegments[envelopeSegments.length - 2].getPoint2()) {
				return envelopeSegments[envelopeSegments.length - 1].getPoint1();
			}

			return envelopeSegments[envelopeSegments.length - 1].getPoint2();
		}

		// The exit of segment i is the end it shares with segment i + 1, again compared by
		// identity.
		if (envelopeSegments[index].getPoint1() != envelopeSegments[index + 1].getPoint1() && envelopeSegments[index].getPoint1() != envelopeSegments[index + 1].getPoint2()) {
			return envelopeSegments[index].getPoint2();
		}

		return envelopeSegments[index].getPoint1();
	}

	@Override
	public Segment getInputtingSegmentAtPoint(Point2D point) {
		if (!validEnvelope) {
			return null;
		}

		// Dans le sens inverse (depuis la fin).
		for (int i = envelopeSegments.length - 1; i >= 0; i--) {
			if (envelopeSegments[i].isPointOnSegment(point)) {
				return envelopeSegments[i];
			}
		}
		return null;
	}

	@Override
	public Segment getOutputtingSegmentAtPoint(Point2D point) {
		if (!validEnvelope) {
			return null;
		}

		// Dans le sens direct cette fois-ci.
		for (int i = 0; i < envelopeSegments.length; i++) {
			if (envelopeSegments[i].isPointOnSegment(point)) {
				return envelopeSegments[i];
			}
		}
		return null;
	}

	@Override
	public Point[] getEnvelopePoints() {
		if (!validEnvelope) {
			return null;
		}

		// One point per segment plus the final exit, so 3 segments give 4 points; an empty array
		// gives one slot, filled with null because index -1 is out of range.
		Point[] envelopePoints = new Point[envelopeSegments.length + 1];

		for (int i = 0; i < envelopeSegments.length; i++) {
			envelopePoints[i] = getInputtingPointForSegmentAt(i);
		}
		envelopePoints[envelopePoints.length - 1] = getOutputtingPointForSegmentAt(envelopeSegments.length - 1);

		return envelopePoints;
	}

	/**
	 * @return true if and only if the given array of segments defines a valid external envelope starting from the xMin of a {@link Project} and ending in the xMax of a
	 *         {@link Project}. False if either the beginning or the ending of the envelope cannot be found.
	 * @param project the project.
	 * @param segments the given array of segments.
	 */
	public static boolean isValidEnvelope(Project project, Segment[] segments) {
		return isValidEnvelope(project, new SmartList<Segment>(segments));
	}

	/**
	 * @return true if and only if the given list of segments defines a valid external envelope starting from the xMin of a {@link Project} and ending in the xMax of a
	 *         {@link Project}. False if either the beginning or the ending of the envelope cannot be found.
	 * @param project the project.
	 * @param segments the given list of segments.
	 */
	public static boolean isValidEnvelope(Project project, SmartList<Segment> segments) {
		// On démarre par le segment en xMin et on avance de proche en proche jusqu'à xMax.
		Segment xMinSegment = null;
		// The first segment in list order with an end within 0.001 of xMin starts the walk.
		for (Segment segment : segments) {
			if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMin(), 0.001) || Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMin(), 0.001)) {
				xMinSegment = segment;
				break;
			}
		}

		Segment xMaxSegment = null;
		for (Segment segment : segments) {
			if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), project.getXMax(), 0.001) || Tools.areApproximatelyEqual(segment.getPoint2().getX(), project.getXMax(), 0.001)) {
				xMaxSegment = segment;
				break;
			}
		}

		// Without a segment touching xMin and one touching xMax, the set cannot form an envelope.
		if (xMinSegment == null || xMaxSegment == null) {
			return false;
		}

		// Partons-y
		SmartList<Segment> oldList = new SmartList<>(segments);
		oldList.remove(xMinSegment);

		SmartList<Segment> newList = new SmartList<>();
		newList.add(xMinSegment);

		Point currentPoint;
		// The walk starts from the end of the xMin segment that is not at xMin.
		if (Tools.areApproximatelyEqual(xMinSegment.getPoint1().getX(), project.getXMin(), 0.001)) {
			currentPoint = xMinSegment.getPoint2();
		} else {
			currentPoint = xMinSegment.getPoint1();
		}

		// Tant que l'on n'a pas atteint xMax
		while (!Tools.areApproximatelyEqual(currentPoint.getX(), project.getXMax(), 0.001)) {
			// Parmi les autres, quel est celui qui a pour extrémité le currentPoint ?
			Segment foundNextSegment = null;
			for (Segment segment : oldList) {
				if (segment.getPoint1() == currentPoint) {
					foundNextSegment = segment;
					// On déplace le currentPoint sur l'autre extrémité du segment
					currentPoint = foundNextSegment.getAnotherPoint(currentPoint);
					break;
				} else if (segment.getPoint2() == currentPoint) {
					foundNextSegment = segment;
					// On déplace le currentPoint sur l'autre extrémité du segment
					currentPoint = foundNextSegment.getAnotherPoint(currentPoint);
					break;
				}
			}

			if (foundNextSegment == null) {
				break;
			} else {
				oldList.remove(foundNextSegment);
				newList.add(foundNextSegment);
			}
		}

		// Si on a réussi à parcourir tous les segments.
		if (oldList.isEmpty()) {
			return true;
		}

		return false;
	}
}
