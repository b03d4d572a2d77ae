/*
 * A canvas tool for loads: a click toggles whether the clicked load is enabled in the project's
 * current stage, recording the change as an undoable edit and a history line. A right click opens
 * a context menu for either the project or the load. Dragging pans the view and the wheel zooms
 * it. The cursor previews what a click would do. The one field, lastDragPoint, is shared by the
 * drag, drop and cursor methods: drag events set it, the drop clears it, and while it is set the
 * cursor shows the move/zoom image.
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Load;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.undo.LoadActivationEdit;
import com.obtevel.gui.wizard.AdvancedParametersWizard;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.event.ActionListenerWithArguments;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LoadActivationTool implements Tool<Load> {

    /**
     * Component-space position of the previous drag event, or null when no drag is in progress;
     * each drag step pans by the distance from this point.
     */
    private Point lastDragPoint = null;

    @Override
    public void processMouseClicked(ComboPoint mousePoint, Load selectedPaintable, GraphicalRules graphicalRules) {
        if(selectedPaintable == null) {
            return;
        }

        // do_() toggles the load in the current stage and its result is registered with the undo
        // manager, so the toggle can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit(selectedPaintable, Project.getProject().getCurrentStage()).do_());
        // The state is read after the toggle, so a load that has just become enabled logs
        // "charge_activee".
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(Project.getProject().getCurrentStage().isLoadEnabled(selectedPaintable) ? "charge_activee" : "charge_desactivee"));
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public void processMouseDoubleClicked(ComboPoint mousePoint, Load selectedPaintable, GraphicalRules graphicalRules) {

    }

    @Override
    public void processMouseRightClicked(ComboPoint mousePoint, Load selectedPaintable, GraphicalRules graphicalRules) {
        JPopupMenu contextualMenu = new JPopupMenu();

        // With nothing under the cursor the menu targets the whole project (grid parameters, zoom
        // reset); otherwise it targets the selected load.
        if(selectedPaintable == null) {
            contextualMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("projet") + " \"" + Project.getProject().getCalculationTitle() + "\""));
            contextualMenu.addSeparator();

            contextualMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("modifier_parametres_grille") + "...", Image.getIcon(new String[]{"modify_grid_icon.png"}), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new AdvancedParametersWizard();
                }
            }));

            contextualMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("reinitialiser_zoom"), Image.getIcon(new String[]{"zoom_init_icon.png"}), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getMenuPanel().zoomInitAction();
                }
            }));
        } else {
            contextualMenu.add(new ObtevelNode.ContextualTitleLabel(Resource.getLabel("surcharge") + " " + selectedPaintable.getName()));
            contextualMenu.addSeparator();

            // Label and icon are chosen from the load's state when the menu is built: an enabled
            // load offers "desactiver".
            JMenuItem activationMenuItem = new JMenuItem(Resource.getLabel(Project.getProject().getCurrentStage().isLoadEnabled(selectedPaintable) ? "desactiver" : "activer"), Image.getIcon(new String[]{Project.getProject().getCurrentStage().isLoadEnabled(selectedPaintable) ? "load_deactivation_icon.png" : "load_activation_icon.png"}));
            // The load is captured as argument 0, so the action toggles the load that was
            // right-clicked even if the selection changes before the item is chosen.
            activationMenuItem.addActionListener(new ActionListenerWithArguments(new Object[]{selectedPaintable}) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new LoadActivationEdit((Load)getArgument(0), Project.getProject().getCurrentStage()).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(Project.getProject().getCurrentStage().isLoadEnabled((Load)getArgument(0)) ? "charge_activee" : "charge_desactivee"));
                    MainFrame.getMainFrame().updateAll();
                }
            });
            contextualMenu.add(activationMenuItem);

            contextualMenu.add(new ObtevelNode.ContextualMenuItem(Resource.getLabel("zoomer_sur"), Image.getIcon(new String[]{"zoom_to_selected_paintable_icon.png"}), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MainFrame.getMainFrame().getMenuPanel().zoomToSelectedPaintableAction();
                }
            }));
        }

        // The menu is placed at the click's component (pixel) coordinates rather than its model
        // coordinates.
        contextualMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), mousePoint.getComponentPoint().x, mousePoint.getComponentPoint().y);
    }

    @Override
    public void processMouseDragged(ComboPoint lastLeftClickedPoint, ComboPoint currentMousePoint, Load selectedPaintable, GraphicalRules graphicalRules) {
        // The first drag event of a gesture has no previous point, so the left-click position
        // serves as the origin.
        if(lastDragPoint == null) {
            lastDragPoint = lastLeftClickedPoint.getComponentPoint();
        }

        // Pixel deltas are divided by the zoom factor to pan in model units: moving 20 px right at
        // zoom 2 translates by 10.
        MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + currentMousePoint.getComponentPoint().getX()) / graphicalRules.getZoomFactor(),
                (-lastDragPoint.getY() + currentMousePoint.getComponentPoint().getY()) / graphicalRules.getZoomFactor());

        lastDragPoint = currentMousePoint.getComponentPoint();
    }

    @Override
    public void processMouseDropped(ComboPoint lastLeftClickedPoint, ComboPoint currentMousePoint, Load selectedPaintable,
            GraphicalRules graphicalRules) {
        // Clearing the anchor makes the next drag start from its own click point instead of this
        // gesture's last position.
        lastDragPoint = null;
    }

    @Override
    public void processMouseWheelMoved(ComboPoint mousePoint, int wheelRotation, Load selectedPaintable, GraphicalRules graphicalRules) {
        // Negative rotation zooms in around the mouse by 1.1 per notch (-2 gives 1.21). Zero or
        // positive rotation zooms out around the centre of the paint zone (1 gives about 0.909).
        // Zero falls into the else branch with a factor of 1.
        if(wheelRotation < 0) {
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -wheelRotation), mousePoint.getComponentPoint());
        } else {
            Dimension paintZoneDimension = (Dimension)graphicalRules.get2(GraphicalRules.DimensionKey.PAINT_ZONE_DIMENSIONS);
            MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, wheelRotation), new Point(paintZoneDimension.width / 2, paintZoneDimension.height / 2));
        }
    }

    @Override
    public boolean processKeyEvent(KeyEvent event, Load selectedPaintable, GraphicalRules graphicalRules) {
        return false;
    }

    @Override
    public void processSelection(Load selectedPaintable, SelectionSource selectionSource, GraphicalRules graphicalRules) {

    }

    @Override
    public Load[] getSelectablePaintables(ComboPoint mousePoint, Load previouslySelectedPaintable, GraphicalRules graphicalRules) {
        SmartList<Load> selectablePaintables;

        // A previous selection that still contains the point wins alone, so overlapping loads do
        // not steal it. Containment is tested on the model-space (real) point.
        if(previouslySelectedPaintable != null && previouslySelectedPaintable.getSelectionBounds(graphicalRules).contains(mousePoint.getRealPoint())) {
            selectablePaintables = new SmartList<Load>();
            selectablePaintables.add(previouslySelectedPaintable);
        } else {
            selectablePaintables = new SmartList<Load>();

            // only the loads are activable
            for(Load load : Project.getProject().getLoads()) {
                if(load.getSelectionBounds(graphicalRules).contains(mousePoint.getRealPoint())) {
                    selectablePaintables.add(load);
                }
            }
        }

        if(!selectablePaintables.isEmpty()) {
            return selectablePaintables.toArray(new Load[selectablePaintables.size()]);
        } else {
            // An empty array, never null, is returned when no load contains the point.
            return new Load[0];
        }
    }

    @Override
    public boolean shouldRemainSelected(Paintable paintable) {
        // Only loads stay selected while this tool is active.
        return paintable instanceof Load;
    }

    @Override
    public boolean shouldUpdateSelectionWhenStartingDrag() {
        return false;
    }

    @Override
    public void paint(Graphics2D g, GraphicalRules graphicalRules) {

    }

    @Override
    public BufferedImage getCursorImage(ComboPoint mousePoint, Load selectedPaintable, GraphicalRules graphicalRules) {
        // The selection cursors apply only when no drag is in progress and Ctrl is not held (or
        // the main frame does not exist yet). Otherwise the move/zoom cursor is shown.
        if(lastDragPoint == null && (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) {
            Paintable[] selectablePaintables = getSelectablePaintables(mousePoint, selectedPaintable, graphicalRules);

            // Without a current stage there is no enabled state to preview, so only the plain
            // select cursor is shown.
            if(Project.getProject().getCurrentStage() == null) {
                return Image.getImage("select_cursor.png");

            } if(selectablePaintables.length == 1) {
                if(selectablePaintables[0] instanceof LinearLoad) {
                    // The overlay shows the action a click would perform: an enabled load shows
                    // the deactivation layer and a disabled one shows the activation layer, plus a
                    // layer for the load type.
                    if(Project.getProject().getCurrentStage().isLoadEnabled((LinearLoad)selectablePaintables[0])) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "linear_load_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "linear_load_layered_cursor.png");
                    }

                } else if(selectablePaintables[0] instanceof DistributedLoad) {
                    if(Project.getProject().getCurrentStage().isLoadEnabled((DistributedLoad)selectablePaintables[0])) {
                        return Image.getImage("select_cursor.png", "deactivation_layered_cursor.png", "distributed_load_layered_cursor.png");
                    } else {
                        return Image.getImage("select_cursor.png", "activation_layered_cursor.png", "distributed_load_layered_cursor.png");
                    }
                }

            } else if(selectablePaintables.length > 1) {
                if(ToolUtils.arePaintablesAllOfClass(selectablePaintables, LinearLoad.class)) {
                    return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");

                } else if(ToolUtils.arePaintablesAllOfClass(selectablePaintables, DistributedLoad.class)) {
                    return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");

                } else {
                    return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
                }
            }

            // Reached with no load under the point, or with a single load that is neither linear
            // nor distributed.
            return Image.getImage("select_cursor.png");

        } else {
            return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
        }
    }

    @Override
    public ImageIcon getIcon() {
        return Image.getIcon(new String[]{"load_activation_icon.png"});
    }

    @Override
    public String getTooltip() {
        return Resource.getLabel("outil_activation_charge");
    }
    
    @Override
    public boolean equals(Tool<?> tool) {
        return tool instanceof LoadActivationTool;
    }

    @Override
    public void load() {

    }

    @Override
    public void unload() {

    }

}
