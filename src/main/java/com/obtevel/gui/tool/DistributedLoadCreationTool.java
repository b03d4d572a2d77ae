/*
 * Lets the user add distributed loads to the drawing, either by dragging between two locations or
 * by double-clicking a single segment. It also pans with Ctrl-drag, zooms with the wheel and
 * deletes the selected load with Delete or Backspace. During a creation drag, processMouseDragged
 * fixes startDragPoint once and refreshes endDragPoint on every move, processMouseWheelMoved
 * refreshes endDragPoint after a zoom, paint draws a dashed preview from those two fields, and
 * processMouseDropped reads and clears them before building the load. Each location goes through
 * the same snapping order: a single model point wins, then a single segment (optionally
 * grid-snapped along it, then projected onto it), otherwise the grid if snapping is on and Shift
 * is not held. DistributedLoadParameters turns the two locations into the ordered end points and
 * angle stored on the load, and both creation paths register an undoable addition edit.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AutomaticEnvelope;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.LoadPropertyPanel;
import com.obtevel.gui.undo.DistributedLoadAdditionEdit;
import com.obtevel.gui.undo.DistributedLoadDeletionEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.ImageIcon;

/**
 * Tool that creates DistributedLoad objects. Its three drag fields are its only state and tell
 * which gesture is in progress: startDragPoint non-null means a creation drag, lastDragPoint
 * non-null means a pan, and both null means idle; the drag code never sets both at once.
 */
public class DistributedLoadCreationTool implements Tool<DistributedLoad> {
    // Données du dragging
    /**
     * Le point de départ du glisser-déposer. null si aucun glisser-déposer en cours.
     */
    private Point2D startDragPoint = null;
    /**
     * Le point de fin du glisser-déposer.
     */
    private Point2D endDragPoint = null;
    /**
     * Le dernier point pressé (pour le déplacement de la feuille de calcul).
     */
    private Point lastDragPoint;

    /**
     * Starts idle; endDragPoint keeps its null initializer and only matters while startDragPoint
     * is set.
     */
    public DistributedLoadCreationTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }

    // Comportement
    @Override
    public void processMouseClicked(ComboPoint point, DistributedLoad selectedPaintable, final GraphicalRules graphicalRules) {

    }

    /**
     * Double-click creates a load spanning a whole segment, but only when no load is currently
     * selected and exactly one segment's selection bounds contain the clicked location; with zero
     * or several candidate segments nothing happens, so overlapping segments never lead to an
     * arbitrary choice.
     */
    @Override
    public void processMouseDoubleClicked(final ComboPoint point, DistributedLoad selectedPaintable, GraphicalRules graphicalRules) {
        if (selectedPaintable != null) {
            return;
        }

        // Si on a double-cliqué sur un segment, on crée directement une charge répartie sur ce segment
        Point2D location = point.getRealPoint();
        SmartList<Segment> segments = new SmartList<>();
        for (Segment segment : Project.getProject().getSegments()) {
            if (segment.getSelectionBounds(graphicalRules).contains(location)) {
                segments.add(segment);
            }
        }

        if (segments.size() == 1) {
            // The segment's two end points go through DistributedLoadParameters, so the load gets
            // the same ordering and angle rule as a dragged load.
            DistributedLoadParameters parameters =
                    new DistributedLoadParameters(segments.get(0).getPoint1(), segments.get(0).getPoint2());

            DistributedLoad newDistributedLoad = new DistributedLoad(DistributedLoad.generateNextDistributedLoadName());
            newDistributedLoad.setPoint1(parameters.getPoint1());
            // Both coordinates of both end points are flagged as entered; the drag path sets the
            // same four flags.
            newDistributedLoad.setPoint1XEntered(true);
            newDistributedLoad.setPoint1YEntered(true);
            newDistributedLoad.setPoint2(parameters.getPoint2());
            newDistributedLoad.setPoint2XEntered(true);
            newDistributedLoad.setPoint2YEntered(true);
            newDistributedLoad.setAngle(parameters.getAngle());

            // Both end values start equal, at Load.getMaximumAbsoluteQ().
            newDistributedLoad.setQ1(Load.getMaximumAbsoluteQ());
            newDistributedLoad.setQ2(Load.getMaximumAbsoluteQ());

            // do_() applies the addition edit and the value it returns is what the undo manager
            // records, so the load is added and made undoable in one step.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(newDistributedLoad).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_creee"));

            // The new load is selected in the panel and processSelection is called directly so its
            // property panel opens at once; updateAll runs last so the refresh sees both the new
            // load and the selection.
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);
            processSelection(newDistributedLoad, SelectionSource.MOUSE_CLICKED, graphicalRules);
            MainFrame.getMainFrame().updateAll();
        }
    }

    /**
     * Right clicks are ignored by this tool.
     */
    @Override
    public void processMouseRightClicked(ComboPoint point, DistributedLoad selectedPaintable, final GraphicalRules graphicalRules) {
    }

    /**
     * Called repeatedly during a drag and synchronized on this tool. A pan starts only if Ctrl is
     * held on the first drag event and no creation drag is under way; once lastDragPoint is set
     * the pan continues until the drop even if Ctrl is released. Otherwise the first call fixes
     * startDragPoint and every call updates endDragPoint.
     */
    @Override
    public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, DistributedLoad selectedPaintable,
            final GraphicalRules graphicalRules) {
        if (((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null) && startDragPoint == null) {
            if (lastDragPoint == null) {
                lastDragPoint = initialPoint.getComponentPoint();
            }

            // Translates by the pixel delta since the last event divided by the zoom factor,
            // giving real units; for example a 30 pixel move at zoom 15 translates the view by 2
            // units.
            MainFrame.getMainFrame()
                    .getGraphicalPanel()
                    .translate((-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
                            (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());

            // Storing the current component point keeps each translation incremental; measuring
            // from the drag origin instead would add up the same movement again on every event.
            lastDragPoint = currentPoint.getComponentPoint();
            return;
        }

        // The start is resolved only once, from the press location, so later moves cannot shift
        // it.
        if (startDragPoint == null) {
            Point2D initialLocation = initialPoint.getRealPoint();
            // Fully qualified because java.awt.Point is also imported.
            SmartList<com.obtevel.business.Point> points = new SmartList<>();
            for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
                if (point.getSelectionBounds(graphicalRules).contains(initialLocation)) {
                    points.add(point);
                }
            }
            // Exactly one model point under the press means its exact location is used; several
            // points fall through to plain grid snapping in the last branch.
            if (points.size() == 1) {
                initialLocation = points.get(0).getLocation();
            } else if (points.isEmpty()) {
                SmartList<Segment> segments = new SmartList<>();
                for (Segment segment : Project.getProject().getSegments()) {
                    if (segment.getSelectionBounds(graphicalRules).contains(initialLocation)) {
                        segments.add(segment);
                    }
                }
                // With one segment, the grid-snapped location may lie off the segment, so
                // getNearestPointOf projects it back; the projection runs even without snapping,
                // so the start always lies on that segment.
                if (segments.size() == 1) {
                    if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                        initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), initialLocation, segments.get(0), graphicalRules.getZoomFactor());
                    }
                    initialLocation = segments.get(0).getNearestPointOf(initialLocation);
                } else {
                    // No segment or several segments: only grid snapping, and only while snapping
                    // is on and Shift is not held, so Shift gives free placement.
                    if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                        initialLocation = ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
                    }
                }
            } else {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    initialLocation = ToolUtils.getSnappedPoint(Project.getProject(), initialLocation, graphicalRules.getZoomFactor());
                }
            }
            startDragPoint = initialLocation;
        }

        // The end location follows the same rules as the start, but from the current mouse
        // position on every event.
        Point2D currentLocation = currentPoint.getRealPoint();

        SmartList<com.obtevel.business.Point> points = new SmartList<>();
        for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
            if (point.getSelectionBounds(graphicalRules).contains(currentLocation)) {
                points.add(point);
            }
        }
        if (points.size() == 1) {
            currentLocation = points.get(0).getLocation();
        } else if (points.isEmpty()) {
            SmartList<Segment> segments = new SmartList<>();
            for (Segment segment : Project.getProject().getSegments()) {
                if (segment.getSelectionBounds(graphicalRules).contains(currentLocation)) {
                    segments.add(segment);
                }
            }
            if (segments.size() == 1) {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    currentLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), currentLocation, segments.get(0), graphicalRules.getZoomFactor());
                }
                currentLocation = segments.get(0).getNearestPointOf(currentLocation);
            } else {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
                }
            }
        } else {
            if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
            }
        }

        // endDragPoint only feeds the preview; the load itself is built from the drop position in
        // processMouseDropped.
        endDragPoint = currentLocation;
    }

    @Override
    public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, DistributedLoad selectedPaintable,
            final GraphicalRules graphicalRules) {
        // A drop that ends a pan only clears the pan state; no load is created.
        if (lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }

        // Both drag fields are cleared before any early return so the preview disappears even when
        // no load is created.
        Point2D initialLocation = startDragPoint;
        endDragPoint = null;
        startDragPoint = null;

        // The final location is recomputed from the drop point with the same snapping rules rather
        // than taken from endDragPoint.
        Point2D finalLocation = finalPoint.getRealPoint();
        SmartList<com.obtevel.business.Point> points = new SmartList<>();
        for (com.obtevel.business.Point point : Project.getProject().getPoints()) {
            if (point.getSelectionBounds(graphicalRules).contains(finalLocation)) {
                points.add(point);
            }
        }
        if (points.size() == 1) {
            finalLocation = points.get(0).getLocation();
        } else if (points.isEmpty()) {
            SmartList<Segment> segments = new SmartList<>();
            for (Segment segment : Project.getProject().getSegments()) {
                if (segment.getSelectionBounds(graphicalRules).contains(finalLocation)) {
                    segments.add(segment);
                }
            }
            if (segments.size() == 1) {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    finalLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), finalLocation, segments.get(0), graphicalRules.getZoomFactor());
                }
                finalLocation = segments.get(0).getNearestPointOf(finalLocation);
            } else {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
                }
            }
        } else {
            if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
            }
        }

        // A drag whose snapped ends are closer than 1e-3 real units, such as a press and release
        // on the same snapped grid node, creates nothing.
        if (finalLocation.distance(initialLocation) < 1e-3) {
            return;
        }

        // Example: a drag from (5, 2) to (1, 3) yields point1 (1, 3), point2 (5, 2) and angle 90,
        // since the end with the smaller x becomes point1.
        DistributedLoadParameters parameters = new DistributedLoadParameters(initialLocation, finalLocation);

        // Same initial values, edit, history line and selection sequence as the double-click path.
        DistributedLoad newDistributedLoad = new DistributedLoad(DistributedLoad.generateNextDistributedLoadName());
        newDistributedLoad.setPoint1(parameters.getPoint1());
        newDistributedLoad.setPoint1XEntered(true);
        newDistributedLoad.setPoint1YEntered(true);
        newDistributedLoad.setPoint2(parameters.getPoint2());
        newDistributedLoad.setPoint2XEntered(true);
        newDistributedLoad.setPoint2YEntered(true);
        newDistributedLoad.setAngle(parameters.getAngle());

        newDistributedLoad.setQ1(Load.getMaximumAbsoluteQ());
        newDistributedLoad.setQ2(Load.getMaximumAbsoluteQ());

        MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadAdditionEdit(newDistributedLoad).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_creee"));

        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newDistributedLoad);
        processSelection(newDistributedLoad, SelectionSource.MOUSE_CLICKED, graphicalRules);
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Wheel up (negative rotation) zooms in by 1.1 per notch around the mouse, so a rotation of -2
     * scales by 1.21; wheel down zooms out by the same ratio around the centre of the paint zone,
     * not around the mouse.
     */
    @Override
    public void processMouseWheelMoved(ComboPoint point, int wheelRotation, DistributedLoad selectedPaintable, final GraphicalRules graphicalRules) {
        if (wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // Zooming changes which real location lies under the mouse, so an ongoing creation drag
        // recomputes endDragPoint with the usual snapping while startDragPoint stays put.
        if (startDragPoint != null) {
            Point2D currentLocation = point.getRealPoint();

            SmartList<com.obtevel.business.Point> points = new SmartList<>();
            for (com.obtevel.business.Point point1 : Project.getProject().getPoints()) {
                if (point1.getSelectionBounds(graphicalRules).contains(currentLocation)) {
                    points.add(point1);
                }
            }
            if (points.size() == 1) {
                currentLocation = points.get(0).getLocation();
            } else if (points.isEmpty()) {
                SmartList<Segment> segments = new SmartList<>();
                for (Segment segment : Project.getProject().getSegments()) {
                    if (segment.getSelectionBounds(graphicalRules).contains(currentLocation)) {
                        segments.add(segment);
                    }
                }
                if (segments.size() == 1) {
                    if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                        currentLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(), currentLocation, segments.get(0), graphicalRules.getZoomFactor());
                    }
                    currentLocation = segments.get(0).getNearestPointOf(currentLocation);
                } else {
                    if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                        currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
                    }
                }
            } else {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                    currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
                }
            }

            endDragPoint = currentLocation;
        }
    }

    /**
     * Deletes the selected load on a bare Delete or Backspace press and returns true so the event
     * counts as handled; any modifier, a non-press event, no selection or an uninitialised main
     * frame returns false without consuming it.
     */
    @Override
    public boolean processKeyEvent(KeyEvent keyEvent, DistributedLoad selectedPaintable, final GraphicalRules graphicalRules) {
        if (!MainFrame.isMainFrameInitialized()) {
            return false;
        }

        if (!((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) && keyEvent.getID() == KeyEvent.KEY_PRESSED
                && keyEvent.getModifiers() == 0) || selectedPaintable == null) {
            return false;
        }

        // The deletion edit is applied by do_() and recorded for undo, then a history line is
        // logged and the view refreshed before the event is consumed.
        MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(selectedPaintable).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_supprimee"));

        MainFrame.getMainFrame().updateAll();
        keyEvent.consume();

        return true;
    }

    /**
     * Marks the load node as selected in the staging panel and replaces the property panel with
     * one for the given load, whatever the selection source.
     */
    @Override
    public void processSelection(DistributedLoad selectedPaintable, SelectionSource selectionSource, final GraphicalRules graphicalRules) {
        MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel(selectedPaintable));
    }

    /**
     * If the already selected load still contains the point it is returned alone, so clicking
     * inside overlapping loads keeps the current one; otherwise every distributed load whose
     * selection bounds contain the point is returned, and an empty array means none.
     */
    @Override
    public DistributedLoad[] getSelectablePaintables(ComboPoint point, DistributedLoad previouslySelectedPaintable, final GraphicalRules graphicalRules) {
        if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
            return new DistributedLoad[] {previouslySelectedPaintable};
        }

        SmartList<DistributedLoad> distributedLoads = new SmartList<>();
        for (DistributedLoad distributedLoad : Project.getProject().getLoads(DistributedLoad.class)) {
            if (distributedLoad.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
                distributedLoads.add(distributedLoad);
            }
        }
        return distributedLoads.toArray(new DistributedLoad[distributedLoads.size()]);
    }

    /**
     * Only distributed loads keep their selection while this tool is active.
     */
    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof DistributedLoad;
    }

    /**
     * A drag started with Ctrl held pans the view, so the selection is left alone; without an
     * initialised main frame the selection is updated.
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
            return false;
        } else {
            return true;
        }
    }

    // Dessin
    @Override
    public void paint(Graphics2D g2d, final GraphicalRules graphicalRules) {
        // Mouse position cursor
        Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
        // The paint zone size is needed to map the mouse's pixel position back to real coordinates
        // through the current affine transform.
        Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
        Point2D realCoordinates;
        if (mousePosition != null) {
            realCoordinates =
                    GraphicalPanel.getRealCoordinates(mousePosition, (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
                            panelDimensions.width, panelDimensions.height);

            // The marker is a red disc of radius 1.19e-3 real units, coloured through
            // Tools.getAlphaizedColor, drawn only when 1e-3 real units span more than 2 pixels,
            // that is at zoom factors above 2000; its y is negated because drawing happens in a
            // y-down space.
            if (1e-3 * graphicalRules.getZoomFactor() > 2) {
                g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
                g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 1e-3 * 1.19, -realCoordinates.getY() - 1e-3 * 1.19, 1e-3 * 2.38, 1e-3 * 2.38));
            }
        } else {
            realCoordinates = null;
        }

        // Without a creation drag only the marker is drawn.
        if (startDragPoint == null) {
            return;
        }

        double zoomFactor = graphicalRules.getZoomFactor();

        // Thin grey dashed stroke with a 6 on, 6 off pattern, built as an AdaptiveStroke from the
        // graphical rules.
        g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] {6f, 6f}, 0f, true, graphicalRules));
        g2d.setColor(Color.GRAY);

        // The preview runs the same ordering and angle logic that load creation uses.
        DistributedLoadParameters parameters = new DistributedLoadParameters(startDragPoint, endDragPoint);

        // Conversion
        Point2D leftHeadPoint = new Point2D.Double(parameters.getPoint1().getX(), -parameters.getPoint1().getY());
        Point2D rightHeadPoint = new Point2D.Double(parameters.getPoint2().getX(), -parameters.getPoint2().getY());

        // Tails sit 80 pixels (50 + 30, divided by the zoom factor) from the heads along the
        // angle; with angle 90 the cosine is 0 and the tail moves only in y, for example by 2 real
        // units at zoom 40, upwards on screen after the y negation.
        Point2D leftTailPoint = new Point2D.Double(parameters.getPoint1().getX() + (50 + 30) * 1 / zoomFactor * Math.cos(parameters.getAngle() * Math.PI / 180), -parameters.getPoint1().getY() - (50 + 30) * 1 / zoomFactor
                * Math.sin(parameters.getAngle() * Math.PI / 180));
        Point2D rightTailPoint = new Point2D.Double(parameters.getPoint2().getX() + (50 + 30) * 1 / zoomFactor * Math.cos(parameters.getAngle() * Math.PI / 180), -parameters.getPoint2().getY() - (50 + 30) * 1 / zoomFactor
                * Math.sin(parameters.getAngle() * Math.PI / 180));

        // Tracé de la palette
        g2d.draw(new Line2D.Double(leftTailPoint, rightTailPoint));

        // Tracé des flèches
        int arrowCount = 8;
        // Eight lines are spread evenly with parameter1 = i / 7, running from 0 to 1 inclusive, so
        // the first and last sit exactly on the two end points; each one joins a head point to the
        // matching tail point.
        for (int i = 0; i < arrowCount; i++) {
            double parameter1 = (double) i / (arrowCount - 1);
            double parameter2 = 1 - parameter1;

            g2d.draw(new Line2D.Double(Tools.getBarycenter(leftHeadPoint, parameter2, rightHeadPoint, parameter1), Tools.getBarycenter(leftTailPoint,
                    parameter2, rightTailPoint, parameter1)));
        }

        // Affichage de l"indication de la longueur.
        // Affichage de la longueur au-dessous
        if (realCoordinates != null) {
            // The current font is saved and restored after the label so later painting is not left
            // italic.
            Font tempFont = g2d.getFont();
            g2d.setFont(tempFont.deriveFont(Font.ITALIC));

            String info;
            try {
                // The label shows the distance between the drag ends, formatted by
                // GUIFactory.DECIMAL_FORMATTER_00, followed by the project's length unit; if
                // formatting throws, "#" replaces the number.
                info =
                        "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint.distance(endDragPoint))
                                + Project.getProject().getUnitSystem().getLengthUnitString();
            } catch (ParseException e) {
                info = "L=#" + Project.getProject().getUnitSystem().getLengthUnitString();
            }
            // The label is anchored 20 pixels right of and below the mouse, converted to real
            // units by dividing by the zoom factor.
            g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20 / graphicalRules.getZoomFactor(), -realCoordinates.getY() + 20
                    / graphicalRules.getZoomFactor(), 8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));

            g2d.setFont(tempFont);
        }
    }

    /**
     * Chooses a layered cursor showing what a press here would snap to. The drawing cursor applies
     * when a creation drag is running, or when no pan is in progress and Ctrl is up or the main
     * frame is not ready; otherwise the move and zoom cursor shows. Overlays follow the snapping
     * rules: one point, several points, several segments, one segment with grid hints, or the bare
     * grid.
     */
    @Override
    public BufferedImage getCursorImage(ComboPoint point, DistributedLoad selectedPaintable, final GraphicalRules graphicalRules) {
        if ((lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) || startDragPoint != null) {
            SmartList<com.obtevel.business.Point> points = new SmartList<>();
            for (com.obtevel.business.Point modelPoint : Project.getProject().getPoints()) {
                if (modelPoint.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
                    points.add(modelPoint);
                }
            }
            if (points.size() == 1) {
                return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
            } else if (points.isEmpty()) {
                SmartList<Segment> segments = new SmartList<>();
                for (Segment segment : Project.getProject().getSegments()) {
                    if (segment.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) {
                        segments.add(segment);
                    }
                }

                if (segments.size() == 1) {
                    Segment segment = segments.get(0);
                    if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {
                        double gridSize = Project.getProject().getGridSize();
                        // A horizontal segment lies on a grid line when its y is within 1e-3 of a
                        // multiple of gridSize; both bounds are tested because % keeps the sign
                        // and can return just below gridSize. With gridSize 0.5, y = 2.0 gives 0,
                        // and y = -1.9996 gives -0.4996, whose absolute value exceeds 0.499, so
                        // both match.
                        if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 1e-3)
                                && (Math.abs(segment.getPoint1().getY() % gridSize) < 1e-3 || Math.abs(segment.getPoint1()
                                        .getY()
                                        % gridSize) > gridSize - 1e-3)) {
                            // On such a segment only snappable points on vertical grid lines
                            // matter: being near one gives the full grid overlay, since that point
                            // is on both grids, otherwise the horizontal grid overlay shows.
                            Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                                @Override
                                public boolean shouldSelect(Segment.SnappablePoint t) {
                                    return t.isOnVerticalGrid();
                                }
                            });
                            for (Segment.SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                        } else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 1e-3)
                                && (Math.abs(segment.getPoint1().getX() % gridSize) < 1e-3 || Math.abs(segment.getPoint1()
                                        .getX()
                                        % gridSize) > gridSize - 1e-3)) {
                            // Vertical segment on a grid column: the same test with x and with
                            // snappable points on horizontal grid lines.
                            Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                                @Override
                                public boolean shouldSelect(Segment.SnappablePoint t) {
                                    return t.isOnHorizontalGrid();
                                }
                            });
                            for (Segment.SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                }
                            }
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                        } else {
                            // Any other segment: among the snappable points near the mouse, the
                            // nearest decides the overlay by whether it lies on horizontal and/or
                            // vertical grid lines; with none near, only the segment overlay shows.
                            Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
                            SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<>();
                            for (Segment.SnappablePoint snappablePoint : snappablePoints) {
                                if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
                                    nearSnappablePoints.add(snappablePoint);
                                }
                            }
                            if (nearSnappablePoints.isEmpty()) {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                            } else if (nearSnappablePoints.size() == 1) {
                                // Affichage de la grille proche
                                if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
                                    if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    } else {
                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                    }
                                } else if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                } else {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                                }
                            } else {
                                // The scan keeps the first of equally distant points, since only a
                                // strictly smaller distance replaces it.
                                double distance = nearSnappablePoints.get(0).distance(point.getRealPoint());
                                Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
                                for (int i = 1; i < nearSnappablePoints.size(); i++) {
                                    Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                    double currentDistance = currentSnappablePoint.distance(point.getRealPoint());
                                    if (currentDistance < distance) {
                                        distance = currentDistance;
                                        nearestSnappablePoint = currentSnappablePoint;
                                    }
                                }

                                if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                    if (nearestSnappablePoint.isOnVerticalGrid()) {
                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                    } else {
                                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                    }
                                } else if (nearestSnappablePoint.isOnVerticalGrid()) {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                                } else {
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                                }
                            }
                        }
                    } else {
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                    }
                } else if (segments.isEmpty()) {
                    // Off any segment, isPointNearTheGrid returns two flags: index 0 selects the
                    // horizontal overlay, index 1 the vertical one, and both together the full
                    // grid overlay.
                    if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && !MainFrame.getMainFrame().isShiftDown()) {
                        boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
                        if (pointNearTheGrid[0]) {
                            if (pointNearTheGrid[1]) {
                                return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                            } else {
                                return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                            }
                        } else if (pointNearTheGrid[1]) {
                            return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                        } else {
                            return Image.getImage("draw_cursor.png");
                        }
                    } else {
                        return Image.getImage("draw_cursor.png");
                    }
                } else {
                    // Several segments and no point: a drag here falls back to grid snapping,
                    // shown by the segments overlay.
                    return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
                }
            } else {
                // Several points: a drag here falls back to grid snapping, shown by the points
                // overlay.
                return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
            }
        } else {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("draw_distributed_load_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_creation_charge_repartie_tip");
    }

    /**
     * Every instance of this class counts as equal, whatever its drag state.
     */
    @Override
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof DistributedLoadCreationTool;
    }

    // Chargement/Déchargement
    @Override
    public void load() {
    }

    /**
     * Loading and unloading do nothing; the drag fields are not reset here.
     */
    @Override
    public void unload() {
    }

    // Éléments auxiliaires
    private static class DistributedLoadParameters {
        /**
         * For non-vertical spans the end with the smaller x; for vertical spans the one chosen by
         * the envelope or the higher one.
         */
        private final Point2D point1;
        private final Point2D point2;
        /**
         * Angle in degrees: 90 for non-vertical spans, 0 or 180 for vertical ones.
         */
        private final double angle;

        /**
         * Uses the model points' locations and then follows the Point2D rules.
         */
        private DistributedLoadParameters(com.obtevel.business.Point point1, com.obtevel.business.Point point2) {
            this(point1.getLocation(), point2.getLocation());
        }

        /**
         * Ends with different x are ordered left to right with angle 90, whatever order they
         * arrive in; only equal x, a vertical span, needs the envelope logic below.
         */
        private DistributedLoadParameters(Point2D point1, Point2D point2) {
            // Gère l'ordre des points (sortant du sol...) + l'angle.
            if (point1.getX() < point2.getX()) {
                this.point1 = point1;
                this.point2 = point2;
                this.angle = 90;
            } else if (point2.getX() < point1.getX()) {
                this.point1 = point2;
                this.point2 = point1;
                this.angle = 90;
            } else {
                // L'enveloppe de pente automatique fait foi
                AutomaticEnvelope slopeEnvelope = Project.getProject().getSlopeEnvelope(null);
                Segment envelopeSegment = null;
                if (slopeEnvelope != null) {
                    // slopeEnvelope ne peut pas être null si envelopeSegment n'est pas null
                    envelopeSegment = slopeEnvelope.getSegmentInEnvelope(point1, point2);
                }
                if (slopeEnvelope != null && envelopeSegment != null) {
                    if (slopeEnvelope.getInputtingPointForSegment(envelopeSegment) == point1) {
                        this.point1 = point1;
                        this.point2 = point2;
                    } else {
                        this.point1 = point2;
                        this.point2 = point1;
                    }
                    // The angle reads the constructor arguments as passed, not the reordered
                    // fields: 180 when the first argument is lower, otherwise 0.
                    angle = point1.getY() < point2.getY() ? 180 : 0;
                } else {
                    // Without a matching envelope segment the higher point becomes point1 and the
                    // angle is 0; with equal y the first argument becomes point2.
                    if (point1.getY() > point2.getY()) {
                        this.point1 = point1;
                        this.point2 = point2;
                    } else {
                        this.point1 = point2;
                        this.point2 = point1;
                    }
                    angle = 0;
                }
            }
        }

        private double getAngle() {
            return angle;
        }

        private Point2D getPoint1() {
            return point1;
        }

        private Point2D getPoint2() {
            return point2;
        }
    }
}
