// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.awt.Component;

/** A LoggedThread that carries objects handed in at its creation. */
public abstract class ThreadWithUserObjects extends LoggedThread {

	private final Object[] userObjects;

	public ThreadWithUserObjects(String name, Object[] userObjects) {
		this(null, name, userObjects);
	}

	public ThreadWithUserObjects(Component parent, String name, Object[] userObjects) {
		super(parent, name);
		this.userObjects = userObjects;
	}

	public Object getUserObject(int index) {
		return userObjects[index];
	}
}
