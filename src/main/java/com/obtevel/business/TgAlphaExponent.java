/*
 * Two exportable exponent values whose toString gives the digit "1" or "2" for display.
 */
package com.obtevel.business;

import com.tscommon.xml2.XMLEnumExportable;

public enum TgAlphaExponent implements XMLEnumExportable<TgAlphaExponent> {
	EXPONENT_1 {
		@Override
		public String toString() {
			return "1";
		}
	},

	EXPONENT_2 {
		@Override
		public String toString() {
			return "2";
		}
	};
}
