// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** A list that keeps its last elements only: adding beyond the bound drops the oldest one. */
public class NonBlockingBoundedQueue<E> extends SmartList<E> {

	private final int bound;

	public NonBlockingBoundedQueue(int bound) {
		this.bound = bound;
	}

	@Override
	public synchronized boolean add(E element) {
		super.add(element);
		while (size() > bound)
			remove(0);
		return true;
	}
}
