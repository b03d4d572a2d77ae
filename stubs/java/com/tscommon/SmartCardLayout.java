// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/** CardLayout qui sait si une carte d'un nom donné existe déjà. */
public class SmartCardLayout extends CardLayout {
	private final Map<Component, String> names = new HashMap<Component, String>();

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
		names.put(comp, (String) constraints);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		super.removeLayoutComponent(comp);
		names.remove(comp);
	}

	public boolean containsCard(String name) {
		return names.containsValue(name);
	}
}
