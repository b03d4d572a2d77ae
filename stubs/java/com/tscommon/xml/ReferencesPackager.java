// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml;

import java.util.HashMap;
import java.util.Map;

/** The named objects that importers hand on to the importers of their children. */
public class ReferencesPackager {

	private final Map<String, Object> references = new HashMap<>();

	/** Adds the reference, replacing the one of the same name. */
	public void addReference(String name, Object reference) {
		references.put(name, reference);
	}

	@SuppressWarnings("unchecked")
	public <T> T getReference(String name) throws ReferenceNotFoundException {
		if (!references.containsKey(name))
			throw new ReferenceNotFoundException(name, null);
		return (T) references.get(name);
	}
}
