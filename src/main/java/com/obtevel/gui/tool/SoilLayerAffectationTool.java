/*
 * Soil layer affectation tool: a click on a polygon opens a menu of the project's soil layers, the
 * substratum and the soil layer database; the chosen layer is affected to the polygon through an
 * undoable edit (a database layer is first copied into the project).
 */
package com.obtevel.gui.tool;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.file.SoilLayerDatabase;
import com.obtevel.gui.GraphicalRules;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.ObtevelEdit;
import com.obtevel.gui.undo.SoilLayerAffectationEdit;
import com.obtevel.gui.undo.SoilLayerAffectationFromDatabaseEdit;
import com.tscommon.Resource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SoilLayerAffectationTool extends AbstractSoilLayerAffectationTool {

    @Override
    public void processMouseClicked(ComboPoint point, final Polygon selectedPaintable, GraphicalRules graphicalRules) {
        if (selectedPaintable == null) return;
        JPopupMenu popupMenu = new JPopupMenu();
        for (SoilLayer soilLayer : Project.getProject().getSoilLayers()) {
            popupMenu.add(createItem(soilLayer, new SoilLayerAffectationEdit(selectedPaintable, soilLayer)));
        }
        popupMenu.add(createItem(null, new SoilLayerAffectationEdit(selectedPaintable, null)));
        JMenu databaseMenu = new JMenu(Resource.getLabel("couche_de_base_donnee"));
        for (SoilLayer soilLayer : SoilLayerDatabase.getDatabase().getSoilLayers()) {
            databaseMenu.add(createItem(soilLayer, new SoilLayerAffectationFromDatabaseEdit(selectedPaintable, soilLayer)));
        }
        databaseMenu.setEnabled(databaseMenu.getItemCount() > 0);
        popupMenu.add(databaseMenu);
        popupMenu.show(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent(), (int)point.getComponentPoint().getX(), (int)point.getComponentPoint().getY());
    }

    /**
     * An item naming the layer (the substratum for null) that applies the edit when chosen.
     */
    private static JMenuItem createItem(SoilLayer soilLayer, final ObtevelEdit edit) {
        JMenuItem item = soilLayer == null ? new JMenuItem(Resource.getLabel("substratum"))
                : new JMenuItem(soilLayer.getName(), createIcon(soilLayer));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getUndoManager().addEdit(edit.do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(edit.getPresentationName());
                MainFrame.getMainFrame().updateAll();
            }
        });
        return item;
    }

    @Override
    public void processMouseRightClicked(ComboPoint point, Polygon selectedPaintable, GraphicalRules graphicalRules) {
    }

    @Override
    public void load() {
    }

    @Override
    public boolean equals(Tool<?> anotherTool) {
        return anotherTool instanceof SoilLayerAffectationTool;
    }
}
