// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** An enum whose constants carry the integer code used in exchange files. */
public interface CodeableEnum {

	int getCode();
}
