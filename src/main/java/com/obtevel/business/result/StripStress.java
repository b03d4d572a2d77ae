/*
 * The force computed in one strip for a failure surface, with its useful length lu.
 */
package com.obtevel.business.result;

import com.obtevel.business.soilaction.Strip;

public class StripStress extends ReinforcementStress<Strip>
{
	private final double lu;

	public StripStress(Strip strip, double lu, double tr, ITensileProperty iTensileProperty, IPTensileProperty ipTensileProperty)
	{
		super(strip, tr, iTensileProperty, ipTensileProperty);
		this.lu = lu;
	}

	public double getLu()
	{
		return lu;
	}
}
