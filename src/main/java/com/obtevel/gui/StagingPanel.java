/*
 * Upper right panel of the main frame: the project tree. Tree nodes build their children anew on
 * every request, so update() takes one snapshot of the whole tree and the Swing model serves that
 * snapshot; nodes can then be found again by identity for selection. Selecting a node runs its
 * selection action unless the selection is made silently. Each row is drawn from the node's own
 * text, icon and extra painting, shows the node's tooltip, and a right click opens the node's
 * context menu.
 */
package com.obtevel.gui;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.tree.GeometryNode;
import com.obtevel.gui.tree.LoadNode;
import com.obtevel.gui.tree.ObtevelNode;
import com.obtevel.gui.tree.ProjectNode;
import com.obtevel.gui.tree.ReinforcementNode;
import com.obtevel.gui.tree.SituationNode;
import com.obtevel.gui.tree.SoilLayerNode;
import com.obtevel.gui.tree.StageNode;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class StagingPanel extends JPanel
{
	/** Children of every node of the current snapshot, keyed by node identity. */
	private final Map<ObtevelNode, List<ObtevelNode>> children;

	/** All nodes of the current snapshot, depth first. */
	private final List<ObtevelNode> nodes;

	private final SnapshotTreeModel model;

	private final JTree tree;

	/** True while a selection is made without running the node's selection action. */
	private boolean silentSelection;

	/** Row under the mouse, -1 when none. */
	private int mouseRow;

	public StagingPanel()
	{
		super(new BorderLayout());
		children = new IdentityHashMap<ObtevelNode, List<ObtevelNode>>();
		nodes = new ArrayList<ObtevelNode>();
		model = new SnapshotTreeModel();
		silentSelection = false;
		mouseRow = -1;

		tree = new JTree(model)
		{
			@Override
			public String getToolTipText(MouseEvent e)
			{
				TreePath path = getPathForLocation(e.getX(), e.getY());
				return path == null ? null : ((ObtevelNode)path.getLastPathComponent()).getTooltip();
			}
		};
		tree.setRootVisible(true);
		tree.setShowsRootHandles(false);
		tree.setCellRenderer(new NodeRenderer());
		ToolTipManager.sharedInstance().registerComponent(tree);

		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				ObtevelNode node = getSelectedNode();
				if(node != null && !silentSelection)
				{
					node.doSelectionAction();
				}
			}
		});

		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				int row = tree.getRowForLocation(e.getX(), e.getY());
				if(row != mouseRow)
				{
					mouseRow = row;
					tree.repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				mouseRow = -1;
				tree.repaint();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				showContextualMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showContextualMenu(e);
			}
		};
		tree.addMouseListener(mouseAdapter);
		tree.addMouseMotionListener(mouseAdapter);

		add(new JScrollPane(tree), BorderLayout.CENTER);
		update();
	}

	/**
	 * Takes a new snapshot of the current project's tree, expands it fully and selects again,
	 * silently, the node found at the same place as the previously selected one, if any.
	 */
	public void update()
	{
		TreePath oldPath = tree.getSelectionPath();
		int[] indices = null;
		if(oldPath != null)
		{
			indices = new int[oldPath.getPathCount() - 1];
			for(int i = 1; i < oldPath.getPathCount(); i++)
			{
				indices[i - 1] = model.getIndexOfChild(oldPath.getPathComponent(i - 1), oldPath.getPathComponent(i));
			}
		}

		children.clear();
		nodes.clear();
		ProjectNode root = Project.getProject().isNull() ? null : new ProjectNode(Project.getProject());
		if(root != null)
		{
			takeSnapshot(root);
		}
		silentSelection = true;
		try
		{
			model.setRoot(root);
			for(int row = 0; row < tree.getRowCount(); row++)
			{
				tree.expandRow(row);
			}
			if(root != null && indices != null)
			{
				ObtevelNode node = root;
				for(int index : indices)
				{
					List<ObtevelNode> list = children.get(node);
					if(index < 0 || index >= list.size())
					{
						break;
					}
					node = list.get(index);
				}
				tree.setSelectionPath(getPath(node));
			}
		}
		finally
		{
			silentSelection = false;
		}
	}

	/** Returns the selected node, or null when nothing is selected. */
	public ObtevelNode getSelectedNode()
	{
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (ObtevelNode)path.getLastPathComponent();
	}

	public void setProjectNodeSelected()
	{
		select((ObtevelNode)model.getRoot(), false);
	}

	public void setGeometryNodeSelected()
	{
		select(find(node -> node instanceof GeometryNode), false);
	}

	public void setSoilLayerNodeSelected()
	{
		select(find(node -> node instanceof SoilLayerNode), false);
	}

	public void setLoadNodeSelected()
	{
		setLoadNodeSelected(false);
	}

	/**
	 * @param silently true to select the node without running its selection action (the caller
	 *                 sets its own property panel)
	 */
	public void setLoadNodeSelected(boolean silently)
	{
		select(find(node -> node instanceof LoadNode), silently);
	}

	public void setReinforcementNodeSelected()
	{
		setReinforcementNodeSelected(false);
	}

	public void setReinforcementNodeSelected(boolean silently)
	{
		select(find(node -> node instanceof ReinforcementNode), silently);
	}

	public void setSelectedStage(final Stage stage)
	{
		select(find(node -> node instanceof StageNode && ((StageNode)node).getStage() == stage), false);
	}

	public void setSelectedSituation(Situation situation)
	{
		setSelectedSituation(situation, false);
	}

	public void setSelectedSituation(final Situation situation, boolean silently)
	{
		select(find(node -> node instanceof SituationNode && ((SituationNode)node).getSituation() == situation), silently);
	}

	/** Records the children of the node and, recursively, of all its descendants. */
	private void takeSnapshot(ObtevelNode node)
	{
		List<ObtevelNode> list = new ArrayList<ObtevelNode>();
		children.put(node, list);
		nodes.add(node);
		if(node.getAllowsChildren())
		{
			for(int i = 0; i < node.getChildCount(); i++)
			{
				ObtevelNode child = (ObtevelNode)node.getChildAt(i);
				list.add(child);
				takeSnapshot(child);
			}
		}
	}

	/** First node of the snapshot, depth first, accepted by the selector; null if none. */
	private ObtevelNode find(Predicate<ObtevelNode> selector)
	{
		for(ObtevelNode node : nodes)
		{
			if(selector.test(node))
			{
				return node;
			}
		}
		return null;
	}

	/** Path from the root to the node, through the snapshot's parents. */
	private TreePath getPath(ObtevelNode node)
	{
		List<ObtevelNode> path = new ArrayList<ObtevelNode>();
		for(ObtevelNode current = node; current != null; current = parentOf(current))
		{
			path.add(0, current);
		}
		return new TreePath(path.toArray());
	}

	private ObtevelNode parentOf(ObtevelNode node)
	{
		for(Map.Entry<ObtevelNode, List<ObtevelNode>> entry : children.entrySet())
		{
			for(ObtevelNode child : entry.getValue())
			{
				if(child == node)
				{
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/** Selects the node (nothing happens for null), running its action unless silently. */
	private void select(ObtevelNode node, boolean silently)
	{
		if(node == null)
		{
			return;
		}
		TreePath path = getPath(node);
		boolean oldSilentSelection = silentSelection;
		silentSelection = silently;
		try
		{
			if(path.equals(tree.getSelectionPath()))
			{
				// The listener is not called again for the same path.
				tree.clearSelection();
			}
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
		finally
		{
			silentSelection = oldSilentSelection;
		}
	}

	/** Shows the context menu of the node under a popup trigger, after selecting it. */
	private void showContextualMenu(MouseEvent e)
	{
		if(!e.isPopupTrigger())
		{
			return;
		}
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if(path == null)
		{
			return;
		}
		ObtevelNode node = (ObtevelNode)path.getLastPathComponent();
		if(!path.equals(tree.getSelectionPath()))
		{
			tree.setSelectionPath(path);
		}
		JComponent[] content = node.getContextualMenuContent(node.getObtevelNodeIndexInChildren());
		if(content == null || content.length == 0)
		{
			return;
		}
		JPopupMenu popupMenu = new JPopupMenu();
		for(JComponent component : content)
		{
			popupMenu.add(component);
		}
		popupMenu.show(tree, e.getX(), e.getY());
	}

	/**
	 * Swing model over the snapshot.
	 */
	private class SnapshotTreeModel extends DefaultTreeModel
	{
		SnapshotTreeModel()
		{
			super(null);
		}

		@Override
		public Object getChild(Object parent, int index)
		{
			return children.get(parent).get(index);
		}

		@Override
		public int getChildCount(Object parent)
		{
			List<ObtevelNode> list = children.get(parent);
			return list == null ? 0 : list.size();
		}

		@Override
		public int getIndexOfChild(Object parent, Object child)
		{
			List<ObtevelNode> list = children.get(parent);
			return list == null ? -1 : list.indexOf(child);
		}

		@Override
		public boolean isLeaf(Object node)
		{
			return getChildCount(node) == 0;
		}
	}

	/**
	 * Draws a row from the node's own text, icon and extra painting.
	 */
	private class NodeRenderer extends DefaultTreeCellRenderer
	{
		private ObtevelNode node;

		private boolean mouseOnNode;

		private boolean selected;

		private boolean expanded;

		private boolean hasFocus;

		private int indexInChildren;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			this.node = (ObtevelNode)value;
			this.mouseOnNode = row == mouseRow;
			this.selected = selected;
			this.expanded = expanded;
			this.hasFocus = hasFocus;
			this.indexInChildren = node.getObtevelNodeIndexInChildren();
			setText("<html>" + node.getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren) + "</html>");
			setIcon(node.getIcon(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
			return this;
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if(node != null)
			{
				Graphics2D g2d = (Graphics2D)g.create();
				node.customizePaint(g2d, mouseOnNode, selected, expanded, hasFocus, indexInChildren);
				g2d.dispose();
			}
		}
	}
}
