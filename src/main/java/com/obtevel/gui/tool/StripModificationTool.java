/*
 * Lets the user drag a selected strip, either moving it whole along the project's segments or
 * moving only its tail, and delete it with a key. It also lets the user pan and zoom the view.
 * Mouse events run in a fixed order: drag calls fill startDragPoint, dragType and endDragPoint,
 * paint and getCursorImage read them to show a preview, and the drop clears them and commits an
 * undoable edit. A Ctrl-drag, or a drag with nothing selected, pans the panel instead and tracks
 * progress in lastDragPoint. Grid snapping applies only while the project's snap setting is on and
 * Shift is not held.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.StripDeletionEdit;
import com.obtevel.gui.undo.StripModificationEdit;
import com.obtevel.gui.undo.StripTailModificationEdit;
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

public class StripModificationTool implements Tool<Strip> {
    
    /**
     * MOVE_ALL moves the head and keeps the strip's length and angle. MODIFY_TAIL keeps the head
     * fixed and moves only the tail point.
     */
    private static enum DragType {MOVE_ALL, MODIFY_TAIL};
    
    /**
     * Point in real coordinates where the strip was grabbed: the tail point for a tail drag, or
     * the nearest point on the head-to-tail line for a move. Non-null means a strip drag is in
     * progress, and paint, getCursorImage and the wheel handler all test this.
     */
    private Point2D startDragPoint;
    /**
     * Snapped target of the drag, in the same real-coordinate frame as startDragPoint. For
     * MOVE_ALL it is the grab point moved by the same offset as the snapped head.
     */
    private Point2D endDragPoint = null;
    private DragType dragType;

    public StripModificationTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }

    @Override public void processMouseClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseDoubleClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseRightClicked(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
    }

    /**
     * Component (pixel) position reached by the previous pan step. Non-null means a pan is in
     * progress, so the drop handler skips committing any edit.
     */
    private Point lastDragPoint = null;
    
    /**
     * Called on every drag event. The first call picks the drag type from where the drag began,
     * and later calls only recompute endDragPoint, so the tail-versus-whole choice is fixed for
     * the whole gesture.
     */
    @Override public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Strip selectedPaintable, GraphicalRules graphicalRules) {
        // Pan branch, taken when nothing is selected or Ctrl is held and no strip drag has
        // started. The inner if has no braces, so the return applies only when both conditions
        // hold.
        if(selectedPaintable == null || MainFrame.getMainFrame().isCtrlDown()) if(startDragPoint == null) {
            if(lastDragPoint == null) {
                lastDragPoint = initialPoint.getComponentPoint();
            }
            // Translates by the pixel change since the previous step divided by the zoom factor,
            // which turns screen pixels into real units. For example, a 30-pixel move at zoom 10
            // translates by 3.
            MainFrame.getMainFrame().getGraphicalPanel().translate(
                (- lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
                (- lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
            lastDragPoint = currentPoint.getComponentPoint();
            return;
        }
        if(startDragPoint == null) {
            // Grabbing inside the tail's own selection bounds starts a tail edit. Grabbing
            // anywhere else on the strip moves the whole strip from the nearest point on its line.
            if(selectedPaintable.getSelectionBounds(graphicalRules, Strip.SelectionType.JUST_THE_TAIL).contains(initialPoint.getRealPoint())) {
                startDragPoint = selectedPaintable.getTailPoint();
                dragType = DragType.MODIFY_TAIL;
            } else {
                startDragPoint = Segment.getNearestPointOnSegment(selectedPaintable.getPoint(), selectedPaintable.getTailPoint(), initialPoint.getRealPoint());
                dragType = DragType.MOVE_ALL;
            }
        }
        if(dragType == DragType.MOVE_ALL) {
            // Candidate head position, found by adding the mouse's offset from the grab point to
            // the current head. For example, with the head at (10,5), the grab at (12,6) and the
            // mouse at (20,8), the candidate head is (18,7).
            Point2D currentLocationOfHead = new Point2D.Double(
                selectedPaintable.getPointX() - startDragPoint.getX() + currentPoint.getRealPoint().getX(),
                selectedPaintable.getPointY() - startDragPoint.getY() + currentPoint.getRealPoint().getY());
            SmartList<Segment> segments = new SmartList<Segment>();
            for(Segment segment : Project.getProject().getSegments()) {
                if(segment.getSelectionBounds(graphicalRules).contains(currentLocationOfHead)) {
                    segments.add(segment);
                }
            }
            
            // The head is attached to a segment only when exactly one segment's selection bounds
            // contain it. With zero or several segments, only grid snapping applies.
            if(segments.size() != 1) {
                if(Project.getProject().isSnapToGrid() && ! MainFrame.getMainFrame().isShiftDown()) currentLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(), currentLocationOfHead, graphicalRules.getZoomFactor());
            } else {
                if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown())
                    currentLocationOfHead = ToolUtils.getSnappedPointOnSegment(Project.getProject(), currentLocationOfHead, segments.get(0), graphicalRules.getZoomFactor());
                // Projects the head onto that single segment so it lies exactly on the segment,
                // even when grid snapping is off or Shift is held.
                currentLocationOfHead = segments.get(0).getNearestPointOf(currentLocationOfHead);
            }
            // Turns the settled head back into the grab-point frame. In the example above,
            // (18-10+12, 7-5+6) gives (20,8).
            endDragPoint = new Point2D.Double(
                currentLocationOfHead.getX() - selectedPaintable.getPointX() + startDragPoint.getX(),
                currentLocationOfHead.getY() - selectedPaintable.getPointY() + startDragPoint.getY());
        } else {
            // A tail drag follows the mouse directly, snapped to the grid unless snapping is off
            // or Shift is held.
            Point2D currentLocation = currentPoint.getRealPoint();
            if(Project.getProject().isSnapToGrid() && ! MainFrame.getMainFrame().isShiftDown())
                currentLocation = ToolUtils.getSnappedPoint(Project.getProject(), currentLocation, graphicalRules.getZoomFactor());
            endDragPoint = currentLocation;
        }
    }

    /**
     * Ends any gesture. It copies the drag state into locals and clears the fields first, so the
     * next gesture starts clean even when this one returns early.
     */
    @Override public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Strip selectedPaintable, GraphicalRules graphicalRules) {
        Point2D tempStartDragPoint = startDragPoint;
        
        endDragPoint = null;
        startDragPoint = null;
        DragType tempDragType = dragType;
        dragType = null;
        
        // A non-null lastDragPoint means this gesture was a pan, so nothing is committed and the
        // pan state is reset.
        if(selectedPaintable == null || lastDragPoint != null) {
            lastDragPoint = null;
            return;
        }
        lastDragPoint = null;
        
        if(tempDragType == DragType.MOVE_ALL) {
            // Recomputes the final head from the drop point with the same segment and grid rules
            // as the drag, instead of reusing endDragPoint.
            Point2D finalLocationOfHead = new Point2D.Double(
                selectedPaintable.getPointX() - tempStartDragPoint.getX() + finalPoint.getRealPoint().getX(),
                selectedPaintable.getPointY() - tempStartDragPoint.getY() + finalPoint.getRealPoint().getY());
            SmartList<Segment> segments = new SmartList<Segment>();
            for(Segment segment : Project.getProject().getSegments()) {
                if(segment.getSelectionBounds(graphicalRules).contains(finalLocationOfHead)) segments.add(segment);
            }
            if(segments.size() != 1) {
                if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown()) finalLocationOfHead = ToolUtils.getSnappedPoint(Project.getProject(), finalLocationOfHead, graphicalRules.getZoomFactor());
            } else {
                if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown()) finalLocationOfHead = ToolUtils.getSnappedPointOnSegment(Project.getProject(), finalLocationOfHead, segments.get(0), graphicalRules.getZoomFactor());
                finalLocationOfHead = segments.get(0).getNearestPointOf(finalLocationOfHead);
            }
            // do_() applies the move and the returned edit is registered for undo. The history
            // line is then added under the label key for a moved strip.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StripModificationEdit(selectedPaintable, finalLocationOfHead).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_deplacee"));
        } else {
            Point2D finalLocation = finalPoint.getRealPoint();
            if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown()) finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
            // Converts the tail position to a length and an angle measured from the head.
            // getAbsoluteAngle returns radians, and 180/PI converts them to degrees. For example,
            // a tail 4 units from the head gives a length of 4.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StripTailModificationEdit(selectedPaintable,
                    selectedPaintable.getPoint().distance(finalLocation),
                    AbstractPoint.getAbsoluteAngle(finalLocation, selectedPaintable.getPoint()) * 180.0 / Math.PI).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_modifiee"));
        }
        // Refreshes the whole frame after the edit. Neither early return above reaches this call.
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Zooms by 1.1 per wheel notch. Negative rotation zooms in around the mouse, for example
     * rotation -2 scales by 1.21. Positive rotation zooms out around the panel centre, for example
     * rotation 1 scales by about 0.909.
     */
    @Override public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Strip selectedPaintable, GraphicalRules graphicalRules) {
        if(wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation),
                new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
        // Zooming changes the zoom-dependent segment bounds and snapping, so an active strip drag
        // recomputes endDragPoint here in the same way as processMouseDragged.
        if(startDragPoint != null) {
            if(dragType == DragType.MOVE_ALL) {
                Point2D locationOfHead = new Point2D.Double(
                    selectedPaintable.getPointX() - startDragPoint.getX() + point.getRealPoint().getX(),
                    selectedPaintable.getPointY() - startDragPoint.getY() + point.getRealPoint().getY());
                SmartList<Segment> segments = new SmartList<Segment>();
                for(Segment segment : Project.getProject().getSegments()) {
                    if(segment.getSelectionBounds(graphicalRules).contains(locationOfHead)) {
                        segments.add(segment);
                    }
                }
                
                if(segments.size() != 1) {
                    if(Project.getProject().isSnapToGrid() && ! MainFrame.getMainFrame().isShiftDown()) locationOfHead = ToolUtils.getSnappedPoint(Project.getProject(), locationOfHead, graphicalRules.getZoomFactor());
                } else {
                    if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown())
                        locationOfHead = ToolUtils.getSnappedPointOnSegment(Project.getProject(), locationOfHead, segments.get(0), graphicalRules.getZoomFactor());
                    locationOfHead = segments.get(0).getNearestPointOf(locationOfHead);
                }
                endDragPoint = new Point2D.Double(
                    locationOfHead.getX() - selectedPaintable.getPointX() + startDragPoint.getX(),
                    locationOfHead.getY() - selectedPaintable.getPointY() + startDragPoint.getY());
            } else {
                Point2D location = point.getRealPoint();
                if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown())
                    location = ToolUtils.getSnappedPoint(Project.getProject(), location, graphicalRules.getZoomFactor());
                endDragPoint = location;
            }
        }
    }

    /**
     * Returns true only when it handled the key, which requires Delete or Backspace pressed with
     * no modifier and a strip selected. In every other case the event is left for other handlers.
     */
    @Override public boolean processKeyEvent(KeyEvent keyEvent, Strip selectedPaintable, GraphicalRules graphicalRules) {
        if(! MainFrame.isMainFrameInitialized()) {
            return false;
        }
        if(! ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0 && selectedPaintable != null))
            return false;
        // Deletes through an undoable edit and records a history line. The event is then consumed
        // so no other listener acts on the same key press.
        MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(selectedPaintable).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_supprimee"));
        MainFrame.getMainFrame().updateAll();
        keyEvent.consume();
        return true;
    }

    /**
     * On selection, marks the reinforcement node in the staging panel and shows the property panel
     * for this strip.
     */
    @Override public void processSelection(Strip selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
    }

    /**
     * If the already selected strip is under the point, only that strip is returned, so it keeps
     * the selection over strips that overlap it. Otherwise it returns every strip whose bounds
     * contain the point, which may be an empty array.
     */
    @Override public Strip[] getSelectablePaintables(ComboPoint point, Strip previouslySelectedPaintable, GraphicalRules graphicalRules) {
        if(    previouslySelectedPaintable != null &&
            previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
            return new Strip[] {previouslySelectedPaintable};
        
        SmartList<Strip> trips = new SmartList<Strip>();
        for(Strip strip : Project.getProject().getReinforcements(Strip.class)) {
            if(strip.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
                trips.add(strip);
        }
        return trips.toArray(new Strip[trips.size()]);
    }

    @Override public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof Strip;
    }
    
    /**
     * Holding Ctrl keeps the current selection when a drag starts, so a Ctrl-drag pans without
     * changing what is selected.
     */
    @Override public boolean shouldUpdateSelectionWhenStartingDrag() {
        if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) return false;
        return true;
    }
    
    /**
     * Draws in real coordinates with y negated, so every y value from the model is flipped before
     * drawing. A mouse marker is drawn first, then the drag preview if a strip drag is active.
     */
    @Override public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
        // CURSOR ZONE
        Point mousePosition = (Point) graphicalRules.get2(GraphicalRules.PointKey.MOUSE_POSITION, null);
        Dimension panelDimensions = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
        Point2D realCoordinates;
        if(mousePosition != null) {
            realCoordinates = GraphicalPanel.getRealCoordinates(
                    mousePosition,
                    (AffineTransform) graphicalRules.get2(GraphicalRules.AffineTransformKey.CURRENT_AFFINE_TRANSFORM),
                    panelDimensions.width,
                    panelDimensions.height);
            // The red translucent marker appears only when the zoom factor is above 2000. It is a
            // disc of fixed real diameter 0.00238 centred on the mouse position.
            if(0.001 * graphicalRules.getZoomFactor() > 2) {
                g2d.setColor(Tools.getAlphaizedColor(Color.RED, 20));
                g2d.fill(new Ellipse2D.Double(
                    realCoordinates.getX() - 0.0011899999999999999,
                    -realCoordinates.getY() - 0.0011899999999999999, 0.0023799999999999997, 0.0023799999999999997));
            }
        } else {
            realCoordinates = null;
        }
        
        // DRAG ZONE
        if(startDragPoint == null) {
            return;
        }
        // The preview line uses a dashed stroke with a 6-on, 6-off pattern, drawn in gray.
        g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] {6, 6}, 0, true, graphicalRules));
        g2d.setColor(Color.GRAY);
        Strip selectedStrip = (Strip) graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);
        // Dividing by the zoom factor keeps the head circle at the same size on screen at any
        // zoom.
        double radius = 3.5 / graphicalRules.getZoomFactor();
        if(dragType == DragType.MOVE_ALL) {
            // The new head is the current head plus (endDragPoint minus startDragPoint), with y
            // negated. The tail is placed back along the strip's angle, which is in degrees. For
            // example, an angle of 0 and a length of 3 put the tail 3 units left of the head.
            Point2D    newHead = new Point2D.Double(    selectedStrip.getPointX() - startDragPoint.getX() + endDragPoint.getX(),
                                            - selectedStrip.getPointY() + startDragPoint.getY() - endDragPoint.getY()),
                newTail = new Point2D.Double(    newHead.getX() - selectedStrip.getLength()*Math.cos(selectedStrip.getAngle() / 180.0 * Math.PI),
                                        newHead.getY() + selectedStrip.getLength()*Math.sin(selectedStrip.getAngle() / 180.0 * Math.PI));
            g2d.draw(new Line2D.Double(    newHead, newTail));
            // The head circle is drawn with a solid stroke so it stands out from the dashed line.
            g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules));
            g2d.draw(new Ellipse2D.Double(    newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
        } else {
            // For a tail drag the head stays put and only the line to the dragged tail is drawn.
            Point2D    head = new Point2D.Double(    selectedStrip.getPointX(), - selectedStrip.getPointY()),
                newTail = new Point2D.Double(    endDragPoint.getX(), - endDragPoint.getY());
            g2d.draw(new Line2D.Double(    head, newTail));
        }
        // The length and angle readout appears only during a tail drag and only while the mouse is
        // over the panel. Its values match what the drop will commit.
        if(realCoordinates != null && dragType == DragType.MODIFY_TAIL) {
            Font tempFont = g2d.getFont();
            g2d.setFont(tempFont.deriveFont(Font.ITALIC));
            String info;
            
            // If a formatter throws ParseException, "#" is shown in place of the number and the
            // unit is kept.
            try {
                info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedStrip.getPoint().distance(endDragPoint))
                        + " " + Project.getProject().getUnitSystem().getLengthUnitString();
            } catch(ParseException pe) {
                info = "L=# " + Project.getProject().getUnitSystem().getLengthUnitString();
            }
            info += ", ";
            
            try {
                info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(endDragPoint, selectedStrip.getPoint()) * 180.0 / Math.PI)
                        + Project.getProject().getUnitSystem().getAngleUnitString();
            } catch(ParseException pe) {
                info += "A=#" + Project.getProject().getUnitSystem().getAngleUnitString();
            }
            
            // Places the text 20 pixels right of and below the mouse, converted to real units
            // through the zoom factor. The font is restored afterwards so the italic style does
            // not carry over to later painting.
            g2d.fill(new AdaptiveFontShape(
                    info,
                    realCoordinates.getX() + 20 / graphicalRules.getZoomFactor(),
                    - realCoordinates.getY() + 20  / graphicalRules.getZoomFactor(), 8,
                    AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED, g2d, graphicalRules));
            g2d.setFont(tempFont);
        }
    }

    /**
     * Builds the cursor from a base move image plus overlays that show what the current action
     * would snap to. The overlay logic mirrors the snapping in processMouseDragged.
     */
    @Override public BufferedImage getCursorImage(ComboPoint point, Strip selectedPaintable, GraphicalRules graphicalRules) {
        // A pan in progress, or Ctrl held while no strip drag is active, shows the pan cursor.
        if((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null)
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        
        if(startDragPoint != null) {
            return getDragCursorImage(dragType == DragType.MOVE_ALL, selectedPaintable.getPointX(), selectedPaintable.getPointY(), startDragPoint, point, graphicalRules);
        } else {
            // No drag yet, so the hover cursor shows whether pressing here would move the tail,
            // move the whole strip, or pick among overlapping strips.
            Strip[] strips = getSelectablePaintables(point, selectedPaintable, graphicalRules);
            if(strips.length == 1) {
                if(strips[0].getSelectionBounds(graphicalRules, Strip.SelectionType.JUST_THE_TAIL).contains(point.getRealPoint()))
                    return Image.getImage("move_cursor.png", "strip_tail_move_layered_cursor.png");
                else
                    return Image.getImage("move_cursor.png", "strip_move_layered_cursor.png");
            } else if(strips.length >= 2) {
                return Image.getImage("move_cursor.png", "strips_layered_cursor.png");
            } else {
                return Image.getImage("move_cursor.png");
            }
        }
    }

    /**
     * Cursor during a drag, shared with the strut and anchor modification tools: moving the whole
     * reinforcement (moveAll, head at headX, headY when the drag started) shows what the head would
     * snap to, a segment or the grid; any other drag shows whether the mouse is near the grid.
     */
    static BufferedImage getDragCursorImage(boolean moveAll, double headX, double headY, Point2D startDragPoint, ComboPoint point, GraphicalRules graphicalRules) {
        if(moveAll) {
            Point2D locationOfHead = new Point2D.Double(
                headX - startDragPoint.getX() + point.getRealPoint().getX(),
                headY - startDragPoint.getY() + point.getRealPoint().getY());
            SmartList<Segment> segments = new SmartList<Segment>();
            for(Segment segment : Project.getProject().getSegments()) {
                if(segment.getSelectionBounds(graphicalRules).contains(locationOfHead)) {
                    segments.add(segment);
                }
            }
            if(segments.size() == 1) {
                Segment segment = segments.get(0);
                if(Project.getProject().isSnapToGrid() && ! MainFrame.getMainFrame().isShiftDown()) {
                    double gridSize = Project.getProject().getGridSize();
                    // Special case for a horizontal segment whose y lies on a grid line. The
                    // remainder test accepts values near 0 and near gridSize because % keeps
                    // the sign. For example, with gridSize 0.5, y = -0.9999 gives a remainder
                    // of -0.4999, whose absolute value is within 0.001 of 0.5.
                    if(    Tools.areApproximatelyEqual(segment.getPoint1().getY(), segment.getPoint2().getY(), 0.001)
                        && (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getY() % gridSize) > gridSize - 0.001)) {
                        // Along such a segment, only points that are also on a vertical grid
                        // line can add a second snap direction.
                        Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                            @Override public boolean shouldSelect(Segment.SnappablePoint t) {
                                return t.isOnVerticalGrid();
                            }
                        });
                        for(Segment.SnappablePoint snappablePoint : snappablePoints)
                            if(snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor()))
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                        // No crossing point is near, so the overlay shows snapping to the
                        // horizontal line only.
                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                    } else if(    Tools.areApproximatelyEqual(segment.getPoint1().getX(), segment.getPoint2().getX(), 0.001)
                        && (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 || Math.abs(segment.getPoint1().getX() % gridSize) > gridSize - 0.001)) {
                        Segment.SnappablePoint[] snappablePoints = Tools.arrayAmong(segment.getAllSnappablePoints(), new Selector<Segment.SnappablePoint>() {
                            @Override public boolean shouldSelect(Segment.SnappablePoint t) {
                                return t.isOnHorizontalGrid();
                            }
                        });
                        for(Segment.SnappablePoint snappablePoint : snappablePoints)
                            if(snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor()))
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                        return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                    } else {
                        // For any other segment, the overlay depends on which of the segment's
                        // snappable points are near the head, if any.
                        Segment.SnappablePoint[] snappablePoints = segment.getAllSnappablePoints();
                        SmartList<Segment.SnappablePoint> nearSnappablePoints = new SmartList<Segment.SnappablePoint>();
                        for(Segment.SnappablePoint snappablePoint : snappablePoints) {
                            if(snappablePoint.isNear(locationOfHead, graphicalRules.getZoomFactor())) {
                                nearSnappablePoints.add(snappablePoint);
                            }
                        }
                        if(nearSnappablePoints.isEmpty()) {
                            return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                        } else if(nearSnappablePoints.size() == 1) {
                            if(nearSnappablePoints.get(0).isOnHorizontalGrid()) {
                                if(nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                } else {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                            } else if(nearSnappablePoints.get(0).isOnVerticalGrid()) {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            } else {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            }
                        } else {
                            // With several near points the closest one decides the overlay.
                            // Strict < keeps the earliest point when distances are tied.
                            double distance = nearSnappablePoints.get(0).distance(locationOfHead);
                            Segment.SnappablePoint nearestSnappablePoint = nearSnappablePoints.get(0);
                            for(int i = 1; i < nearSnappablePoints.size(); i++) {
                                Segment.SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
                                double currentDistance = currentSnappablePoint.distance(locationOfHead);
                                if(currentDistance < distance) {
                                    distance = currentDistance;
                                    nearestSnappablePoint = currentSnappablePoint;
                                }
                            }
                            if(nearestSnappablePoint.isOnHorizontalGrid()) {
                                if(nearestSnappablePoint.isOnVerticalGrid()) {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "grid_layered_cursor.png");
                                } else {
                                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "horizontal_grid_layered_cursor.png");
                                }
                            } else if(nearestSnappablePoint.isOnVerticalGrid()) {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png", "vertical_grid_layered_cursor.png");
                            } else {
                                return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                            }
                        }
                    }
                } else {
                    return Image.getImage("move_cursor.png", "segment_layered_cursor.png");
                }
            } else if(segments.size() >= 2) {
                return Image.getImage("move_cursor.png", "segments_layered_cursor.png");
            } else {
                if(Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && ! MainFrame.getMainFrame().isShiftDown()) {
                    // Element 0 selects the horizontal-grid overlay and element 1 the
                    // vertical-grid overlay. When both are true, the combined grid overlay is
                    // used.
                    boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(), locationOfHead, graphicalRules.getZoomFactor());
                    if(pointNearTheGrid[0]) if(pointNearTheGrid[1]) return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                        else return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                    else if(pointNearTheGrid[1]) return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                    else return Image.getImage("move_cursor.png");
                } else {
                    return Image.getImage("move_cursor.png");
                }
            }
        } else {
            // A tail drag has no segment attachment, so only grid proximity of the mouse
            // decides the overlay.
            if(Project.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() && ! MainFrame.getMainFrame().isShiftDown()) {
                boolean[] pointNearTheGrid = ToolUtils.isPointNearTheGrid(Project.getProject(), point.getRealPoint(), graphicalRules.getZoomFactor());
                if(pointNearTheGrid[0]) {
                    if(pointNearTheGrid[1]) {
                        return Image.getImage("move_cursor.png", "grid_layered_cursor.png");
                    } else {
                        return Image.getImage("move_cursor.png", "horizontal_grid_layered_cursor.png");
                    }
                } else if(pointNearTheGrid[1]) {
                    return Image.getImage("move_cursor.png", "vertical_grid_layered_cursor.png");
                } else {
                    return Image.getImage("move_cursor.png");
                }
            } else {
                return Image.getImage("move_cursor.png");
            }
        }
    }

    @Override public ImageIcon getIcon() {
        return Image.getIcon("move_strip_icon.png");
    }

    @Override public String getTooltip() {
        return Resource.getLabel("outil_modification_bande_tip");
    }

    /**
     * Any StripModificationTool counts as equal, whatever its drag state.
     */
    @Override public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof StripModificationTool;
    }

    @Override public void load() {}
    
    @Override public void unload() {}
}
