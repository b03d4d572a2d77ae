/*
 * Lets the user create anchors on the graphical panel in two ways: a double-click places one with
 * fixed lengths, and a drag sets its point, length and angle from the drag. Both ways snap the
 * start point to the grid unless Shift is held, and clip it onto a segment when exactly one
 * segment's selection bounds contain it. The new anchor is added through an undo edit, logged in
 * the history, selected and shown in the property panel. Ctrl-drag pans, the wheel zooms, and
 * Delete or Backspace removes the selected anchor. The three point fields carry gesture state
 * between the drag, wheel, drop, paint and cursor calls.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.AnchorAdditionEdit;
import com.obtevel.gui.undo.AnchorDeletionEdit;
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
 * The tool designed to add new anchors.
 * <p>
 * To that purpose, this tool computes where the anchor must be placed, interacts with the undo manager,
 * draws the indicator of the tool.
 * <p>
 * This tool also navigates in the graphical panel and selects the object it was asked to select.
 */
public class AnchorCreationTool implements Tool<Anchor> {

    /**
     * The start point of the drag visual indicator when the user is drawing a new anchor.
     */
    private Point2D startDragPoint;

    /**
     * The end point of the drag visual indicator when the user is drawing a new anchor.
     */
    private Point2D endDragPoint = null;

    /**
     * This reference stores the last position of the mouse, it is used when the tool is used to navigate in the
     * graphical panel.
     */
    private Point lastDragPoint;

    /**
     * Creates a new anchor creation tool.
     */
    public AnchorCreationTool() {
        super();

        // Both markers start null, so the first drag event decides between panning and drawing: a
        // non-null lastDragPoint means a pan is running, and a non-null startDragPoint means an
        // anchor is being drawn.
        startDragPoint = null;
        lastDragPoint = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseDoubleClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Create anchor, if not selecting an anchor
        if (selectedPaintable != null) return;

        // The point is taken in real (model) coordinates rather than component pixels, because the
        // snapping helpers and the segment bounds below work in model units.
        Point2D location = point.getRealPoint();

        // Check if mouse is over only one segment that we should connect the anchor to
        SmartList<Segment> segments = new SmartList<>();
        // Every segment whose selection bounds contain the point is collected. Only a count of
        // exactly one attaches the anchor to a segment, so where several segments overlap the
        // point is placed freely.
        for (Segment segment: Project.getProject().getSegments()) {
            if (segment.getSelectionBounds(graphicalRules).contains(location)) {
                segments.add(segment);
            }
        }

        // With zero or several segments, the point is only snapped to the grid, and only when
        // snapping is on and Shift is up. With one segment, the segment-aware snap runs first and
        // getNearestPointOf then projects the result onto the segment, so the anchor head lies on
        // the segment even if the snap moved it off.
        if (segments.size() != 1) {
            // There is zero or more than one segment
            // Use snap to grid
            if (Project.getProject().isSnapToGrid()
                    && !MainFrame.getMainFrame().isShiftDown()) location = ToolUtils.getSnappedPoint(Project.getProject(),
                    location, graphicalRules.getZoomFactor());
        } else {
            // There is exactly one segment, but we still may snap to grid
            // Snap to grid with correction
            if (Project.getProject().isSnapToGrid()
                    && !MainFrame.getMainFrame().isShiftDown()) location = ToolUtils.getSnappedPointOnSegment(Project.getProject(), location,
                    segments.get(0), graphicalRules.getZoomFactor());

            // We are on a segment, clip the point to the right one
            location = segments.get(0).getNearestPointOf(location);
        }

        // The name comes from Anchor.generateNextAnchorName before any other property is set, so
        // each double-click yields a fresh name.
        Anchor newAnchor = new Anchor(Anchor.generateNextAnchorName());

        // Both coordinates are flagged as entered, exactly as in the drop path, so anchors made
        // either way carry the same flags.
        newAnchor.setPoint(location);
        newAnchor.setPointXEntered(true);
        newAnchor.setPointYEntered(true);
        // A double-click has no drag to measure, so fixed lengths are used: 3.0 ungrouted and 2.0
        // grouted, a total of 5.0 in the same 3:2 split the drop path uses. The angle is left at
        // the value the Anchor constructor gives.
        newAnchor.setUngroutedLength(3.0);
        newAnchor.setGroutedLength(2.0);

        // We add the anchor to ou project !
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new AnchorAdditionEdit(newAnchor).do_());
        // The edit is executed by do_() before it is registered, so the anchor is already in the
        // project when the history line is written, the panel selection is set and the property
        // panel opens. updateAll runs last so that one refresh covers all of these changes.
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newAnchor);

        // processSelection is called directly because the selection was set in code rather than
        // through a click, and MOUSE_CLICKED is passed as the source.
        processSelection(newAnchor, SelectionSource.MOUSE_CLICKED, graphicalRules);
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseRightClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Check if we are navigating in the graphical panel:
        if (lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown() || lastDragPoint != null) {
            // We are moving with CTRL or we are on the move dragging
            if (startDragPoint == null) {
                // A pan runs only while no anchor is being drawn. Once started by Ctrl, it
                // continues while lastDragPoint is set, even if Ctrl is released. The first pan
                // event seeds lastDragPoint with the press location, so the first step is measured
                // from where the mouse went down.
                if (lastDragPoint == null) {
                    lastDragPoint = initialPoint.getComponentPoint();
                }

                // The pixel delta since the previous event is divided by the zoom factor to get a
                // model-unit translation. For example, a 50 px move at zoom 100 translates the
                // view by 0.5.
                MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
                        (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());

                // Storing the current point makes the next event translate only by the new
                // movement rather than the total since the press. The return skips the drawing
                // code.
                lastDragPoint = currentPoint.getComponentPoint();

                return;
            }
        }

        // Only the first drawing event fixes the start point, and it uses initialPoint (the press
        // location) rather than currentPoint. It applies the same segment and snap rules as the
        // double-click path, and later events only move the end point.
        if (startDragPoint == null) {
            // Start the drag and drop operation from initialPoint

            Point2D initialLocation = initialPoint.getRealPoint();

            // Check if mouse is over only one segment that we should connect the anchor to
            SmartList<Segment> segments = new SmartList<>();
            for (Segment segment : Project.getProject().getSegments()) {
                if (segment.getSelectionBounds(graphicalRules).contains(initialLocation)) segments.add(segment);
            }

            if (segments.size() != 1) {
                // There is zero or more than one segment
                // Use snap to grid
                if (Project.getProject().isSnapToGrid()
                        && !MainFrame.getMainFrame().isShiftDown())
                    initialLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                            initialLocation, graphicalRules.getZoomFactor());
            } else {
                // There is exactly one segment, but we still may snap to grid
                // Snap to grid with correction
                if (Project.getProject().isSnapToGrid()
                        && !MainFrame.getMainFrame().isShiftDown())
                    initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(),
                            initialLocation, segments.get(0), graphicalRules.getZoomFactor());

                // We are on a segment, clip the point to the right one
                initialLocation = segments.get(0).getNearestPointOf(initialLocation);
            }

            // startDragPoint now stays fixed for the rest of the gesture, until
            // processMouseDropped clears it.
            startDragPoint = initialLocation;
        }

        // The end point is snapped to the grid under the same Shift rule, but it is never clipped
        // to a segment. Only the anchor head attaches to a segment.
        Point2D currentLocation = currentPoint.getRealPoint();
        if (Project.getProject().isSnapToGrid()
                && !MainFrame.getMainFrame().isShiftDown())
            currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                    currentLocation, graphicalRules.getZoomFactor());

        // endDragPoint is set in the same event that first sets startDragPoint, so paint always
        // finds both points once drawing has begun.
        endDragPoint = currentLocation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // A pan ends here by clearing lastDragPoint, and no anchor is created for it.
        if (lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }

        // Create an anchor from initialPoint to finalPoint
        Point2D initialLocation = startDragPoint;
        // The start point is copied into initialLocation before both markers are cleared. Clearing
        // them stops paint from drawing the preview and returns the cursor to its idle state.
        endDragPoint = null;
        startDragPoint = null;

        // The final point is recomputed from finalPoint with the same grid snapping rather than
        // read from endDragPoint, so it matches where the mouse was released.
        Point2D finalLocation = finalPoint.getRealPoint();
        if (Project.getProject().isSnapToGrid()
                && !MainFrame.getMainFrame().isShiftDown())
            finalLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                    finalLocation, graphicalRules.getZoomFactor());

        // The anchor gets a fresh generated name, as in the double-click path.
        Anchor newAnchor = new Anchor(Anchor.generateNextAnchorName());

        newAnchor.setPoint(initialLocation);
        newAnchor.setPointXEntered(true);
        newAnchor.setPointYEntered(true);
        // The drag distance is the total length, split 3/5 ungrouted and 2/5 grouted. For example,
        // a drag of 5.0 gives 3.0 and 2.0, which matches the double-click defaults.
        newAnchor.setUngroutedLength(initialLocation.distance(finalLocation) * 3 / 5);
        newAnchor.setGroutedLength(initialLocation.distance(finalLocation) * 2 / 5);
        // getAbsoluteAngle takes the final point first and the start point second, and its radians
        // are converted to degrees. paint uses the same argument order, so the previewed angle is
        // the one stored.
        newAnchor.setAngle(AbstractPoint.getAbsoluteAngle(finalLocation, initialLocation) * 180 / Math.PI);

        // We add the anchor to ou project !
        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(newAnchor).do_());
        // From here the steps match the double-click path: history line, selection, property
        // panel, then one full refresh.
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_cree"));
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newAnchor);

        processSelection(newAnchor, SelectionSource.MOUSE_CLICKED, graphicalRules);
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // A negative rotation zooms in by a factor of 1.1 per notch around the mouse, so -2
        // notches scale by 1.21. A positive rotation zooms out by 1/1.1 per notch around the
        // centre of the paint zone, so one notch scales by about 0.909.
        if (wheelRotation < 0) {
            // Wheel moved up --> zoom in around the mouse position
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            // Wheel moved down --> zoom out around the center of the panel
            Dimension panelDimension = graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // While an anchor is being drawn, the end point is refreshed after zooming, because the
        // real coordinates under the mouse change when the scale changes.
        if (startDragPoint != null) {
            Point2D currentLocation = point.getRealPoint();
            if (Project.getProject().isSnapToGrid()
                    && !MainFrame.getMainFrame().isShiftDown())
                currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                        currentLocation, graphicalRules.getZoomFactor());

            endDragPoint = currentLocation;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean processKeyEvent(KeyEvent keyEvent, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Before the main frame exists, no key is handled and false is returned.
        if (!MainFrame.isMainFrameInitialized()) return false;

        // Only a plain press of Delete or Backspace counts. Key releases, and combinations such as
        // Shift+Delete, fall through to return false.
        if ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0) {
            // DELETE or BACK_SPACE pressed, without pressing anything else --> we delete the anchor

            if (selectedPaintable == null) return false;

            // Deletion goes through an undoable edit that do_() runs immediately, so it can be
            // undone like a creation.
            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(selectedPaintable).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_supprime"));
            MainFrame.getMainFrame().updateAll();

            // The event is consumed and true is returned to report it handled. Every other case
            // returns false so other handlers can act on the key.
            keyEvent.consume();

            return true;
        }

        // Don't forget to return false when no used key is returned!
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processSelection(Anchor selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
        // The staging panel marks its reinforcement node, and the property panel is replaced by a
        // new ReinforcementPropertyPanel built for this anchor.
        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Anchor[] getSelectablePaintables(ComboPoint point, Anchor previouslySelectedPaintable, GraphicalRules graphicalRules) {
        // If a paintable was already selected and the current point is still in its selection bounds,
        // we don't change the selection
        if (previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
            return new Anchor[]{previouslySelectedPaintable};

        // The previous anchor is returned alone while the point stays inside its bounds, which
        // keeps the selection stable even where anchors overlap. Otherwise, every anchor
        // containing the point is returned below.
        SmartList<Anchor> anchors = new SmartList<>();

        // Only Anchor reinforcements are tested. The result may be an empty array when no anchor
        // contains the point.
        for (Anchor anchor : Project.getProject().getReinforcements(Anchor.class)) {
            if (anchor.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) anchors.add(anchor);
        }

        return anchors.toArray(new Anchor[anchors.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // True for any Anchor, regardless of which anchor or its state.
        return paintable instanceof Anchor ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Check CTRL pressed
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
            return false;

        // When Ctrl is down at the start of a drag, false is returned, so a pan leaves the current
        // selection unchanged.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        // Paint an indicator for drawing when preparing to create a new anchor

        Point mousePosition = graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
        // The mouse pixel position is converted to real coordinates with the current transform and
        // the paint zone size, so the dot and label follow the pointer in model units.
        Dimension panelDimensions = graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
        Point2D realCoordinates;

        if (mousePosition != null) {
            realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition,
                    (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
                    panelDimensions.width, panelDimensions.height);

            // The dot is 0.001 * 2.38 real units wide and is drawn only when 0.001 units exceed 2
            // pixels, that is, at a zoom factor above 2000. For example, at zoom 3000, 0.001 units
            // span 3 px. The real Y is negated here and throughout this method.
            if (0.001 * graphicalRules.getZoomFactor() > 2) {
                // Paint a little drawing point if the precision exceeds 2 pixels on the screen
                g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
                g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.001 * 1.19, -realCoordinates.getY() - 0.001 * 1.19,
                        0.001 * 2.38, 0.001 * 2.38));
            }
        } else {
            realCoordinates = null;
        }

        // When no anchor is being drawn, only the pointer dot is painted.
        if (startDragPoint == null) return;

        // Stroke for the preview line
        g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                10, new float[]{6, 6}, 0, true, graphicalRules));

        // Draw the boundary of the future anchor
        g2d.setColor(Color.GRAY);
        // The preview is a gray dashed line from the fixed start point to the latest end point. Y
        // values are negated to match the drawing orientation.
        g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(),
                endDragPoint.getX(), -endDragPoint.getY()));

        // Draw the dimension of the future anchor
        if (realCoordinates != null) {
            // The current font is saved here and restored after the label is drawn, so the italic
            // change does not affect later painting.
            Font tempFont = g2d.getFont();

            g2d.setFont(tempFont.deriveFont(Font.ITALIC));

            // Draw the text
            String info;

            try {
                // LT shows the start-to-end distance with the project's length unit. If formatting
                // throws ParseException, "#" replaces the number so the label is still drawn.
                info = "LT=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(startDragPoint.distance(endDragPoint))
                        + " " + Project.getProject().getUnitSystem().getLengthUnitString();
            } catch (ParseException e) {
                info = "LT=# " + Project.getProject().getUnitSystem().getLengthUnitString();
            }

            info += ", ";

            try {
                // A shows the angle in degrees, computed exactly as the drop computes it, followed
                // by the project's angle unit string.
                info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint) * 180 / Math.PI)
                        + Project.getProject().getUnitSystem().getAngleUnitString();
            } catch (ParseException e) {
                info += "A=#" + Project.getProject().getUnitSystem().getAngleUnitString();
            }

            // The label is offset 20 pixels right of and below the pointer; dividing by the zoom
            // factor converts those pixels to real units.
            g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX() + 20 / graphicalRules.getZoomFactor(), -realCoordinates.getY() + 20 / graphicalRules.getZoomFactor(),
                    8, AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));

            g2d.setFont(tempFont);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BufferedImage getCursorImage(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Check CTRL pressed
        if ((lastDragPoint != null || (MainFrame.isMainFrameInitialized()
                && MainFrame.getMainFrame().isCtrlDown())) && startDragPoint == null)
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        // The move cursor above applies only when no anchor is being drawn. Once drawing has
        // begun, holding Ctrl no longer changes the cursor.
        if (startDragPoint != null) {
            // We are drawing an anchor

            // Check if the anchor is snapped to anything
            if (Project.getProject().isSnapToGrid()
                    && MainFrame.isMainFrameInitialized()
                    && !MainFrame.getMainFrame().isShiftDown()) {
                // isPointNearTheGrid returns two flags. Index 0 alone gives the horizontal grid
                // layer, index 1 alone gives the vertical one, and both give the full grid layer.
                boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(),
                        point.getRealPoint(), graphicalRules.getZoomFactor());
                if (pointNearTheGrid[0]) {
                    if (pointNearTheGrid[1])
                        return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                    else
                        return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                } else if (pointNearTheGrid[1]) {
                    return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                } else return Image.getImage("draw_cursor.png");
            } else {
                return Image.getImage("draw_cursor.png");
            }
        } else {
            // We are creating an anchor

            // Check if mouse is over a segment
            SmartList<Segment> segments = new SmartList<>();
            for (Segment segment: Project.getProject().getSegments()) {
                if (segment.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
                    segments.add(segment);
            }

            // The cursor mirrors where a press would place the start point: a segment layer for
            // one segment, a segments layer for several, and only grid hints for none.
            if (segments.size() == 1) {
                // Mouse is over one segment
                Segment segment = segments.get(0);

                // Check if the anchor is snapped to anything
                if (Project.getProject().isSnapToGrid()
                        && !MainFrame.getMainFrame().isShiftDown()) {
                    // Check if the segment is horizontal or vertical
                    double gridSize = Project.getProject().getGridSize();
                    // A segment counts as horizontal on a grid line when both endpoint Y values
                    // agree within 0.001 and Y lies within 0.001 of a grid multiple. Remainders
                    // near gridSize also pass: with a grid of 1.0, y = 2.9995 gives 0.9995, which
                    // is above 0.999. Math.abs covers the negative remainders that % gives for
                    // negative Y.
                    if (Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
                            && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 ||
                            Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                        // The segment is horizontal and close to the grid,
                        // we keep only the points on the vertical grid lines
                        Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(),
                                new Selector<Segment.SnappablePoint>() {
                                    @Override
                                    public boolean shouldSelect(Segment.SnappablePoint t) {
                                        // On such a segment, only points on vertical grid lines
                                        // can give a full grid snap, since the horizontal grid
                                        // line is already matched.
                                        return t.isOnVerticalGrid();
                                    }
                                });

                        for (Segment.SnappablePoint snappablePoint: snappablePoints) {
                            if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
                                // The mouse is near this point !
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                            }
                        }

                        // If no such point is near, the horizontal grid layer is shown, because
                        // the segment itself lies on a horizontal grid line.
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                    } else if (Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
                            && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 ||
                            Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                        // The segment is vertical and close to the grid,
                        // we keep only the points on the horizontal grid lines
                        Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(),
                                new Selector<Segment.SnappablePoint>() {
                                    @Override
                                    public boolean shouldSelect(Segment.SnappablePoint t) {
                                        // This mirrors the horizontal case: a vertical segment on
                                        // a grid line keeps only points on horizontal grid lines.
                                        return t.isOnHorizontalGrid();
                                    }
                                });
                        for (Segment.SnappablePoint snappablePoint: snappablePoints) {
                            if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor())) {
                                // The mouse is near this point !
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                            }
                        }

                        // If no such point is near, the vertical grid layer is shown for the
                        // segment's own grid line.
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                    } else {
                        // The segment is neither horizontal nor vertical, or not on the grid

                        // Get the snappable points near the mouse and find the nearest one
                        Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
                        // For other segments, the snappable points within the zoom-dependent
                        // nearness test are gathered first.
                        SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<>();

                        for (Segment.SnappablePoint snappablePoint: snappablePoints) {
                            if (snappablePoint.isNear(point.getRealPoint(), graphicalRules.getZoomFactor()))
                                nearSnappablePoints.add(snappablePoint);
                        }

                        // With no near point, only the segment layer is added. With exactly one,
                        // its own grid flags choose the extra layer.
                        if (nearSnappablePoints.isEmpty()) return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        else if (nearSnappablePoints.size() == 1) {
                            if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
                                if (nearSnappablePoints.get(0).isOnVerticalGrid())
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                else
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            } else if (nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            } else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        }
                        else {
                            // With several near points, a linear scan keeps the closest. Only a
                            // strictly smaller distance replaces the current best, so ties keep
                            // the earlier point.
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

                            // The cursor depends on the grid lines of the nearest point
                            if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                if (nearestSnappablePoint.isOnVerticalGrid())
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                else
                                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                            } else if (nearestSnappablePoint.isOnVerticalGrid()) {
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            } else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        }
                    }
                } else {
                    // With snapping off or Shift held, the segment layer alone signals that the
                    // head will be clipped onto the segment.
                    return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                }
            } else if (!segments.isEmpty()) {
                // We are over a zone with more than one segment
                return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
            } else {
                // Check if the anchor is snapped to anything
                if (Project.getProject().isSnapToGrid()
                        && MainFrame.isMainFrameInitialized()
                        && !MainFrame.getMainFrame().isShiftDown()) {
                    // This is the same two-flag grid test used while drawing, applied to the idle
                    // pointer when it is over no segment.
                    boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(),
                            point.getRealPoint(), graphicalRules.getZoomFactor());
                    if (pointNearTheGrid[0]) {
                        if (pointNearTheGrid[1])
                            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                        else
                            return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
                    } else if (pointNearTheGrid[1]) {
                        return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                    } else return Image.getImage("draw_cursor.png");
                } else {
                    return Image.getImage("draw_cursor.png");
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageIcon getIcon() {
        // The toolbar icon is built from a single image.
        return Image.getIcon(new String[]{"draw_anchor_icon.png"});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTooltip() {
        // The tooltip text is looked up from resources by key.
        return Resource.getLabel("outil_creation_tirant_tip");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Tool<?> t) {
        // Returns true for any instance of this class, whatever its current drag state.
        return t instanceof AnchorCreationTool;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load() {
        // Nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unload() {
        // Nothing to do
    }
}
