// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon.event;

import java.awt.event.ActionListener;

/** Écouteur d'action qui garde des arguments fournis à sa création. */
public abstract class ActionListenerWithArguments implements ActionListener {
	private final Object[] arguments;

	public ActionListenerWithArguments(Object... arguments) {
		this.arguments = arguments;
	}

	public Object getArgument(int index) {
		return arguments[index];
	}
}
