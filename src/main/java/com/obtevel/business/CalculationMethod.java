/*
 * The four slope-stability calculation methods, with the integer code used in exchange files and
 * a localized label.
 */
package com.obtevel.business;

import com.tscommon.CodeableEnum;
import com.tscommon.Resource;
import com.tscommon.Tools;
import com.tscommon.xml2.XMLEnumExportable;

/**
 * Codes run from 1 to 4 in declaration order, so that getCode() equals ordinal() + 1, the value
 * TA2Encoder writes and the METH value read back from result files.
 */
public enum CalculationMethod implements XMLEnumExportable<CalculationMethod>, CodeableEnum
{
	FELLENIUS("fellenius"),
	BISHOP("bishop"),
	PERTURBATIONS("perturbations"),
	YIELD_DESIGN("calcul_a_la_rupture");

	private final String labelKey;

	private CalculationMethod(String labelKey)
	{
		this.labelKey = labelKey;
	}

	public int getCode()
	{
		return ordinal() + 1;
	}

	/**
	 * The method for a code read from an imported file; an unknown code gives BISHOP, the
	 * project default.
	 */
	public static CalculationMethod getCalculationMethodFromPRJ(int code)
	{
		return (CalculationMethod) Tools.findEnumValueWithCode(CalculationMethod.class, code, BISHOP);
	}

	@Override
	public String toString()
	{
		return Resource.getLabel(labelKey);
	}
}
