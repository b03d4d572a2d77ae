// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.Window;

import javax.swing.JWindow;

/** Fenêtre sans bord de l'application. */
public class LoggedWindow extends JWindow {
	public LoggedWindow(Window owner) {
		super(owner);
	}
}
