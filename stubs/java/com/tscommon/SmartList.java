// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

import java.util.ArrayList;
import java.util.Collection;

/** The project's list: an ArrayList with first and last element access. */
public class SmartList<E> extends ArrayList<E> {

	public SmartList() {
		super();
	}

	public SmartList(int initialCapacity) {
		super(initialCapacity);
	}

	public SmartList(Collection<? extends E> c) {
		super(c);
	}

	@SafeVarargs
	public SmartList(E... elements) {
		super(java.util.Arrays.asList(elements));
	}

	public E getFirst() {
		return get(0);
	}

	/** The last element, or null when the list is empty (TA2Encoder compares it before adding). */
	public E getLast() {
		return isEmpty() ? null : get(size() - 1);
	}
}
