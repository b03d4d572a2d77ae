/*
 * Builds a Point whose name is the text of a DummyLocation, so the location is kept only as that
 * name.
 */
package com.obtevel.business;

import java.awt.geom.Point2D;

/**
 * A {@link DummyPoint} is like a {@link Point}, but it has an associated {@link DummyLocation}.
 * 
 */
public class DummyPoint extends Point {

	/**
	 * @param dummyLocation the dummy location of this dummy point. Must be not null.
	 * @param realLocation the location.
	 * @throws IllegalArgumentException if dummyLocation is null.
	 */
	public DummyPoint(DummyLocation dummyLocation, Point2D realLocation) {
		// The super call must come first, so a null location is passed on as the name "null"
		// before the check below rejects it.
		super(String.valueOf(dummyLocation), realLocation);
		if (dummyLocation == null) {
			throw new IllegalArgumentException("Dummy location must be not null");
		}
	}

}
