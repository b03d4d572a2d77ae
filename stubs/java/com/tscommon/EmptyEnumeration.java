// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** An enumeration without elements (tree nodes without children). */
public class EmptyEnumeration<E> implements Enumeration<E> {

	public boolean hasMoreElements() {
		return false;
	}

	public E nextElement() {
		throw new NoSuchElementException();
	}
}
