/*
 * Lets the user drag a selected anchor: moving it whole along the project's segments, moving its
 * middle point (ungrouted length and angle) or its tail (grouted length and angle), and delete it
 * with a key. A Ctrl-drag, or a drag with nothing selected, pans the panel; the wheel zooms. Drag
 * calls fill the drag fields, paint and getCursorImage preview them, and the drop commits an
 * undoable edit. Grid snapping applies only while the project's snap setting is on and Shift is up.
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
import com.obtevel.gui.undo.AnchorDeletionEdit;
import com.obtevel.gui.undo.ReinforcementHeadModificationEdit;
import com.obtevel.gui.undo.ReinforcementTailModificationEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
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

public class AnchorModificationTool implements Tool<Anchor> {
    
    /**
     * MOVE_ALL moves the head and keeps the anchor's length and angle. MODIFY_TAIL keeps the head
     * fixed and moves only the tail point.
     */
    private static enum DragType {MOVE_ALL, MODIFY_MIDDLE, MODIFY_TAIL};
    
    /**
     * Point in real coordinates where the anchor was grabbed: the tail point for a tail drag, or
     * the nearest point on the head-to-tail line for a move. Non-null means a anchor drag is in
     * progress, and paint, getCursorImage and the wheel handler all test this.
     */
    private Point2D startDragPoint;
    /**
     * Snapped target of the drag, in the same real-coordinate frame as startDragPoint. For
     * MOVE_ALL it is the grab point moved by the same offset as the snapped head.
     */
    private Point2D endDragPoint = null;
    private DragType dragType;

    public AnchorModificationTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }

    @Override public void processMouseClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseDoubleClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseRightClicked(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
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
    @Override public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // Pan branch, taken when nothing is selected or Ctrl is held and no anchor drag has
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
            // anywhere else on the anchor moves the whole anchor from the nearest point on its line.
            if(selectedPaintable.getSelectionBounds(graphicalRules, Anchor.SelectionType.JUST_THE_TAIL).contains(initialPoint.getRealPoint())) {
                startDragPoint = selectedPaintable.getTailPoint();
                dragType = DragType.MODIFY_TAIL;
            } else if(selectedPaintable.getSelectionBounds(graphicalRules, Anchor.SelectionType.JUST_THE_MIDDLE).contains(initialPoint.getRealPoint())) {
                // Grabbing the middle point changes the ungrouted length; the grouted length is kept.
                startDragPoint = selectedPaintable.getMiddlePoint();
                dragType = DragType.MODIFY_MIDDLE;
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
    @Override public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Anchor selectedPaintable, GraphicalRules graphicalRules) {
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
            // line is then added under the label key for a moved anchor.
            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorModificationEdit(selectedPaintable, finalLocationOfHead).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_deplace"));
        } else {
            Point2D finalLocation = finalPoint.getRealPoint();
            if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown()) finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
            // Converts the tail position to a length and an angle measured from the head.
            // getAbsoluteAngle returns radians, and 180/PI converts them to degrees. For example,
            // a tail 4 units from the head gives a length of 4.
            double newAngle = AbstractPoint.getAbsoluteAngle(finalLocation, selectedPaintable.getPoint()) * 180.0 / Math.PI;
            double distance = selectedPaintable.getPoint().distance(finalLocation);
            if(tempDragType == DragType.MODIFY_MIDDLE) {
                MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorUngroutedLengthEdit(selectedPaintable, distance, newAngle).do_());
            } else {
                // The tail sets the total length; the ungrouted part is kept and the grouted part
                // takes the rest, never below zero.
                MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorGroutedLengthEdit(selectedPaintable,
                        Math.max(0.0, distance - selectedPaintable.getUngroutedLength()), newAngle).do_());
            }
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_modifie"));
        }
        // Refreshes the whole frame after the edit. Neither early return above reaches this call.
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Zooms by 1.1 per wheel notch. Negative rotation zooms in around the mouse, for example
     * rotation -2 scales by 1.21. Positive rotation zooms out around the panel centre, for example
     * rotation 1 scales by about 0.909.
     */
    @Override public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        if(wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation),
                new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
        // Zooming changes the zoom-dependent segment bounds and snapping, so an active anchor drag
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
     * no modifier and a anchor selected. In every other case the event is left for other handlers.
     */
    @Override public boolean processKeyEvent(KeyEvent keyEvent, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        if(! MainFrame.isMainFrameInitialized()) {
            return false;
        }
        if(! ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0 && selectedPaintable != null))
            return false;
        // Deletes through an undoable edit and records a history line. The event is then consumed
        // so no other listener acts on the same key press.
        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(selectedPaintable).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_supprime"));
        MainFrame.getMainFrame().updateAll();
        keyEvent.consume();
        return true;
    }

    /**
     * On selection, marks the reinforcement node in the staging panel and shows the property panel
     * for this anchor.
     */
    @Override public void processSelection(Anchor selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
    }

    /**
     * If the already selected anchor is under the point, only that anchor is returned, so it keeps
     * the selection over anchors that overlap it. Otherwise it returns every anchor whose bounds
     * contain the point, which may be an empty array.
     */
    @Override public Anchor[] getSelectablePaintables(ComboPoint point, Anchor previouslySelectedPaintable, GraphicalRules graphicalRules) {
        if(    previouslySelectedPaintable != null &&
            previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
            return new Anchor[] {previouslySelectedPaintable};
        
        SmartList<Anchor> trips = new SmartList<Anchor>();
        for(Anchor anchor : Project.getProject().getReinforcements(Anchor.class)) {
            if(anchor.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
                trips.add(anchor);
        }
        return trips.toArray(new Anchor[trips.size()]);
    }

    @Override public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof Anchor;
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
     * drawing. A mouse marker is drawn first, then the drag preview if a anchor drag is active.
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
        Anchor selectedAnchor = (Anchor) graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);
        // Dividing by the zoom factor keeps the head circle at the same size on screen at any
        // zoom.
        double radius = 3.5 / graphicalRules.getZoomFactor();
        if(dragType == DragType.MOVE_ALL) {
            // The new head is the current head plus (endDragPoint minus startDragPoint), with y
            // negated. The tail is placed back along the anchor's angle, which is in degrees. For
            // example, an angle of 0 and a length of 3 put the tail 3 units left of the head.
            Point2D    newHead = new Point2D.Double(    selectedAnchor.getPointX() - startDragPoint.getX() + endDragPoint.getX(),
                                            - selectedAnchor.getPointY() + startDragPoint.getY() - endDragPoint.getY()),
                newTail = new Point2D.Double(    newHead.getX() - (selectedAnchor.getUngroutedLength() + selectedAnchor.getGroutedLength())*Math.cos(selectedAnchor.getAngle() / 180.0 * Math.PI),
                                        newHead.getY() + (selectedAnchor.getUngroutedLength() + selectedAnchor.getGroutedLength())*Math.sin(selectedAnchor.getAngle() / 180.0 * Math.PI));
            g2d.draw(new Line2D.Double(    newHead, newTail));
            // The head circle is drawn with a solid stroke so it stands out from the dashed line.
            g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules));
            g2d.draw(new Ellipse2D.Double(    newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
        } else {
            // For a tail drag the head stays put and only the line to the dragged tail is drawn.
            Point2D    head = new Point2D.Double(    selectedAnchor.getPointX(), - selectedAnchor.getPointY()),
                newTail = new Point2D.Double(    endDragPoint.getX(), - endDragPoint.getY());
            g2d.draw(new Line2D.Double(    head, newTail));
        }
        // The length and angle readout appears only during a tail drag and only while the mouse is
        // over the panel. Its values match what the drop will commit.
        if(realCoordinates != null && dragType != DragType.MOVE_ALL) {
            Font tempFont = g2d.getFont();
            g2d.setFont(tempFont.deriveFont(Font.ITALIC));
            String info;
            
            // If a formatter throws ParseException, "#" is shown in place of the number and the
            // unit is kept.
            try {
                info = "L=" + GUIFactory.DECIMAL_FORMATTER_00.valueToString(selectedAnchor.getPoint().distance(endDragPoint))
                        + " " + Project.getProject().getUnitSystem().getLengthUnitString();
            } catch(ParseException pe) {
                info = "L=# " + Project.getProject().getUnitSystem().getLengthUnitString();
            }
            info += ", ";
            
            try {
                info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(endDragPoint, selectedAnchor.getPoint()) * 180.0 / Math.PI)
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
    @Override public BufferedImage getCursorImage(ComboPoint point, Anchor selectedPaintable, GraphicalRules graphicalRules) {
        // A pan in progress, or Ctrl held while no anchor drag is active, shows the pan cursor.
        if((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null)
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        
        if(startDragPoint != null) {
            return StripModificationTool.getDragCursorImage(dragType == DragType.MOVE_ALL, selectedPaintable.getPointX(), selectedPaintable.getPointY(), startDragPoint, point, graphicalRules);
        } else {
            // No drag yet, so the hover cursor shows whether pressing here would move the tail,
            // move the whole anchor, or pick among overlapping anchors.
            Anchor[] anchors = getSelectablePaintables(point, selectedPaintable, graphicalRules);
            if(anchors.length == 1) {
                if(anchors[0].getSelectionBounds(graphicalRules, Anchor.SelectionType.JUST_THE_TAIL).contains(point.getRealPoint()))
                    return Image.getImage("move_cursor.png", "anchor_tail_move_layered_cursor.png");
                else if(anchors[0].getSelectionBounds(graphicalRules, Anchor.SelectionType.JUST_THE_MIDDLE).contains(point.getRealPoint()))
                    return Image.getImage("move_cursor.png", "anchor_middle_move_layered_cursor.png");
                else
                    return Image.getImage("move_cursor.png", "anchor_move_layered_cursor.png");
            } else if(anchors.length >= 2) {
                return Image.getImage("move_cursor.png", "anchors_layered_cursor.png");
            } else {
                return Image.getImage("move_cursor.png");
            }
        }
    }

    @Override public ImageIcon getIcon() {
        return Image.getIcon("move_anchor_icon.png");
    }

    @Override public String getTooltip() {
        return Resource.getLabel("outil_modification_tirant_tip");
    }

    /**
     * Any AnchorModificationTool counts as equal, whatever its drag state.
     */
    @Override public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof AnchorModificationTool;
    }

    @Override public void load() {}
    
    @Override public void unload() {}
    /**
     * Undoable move of the anchor's head.
     */
    private static class AnchorModificationEdit extends ReinforcementHeadModificationEdit {
        AnchorModificationEdit(Anchor anchor, Point2D newHead) {
            super(anchor, newHead, "tirant_deplace");
        }
    }

    /**
     * Undoable drag of the middle point: new ungrouted length and angle in degrees.
     */
    private static class AnchorUngroutedLengthEdit extends ReinforcementTailModificationEdit {
        private final Anchor anchor;

        AnchorUngroutedLengthEdit(Anchor anchor, double newLength, double newAngle) {
            super(anchor, anchor.getUngroutedLength(), newLength, newAngle, "tirant_modifie");
            this.anchor = anchor;
        }

        @Override protected void setLength(double length) {
            anchor.setUngroutedLength(length);
        }
    }

    /**
     * Undoable drag of the tail: new grouted length and angle in degrees.
     */
    private static class AnchorGroutedLengthEdit extends ReinforcementTailModificationEdit {
        private final Anchor anchor;

        AnchorGroutedLengthEdit(Anchor anchor, double newLength, double newAngle) {
            super(anchor, anchor.getGroutedLength(), newLength, newAngle, "tirant_modifie");
            this.anchor = anchor;
        }

        @Override protected void setLength(double length) {
            anchor.setGroutedLength(length);
        }
    }
}
