// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import java.awt.Window;

import javax.swing.JDialog;

/** Boîte de dialogue de l'application. */
public class LoggedDialog extends JDialog {
	public LoggedDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
	}
}
