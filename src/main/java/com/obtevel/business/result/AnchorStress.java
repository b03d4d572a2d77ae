/*
 * The force computed in one anchor for a failure surface, with its useful length lu.
 */
package com.obtevel.business.result;

import com.obtevel.business.soilaction.Anchor;

public class AnchorStress extends ReinforcementStress<Anchor>
{
	private final double lu;

	public AnchorStress(Anchor anchor, double lu, double tr, ITensileProperty iTensileProperty, IPTensileProperty ipTensileProperty)
	{
		super(anchor, tr, iTensileProperty, ipTensileProperty);
		this.lu = lu;
	}

	public double getLu()
	{
		return lu;
	}
}
