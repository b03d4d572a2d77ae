/*
 * Implements the default selection tool for the graphical panel of a Obtevel project: it picks
 * objects under the cursor, pans and zooms the view, and deletes the selected object from the
 * keyboard. getSelectablePaintables hit-tests the project's reinforcements, loads, points,
 * segments and polygons in priority order, and getCursorImage uses that same search to choose a
 * cursor. processSelection then moves the staging panel, the tool menu and the property panel to
 * match the type of the chosen object. Drag events share one piece of state, lastDragPoint, which
 * processMouseDragged sets and processMouseDropped clears. Deletions go through undo edits that
 * are registered with the main frame's undo manager.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.ElementaryPaintable;
import com.obtevel.business.Paintable;
import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import com.obtevel.gui.propertypanel.LoadPropertyPanel;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.propertypanel.SoilLayerPropertyPanel;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.undo.AnchorDeletionEdit;
import com.obtevel.gui.undo.DistributedLoadDeletionEdit;
import com.obtevel.gui.undo.LinearLoadDeletionEdit;
import com.obtevel.gui.undo.NailDeletionEdit;
import com.obtevel.gui.undo.PointDeletionEdit;
import com.obtevel.gui.undo.SegmentDeletionEdit;
import com.obtevel.gui.undo.StripDeletionEdit;
import com.obtevel.gui.undo.StrutDeletionEdit;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.tscommon.Resource;
import com.tscommon.SmartList;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * The tool keeps no selection of its own; the caller passes the selected Paintable into every
 * handler.
 */
public class CompleteSelectionTool implements Tool<Paintable> {
    
    /**
     * Component-space position of the previous drag event, or null when no drag is in progress;
     * getCursorImage also reads it to show the move cursor while panning.
     */
    private Point lastDragPoint = null;

    @Override
    public void processMouseClicked(ComboPoint comboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // nothing
    }

    @Override
    public void processMouseDoubleClicked(ComboPoint comboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // A double-click zooms in by a factor of 2, centred on the clicked component point.
        MainFrame.getMainFrame().getGraphicalPanel().scale(2, comboPoint.getComponentPoint());
    }

    @Override
    public void processMouseRightClicked(ComboPoint comboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // The menu is built anew on each right-click: a title label with the project's calculation
        // title, a separator, then entries for the grid parameters wizard and for resetting the
        // zoom.
        JPopupMenu contextualMenu = new JPopupMenu();
        contextualMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + Project.getProject().getCalculationTitle() + "\""));
        contextualMenu.addSeparator();
        contextualMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon("modify_grid_icon.png"), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Only the wizard's constructor is called here, and nothing keeps a reference to
                // the new object.
                new AdvancedParametersWizard();
            }
        }));
        contextualMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon("zoom_init_icon.png"), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
            }
        }));

        // The menu opens at the click position, in the coordinates of the paint panel component.
        contextualMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), comboPoint.getComponentPoint().x, comboPoint.getComponentPoint().y);
    }

    @Override
    public synchronized void processMouseDragged(ComboPoint initialComboPoint, ComboPoint currentComboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // On the first drag event after a drop, the previous point is seeded from the press
        // position, so the first step is measured from where the button went down.
        if ( lastDragPoint == null ) {
            lastDragPoint = initialComboPoint.getComponentPoint();
        }
        // The pixel delta since the previous event is divided by the zoom factor before
        // translating; for example, a 20 pixel move at zoom factor 2 translates the view by 10.
        MainFrame.getMainFrame().getGraphicalPanel().translate(
                (-lastDragPoint.getX() + currentComboPoint.getComponentPoint().getX()) / rules.getZoomFactor(),
                (-lastDragPoint.getY() + currentComboPoint.getComponentPoint().getY()) / rules.getZoomFactor()
        );
        // Storing the current point makes each event apply only its own movement; if the initial
        // point were kept, the offset would add up again on every event and the view would run
        // away from the cursor.
        lastDragPoint = currentComboPoint.getComponentPoint();
    }

    @Override
    public void processMouseDropped(ComboPoint initialComboPoint, ComboPoint finalComboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // Clearing the point makes the next drag reseed from its own press position and lets
        // getCursorImage stop showing the move cursor.
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ComboPoint comboPoint, int wheelRotation, Paintable selectedPaintable, GraphicalRules rules) {
        // A negative rotation zooms in by 1.1 raised to the number of notches, centred on the
        // mouse; for example, -2 gives a factor of 1.21.
        if ( wheelRotation < 0 ) {
            // zoom-in
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1d, -wheelRotation), comboPoint.getComponentPoint());
        }
        else {
            // zoom-out
            Dimension panelDimension = (Dimension)rules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            // A positive rotation zooms out by the inverse factor, so 1 notch gives about 0.909,
            // centred on the middle of the paint zone rather than on the mouse; a rotation of 0
            // also lands here and scales by exactly 1.
            MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1d, wheelRotation), new Point(panelDimension.width / 2, panelDimension.height / 2));
        }
    }

    @Override
    public boolean processKeyEvent(KeyEvent keyEvent, Paintable selectedPaintable, GraphicalRules rules) {
        // Before the main frame exists the key is left unhandled and unconsumed.
        if ( !MainFrame.isMainFrameInitialized() ) {
            return false;
        }
        // Only a press of Delete or Backspace with no modifier keys, while something is selected,
        // triggers a deletion.
        if ( (keyEvent.getKeyCode() == KeyEvent.VK_DELETE || keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) && keyEvent.getID() == KeyEvent.KEY_PRESSED
                && keyEvent.getModifiers() == 0 && selectedPaintable != null ) {
            // Each branch does the same steps: build the type's deletion edit, call do_() and hand
            // its result to the undo manager, log a history line, refresh everything, and consume
            // the key so no other handler acts on it.
            if ( selectedPaintable instanceof com.obtevel.business.Point ) {
                com.obtevel.business.Point point = (com.obtevel.business.Point)selectedPaintable;
                // A point's linked segments are passed to its edit along with the point itself.
                MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_supprime"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof Segment ) {
                Segment segment = (Segment)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(segment).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segment_supprime"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof Nail ) {
                Nail nail = (Nail)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(nail).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("clou_supprime"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof Strip ) {
                Strip strip = (Strip)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(strip).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("bande_supprimee"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof Strut ) {
                Strut strut = (Strut)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(strut).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("buton_supprime"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof Anchor ) {
                Anchor anchor = (Anchor)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(anchor).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("tirant_supprime"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof LinearLoad ) {
                LinearLoad linearLoad = (LinearLoad)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new LinearLoadDeletionEdit(linearLoad).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_lineaire_supprimee"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
            else if ( selectedPaintable instanceof DistributedLoad ) {
                DistributedLoad distributedLoad = (DistributedLoad)selectedPaintable;
                MainFrame.getMainFrame().getUndoManager().addEdit(new DistributedLoadDeletionEdit(distributedLoad).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("charge_repartie_supprimee"));
                MainFrame.getMainFrame().updateAll();
                keyEvent.consume();
                return true;
            }
        }
        // Other keys, and selections of other types such as a Polygon, fall through unconsumed, so
        // the caller may still handle them.
        return false;
    }

    @Override
    public void processSelection(Paintable selectedPaintable, SelectionSource selectionSource, GraphicalRules rules) {

        // STAGING PANEL SELECTION
        if ( selectedPaintable instanceof ElementaryPaintable ) {
            // Geometry selections switch the staging panel to the geometry node; a Point also
            // switches the tool, while other elementary paintables keep the current tool. A null
            // or unmatched selection skips every branch and only refreshes the graphics.
            MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
            if ( selectedPaintable instanceof com.obtevel.business.Point ) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(PointModificationTool.class);
            }
            // The property panel is updated only when it is already a geometry panel; keyboard
            // focus then goes back to the paint panel, which lets key presses reach the paint
            // panel again.
            if ( MainFrame.getMainFrame().getPropertyPanel() instanceof GeometryPropertyPanel ) {
                ((GeometryPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedElementaryPaintable((ElementaryPaintable)selectedPaintable);
                MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().requestFocusInWindow();
            }
        }
        else if ( selectedPaintable instanceof Polygon ) {
            // For a polygon, the soil layer assigned to it by the project is what gets selected in
            // the soil layer panel.
            MainFrame.getMainFrame().getStagingPanel().setSoilLayerNodeSelected();
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(SoilLayerAffectationTool.class);
            if ( MainFrame.getMainFrame().getPropertyPanel() instanceof SoilLayerPropertyPanel ) {
                ((SoilLayerPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedSoilLayer(Project.getProject().getAffectedSoilLayerForPolygon((Polygon)selectedPaintable));
            }
        }
        else if ( selectedPaintable instanceof Load ) {
            MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected();
            // Any Load that is not a LinearLoad is handled with the distributed load tool.
            if ( selectedPaintable instanceof LinearLoad ) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
            }
            else {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(DistributedLoadModificationTool.class);
            }
            if ( MainFrame.getMainFrame().getPropertyPanel() instanceof LoadPropertyPanel ) {
                ((LoadPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedLoad((Load)selectedPaintable);
            }
        }
        else if ( selectedPaintable instanceof Reinforcement ) {
            MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
            // Anchor, Nail and Strip get their own modification tools; any other Reinforcement
            // gets the strut tool.
            if ( selectedPaintable instanceof Anchor ) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
            }
            else if ( selectedPaintable instanceof Nail ) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
            }
            else if ( selectedPaintable instanceof Strip ) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
            }
            else {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
            }
            if ( MainFrame.getMainFrame().getPropertyPanel() instanceof ReinforcementPropertyPanel ) {
                ((ReinforcementPropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedReinforcement((Reinforcement)selectedPaintable);
            }
        }
        // refresh the graphics
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
    }

    @Override
    public Paintable[] getSelectablePaintables(ComboPoint comboPoint, Paintable previouslySelectedPaintable, GraphicalRules rules) {
        // check if same than previous, except if it's a Polygon
        if ( previouslySelectedPaintable != null && (!(previouslySelectedPaintable instanceof Polygon)) ) {
            // A selection that is not a polygon and is still under the cursor is returned alone,
            // so a click on overlapping objects keeps the current one. Polygons are left out of
            // this check, so the full search below can still pick a point, load or reinforcement
            // lying inside the selected polygon.
            if ( previouslySelectedPaintable.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                return new Paintable[] { previouslySelectedPaintable };
            }
        }

        // The search works in three tiers: reinforcements, loads and points together, then
        // segments, then polygons. A later tier is searched only if every earlier one found
        // nothing; for example, a point lying on a segment inside a polygon returns just the
        // point.
        SmartList<Paintable> selectablePaintables = new SmartList<Paintable>();

        // check reinforcements
        for ( Reinforcement reinforcement : Project.getProject().getReinforcements() ) {
            if ( reinforcement.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                selectablePaintables.add(reinforcement);
            }
        }
        // check loads
        for ( Load load : Project.getProject().getLoads() ) {
            if ( load.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                selectablePaintables.add(load);
            }
        }
        // check points
        for ( com.obtevel.business.Point point : Project.getProject().getPoints() ) {
            if ( point.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                selectablePaintables.add(point);
            }
        }
        // The first tier can return objects of mixed types, which getCursorImage shows with the
        // multi-type cursor.
        if ( !selectablePaintables.isEmpty() ) {
            return selectablePaintables.toArray(new Paintable[selectablePaintables.size()]);
        }

        // check segments
        for (Segment segment : Project.getProject().getSegments()) {
            if (segment.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                selectablePaintables.add(segment);
            }
        }
        if ( !selectablePaintables.isEmpty() ) {
            return selectablePaintables.toArray(new Paintable[selectablePaintables.size()]);
        }

        // check polygons
        for (Polygon polygon : Project.getProject().getPolygons()) {
            if (polygon.getSelectionBounds(rules).contains(comboPoint.getRealPoint()) ) {
                selectablePaintables.add(polygon);
            }
        }
        // If no tier matches, an empty array is returned rather than null, so callers can test the
        // length directly.
        if ( !selectablePaintables.isEmpty() ) {
            return selectablePaintables.toArray(new Paintable[selectablePaintables.size()]);
        }
        // nothing
        return new Paintable[] { };
    }

    @Override
    public boolean shouldRemainSelected(Paintable selectedPaintable) {
        // The current selection is never dropped by this tool.
        return true;    // always
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        // Returns false unconditionally; processMouseDragged uses drags to pan the view.
        return false;
    }

    @Override
    public void paint(Graphics2D g2d, GraphicalRules rules) {
        // nothing
    }
    
    @Override
    public BufferedImage getCursorImage(ComboPoint comboPoint, Paintable selectedPaintable, GraphicalRules rules) {
        // The move cursor is shown while panning or while Ctrl is held. The initialization check
        // comes first so getMainFrame is not reached before the frame exists.
        if ( lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) ) {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
        else {
            // The cursor runs the same hit-test as a click, so it previews exactly what a click at
            // this point would select.
            Paintable[] paintables = getSelectablePaintables(comboPoint, selectedPaintable, rules);
            // A single hit gets a cursor for its type; a single hit of any type not listed falls
            // through to the plain select cursor at the end.
            if ( paintables.length == 1 ) {
                if ( paintables[0] instanceof com.obtevel.business.Point ) {
                    return Image.getImage("select_cursor.png", "point_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Segment ) {
                    return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Polygon ) {
                    return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Nail ) {
                    return Image.getImage("select_cursor.png", "nail_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Strip ) {
                    return Image.getImage("select_cursor.png", "strip_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Strut ) {
                    return Image.getImage("select_cursor.png", "strut_layered_cursor.png");
                }
                else if ( paintables[0] instanceof Anchor ) {
                    return Image.getImage("select_cursor.png", "anchor_layered_cursor.png");
                }
                else if ( paintables[0] instanceof LinearLoad ) {
                    return Image.getImage("select_cursor.png", "linear_load_layered_cursor.png");
                }
                else if ( paintables[0] instanceof DistributedLoad ) {
                    return Image.getImage("select_cursor.png", "distributed_load_layered_cursor.png");
                }
            }
            else if ( paintables.length >= 2 ) {
                // With two or more hits, each class is checked in turn through
                // ToolUtils.arePaintablesAllOfClass to pick a plural cursor. Polygons have no
                // plural case, so several polygons, or mixed types, get the multi-type cursor.
                if ( ToolUtils.arePaintablesAllOfClass(paintables, com.obtevel.business.Point.class) ) {
                    return Image.getImage("select_cursor.png", "points_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, Segment.class) ) {
                    return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, Nail.class) ) {
                    return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, Strip.class) ) {
                    return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, Strut.class) ) {
                    return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, Anchor.class) ) {
                    return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, LinearLoad.class) ) {
                    return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
                }
                else if ( ToolUtils.arePaintablesAllOfClass(paintables, DistributedLoad.class) ) {
                    return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
                }
                else {
                    return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
                }
            }
            // Reached with zero hits, or with one hit of a type not listed above.
            return Image.getImage("select_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon("select_icon.png");
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_selection_tip");
    }

    /**
     * Any instance of this class counts as the same tool, whatever the value of lastDragPoint.
     */
    @Override
    public boolean equals(Tool<?> tool) {
        return tool instanceof CompleteSelectionTool;
    }

    /**
     * No setup is needed; the only state, lastDragPoint, is managed by the drag and drop handlers.
     */
    @Override
    public void load() {
        // nothing
    }

    /**
     * Nothing is released here, and lastDragPoint is left as it is.
     */
    @Override
    public void unload() {
        // nothing
    }


}
