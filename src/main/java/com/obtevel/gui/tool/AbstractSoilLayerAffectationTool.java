/*
 * Base tool for the soil layer affectation mode of the graphical panel, sharing navigation,
 * polygon selection, cursors and layer icons. Dragging pans the view by the mouse movement divided
 * by the zoom factor, and the wheel zooms in or out. lastDragPoint carries state between drag
 * events, is cleared on drop, and also drives the cursor choice. Polygons whose selection bounds
 * contain the pointer are the selectable items. createIcon draws a 16×16 swatch for a soil layer
 * according to the project's paint mode.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Paintable;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractSoilLayerAffectationTool implements Tool<Polygon> {

    /**
     * Null while no drag is in progress; otherwise the component point of the previous drag event.
     */
    protected Point lastDragPoint = null;

    @Override
    public void processMouseDoubleClicked(ComboPoint point, Polygon selectedPaintable, final GraphicalRules graphicalRules) {
    }

    @Override
    public void processMouseDragged(ComboPoint initialPoint, ComboPoint currentPoint, Polygon selectedPaintable, GraphicalRules graphicalRules) {
        // The first drag event measures from the press point; each event then applies only the
        // delta since the previous one. Pixels are divided by the zoom factor, e.g. 20 px right at
        // zoom 2 translates by 10.
        if (lastDragPoint == null) lastDragPoint = initialPoint.getComponentPoint();
        MainFrame.getMainFrame().getGraphicalPanel().translate(
                (-lastDragPoint.getX() + currentPoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
                (-lastDragPoint.getY() + currentPoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor()
        );
        lastDragPoint = currentPoint.getComponentPoint();
    }

    @Override
    public void processMouseDropped(ComboPoint initialPoint, ComboPoint finalPoint, Polygon selectedPaintable, GraphicalRules graphicalRules) {
        // Clearing it makes the next drag start from its own press point and restores the normal
        // cursors.
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ComboPoint point, int wheelRotation, Polygon selectedPaintable, GraphicalRules graphicalRules) {
        // Negative rotation zooms in about the pointer by 1.1 per notch (−2 gives 1.21); positive
        // zooms out by the inverse about the centre of the paint zone (3 gives 1/1.331 ≈ 0.751).
        if (wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), point.getComponentPoint());
        } else {
            Dimension panelDimension = (Dimension) graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1d / Math.pow(1.1, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
    }

    @Override
    public boolean processKeyEvent(KeyEvent keyEvent, Polygon selectedPaintable, GraphicalRules graphicalRules) {
        return false;
    }

    @Override
    public void processSelection(Polygon selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {
    }

    @Override
    public Polygon[] getSelectablePaintables(ComboPoint point, Polygon previouslySelectedPaintable, final GraphicalRules graphicalRules) {
        // The previous selection is kept as the sole result while the pointer stays inside its
        // bounds, even where other polygons overlap there.
        if (previouslySelectedPaintable != null) {
            if (previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) return new Polygon[] {previouslySelectedPaintable};
        }
        SmartList<Polygon> paintables = new SmartList<Polygon>();
        for (Polygon polygon : Project.getProject().getPolygons()) {
            if (!polygon.getSelectionBounds(graphicalRules).contains(point.getRealPoint())) continue;
            paintables.add(polygon);
        }
        // Returns every polygon whose bounds contain the point, in the order getPolygons gives; an
        // empty array when none does.
        if (!paintables.isEmpty()) return paintables.toArray(new Polygon[paintables.size()]);
        return new Polygon[0];
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        return paintable instanceof Polygon;
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    @Override
    public void paint(Graphics2D g2d, GraphicalRules graphicalRules) {
    }

    @Override
    public BufferedImage getCursorImage(ComboPoint point, Polygon selectedPaintable, final GraphicalRules graphicalRules) {
        // While dragging or with Ctrl held the move/zoom cursor is shown; otherwise the draw
        // cursor only when exactly one polygon is selectable, else the select cursor.
        if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        } else {
            Paintable[] paintables = getSelectablePaintables(point, selectedPaintable, graphicalRules);
            if (paintables.length == 1 && paintables[0] instanceof Polygon) {
                return Image.getImage("draw_cursor.png", "polygon_layered_cursor.png");
            } else {
                return Image.getImage("select_cursor.png");
            }
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(new String[] {"soil_layer_affectation_icon.png"});
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_affectation_couche_sol");
    }

    @Override
    public void unload() {
    }

    /**
     * Draws a 1 px border with its four edges one pixel short, so the corner pixels stay
     * transparent, around a 14×14 interior starting at (1,1).
     */
    protected static Icon createIcon(SoilLayer soilLayer) {
        BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();

        if (Project.getProject().getPaintMode() == Project.PaintMode.COLORS) {
            // The main colour is the layer colour passed through darkenOrLightenColor with 0.3;
            // the gradient top and the border use −0.3 and −0.6 of that main colour.
            Color mainColor = Tools.darkenOrLightenColor(soilLayer.getColor(), 0.3f);
            Color lightColor = Tools.darkenOrLightenColor(mainColor, -0.3f);
            Color darkColor = Tools.darkenOrLightenColor(mainColor, -0.6f);

            g2d.setColor(darkColor);
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);

            // The gradient runs vertically, from the lighter colour at y 0 to the main colour at y
            // 15.
            g2d.setPaint(new GradientPaint(new Point(0, 0), lightColor, new Point(0, 15), mainColor));
            g2d.fillRect(1, 1, 14, 14);
        } else {
            // Outside COLORS mode the border is gray, and only PATTERNS mode fills the interior
            // with the layer pattern scaled to 16×16; any other mode leaves it transparent.
            g2d.setColor(Color.GRAY);
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);

            if (Project.getProject().getPaintMode() == Project.PaintMode.PATTERNS) {
                g2d.setPaint(new SoilLayer.PatternPaint(
                        soilLayer.getPattern().getImage().getScaledInstance(16, 16, java.awt.Image.SCALE_AREA_AVERAGING)));
                g2d.fillRect(1, 1, 14, 14);
            }
        }

        // The graphics context is released before the image is wrapped in the icon.
        g2d.dispose();
        return new ImageIcon(bi);
    }

}
