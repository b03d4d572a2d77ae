/*
 * The force computed in one reinforcement for a failure surface, with how its tensile part was
 * obtained.
 */
package com.obtevel.business.result;

import com.obtevel.business.soilaction.Reinforcement;

/**
 * Holds the reinforcement, its tensile force tr and the two tensile classifications decoded from
 * the ITR and IPTR codes of the result file.
 */
public abstract class ReinforcementStress<R extends Reinforcement>
{
	/**
	 * What limits the tensile force (ITR code).
	 */
	public enum ITensileProperty
	{
		NOTHING,
		STEEL,
		SOIL_NAIL_INTERACTION;
	}

	/**
	 * Where the tensile force was calculated (IPTR code).
	 */
	public enum IPTensileProperty
	{
		NO_CALCULATED_FORCE,
		CALCULATION_ON_PRESCRIBED_EXTERNAL_PART,
		CALCULATION_ON_EXTERNAL_SIDE,
		CALCULATION_ON_INTERNAL_SIDE;
	}

	private final R reinforcement;
	private final double tr;
	private final ITensileProperty iTensileProperty;
	private final IPTensileProperty ipTensileProperty;

	protected ReinforcementStress(R reinforcement, double tr, ITensileProperty iTensileProperty, IPTensileProperty ipTensileProperty)
	{
		if (reinforcement == null)
			throw new IllegalArgumentException("Reinforcement must be not null");
		this.reinforcement = reinforcement;
		this.tr = tr;
		this.iTensileProperty = iTensileProperty;
		this.ipTensileProperty = ipTensileProperty;
	}

	public R getReinforcement()
	{
		return reinforcement;
	}

	public double getTr()
	{
		return tr;
	}

	public ITensileProperty getITensileProperty()
	{
		return iTensileProperty;
	}

	public IPTensileProperty getIPTensileProperty()
	{
		return ipTensileProperty;
	}
}
