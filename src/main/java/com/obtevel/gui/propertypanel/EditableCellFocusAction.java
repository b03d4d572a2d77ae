/*
 * Replaces a table's key action (Tab, Enter and their shift forms) so the selection moves to the
 * next (or previous) editable cell and starts editing it. With a target component, leaving the
 * last (or first) editable cell moves the focus to that component instead of wrapping.
 */
package com.obtevel.gui.propertypanel;

import com.tscommon.XTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class EditableCellFocusAction extends AbstractAction
{
	private final XTable table;
	private final Component exitComponent;
	private final boolean backward;
	private final boolean byRow;

	public EditableCellFocusAction(XTable table, KeyStroke keyStroke)
	{
		this(table, keyStroke, null);
	}

	public EditableCellFocusAction(XTable table, KeyStroke keyStroke, Component exitComponent)
	{
		this.table = table;
		this.exitComponent = exitComponent;
		this.backward = (keyStroke.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0;
		// Enter moves down the column, Tab moves along the row.
		this.byRow = keyStroke.getKeyCode() == java.awt.event.KeyEvent.VK_TAB;
		Object key = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keyStroke);
		if (key == null)
		{
			key = keyStroke.toString();
			table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
		}
		table.getActionMap().put(key, this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int rows = table.getRowCount();
		int columns = table.getColumnCount();
		if (rows == 0 || columns == 0)
		{
			if (exitComponent != null)
			{
				exitComponent.requestFocusInWindow();
			}
			return;
		}
		if (table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
		int row = Math.max(table.getSelectedRow(), 0);
		int column = Math.max(table.getSelectedColumn(), 0);
		int total = rows * columns;
		int index = byRow ? row * columns + column : column * rows + row;
		int step = backward ? -1 : 1;
		for (int i = 1; i <= total; i++)
		{
			int next = index + step * i;
			if ((next < 0 || next >= total) && exitComponent != null)
			{
				exitComponent.requestFocusInWindow();
				return;
			}
			next = ((next % total) + total) % total;
			int r = byRow ? next / columns : next % rows;
			int c = byRow ? next % columns : next / rows;
			if (table.isCellEditable(r, c))
			{
				PropertyPanel.moveToAndEditCell(table, r, c, true);
				return;
			}
		}
	}
}
