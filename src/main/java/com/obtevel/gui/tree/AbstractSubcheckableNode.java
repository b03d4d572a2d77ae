/*
 * Base for the leaf section nodes under the project node (geometry, soil layers, loads,
 * reinforcements). Each holds its project node as tree parent and a checkable that gathers the
 * check points of its section; the tooltip lists those check points.
 */
package com.obtevel.gui.tree;

import com.obtevel.business.Checkable;
import com.tscommon.EmptyEnumeration;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public abstract class AbstractSubcheckableNode<C extends Checkable> extends ObtevelNode
{

    /**
     * The parent node, whose project the section reflects.
     */
    protected final ProjectNode projectNode;

    /**
     * Gathers the check points of the section; set by the subclass once its constructor has run.
     */
    protected C subcheckable;

    protected AbstractSubcheckableNode(ProjectNode projectNode)
    {
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode()
    {
        return projectNode;
    }

    public C getSubcheckable()
    {
        return subcheckable;
    }

    protected void setSubcheckable(C subcheckable)
    {
        this.subcheckable = subcheckable;
    }

    /**
     * Section nodes are leaves.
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

    /**
     * Lists the section's check points, or null when there are none.
     */
    @Override
    public String getTooltip()
    {
        return subcheckable == null ? null : compileAllCheckPointsToCheckAsString(subcheckable);
    }
}
