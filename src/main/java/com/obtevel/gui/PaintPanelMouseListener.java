/*
 * Turns mouse events on the paint panel into calls on the menu panel's current tool, covering
 * selection, clicks, drags, wheel turns and the cursor image. Every handler except mouseExited
 * does nothing unless a project is loaded and a tool is set, and the others build GraphicalRules
 * and a ComboPoint from the event. A left press stores initialPoint, and a drag counts only after
 * the pointer moves 5 pixels, which sets dragNDrop. Release then either drops or, if the pointer
 * moved without dragging, runs the click logic. A click over several paintables opens a
 * name-sorted popup that delays the click until an item is picked.
 */
package com.obtevel.gui;

import com.obtevel.business.Paintable;
import com.obtevel.business.Project;
import com.obtevel.gui.tool.Tool.ComboPoint;
import com.obtevel.gui.tool.Tool.SelectionSource;
import com.tscommon.Common;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class PaintPanelMouseListener extends MouseAdapter
{
	final GraphicalPanel.PaintPanel paintPanel;
	/**
	 * Set once a left-button drag has moved at least 5 pixels from initialPoint; mouseReleased
	 * reads it to choose between a drop and a click.
	 */
	private boolean dragNDrop = false;
	/**
	 * Recorded on left press only; while null, left drags are logged and ignored.
	 */
	private ComboPoint initialPoint = null;
	final GraphicalPanel graphicalPanel;
	
	PaintPanelMouseListener(GraphicalPanel.PaintPanel paintPanel, GraphicalPanel graphicalPanel)
	{
		this.paintPanel = paintPanel;
		this.graphicalPanel = graphicalPanel;
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			paintPanel.requestFocusInWindow();
			Dimension dim = paintPanel.getSize();
			// Built per event from the current transform, panel size, current selection and mouse
			// position, since any of these can change between events.
			GraphicalRules rules = GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, dim, paintPanel.selectedPaintable, e.getPoint());
			
			// Pairs the on-screen point with the coordinates from getRealCoordinates, so tools can
			// use either.
			ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));
			
			if(MainFrame.isMainFrameInitialized())
			{
				// Cursor updates are skipped until the main frame reports it is initialized.
				MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(point, paintPanel.selectedPaintable, rules),
						MainFrame.STANDARD_HOT_SPOT_POINT, null));
			}
			
			if(SwingUtilities.isLeftMouseButton(e))
			{
				initialPoint = point;
				// At press, exactly one candidate is selected, while zero or several clear the
				// selection; unlike mouseClicked, no popup is offered here.
				if(MainFrame.getMainFrame().getMenuPanel().getCurrentTool().shouldUpdateSelectionWhenStartingDrag())
				{
					Paintable[] possibilities= MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getSelectablePaintables(point, paintPanel.selectedPaintable, rules);
					if(possibilities.length == 1)
					{
						graphicalPanel.setSelectedPaintable(possibilities[0]);
						MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(possibilities[0], SelectionSource.MOUSE_PRESSED, rules);
						MainFrame.getMainFrame().getMenuPanel().update(false);
					}
					else
					{
						graphicalPanel.setSelectedPaintable(null);
						MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(null, SelectionSource.MOUSE_PRESSED, rules);
						MainFrame.getMainFrame().getMenuPanel().update(false);
					}
				}
			}
			graphicalPanel.repaint();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			paintPanel.requestFocusInWindow();
			
			Dimension dim = paintPanel.getSize();
			GraphicalRules rules = GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, dim, paintPanel.selectedPaintable, e.getPoint());
			
			ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));
			
			// A started drag ends as a drop from the press point to the release point.
			if(dragNDrop)
			{
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDropped(initialPoint, point, paintPanel.selectedPaintable, rules);
			}
			else
			{
				//If the mouse moved slightly without starting a drag, no click is fired, so proceed as if it were clicked.
				if(initialPoint != null && !initialPoint.getComponentPoint().equals(e.getPoint()))
				{
					// Return here skips the cursor update below; mouseClicked repaints on its own.
					mouseClicked(e);
					return;
				}
			}
			
			// Clears drag state so the next press starts fresh.
			initialPoint = null;
			dragNDrop = false;
			
			if(MainFrame.isMainFrameInitialized())
			{
				MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(point, paintPanel.selectedPaintable, rules),
						MainFrame.STANDARD_HOT_SPOT_POINT, null));
			}
			graphicalPanel.repaint();
		}
	}

	@Override
	public synchronized void mouseClicked(MouseEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			paintPanel.requestFocusInWindow();
			Dimension dim = paintPanel.getSize();
			// These rules carry the selection from before this click, since the selection is
			// changed only afterwards.
			GraphicalRules rules = GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, dim, paintPanel.selectedPaintable, e.getPoint());
			// The middle button only clears the selection and never reaches the tool's click
			// actions.
			if(!SwingUtilities.isMiddleMouseButton(e))
			{
				ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));
				
				Paintable[] paintables = MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getSelectablePaintables(point, paintPanel.selectedPaintable, rules);
				// With no candidate the selection is cleared, and control still falls through to
				// mouseClickedImpl, as with one candidate.
				if(paintables.length == 0)
				{
					graphicalPanel.setSelectedPaintable(null);
					MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(null, SelectionSource.MOUSE_CLICKED, rules);
					MainFrame.getMainFrame().getMenuPanel().update(false);
				}
				else if (paintables.length != 1)
				{
					// With two or more candidates the user must pick; the method returns without
					// calling mouseClickedImpl or repainting, and PopupItemActionListener does
					// both once an item is chosen.
					JPopupMenu popup = new JPopupMenu();
					
					Arrays.sort(paintables, new PaintableNameComparator(this));
					
					for (Paintable selectablePaintable : paintables)
					{
						JMenuItem popupMenuItem = new JMenuItem(selectablePaintable.getPrettyString());
						// Each item keeps the event, point and rules of this click, so the chosen
						// paintable is processed at the original click position.
						popupMenuItem.addActionListener(new PopupItemActionListener(this, selectablePaintable, e, point, rules));
						popup.add(popupMenuItem);
					}
					
					popup.show(paintPanel, e.getPoint().x, e.getPoint().y);
					
					return;
				}
				else
				{
					graphicalPanel.setSelectedPaintable(paintables[0]);
					MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(paintables[0], SelectionSource.MOUSE_CLICKED, rules);
					MainFrame.getMainFrame().getMenuPanel().update(false);
				}
				
				// Runs the tool's click action only after the selection for this click has been
				// handled.
				mouseClickedImpl(e, point, rules);
			}
			else
			{
				graphicalPanel.setSelectedPaintable(null);
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(null, SelectionSource.MOUSE_CLICKED, rules);
				MainFrame.getMainFrame().getMenuPanel().update(false);
			}
			graphicalPanel.repaint();
		}
	}
	
	/**
	 * Dispatches by click count and button: one left click goes to processMouseClicked, one right
	 * click to processMouseRightClicked, and a left double click to processMouseDoubleClicked.
	 * Other combinations, such as a right double click or a triple click, do nothing.
	 * PopupItemActionListener also calls it.
	 */
	final void mouseClickedImpl(MouseEvent e, ComboPoint point, GraphicalRules rules)
	{
		if(e.getClickCount() == 1)
		{
			if(SwingUtilities.isLeftMouseButton(e))
			{
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseClicked(point, paintPanel.selectedPaintable, rules);
			}
			else if(SwingUtilities.isRightMouseButton(e))
			{
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseRightClicked(point, paintPanel.selectedPaintable, rules);
			}
		}
		else if(e.getClickCount() == 2)
		{
			if(SwingUtilities.isLeftMouseButton(e))
			{
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDoubleClicked(point, paintPanel.selectedPaintable, rules);
			}
		}
	}

	/**
	 * Moving without a button only refreshes the cursor and repaints; selection is untouched.
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			if(MainFrame.isMainFrameInitialized())
			{
				MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint())), paintPanel.selectedPaintable, GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, paintPanel.getSize(), paintPanel.selectedPaintable, e.getPoint())),
						MainFrame.STANDARD_HOT_SPOT_POINT, null));
			}
			graphicalPanel.repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			Dimension dim = paintPanel.getSize();
			GraphicalRules rules = GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, dim, paintPanel.selectedPaintable, e.getPoint());
			
			ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));
			
			if(MainFrame.isMainFrameInitialized())
			{
				MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(Toolkit.getDefaultToolkit().createCustomCursor(MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(point, paintPanel.selectedPaintable, rules),
						MainFrame.STANDARD_HOT_SPOT_POINT, null));
			}
		
			if(SwingUtilities.isLeftMouseButton(e))
			{
				// initialPoint is null when no left press was recorded, so the drag has no start
				// point.
				if(initialPoint == null)
				{
					Common.getLogger().warn("initialPoint was null !");
					return;
				}
				
				if(!dragNDrop)
				{
					// Example: a press at (10,10) and a drag to (13,13) give about 4.24, which is
					// ignored; a drag to (14,13) gives 5.0 and starts the drag. Once started,
					// later events pass even if the pointer comes back within 5 pixels.
					double distance = initialPoint.getComponentPoint().distance(e.getPoint());
					if(distance < 5)
					{
						return;
					}
				}
				
				// Set before the tool is called so that mouseReleased treats the release as a
				// drop.
				dragNDrop = true;
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDragged(initialPoint, point, paintPanel.selectedPaintable, rules);
			}
			else
			{
				// Dragging with any button other than the left clears the selection, with
				// MOUSE_DRAGGED as the source.
				graphicalPanel.setSelectedPaintable(null);
				MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(null, SelectionSource.MOUSE_DRAGGED, rules);
				MainFrame.getMainFrame().getMenuPanel().update(false);
			}
			graphicalPanel.repaint();
		}
	}
	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if(!Project.getProject().isNull() && MainFrame.getMainFrame().getMenuPanel().getCurrentTool() != null)
		{
			paintPanel.requestFocusInWindow();
	        // The rotation is passed as given: negative when the wheel turns away from the user,
	        // positive toward the user.
	        MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseWheelMoved(new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint())), e.getWheelRotation(), paintPanel.selectedPaintable, GraphicalPanel.constructGraphicalRules(graphicalPanel.currentAffineTransform, paintPanel.getSize(), paintPanel.selectedPaintable, e.getPoint()));
	        graphicalPanel.repaint();
        }
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// Repaints without the project and tool check.
		graphicalPanel.repaint();
	}
}
