// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon.model;

/** Source du texte d'une étiquette, relu à chaque affichage. */
public interface ReadOnlyLabelModel {
	String getText();
}
