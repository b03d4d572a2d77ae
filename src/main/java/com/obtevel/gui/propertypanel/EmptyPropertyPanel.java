/*
 * Property panel shown when nothing is selected: no content, nothing to check.
 */
package com.obtevel.gui.propertypanel;

@SuppressWarnings("serial")
public class EmptyPropertyPanel extends PropertyPanel
{
	@Override
	public void update()
	{
	}

	@Override
	public boolean isCorrect()
	{
		return true;
	}
}
