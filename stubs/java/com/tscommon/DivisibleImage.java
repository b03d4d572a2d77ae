// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.image.BufferedImage;

/** Image à imprimer, gardée sous forme de BufferedImage. */
public class DivisibleImage {
	private final BufferedImage image;

	public DivisibleImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}
}
