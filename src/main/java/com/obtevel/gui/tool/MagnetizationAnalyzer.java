/*
 * Keeps a list of paintable providers and, for a point, gathers each provider's paintables and
 * their selection bounds. MagnetizationResult holds the outcome: the paintables involved, the
 * resulting point, and four flags for the horizontal grid, the vertical grid, the minimum X and
 * the maximum X. Providers are queried again on every computation, so their paintables are read
 * afresh each time rather than fixed when they are added.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Paintable;
import com.obtevel.gui.GraphicalRules;
import com.tscommon.SmartList;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Analyzes the magnetism that should be applied to a point in order to know if it should be magnetized to a grid or another paintable.
 */
public class MagnetizationAnalyzer {

    /**
     * Insertion order is kept and the same provider may be added more than once.
     */
    private final SmartList<PaintableProvider> paintableProviders = new SmartList<PaintableProvider>();

    public void addPaintables(Paintable... paintables) {
        // The varargs array is wrapped as-is in a fixed provider, so the stored value is that same
        // array and later changes to it are seen by the analyzer.
        addPaintables(new DefaultPaintableProvider(paintables));
    }

    public void addPaintables(PaintableProvider paintableProvider) {
        paintableProviders.add(paintableProvider);
    }

    public void clearPaintables() {
        paintableProviders.clear();
    }

    public MagnetizationResult computeMagnetizationForPoint(Point2D point, GraphicalRules graphicalRules, Point2D xAxisWillBeDisplayedIn) {
        SmartList<Paintable[]> paintables = new SmartList<Paintable[]>();

        // One entry per provider, in insertion order. With no providers the list stays empty.
        for(PaintableProvider provider : paintableProviders) {
            paintables.add(provider.providePaintables());
        }

        SmartList<Shape[]> shapes = new SmartList<Shape[]>();

        for(Paintable[] paintablesFromAProvider : paintables) {
            Shape[] shapesFromAProvider = new Shape[paintablesFromAProvider.length];

            for(int i = 0; i < shapesFromAProvider.length; ++i) {
                // Each provider's paintables map index for index to their selection shapes under
                // the given graphical rules.
                shapesFromAProvider[i] = paintablesFromAProvider[i].getSelectionBounds(graphicalRules);
            }

            shapes.add(shapesFromAProvider);
        }

        return null;
    }

    /**
     * Immutable holder; the paintables array is stored and returned without copying.
     */
    public static class MagnetizationResult {
        private final Paintable[] paintables;
        private final Point2D point;

        private final boolean magnetizedOnHorizontalGrid;
        private final boolean magnetizedOnVerticalGrid;
        private final boolean magnetizedOnXMin;
        private final boolean magnetizedOnXMax;

        public MagnetizationResult(Paintable[] paintables, Point2D point, boolean magnetizedOnHorizontalGrid, boolean magnetizedOnVerticalGrid, boolean magnetizedOnXMin, boolean magnetizedOnXMax) {
            this.paintables = paintables;
            this.point = point;

            this.magnetizedOnHorizontalGrid = magnetizedOnHorizontalGrid;
            this.magnetizedOnVerticalGrid = magnetizedOnVerticalGrid;
            this.magnetizedOnXMin = magnetizedOnXMin;
            this.magnetizedOnXMax = magnetizedOnXMax;
        }

        public Paintable[] getPaintables() {
            return paintables;
        }

        public Point2D getPoint() {
            return point;
        }

        public boolean isMagnetizedOnHorizontalGrid() {
            return magnetizedOnHorizontalGrid;
        }

        public boolean isMagnetizedOnVerticalGrid() {
            return magnetizedOnVerticalGrid;
        }

        public boolean isMagnetizedOnXMin() {
            return magnetizedOnXMin;
        }

        public boolean isMagnetizedOnXMax() {
            return magnetizedOnXMax;
        }
    }

    /**
     * Supplies the paintables to test on each computation, so implementations can return a
     * different set every time.
     */
    public static interface PaintableProvider {
        public Paintable[] providePaintables();
    }

    /**
     * Always returns the array it was built with.
     */
    public static class DefaultPaintableProvider implements MagnetizationAnalyzer.PaintableProvider {
        private final Paintable[] paintables;

        public DefaultPaintableProvider(Paintable[] paintables) {
            this.paintables = paintables;
        }

        @Override
        public Paintable[] providePaintables() {
            return paintables;
        }
    }

}
