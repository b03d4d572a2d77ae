/*
 * Wraps one safety factor set, or none, as an entry of a combo box. The empty entry (null set)
 * shows an empty text; any other entry shows the set's name.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.SafetyFactorSet;

public class SafetyFactorSetItem
{
	private final SafetyFactorSet safetyFactorSet;

	public SafetyFactorSetItem(SafetyFactorSet safetyFactorSet)
	{
		this.safetyFactorSet = safetyFactorSet;
	}

	public SafetyFactorSet getSafetyFactorSet()
	{
		return safetyFactorSet;
	}

	@Override
	public String toString()
	{
		return safetyFactorSet == null ? "" : safetyFactorSet.getName();
	}
}
