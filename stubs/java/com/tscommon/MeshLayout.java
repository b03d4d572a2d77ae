// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Grille de colonnes et de lignes égales ; chaque composant occupe une zone de cellules
 * (colonne, ligne, nombre de colonnes, nombre de lignes).
 */
public class MeshLayout implements LayoutManager2 {

	/** Zone de la grille : colonne, ligne, largeur et hauteur en cellules. */
	public static class MeshZone {
		final int x, y, width, height;

		public MeshZone(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	private final int columns;
	private final int rows;
	private final Map<Component, MeshZone> zones = new HashMap<Component, MeshZone>();

	public MeshLayout(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof MeshZone) zones.put(comp, (MeshZone) constraints);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		zones.remove(comp);
	}

	private Dimension size(Container parent, boolean preferred) {
		int cellWidth = 0, cellHeight = 0;
		for (Component comp : parent.getComponents()) {
			MeshZone zone = zones.get(comp);
			if (zone == null || !comp.isVisible()) continue;
			Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
			cellWidth = Math.max(cellWidth, (d.width + zone.width - 1) / zone.width);
			cellHeight = Math.max(cellHeight, (d.height + zone.height - 1) / zone.height);
		}
		Insets insets = parent.getInsets();
		return new Dimension(cellWidth * columns + insets.left + insets.right, cellHeight * rows + insets.top + insets.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		double cellWidth = (double) (parent.getWidth() - insets.left - insets.right) / columns;
		double cellHeight = (double) (parent.getHeight() - insets.top - insets.bottom) / rows;
		for (Component comp : parent.getComponents()) {
			MeshZone zone = zones.get(comp);
			if (zone == null) continue;
			int x = insets.left + (int) Math.round(zone.x * cellWidth);
			int y = insets.top + (int) Math.round(zone.y * cellHeight);
			comp.setBounds(x, y, insets.left + (int) Math.round((zone.x + zone.width) * cellWidth) - x,
					insets.top + (int) Math.round((zone.y + zone.height) * cellHeight) - y);
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
