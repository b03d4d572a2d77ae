/*
 * Makes Tab (or Shift-Tab) in a text area move the focus to the next (or previous) component
 * instead of inserting a tab character.
 */
package com.obtevel.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class TabToBypassTextAreaAction extends AbstractAction
{
	private final JTextArea textArea;
	private final boolean backward;

	public TabToBypassTextAreaAction(JTextArea textArea, KeyStroke keyStroke)
	{
		this.textArea = textArea;
		this.backward = (keyStroke.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0;
		Object key = "bypass " + keyStroke;
		textArea.getInputMap().put(keyStroke, key);
		textArea.getActionMap().put(key, this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (backward)
		{
			textArea.transferFocusBackward();
		}
		else
		{
			textArea.transferFocus();
		}
	}
}
