/*
 * Adds check boxes to the nodes of a JTree. The ticked paths live in a selection model of their
 * own (not the tree's selection); a click on a node's box, or Space on the selected node,
 * toggles that node and its whole subtree.
 */
package com.obtevel.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CheckTreeManager
{
	private final JTree tree;
	/**
	 * Ticks are kept apart from the tree's own selection. Discontiguous mode lets any set of paths
	 * be ticked at the same time.
	 */
	private final DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
	/**
	 * This is the width of a bare check box, used to tell a click on the box from a click on the
	 * node's label.
	 */
	private final int checkBoxWidth = new JCheckBox().getPreferredSize().width;

	public CheckTreeManager(JTree tree)
	{
		this.tree = tree;
		selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Each change of ticks repaints the tree so that the renderer redraws the boxes.
		selectionModel.addTreeSelectionListener(e -> tree.repaint());
		// The tree's current renderer is wrapped; it still draws the node, and the check box is
		// added to its left.
		tree.setCellRenderer(new CheckRenderer(tree.getCellRenderer()));
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				// A click counts only up to checkBoxWidth pixels from the left edge of the row's
				// bounds. For example, with bounds starting at x = 40 and a box 20 wide, clicks at
				// x = 40 to 60 toggle the node, and clicks further right only select it.
				if (path != null && e.getX() <= tree.getPathBounds(path).x + checkBoxWidth)
				{
					toggle(path);
				}
			}
		});
		tree.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Space toggles the node selected in the tree, which is not necessarily a ticked
				// one.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && tree.getSelectionPath() != null)
				{
					toggle(tree.getSelectionPath());
				}
			}
		});
	}

	public TreeSelectionModel getSelectionModel()
	{
		return selectionModel;
	}

	/**
	 * Ticks or unticks the path and every node below it.
	 */
	private void toggle(TreePath path)
	{
		// The new state comes from the toggled path alone. Every descendant is then forced to the
		// same state, whatever its own state was.
		boolean check = !selectionModel.isPathSelected(path);
		setChecked(path, check);
	}

	private void setChecked(TreePath path, boolean check)
	{
		if (check)
		{
			selectionModel.addSelectionPath(path);
		}
		else
		{
			selectionModel.removeSelectionPath(path);
		}
		// Only TreeNode values have children that can be walked; for any other value only the path
		// itself changes.
		if (path.getLastPathComponent() instanceof TreeNode)
		{
			Enumeration<? extends TreeNode> children = ((TreeNode) path.getLastPathComponent()).children();
			while (children.hasMoreElements())
			{
				// The recursion walks depth-first through every child known to the node, including
				// children of collapsed nodes.
				setChecked(path.pathByAddingChild(children.nextElement()), check);
			}
		}
	}

	/**
	 * Draws a check box before the tree's own renderer.
	 */
	@SuppressWarnings("serial")
	private class CheckRenderer extends JPanel implements TreeCellRenderer
	{
		private final TreeCellRenderer delegate;
		private final JCheckBox checkBox = new JCheckBox();

		CheckRenderer(TreeCellRenderer delegate)
		{
			super(new BorderLayout());
			// A tree with no renderer gets a DefaultTreeCellRenderer as the delegate.
			this.delegate = delegate != null ? delegate : new DefaultTreeCellRenderer();
			setOpaque(false);
			checkBox.setOpaque(false);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// One panel is reused for every row, so the components of the previously rendered row
			// are removed first.
			removeAll();
			TreePath path = tree.getPathForRow(row);
			// If the row has no path, the box is drawn unticked.
			checkBox.setSelected(path != null && selectionModel.isPathSelected(path));
			add(checkBox, BorderLayout.WEST);
			add(delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus), BorderLayout.CENTER);
			return this;
		}
	}
}
