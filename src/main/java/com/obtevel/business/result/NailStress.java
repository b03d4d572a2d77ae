/*
 * The forces computed in one nail for a failure surface: useful length, tensile force and shear
 * force tc, with how each was obtained.
 */
package com.obtevel.business.result;

import com.obtevel.business.soilaction.Nail;

public class NailStress extends ReinforcementStress<Nail>
{
	/**
	 * What limits the shear force (ICIS code).
	 */
	public enum IShearProperty
	{
		NOTHING,
		LONG_RIGID_INCLUSION,
		LONG_FLEXIBLE_INCLUSION,
		SHORT_RIGID_INCLUSION,
		SHORT_FLEXIBLE_INCLUSION,
		TR_BY_TWO_CRITERION;
	}

	/**
	 * Where the shear force was calculated (IPCI code).
	 */
	public enum IPShearProperty
	{
		NO_CALCULATED_FORCE,
		CALCULATION_ON_PRESCRIBED_EXTERNAL_PART,
		CALCULATION_ON_EXTERNAL_SIDE,
		CALCULATION_ON_INTERNAL_SIDE,
		LONG_INCLUSION_ON_BOTH_SIDES,
		PRESCRIBED_SHEAR;
	}

	private final double lu;
	private final double tc;
	private final IShearProperty iShearProperty;
	private final IPShearProperty ipShearProperty;

	public NailStress(Nail nail, double lu, double tr, ITensileProperty iTensileProperty, IPTensileProperty ipTensileProperty,
			double tc, IShearProperty iShearProperty, IPShearProperty ipShearProperty)
	{
		super(nail, tr, iTensileProperty, ipTensileProperty);
		this.lu = lu;
		this.tc = tc;
		this.iShearProperty = iShearProperty;
		this.ipShearProperty = ipShearProperty;
	}

	public double getLu()
	{
		return lu;
	}

	public double getTc()
	{
		return tc;
	}

	public IShearProperty getIShearProperty()
	{
		return iShearProperty;
	}

	public IPShearProperty getIPShearProperty()
	{
		return ipShearProperty;
	}
}
