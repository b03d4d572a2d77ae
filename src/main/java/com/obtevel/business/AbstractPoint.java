/*
 * A mutable point with double coordinates, serving as the shared base for points painted in the
 * workspace. Moving a point through setLocation flags it as modified in the current project, but
 * only when a coordinate really changes. Equality accepts any Point2D within a tolerance of 0.001
 * on each axis. Static helpers provide comparators on thousandths of a coordinate, an angle
 * calculation between two points, and two strategies for choosing where a new point goes in an
 * existing array.
 */
package com.obtevel.business;

import com.tscommon.Tools;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * The common superclass for all the classes that represent a point.
 * An <code>AbstractPoint</code> is mainly a {@link Point2D} which is {@link Paintable} in the workspace.
 *
 */
public abstract class AbstractPoint extends Point2D implements Paintable {

	/**
	 * The abscissa.
	 */
	protected double x;
	
	/**
	 * The ordinate.
	 */
	protected double y;
		
	/**
	 * A {@link Comparator} that permits to compare {@link Point2D} on their abscissa.
	 */
	public static final Comparator<Point2D> POINT_2D_ABSCISSA_COMPARATOR = new Comparator<Point2D>() {
			@Override
			public int compare(Point2D o1, Point2D o2) {
				// Each abscissa is scaled by 1000 and truncated to an int before subtracting, so
				// points closer than the thousandths step compare as equal: 1.2341 and 1.2349 both
				// become 1234 and give 0. Truncation goes toward zero, so -0.0009 and 0.0009 both
				// become 0.
				return (int) (o1.getX() * 1000) - (int) (o2.getX() * 1000);
			}
		};
			
	/**
	 * A {@link Comparator} that permits to compare {@link Point2D} on their ordinate.
	 */
	public static final Comparator<Point2D> POINT_2D_ORDINATE_COMPARATOR = new Comparator<Point2D>() {
			@Override
			public int compare(Point2D o1, Point2D o2) {
				// Uses the same thousandths truncation as the abscissa comparator, applied to the
				// ordinate; for example, 2.5004 and 2.5 both map to 2500 and compare equal.
				return (int) (o1.getY() * 1000) - (int) (o2.getY() * 1000);
			}
		};
		
	/**
	 * Builds an <code>AbstractPoint</code>, located in (0, 0).
	 */
	protected AbstractPoint() {
		// Delegates to the two-coordinate constructor, so the origin point is built exactly like
		// any other point.
		this(0, 0);
	}
	
	/**
	 * Defines the interface that all the classes which knows how to determinate the index where an {@link AbstractPoint} must be
	 * inserted inside an array of other <code>AbstractPoint</code> must implement.
	 *
	 */
	public static interface IndexDeterminationAlgorithm {
		
		/**
		 * Returns the index where the given <code>AbstractPoint</code> must be inserted inside the given array of
		 * <code>AbstractPoint</code>.
		 * 
		 * @param <T> The real type of the <code>AbstractPoint</code>.
		 * @param newPoint The <code>AbstractPoint</code> to insert.
		 * @param existingPoints The array where the <code>AbstractPoint</code> will be inserted.
		 * @return The index where the given <code>AbstractPoint</code> must be inserted.
		 */
		public <T extends AbstractPoint> int determinateIndex(T newPoint, T[] existingPoints);
	}
	
	/**
	 * Builds an <code>AbstractPoint</code>, located in (<code>x</code>, <code>y</code>).
	 * 
	 * @param x The abscissa.
	 * @param y The ordinate.
	 */
	protected AbstractPoint(double x, double y) {
		// Affectations
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Builds an <code>AbstractPoint</code>, located at the same abscissa and ordinate of the given <code>Point2D</code>.
	 * 
	 * @param p The <code>Point2D</code> to copy.
	 * @throws IllegalArgumentException We want not null <code>Point2D</code>.
	 */
	protected AbstractPoint(Point2D p) {
		// Java requires the call to this(...) to come first, so the null test is repeated inside
		// its arguments; for a null p the fields briefly hold (0, 0) before the exception below is
		// thrown.
		this((p != null) ? p.getX() : 0, (p != null) ? p.getY() : 0);
		if (p == null)
			throw new IllegalArgumentException("Point must be not null");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getX() {
		return this.x;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getY() {
		return this.y;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLocation(double x, double y) {
		// The comparison is exact and is made before the fields change. Calling setLocation with
		// the current coordinates therefore leaves the project's modified state untouched, while
		// any real move flags this point through Project.getProject().
		if (this.x != x || this.y != y)
			Project.getProject().setAsModified(this);
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Overrides {@link Object#toString()}.
	 * Returns the {@link Class#getSimpleName() name} of this class, plus the location of this <code>AbstractPoint</code>.
	 * @return The {@link String} representation of this <code>AbstractPoint</code>.
	 */
	@Override
	public String toString() {
		// Uses the runtime subclass name, so a subclass instance at (1.5, 2.0) prints as its own
		// simple name followed by [1.5, 2.0].
		return getClass().getSimpleName() + "[" + this.x + ", " + this.y + "]";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o) {
		// Any Point2D can match, not only an AbstractPoint. Each axis is compared with a 0.001
		// tolerance, so (1.0, 2.0) equals (1.0004, 1.9996).
		if (! (o instanceof Point2D))
			return false;
		Point2D p = (Point2D) o;
		return Tools.areApproximatelyEqual(p.getX(), this.x, 0.001)  && Tools.areApproximatelyEqual(p.getY(), this.y, 0.001);
	}		
	
	/**
	 * Returns the absolute direction, in <i>radian</i>, of a line centered in <code>centerPoint</code> and
	 * going to <code>distantPoint</code>.
	 * This method will return:
	 * <ul>
	 * 	<li>0, if the two given <code>Point2D</code> are confused.</li>
	 * 	<li>Pi / 2, if and only if the <code>distantPoint</code> is strictly above <code>centerPoint</code>.</li>
	 * 	<li>(Pi * 3) / 2, if and only if the <code>distantPoint</code> is strictly below <code>centerPoint</code>.</li>
	 * 	<li>The angle produced between the horizontal x axis and the segment [<code>centerPoint</code>, <code>distantPoint</code>],
	 * 		<i>centerPoint</i> being the center, otherwise.</li>
	 * </ul>
	 * 
	 * @param centerPoint The center point of the line.
	 * @param distantPoint The end point of the line.
	 * @return The absolute direction of the line, in radian.
	 */
	public static double getAbsoluteAngle(Point2D centerPoint, Point2D distantPoint) {
		// Same x values
		if (centerPoint.getX() == distantPoint.getX()) {
			// Confusing y values
			if (centerPoint.getY() == distantPoint.getY())
				return 0.0;
			// In the same x value, so you are on a vertical line
			else if (distantPoint.getY() > centerPoint.getY())
				return Math.PI / 2;
			// In the same x value, so you are on a vertical line
			else
				return (Math.PI * 3) / 2;
		}
		// Raw angle is Pi or null
		else if (centerPoint.getY() == distantPoint.getY()) {
			// x value is higher than the start one, so you are on an horizontal line
			if (distantPoint.getX() > centerPoint.getX())
				return 0.0;
			// x value is lower than the start one
			else
				return Math.PI;
		}
		else {
			// Gets the angle, between -Pi / 2 and Pi / 2
			double rawAngle = Math.atan((distantPoint.getY() - centerPoint.getY()) / (distantPoint.getX() - centerPoint.getX()));
			// Determines if we are in the second or third part of the trigonometric circle
			if (distantPoint.getX() < centerPoint.getX())
				return rawAngle + Math.PI;
			// Determines if we are in the fourth part of the trigonometric circle
			else if (distantPoint.getY() < centerPoint.getY())
				return rawAngle + 2 * Math.PI;
			// We are in the first part of the trigonometric circle
			else
				return rawAngle;
		}
	}
	
	/**
	 * Returns the algorithm which determinates the position where a <code>Point</code> must be inserted inside an array of
	 * other <code>Point</code>. This algorithm only operates on the abscissa of the <code>Point</code>.
	 */
	public static final IndexDeterminationAlgorithm ABSCISSA_ORDER_ALGORITHM = new IndexDeterminationAlgorithm() {
			
			// Scans from the start and stops at the first point whose abscissa is strictly greater
			// than the new one. Points with an equal abscissa therefore stay before the newcomer:
			// with existing abscissas {1, 3, 3, 5} and a new abscissa of 3, the result is index 3.
			// The array is kept in order only if it was already sorted by abscissa.
			@Override
			public <T extends AbstractPoint> int determinateIndex(T newPoint, T[] existingPoints) {
				for (int i = 0; i < existingPoints.length; i++) {
					if (newPoint.getX() < existingPoints[i].getX())
						return i;
				}
				// Reached when no existing point lies strictly to the right, including an empty
				// array, and then the point is appended: an empty array gives 0.
				return existingPoints.length;
			}
		};
		
	/**
	 * Returns the algorithm which determinates the position where a <code>Point</code> must be inserted inside an array of
	 * other <code>Point</code>. This algorithm always inserts the <code>Point</code> at the end of the array.
	 */
	public static final IndexDeterminationAlgorithm BIDIMENSIONAL_ORDER_ALGORITHM = new IndexDeterminationAlgorithm() {
			
			// The coordinates are ignored, so points keep the order in which they were added.
			@Override
			public <T extends AbstractPoint> int determinateIndex(T newPoint, T[] existingPoints) {
				// Always returns the current length, so the point is appended; an empty array
				// gives 0.
				return existingPoints.length;
			}
		};
}
