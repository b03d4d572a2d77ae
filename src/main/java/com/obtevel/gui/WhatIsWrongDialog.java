/*
 * Shows a non-modal dialog that lists the check points a Checkable reports and runs a point's
 * action when the user selects it. Only one dialog is held at a time, in a static field:
 * showWhatIsWrongDialog replaces it, and updateWhatIsWrongDialog refreshes its list from the same
 * Checkable. The close button, the window close and disposeWhatIsWrongDialog all dispose the
 * dialog and clear the field, so later calls find nothing to update. CheckPointRenderer colours
 * each row by gravity.
 */
package com.obtevel.gui;

import com.obtevel.business.Checkable;
import com.tscommon.LoggedDialog;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WhatIsWrongDialog extends LoggedDialog {
  private final Checkable checkable;
  private final JList list;

  /**
   * The single current dialog, or null once it is closed; the static methods read and replace it.
   */
  private static WhatIsWrongDialog whatIsWrongDialog = null;

  private WhatIsWrongDialog(Checkable checkable) {
    // The final false makes the dialog non-modal, so the main frame stays usable while it is open.
    super(MainFrame.getMainFrame(), Resource.getLabel("qu_est_ce_qui_ne_va_pas"), false);

    this.checkable = checkable;

    JPanel mainPanel = new JPanel(new BorderLayout());
    setContentPane(mainPanel);

    JPanel buttonsPanel = new JPanel();
    mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

    JButton closeButton = new JButton(Resource.getLabel("fermer"));
    buttonsPanel.add(closeButton);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        WhatIsWrongDialog.this.dispose();
        // Clearing the static reference here keeps updateWhatIsWrongDialog and
        // isWhatIsWrongDialogVisible from using a disposed dialog.
        whatIsWrongDialog = null;
      }
    });

    Set<Checkable.CheckPoint> checkPointsToCheck = checkable.getCheckPointsToCheck();
    // The set is copied into an array because JList takes an array; row order is the set's
    // iteration order.
    list = new JList(checkPointsToCheck.toArray(new Checkable.CheckPoint[checkPointsToCheck.size()]));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still changing, so an action
        // runs once per completed selection.
        if (e.getValueIsAdjusting()) {
          return;
        }
        // Index -1 also arrives when updateWhatIsWrongDialog clears the selection, and it must not
        // trigger an action.
        if (list.getSelectedIndex() == -1) {
          return;
        }
        Checkable.CheckPoint checkPoint = (Checkable.CheckPoint) list.getSelectedValue();
        try {
          checkPoint.getCheckPointAction().doAction();

        } catch (Throwable t) { // Ignore any throwable
        }
      }
    });
    // The default renderer is wrapped, so its selection and focus styling is kept and only the
    // text and colour change.
    list.setCellRenderer(new CheckPointRenderer(list.getCellRenderer()));

    JScrollPane scrollPane = new JScrollPane(list);
    mainPanel.add(scrollPane, BorderLayout.CENTER);

    setResizable(true);
    setSize(600, 400);
    setLocationRelativeTo(MainFrame.getMainFrame());
    // Closing through the window listener instead of a default operation also nulls the static
    // field, like the close button does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        WhatIsWrongDialog.this.dispose();
        whatIsWrongDialog = null;
      }
    });
  }

  /**
   * Any earlier dialog is disposed first, so a second call with another Checkable leaves exactly
   * one dialog on screen.
   */
  public static synchronized void showWhatIsWrongDialog(Checkable checkable) {
    if (whatIsWrongDialog != null) {
      whatIsWrongDialog.dispose();
      whatIsWrongDialog = null;
    }
    whatIsWrongDialog = new WhatIsWrongDialog(checkable);
    whatIsWrongDialog.setVisible(true);
  }

  public static synchronized void updateWhatIsWrongDialog() {
    if (whatIsWrongDialog == null) {
      return; 
    }
    Set<Checkable.CheckPoint> checkPointsToCheck = whatIsWrongDialog.checkable.getCheckPointsToCheck();
    whatIsWrongDialog.list.setListData(checkPointsToCheck.toArray(new Checkable.CheckPoint[checkPointsToCheck.size()]));
    // Leaves nothing selected after the reload, so the next click on any row, even the same one as
    // before, fires the listener and runs its action.
    whatIsWrongDialog.list.setSelectedIndex(-1);
  }

  public static synchronized void disposeWhatIsWrongDialog() {
    if (whatIsWrongDialog == null) {
      return;
    }
    whatIsWrongDialog.dispose();
    whatIsWrongDialog = null;
  }

  /**
   * Not synchronized; it only reads the field once for the null check and once for the visibility
   * test.
   */
  public static boolean isWhatIsWrongDialogVisible() {
    return (whatIsWrongDialog != null) && whatIsWrongDialog.isVisible();
  }

  private static class CheckPointRenderer implements ListCellRenderer {

    private final ListCellRenderer initialListCellRenderer;

    private CheckPointRenderer(ListCellRenderer initialListCellRenderer) {
      this.initialListCellRenderer = initialListCellRenderer;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel label = (JLabel) initialListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      Checkable.CheckPoint checkPoint = (Checkable.CheckPoint) value;
      String message = checkPoint.getMessage().trim();
      // The check is on a lowercased copy but the cut is on the original text, which works because
      // both tags are plain ASCII, 6 and 7 characters long.
      if (message.toLowerCase().startsWith("<html>")) {
        message = message.substring(6);
      }
      if (message.toLowerCase().endsWith("</html>")) {
        message = message.substring(0, message.length()-7);
      }
      // For "<html>Bad <b>x</b></html>", the stripped "Bad <b>x</b>" is wrapped once more, giving
      // "<html>[" + gravity + "] " + name + " : Bad <b>x</b></html>", which stays valid HTML.
      label.setText("<html>[" + checkPoint.getCheckPointGravity().toString() + "] " + checkPoint.getCheckable().getName() + " : " + message + "</html>");
      if (checkPoint.getCheckPointGravity() == Checkable.CheckPointGravity.INFO) {
        label.setForeground(Color.GREEN.darker());
      } else if (checkPoint.getCheckPointGravity() == Checkable.CheckPointGravity.WARNING) {
        label.setForeground(new Color(210, 121, 0));
      } else {
        // Every gravity other than INFO and WARNING is shown in red.
        label.setForeground(Color.RED);
      }
      return label;
    }
  }
}
