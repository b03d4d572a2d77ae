/*
 * Action of a help button: opens a dialog showing a help figure (and/or a help text) whose title
 * is a resource label. The dialog is modal or not as asked and sized to the figure.
 */
package com.obtevel.gui.propertypanel;

import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class HelpButtonAction implements ActionListener
{
	private final Frame owner;
	private final String titleKey;
	private final boolean modal;
	private final BufferedImage image;

	public HelpButtonAction(Frame owner, String titleKey, boolean modal, BufferedImage image)
	{
		this.owner = owner;
		this.titleKey = titleKey;
		this.modal = modal;
		this.image = image;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JDialog dialog = new JDialog(owner, Resource.getLabel(titleKey), modal);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(image))), BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
