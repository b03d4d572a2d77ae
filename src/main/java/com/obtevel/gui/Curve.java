/*
 * Holds a titled series of 2D points together with the unit names of its x and y axes. The empty
 * and array constructors both delegate to the list constructor, which copies the points into a new
 * list that the curve owns, so the caller's list or array object is not kept. Every field is
 * final, and no method adds points after construction.
 */
package com.obtevel.gui;

import com.tscommon.SmartList;

import java.awt.geom.Point2D;
import java.util.Arrays;

public class Curve {

    private final String title;
    private final SmartList<Point2D> points;
    private final String xUnitName;
    private final String yUnitName;

    public Curve(String title, String xUnitName, String yUnitName) {
        // Starts with an empty list, so getPointsCount is 0 and getPoints returns an empty array.
        this(title, new SmartList<Point2D>(), xUnitName, yUnitName);
    }

    public Curve(String title, Point2D[] points, String xUnitName, String yUnitName) {
        // Arrays.asList only adapts the array so the main constructor can copy its elements.
        this(title, new SmartList<Point2D>(Arrays.asList(points)), xUnitName, yUnitName);
    }

    public Curve(String title, SmartList<Point2D> points, String xUnitName, String yUnitName) {
        this.title = title;
        // A fresh list filled with addAll keeps the curve independent of later changes to the
        // caller's list object.
        this.points = new SmartList<>();
        this.points.addAll(points);
        this.xUnitName = xUnitName;
        this.yUnitName = yUnitName;
    }

    public String getTitle() {
        return title;
    }

    public Point2D getPoint(int index) {
        return points.get(index);
    }

    public int getPointsCount() {
        return points.size();
    }

    public Point2D[] getPoints() {
        // The array is sized to the list, so for three points it holds exactly three elements in
        // insertion order.
        return points.toArray(new Point2D[points.size()]);
    }

    public String getxUnitName() {
        return xUnitName;
    }

    public String getyUnitName() {
        return yUnitName;
    }
}
