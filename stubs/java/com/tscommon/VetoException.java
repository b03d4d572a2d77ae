// Replacement for the maker's com.tscommon library, written from the callers in this project.
package com.tscommon;

/** Thrown when the user stops an action (cancel). */
public class VetoException extends Exception {
}
