// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml2;

import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;

/**
 * An object written as an XML element and read back by its importer I, which XMLUtils.readObjectFrom
 * creates through its no-argument constructor.
 */
public interface XMLExportable2<T, I extends XMLExportable2.XMLImporter2<T>> extends XMLExportablePrototype2 {

	interface XMLImporter2<T> {

		T readObjectFrom(SmartElement smartElement, ReferencesPackager referencesPackager) throws ReferenceNotFoundException, Exception;
	}
}
