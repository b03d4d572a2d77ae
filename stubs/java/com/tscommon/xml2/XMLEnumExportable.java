// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon.xml2;

/** An enum written to XML attributes by the name of its constants. */
public interface XMLEnumExportable<E extends Enum<E>> {
}
