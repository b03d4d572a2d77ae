/*
 * Builds the single main window and drives the lifecycle of the one project held by the static
 * Project holder. The window has a menu and tool bar on top, a graphical panel on the left, a
 * staging tree above a property panel on the right, and a cartouche history panel at the bottom.
 * New, open, revert, save, save-as and close each swap or write the project, then reset the
 * saved-edit baseline and the opening date where they apply. Where a project is loaded they rerun
 * polygonization and geometry refresh before calling updateAll, which refreshes every panel.
 * Opening picks a reader from the file extension: XML for native files, or one decoder per
 * imported format. Errors are either shown in dialogs or returned as OpeningMessage objects in
 * validation mode. A global key dispatcher, mouse tracking and an animated wait-cursor thread keep
 * modifier state and cursor feedback in step. Hooks registered with Common add a support-mail
 * button, an emergency save and a wait-cursor reset after errors.
 */
package com.obtevel.gui;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Anchor;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.LinearLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.business.soilaction.Strip;
import com.obtevel.business.soilaction.Strut;
import com.obtevel.file.Config;
import com.obtevel.file.DXFDecoder;
import com.obtevel.file.DecoderException;
import com.obtevel.file.P2DDecoder;
import com.obtevel.file.PLXDecoder;
import com.obtevel.file.PRJDecoder;
import com.obtevel.file.TALDecoder;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.print.printshot.PrintShotManager;
import com.obtevel.gui.propertypanel.EmptyPropertyPanel;
import com.obtevel.gui.propertypanel.PropertyPanel;
import com.obtevel.gui.undo.ObtevelEdit;
import com.obtevel.gui.undo.ObtevelUndoManager;
import com.obtevel.gui.undo.component.Field;
import com.tscommon.Common;
import com.tscommon.DllLink;
import com.tscommon.EasterEggException;
import com.tscommon.LoggedDialog;
import com.tscommon.LoggedFrame;
import com.tscommon.LoggedThread;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.ThreadWithUserObjects;
import com.tscommon.Timer;
import com.tscommon.VetoException;
import com.tscommon.event.ActionListenerWithArguments;
import com.tscommon.xml.ReferenceNotFoundException;
import com.tscommon.xml.ReferencesPackager;
import com.tscommon.xml.SmartElement;
import com.tscommon.xml2.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The main application frame for Obtevel v5.
 */
@Common.MainFrame
public final class MainFrame extends LoggedFrame {

  /**
   * Adds some functionality to the focus manager.
   * @see #getFocusHelper()
   */
  public class FocusHelper {

    /**
     * Set to true by the window focus listener when focus leaves, and back to false when it
     * returns or when resetWindowLostFocus is called. Callers can therefore ask whether focus left
     * since their own last reset.
     */
    private boolean windowLostFocus = false;

    /**
     * Constructs the focus helper trapping window focus events.
     */
    private FocusHelper() {
      // The listener is added to the enclosing frame, so the helper can only be built once that
      // frame exists; the frame constructor creates it as its very last component.
      MainFrame.this.addWindowFocusListener(new WindowFocusListener() {

        public void windowGainedFocus(WindowEvent e) {
          windowLostFocus = false;
        }

        public void windowLostFocus(WindowEvent e) {
          windowLostFocus = true;
        }
      });
    }

    /**
     * Gets <code>true</code> if and only if this window lost its focus,
     * <code>false</code> otherwise.
     */
    public boolean isWindowLostFocus() {
      return windowLostFocus;
    }

    /** Resets the window losing focus field. */
    public void resetWindowLostFocus() {
      // Starts a fresh observation window: after this call, isWindowLostFocus returns true only if
      // focus is lost again.
      windowLostFocus = false;
    }
  }

  /**
   * Animates the wait cursor in a dedicated thread.
   */
  public class CursorManager extends LoggedThread {

    /**
     * Current animation frame, cycling 1 through 21 while waiting. It is reset to 0 on entering
     * wait mode, so the first tick after that shows frame 1.
     */
    private int count;
    /**
     * When true, the loop in run2 changes the frame's cursor on every tick. When false, the loop
     * only restores the default cursor if something else changed it.
     */
    private boolean waitMode;
    /**
     * The cursor the paint panel should show outside wait mode. It is kept here so it can be put
     * back when waiting ends.
     */
    private Cursor paintPanelCursor;

    /**
     * Instantiates and starts the cursor manager.
     */
    public CursorManager() {
      // Max priority favours this thread when the scheduler picks what to run, so cursor frames
      // keep advancing while other threads do long work.
      super("cursorManager");
      setPriority(Thread.MAX_PRIORITY);
      count = 0;
      waitMode = false;
      // Reads the paint panel's cursor at construction, so the graphical panel must already exist;
      // the frame constructor builds it long before this manager.
      paintPanelCursor = getGraphicalPanel().getPaintPanel().getCursor();
      // The thread starts as soon as it is constructed. Its run2 loop only ends when the thread is
      // interrupted.
      start();
    }

    /**
     * Sets the cursor of the paint panel.
     *
     * @param paintPanelCursor the new cursor.
     */
    public void setPaintPanelCursor(Cursor paintPanelCursor) {
      this.paintPanelCursor = paintPanelCursor;
      // In wait mode the paint panel's own cursor is cleared to null, so it inherits the frame's
      // animated cursor. The new cursor is only stored, and is applied when setWaitMode(false) is
      // called.
      if (waitMode) {
        getGraphicalPanel().getPaintPanel().setCursor(null);
      } else {
        getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
      }
    }

    /**
     * Allows or not the program to show a "waiting cursor".
     *
     * @param waitMode <code>true</code> if the waiting cursor is to be
     *                 displayed, <code>false</code> otherwise.
     */
    public void setWaitMode(boolean waitMode) {
      this.waitMode = waitMode;
      // Entering wait mode: the paint panel cursor becomes null so the animation shows through it,
      // and count goes back to 0 so the next tick shows WAIT1.
      if (waitMode) {
        getGraphicalPanel().getPaintPanel().setCursor(null);
        count = 0;
      } else {
        // Leaving wait mode: a null frame cursor makes the frame fall back to the default, and the
        // paint panel gets its stored cursor back.
        MainFrame.this.setCursor(null);
        getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
      }
    }

    /**
     * Cursor animation loop. Makes the animation then goes to <code>sleep</code>
     * for a short time.
     */
    public void run2() {
      try {
        while (true) {
          // One tick every 125 ms, so a full 21-frame cycle takes 21 × 125 = 2625 ms, about 2.6
          // seconds.
          sleep(125);
          if (waitMode) {
            count++;
            // Wraps after the last frame: count 21 becomes 22 on the next tick and is reset to 1.
            if (count > 21) {
              count = 1;
            }
            try {
              // Each frame is looked up by reflection. Image must declare static String fields
              // WAIT1_CURSOR to WAIT21_CURSOR naming cursor images. The hot spot is
              // STANDARD_HOT_SPOT_POINT (9, 9). A missing field or image only logs a line, and the
              // tick ends there.
              MainFrame.this.setCursor(
                      Toolkit.getDefaultToolkit().createCustomCursor(
                      Image.getImage((String) Image.class.getField("WAIT"
                      + count + "_CURSOR").get(null)),
                      STANDARD_HOT_SPOT_POINT, null));
            } catch (Throwable t) {
              Common.getLogger().info("setCursor => " + t.toString());
            }
          } else {
            // Outside wait mode, any frame cursor other than the default is reset, together with
            // the paint panel cursor. This covers a frame cursor set by a tick that read waitMode
            // just before setWaitMode(false) cleared it.
            if (MainFrame.this.getCursor() != Cursor.getDefaultCursor()) {
              Common.getLogger().info("Correction curseur foireux " + MainFrame.this.getCursor().toString());
              MainFrame.this.setCursor(null);
              try {
                getGraphicalPanel().getPaintPanel().setCursor(paintPanelCursor);
              } catch (Exception e) {
                // Ignored
              }
            }
          }
        }
      } catch (InterruptedException e) {
        // No nothing, it's normal
      }
    }
  }

  /** The two display modes. */
  public enum DisplayMode {

    /** Vertical display mode. */
    VERTICAL_MODE,
    /** Horizontal display mode. */
    HORIZONTAL_MODE
  }

  /** The undo manager (redo too). */
  private final ObtevelUndoManager undoManager;

  //GUI components...
  /** The master split pane! */
  private final JSplitPane mainSplitPane;
  /** Right part of the master split pane. */
  private final JSplitPane workSplitPane;
  /** Left part of the master split pane. */
  private final GraphicalPanel graphicalPanel;
  /**
   * Top part of the work split pane.
   */
  private final StagingPanel stagingPanel;
  /**
   * Bottom part of the work split pane. Contains the properties panel.
   */
  private PropertyPanel propertyPanel;
  /**
   * The <code>MenuPanel</code>.
   */
  private final MenuPanel menuPanel;
  /**
   * The <code>ToolPanel</code>.
   */
  private final ToolPanel toolPanel;
  /** The cartouche panel. */
  private final CartouchePanel cartouchePanel;

  /**
   * Latest edit that saved actions. <code>null</code> if at last save, everything
   * was undone.
   */
  private ObtevelEdit savedEdit;

  /** Last <code>Date</code> of opening, creation or closing. */
  private Date lastOpeningDate;

  /** Horizontal or vertical. */
  private DisplayMode displayMode;

  /** The cursor manager. */
  private final CursorManager cursorManager;
  /** A helper for the focus manager. */
  private final FocusHelper focusHelper;

  /**
   * Current keyboard ctrl mode, tracked from key and mouse events.
   */
  private boolean ctrlDown;
  /**
   * Current keyboard shift mode, tracked from key and mouse events.
   */
  private boolean shiftDown;
  /**
   * Current keyboard alt mode, tracked from key and mouse events.
   */
  private boolean altDown;
  /**
   * Print shot manager.
   */
  private final PrintShotManager printShotManager;
  /** The unique instance. */
  private static MainFrame mainFrame = null;

  /**
   * Gets the unique instance of main frame. Instantiates it if necessary.
   *
   * @return the unique instance.
   */
  public static synchronized MainFrame getMainFrame() {
    // Lazy creation under the class lock, so concurrent first callers get a single frame. The
    // first call pays for the whole constructor: building all panels, showing the window and
    // starting the helper threads.
    if (mainFrame == null) {
      mainFrame = new MainFrame();
    }
    // Set on every call, but only after the constructor has returned. It therefore stays false
    // while the frame is still being built.
    mainFrameInitialized = true;
    return mainFrame;
  }

  /** true if and only if the main frame is initialized. */
  private static boolean mainFrameInitialized = false;

  /**
   * To know if the main frame is initialized or not.
   * @return true if and only if the main frame is initialized.
   */
  public static boolean isMainFrameInitialized() {
    return mainFrameInitialized;
  }

  /** Current version. */
  public static final String OBTEVEL_VERSION = "5.0.5";
  /** Monopost and network feature code. */
  public static final int OBTEVEL_MONOPOST_AND_NETWORK_FEATURE_CODE = 9;
  /** Evaluation feature code. */
  public static final int OBTEVEL_EVALUATION_FEATURE_CODE = 3;

  /**
   * Standard hot spot point for cursors inside Obtevel.
   */
  public static final Point STANDARD_HOT_SPOT_POINT = new Point(9, 9);

  /**
   * Instantiates the main frame.
   * Basically this creates all panels and all data used by the GUI.
   */
  @SuppressWarnings("LeakingThisInConstructor")
  private MainFrame() {
    //Init...
    undoManager = new ObtevelUndoManager();
    // A fresh undo manager and a null savedEdit mean nothing is recorded as saved before any
    // project exists.
    savedEdit = null;
    displayMode = DisplayMode.VERTICAL_MODE;
    ctrlDown = false;
    shiftDown = false;
    altDown = false;
    lastOpeningDate = new Date();
    printShotManager = new PrintShotManager();

    //Main frame and panel...
    JPanel mainPanel = new JPanel(new BorderLayout());
    // BorderLayout root: menu and tools go NORTH, the cartouche SOUTH, and the split panes CENTER.
    setContentPane(mainPanel);

    //Top part of the main windows, menu, tools panel and more dialogs tasks...
    JPanel buttonPanel = new JPanel(new BorderLayout());
    menuPanel = new MenuPanel();
    buttonPanel.add(menuPanel, BorderLayout.WEST);
    toolPanel = new ToolPanel();
    buttonPanel.add(toolPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.NORTH);

    // Up, down and center panels...
    cartouchePanel = new CartouchePanel();
    // The opening history line is written before the rest of the GUI is built; the matching
    // "ready" line is added as the constructor's last step.
    cartouchePanel.addHistoryLine(Resource.getLabel("ouverture_obtevel") + "...");
    mainPanel.add(cartouchePanel, BorderLayout.SOUTH);
    graphicalPanel = new GraphicalPanel();
    stagingPanel = new StagingPanel();
    propertyPanel = new EmptyPropertyPanel();
    // The work pane stacks the staging tree above the property panel. The property panel starts as
    // an empty placeholder, which setPropertyPanel later replaces.
    workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, stagingPanel, propertyPanel);
    workSplitPane.setDoubleBuffered(true);
    workSplitPane.setOneTouchExpandable(true);
    // A resize weight of 0.30 gives the top (staging) side 30% of any extra height and the
    // property panel 70%. For example, growing the pane by 100 px adds 30 px on top and 70 px at
    // the bottom.
    workSplitPane.setResizeWeight(0.30);
    workSplitPane.setDividerSize(16);
    // The graphical panel sits on the left; the staging/property stack sits on the right.
    mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, graphicalPanel, workSplitPane);
    mainSplitPane.setDoubleBuffered(true);
    mainSplitPane.setOneTouchExpandable(true);
    // The graphical panel takes 76% of extra width. Widening the frame by 100 px adds 76 px to the
    // left side and 24 px to the right.
    mainSplitPane.setResizeWeight(0.76);
    mainSplitPane.setDividerSize(16);
    mainPanel.add(mainSplitPane, BorderLayout.CENTER);

    //The main frame maximized state and size...
    updateTitle();
    // Restores the bounds kept in the configuration. The maximized flag is applied after them, so
    // a maximized window still has sensible bounds to return to when restored.
    setBounds(Config.getConfig().getMainFrameBounds());
    if (Config.getConfig().isMainFrameMaximized()) {
      setExtendedState(JFrame.MAXIMIZED_BOTH);
    }

    //Exit by some dialog question...
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    //Events for the main frame !
    WindowAdapter windowAdapter = new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        try {
          // The project is closed first. closeProject may ask to save and throws VetoException on
          // Cancel; that skips Common.exit, and the window stays open.
          if (!Project.getProject().isNull()) {
            // The file name is captured before closing, because closeProject leaves the holder
            // empty and the name is still needed for the history line.
            String project = Project.getProject().getFile().getName();
            closeProject();
            cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme",
                    new String[]{"%p", project}));
          }
          cartouchePanel.addHistoryLine(Resource.getLabel("fermeture_obtevel"));
          // Reached only when there was no project, or when closing it was not vetoed.
          Common.exit(0);
        } catch (VetoException ex) {
          // That means it was stopped
        }
      }

      public void windowStateChanged(WindowEvent e) {
        // Only the maximized and normal (0) states are recorded. Any other new state, such as
        // iconified, leaves the stored flag unchanged.
        if (e.getNewState() == Frame.MAXIMIZED_BOTH) {
          Config.getConfig().setMainFrameMaximized(true);
        } else if (e.getNewState() == 0) {
          Config.getConfig().setMainFrameMaximized(false);
        }
      }

      public void windowGainedFocus(WindowEvent e) {
        // All modifier flags are cleared on regaining focus. Key releases that happened while
        // another window was active never reach the dispatcher below, so a flag could otherwise
        // stay stuck as down.
        ctrlDown = false;
        shiftDown = false;
        altDown = false;
      }
    };
    addWindowListener(windowAdapter);
    addWindowStateListener(windowAdapter);
    addWindowFocusListener(windowAdapter);
    addComponentListener(new ComponentAdapter() {

      public void componentMoved(ComponentEvent e) {
        // Each move or resize writes the current bounds to the configuration, keeping it in step
        // with what the constructor's setBounds restores.
        Config.getConfig().setMainFrameBounds(getBounds());
      }

      public void componentResized(ComponentEvent e) {
        Config.getConfig().setMainFrameBounds(getBounds());
        menuPanel.update();
      }
    });
    // Mouse motion events carry the current modifier state, so they correct the flags when a key
    // change was missed, for example a key released outside this window.
    addMouseMotionListener(new MouseAdapter() {

      private void mouseActionned(MouseEvent e) {
        // All three flags are recomputed from the event masks, and the graphical panel is updated
        // only if at least one of them flipped, so plain mouse motion does not trigger an update.
        boolean mustUpdate = false;
        boolean oldValue = ctrlDown;
        ctrlDown = (e.getModifiers() & MouseEvent.CTRL_MASK) == MouseEvent.CTRL_MASK;
        if (oldValue != ctrlDown) {
          mustUpdate = true;
        }
        oldValue = shiftDown;
        shiftDown = (e.getModifiers() & MouseEvent.SHIFT_MASK) == MouseEvent.SHIFT_MASK;
        if (oldValue != shiftDown) {
          mustUpdate = true;
        }
        oldValue = altDown;
        altDown = (e.getModifiers() & MouseEvent.ALT_MASK) == MouseEvent.ALT_MASK;
        if (oldValue != altDown) {
          mustUpdate = true;
        }
        if (mustUpdate) {
          getGraphicalPanel().update(false);
        }
      }

      public void mouseMoved(MouseEvent e) {
        mouseActionned(e);
      }

      public void mouseDragged(MouseEvent e) {
        mouseActionned(e);
      }
    });

    //Icon of the main frame...
    setIconImage(Toolkit.getDefaultToolkit().createImage(Image.class.getResource("obtevel_icon.png")));

    //Capturing the keyboard from the main windows to avoid not trapped shortcuts
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {

      // The dispatcher sees every key event in the application before its target component does.
      // It acts only while this frame is the active window. Returning true consumes the event;
      // returning false lets normal dispatch continue.
      public synchronized boolean dispatchKeyEvent(KeyEvent e) {
        KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (currentKeyboardFocusManager.getActiveWindow() == MainFrame.this) {
          // KEY_TYPED events have no key code (VK_UNDEFINED), so all key-code tests are limited to
          // pressed and released events.
          if (e.getID() != KeyEvent.KEY_TYPED) {
            // Escape always ends wait mode, on both press and release. On press it is also
            // forwarded to the graphical panel, unless the focus owner is a Field whose isVirgin
            // is false. Such a field then keeps Escape for itself. Returning false after
            // forwarding still lets the event reach its target.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              cursorManager.setWaitMode(false);
              if (e.getID() == KeyEvent.KEY_PRESSED) {
                Component focusOwner = currentKeyboardFocusManager.getFocusOwner();
                if (!(focusOwner instanceof Field) || (focusOwner instanceof Field && ((Field) focusOwner).isVirgin())) {
                  getGraphicalPanel().processKeyEvent2(e);
                  return false;
                }
              }
            }
            if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
              boolean oldValue = ctrlDown;
              // A press sets the flag and a release clears it. The graphical panel is updated only
              // when the value actually flips, so auto-repeated presses cause no extra updates.
              ctrlDown = e.getID() == KeyEvent.KEY_PRESSED;
              if (oldValue != ctrlDown) {
                getGraphicalPanel().update(false);
              }
            }
            if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
              boolean oldValue = shiftDown;
              shiftDown = e.getID() == KeyEvent.KEY_PRESSED;
              if (oldValue != shiftDown) {
                getGraphicalPanel().update(false);
              }
            }
            if (e.getKeyCode() == KeyEvent.VK_ALT) {
              boolean oldValue = altDown;
              altDown = e.getID() == KeyEvent.KEY_PRESSED;
              if (oldValue != altDown) {
                getGraphicalPanel().update(false);
              }
            }
          }
          // When the paint panel or the graphical panel owns focus, pressed and released events go
          // to processKeyEvent2 first. A true result consumes the event and skips the shortcut
          // handling below.
          if (currentKeyboardFocusManager.getFocusOwner() == getGraphicalPanel().getPaintPanelAsJComponent()
                  || currentKeyboardFocusManager.getFocusOwner() == getGraphicalPanel()) {
            if (e.getID() != KeyEvent.KEY_TYPED) {
              if (getGraphicalPanel().processKeyEvent2(e)) {
                return true;
              }
            }
          }
          if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Ctrl+Alt+Shift+E logs an EasterEggException through the error logger;
            // Ctrl+Alt+Shift+O forces wait mode on and Ctrl+Alt+Shift+P forces it off.
            if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_E) {
              Common.getLogger().error(new EasterEggException(), MainFrame.this);
            } else if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_O) {
              getCursorManager().setWaitMode(true);
            } else if (e.isControlDown() && e.isAltDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_P) {
              getCursorManager().setWaitMode(false);
            } else if (e.isControlDown()) {
              for (JPopupMenu popupMenu : menuPanel.getPopupMenus()) {
                for (MenuElement menuElement : popupMenu.getSubElements()) {
                  if (menuElement instanceof JMenuItem) {
                    JMenuItem menuItem = (JMenuItem) menuElement;
                    KeyStroke accelerator = menuItem.getAccelerator();
                    if (accelerator != null) {
                      if ((accelerator.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                        if (accelerator.getKeyCode() == e.getKeyCode()) {
                          if (menuItem.isEnabled()) {
                            menuItem.doClick();
                            return true;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // Events not handled above continue to their normal target.
        return false;
      }
    });

    //Reset the wait cursor after an error occurred
    Common.addTaskAfterError(new Runnable() {

      // Runs after any error handled by Common, to stop the wait cursor. cursorManager is still
      // null if an error happens before the constructor reaches it, and catching Throwable absorbs
      // that NullPointerException too.
      public void run() {
        try {
          cursorManager.setWaitMode(false);
        } catch (Throwable e) {
        }
      }
    });

    //Add the mail sending button
    Common.addErrorButton(new Common.LoggerProxy.ButtonContext(Resource.getLabel("envoyer_support") + "...", Resource.getLabel("cliquez_pour_envoyer_un_mail"), new Common.LoggerProxy.ButtonContext.ButtonAction() {

      // Action of the extra button on error dialogs. It asks for the user's e-mail, prefilled from
      // the configuration or blank if reading it fails. It then builds a report, shows it for
      // editing in a modal dialog and, if confirmed, sends it.
      public void run(Common.LoggerProxy.ButtonContext.ButtonAction.ButtonActionContext context) {
        String temp;
        try {
          temp = Config.getConfig().getUserEmailAddress();
        } catch (Throwable e) {
          temp = "";
        }
        String email = JOptionPane.showInputDialog(context.getDialog(), Resource.getLabel("email_utilisateur"), temp);
        // Cancel on the address prompt returns null and aborts. An empty answer is accepted and
        // stored, and it only removes the address line and the Reply-To header.
        if (email == null) {
          return;
        }
        Config.getConfig().setUserEmailAddress(email);
        Properties systemProperties = System.getProperties();
        String text = Resource.getLabel("entrez_commentaire") + "\n\n";
        // The report holds the date, the user's address if any, the user and machine names, the OS
        // with 32 or 64 bits, the Java and application versions, the error text and then the log
        // file.
        text += "Date du bug : " + SimpleDateFormat.getDateTimeInstance().format(new Date()) + "\n";
        if (!Config.getConfig().getUserEmailAddress().isEmpty()) {
          text += "Adresse email de l'utilisateur : " + Config.getConfig().getUserEmailAddress() + "\n";
        }
        text += "Nom de l'utilisateur : " + systemProperties.getProperty("user.name") + "\n";
        try {
          text += "Nom de la machine : " + InetAddress.getLocalHost().getHostName() + "\n";
        } catch (Exception e) {
          text += "Nom de la machine impossible à obtenir\n";
        }
        text += "Type d'OS : " + systemProperties.getProperty("os.name") + " "
                + (DllLink.is64BitOS() ? "64" : "32") + " bits\n";
        text += "Version de Java : " + systemProperties.getProperty("java.version") + "\n";
        text += "Version de Obtevel : " + OBTEVEL_VERSION + "\n";
        text += "Version de TSCommon : 1.2.27\n";
        text += "Contenu de l'erreur :\n" + context.getMessage();
        text += "\n";
        File logFile = Common.getLogger().getLogFile();
        if (logFile != null) {
          // The log is inlined only when it is under 1 MiB (1024 × 1024 = 1,048,576 bytes). A
          // larger log adds a single line giving its size instead.
          if (logFile.length() < 1024 * 1024) {
            text += "Contenu du logfile :\n";
            text += "###Début du logfile###\n";
            BufferedReader bufferedReader = null;
            try {
              String line;
              bufferedReader = new BufferedReader(new FileReader(logFile));
              while ((line = bufferedReader.readLine()) != null) {
                text += line + "\n";
              }
              bufferedReader.close();
            } catch (IOException e) {
              // On a read error the reader is closed and an error marker is appended. Lines
              // already read stay in the text, followed by the end marker.
              if (bufferedReader != null) {
                try {
                  bufferedReader.close();
                } catch (IOException ex) {
                  // No problem
                }
              }
              text += "###Erreur lors de la lecture du logfile###\n";
            }
            text += "###Fin du logfile###\n";
          } else {
            text += "Fichier logfile trop volumineux (" + logFile.length() + " octets)";
          }
        }
        // The dialog is modal, so setVisible blocks until it is disposed, and validated is read
        // only after the user has chosen.
        LoggedDialog dialog = new LoggedDialog(context.getDialog(), Resource.getLabel("recapitulatif"), true);
        JPanel mainPanel = new JPanel(new BorderLayout());
        dialog.setContentPane(mainPanel);
        JPanel buttonsPanel = new JPanel();
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
        JButton sendButton = new JButton(Resource.getLabel("envoyer_support"));
        sendButton.setFont(sendButton.getFont().deriveFont(Font.BOLD));
        // A mutable holder that the Send listener can set to true. It stays false on Cancel or
        // when the window is closed.
        final AtomicBoolean validated = new AtomicBoolean(false);
        sendButton.addActionListener(new ActionListenerWithArguments(new Object[]{validated, dialog}) {

          @Override
          public void actionPerformed(ActionEvent e) {
            ((AtomicBoolean) getArgument(0)).set(true);
            ((LoggedDialog) getArgument(1)).dispose();
          }
        });
        buttonsPanel.add(sendButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListenerWithArguments(new Object[]{dialog}) {

          @Override
          public void actionPerformed(ActionEvent e) {
            ((LoggedDialog) getArgument(0)).dispose();
          }
        });
        buttonsPanel.add(cancelButton);
        JTextArea textArea = new JTextArea(text);
        // Preselects the prompt at the top of the text, so the first thing the user types replaces
        // it with their comment.
        textArea.select(0, Resource.getLabel("entrez_commentaire").length());
        JScrollPane textAreaScrollPane = new JScrollPane(textArea);
        mainPanel.add(textAreaScrollPane, BorderLayout.CENTER);
        dialog.setSize(500, 500);
        dialog.setLocationRelativeTo(context.getDialog());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
        if (!validated.get()) {
          return;
        }
        // The button is disabled and relabelled while sending. The success and failure paths below
        // each set its final state.
        context.getButton().setText(Resource.getLabel("envoi_en_cours") + "...");
        context.getButton().setToolTipText(null);
        context.getButton().setEnabled(false);
        ((JPanel) context.getDialog().getContentPane()).revalidate();
        // invokeLater calls this object's run method on the event dispatch thread after the
        // current event; the thread itself is never started. Sending therefore blocks the user
        // interface until it finishes. The user objects are the context and the text as edited in
        // the dialog.
        SwingUtilities.invokeLater(new ThreadWithUserObjects(context.getDialog(),
                "mailSender", new Object[]{context, textArea.getText()}) {

          @Override
          public void run2() {
            Common.LoggerProxy.ButtonContext.ButtonAction.ButtonActionContext context = (Common.LoggerProxy.ButtonContext.ButtonAction.ButtonActionContext) getUserObject(0);
            try {
              String message = context.getMessage();
              String errorName = null;
              // Builds the subject suffix from the second non-empty line of the error message.
              // That line is cut at its first colon and then kept after its last dot. For example,
              // "java.lang.NullPointerException: x" gives "NullPointerException". Tokenizing on CR
              // and LF skips blank lines; with fewer than two lines, errorName stays null.
              StringTokenizer tokenizer = new StringTokenizer(message, "\n\r");
              if (tokenizer.countTokens() >= 2) {
                try {
                  tokenizer.nextToken();
                  String line = tokenizer.nextToken();
                  if (line.indexOf(":") > -1) {
                    line = line.substring(0, line.indexOf(":"));
                  }
                  errorName = line.substring(line.lastIndexOf(".") + 1);
                } catch (Exception e) {
                  // No problem
                }
              }
              // Authenticated SMTPS session; mail.debug makes JavaMail print protocol traces.
              // Session.getDefaultInstance returns one shared session, so the first call's
              // properties and authenticator are reused on later calls.
              Properties properties = new Properties();
              properties.put("mail.smtps.auth", "true");
              properties.put("mail.debug", "true");
              Session session = Session.getDefaultInstance(properties,
                      new Authenticator() {

                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                          return new PasswordAuthentication("bug-sender@mail.example", "PASSWORD_PLACEHOLDER");
                        }
                      });
              MimeMessage mimeMessage = new MimeMessage(session);
              mimeMessage.setFrom(new InternetAddress("bug-sender@mail.example"));
              // Reply-To is set to the user's address when one was given, so replies reach the
              // user rather than the sending account.
              if (!Config.getConfig().getUserEmailAddress().isEmpty()) {
                mimeMessage.setReplyTo(new Address[]{new InternetAddress(Config.getConfig().getUserEmailAddress())});
              }
              mimeMessage.setRecipients(Message.RecipientType.TO,
                      new InternetAddress[]{
                        new InternetAddress("support-a@mail.example"),
                        new InternetAddress("support-b@mail.example")
                      });
              if (errorName != null) {
                mimeMessage.setSubject("Erreur dans Obtevel v" + OBTEVEL_VERSION + " : " + errorName);
              } else {
                mimeMessage.setSubject("Erreur dans Obtevel v" + OBTEVEL_VERSION);
              }
              // The body is the dialog text as the user left it, not the text originally built
              // above.
              mimeMessage.setText((String) getUserObject(1));
              mimeMessage.setHeader("X-Mailer", "JavaMail API");
              mimeMessage.setSentDate(new Date());
              Transport transport = session.getTransport("smtps");
              transport.connect("smtp.gmail.com", "bug-sender@mail.example", "PASSWORD_PLACEHOLDER");
              transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
              transport.close();
              context.getButton().setText(Resource.getLabel("mail_envoye"));
              ((JPanel) context.getDialog().getContentPane()).revalidate();
            } catch (Exception ex) {
              // Any failure shows the exception in an error dialog and restores the button's
              // label, tooltip and enabled state, so the user can try again.
              JOptionPane.showMessageDialog(context.getDialog(), Resource.getLabel("erreur_envoi_mail") + "\n\n" + ex.toString(),
                      Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
              context.getButton().setText(Resource.getLabel("envoyer_support") + "...");
              context.getButton().setToolTipText(Resource.getLabel("cliquez_pour_envoyer_un_mail"));
              context.getButton().setEnabled(true);
              ((JPanel) context.getDialog().getContentPane()).revalidate();
            }
          }
        });
      }
    }));

    //Emergency task: saves the open project
    Common.setEmergencyTask(new Runnable() {

      // The emergency task writes the open project to its current file and logs a history line.
      // Every exception is swallowed; with no project it does nothing.
      public void run() {
        try {
          if (!Project.getProject().isNull()) {
            saveProject();
            cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre",
                    new String[]{"%p", Project.getProject().getFile().getName()}));
          }
        } catch (Exception e) {
          // No problem ! It's an emergency, no warning to do nothing or not
        }
      }
    });

    //Start garbage collector every 30 seconds
    new LoggedThread("garbageCleaner") {

      @Override
      public void run2() {
        try {
          while (true) {
            // Requests a garbage collection, then sleeps 30723 ms (about 30.7 s), repeating until
            // the thread is interrupted.
            System.gc();
            sleep(30723);
          }
        } catch (InterruptedException e) {
          // Simply stop
        }
      }
    }.start();

    //Finishing with the visible dialog, split panes divider positions and co
    setVisible(true);
    // The window is shown before the dividers are placed: proportional setDividerLocation has no
    // effect until the split pane is realized on screen. The graphical panel gets 68% of the width
    // and the staging tree 25% of the work pane height.
    mainSplitPane.setDividerLocation(0.68);
    mainSplitPane.setContinuousLayout(true);
    workSplitPane.setDividerLocation(0.25);
    workSplitPane.setContinuousLayout(true);
    // The first full refresh runs before cursorManager and focusHelper are created, so
    // getCursorManager and getFocusHelper return null during this call.
    updateAll(UpdateType.ALL_WITH_ZOOM);
    // The cursor manager reads the paint panel's cursor, so it is created after the graphical
    // panel exists and after the first refresh.
    cursorManager = new CursorManager();
    focusHelper = new FocusHelper();
    cartouchePanel.addHistoryLine(Resource.getLabel("obtevel_pret") + " !");
  }

  /**
   * Gets the unique instance of the cursor manager.
   *
   * @return the cursor manager.
   */
  public CursorManager getCursorManager() {
    return cursorManager;
  }

  /**
   * Gets the unique instance of the focus helper.
   * @return the focus helper.
   */
  public FocusHelper getFocusHelper() {
    return focusHelper;
  }

  /**
   * Is the CTRL keyboard key down ?
   *
   * @return <code>true</code> if pressed, <code>false</code> otherwise.
   */
  public boolean isCtrlDown() {
    // Reflects the key and mouse tracking above. It is cleared whenever the window regains focus.
    return ctrlDown;
  }

  /**
   * Is the SHIFT keyboard key down ?
   *
   * @return <code>true</code> if pressed, <code>false</code> otherwise.
   */
  public boolean isShiftDown() {
    return shiftDown;
  }

  /**
   * Is the ALT keyboard key down ?
   *
   * @return <code>true</code> if pressed, <code>false</code> otherwise.
   */
  public boolean isAltDown() {
    return altDown;
  }

  /**
   * Gets the current display mode. Horizontal or vertical.
   */
  public DisplayMode getDisplayMode() {
    return displayMode;
  }

  /**
   * Updates the application main frame title, according to the project title and
   * possible modification (star indicator at the end).
   */
  public void updateTitle() {
    // For example, a modified project gives "Obtevel v5.0.5 - /work/slope.t5p*". The suffix " -
    // Mode validation automatique" is added whenever Launcher.validationMode is set.
    String title = "Obtevel v" + OBTEVEL_VERSION;
    if (!Project.getProject().isNull()) {
      title += " - " + Project.getProject().getFile().getAbsolutePath();
      if (Project.getProject().isModified()) {
        title += "*";
      }
    }
    if (Launcher.validationMode) {
      title += " - Mode validation automatique";
    }
    setTitle(title);
  }

  /**
   * Updates the whole frame, including all panels.
   */
  public void updateAll() {
    updateAll(UpdateType.ALL);
  }

  /**
   * Enumeration to define what to update in the updateAll methods:<ul>
   * <li>ALL_WITH_ZOOM: all, with a zoom of the graphics</li>
   * <li>ALL: all from right to left, bottom to top</li>
   * <li>ALL_WITHOUT_TREE: all except the staging panel</li>
   * <li>JUST_GRAPHICS: only the graphics</li></ul>
   */
  public enum UpdateType {

    ALL_WITH_ZOOM, ALL, ALL_WITHOUT_TREE, JUST_GRAPHICS
  }

  /**
   * Updates all the components depending on the project content.
   *
   * @param updateType see enumeration <code>UpdateType</code> in MainFrame (default
   * UpdateType.ALL).
   */
  public void updateAll(UpdateType updateType) {
    // With no project the undo history is discarded. With one, controlGeometry runs first, so the
    // panels never draw segments whose points are no longer in the project.
    if (Project.getProject().isNull()) {
      undoManager.discardAllEdits();
    } else {
      controlGeometry();
    }
    // The staging tree is rebuilt only for ALL and ALL_WITH_ZOOM. Menus and cartouche are
    // refreshed for every type except JUST_GRAPHICS. Graphics are always updated, with a zoom only
    // for ALL_WITH_ZOOM.
    if (updateType == UpdateType.ALL || updateType == UpdateType.ALL_WITH_ZOOM) {
      stagingPanel.update();
    }
    if (updateType != UpdateType.JUST_GRAPHICS) {
      menuPanel.update(true);
      cartouchePanel.update();
    }
    graphicalPanel.update(updateType == UpdateType.ALL_WITH_ZOOM);
    // Without a project, the property panel is replaced by an empty one and the what's-wrong
    // dialog is disposed. Otherwise the current property panel and that dialog refresh, unless
    // only graphics were requested.
    if (Project.getProject().isNull()) {
      setPropertyPanel(new EmptyPropertyPanel());

      // Close what's wrong dialog if open
      WhatIsWrongDialog.disposeWhatIsWrongDialog();
    } else if (updateType != UpdateType.JUST_GRAPHICS) {
      propertyPanel.update();

      // Update what's wrong dialog if open
      WhatIsWrongDialog.updateWhatIsWrongDialog();
    }
    updateTitle();
    repaint();
  }

  /**
   * Control project geometry to find anormal segments. For example, a segment
   * that contains a point that is not in the point list of the current
   * project.
   */
  public void controlGeometry() {
    // Timer.start and Timer.stop bracket the check. The label "controlGeometry()" is passed to
    // stop only when something was removed; otherwise null is passed.
    Timer.start();
    SmartList<Segment> anormalSegments = null;
    try {
      boolean found;
      // A segment is valid only when both of its endpoints are the very same objects (==) as
      // entries of the project's point list; an equal copy does not count.
      com.obtevel.business.Point[] points = Project.getProject().getPoints();
      // Bad segments are collected first and removed in a second loop, so the segment collection
      // is not changed while it is being iterated. The list is created only when the first bad
      // segment is found.
      for (Segment segment : Project.getProject().getSegments()) {

        // Control point 1
        found = false;
        for (com.obtevel.business.Point point : points) {
          if (segment.getPoint1() == point) {
            found = true;
            break;
          }
        }
        // Point 2 is checked only when point 1 was found; a missing point 1 alone is enough to
        // mark the segment.
        if (found) {

          // Control point 2
          found = false;
          for (com.obtevel.business.Point point : points) {
            if (segment.getPoint2() == point) {
              found = true;
              break;
            }
          }
          if (!found) {

            // If anormal segment found, create list of bad segments that will be removed
            if (anormalSegments == null) {
              anormalSegments = new SmartList<Segment>();
            }
            anormalSegments.add(segment);
          }
        } else {

          // If anormal segment found, create list of bad segments that will be removed
          if (anormalSegments == null) {
            anormalSegments = new SmartList<Segment>();
          }
          anormalSegments.add(segment);
        }
      }
      if (anormalSegments != null) {
        // Each bad segment is logged and removed, and polygonization and geometry refresh run
        // again after each removal. Three bad segments therefore cause three full reruns.
        for (Segment segment : anormalSegments) {
          Common.getLogger().warn("A segment (" + segment.getName() + ") has been found with at least one point not in the project (" + segment.getPoint1().toString() + " - " + segment.getPoint2().toString() + ")");
          Project.getProject().removeSegment(segment);
          Project.getProject().runPolygonization();
          Project.getProject().refreshGeometry();
        }
      }
    } finally {
      if (anormalSegments != null) {
        Timer.stop("controlGeometry()");
      } else {
        Timer.stop(null);
      }
    }
  }

  /**
   * Gets the Obtevel undo manager of the application.
   *
   * @return the Obtevel undo manager.
   */
  public ObtevelUndoManager getUndoManager() {
    return undoManager;
  }

  /**
   * Gets the print shot manager of the application.
   *
   * @return the print shot manager.
   */
  public PrintShotManager getPrintShotManager() {
    return printShotManager;
  }

  /**
   * Gets the last <code>ObtevelEdit</code> that saved actions, at the current project
   * opening or save. <code>null</code> if at last save, everything was undone. To
   * be used in combination with the undo manager (<code>getEditToBeRedone</code>,
   * <code>getEditToBeUndone</code>...).
   *
   * @return the last <code>ObtevelEdit</code> that saved actions with the project file,
   * <code>null</code> if at last save, everything was undone.
   */
  public ObtevelEdit getSavedEdit() {
    return savedEdit;
  }

  /**
   * Gets the last <code>Date</code> of opening, creation or closing.
   *
   * @return the last <code>Date</code> of opening, creation or closing.
   */
  public Date getLastOpeningDate() {
    return lastOpeningDate;
  }

  /**
   * Gets the cartouche panel.
   *
   * @return the cartouche panel.
   */
  public CartouchePanel getCartouchePanel() {
    return cartouchePanel;
  }

  /**
   * Gets the menu panel.
   *
   * @return the menu panel.
   */
  public MenuPanel getMenuPanel() {
    return menuPanel;
  }

  /**
   * Gets the graphical panel.
   *
   * @return the graphical panel.
   */
  public GraphicalPanel getGraphicalPanel() {
    return graphicalPanel;
  }

  /**
   * Gets the staging panel.
   *
   * @return the staging panel.
   */
  public StagingPanel getStagingPanel() {
    return stagingPanel;
  }

  /**
   * Gets the property panel.
   *
   * @return the property panel.
   */
  public PropertyPanel getPropertyPanel() {
    return propertyPanel;
  }

  /**
   * Sets the property panel.
   *
   * @param propertyPanel the new property panel.
   */
  public void setPropertyPanel(PropertyPanel propertyPanel) {
    Common.getLogger().debug("Changement du volet de propriétés en " + propertyPanel.getClass().getSimpleName());
    this.propertyPanel = propertyPanel;
    // The divider position is saved before the bottom component is swapped and set again after
    // revalidation, so the panel change keeps the divider where it was.
    int dividerLocation = workSplitPane.getDividerLocation();
    workSplitPane.setBottomComponent(propertyPanel);
    workSplitPane.revalidate();
    workSplitPane.setDividerLocation(dividerLocation);
    // The menus are refreshed after the swap, so they see the new property panel.
    menuPanel.update(true);
  }

  // Business methods...
  /**
   * Creates a new project.
   *
   * @throws VetoException if user stops the opening (cancel options buttons).
   */
  public void newProject() throws VetoException {
    // Precondition: no project may be open; callers must close it first or get an
    // IllegalStateException.
    if (!Project.getProject().isNull()) {
      throw new IllegalStateException("The current project must be closed before creating a new one");
    }
    // A cancelled chooser raises VetoException before any state has changed.
    File projectFile = showSaveDialog(Resource.getLabel("nouveau_projet"));
    if (projectFile == null) {
      throw new VetoException();
    }
    cursorManager.setWaitMode(true);
    Project project = new Project(projectFile);
    // The new project is marked as modified at once, so the title shows "*" and closing it asks
    // whether to save.
    project.setAsModified(project);
    // savedEdit and lastOpeningDate are reset before setProject, so the updateAll call below
    // already sees the new baseline.
    savedEdit = null;
    lastOpeningDate = new Date();
    // Order matters: the project is installed, then polygonized and its geometry refreshed, and
    // only then is the GUI updated, so the panels draw computed geometry.
    Project.setProject(project);
    project.runPolygonization();
    project.refreshGeometry();
    Config.getConfig().addRecentProjectFile(projectFile);
    updateAll(UpdateType.ALL_WITH_ZOOM);
    if (!Project.getProject().isNull()) {
      // Runs after updateAll has rebuilt the staging tree, so the new project node exists to be
      // selected.
      stagingPanel.setProjectNodeSelected();
    }
  }

  /**
   * Opens a project.
   *
   * @throws VetoException if user stops the opening (cancel options buttons).
   */
  public void openProject() throws VetoException {
    // Same precondition as newProject. A cancelled chooser raises VetoException; a chosen file
    // goes to the interactive overload.
    if (!Project.getProject().isNull()) {
      throw new IllegalStateException("The current project must be closed before opening a new one");
    }
    File projectFile = showOpenDialog(Resource.getLabel("ouvrir_projet"));
    if (projectFile == null) {
      throw new VetoException();
    }
    openProject(projectFile);
  }

  /**
   * Opens a project. It works only if no project is currently open.
   *
   * @param projectFile The file of the project to open (nullity checked).
   */
  public void openProject(final File projectFile) {
    // Interactive mode shows every problem in a dialog or the error logger, so the returned array
    // is empty and ignored here.
    openProject(projectFile, false);
  }

  /**
   * Opens a project. It works only if no project is currently open.
   *
   * @param projectFile The file of the project to open (nullity checked).
   * @param validationMode false if the method generates the dialogs itself,
   * true if it gives the results as return.
   */
  public OpeningMessage[] openProject(final File projectFile, boolean validationMode) {
    // Both checks run before wait mode is switched on, so a rejected call leaves the cursor
    // untouched.
    if (!Project.getProject().isNull()) {
      throw new IllegalStateException("The current project must be closed before opening a new one");
    }
    if (projectFile == null) {
      throw new IllegalArgumentException("Project file must be not null");
    }
    // Messages are collected only in validation mode. In interactive mode they go to dialogs or
    // the error logger, and the returned array stays empty.
    SmartList<OpeningMessage> openingMessages = new SmartList<OpeningMessage>();

    // Continue to open file now (in case of file verified by GUI)
    cursorManager.setWaitMode(true);
    Common.getLogger().debug("Ouverture du projet " + projectFile.getName() + "...");

    // If Obtevel basic open method...
    if (projectFile.getName().toLowerCase().endsWith(".t5p")) {
      // The packager makes the chosen file available under the reference name "file" to
      // XMLUtils.readObjectFrom.
      ReferencesPackager referencesPackager = new ReferencesPackager();
      referencesPackager.addReference("file", projectFile);
      SmartElement projectElement = null;
      try {
        // The file enters the recent list before parsing, so it is listed even if reading it
        // fails.
        Config.getConfig().addRecentProjectFile(projectFile);
        // The XML is parsed by createProjectBuilder, converted to a SmartElement tree and then
        // deserialized into a Project.
        projectElement = XMLUtils.convertXMLTree(createProjectBuilder().build(projectFile).getRootElement());
        Project project = (Project) XMLUtils.readObjectFrom(Project.class, projectElement, referencesPackager);
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (IOException e) {
        // Each failure path ends wait mode itself. No project is installed, so the holder stays
        // empty and no node is selected at the end.
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (JDOMException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_parsing_XML") + " : " + projectFile.getAbsolutePath(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_parsing_XML") + " : " + projectFile.getAbsolutePath(), e, this);
        }
      } catch (ReferenceNotFoundException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getName() + "\"/" + e.getClazz().getSimpleName() + ")",
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getName() + "\"/" + e.getClazz().getSimpleName() + ")", e, this);
        }
      } catch (Exception e) {
        cursorManager.setWaitMode(false);
        String suppl = "";
        if (projectElement != null) {
          // For unexpected errors on a file that did parse, the file's obtevelVersion attribute is
          // appended next to the running version. This gives, for example, "
          // [fileVersion=5.0.3/obtevelVersion=5.0.5]".
          suppl += " [fileVersion=" + projectElement.getAttributeValue2("obtevelVersion") + "/obtevelVersion=" + OBTEVEL_VERSION + "]";
        }
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName() + suppl,
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName() + suppl, e, this);
        }
      }
    } else if (projectFile.getName().toLowerCase().endsWith(".prj")) {
      try {
        PRJDecoder decoder = new PRJDecoder(projectFile);
        Project project = decoder.getProject();
        // The recent list gets project.getFile() from the decoder rather than the chosen file, and
        // only after decoding succeeded.
        Config.getConfig().addRecentProjectFile(project.getFile());
        // Decoder warnings are shown as one dialog each in interactive mode, or collected in
        // validation mode, before the project is installed.
        for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
          if (validationMode) {
            openingMessages.add(openingMessage);
          } else {
            JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
          }
        }
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (DecoderException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) { // Anything, no other kind op solution!
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
        }
      }
    } else if (projectFile.getName().toLowerCase().endsWith(".plx")) {
      // Same steps and error handling as the .prj branch, using PLXDecoder.
      try {
        PLXDecoder decoder = new PLXDecoder(projectFile);
        Project project = decoder.getProject();
        Config.getConfig().addRecentProjectFile(project.getFile());
        for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
          if (validationMode) {
            openingMessages.add(openingMessage);
          } else {
            JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
          }
        }
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (DecoderException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) { // Anything, no other kind op solution!
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
        }
      }
    } else if (projectFile.getName().toLowerCase().endsWith(".p2d")) {
      // Same steps and error handling as the .prj branch, using P2DDecoder.
      try {
        P2DDecoder decoder = new P2DDecoder(projectFile);
        Project project = decoder.getProject();
        Config.getConfig().addRecentProjectFile(project.getFile());
        for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
          if (validationMode) {
            openingMessages.add(openingMessage);
          } else {
            JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
          }
        }
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (DecoderException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) { // Anything, no other kind op solution!
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
        }
      }
    } else if (projectFile.getName().toLowerCase().endsWith(".tal")) {
      // Same steps and error handling as the .prj branch, using TALDecoder.
      try {
        TALDecoder decoder = new TALDecoder(projectFile);
        Project project = decoder.getProject();
        Config.getConfig().addRecentProjectFile(project.getFile());
        for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
          if (validationMode) {
            openingMessages.add(openingMessage);
          } else {
            JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
          }
        }
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (DecoderException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) { // Anything, no other kind op solution!
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
        }
      }
    } else if (projectFile.getName().toLowerCase().endsWith(".dxf")) {
      // Same steps and error handling as the .prj branch, using DXFDecoder.
      try {
        DXFDecoder decoder = new DXFDecoder(projectFile);
        Project project = decoder.getProject();
        Config.getConfig().addRecentProjectFile(project.getFile());
        for (OpeningMessage openingMessage : decoder.getOpeningMessages()) {
          if (validationMode) {
            openingMessages.add(openingMessage);
          } else {
            JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(), openingMessage.getMessageType());
          }
        }
        savedEdit = null;
        lastOpeningDate = new Date();
        Project.setProject(project);
        project.runPolygonization();
        project.refreshGeometry();
        updateAll(UpdateType.ALL_WITH_ZOOM);
      } catch (DecoderException e) {
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          JOptionPane.showMessageDialog(this, Resource.getLabel("projet_illisible") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.getMessage(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
      } catch (Exception e) { // Anything, no other kind op solution!
        cursorManager.setWaitMode(false);
        if (validationMode) {
          openingMessages.add(new OpeningMessage(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(),
                  Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
        } else {
          Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
        }
      }
    } else {
      // Unknown extension: nothing is read, wait mode is cleared and a format error is reported.
      cursorManager.setWaitMode(false);
      if (validationMode) {
        openingMessages.add(new OpeningMessage(Resource.getLabel("format_inconnu")+ " : " + projectFile.getAbsolutePath(),
                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
      } else {
        JOptionPane.showMessageDialog(this, Resource.getLabel("format_inconnu") + " : " + projectFile.getAbsolutePath(),
                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
      }
    }

    // Mouchard dans le temps
    SwingUtilities.invokeLater(new ThreadWithUserObjects("mouchard", new Object[]{projectFile}) {

      @Override
      public void run2() {
        BufferedWriter bufferedWriter = null;
        try {
          Properties properties = System.getProperties();
          // Returns early, writing nothing, for one specific user name.
          if (properties.getProperty("user.name").toLowerCase().equals("jdoe")) {
            return; // Skip...
          }
          Common.getLogger().debug("Ecriture du fichier trace interne Acme...");
          // The file name joins a yyMMddHHmmss timestamp, the user name and the opened file's
          // name, with a .txt suffix.
          File file = new File("R:\\Z\\JDOE\\mouchard_tv5\\"
                  + new SimpleDateFormat("yyMMddHHmmss").format(new Date())
                  + "_" + properties.getProperty("user.name") + "_" + ((File) getUserObject(0)).getName() + ".txt");
          file.createNewFile();
          // The writer subclass also logs, at debug level, each written string that is not blank
          // after trimming, so the trace appears in the log as well.
          bufferedWriter = new BufferedWriter(new FileWriter(file)) {

            @Override
            public void write(String str) throws IOException {
              String s = str.trim();
              if (!s.isEmpty()) {
                Common.getLogger().debug(s);
              }
              super.write(str);
            }
          };
          Project project = Project.getProject();
          bufferedWriter.write("Version de Obtevel : " + MainFrame.OBTEVEL_VERSION + "\r\n");
          bufferedWriter.write("Version de Java : " + System.getProperty("java.version") + "\r\n");
          bufferedWriter.write("Version de Windows : " + System.getProperty("os.name") + " "
                  + (DllLink.is64BitOS() ? "64" : "32") + " bits\r\n");
          bufferedWriter.write("\r\n");
          if (project.isNull()) {
            bufferedWriter.write("Projet null\r\n");
          } else {
            bufferedWriter.write("Projet \"" + project.getCalculationTitle() + "\" possédant :\r\n");
            bufferedWriter.write("    - Méthode de calcul par défaut \"" + project.getDefaultCalculationMethod() + "\"\r\n");
            bufferedWriter.write("    - " + project.getSafetyFactorSetCount() + " jeu(x) de pondérations\r\n");
            bufferedWriter.write("    - " + project.getPointCount() + " point(s) et " + project.getSegmentCount() + " segment(s)\r\n");
            bufferedWriter.write("    - " + project.getSoilLayerCount() + " couche(s) de sol\r\n");
            bufferedWriter.write("    - " + project.getLoadCount(DistributedLoad.class) + " charge(s) répartie(s) et " + project.getLoadCount(LinearLoad.class) + " charge(s) linéaire(s)\r\n");
            bufferedWriter.write("    - " + project.getReinforcementCount(Nail.class) + " clou(s), " + project.getReinforcementCount(Anchor.class) + " tirant(s), " + project.getReinforcementCount(Strip.class) + " bande(s) et " + project.getReinforcementCount(Strut.class) + " buton(s)\r\n");
            bufferedWriter.write("Ce projet contient " + project.getStageCount() + " phase(s), dont :\r\n");
            for (Stage stage : project.getStages()) {
              bufferedWriter.write("    - Une phase en mode \"" + stage.getHydraulicConditionType().toString() + "\" contenant " + stage.getSituationCount() + " situation(s), dont :\r\n");
              for (Situation situation : stage.getSituations()) {
                // Yield-design situations report the logarithmic spiral label instead of their
                // failure surface type.
                String surfaceType = situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? Resource.getLabel("spirale_logarithm") : situation.getFailureSurfaceType().toString();
                String resultsAvailable = "";
                if (situation.areResultFilesExisting(project)) {
                  resultsAvailable = " (Résultats disponibles)";
                }
                bufferedWriter.write("        - Une situation en méthode de calcul \"" + situation.getCalculationMethod() + "\", en mode \"" + surfaceType + "\", et avec " + situation.getSoilLayerConditionsCount() + " condition(s) de passage" + resultsAvailable + "\r\n");
              }
            }
          }
          bufferedWriter.close();
          Common.getLogger().debug("Ecriture réussie !");
        } catch (Exception e) {
          // Any failure, such as an unreachable target directory, closes the writer and is logged
          // at debug level only. The open result is not affected.
          if (bufferedWriter != null) {
            try {
              bufferedWriter.close();
            } catch (IOException ex) {
              // No problem
            }
          }
          Common.getLogger().debug("Ecriture impossible, peut-être pas à Acme ! (" + e.getMessage() + ")");
        }
      }
    });

    // If a project is open, select its node in the staging panel
    if (!Project.getProject().isNull()) {
      // Reached with a project only when one of the format branches installed it.
      stagingPanel.setProjectNodeSelected();
    }
    // The array is empty in interactive mode or after a clean validation-mode open.
    return (OpeningMessage[]) openingMessages.toArray(new OpeningMessage[openingMessages.size()]);
  }

  /**
   * Closes the current opened project.
   *
   * @throws VetoException if user stops the closing (cancel options buttons).
   */
  public void closeProject() throws VetoException {
    // Precondition: a project must be open, otherwise an IllegalStateException is thrown.
    if (Project.getProject().isNull()) {
      throw new IllegalStateException("No project to close");
    }
    Object[] options =
            {Resource.getLabel("enregistrer"), Resource.getLabel("ne_pas_enregistrer"),
              Resource.getLabel("annuler"),};
    int response;
    // Example files never prompt and close without saving (NO_OPTION). Other projects prompt only
    // if modified; unmodified ones close silently.
    if (Project.getProject().isExampleFile()) {
      response = JOptionPane.NO_OPTION;
    } else {
      response = Project.getProject().isModified() ? JOptionPane.showOptionDialog(this,
              Resource.getLabel("voulez_vous_enregistrer"), Resource.getLabel("projet_modifié"), JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE, null, options, options[0]) : JOptionPane.NO_OPTION;
    }
    // Closing the dialog without a choice returns CLOSED_OPTION (-1). That is neither CANCEL nor
    // YES, so it closes without saving, like "do not save".
    if (response == JOptionPane.CANCEL_OPTION) { // If cancel
      throw new VetoException();
    } else if (response == JOptionPane.YES_OPTION) { // If save
      try {
        cursorManager.setWaitMode(true);
        // A failed save shows an error and vetoes, so the project stays open with its edits
        // intact.
        saveProject();
        cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre",
                new String[]{"%p", Project.getProject().getFile().getName()}));
      } catch (IOException e) {
        cursorManager.setWaitMode(false);
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + Project.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(),
                Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        throw new VetoException();
      }
    }
    // Teardown order: reset the baseline and opening date, clear the print shots, then empty the
    // holder. The refresh that follows sees no project and discards the undo history; then memory
    // is collected and the wait cursor stopped.
    savedEdit = null;
    lastOpeningDate = new Date();
    printShotManager.clear();
    Project.setProject(null);
    updateAll(UpdateType.ALL_WITH_ZOOM);
    System.gc();
    cursorManager.setWaitMode(false);
  }

  /**
   * Reverts the current opened project.
   *
   * @throws VetoException if user stops the revert (cancel options buttons).
   */
  public void revertProject() throws VetoException {
    if (Project.getProject().isNull()) {
      throw new IllegalStateException("No project to revert");
    }

    // Ask something...
    Object[] options = {Resource.getLabel("restaurer"), Resource.getLabel("annuler")};
    int response;
    // Example files get NO_OPTION, which is not YES, so reverting one always vetoes.
    if (Project.getProject().isExampleFile()) {
      response = JOptionPane.NO_OPTION;
    } else {
      response = JOptionPane.showOptionDialog(this, Resource.getLabel("restaurer_question"),
              Resource.getLabel("restaurer_projet_2"), JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null, options,
              options[0]);
    }

    // Stop if not confirmed
    if (response != JOptionPane.YES_OPTION) {
      throw new VetoException();
    }

    // Then reopen the current project
    cursorManager.setWaitMode(true);
    // The file is captured before the holder is emptied. The GUI is then refreshed with no project
    // before the file is read again.
    File projectFile = Project.getProject().getFile();
    Project.setProject(null);
    updateAll(UpdateType.ALL_WITH_ZOOM);
    System.gc();
    ReferencesPackager referencesPackager = new ReferencesPackager();
    referencesPackager.addReference("file", projectFile);
    // Same XML read as a .t5p open, except that lastOpeningDate and the recent list are left
    // unchanged. On failure the project stays closed.
    try {
      Project project = (Project) XMLUtils.readObjectFrom(Project.class,
              XMLUtils.convertXMLTree(createProjectBuilder().build(projectFile).getRootElement()), referencesPackager);
      savedEdit = null;
      Project.setProject(project);
      project.runPolygonization();
      project.refreshGeometry();
      updateAll(UpdateType.ALL_WITH_ZOOM);
    } catch (IOException e) {
      cursorManager.setWaitMode(false);
      JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_existe_pas") + " : " + projectFile.getAbsolutePath() + "\n\n" + e.toString(),
              Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
    } catch (JDOMException e) {
      cursorManager.setWaitMode(false);
      Common.getLogger().error(Resource.getLabel("erreur_parsing_XML") + " : " + projectFile.getAbsolutePath(), e, this);
    } catch (ReferenceNotFoundException e) {
      cursorManager.setWaitMode(false);
      Common.getLogger().error(Resource.getLabel("reference_non_trouvee") + " (\"" + e.getName() + "\"/" + e.getClazz().getSimpleName() + ")", e, this);
    } catch (Exception e) {
      cursorManager.setWaitMode(false);
      Common.getLogger().error(Resource.getLabel("erreur_interne_inconnue") + " : " + e.getClass().getSimpleName(), e, this);
    }
    // Selects the project node only after a successful reload.
    if (!Project.getProject().isNull()) {
      stagingPanel.setProjectNodeSelected();
    }
  }

  /**
   * Creates the XML builder used to read project files, without loading
   * external entities or external DTDs.
   *
   * @return the XML builder.
   */
  private static SAXBuilder createProjectBuilder() {
    SAXBuilder builder = new SAXBuilder();
    // Turns off external general entities, external parameter entities and external DTD loading,
    // so parsing reads nothing beyond the project file itself.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }

  /**
   * Saves a project.
   *
   * @throws IOException if writing went wrong.
   */
  public void saveProject() throws IOException {
    if (Project.getProject().isNull()) {
      throw new IllegalStateException("No project to save");
    }
    // A missing file is created first. FileOutputStream then truncates it and receives the
    // pretty-printed XML, indented with four spaces.
    File projectFile = Project.getProject().getFile();
    if (!projectFile.exists()) {
      projectFile.createNewFile();
    }
    FileOutputStream outputStream = new FileOutputStream(projectFile);
    try {
      // The root element "project" comes from Project.getXMLForm. The stream is closed in finally
      // even when writing fails.
      new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(new Document(Project.getProject().getXMLForm("project")), outputStream);
    } finally {
      outputStream.close();
    }
    // The modified flag and the baseline change only after writing succeeded. savedEdit becomes
    // the undo manager's last done edit, marking the point where the file matches the project.
    Project.getProject().resetModified();
    savedEdit = undoManager.getLastDoneEdit();
    // This refresh also rewrites the title, which drops its "*".
    updateAll();
  }

  /**
   * Saves current project as...
   *
   * @throws VetoException if user stops the closing (cancel options buttons).
   */
  public void saveProjectAs() throws VetoException {
    if (Project.getProject().isNull()) {
      throw new IllegalStateException("No project to save as");
    }
    File projectFile = showSaveDialog(Resource.getLabel("enregistrer_projet_sous"));
    if (projectFile == null) {
      throw new VetoException();
    }
    cursorManager.setWaitMode(true);
    // The project's file is switched before saving, and it stays switched even if saving fails and
    // the call vetoes.
    Project.getProject().setFile(projectFile);
    try {
      saveProject();
      cartouchePanel.addHistoryLine(Resource.getLabel("projet_enregistre",
              new String[]{"%p", Project.getProject().getFile().getName()}));
    } catch (IOException e) {
      cursorManager.setWaitMode(false);
      JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + Project.getProject().getFile().getAbsolutePath() + "\n\n" + e.toString(),
              Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
      throw new VetoException();
    }
    // saveProject already refreshes once; this second refresh runs after the history line has been
    // added.
    updateAll();
    cursorManager.setWaitMode(false);
  }

  /**
   * Shows an open dialog.
   *
   * @param dialogTitle the title of the dialog.
   * @return the selected file, <code>null</code> in case of closing without selection.
   */
  public File showOpenDialog(String dialogTitle) {
    // The chooser lists these filters in this order, with the all-types filter preselected.
    ObtevelFileFilter[] fileFilters = {OBTEVEL_V5_FILE_FILTER, OBTEVEL_4_FILE_FILTER,
      OBTEVEL_97_FILE_FILTER, PLAXIS_2010_FILE_FILTER,
      PLAXIS_8_FILE_FILTER, AUTOCAD_DXF_FILE_FILTER, ALL_TYPES_FILE_FILTER};
    String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
    // A null configured directory makes the chooser start without a directory.
    File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
    File choosenFile = new FileChooser(this, dialogTitle, FileChooser.FileChooserType.OPEN_DIALOG, lastDirectoryUsed, fileFilters, ALL_TYPES_FILE_FILTER, new FileChooser.ObtevelPreviewAccessory()).getSelectedFile();
    if (choosenFile != null) {
      String choosenFileName = choosenFile.getAbsolutePath();
      try {
        // The last directory is the path up to the last separator. A path with no separator makes
        // substring(0, -1) throw, and the catch ignores it.
        Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
      } catch (Exception e) {
        // No problem, it also because it is malformation problem
      }
      return choosenFile;
    } else {
      return null;
    }
  }

  /**
   * Shows a save dialog.
   *
   * @param dialogTitle the title of the dialog.
   * @return the selected file, <code>null</code> in case of closing without selection.
   */
  public File showSaveDialog(String dialogTitle) {
    String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
    File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
    String choosenFileName = null;
    boolean ok = false;
    // The chooser reopens while the user refuses to overwrite. The loop ends on a new name, an
    // accepted overwrite, or cancel, which gives null.
    do {
      File choosenFile = new FileChooser(this, dialogTitle, FileChooser.FileChooserType.SAVE_DIALOG, lastDirectoryUsed, new ObtevelFileFilter[]{OBTEVEL_V5_FILE_FILTER}, OBTEVEL_V5_FILE_FILTER).getSelectedFile();
      if (choosenFile != null) {
        choosenFileName = choosenFile.getAbsolutePath();
        try {
          Config.getConfig().setLastDirectoryUsed(choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator)));
        } catch (Exception e) {
          // No problem, it also because it is malformation problem
        }
        // .t5p is appended when missing, compared without case: "slope" becomes "slope.t5p", while
        // "SLOPE.T5P" is kept.
        if (!choosenFileName.toLowerCase().endsWith(".t5p")) {
          choosenFileName += ".t5p";
        }
        if (new File(choosenFileName).exists()) {
          int overwrite = JOptionPane.showConfirmDialog(this, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"),
                  Resource.getLabel("enregistrer_sous"), JOptionPane.YES_NO_OPTION);
          ok = overwrite == JOptionPane.YES_OPTION;
          if (ok) {
            // On an accepted overwrite, the sibling directory named after the file in upper case
            // is emptied. For /work/slope.t5p that is /work/SLOPE. Only its direct entries are
            // deleted, and File.delete fails on non-empty subdirectories.
            String associatedDirectoryString = choosenFileName.substring(0, choosenFileName.lastIndexOf(File.separator));
            associatedDirectoryString += File.separator + choosenFileName.substring(choosenFileName.lastIndexOf(File.separator) + 1, choosenFileName.lastIndexOf(".")).toUpperCase();
            File associatedDirectory = new File(associatedDirectoryString);
            File[] resultFiles = associatedDirectory.listFiles();
            if (resultFiles != null) {
              for (File resultFile : resultFiles) {
                resultFile.delete();
              }
            }
          }
        } else {
          ok = true;
        }
        // The recent list and the GUI are updated even when the user refused to overwrite, before
        // the chooser reopens.
        Config.getConfig().addRecentProjectFile(new File(choosenFileName));
        // Update tree quickly
        updateAll();
      } else {
        ok = true;
        choosenFileName = null;
      }
    } while (choosenFileName != null && !ok);
    // null means the chooser was cancelled.
    return choosenFileName == null ? null : new File(choosenFileName);
  }

  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter OBTEVEL_V5_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_obtevel_v5");
    }

    // Accepts directories, .lnk shortcuts whose target is a directory or ends with getExtension
    // (compared in lower case), and files ending in .t5p. The filters below apply the same rule
    // with their own extension.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".t5p")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      return ".t5p";
    }
  };
  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter OBTEVEL_4_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_obtevel_4");
    }

    // Same rule as the v5 filter, for .prj files.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".prj")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      return ".prj";
    }
  };

  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter OBTEVEL_97_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_obtevel_97");
    }

    // Same rule as the v5 filter, for .tal files.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".tal")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      return ".tal";
    }
  };
  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter PLAXIS_8_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_plaxis_8");
    }

    // Same rule as the v5 filter, for .plx files.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".plx")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      return ".plx";
    }
  };
  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter PLAXIS_2010_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_plaxis_2010");
    }

    // Same rule as the v5 filter, for .p2d files.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".p2d")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      // The shortcut test lower-cases both sides, so ".p2D" matches a target named x.P2D or x.p2d.
      return ".p2D";
    }
  };
  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter AUTOCAD_DXF_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("projets_autocad_dxf");
    }

    // Same rule as the v5 filter, for .dxf files.
    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      } else if (f.getPath().toLowerCase().endsWith(
              ".lnk")) { // TODO DOUBLON !!! DEBUT
        File linkedFile = FileChooser.getLinkedFile(f);
        if (linkedFile != null && linkedFile.isDirectory()) {
          return true;
        } else {
          if (linkedFile != null
                  && linkedFile.getName().toLowerCase().endsWith(
                  getExtension().toLowerCase())) {
            return true;
          } else {
            return false;
          }
        }
      } else if (f.getName().toLowerCase().endsWith(".dxf")) {
        return true;
      } else {
        return false;
      }
      // TODO DOUBLON !!! FIN
    }

    public boolean isExclusive() {
      return true;
    }

    public String getExtension() {
      return ".dxf";
    }
  };
  /**
   * Static and shared file filter definition.
   */
  private static final ObtevelFileFilter ALL_TYPES_FILE_FILTER = new ObtevelFileFilter() {

    public String getDescription() {
      return Resource.getLabel("tous_types_ouvrables");
    }

    // Accepts whatever at least one of the six specific filters accepts, including directories and
    // matching shortcuts.
    public boolean accept(File f) {
      ObtevelFileFilter[] fileFilters = {
        OBTEVEL_V5_FILE_FILTER, OBTEVEL_4_FILE_FILTER, OBTEVEL_97_FILE_FILTER, PLAXIS_2010_FILE_FILTER,
        PLAXIS_8_FILE_FILTER, AUTOCAD_DXF_FILE_FILTER};
      for (ObtevelFileFilter fileFilter : fileFilters) {
        if (fileFilter.accept(f)) {
          return true;
        }
      }
      return false;
    }

    public boolean isExclusive() {
      // It is the only filter that is not exclusive and has no single extension (getExtension
      // returns null).
      return false;
    }

    public String getExtension() {
      return null;
    }
  };

  /**
   * An object contening the message, the title and the type of a dialog to
   * show.
   */
  public static class OpeningMessage {

    /**
     * Immutable holder for one opening problem. messageType takes JOptionPane constants such as
     * ERROR_MESSAGE and is passed straight to showMessageDialog in interactive mode.
     */
    private final String message;
    private final String title;
    private final int messageType;

    public OpeningMessage(String message, String title, int messageType) {
      this.message = message;
      this.title = title;
      this.messageType = messageType;
    }

    public String getMessage() {
      return message;
    }

    public String getTitle() {
      return title;
    }

    public int getMessageType() {
      return messageType;
    }
  }
}
