/*
 * Last child of the ProjectNode, a leaf standing for "add a new stage". Selecting it opens the
 * add-stage property panel with no current stage; its context menu offers the same direct addition
 * as the project node.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.propertypanel.AddNewStagePropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.tool.InertSelectionTool;
import com.obtevel.gui.tool.Tool;
import com.obtevel.gui.tool.ToolSet;
import com.obtevel.gui.undo.StageAdditionEdit;
import com.obtevel.gui.wizard.StageAdditionWizard;
import com.tscommon.EmptyEnumeration;
import com.tscommon.Resource;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A node to add a new stage.
 */
public class AddNewStageNode extends ObtevelNode
{

    /**
     * Returned by getParent, and read for the project's stage count each time the icon is built.
     */
    private final ProjectNode projectNode;

    public AddNewStageNode(ProjectNode projectNode)
    {
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode()
    {
        return projectNode;
    }

    /**
     * Icon of the stage that would be created next, with the creation overlay.
     */
    private String[] getIconNames()
    {
        // The stage count is read on every call, so the icon changes as stages are added or
        // removed; the creation overlay is always the second name.
        return new String[]{
            Image.getCyclicImageName(projectNode.getProject().getStageCount(), "stage1_icon.png", "stage2_icon.png", "stage3_icon.png", "stage4_icon.png"),
            "create_layered_icon.png"
        };
    }

    /**
     * This node never has children: no child at any index, a count of zero, and -1 for any node
     * asked about, matching isLeaf and getAllowsChildren.
     */
    @Override
    public TreeNode getChildAt(int childIndex)
    {
        return null;
    }

    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public TreeNode getParent()
    {
        return projectNode;
    }

    @Override
    public int getIndex(TreeNode node)
    {
        return -1;
    }

    @Override
    public boolean getAllowsChildren()
    {
        return false;
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public Enumeration children()
    {
        return new EmptyEnumeration();
    }

    @Override
    public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
        // The label is wrapped in italic, smaller-font markup. The same label key titles the
        // context menu and its single item.
        return "<i><font size=3>" + Resource.getLabel("ajouter_nouvelle_phase") + "</font></i>";
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
        return Image.getIcon(getIconNames());
    }

    /**
     * Nothing is checked here, so there is no badge to paint.
     */
    @Override
    public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren)
    {
    }

    @Override
    public String getTooltip()
    {
        return null;
    }

    @Override
    public void doSelectionAction()
    {
        // The wait cursor is switched on before the property panel is swapped and the views are
        // refreshed, and switched off only after the refresh.
        MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
        MainFrame.getMainFrame().setPropertyPanel(new AddNewStagePropertyPanel());
        // The current stage is cleared after the add-stage panel is installed, so no stage is
        // current while a new one is being set up.
        Project.getProject().setCurrentStage(null);
        // Everything except the tree is refreshed, so the tree and this node's selection are left
        // as they are.
        MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.ALL_WITHOUT_TREE);
        MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    }

    @Override
    public JComponent[] getContextualMenuContent(int indexInChildren)
    {
        return new JComponent[]{
            new ContextualTitleLabel(Resource.getLabel("ajouter_nouvelle_phase")),
            new JPopupMenu.Separator(),
            new ContextualMenuItem(Resource.getLabel("ajouter_nouvelle_phase"), Image.getIcon(getIconNames()), new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The wizard runs in SILENTLY_ADD_NEW mode. If it is not validated, nothing
                    // below runs and the project is left unchanged.
                    StageAdditionWizard wizard = new StageAdditionWizard(StageAdditionWizard.Mode.SILENTLY_ADD_NEW);
                    if (wizard.isValidated())
                    {
                        Stage newStage = wizard.getStage();
                        // do_() applies the addition at the wizard's future index, and the edit it
                        // returns is registered so the addition can be undone.
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StageAdditionEdit(newStage, wizard.getFutureIndex()).do_());
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("phase_creee"));
                        // The refresh runs before the new stage is selected, so the staging panel
                        // selects a stage it already shows.
                        MainFrame.getMainFrame().updateAll();
                        MainFrame.getMainFrame().getStagingPanel().setSelectedStage(newStage);
                    }
                }
            })
        };
    }

    @Override
    public ToolSet getToolSet()
    {
        // Offers a single inert selection tool with no separators, and makes it the default on
        // entry, whatever the property panel.
        return new ToolSet()
        {
            public Tool<?>[] getTools(PropertyPanel propertyPanel)
            {
                return new Tool<?>[]{new InertSelectionTool()};
            }

            public int[] getSeparatorIndices(PropertyPanel propertyPanel)
            {
                return new int[]{};
            }

            public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel)
            {
                return InertSelectionTool.class;
            }
        };
    }
}
