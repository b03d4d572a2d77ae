/*
 * A text field writes every insertion into or removal from its document straight to a TextSource
 * as a TextEdit. Each such change becomes its own undo step and history line. The costly
 * main-frame refresh is deferred: UpdateManager restarts a one-second timer on each change and
 * runs the refresh at once when the field loses focus. updateTextFromSource copies text from the
 * source with the document listeners detached, so syncing records no edit.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.TextEdit;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

public class UndoableTextField extends JTextField implements UndoableComponent<UndoableTextField.TextSource> {
    /** An interface describing a TextSource, that is to say an object which contains a String. */
    public static interface TextSource extends UndoableComponent.Source {
        /** Returns the String of the source. */
        public String getText();

        /** Sets the String of the source. */
        public void setText(String text);
    }

    private String previousText;
    private final TextSource textSource;
    private final String editPresentationName;
    /**
     * The delay in milliseconds before the deferred refresh. A key pressed within a second of the
     * last one pushes the refresh back again.
     */
    private static final long UPDATE_DELAY = 1000L;

    /**
     * <p/>Creates a new UndoableTextField.</p>
     *
     * @param textSource the string source associated with the text field. Never null.
     * @param editPresentationName the name of the edit to display in undo/redo menu, in creation tool tips, ...
     */
    public UndoableTextField(TextSource textSource, String editPresentationName) {
        // The text is set through the constructor before the document listener exists, so the
        // starting text records no edit.
        super(textSource.getText());
        previousText = textSource.getText();

        this.textSource = textSource;
        this.editPresentationName = editPresentationName;

        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) {
                    return;
                }
                // Typing "b" after "a" records the edit "a" to "ab". Typing over a selection
                // arrives as a removal and then an insertion, so it gives two edits.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(previousText, getText(), UndoableTextField.this.textSource, editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(editPresentationName + " (\"" + getText() + "\")");
                UpdateManager.scheduleFutureUpdate();
                // previousText moves forward only after the edit is recorded, so each edit starts
                // where the last one ended.
                previousText = getText();
            }

            public void removeUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) {
                    return;
                }
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(previousText, getText(), UndoableTextField.this.textSource, editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(editPresentationName + " (\"" + getText() + "\")");
                UpdateManager.scheduleFutureUpdate();
                previousText = getText();
            }

            // For a plain text field this event concerns attributes, not text, so it records
            // nothing.
            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }
        });

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field flushes any pending refresh right away by replacing the timer
                // with a zero delay.
                UpdateManager.updateNow();
            }
        });
    }

    /** Not usable - this methods will work not as you want so it's deprecated. Use updateTextFromSource instead. */
    @Override
    @Deprecated
    public void setText(String t) {
        super.setText(t);
    }

    public TextSource getSource() {
        return textSource;
    }

    public void updateValueFromSource() {
        updateTextFromSource();
    }

    public void updateTextFromSource() {
        // The cast assumes the field uses an AbstractDocument, which is where getDocumentListeners
        // is declared. Every listener is detached and re-added after the text is set.
        DocumentListener[] documentListeners = ((AbstractDocument) getDocument()).getDocumentListeners();
        for (DocumentListener documentListener : documentListeners) {
            getDocument().removeDocumentListener(documentListener);
        }
        try {
            setText(textSource.getText());
        } catch (IllegalStateException e) {
            // nothing to do here
        }
        previousText = getText();
        setCaretPosition(Math.min(getCaretPosition(), getDocument().getLength())); // ensure caret is not after end of text
        for (DocumentListener documentListener : documentListeners) {
            getDocument().addDocumentListener(documentListener);
        }
    }

    /** Manages text field updates. Instead of having an update launched at each keystroke there is a scheduled delay before launching one. */
    private static class UpdateManager {
        /**
         * This timer is static and shared by all instances, so a change in any field restarts the
         * single countdown.
         */
        private static Timer currentTimer = null;
        private static final Object LOCK_OBJECT = new Object();

        /** Schedules an update after a delay (and thus cancels any previous scheduled one). */
        private static void scheduleFutureUpdate() {
            launchUpdate(UPDATE_DELAY);
        }

        /** Launches an update immediately. */
        private static void updateNow() {
            launchUpdate(0);
        }

        /** Launches an update (and thus cancels any previous scheduled one). */
        private static void launchUpdate(long delay) {
            // Each call cancels the pending timer and starts a new one, so at most one refresh is
            // waiting. For example, keystrokes at 0 ms and 600 ms lead to one refresh at about
            // 1600 ms.
            synchronized (LOCK_OBJECT) {
                if (currentTimer != null) {
                    currentTimer.cancel();
                    currentTimer.purge();
                    currentTimer = null;
                }

                // A new Timer is needed because a cancelled Timer cannot schedule further tasks.
                currentTimer = new Timer("updateManager");
                currentTimer.schedule(new UpdateAction(), delay);
            }
        }

        private static class UpdateAction extends TimerTask {
            @Override
            public void run() {
                // use event dispatch thread strategy (+avoid crash at shutdown)
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            MainFrame.getMainFrame().updateAll();
                        } catch (Throwable t) {
                            // too late, that's the end guys !
                        }
                    }
                });
            }
        }
    }
}
