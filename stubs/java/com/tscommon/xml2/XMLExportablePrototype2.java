// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml2;

import com.tscommon.xml.SmartElement;

/** An object that writes itself as an XML element; the constants name the attribute types. */
public interface XMLExportablePrototype2 {

	Class<Boolean> BOOLEAN = Boolean.class;
	Class<Integer> INTEGER = Integer.class;
	Class<Long> LONG = Long.class;
	Class<Double> DOUBLE = Double.class;
	Class<String> STRING = String.class;

	SmartElement getXMLForm(String name);
}
