/*
 * Lets the user choose a colour in a modal chooser dialog. showColorChooser starts from the given
 * colour and returns the chosen one, or null when the dialog is cancelled or closed.
 */
package com.obtevel.gui.wizard;

import com.tscommon.Resource;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

public final class ColorWizard
{
	private ColorWizard()
	{
	}

	public static Color showColorChooser(Component parent, Color initialColor)
	{
		return JColorChooser.showDialog(parent, Resource.getLabel("changer_couleur_couche_sol"), initialColor == null ? Color.WHITE : initialColor);
	}
}
