// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** The exception shown by the hidden error test. */
public class EasterEggException extends Exception {

	public EasterEggException() {
		super("Easter egg");
	}
}
