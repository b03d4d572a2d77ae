// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** A double shared between a worker thread and the thread that shows its progress. */
public class AtomicDouble extends Number {

	private volatile double value;

	public AtomicDouble() {
		this(0.0);
	}

	public AtomicDouble(double value) {
		this.value = value;
	}

	public double get() {
		return value;
	}

	public void set(double value) {
		this.value = value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}
}
