/*
 * Tree node for the project's reinforcements section, placed at index 3 among the project node's
 * children. Its check state comes from a subcheckable that gathers all the reinforcements of the
 * project: it is valid only if each of them is valid, and it merges their check points in order.
 * The label, icon and painted overlay follow that subcheckable's worst gravity. Selecting the node
 * shows the reinforcement property panel, and its tool set offers selection plus creation and
 * modification tools for nails, anchors, strips and struts.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.soilaction.Reinforcement;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.ReinforcementPropertyPanel;
import com.obtevel.gui.tool.AnchorCreationTool;
import com.obtevel.gui.tool.AnchorModificationTool;
import com.obtevel.gui.tool.CompleteSelectionTool;
import com.obtevel.gui.tool.NailCreationTool;
import com.obtevel.gui.tool.NailModificationTool;
import com.obtevel.gui.tool.StripCreationTool;
import com.obtevel.gui.tool.StripModificationTool;
import com.obtevel.gui.tool.StrutCreationTool;
import com.obtevel.gui.tool.StrutModificationTool;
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
 * Represents the node for the list of reinforcements.
 * 
 */
public class ReinforcementNode extends AbstractSubcheckableNode<ReinforcementNode.ReinforcementCheckable> {


    /**
     * Constructor.
     * @param projectNode the project node
     */
    public ReinforcementNode(ProjectNode projectNode) {
        // ReinforcementCheckable reads projectNode in its constructor, so it is created only after
        // super has run.
        super(projectNode);
        setSubcheckable(new ReinforcementCheckable());
    }


    /**
     * Retrieves the html content for this node.
     */
    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        String parenthesis = "";
        // The reinforcement count is appended only when positive, for example " (4)".
        if (projectNode.getProject().getReinforcementCount() > 0) {
            parenthesis = " (" + projectNode.getProject().getReinforcementCount() + ")";
        }
        // When a gravity exists, trailing non-breaking spaces reserve room for the overlay that
        // customizePaint draws after the text.
        return "<b><font size=3>" + Resource.getLabel("renforcements") + "</font></b>" + parenthesis + (getWorseCheckPointGravity(subcheckable) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }


    /**
     * Retrieves the icon of this node.
     */
    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // A null gravity gives the plain reinforcements icon; otherwise the matching overlay is
        // layered on it.
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
            return Image.getIcon(new String[]{"reinforcements_icon.png", "error_message_layered_icon.png"});
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
            return Image.getIcon(new String[]{"reinforcements_icon.png", "warning_message_layered_icon.png"});
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
            return Image.getIcon(new String[]{"reinforcements_icon.png", "info_message_layered_icon.png"});
        } else {
            return Image.getIcon(new String[]{"reinforcements_icon.png"});
        }
    }


    /**
     * Customize the paint of this node.
     */
    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // The bold 12-point font is set before measuring, so the width matches what is drawn.
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Non-breaking padding is turned into spaces and trimmed, so only the visible label counts
        // in the width.
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        text = text.replace("\u00A0", " ");
        text = text.trim();
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(subcheckable);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR) {
            // The overlay is drawn 21 pixels past the text width, for example at x = 121 for text
            // 100 pixels wide.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int)size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int)size + 21, -1, null);
        } else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int)size + 21, -1, null);
        }
    }


    /**
     * Called when the node is selected in the tree.
     */
    @Override
    public void doSelectionAction() {
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new ReinforcementPropertyPanel());
        // The current stage is cleared before the refresh, and the tree is left out of the update.
        Project.getProject().setCurrentStage(null);
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }


    /**
     * Returns the content of the context menu which appears when clicking with left or right button on the receiver.
     */
    public JComponent[] getContextualMenuContent(int indexInChildren) {
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("renforcements")),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon(new String[]{"what_is_wrong_icon.png"}), !subcheckable.getCheckPointsToCheck().isEmpty(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    WhatIsWrongDialog.showWhatIsWrongDialog(subcheckable);
                }
            })
        };
    }


    /**
     * Returns the tool set for interactions with graphic view.
     */
    public ToolSet getToolSet() {
        return new ToolSet() {
            public Tool<?>[] getTools(PropertyPanel propertyPanel) {
                return new Tool[]{
                    new CompleteSelectionTool(),
                    new NailCreationTool(),
                    new NailModificationTool(),
                    new AnchorCreationTool(),
                    new AnchorModificationTool(),
                    new StripCreationTool(),
                    new StripModificationTool(),
                    new StrutCreationTool(),
                    new StrutModificationTool()
                };
            }
            public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
                // Indices 1, 3, 5 and 7 fall on the first tool of each creation and modification
                // pair, which splits the list into selection, nails, anchors, strips and struts.
                return new int[]{1, 3, 5, 7};
            }
            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
                return CompleteSelectionTool.class;
            }
        };
    }


    /**
     * Represents the checkable for all the reinforcements.
     */
    static public class ExternalizableReinforcementCheckable implements Checkable {

        /**
         * The reinforcements are read from this project on every call, so results follow its
         * current reinforcement list.
         */
        private final Project project;


        public ExternalizableReinforcementCheckable(Project project) {
            this.project = project;
        }


        @Override
        public String getName() {
            return "";
        }


        @Override
        public boolean isValid() {
            // The non-short-circuit &= calls isValid on each reinforcement even after a failure;
            // an empty list is valid.
            boolean valid = true;
            for (Reinforcement reinforcement : project.getReinforcements()) {
                valid &= reinforcement.isValid();
            }
            return valid;
        }


        @Override
        public Set<CheckPoint> getCheckPointsToCheck() {
            // The LinkedHashSet keeps the order of the reinforcements and drops check points that
            // are equal across reinforcements.
            LinkedHashSet<CheckPoint> checkPoints = new LinkedHashSet<>();
            for (Reinforcement reinforcement : project.getReinforcements()) {
                checkPoints.addAll(reinforcement.getCheckPointsToCheck());
            }
            return checkPoints;
        }

    }


    /**
     * Binds the checkable to the project of this node's project node when the node is constructed.
     */
    class ReinforcementCheckable extends ExternalizableReinforcementCheckable {
        ReinforcementCheckable() {
            super(projectNode.getProject());
        }
    }

}
