// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/** Panneau dont le fond est une image étirée à sa taille. */
public class PanelImage extends JPanel {
	private final Image image;

	public PanelImage(Image image) {
		this.image = image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
