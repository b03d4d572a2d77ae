/*
 * Modal open or save dialog built on JFileChooser. The dialog is shown by the constructor and the
 * choice is read afterwards with getSelectedFile. Windows shortcuts (.lnk) are followed: choosing
 * a shortcut to a directory opens that directory, and choosing a shortcut to a file selects the
 * target file.
 */
package com.obtevel.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileChooser {

  public enum FileChooserType {
    OPEN_DIALOG, SAVE_DIALOG
  }

  private File selectedFile;

  public FileChooser(Component parent, String title, FileChooserType type, File directory,
          ObtevelFileFilter[] fileFilters, ObtevelFileFilter selectedFileFilter) {
    this(parent, title, type, directory, fileFilters, selectedFileFilter, null);
  }

  public FileChooser(Component parent, String title, FileChooserType type, File directory,
          ObtevelFileFilter[] fileFilters, ObtevelFileFilter selectedFileFilter, JComponent accessory) {
    JFileChooser chooser = new JFileChooser(directory) {

      // A shortcut to a directory opens it instead of ending the dialog.
      @Override
      public void approveSelection() {
        File file = getSelectedFile();
        if (file != null && file.getName().toLowerCase().endsWith(".lnk")) {
          File linkedFile = getLinkedFile(file);
          if (linkedFile != null && linkedFile.isDirectory()) {
            setCurrentDirectory(linkedFile);
            return;
          }
        }
        super.approveSelection();
      }
    };
    chooser.setDialogTitle(title);
    chooser.setDialogType(type == FileChooserType.SAVE_DIALOG ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setAcceptAllFileFilterUsed(false);
    if (fileFilters != null) {
      for (ObtevelFileFilter fileFilter : fileFilters) {
        chooser.addChoosableFileFilter(fileFilter);
      }
    }
    if (selectedFileFilter != null) {
      chooser.setFileFilter(selectedFileFilter);
    }
    if (accessory != null) {
      chooser.setAccessory(accessory);
      if (accessory instanceof PropertyChangeListener) {
        chooser.addPropertyChangeListener((PropertyChangeListener) accessory);
      }
    }
    int result = type == FileChooserType.SAVE_DIALOG ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      if (file != null && file.getName().toLowerCase().endsWith(".lnk")) {
        File linkedFile = getLinkedFile(file);
        if (linkedFile != null) {
          file = linkedFile;
        }
      }
      this.selectedFile = file;
    }
  }

  /**
   * @return the chosen file, or null when the dialog was closed without a choice.
   */
  public File getSelectedFile() {
    return selectedFile;
  }

  /**
   * Reads the target path of a Windows shell link (.lnk) file from its link information block
   * (local base path followed by the common path suffix).
   *
   * @return the target, or null when the file is not a readable shortcut to a local path.
   */
  public static File getLinkedFile(File linkFile) {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(linkFile, "r");
      byte[] data = new byte[(int) Math.min(file.length(), 1 << 20)];
      file.readFully(data);
      if (data.length < 0x4C || readInt(data, 0) != 0x4C) {
        return null;
      }
      int flags = readInt(data, 0x14);
      int offset = 0x4C;
      // The optional item id list comes first, preceded by its size.
      if ((flags & 0x01) != 0) {
        offset += 2 + readShort(data, offset);
      }
      // No link information block means no path to read.
      if ((flags & 0x02) == 0) {
        return null;
      }
      int linkInfoFlags = readInt(data, offset + 8);
      if ((linkInfoFlags & 0x01) == 0) {
        return null;
      }
      String basePath = readString(data, offset + readInt(data, offset + 16));
      String suffix = readString(data, offset + readInt(data, offset + 24));
      String path = basePath + suffix;
      if (File.separatorChar != '\\') {
        path = path.replace('\\', File.separatorChar);
      }
      return path.length() == 0 ? null : new File(path);
    } catch (Exception e) {
      return null;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
        }
      }
    }
  }

  private static int readInt(byte[] data, int offset) {
    return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
            | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
  }

  private static int readShort(byte[] data, int offset) {
    return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
  }

  private static String readString(byte[] data, int offset) {
    int end = offset;
    while (end < data.length && data[end] != 0) {
      end++;
    }
    return new String(data, offset, end - offset, Charset.forName("windows-1252"));
  }

  /**
   * Accessory of the open dialog showing the name, size and date of the file under selection.
   */
  public static class ObtevelPreviewAccessory extends JPanel implements PropertyChangeListener {

    private final JLabel nameLabel = new JLabel();
    private final JLabel sizeLabel = new JLabel();
    private final JLabel dateLabel = new JLabel();

    public ObtevelPreviewAccessory() {
      super(new BorderLayout());
      JPanel labels = new JPanel(new GridLayout(3, 1));
      labels.add(nameLabel);
      labels.add(sizeLabel);
      labels.add(dateLabel);
      add(labels, BorderLayout.NORTH);
      setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
      setPreferredSize(new Dimension(200, 80));
    }

    public void propertyChange(PropertyChangeEvent evt) {
      if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
        return;
      }
      File file = (File) evt.getNewValue();
      if (file != null && file.getName().toLowerCase().endsWith(".lnk")) {
        File linkedFile = getLinkedFile(file);
        if (linkedFile != null) {
          file = linkedFile;
        }
      }
      if (file == null || !file.isFile()) {
        nameLabel.setText("");
        sizeLabel.setText("");
        dateLabel.setText("");
      } else {
        nameLabel.setText(file.getName());
        sizeLabel.setText(Math.max(1, (file.length() + 1023) / 1024) + " Ko");
        dateLabel.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(file.lastModified())));
      }
    }
  }
}
