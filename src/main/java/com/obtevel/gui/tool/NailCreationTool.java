/*
 * Provides the nail tool of the graphical panel: a double-click with nothing selected drops a nail
 * of length 5, and a drag draws a nail from the press point to the release point while a dashed
 * preview and a length/angle label are painted. The three point fields are state shared by the
 * drag, drop, wheel, paint and cursor methods. startDragPoint and endDragPoint are non-null only
 * while a nail is being drawn, and lastDragPoint only while the view is being panned. Start points
 * snap onto a lone segment under the cursor and, unless Shift is held, to the grid.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Segment.SnappablePoint;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.NailAdditionEdit;
import com.obtevel.gui.undo.NailDeletionEdit;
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
 * A definition of the behaviour of a nail creation tool. It implements the <code>Tool</code>
 * interface by overriding each of its abstract methods. Depending on the state of the modifier
 * keys, it can also act like a panning tool or a zooming tool.
 *
 * @see Tool
 */
public class NailCreationTool implements Tool<Nail> {

    /**
     * Start of the nail being drawn, in real coordinates, after segment and grid snapping; null
     * when no nail is being drawn, and paint draws no preview in that case.
     */
    private Point2D startDragPoint;
    /**
     * Current end of the nail being drawn, in real coordinates and grid-snapped only; it is set by
     * drags and wheel moves and read by paint for the preview line and label.
     */
    private Point2D endDragPoint = null;
    /**
     * Component (screen) point of the previous panning step; non-null exactly while a drag pans
     * the view instead of drawing a nail.
     */
    private Point lastDragPoint;

    /**
     * Default constructor. Instantiates a <code>NailCreationTool</code> by initializing the inner
     * instances of <code>Point2D</code>.
     */
    public NailCreationTool() {
        // Starts idle: no nail being drawn and no panning in progress.
        startDragPoint = null;
        lastDragPoint = null;
    }

    /**
     * Single clicks do nothing; nails are created only by a double-click or by a drag.
     */
    @Override
    public void processMouseClicked(final ComboPoint point, final Nail selectedPaintable,
                                    final GraphicalRules graphicalRules) {

    }

    /**
     * Creates a default nail where the user double-clicks. The point is snapped the same way as a
     * drag start, so both ways of creating a nail place it alike.
     */
    @Override
    public void processMouseDoubleClicked(final ComboPoint point, final Nail selectedPaintable,
                                          final GraphicalRules graphicalRules) {

        // Check that no nail is selected
        if (selectedPaintable != null) return;

        // If not, add a nail on the point
        Point2D location = point.getRealPoint();
        // Collects every segment whose selection bounds contain the point. Segment snapping only
        // happens when exactly one segment is found, because with several segments there is no
        // single line to project onto.
        final SmartList<Segment> segments = new SmartList<>();
        for (final Segment segment : Project.getProject().getSegments())
            if (segment.getSelectionBounds(graphicalRules).contains(location))
                segments.add(segment);
        // With zero or several segments only the grid snap applies. Shift held down turns off grid
        // snapping here and in every other snap of this tool.
        if (segments.size() != 1) {
            if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
                location = ToolUtils.getSnappedPoint(Project.getProject(), location,
                        graphicalRules.getZoomFactor());
        } else {
            // The grid snap is done along the segment first. The projection below then always puts
            // the point back onto the segment, even when grid snapping is off.
            if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
                location = ToolUtils.getSnappedPointOnSegment(Project.getProject(), location,
                        segments.get(0), graphicalRules.getZoomFactor());
            location = segments.get(0).getNearestPointOf(location);
        }

        // Create the nail with default length
        final Nail newNail = new Nail(Nail.generateNextNailName());
        // Marks both coordinates as entered.
        newNail.setPoint(location);
        newNail.setPointXEntered(true);
        newNail.setPointYEntered(true);
        // A double-click gives a fixed length of 5 and no angle is set, unlike a drag, which
        // derives both from the drag vector.
        newNail.setLength(5);
        // The addition is performed through do_ and the resulting edit is registered with the undo
        // manager, so the creation can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(newNail).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
                Resource.getLabel("clou_cree"));

        // Select the nail so that it can be manually edited
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newNail);
        // The panel selection is set first so that the property panel opened by processSelection
        // shows the new nail.
        processSelection(newNail, SelectionSource.MOUSE_CLICKED, graphicalRules);

        // Repaint view
        MainFrame.getMainFrame().updateAll();

    }

    @Override
    public void processMouseRightClicked(final ComboPoint point, final Nail selectedPaintable,
                                         final GraphicalRules graphicalRules) {

    }

    /**
     * Either pans the view or updates the nail being drawn. Only this method is synchronized, so
     * the shared drag fields are guarded only while it runs.
     */
    @Override
    public synchronized void processMouseDragged(final ComboPoint initialPoint,
                                                 final ComboPoint currentPoint,
                                                 final Nail selectedPaintable,
                                                 final GraphicalRules graphicalRules) {

        // If CTRL is down or if we were already in drag mode, take the control of the view
        if (lastDragPoint != null
                || (lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()))
            if (startDragPoint == null) {
                // The first panning step measures from the press point. Later steps measure from
                // the previous drag point, so each step translates only the new movement.
                if (lastDragPoint == null)
                    lastDragPoint = initialPoint.getComponentPoint();
                // Screen deltas are divided by the zoom factor to get real units. For example, a
                // 100 pixel move at zoom factor 50 translates the view by 2.
                MainFrame.getMainFrame().getGraphicalPanel().translate(
                        (-lastDragPoint.getX() + currentPoint.getComponentPoint().getX())
                                / graphicalRules.getZoomFactor(),
                        (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY())
                                / graphicalRules.getZoomFactor());
                // Panning ends the method, so no nail start is recorded. Because lastDragPoint is
                // now non-null, panning continues for the rest of the drag even if Ctrl is
                // released.
                lastDragPoint = currentPoint.getComponentPoint();
                return;
            }

        // If we start a new drag and drop operation
        if (startDragPoint == null) {

            // First, detect a snap on segments
            Point2D initialLocation = initialPoint.getRealPoint();
            final SmartList<Segment> segments = new SmartList<>();
            for (final Segment segment : Project.getProject().getSegments())
                if (segment.getSelectionBounds(graphicalRules).contains(initialLocation))
                    segments.add(segment);
            // Same snapping rules as a double-click: onto a lone segment (grid-snapped along it
            // unless Shift is held), otherwise to the grid alone.
            if (segments.size() != 1) {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
                    initialLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                            initialLocation, graphicalRules.getZoomFactor());
            } else {
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
                    initialLocation = ToolUtils.getSnappedPointOnSegment(Project.getProject(),
                            initialLocation, segments.get(0), graphicalRules.getZoomFactor());
                initialLocation = segments.get(0).getNearestPointOf(initialLocation);
            }
            startDragPoint = initialLocation;

        }

        // Setup end drag point for drawing
        Point2D currentLocation = currentPoint.getRealPoint();
        // The end point gets grid snapping only, never segment snapping.
        if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
            currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation,
                    graphicalRules.getZoomFactor());
        endDragPoint = currentLocation;

    }

    /**
     * Ends a drag. A panning drag is simply stopped; a drawing drag turns the start and release
     * points into an undoable nail.
     */
    @Override
    public void processMouseDropped(final ComboPoint initialPoint, final ComboPoint finalPoint,
                                    final Nail selectedPaintable,
                                    final GraphicalRules graphicalRules) {

        // If we were in drag mode, just exit it
        if (lastDragPoint != null) {
            // Clearing this ends panning, so the next drag without Ctrl draws a nail again.
            lastDragPoint = null;
            return;
        }

        // Get both points that define that nail geometrically
        final Point2D initialLocation = startDragPoint;
        // Both drag points are cleared before the nail is built, so paint stops drawing the dashed
        // preview and the next drag starts a new nail.
        endDragPoint = null;
        startDragPoint = null;
        // The release point is snapped again from the final mouse position rather than reusing
        // endDragPoint, so it matches where the button was released.
        Point2D finalLocation = finalPoint.getRealPoint();

        // Correct the final point
        if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
            finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation,
                    graphicalRules.getZoomFactor());

        // Create the nail
        final Nail newNail = new Nail(Nail.generateNextNailName());
        newNail.setPoint(initialLocation);
        newNail.setPointXEntered(true);
        newNail.setPointYEntered(true);
        // The length is the Euclidean distance between the points. For example, a start of (0,0)
        // and an end of (3,4) give a length of 5.
        newNail.setLength(initialLocation.distance(finalLocation));
        // The absolute angle from the start to the end is converted from radians to degrees. For
        // example, an angle of π/4 gives 45.
        newNail.setAngle(
                AbstractPoint.getAbsoluteAngle(finalLocation, initialLocation) * 180 / Math.PI);
        // As with a double-click, the creation is recorded as an undoable edit and logged in the
        // history of the cartouche panel.
        MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(newNail).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(
                Resource.getLabel("clou_cree"));

        // Select the nail so that it can be manually edited
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newNail);
        processSelection(newNail, SelectionSource.MOUSE_CLICKED, graphicalRules);

        // Repaint view
        MainFrame.getMainFrame().updateAll();

    }

    /**
     * A negative rotation zooms in around the mouse by a factor of 1.1 per notch; for example, a
     * rotation of -2 scales by 1.21. A positive rotation zooms out around the centre of the paint
     * zone; for example, a rotation of 1 scales by about 0.909.
     */
    @Override
    public void processMouseWheelMoved(final ComboPoint point, final int wheelRotation,
                                       final Nail selectedPaintable,
                                       final GraphicalRules graphicalRules) {

        // Check zoom or unzoom
        if (wheelRotation < 0)
            MainFrame.getMainFrame().getGraphicalPanel()
                    .scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        else {

            // The zoom-out centre is half the paint zone dimensions, so zooming out keeps the
            // middle of the view fixed rather than the cursor.
            final Dimension panelDimension = (Dimension) graphicalRules
                    .get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

            MainFrame.getMainFrame().getGraphicalPanel()
                    .scale(1d / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2,
                                    panelDimension.height / 2));

        }

        // If we currently draw a nail
        if (startDragPoint != null) {

            // While a nail is being drawn, the preview end follows the wheel event's position with
            // grid snapping, so the preview stays under the cursor.
            Point2D currentLocation = point.getRealPoint();
            if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown())
                currentLocation = ToolUtils.getSnappedPoint(Project.getProject(),
                        currentLocation, graphicalRules.getZoomFactor());

            endDragPoint = currentLocation;

        }

    }

    /**
     * Handles deletion of the selected nail. It returns true only when the key was used, so other
     * handlers can process the key otherwise.
     */
    @Override
    public boolean processKeyEvent(final KeyEvent keyEvent, final Nail selectedPaintable,
                                   final GraphicalRules graphicalRules) {

        // Check if the main frame is initialized
        if (!MainFrame.isMainFrameInitialized()) return false;

        // Delete selected nail
        if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE
                || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0) {
                // A modifier-free press of Delete or Backspace deletes the selected nail. Any held
                // modifier, a key release, or no selected nail leaves the event unhandled.
                if (selectedPaintable == null) return false;
                // The deletion goes through an undoable edit, mirroring creation, and is logged in
                // the history.
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new NailDeletionEdit(selectedPaintable).do_());
                MainFrame.getMainFrame().getCartouchePanel()
                        .addHistoryLine(Resource.getLabel("clou_supprime"));
                MainFrame.getMainFrame().updateAll();
                // The event is consumed so that the same key press is not handled again elsewhere.
                keyEvent.consume();
                return true;
            }

        // Else, do nothing
        return false;

    }

    /**
     * Shows the selected nail's properties: the reinforcement node of the staging panel is marked
     * as selected and a reinforcement property panel is built for the nail.
     */
    @Override
    public void processSelection(final Nail selectedPaintable, final SelectionSource selectionSource,
                                 final GraphicalRules graphicalRules) {

        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame()
                .setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));

    }

    /**
     * Returns the nails that a click at the point may select.
     */
    @Override
    public Nail[] getSelectablePaintables(final ComboPoint point,
                                          final Nail previouslySelectedPaintable,
                                          final GraphicalRules graphicalRules) {

        // The previously selected nail can be kept selected
        if (previouslySelectedPaintable != null
                && previouslySelectedPaintable.getSelectionBounds(graphicalRules)
                .contains(point.getRealPoint()))
            return new Nail[] { previouslySelectedPaintable };

        // Find all nails under the point
        final SmartList<Nail> result = new SmartList<>();
        // Otherwise every nail of the project whose selection bounds contain the point is
        // returned. The array is empty when no nail is under the point.
        for (final Nail nail : Project.getProject().getReinforcements(Nail.class))
            if (nail.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
                result.add(nail);

        return result.toArray(new Nail[result.size()]);

    }

    /**
     * Only nails stay selected while this tool is active.
     */
    @Override
    public boolean shouldRemainSelected(final Paintable paintable) {

        return paintable instanceof Nail;

    }

    /**
     * Returns false while Ctrl is held, so a Ctrl drag only pans and leaves the current selection
     * unchanged.
     */
    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
            return false;
        else
            return true;
    }

    /**
     * Paints tool feedback in drawing space, where every Y coordinate is negated relative to real
     * coordinates. The feedback is a cursor circle at high zoom, then the dashed nail preview and
     * its label while a nail is drawn.
     */
    @Override
    public void paint(final Graphics2D g2d, final GraphicalRules graphicalRules) {

        Point2D realCoordinates;
        // The mouse position may be absent (null default), for example when the cursor is outside
        // the panel. Then no circle and no label are painted.
        final Point mousePosition = (Point) graphicalRules
                .get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
        final Dimension panelDimensions = (Dimension) graphicalRules
                .get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);

        // Draw a reference circle around the mouse
        if (mousePosition != null) {

            realCoordinates = GraphicalPanel.getRealCoordinates(mousePosition,
                    (AffineTransform) graphicalRules
                            .get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
                    panelDimensions.width, panelDimensions.height);

            // The reference circle is drawn only when the zoom factor exceeds 2000, i.e. when
            // 0.001 real units exceed 2 pixels. It is centred on the cursor with a real diameter
            // of 0.00238, which is about 4.8 pixels at zoom 2000.
            if (0.001d * graphicalRules.getZoomFactor() > 2) {
                g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
                g2d.fill(new Ellipse2D.Double(realCoordinates.getX() - 0.0011899999999999999d,
                        -realCoordinates.getY() - 0.0011899999999999999d, 0.0023799999999999997d,
                        0.0023799999999999997d));
            }

        } else
            realCoordinates = null;

        // Draw dashed line representing the nail
        if (startDragPoint == null) return;
        // The preview uses a gray dashed stroke, 0.8 wide, with 6-unit dashes and 6-unit gaps,
        // built by AdaptiveStroke from the graphical rules.
        g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f,
                new float[] { 6, 6 }, 0, true, graphicalRules));
        g2d.setColor(Color.GRAY);
        g2d.draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(),
                endDragPoint.getX(), -endDragPoint.getY()));

        // Draw numeric values of the nail
        if (realCoordinates == null) return;
        // The current font is saved so that it can be restored after the italic label is drawn.
        final Font tempFont = g2d.getFont();
        g2d.setFont(tempFont.deriveFont(Font.ITALIC));
        String info;
        // The label reads "L=<length> <unit>, A=<angle><unit>", with the length to two decimals
        // and the angle in degrees. If formatting throws a ParseException, "#" takes the place of
        // the number so the label still shows.
        try {
            info = "L="
                    + GUIFactory.DECIMAL_FORMATTER_00
                    .valueToString(startDragPoint.distance(endDragPoint)) + " "
                    + Project.getProject().getUnitSystem().getLengthUnitString();
        } catch (final ParseException e) {
            info = "L=# "
                    + Project.getProject().getUnitSystem().getLengthUnitString();
        }
        info += ", ";
        try {
            info += "A="
                    + GUIFactory.DECIMAL_FORMATTER_0.valueToString(
                    AbstractPoint.getAbsoluteAngle(endDragPoint, startDragPoint) * 180
                            / Math.PI)
                    + Project.getProject().getUnitSystem().getAngleUnitString();
        } catch (final ParseException e) {
            info += "A=#"
                    + Project.getProject().getUnitSystem().getAngleUnitString();
        }
        // The label is anchored 20 pixels right of and below the cursor; dividing by the zoom
        // factor converts those pixels into real units.
        g2d.fill(new AdaptiveFontShape(info, realCoordinates.getX()
                + 20 / graphicalRules.getZoomFactor(), -realCoordinates.getY() + 20
                / graphicalRules.getZoomFactor(), 8d,
                AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));
        g2d.setFont(tempFont);

    }

    /**
     * Chooses the cursor image from the tool state, checked in this order: panning, drawing, then
     * idle hover over segments or the grid.
     */
    @Override
    public BufferedImage getCursorImage(final ComboPoint point, final Nail selectedPaintable,
                                        final GraphicalRules graphicalRules) {

        // Show the move cursor while the view is being panned
        if (!(lastDragPoint == null && (!MainFrame.isMainFrameInitialized()
                || !MainFrame.getMainFrame().isCtrlDown()) || startDragPoint != null)) {

            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        } else if (startDragPoint != null) {

            // Check if the main frame is initialized, and warn about snap
            if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
                    && !MainFrame.getMainFrame().isShiftDown()) {

                // nearGrid[0] selects the horizontal grid layer and nearGrid[1] the vertical one;
                // when both are true the full grid layer is shown.
                final boolean[] nearGrid = ToolUtils.isPointNearTheGrid(Project.getProject(),
                        point.getRealPoint(), graphicalRules.getZoomFactor());
                if (nearGrid[0])
                    if (nearGrid[1])
                        return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                    else return Image.getImage("draw_cursor.png",
                            "horizontal_grid_layered_cursor.png");
                else if (nearGrid[1])
                    return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                else return Image.getImage("draw_cursor.png");

            } else return Image.getImage("draw_cursor.png");

        } else {

            // First, detect a snap on segments
            final Point2D initialLocation = point.getRealPoint();
            // While idle, the cursor previews the segment snap that a press would use: one segment
            // under the point, several segments, or none.
            final SmartList<Segment> segments = new SmartList<>();
            for (final Segment segment : Project.getProject().getSegments())
                if (segment.getSelectionBounds(graphicalRules).contains(initialLocation))
                    segments.add(segment);
            if (segments.size() == 1) {

                final Segment segment = segments.get(0);
                if (Project.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isShiftDown()) {

                    // Segment-specific grid layers are considered only when grid snapping is on
                    // and Shift is not held. Otherwise a single segment just gets the segment
                    // layer.
                    final double gridSize = Project.getProject().getGridSize();

                    // A horizontal segment lying on a grid line is detected with a tolerance of
                    // 0.001 on both sides of a multiple of the grid size. For example, with a grid
                    // size of 0.5, y = 1.0 leaves a remainder of 0, and y = 0.9995 leaves 0.4995,
                    // which is above 0.499; both count.
                    if (Tools.areApproximatelyEqual(segment.getPoint1().getY(),
                            segment.getPoint2().getY(), 0.001d) && (Math
                            .abs(segment.getPoint1().getY() % gridSize) < 0.001d || Math
                            .abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001d)) {

                        // On such a segment the horizontal grid already applies, so only points
                        // where it crosses a vertical grid line can upgrade the cursor to the full
                        // grid layer.
                        for (final SnappablePoint snappablePoint : Tools
                                .arrayAmong(segment.getAllSnappablePoints(),
                                        new Selector<SnappablePoint>() {
                                            @Override
                                            public boolean shouldSelect(final SnappablePoint t) {
                                                return t.isOnVerticalGrid();
                                            }
                                        }))
                            if (snappablePoint
                                    .isNear(point.getRealPoint(), graphicalRules.getZoomFactor()))
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "grid_layered_cursor.png");
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "horizontal_grid_layered_cursor.png");

                    } else if (Tools
                            .areApproximatelyEqual(segment.getPoint1().getX(),
                                    segment.getPoint2().getX(), 0.001d) && (Math
                            .abs(segment.getPoint1().getX() % gridSize) < 0.001d || Math
                            .abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001d)) {

                        for (final SnappablePoint snappablePoint : Tools
                                .arrayAmong(segment.getAllSnappablePoints(),
                                        new Selector<SnappablePoint>() {
                                            @Override
                                            public boolean shouldSelect(final SnappablePoint t) {
                                                return t.isOnHorizontalGrid();
                                            }
                                        }))
                            if (snappablePoint
                                    .isNear(point.getRealPoint(), graphicalRules.getZoomFactor()))
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "grid_layered_cursor.png");
                        return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "vertical_grid_layered_cursor.png");

                    } else {

                        // For any other segment, every snappable point near the cursor is
                        // collected, and the grid flags of the chosen point decide the layer.
                        final SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();

                        final SmartList<SnappablePoint> nearSnappablePoints = new SmartList<>();
                        for (final SnappablePoint snappablePoint : snappablePoints)
                            if (snappablePoint
                                    .isNear(point.getRealPoint(), graphicalRules.getZoomFactor()))
                                nearSnappablePoints.add(snappablePoint);

                        if (nearSnappablePoints.isEmpty())
                            return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
                        else if (nearSnappablePoints.size() == 1)
                            if (nearSnappablePoints.get(0).isOnHorizontalGrid()) {
                                if (nearSnappablePoints.get(0).isOnVerticalGrid())
                                    return Image.getImage("draw_cursor.png",
                                            "segment_layered_cursor.png", "grid_layered_cursor.png");
                                else return Image.getImage("draw_cursor.png",
                                            "segment_layered_cursor.png",
                                            "horizontal_grid_layered_cursor.png");
                            } else if (nearSnappablePoints.get(0).isOnVerticalGrid())
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "vertical_grid_layered_cursor.png");
                            else return Image.getImage("draw_cursor.png",
                                        "segment_layered_cursor.png");
                        else {

                            // With several near points the one closest to the cursor decides.
                            // Because the comparison is strict, the first of equally close points
                            // is kept.
                            double distance = nearSnappablePoints.get(0).distance(point.getRealPoint());
                            SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);

                            for (int i = 1; i < nearSnappablePoints.size(); i++) {

                                final SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                final double currentDistance = currentSnappablePoint.distance(point.getRealPoint());

                                if (currentDistance < distance) {
                                    distance = currentDistance;
                                    nearestSnappablePoint = currentSnappablePoint;
                                }

                            }

                            if (nearestSnappablePoint.isOnHorizontalGrid()) {
                                if (nearestSnappablePoint.isOnVerticalGrid())
                                    return Image.getImage("draw_cursor.png",
                                            "segment_layered_cursor.png", "grid_layered_cursor.png");
                                else return Image.getImage("draw_cursor.png",
                                            "segment_layered_cursor.png",
                                            "horizontal_grid_layered_cursor.png");
                            } else if (nearestSnappablePoint.isOnVerticalGrid())
                                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                        "vertical_grid_layered_cursor.png");
                            else return Image.getImage("draw_cursor.png",
                                        "segment_layered_cursor.png");

                        }

                    }

                } else return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");

            } else if (!segments.isEmpty()) {

                // Several segments under the cursor get a distinct cursor, since the tool will not
                // snap onto any of them.
                return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");

            } else {

                // Check if the main frame is initialized, and warn about snap
                if (Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized()
                        && !MainFrame.getMainFrame().isShiftDown()) {

                    // With no segment under the cursor, the grid layers follow the same rule as
                    // while drawing.
                    final boolean[] nearGrid = ToolUtils.isPointNearTheGrid(Project.getProject(),
                            point.getRealPoint(), graphicalRules.getZoomFactor());
                    if (nearGrid[0])
                        if (nearGrid[1])
                            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
                        else return Image.getImage("draw_cursor.png",
                                    "horizontal_grid_layered_cursor.png");
                    else if (nearGrid[1])
                        return Image
                                .getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
                    else return Image.getImage("draw_cursor.png");

                } else return Image.getImage("draw_cursor.png");

            }

        }

    }

    @Override
    public ImageIcon getIcon() {

        return Image.getIcon("draw_nail_icon.png");

    }

    @Override
    public String getTooltip() {

        return Resource.getLabel("outil_creation_clou_tip");

    }

    /**
     * Equality is by type only, so any two instances of this tool are equal.
     */
    @Override
    public boolean equals(final Tool<?> anotherTool) {

        return anotherTool instanceof NailCreationTool;

    }

    /**
     * Loading and unloading do nothing, so the drag fields keep whatever values they hold.
     */
    @Override
    public void load() {

    }

    @Override
    public void unload() {

    }

}
