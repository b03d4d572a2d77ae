// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.awt.Component;

/** A named thread whose body, run2, is guarded: an uncaught error is reported through the logger. */
public abstract class LoggedThread extends Thread {

	private final Component parent;

	public LoggedThread(String name) {
		this(null, name);
	}

	public LoggedThread(Component parent, String name) {
		super(name);
		this.parent = parent;
	}

	public abstract void run2() throws Exception;

	@Override
	public final void run() {
		try {
			run2();
		} catch (Throwable t) {
			Common.getLogger().error(t, parent);
		}
	}
}
