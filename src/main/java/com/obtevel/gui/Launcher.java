package com.obtevel.gui;

import com.obtevel.file.Config;
import com.tscommon.DllLink;
import java.io.File;
import javax.swing.SwingUtilities;

/**
 * Starts Obtevel: creates the tmp exchange folder of the calculations, asks the licence key for the
 * configured mode, then opens the main frame.
 */
public class Launcher {

  /** Type of the last key found, null if none (demonstration). */
  public static DllLink.Mode lastGoodKeyType = null;
  /** Company name of the last key found. */
  public static String lastGoodCompanyName = "";
  /** true in automatic validation mode. */
  public static boolean validationMode = false;

  /**
   * Entry point.
   * @param args unused
   */
  public static void main(String[] args) {
    new File("tmp").mkdirs();
    DllLink.Mode mode = Config.getConfig().getMode();
    int featureCode = mode == DllLink.Mode.EVALUATION ? MainFrame.OBTEVEL_EVALUATION_FEATURE_CODE
            : MainFrame.OBTEVEL_MONOPOST_AND_NETWORK_FEATURE_CODE;
    if (DllLink.checkKey(mode, featureCode)) {
      lastGoodKeyType = mode;
    }
    SwingUtilities.invokeLater(MainFrame::getMainFrame);
  }
}
