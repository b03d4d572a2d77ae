// Replacement for the maker's common library (com.tscommon), written from the callers in this project.
package com.tscommon;

import javax.swing.JFrame;

/** Fenêtre principale de l'application. */
public class LoggedFrame extends JFrame {
}
