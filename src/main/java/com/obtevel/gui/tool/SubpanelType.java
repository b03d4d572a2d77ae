/*
 * Lists the kinds of subpanels as plain constants carrying no data or behaviour.
 */
package com.obtevel.gui.tool;

public enum SubpanelType {
	SAFETY_FACTOR_SET,
	BACKGROUND,
	GROUNDWATER,
	GROUNDWATER_BOTTOM,
	EXTERNAL_GROUNDWATER,
	ENVELOPE,
	AUTOMATIC_CIRCULAR_SURFACE,
	MANUAL_CIRCULAR_SURFACE,
	POLYGONAL_SURFACE,
	LOGARITHMIC_SURFACE,
	RESULTS;
}
