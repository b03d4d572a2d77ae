/*
 * Lets the user drag a selected strut, either moving it whole along the project's segments or
 * turning it by dragging its tail, and delete it with a key. It also lets the user pan and zoom the
 * view. Drag calls fill startDragPoint, dragType and endDragPoint, paint and getCursorImage read
 * them to show a preview, and the drop clears them and commits an undoable edit. A Ctrl-drag, or a
 * drag with nothing selected, pans the panel instead. Grid snapping applies only while the
 * project's snap setting is on and Shift is not held.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.AbstractFontShape;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveFontShape;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.undo.StrutDeletionEdit;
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

public class StrutModificationTool implements Tool<Strut> {
    
    /**
     * MOVE_ALL moves the head and keeps the strut's angle. MODIFY_TAIL keeps the head fixed and
     * turns the strut towards the dragged tail point.
     */
    private static enum DragType {MOVE_ALL, MODIFY_TAIL};
    
    /**
     * Point in real coordinates where the strut was grabbed: the tail point for a tail drag, or
     * the nearest point on the head-to-tail line for a move. Non-null means a strut drag is in
     * progress, and paint, getCursorImage and the wheel handler all test this.
     */
    private Point2D startDragPoint;
    /**
     * Snapped target of the drag, in the same real-coordinate frame as startDragPoint. For
     * MOVE_ALL it is the grab point moved by the same offset as the snapped head.
     */
    private Point2D endDragPoint = null;
    private DragType dragType;

    public StrutModificationTool() {
        startDragPoint = null;
        lastDragPoint = null;
    }

    @Override public void processMouseClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseDoubleClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override public void processMouseRightClicked(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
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
    @Override public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Strut selectedPaintable, GraphicalRules graphicalRules) {
        // Pan branch, taken when nothing is selected or Ctrl is held and no strut drag has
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
            // anywhere else on the strut moves the whole strut from the nearest point on its line.
            if(selectedPaintable.getSelectionBounds(graphicalRules, Strut.SelectionType.JUST_THE_TAIL).contains(initialPoint.getRealPoint())) {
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
    @Override public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Strut selectedPaintable, GraphicalRules graphicalRules) {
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
            // line is then added under the label key for a moved strut.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutModificationEdit(selectedPaintable, finalLocationOfHead).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_deplace"));
        } else {
            Point2D finalLocation = finalPoint.getRealPoint();
            if(Project.getProject().isSnapToGrid()  && ! MainFrame.getMainFrame().isShiftDown()) finalLocation = ToolUtils.getSnappedPoint(Project.getProject(), finalLocation, graphicalRules.getZoomFactor());
            // Converts the tail position to a length and an angle measured from the head.
            // getAbsoluteAngle returns radians, and 180/PI converts them to degrees. For example,
            // a tail 4 units from the head gives a length of 4.
            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutTailModificationEdit(selectedPaintable,
                    AbstractPoint.getAbsoluteAngle(selectedPaintable.getPoint(), finalLocation) * 180.0 / Math.PI).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_modifie"));
        }
        // Refreshes the whole frame after the edit. Neither early return above reaches this call.
        MainFrame.getMainFrame().updateAll();
    }

    /**
     * Zooms by 1.1 per wheel notch. Negative rotation zooms in around the mouse, for example
     * rotation -2 scales by 1.21. Positive rotation zooms out around the panel centre, for example
     * rotation 1 scales by about 0.909.
     */
    @Override public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Strut selectedPaintable, GraphicalRules graphicalRules) {
        if(wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation),
                new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
        // Zooming changes the zoom-dependent segment bounds and snapping, so an active strut drag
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
     * no modifier and a strut selected. In every other case the event is left for other handlers.
     */
    @Override public boolean processKeyEvent(KeyEvent keyEvent, Strut selectedPaintable, GraphicalRules graphicalRules) {
        if(! MainFrame.isMainFrameInitialized()) {
            return false;
        }
        if(! ((keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getModifiers() == 0 && selectedPaintable != null))
            return false;
        // Deletes through an undoable edit and records a history line. The event is then consumed
        // so no other listener acts on the same key press.
        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(selectedPaintable).do_());
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_supprime"));
        MainFrame.getMainFrame().updateAll();
        keyEvent.consume();
        return true;
    }

    /**
     * On selection, marks the reinforcement node in the staging panel and shows the property panel
     * for this strut.
     */
    @Override public void processSelection(Strut selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
        MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel(selectedPaintable));
    }

    /**
     * If the already selected strut is under the point, only that strut is returned, so it keeps
     * the selection over struts that overlap it. Otherwise it returns every strut whose bounds
     * contain the point, which may be an empty array.
     */
    @Override public Strut[] getSelectablePaintables(ComboPoint point, Strut previouslySelectedPaintable, GraphicalRules graphicalRules) {
        if(    previouslySelectedPaintable != null &&
            previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
            return new Strut[] {previouslySelectedPaintable};
        
        SmartList<Strut> trips = new SmartList<Strut>();
        for(Strut strut : Project.getProject().getReinforcements(Strut.class)) {
            if(strut.getSelectionBounds(graphicalRules).contains(point.getRealPoint()))
                trips.add(strut);
        }
        return trips.toArray(new Strut[trips.size()]);
    }

    @Override public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof Strut;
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
     * drawing. A mouse marker is drawn first, then the drag preview if a strut drag is active.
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
        Strut selectedStrut = (Strut) graphicalRules.get2(GraphicalRules.PaintableKey.SELECTED_PAINTABLE);
        // Dividing by the zoom factor keeps the head circle at the same size on screen at any
        // zoom.
        double radius = 3.5 / graphicalRules.getZoomFactor();
        if(dragType == DragType.MOVE_ALL) {
            // The new head is the current head plus (endDragPoint minus startDragPoint), with y
            // negated. The tail is placed back along the strut's angle, which is in degrees. For
            // example, an angle of 0 and a length of 3 put the tail 3 units left of the head.
            Point2D    newHead = new Point2D.Double(    selectedStrut.getPointX() - startDragPoint.getX() + endDragPoint.getX(),
                                            - selectedStrut.getPointY() + startDragPoint.getY() - endDragPoint.getY()),
                newTail = new Point2D.Double(    newHead.getX() + 2 * Math.cos(selectedStrut.getAngle() / 180.0 * Math.PI),
                                        newHead.getY() - 2 * Math.sin(selectedStrut.getAngle() / 180.0 * Math.PI));
            g2d.draw(new Line2D.Double(    newHead, newTail));
            // The head circle is drawn with a solid stroke so it stands out from the dashed line.
            g2d.setStroke(new AdaptiveStroke(0.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, graphicalRules));
            g2d.draw(new Ellipse2D.Double(    newHead.getX() - radius, newHead.getY() - radius, 2 * radius, 2 * radius));
        } else {
            // For a tail drag the head stays put and only the line to the dragged tail is drawn.
            Point2D    head = new Point2D.Double(    selectedStrut.getPointX(), - selectedStrut.getPointY()),
                newTail = new Point2D.Double(    endDragPoint.getX(), - endDragPoint.getY());
            g2d.draw(new Line2D.Double(    head, newTail));
        }
        // The length and angle readout appears only during a tail drag and only while the mouse is
        // over the panel. Its values match what the drop will commit.
        if(realCoordinates != null && dragType == DragType.MODIFY_TAIL) {
            Font tempFont = g2d.getFont();
            g2d.setFont(tempFont.deriveFont(Font.ITALIC));
            // A strut has a fixed drawn length, so only its angle is shown.
            String info = "";
            
            try {
                info += "A=" + GUIFactory.DECIMAL_FORMATTER_0.valueToString(AbstractPoint.getAbsoluteAngle(selectedStrut.getPoint(), endDragPoint) * 180.0 / Math.PI)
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
    @Override public BufferedImage getCursorImage(ComboPoint point, Strut selectedPaintable, GraphicalRules graphicalRules) {
        // A pan in progress, or Ctrl held while no strut drag is active, shows the pan cursor.
        if((lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) && startDragPoint == null)
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        
        if(startDragPoint != null) {
            return StripModificationTool.getDragCursorImage(dragType == DragType.MOVE_ALL, selectedPaintable.getPointX(), selectedPaintable.getPointY(), startDragPoint, point, graphicalRules);
        } else {
            // No drag yet, so the hover cursor shows whether pressing here would move the tail,
            // move the whole strut, or pick among overlapping struts.
            Strut[] struts = getSelectablePaintables(point, selectedPaintable, graphicalRules);
            if(struts.length == 1) {
                if(struts[0].getSelectionBounds(graphicalRules, Strut.SelectionType.JUST_THE_TAIL).contains(point.getRealPoint()))
                    return Image.getImage("move_cursor.png", "strut_tail_move_layered_cursor.png");
                else
                    return Image.getImage("move_cursor.png", "strut_move_layered_cursor.png");
            } else if(struts.length >= 2) {
                return Image.getImage("move_cursor.png", "struts_layered_cursor.png");
            } else {
                return Image.getImage("move_cursor.png");
            }
        }
    }

    @Override public ImageIcon getIcon() {
        return Image.getIcon("move_strut_icon.png");
    }

    @Override public String getTooltip() {
        return Resource.getLabel("outil_modification_buton_tip");
    }

    /**
     * Any StrutModificationTool counts as equal, whatever its drag state.
     */
    @Override public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof StrutModificationTool;
    }

    @Override public void load() {}
    
    @Override public void unload() {}
    /**
     * Undoable move of the strut's head; the history label is the moved-strut one.
     */
    private static class StrutModificationEdit extends ReinforcementHeadModificationEdit {
        StrutModificationEdit(Strut strut, Point2D newHead) {
            super(strut, newHead, "buton_deplace");
        }
    }

    /**
     * Undoable turn of the strut towards its dragged tail. A strut has no length to change, so
     * only the angle in degrees is set.
     */
    private static class StrutTailModificationEdit extends ReinforcementTailModificationEdit {
        StrutTailModificationEdit(Strut strut, double newAngle) {
            super(strut, 0, 0, newAngle, "buton_modifie");
        }

        @Override protected void setLength(double length) {
        }
    }
}
