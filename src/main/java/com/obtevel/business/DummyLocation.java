/*
 * Names the positions a dummy point or segment can take: the project's xMin or xMax, a bottom
 * position whose text comes from resource key fond_talus, or an arbitrary abscissa. It maps points
 * and strings back to these constants.
 */
package com.obtevel.business;

import com.tscommon.Resource;
import com.tscommon.Tools;

public enum DummyLocation {
	X_MIN {
		@Override
		public String toString() {
			return "xMin";
		}
	},
	X_MAX {
		@Override
		public String toString() {
			return "xMax";
		}
	},
	BOTTOM {
		@Override
		public String toString() {
			return Resource.getLabel("fond_talus");
		}
	},
	ARBITRARY_X {
		@Override
		public String toString() {
			return "?";
		}
	};

	/**
	 * Redeclared abstract so that every constant must supply its own text, which
	 * getDummyLocation(String) matches against.
	 */
	@Override
	public abstract String toString();

	/**
	 * Gives the dummy location that corresponds to the given point. Returns {@link DummyLocation#ARBITRARY_X} if the point is neither at xMin nor at xMax of the project.
	 * 
	 * @param point the given point.
	 * @param project the current project
	 * @return the dummy location associated with this point.
	 */
	public static DummyLocation getDummyLocation(Point point, Project project) {
		// xMin is tested first with tolerance 0.001, so X_MIN wins if xMin and xMax are that
		// close; this method never returns BOTTOM.
		return Tools.areApproximatelyEqual(point.getX(), project.getXMin(), 0.001) ? X_MIN : Tools.areApproximatelyEqual(point.getX(), project.getXMax(), 0.001) ? X_MAX : ARBITRARY_X;
	}

	/**
	 * @param toString the string representation of the {@link DummyLocation}
	 * @return the {@link DummyLocation} from the given string representation. ARBITRARY_X if not found.
	 */
	public static DummyLocation getDummyLocation(String toString) {
		// Reverses toString; BOTTOM matches only the label text current at call time, and unknown
		// input, including null, falls back to ARBITRARY_X.
		for (DummyLocation dummyLocation : values()) {
			if (dummyLocation.toString().equals(toString)) {
				return dummyLocation;
			}
		}
		return ARBITRARY_X;
	}

}
