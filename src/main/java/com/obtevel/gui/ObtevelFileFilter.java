/*
 * File filter of the project's file dialogs: besides the description and the accept rule, each
 * filter tells the extension it stands for (null when it has none) and whether it is exclusive,
 * i.e. limited to that one extension.
 */
package com.obtevel.gui;

import javax.swing.filechooser.FileFilter;

public abstract class ObtevelFileFilter extends FileFilter {

  /**
   * @return true when the filter only accepts files of its own extension.
   */
  public abstract boolean isExclusive();

  /**
   * @return the extension with its leading dot, e.g. ".t5p", or null for a filter without one.
   */
  public abstract String getExtension();
}
