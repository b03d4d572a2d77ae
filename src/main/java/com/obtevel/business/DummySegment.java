/*
 * Builds a Segment whose name is the text of a DummyLocation, which is kept only as that name.
 */
package com.obtevel.business;

/**
 * A {@link DummySegment} is a {@link Segment} with an associated {@link DummyLocation}.
 * 
 */
public class DummySegment extends Segment {

	/**
	 * @param dummyLocation the dummy location of this dummy segment. Must be not null.
	 * @param point1 the first point.
	 * @param point2 the second point.
	 * @throws IllegalArgumentException if dummyLocation is null.
	 */
	public DummySegment(DummyLocation dummyLocation, Point point1, Point point2) {
		// The super call must come first, so a null location is passed on as the name "null"
		// before the check below throws.
		super(String.valueOf(dummyLocation), point1, point2);
		if (dummyLocation == null) {
			throw new IllegalArgumentException("Dummy location must be not null");
		}
	}

}
