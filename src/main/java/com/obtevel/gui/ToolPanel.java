/*
 * Right-hand part of the main frame's top bar, next to the menu panel. The tool buttons
 * themselves live in the menu panel's own tool area, so this panel only fills the remaining width
 * of the bar with a transparent background.
 */
package com.obtevel.gui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ToolPanel extends JPanel
{
	public ToolPanel()
	{
		super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		setOpaque(false);
	}
}
