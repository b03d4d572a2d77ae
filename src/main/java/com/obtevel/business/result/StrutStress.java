/*
 * The force computed in one strut for a failure surface; a strut has no useful length.
 */
package com.obtevel.business.result;

import com.obtevel.business.soilaction.Strut;

public class StrutStress extends ReinforcementStress<Strut>
{
	public StrutStress(Strut strut, double tr, ITensileProperty iTensileProperty, IPTensileProperty ipTensileProperty)
	{
		super(strut, tr, iTensileProperty, ipTensileProperty);
	}
}
