// Replacement for the maker's com.tscommon library, written from the callers in this project.
// Filter telling which elements of an array or list to keep (see Tools.arrayAmong).
package com.tscommon;

public interface Selector<T>
{
	/** @return true if t must be kept. */
	boolean shouldSelect(T t);
}
