/*
 * Wraps the renderer a combo box already has and adds a tooltip to each rendered entry: the
 * entry's own text, so long names cut by the list width can still be read.
 */
package com.obtevel.gui.propertypanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboBoxToolTipRenderer<E> implements ListCellRenderer<E>
{
	private final ListCellRenderer<? super E> renderer;

	public ComboBoxToolTipRenderer(ListCellRenderer<? super E> renderer)
	{
		this.renderer = renderer;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus)
	{
		Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (component instanceof JComponent)
		{
			((JComponent) component).setToolTipText(value == null ? null : value.toString());
		}
		return component;
	}
}
