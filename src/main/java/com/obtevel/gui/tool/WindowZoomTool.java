/*
 * Zooms the drawing panel to a window the user drags, and also zooms on double-click and on the
 * mouse wheel; holding Ctrl while dragging pans the work plane instead. A plain drag stores its
 * start and end in real coordinates, paint draws the dashed rectangle between them, and the drop
 * zooms to those bounds and clears all three points. During a Ctrl pan, lastDragPoint keeps the
 * last component-space position so that each drag event translates only by the movement since the
 * previous one. The current selection is never changed by this tool.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Paintable;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.adaptive.AdaptiveStroke;
import com.obtevel.gui.image.Image;
import com.tscommon.GraphicalBounds;
import com.tscommon.Resource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The three point fields are shared between the drag, drop, wheel, paint and cursor methods; a
 * null startDragPoint means no window is being drawn.
 */
public class WindowZoomTool implements Tool<Paintable> {

    // Indique la position de la souris au début du drag
    private Point2D startDragPoint = null;

    // Indique la position de la souris à la fin du drag
    private Point2D endDragPoint = null;

    // Permet d'effectuer le drag -> utilisé pour translater le plan de travail
    private Point lastDragPoint = null;



    /**
     * A single click neither zooms nor starts a window.
     */
    @Override
    public void processMouseClicked(ComboPoint point, Paintable selectedPaintable, GraphicalRules graphicalRules) {
        // Rien à faire sur un click
    }


    /**
     * Doubles the zoom factor, keeping the clicked screen position as the centre of scaling.
     */
    @Override
    public void processMouseDoubleClicked(ComboPoint point, Paintable selectedPaintable, GraphicalRules graphicalRules) {

        // Un double click provoque systématiquement un zoom
        MainFrame.getMainFrame().getGraphicalPanel().scale(2, point.getComponentPoint());
    }


    @Override
    public void processMouseRightClicked(ComboPoint point, Paintable selectedPaintable, GraphicalRules graphicalRules) {
        // Rien à faire sur un click droit
    }


    /**
     * Panning only starts while no window drag is under way, so pressing Ctrl after the window has
     * begun does not switch modes; releasing Ctrl during a pan makes the next events start a
     * window from the initial press point.
     */
    @Override
    public synchronized void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Paintable selectedPaintable, GraphicalRules graphicalRules) {

        // Si on est en ctrl alors on translate le plan de travail
        // On ne translate que si le startDragPoint est null
        if (MainFrame.getMainFrame().isCtrlDown() && startDragPoint == null) {

            // On initialise lastDragPoint avec le point initial du drag
            if (lastDragPoint == null) {
                // The first pan event measures from the press position, so the first translation
                // covers all movement since the press.
                lastDragPoint = initialPoint.getComponentPoint();
            }

            // The pixel delta is divided by the zoom factor to turn it into real units; for
            // example, a 20-pixel move at zoom factor 2 translates the plane by 10.
            MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX()  + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(), (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());
            // Keeping the latest position makes the next event translate by the increment only;
            // without it, each event would reapply the whole distance since the press.
            lastDragPoint = currentPoint.getComponentPoint();
            // Returning here keeps a pan from also recording window points.
            return;
        }

        // On initialise le point de départ du drag
        if (startDragPoint == null) {
            // Set once per drag, from the press position in real coordinates, so later events only
            // move the end point.
            startDragPoint = initialPoint.getRealPoint();
        }

        // On met à jour le point de fin
        endDragPoint = currentPoint.getRealPoint();

    }


    /**
     * Any drop ends both modes, and all points are reset whether or not a window was drawn.
     */
    @Override
    public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Paintable selectedPaintable, GraphicalRules graphicalRules) {

        // Si on a fait un drag on effectue un zoom sur la zone qui s'en suit
        if (startDragPoint != null) {

            // On crée une réplique de la fenêtre de zoom dessinée
            Rectangle2D rectangle = new Rectangle2D.Double();
            // setFrameFromDiagonal orders the corners itself, so dragging in any direction gives a
            // rectangle with positive width and height, in real coordinates as stored.
            rectangle.setFrameFromDiagonal(startDragPoint, endDragPoint);

            // Zoom
            MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(new GraphicalBounds(rectangle), true);
        }

        // On remet à zéro les points
        endDragPoint = null;
        // Clearing the start point stops paint from drawing the window and lets the next drag
        // begin from a fresh press point.
        startDragPoint = null;

        // On remet à zéro lastDragPoint pour supprimer la translation du plan de travail
        lastDragPoint = null;
    }


    /**
     * Each wheel notch scales by a factor of 1.1.
     */
    @Override
    public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Paintable selectedPaintable, GraphicalRules graphicalRules) {

        // Zoom in
        if (wheelRotation < 0) {
            // A negative rotation zooms in around the cursor; for example, a rotation of -2 gives
            // a factor of 1.1² = 1.21.
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        }
        // Zoom out
        else {
            // Zooming out is centred on the middle of the paint zone, not on the cursor; a
            // rotation of 0 also lands here and gives a factor of 1.
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            // For a rotation of 1, the factor is 1 / 1.1 ≈ 0.909, centred on (width / 2, height /
            // 2) with integer division.
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }

        // On met également la fin du drag à jour pour que le plan de travail à zoomer affiché à l'écran soit correct
        if (startDragPoint != null) {
            // After scaling, the same screen position maps to a different real point, so the end
            // is recomputed to keep the drawn window under the cursor.
            endDragPoint = point.getRealPoint();
        }
    }


    @Override
    public boolean processKeyEvent(KeyEvent keyEvent, Paintable selectedPaintable, GraphicalRules graphicalRules) {
        // Returning false leaves every key event unconsumed.
        return false;
    }


    @Override
    public void processSelection(Paintable selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
        // Rien
    }


    @Override
    public Paintable[] getSelectablePaintables(ComboPoint point, Paintable previouslySelectedPaintable, GraphicalRules graphicalRules) {
        // The tool offers nothing to select; an empty array is returned rather than null.
        return new Paintable[0];
    }


    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // L'outil ne doit pas faire perdre la sélection au paintable sélectionné
        return true;
    }


    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // L'outil à une sélection particulière (le drag ne doit pas déselectionner l'objet sélectionné)
        return false;
    }


    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {

        // Cas où le drag n'a pas encore commencé
        if (startDragPoint == null) {
            // endDragPoint is always set in the same drag call as startDragPoint, so once this
            // check passes both are non-null.
            return;
        }

        // On crée une réplique de la fenêtre de zoom dessinée
        Rectangle2D rectangle = new Rectangle2D.Double();
        // The Y values are negated to match the orientation of the drawing space, unlike the
        // real-coordinate rectangle used for zooming on drop.
        rectangle.setFrameFromDiagonal(startDragPoint.getX(), -startDragPoint.getY(), endDragPoint.getX(), -endDragPoint.getY());

        // On dessine le rectangle
        g2d.setStroke(new AdaptiveStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[] { 6, 6 }, 0, true, graphicalRules));
        g2d.setColor(Color.GRAY);
        // Drawn with the dashed adaptive stroke (6 on, 6 off) set just above, in gray.
        g2d.draw(rectangle);
    }


    @Override
    public BufferedImage getCursorImage(ComboPoint point, Paintable selectedPaintable, GraphicalRules graphicalRules) {

        // The move cursor shows during a pan or while Ctrl is held; the initialization check runs
        // first so the cursor can be asked for before the main frame exists.
        if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
        // Otherwise the cursor is the select arrow layered with the window-zoom mark.
        return Image.getImage("select_cursor.png", "window_zoom_layered_cursor.png");
    }


    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("window_zoom_icon.png");
    }
    

    @Override
    public String getTooltip() {
        return Resource.getLabel("zoom_fenetre");
    }
    
    
    @Override
    public boolean equals(Tool<?> anotherTool) {
        // Equality depends only on the type, so any two WindowZoomTool instances count as the same
        // tool.
        return anotherTool instanceof WindowZoomTool;
    }
    
    
    @Override
    public void load() {
        // Rien
    }
    
    
    @Override
    public void unload() {
        // Rien
    }
}
