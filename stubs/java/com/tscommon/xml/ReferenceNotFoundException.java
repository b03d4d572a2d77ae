// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml;

/** A reference that an importer asked for is not in the ReferencesPackager. */
public class ReferenceNotFoundException extends Exception {

	private final String name;
	private final Class<?> clazz;

	public ReferenceNotFoundException(String name, Class<?> clazz) {
		super("Reference not found: " + name + (clazz == null ? "" : " (" + clazz.getSimpleName() + ")"));
		this.name = name;
		this.clazz = clazz;
	}

	public String getName() {
		return name;
	}

	/** The class of the object being read when the reference was missing. */
	public Class<?> getClazz() {
		return clazz;
	}
}
