/*
 * Tree node for one Stage of the project, placed under the ProjectNode and holding one
 * SituationNode per situation of the stage. Label, icon and painted badge follow the stage's worst
 * check-point gravity. Selecting the node opens the stage's property panel and makes the stage
 * current; the tool set offers the groundwater drawing tools that the stage's hydraulic
 * conditions call for.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.WhatIsWrongDialog;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.AddNewSituationPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.propertypanel.StagePropertyPanel;
import com.obtevel.gui.tool.ExternalGroundwaterDrawingTool;
import com.obtevel.gui.tool.GroundwaterBottomDrawingTool;
import com.obtevel.gui.tool.GroundwaterDrawingTool;
import com.obtevel.gui.tool.InertSelectionTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.obtevel.gui.undo.SituationsDeletionEdit;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A node to represent a stage.
 */
public class StageNode extends ObtevelNode
{

    /**
     * The parent node.
     */
    private final ProjectNode projectNode;

    /**
     * The underlying stage.
     */
    private final Stage stage;

    /**
     * Both references are kept as given and nothing is computed here, so every later call reads
     * the stage's current state rather than a snapshot taken at construction.
     */
    public StageNode(ProjectNode projectNode, Stage stage)
    {
        this.projectNode = projectNode;
        this.stage = stage;
    }

    public ProjectNode getProjectNode()
    {
        return projectNode;
    }

    public Stage getStage()
    {
        return stage;
    }

    /**
     * Position of the stage among the project's stages, used to pick the cyclic stage icon.
     */
    private int getStageIndex()
    {
        // The project's stages are scanned on every call and compared by identity, so two
        // equal-looking stages still get their own positions.
        Stage[] stages = projectNode.getProject().getStages();
        for (int i = 0; i < stages.length; i++)
        {
            if (stages[i] == stage)
            {
                return i;
            }
        }
        // A stage not found among the project's stages falls back to position 0 and so gets the
        // same icon as the first stage.
        return 0;
    }

    private String getStageIconName()
    {
        // The position is passed along with four icon names; the icon therefore depends on where
        // the stage sits in the project, not on its name or content.
        return Image.getCyclicImageName(getStageIndex(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png");
    }

    /**
     * Children are built anew on each call, one SituationNode per situation, in the stage's order.
     */
    @Override
    public TreeNode getChildAt(int childIndex)
    {
        // The returned node is new each time, so the tree cannot find it again by reference;
        // getIndex compares the wrapped situation instead.
        return new SituationNode(this, stage.getSituation(childIndex));
    }

    @Override
    public int getChildCount()
    {
        // The count is read live from the stage, which keeps it in step with getChildAt,
        // children() and isLeaf after situations are added or removed.
        return stage.getSituationCount();
    }

    @Override
    public TreeNode getParent()
    {
        // The parent is the node given at construction; it is not looked up in the project.
        return projectNode;
    }

    /**
     * Situation nodes are matched by the identity of their situation, since nodes are rebuilt.
     */
    @Override
    public int getIndex(TreeNode node)
    {
        // Nodes of any other type, and situation nodes whose situation belongs to another stage,
        // fall through to -1, which the TreeNode contract uses for "not a child".
        if (node instanceof SituationNode)
        {
            Situation[] situations = stage.getSituations();
            for (int i = 0; i < situations.length; i++)
            {
                if (((SituationNode) node).getSituation() == situations[i])
                {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean getAllowsChildren()
    {
        // Children are always allowed, even when the stage has no situations, so an empty stage
        // can still receive new situations; emptiness is reported by isLeaf instead.
        return true;
    }

    @Override
    public boolean isLeaf()
    {
        return stage.getSituationCount() == 0;
    }

    @Override
    public Enumeration children()
    {
        // The list is a snapshot in the stage's order, built from the same kind of fresh nodes
        // that getChildAt returns.
        SmartList<TreeNode> situationNodes = new SmartList<TreeNode>();
        for (Situation situation : stage.getSituations())
        {
            situationNodes.add(new SituationNode(this, situation));
        }
        return Collections.enumeration(situationNodes);
    }

    /**
     * Bold label with the quoted stage name, padded when a gravity badge is to be painted after it.
     */
    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
        // The six non-breaking spaces leave room for the badge that customizePaint draws after the
        // text; both methods test the same gravity, so they must be changed together.
        return "<b><font size=3>" + Resource.getLabel("phase") + " \"" + stage.getName() + "\"</font></b>"
                + (getWorseCheckPointGravity(stage) != null ? "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" : "");
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
        // The gravity is one value tested in turn against ERROR, WARNING and INFO, so at most one
        // overlay is layered on the stage icon; null or any other value gives the plain stage
        // icon.
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(stage);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR)
        {
            return Image.getIcon(new String[]{getStageIconName(), "error_message_layered_icon.png"});
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING)
        {
            return Image.getIcon(new String[]{getStageIconName(), "warning_message_layered_icon.png"});
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO)
        {
            return Image.getIcon(new String[]{getStageIconName(), "info_message_layered_icon.png"});
        }
        return Image.getIcon(new String[]{getStageIconName()});
    }

    /**
     * Draws the gravity badge 21 pixels past the measured width of the label text.
     */
    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
        // The font is set before the width is measured below, since that width depends on the font
        // and places the badge.
        g2d.setFont(g2d.getFont().deriveFont(Font.BOLD, 12f));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The label is rebuilt with the same arguments as getText, so the measured text is the one
        // shown in the tree.
        String text = Tools.convertToPretty(getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
        // String.trim only strips characters up to a plain space and leaves U+00A0 in place;
        // turning non-breaking spaces into plain ones lets trim drop the padding, so only the
        // visible name is measured.
        text = text.replace("\u00A0", " ").trim();
        // The width is a double; it is truncated to an int when the badge position is computed
        // below.
        double size = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        Checkable.CheckPointGravity worseCheckPointGravity = getWorseCheckPointGravity(stage);
        if (worseCheckPointGravity == Checkable.CheckPointGravity.ERROR)
        {
            // The badge's x is the measured width plus 21, for example a text 80 pixels wide puts
            // the badge at x = 101; y = -1 raises it by one pixel.
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int) size + 21, -1, null);
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.WARNING)
        {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int) size + 21, -1, null);
        }
        else if (worseCheckPointGravity == Checkable.CheckPointGravity.INFO)
        {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int) size + 21, -1, null);
        }
    }

    @Override
    public String getTooltip()
    {
        // The tooltip is built from the stage's check points on every call, so it follows the
        // stage's current state.
        return compileAllCheckPointsToCheckAsString(stage);
    }

    /**
     * Opens the stage's property panel and makes the stage current, then refreshes all but the tree.
     */
    @Override
    public void doSelectionAction()
    {
        // Wait mode is switched on before the property panel is built and switched off only after
        // the refresh, so the cursor shows the whole selection as busy.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new StagePropertyPanel(stage));
        // The stage becomes current after its panel is set and before the refresh, so the views
        // that updateAll redraws already see the new current stage.
        Project.getProject().setCurrentStage(stage);
        // The tree is left out of this refresh.
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren)
    {
        // The flag starts false for a stage with no situations, so "calculate all" is disabled
        // when there is nothing to calculate.
        boolean situationsValidForCalculation = stage.getSituationCount() > 0;
        // The first invalid situation clears the flag and stops the loop; for example, with three
        // situations of which the second is invalid, the third is never checked.
        for (Situation situation : stage.getSituations())
        {
            if (!situation.isValidForCalculation())
            {
                situationsValidForCalculation = false;
                break;
            }
        }
        // The "what is wrong" item is enabled only when the stage has check points to show,
        // "calculate all" only when the flag above is set, "add" always, and "delete situations"
        // only when there is at least one situation.
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("phase") + " \"" + stage.getName() + "\""),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("qu_est_ce_qui_ne_va_pas"), Image.getIcon(new String[]{"what_is_wrong_icon.png"}), !stage.getCheckPointsToCheck().isEmpty(), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    WhatIsWrongDialog.showWhatIsWrongDialog(stage);
                }
            }),
            new ContextualMenuItem(Resource.getLabel("calcule_toutes_situations"), Image.getIcon(new String[]{"calculate_all_stages_icon.png"}), situationsValidForCalculation, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MenuPanel.calculateAllSituationsAction(stage);
                }
            }),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_situation"), Image.getIcon(new String[]{"situation_icon.png", "create_layered_icon.png"}), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The add-situation panel offers the direct and the wizard ways of adding.
                    Project.getProject().setCurrentStage(stage);
                    // This node is handed to the panel, and the stage is made current just before,
                    // so the panel works on this stage.
                    MainFrame.getMainFrame().setPropertyPanel(new AddNewSituationPropertyPanel(StageNode.this));
                    MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
                }
            }),
            new ContextualMenuItem(Resource.getLabel("supprimer_situations"), Image.getIcon(new String[]{"delete_cross_icon.png"}), stage.getSituationCount() > 0, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // do_() carries out the deletion of all of the stage's situations at once; the
                    // edit it returns is what goes to the undo manager, so a single undo restores
                    // them all.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new SituationsDeletionEdit(stage.getSituations(), stage).do_());
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("situation_supprimee"));
                    // The refresh includes the tree here, because the stage's children have
                    // changed.
                    MainFrame.getMainFrame().updateAll();
                }
            })
        };
    }

    /**
     * The tools follow the stage's hydraulic conditions, read each time they are asked: with a
     * groundwater, its drawing tool, plus the bottom tool when a bottom is defined; the external
     * groundwater tool when that groundwater is defined by hand. Otherwise only inert selection.
     */
    @Override
    public ToolSet getToolSet()
    {
        // A new tool set is made on each call, and its methods read the stage every time they run,
        // so a change of hydraulic conditions shows up without rebuilding the node.
        return new ToolSet()
        {
            public Tool<?>[] getTools(PropertyPanel propertyPanel)
            {
                SmartList<Tool<?>> tools = new SmartList<Tool<?>>();
                // Tools are added in a fixed order: groundwater, then bottom, then external
                // groundwater. For example, a groundwater stage with a bottom and a manually
                // defined external groundwater gets those three tools in that order.
                if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GROUNDWATER)
                {
                    tools.add(new GroundwaterDrawingTool());
                    if (stage.isGroundwaterBottomDefined())
                    {
                        tools.add(new GroundwaterBottomDrawingTool());
                    }
                }
                if (stage.isExternalGroundwaterManuallyDefined())
                {
                    tools.add(new ExternalGroundwaterDrawingTool());
                }
                // Inert selection is added only when no other tool applies, so the returned array
                // is never empty.
                if (tools.isEmpty())
                {
                    tools.add(new InertSelectionTool());
                }
                return tools.toArray(new Tool<?>[tools.size()]);
            }

            public int[] getSeparatorIndices(PropertyPanel propertyPanel)
            {
                // An empty array means no separators are placed between the tools.
                return new int[]{};
            }

            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel)
            {
                // The default follows the same tests and order as getTools, so the default tool is
                // always the class of the first tool in that list.
                if (stage.getHydraulicConditionType() == Stage.HydraulicConditionType.GROUNDWATER)
                {
                    return GroundwaterDrawingTool.class;
                }
                if (stage.isExternalGroundwaterManuallyDefined())
                {
                    return ExternalGroundwaterDrawingTool.class;
                }
                return InertSelectionTool.class;
            }
        };
    }
}
