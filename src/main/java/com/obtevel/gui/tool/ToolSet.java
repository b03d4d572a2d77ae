/*
 * The tools that a tree node offers in the tool panel, asked with the current property panel:
 * the tools in order, the indices where separators go, and the class of the tool selected when
 * the node is entered.
 */
package com.obtevel.gui.tool;

import com.obtevel.gui.propertypanel.PropertyPanel;

public interface ToolSet {

	public Tool<?>[] getTools(PropertyPanel propertyPanel);

	public int[] getSeparatorIndices(PropertyPanel propertyPanel);

	public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel);
}
