/*
 * Handles a pick from the popup that lists overlapping paintables. It selects the chosen
 * paintable, tells the current tool, refreshes the menu panel, then runs the click action that the
 * popup held back, and repaints.
 */
package com.obtevel.gui;

import com.obtevel.business.Paintable;
import com.obtevel.gui.tool.Tool.ComboPoint;
import com.obtevel.gui.tool.Tool.SelectionSource;
import com.tscommon.event.ActionListenerWithArguments;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

class PopupItemActionListener extends ActionListenerWithArguments
{
	final PaintPanelMouseListener listener;
	
	PopupItemActionListener(PaintPanelMouseListener listener, Object... x0)
	{
		super(x0);
		this.listener = listener;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Arguments are read in the order mouseClicked supplies them: paintable, original mouse
		// event, ComboPoint, rules.
		listener.graphicalPanel.setSelectedPaintable((Paintable)getArgument(0));
		MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection((Paintable)getArgument(0), SelectionSource.MOUSE_CLICKED, (GraphicalRules)getArgument(3));
		MainFrame.getMainFrame().getMenuPanel().update(false);
		listener.mouseClickedImpl((MouseEvent)getArgument(1), (ComboPoint)getArgument(2), (GraphicalRules)getArgument(3));
		listener.graphicalPanel.repaint();
	}
}
