/*
 * Holds one situation's failure surfaces and turns their per-center minimum safety factors into a
 * coloured isovalue map. compileFailureSurfacesForIsovalue takes the centers from
 * getFMinForCenters and triangulates them with Delaunay. It gives each triangle the F values at
 * its three corners and builds gradient and rainbow colour scales over isovalueFMin..isovalueFMax.
 * It then cuts each triangle's edges at the rainbow colour boundaries and groups the resulting
 * points into coloured subzones in isovalueZoneMap. The triangle list, zone map and both colour
 * managers are shared state: they are emptied at the start and again on every stop request.
 */
package com.obtevel.business;

import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.ImmutablePoint2D;
import com.obtevel.gui.isovalue.AbstractIsovaluePoint;
import com.obtevel.gui.isovalue.Delaunay;
import com.obtevel.gui.isovalue.IsovalueCornerPoint;
import com.obtevel.gui.isovalue.IsovaluePoint;
import com.obtevel.gui.isovalue.IsovalueSubzone;
import com.obtevel.gui.isovalue.IsovalueTriangle;
import com.obtevel.gui.isovalue.IsovalueZoneMap;
import com.obtevel.gui.print.Printable;
import com.obtevel.gui.task.Task;
import com.obtevel.gui.task.TaskDialog;
import com.tscommon.AtomicDouble;
import com.tscommon.ColorManager;
import com.tscommon.Common;
import com.tscommon.GradientManager;
import com.tscommon.RainbowManager;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;
import com.tscommon.xml2.XMLExportable2;
import java.awt.geom.Point2D;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the situation's settings and computed surfaces, and can be commented on, exported to XML
 * and printed by SituationPrintType.
 */
public class Situation implements Commentable, XMLExportable2<Situation, Situation.SituationImporter>, Printable<Situation.SituationPrintType> {

	private CalculationMethod calculationMethod;
	private FailureSurfaceType failureSurfaceType;
	/**
	 * When inferiorBoundEnabled is set, surfaces whose total F is below this value are left out of
	 * getFailureSurfaceCountToShow.
	 */
	private double inferiorBoundFValue;
	private boolean inferiorBoundEnabled;
	/**
	 * When superiorBoundEnabled is set, surfaces whose total F is above this value are left out of
	 * getFailureSurfaceCountToShow.
	 */
	private double superiorBoundFValue;
	private boolean superiorBoundEnabled;
	private final SmartList<FailureSurface> failureSurfaces;

	/**
	 * Also serves as the lock for compileFailureSurfacesForIsovalue, so two compilations cannot
	 * interleave on the shared isovalue state.
	 */
	private final SmartList<IsovalueTriangle> isovalueTriangles;
	/**
	 * Replaced by a new empty map on each reset rather than cleared.
	 */
	private IsovalueZoneMap isovalueZoneMap;
	/**
	 * Null until a compilation reaches the colour step, and reset to null when a compilation
	 * starts, is stopped, or finds the situation incompatible.
	 */
	private GradientManager gradientManager;
	private RainbowManager rainbowManager;
	/**
	 * Lower end of the colour scale built by both colour managers; isovalueFMax is the upper end.
	 */
	private double isovalueFMin;
	private double isovalueFMax;

	/**
	 * Pairs a center point with its minimum F; the private constructor means only Situation
	 * creates instances.
	 */
	public static class Center {		
		private final ImmutablePoint2D point;
		private final double fMin;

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
		 * Equality looks at the point alone, so two centers at the same point with different fMin
		 * are equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof Center)) return false;
			Center other = (Center) o;
			return other.point.equals(point);
		}
	}

	/**
	 * Each constant's toString returns a localized label from Resource.
	 */
	public enum FailureSurfaceType implements XMLEnumExportable<FailureSurfaceType> {
		AUTOMATIC_CIRCULAR_SURFACE {
			@Override
			public String toString() {
				return Resource.getLabel("automatic_circular_surface");
			}
		},
		MANUAL_CIRCULAR_SURFACE {
			@Override
			public String toString() {
				return Resource.getLabel("manual_circular_surface");
			}
		},
		POLYGONAL_SURFACE {
			@Override
			public String toString() {
				return Resource.getLabel("polygonal_surface");
			}
		},
		GENETIC_POLYGONAL_SURFACE {
			@Override
			public String toString() {
				return Resource.getLabel("genetic_polygonal_surface");
			}
		}
	}

	public enum SituationPrintType {
		DATA, RESULTS_BY_FAILURE_SURFACE, RESULTS_BY_REINFORCEMENTS, RESULTS_BY_SLICE
	}

	/**
	 * Both bounds are inclusive. For example, with bounds 1.0 and 1.5 enabled and surfaces of
	 * total F 0.9, 1.2 and 1.6, only the 1.2 surface is counted and the result is 1.
	 */
	public int getFailureSurfaceCountToShow() {
		if (inferiorBoundEnabled || superiorBoundEnabled) {
			int count = 0;
			for (FailureSurface fs : failureSurfaces) {
				if (inferiorBoundEnabled && fs.getTotalF() < inferiorBoundFValue) continue;
				if (superiorBoundEnabled && fs.getTotalF() > superiorBoundFValue) continue;
				count++;
			}
			return count;
		} else {
			return getFailureSurfacesCount();
		}
	}
	
	/**
	 * Isovalue maps are built only when the method is not YIELD_DESIGN and the surface type is one
	 * of the two circular types.
	 */
	public boolean isCompatibleWithIsovalue() {
		return calculationMethod != CalculationMethod.YIELD_DESIGN
			&& failureSurfaceType != FailureSurfaceType.POLYGONAL_SURFACE
			&& failureSurfaceType != FailureSurfaceType.GENETIC_POLYGONAL_SURFACE;
	}
	
	/**
	 * Progress runs from 0 to 100: 1 once at least three centers exist, 3 after triangulation, 3
	 * to 18 while triangles are built, and 18 to 100 while zones are built. A null percentage or
	 * stopped flag is replaced by a local one. Exits on a stop request leave percentage where it
	 * was. Exits on incompatibility or too few centers set it to 100, as does the normal end.
	 */
	public void compileFailureSurfacesForIsovalue(AtomicDouble percentage, Task.MessageAppender messageAppender, AtomicBoolean stopped) {
		if (percentage == null) {
			percentage = new AtomicDouble();
		} else {
			percentage.set(0);
		}
		if (stopped == null) {
			stopped = new AtomicBoolean();
		}
		
		synchronized (isovalueTriangles) {
			try {
				isovalueTriangles.clear();
				this.isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				if (!isCompatibleWithIsovalue()) {
					percentage.set(100);
					return;
				}
	
				Centers centers = getFMinForCenters();
				// At least three centers are needed to form a single triangle.
				if (centers.getSize() < 3) {
					percentage.set(100);
					return;
				}
				percentage.set(1);
				
				Delaunay delaunay = new Delaunay();
				for (Center center : centers.getCenters()) {
					delaunay.insertPoint(center.getPoint(), messageAppender);
				}
				// Each stop check restores the same empty state as the start, so a stopped run
				// never leaves a partial map behind.
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				long startTime2 = System.currentTimeMillis();
				int lastProcessedTriangles = 0;
				boolean saidAnything = false;
				SmartList<Point2D[]> triangles = delaunay.computeTriangles();
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				percentage.set(3);
				for (int i = 0; i < triangles.size(); i++) {
					if (stopped.get()) {
						isovalueTriangles.clear();
						this.isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						return;
					}
					// Report the processing speed at most every 2.5 seconds
					long now = System.currentTimeMillis();
					if (now - startTime2 >= 2500) {
						// For example, 500 triangles processed since the last report over 2.5 s
						// gives a speed of 200 triangles per second.
						double speed = (i - lastProcessedTriangles) / ((now - startTime2) / 1000.0);
						if (messageAppender != null) {
							messageAppender.appendMessage(Resource.getLabel("traitement_triangle", new String[] {"%i",  ""+(i + 1), "%t", ""+triangles.size()}) + " (" + ((int) speed) + " " + Resource.getLabel("triangles_s") + ")...", TaskDialog.NORMAL_STYLE);
							saidAnything = true;
						}
						startTime2 = System.currentTimeMillis();
						lastProcessedTriangles = i;
					}
					Point2D[] triangle = triangles.get(i);
					// The casts assume Delaunay returns the same ImmutablePoint2D vertices that
					// were inserted, so their F values can be looked up in centers.
					ImmutablePoint2D point1 = (ImmutablePoint2D) triangle[0];
					ImmutablePoint2D point2 = (ImmutablePoint2D) triangle[1];
					ImmutablePoint2D point3 = (ImmutablePoint2D) triangle[2];

					double value1 = centers.getFMinForPoint(point1);
					double value2 = centers.getFMinForPoint(point2);
					double value3 = centers.getFMinForPoint(point3);
					isovalueTriangles.add(new IsovalueTriangle(point1, point2, point3, value1, value2, value3, this));
					
					// For example, triangle 50 of 100 sets progress to 3 + 15 × 0.5 = 10.5.
					percentage.set(3 + 15.0 * i / triangles.size());
				}
				// The closing summary is written only if at least one speed report was written.
				if (saidAnything && messageAppender != null) {
					messageAppender.appendMessage(Resource.getLabel("traitement_triangles_termine", new String[] {"%t", ""+triangles.size()}), TaskDialog.NORMAL_STYLE);
				}
				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				try {
					// The upper end is shrunk by dividing the span by 1.001: for fMin 1 and fMax 2
					// it becomes about 1.999. If the constructor throws, a fixed range of -2 to -1
					// is used instead.
					gradientManager = new GradientManager(GRADIENT_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001));
				} catch (Exception ignored) {
					gradientManager = new GradientManager(GRADIENT_COLORS, -2, -1);
				}
				
				try {
					rainbowManager = new RainbowManager(RAINBOW_COLORS, isovalueFMin, isovalueFMin + ((isovalueFMax - isovalueFMin) / 1.001));
				} catch (Exception ignored) {
					rainbowManager = new RainbowManager(RAINBOW_COLORS, -2, -1);
				}

				if (stopped.get()) {
					isovalueTriangles.clear();
					this.isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					return;
				}
				
				// Boundary values of the rainbow scale, in the order the index search below relies
				// on.
				ColorManager.ValuedColor[] valuedColors = rainbowManager.getValuedColors();
				for (int i = 0; i < isovalueTriangles.size(); i++) {

					IsovalueTriangle isovalueTriangle = isovalueTriangles.get(i);
	
					// Corners and color-boundary crossings of the triangle, walked along its edges in order
					SmartList<AbstractIsovaluePoint> isovaluePoints = new SmartList<AbstractIsovaluePoint>();
					
					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint1(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue1(), true)));
					
					boolean s1Inversed;
					double min, max;
					// Edge point1→point2: min and max are taken from its two end values, and
					// s1Inversed records that point1 holds the larger value.
					if (isovalueTriangle.getValue1() < isovalueTriangle.getValue2()) {
						min = isovalueTriangle.getValue1();
						max = isovalueTriangle.getValue2();
						s1Inversed = false;
					} else {
						min = isovalueTriangle.getValue2();
						max = isovalueTriangle.getValue1();
						s1Inversed = true;
					}

					// Finds the boundaries strictly inside (min, max). For example, with
					// boundaries 1.0, 1.2, 1.4, 1.6, min 1.1 and max 1.5, the minimum index
					// becomes 1 and the maximum index becomes 2, so crossings are made at 1.2 and
					// 1.4.
					int minValuedColorIndex = 0;
					int maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					if (s1Inversed) {
						// Walking down the boundaries and interpolating from point2 keeps the
						// crossings ordered from point1 towards point2; the colour pair is passed
						// with the higher colour first.
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								// A failing crossing is skipped on its own, without dropping the
								// rest of the triangle.
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}
					
					// The corner colour comes from the rainbow manager for the corner's own F
					// value.
					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint2(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue2(), true)));

					// Edge point2→point3 repeats the same min/max, index and crossing steps.
					boolean s2Inversed;
					if (isovalueTriangle.getValue2() < isovalueTriangle.getValue3()) {
						min = isovalueTriangle.getValue2();
						max = isovalueTriangle.getValue3();
						s2Inversed = false;
					} else {
						min = isovalueTriangle.getValue3();
						max = isovalueTriangle.getValue2();
						s2Inversed = true;
					}

					minValuedColorIndex = 0;
					maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					// Descending boundaries with point3 as the low end keep the crossings ordered
					// from point2 towards point3.
					if (s2Inversed) {
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}

					isovaluePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint3(), (ColorManager.ValuedColor) (Object) rainbowManager.getColorForValue(isovalueTriangle.getValue3(), true)));

					// Edge point3→point1 closes the walk; here the non-inverted case means point3
					// holds the smaller value.
					boolean s3Inversed;
					if (isovalueTriangle.getValue3() < isovalueTriangle.getValue1()) {
						min = isovalueTriangle.getValue3();
						max = isovalueTriangle.getValue1();
						s3Inversed = false;
					} else {
						min = isovalueTriangle.getValue1();
						max = isovalueTriangle.getValue3();
						s3Inversed = true;
					}

					minValuedColorIndex = 0;
					maxValuedColorIndex = valuedColors.length - 1;
					for (int j = 0; j < valuedColors.length; j++) {
						if (valuedColors[j].getValue() <= min) {
							minValuedColorIndex = j + 1;
						}
						if (valuedColors[j].getValue() >= max) {
							maxValuedColorIndex = j - 1;
							break;
						}
					}

					// Here the low end is point1, and the crossings are walked down from point3.
					if (s3Inversed) {
						for (int j = maxValuedColorIndex; j >= minValuedColorIndex; j--) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j], valuedColors[j - 1]));
							} catch (Exception ignored) {}
						}
					} else {
						for (int j = minValuedColorIndex; j <= maxValuedColorIndex; j++) {
							try {
								Point2D middlePoint = getPointWithValue(valuedColors[j].getValue(), isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), min, max);
								isovaluePoints.add(new IsovaluePoint(middlePoint, valuedColors[j - 1], valuedColors[j]));
							} catch (Exception ignored) {}
						}
					}

					if (stopped.get()) {
						isovalueTriangles.clear();
						this.isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						return;
					}
					
					// Colour whose subzone is being collected; null means the next pass picks it
					// from the first unread point.
					ColorManager.ValuedColor currentColor = null;

					// Group the unread points by color into subzones until every point has been read
					SmartList<AbstractIsovaluePoint> pointsInColor = new SmartList<AbstractIsovaluePoint>();
					// Each pass collects every unread point touching the current colour and marks
					// them read. A pass that collects nothing ends the loop.
					do {
						pointsInColor.clear();

						if (currentColor == null) {
							for (AbstractIsovaluePoint isovaluePoint : isovaluePoints) {
								if (!isovaluePoint.isReaden()) {
									currentColor = isovaluePoint.getNextColor();
									break;
								}
							}
						}

						if (currentColor != null) {
							for (AbstractIsovaluePoint isovaluePoint : isovaluePoints) {
								if (isovaluePoint.isReaden()) continue;
								// Colours are compared by reference, so a point joins the subzone
								// only if it holds the very same ValuedColor object.
								if ((isovaluePoint instanceof IsovalueCornerPoint) && (((IsovalueCornerPoint) isovaluePoint).getColor() == currentColor)) {
									pointsInColor.add(isovaluePoint);
								} else if ((isovaluePoint instanceof IsovaluePoint) && (((IsovaluePoint) isovaluePoint).getColor1() == currentColor || ((IsovaluePoint) isovaluePoint).getColor2() == currentColor)) {
									pointsInColor.add(isovaluePoint);
								}
							}
						}

						if (!pointsInColor.isEmpty()) {
							for (AbstractIsovaluePoint pointInColor : pointsInColor) {
								pointInColor.setReaden();
							}
							// A subzone polygon needs at least three points; smaller groups are
							// logged and dropped, but their points stay marked read.
							if(pointsInColor.size() >= 3) {
								isovalueZoneMap.add(new IsovalueSubzone(currentColor, pointsInColor.toArray(new Point2D[pointsInColor.size()])));
							} else {
								Common.getLogger().warn("An isovalue zone is added with only " + pointsInColor.size() + " points");
							}
							currentColor = null;
						}
						
						if (stopped.get()) {
							isovalueTriangles.clear();
							this.isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							return;
						}
					} while (!pointsInColor.isEmpty());
					// For example, triangle 5 of 10 sets progress to 18 + 82 × 0.5 = 59.
					percentage.set(18 + 82.0 * i / isovalueTriangles.size());
				}
			} catch (Exception e) {
				Common.getLogger().warn(e.toString() + " " + Tools.getStringifiedThrowableTrace(e, 0, 8));
			}
			// Also reached after an exception, so the caller always sees completion in that case.
			percentage.set(100);
		}
	}
	
	/**
	 * Linear interpolation along point1→point2, clamped to the ends. For example, value 1.3
	 * between 1.0 at (0,0) and 1.6 at (6,0) gives ratio 0.5 and the point (3,0). When value2 ≤
	 * value1, point1 is returned.
	 */
	private static Point2D getPointWithValue(double value, Point2D point1, Point2D point2, double value1, double value2) {
		if (value2 <= value1) return point1;
		if (value <= value1) return point1;
		if (value >= value2) return point2;
		double ratio = (value - value1) / (value2 - value1);
		return new Point2D.Double(point1.getX() * (1 - ratio) + point2.getX() * ratio,
								  point1.getY() * (1 - ratio) + point2.getY() * ratio);    	
	}
    
	/**
	 * Distinct centers of surfaces with no F error, in first-seen order, with duplicates detected
	 * through ImmutablePoint2D.equals.
	 */
	public ImmutablePoint2D[] getCenters() {
		SmartList<ImmutablePoint2D> centers = new SmartList<ImmutablePoint2D>();
		for (FailureSurface fs : getFailureSurfaces()) {
			if (fs.getFError() == null) {
				ImmutablePoint2D center = fs.getCenter();
				if (!centers.contains(center)) centers.add(center);
			}
		}
		return centers.toArray(new ImmutablePoint2D[centers.size()]);
	}

	/**
	 * Returns every surface at the given center, including those whose F computation has an error.
	 */
	public FailureSurface[] getFailureSurfacesForCenter(ImmutablePoint2D center) {
		SmartList<FailureSurface> fss = new SmartList<FailureSurface>();
		for (FailureSurface fs : getFailureSurfaces()) {
			if (fs.getCenter().equals(center)) {
				fss.add(fs);
			}
		}
		return fss.toArray(new FailureSurface[fss.size()]);
	}
}
