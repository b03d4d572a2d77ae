/*
 * Base text field for undoable value fields. It holds the source and the edit name, and routes
 * Enter, Escape, focus loss and caret movement to the subclass's commitEdit and cancelEdit. Enter
 * commits and then moves focus to the component chosen by a selector. Focus loss commits later on
 * the event thread, but inside the main frame the commit is skipped when the whole window lost
 * focus. A virgin flag records whether the text is untouched since the last commit, cancel or
 * refresh.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.tscommon.Tools;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public abstract class Field<S extends Field.Source> extends JTextField implements UndoableComponent<S> {

    protected static final Color NORMAL_COLOR = Color.WHITE;
    /**
     * Background for text that failed to parse; any key other than Enter or Escape, a cancel, a
     * refresh or a successful commit sets it back to NORMAL_COLOR.
     */
    protected static final Color ERROR_COLOR = Tools.darkenOrLightenColor(Color.RED, 0.3f);

    protected final S source;
    protected final String editPresentationName;

    protected NextComponentSelector nextComponentSelector;

    /**
     * True after a successful commit, a cancel or a refresh. It turns false once a key other than
     * Enter or Escape is pressed, the caret leaves a whole-text selection while focused, or a
     * commit fails.
     */
    protected boolean virgin;


    protected Field(final S source, String editPresentationName) {
        super();

        if (source == null) {
            throw new IllegalArgumentException("Source is null");
        }
        this.source = source;

        this.setBackground(NORMAL_COLOR);
        this.nextComponentSelector = null;

        if (editPresentationName == null) {
            throw new IllegalArgumentException("Edit presentation name is null");
        }
        this.editPresentationName = editPresentationName;

        this.virgin = true;

        this.addFocusListener(new FocusListener() {
            // Shared by the deferred focus-loss task and focusGained: when focus left because the
            // main window itself lost focus, the returning focus does not reselect the text.
            private boolean mainFrameAlsoLostFocus = false;

            @Override
            public void focusGained(FocusEvent e) {
                if (!this.mainFrameAlsoLostFocus) {
                    Field.this.selectAll();
                }
            }


            @Override
            synchronized public void focusLost(FocusEvent e) {
                // The check is deferred with invokeLater to the event thread, after the current
                // focus event has been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Fields in windows other than the main frame commit at once, with no
                            // check on window focus.
                            if (SwingUtilities.getWindowAncestor(Field.this) != MainFrame.getMainFrame()) { // not in main frame
                                Field.this.commitEdit();
                                return;
                            }

                            // The sleep runs on the event dispatch thread.
                            Thread.sleep(50); // short wait before checking whether the main window lost the focus

                            mainFrameAlsoLostFocus = MainFrame.getMainFrame().getFocusHelper().isWindowLostFocus();

                            // Commit only if the main window kept the focus
                            if (!mainFrameAlsoLostFocus) {
                                Field.this.commitEdit();
                            } else {
                                // The window-lost flag is cleared for the next focus change; the
                                // typed text stays uncommitted until a later commit.
                                MainFrame.getMainFrame().getFocusHelper().resetWindowLostFocus();

                            }
                        } catch (InterruptedException ie) {
                        }
                    }
                });
            }
        });

        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // On invalid text commitEdit has already asked for focus and selected the text, so
                // focus does not move on.
                if (!Field.this.commitEdit()) {
                    return;
                }

                // Focus moves only to a next component that exists and is visible and enabled;
                // otherwise it stays here.
                if (Field.this.nextComponentSelector != null) {
                    if (Field.this.nextComponentSelector.getNextComponent() != null) {
                        if (Field.this.nextComponentSelector.getNextComponent().isVisible() && Field.this.nextComponentSelector.getNextComponent().isEnabled()) {
                            Field.this.nextComponentSelector.getNextComponent().requestFocusInWindow();
                        }
                    }
                }
            }
        });

        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Escape reverts the text. Enter is left to the action listener, and any other
                // key, including arrows and modifier keys, clears the error colour and marks the
                // field as edited.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    Field.this.cancelEdit();
                } else if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                    Field.this.setBackground(NORMAL_COLOR);
                    Field.this.virgin = false;
                }
            }
        });

        this.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Caret moves while this field is not the focus owner are ignored, such as those
                // made by setText or selectAll during a commit triggered from elsewhere.
                if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != Field.this) {
                    return;
                }

                if ((e.getDot() == Field.this.getText().length()) && (e.getMark() == 0)) { // whole text selected: field stays virgin
                    return;
                }

                Field.this.virgin = false;
            }
        });

        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }


    @Override
    public S getSource() {
        return this.source;
    }


    public String getEditPresentationName() {
        return this.editPresentationName;
    }


    protected abstract boolean commitEdit(); // return true if everything went right, false otherwise.


    protected abstract void cancelEdit();


    /**
     * Wraps a fixed component in a selector; passing null leaves Enter committing without moving
     * focus.
     */
    public void setNextComponent(JComponent nextComponent) {
        this.nextComponentSelector = new SimpleNextComponentSelector(nextComponent);
    }


    public void setNextComponent(NextComponentSelector nextComponentSelector) {
        this.nextComponentSelector = nextComponentSelector;
    }


    public boolean isVirgin() {
        return this.virgin;
    }


    /**
     * Cancels first to drop pending text and the error colour, then commits the given text as if
     * it had been typed, so it is clamped and recorded as an undo edit only when the value
     * changes.
     */
    public void setTextAndCommit(String text) {
        this.cancelEdit();
        this.setText(text);
        this.commitEdit();
    }


    public interface Source extends UndoableComponent.Source {

    }


    /**
     * Lets the component that receives focus after Enter be chosen when Enter is pressed, rather
     * than fixed in advance.
     */
    public interface NextComponentSelector {

        public JComponent getNextComponent();
    }


    public static class SimpleNextComponentSelector implements NextComponentSelector {

        private final JComponent nextComponent;


        public SimpleNextComponentSelector(JComponent nextComponent) {
            this.nextComponent = nextComponent;
        }


        @Override
        public JComponent getNextComponent() {
            return this.nextComponent;
        }
    }

}
