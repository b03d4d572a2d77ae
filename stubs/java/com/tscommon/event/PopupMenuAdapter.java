// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon.event;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** Implémentation vide de PopupMenuListener. */
public abstract class PopupMenuAdapter implements PopupMenuListener {
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
