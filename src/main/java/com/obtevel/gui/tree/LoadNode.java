/*
 * Provides the tree node for the project's loads: its label shows the load count, and its icon and
 * painted badge reflect the worst gravity reported by a checkable that gathers the checks of every
 * load. Selecting the node shows the load property panel, clears the current stage and refreshes
 * the view. The context menu opens a dialog listing the checkpoints, and the toolset offers
 * selection plus creation and modification tools for distributed and linear loads. LoadCheckable
 * binds the static ExternalizableLoadCheckable to this node's project.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Load;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.LoadPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.DistributedLoadCreationTool;
import com.obtevel.gui.tool.DistributedLoadModificationTool;
import com.obtevel.gui.tool.LinearLoadCreationTool;
import com.obtevel.gui.tool.LinearLoadModificationTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The subcheckable type is LoadCheckable, the inner class bound to this node's project.
 */
public class LoadNode extends AbstractSubcheckableNode<LoadNode.LoadCheckable> {

    /**
     * **************************************************************************************************************************************************************
     * Constructeur nœuds surcharges
     * @param projectNode le nœud projet concerné
     * 
     * **************************************************************************************************************************************************************
     */
    public LoadNode(ProjectNode projectNode) {
        // The checkable is installed after super returns, so it is built against this node's
        // project.
        super(projectNode);

        // subcheckable est un checkable qui réagit s'il y a un problème sur une surcharge
        setSubcheckable(new LoadCheckable());
    }


    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
    	
    	// Nombre de surcharges entre parenthèses s'il y en a
    	String parenthesis = "";
    	// The count is shown only when non-zero; for example, 3 loads give " (3)", and no loads
    	// give no parentheses.
    	if (projectNode.getProject().getLoadCount() > 0){
    		parenthesis = " (" + projectNode.getProject().getLoadCount() + ")";
    	}
        // Six non-breaking spaces are appended when any gravity is reported, which leaves room for
        // the badge that customizePaint draws after the label.
        return "<b><font size=3>" + Resource.getLabel("surcharges") + "</font></b>" + parenthesis
				+ (getWorseCheckPointGravity(subcheckable) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }


    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

        // Si problème niveau gravité, on ajoute l'icone correspondante
		Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
		// Checked from most to least severe: ERROR, then WARNING, then INFO; a null gravity falls
		// through to the plain loads icon.
		if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
			return Image.getIcon("loads_icon.png", "error_message_layered_icon.png");
		} else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
			return Image.getIcon("loads_icon.png", "warning_message_layered_icon.png");
		} else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
			return Image.getIcon("loads_icon.png", "info_message_layered_icon.png");
		}
        return Image.getIcon("loads_icon.png");
    }


    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {

        // On mesure en gras, comme le texte html du noeud
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12));
        // Font and hints are set before measuring, so the width matches the bold label the tree
        // renders.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // On récupère la véritable taille du texte
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        // Non-breaking spaces become ordinary spaces and are trimmed, so the padding added by
        // getText is not counted in the width.
        text = text.replace("\u00a0", " ").trim();
        // Width in pixels of the label in bold 12-point type; the badge x position is derived from
        // it.
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());

        // Si problème niveau gravité, on ajoute l'icone correspondante
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
            // The badge is drawn at the measured width plus 21 pixels on x and at -1 on y, using
            // the same gravity order as getIcon.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
        }
    }


    /**
     * Wait mode wraps the whole switch, so the cursor stays busy while the load panel is built,
     * the stage is cleared and everything but the tree is refreshed.
     */
    @Override
    public void doSelectionAction() {

        // On passe en wait mode
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);

        // On force par la méthode setPropertyPanel(), l'affichage immédiat du panneau des propriétés
        MainFrame.getMainFrame().setPropertyPanel(new LoadPropertyPanel());

        // Aucune phase courante
        Project.getProject().setCurrentStage(null);
        
        // Repaint
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);

        // Fin du wait mode
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }


    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        // The "what is wrong" item is enabled only when at least one load reports a checkpoint;
        // the set is rebuilt each time the menu is built.
        return new JComponent[] { new ContextualTitleLabel(Resource.getLabel("surcharges")),
                                  new JPopupMenu.Separator(),
                                  new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon("what_is_wrong_icon.png"), !((LoadCheckable)subcheckable).getCheckPointsToCheck().isEmpty(), new ActionListener(){
                                      @Override
                                      public void actionPerformed(ActionEvent e) {
                                          // The dialog receives the node's checkable, covering all
                                          // loads.
                                          WhatIsWrongDialog.showWhatIsWrongDialog(subcheckable);
                                      }}) };
    }


    @Override
    public ToolSet getToolSet() {

        // A new ToolSet and new tool instances are created on each call.
        return new ToolSet() {

            @Override
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                // The order is selection, distributed create and modify, then linear create and
                // modify.
                return new Tool<?>[] { new CompleteSelectionTool(),
                                       new DistributedLoadCreationTool(),
                                       new DistributedLoadModificationTool(),
                                       new LinearLoadCreationTool(),
                                       new LinearLoadModificationTool(),
                                       };
            }


            @Override
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                // With separators at indices 1 and 3, the tools fall into three groups: selection,
                // distributed-load tools and linear-load tools.
                return new int[] {1, 3};
            }


            @Override
            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                // The selection tool is active when the node is entered.
                return CompleteSelectionTool.class;
            }
        };
    }



    /**
     * **************************************************************************************************************************************************************
     * Equivalent de la classe LoadCheckable mais pour externaliser son utilisation
     *
     * **************************************************************************************************************************************************************
     */
    public static class ExternalizableLoadCheckable implements Checkable {

        /**
         * The loads are read from this project, given at construction.
         */
        private final Project project;

        /**
         * **************************************************************************************************************************************************************
         * Constructeur de ExternalizableLoadCheckable qui est un equivalent de LoadCheckable mais pour externaliser son utilisation
         * @param project le projet Obtevel concerné
         * 
         * **************************************************************************************************************************************************************
         */
        public ExternalizableLoadCheckable(Project project) {
            super();
            this.project = project;
        }


        @Override
        public String getName() {
            // The name is always empty.
            return "";
        }


        @Override
        public boolean isValid() {

            // The loads are valid when every load is valid; a project with no loads is valid.
            boolean valid = true;

            for (Load load : project.getLoads()) {
                // The &= operator does not short-circuit, so isValid is called on every load even
                // after one fails.
                valid &= load.isValid();
            }

            return valid;
        }


        @Override
        public Set<CheckPoint> getCheckPointsToCheck() {

            // A LinkedHashSet keeps the loads' order and drops equal checkpoints reported by
            // several loads.
            Set<CheckPoint> checkPoints = new LinkedHashSet<CheckPoint>();

            for (Load load : project.getLoads()) {
                checkPoints.addAll(load.getCheckPointsToCheck());
            }

            // An empty set disables the "what is wrong" menu item on the node.
            return checkPoints;
        }
    }

    /**
     * **************************************************************************************************************************************************************
     * Checkable des surcharges du projet du noeud
     *
     * **************************************************************************************************************************************************************
     */
    class LoadCheckable extends ExternalizableLoadCheckable {

        /**
         * **************************************************************************************************************************************************************
         * Constructeur LoadCheckable
         * 
         * **************************************************************************************************************************************************************
         */
        LoadCheckable() {
            // Binds the static checkable to the project of the enclosing node.
            super(projectNode.getProject());
        }
    }
}
