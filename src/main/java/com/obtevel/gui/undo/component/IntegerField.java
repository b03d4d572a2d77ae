/*
 * A text field holds an integer from a source, kept within min and max, and records every
 * committed change as an undoable edit. commitEdit parses the typed text, marks text it cannot
 * parse, clamps the rest and, only when the value differs from lastCommitedValue, applies an
 * IntegerFieldEdit, registers it with the main frame's undo manager, adds a history line and
 * refreshes the frame. Ctrl plus the mouse wheel steps the value by one through that same commit
 * path. cancelEdit and updateValueFromSource only reset the display and the committed value, and
 * record no edit.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.IntegerFieldEdit;
import com.tscommon.Tools;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class IntegerField extends AbstractIntegerField<IntegerField.IntegerSource> {
    /** An interface describing an IntegerSource, that is to say an object which contains an integer. */
    public static interface IntegerSource extends AbstractIntegerField.AbstractIntegerSource {
        // no additional specific functionality
    }

    /**
     * <p/>Creates a new IntegerField.</p>
     *
     * @param source   the integer source associated with the field. Never null. 
     * @param min      the minimum value that we can enter in the field.
     * @param max      the maximum value that we can enter in the field.
     * @param editPresentationName the name of the edit to display in undo/redo menu, in creation tool tips, ...
     */
    public IntegerField(IntegerSource source, int min, int max, String editPresentationName) {
        super(source, min, max, editPresentationName);

        // Shows lastCommitedValue as the starting text, so the field and the committed value agree
        // before any edit.
        setText("" + lastCommitedValue);

        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!isEnabled()) {
                    return;
                }
                // Only a Ctrl+wheel event changes the value. Any other wheel event is ignored
                // here.
                if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) {
                    return;
                }
                // Pending typed text is committed first, so the step starts from what the user
                // typed. If that text cannot be parsed, the wheel does nothing.
                if (!commitEdit()) {
                    return;
                }
                // A negative rotation (wheel up) adds one and a positive one subtracts one. With
                // max 10 and a committed 10, newValue 11 is clamped back to 10, and the commit
                // below then sees no change and records no edit.
                if (e.getWheelRotation() < 0) {
                    int newValue = lastCommitedValue + 1;
                    if (newValue > max) {
                        newValue = max;
                    }
                    setText("" + newValue);
                    // This second commit is the one that turns the stepped text into a recorded
                    // edit.
                    commitEdit();
                } else {
                    int newValue = lastCommitedValue - 1;
                    if (newValue < min) {
                        newValue = min;
                    }
                    setText("" + newValue);
                    commitEdit();
                }
            }
        });
    }

    /**
     * <p/>Checks and commit a modified value if the associated integer source has changed (or wants to be recentered anyway).
     * <br/>If the typed text is incorrect a simple feedback is given to the user : red background, caret winks (bouh !).
     * <br/>Otherwise the value is commited.</p>
     *
     * @return true if the commit was made, false otherwise.
     */
    @Override
    protected boolean commitEdit() {
        // Until the main frame exists, this reports success and leaves the text alone, because the
        // undo manager, the history panel and the refresh are all reached through it.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }

        // Read
        String text = getText();
        int value = formatValue(text);
        // Integer.MAX_VALUE is treated as the parse-failure result. The field turns the error
        // colour, takes focus and selects all its text so the user can retype, and nothing is
        // committed.
        if (value == Integer.MAX_VALUE) {
            setBackground(ERROR_COLOR);
            if (isVisible())
                requestFocusInWindow();
            selectAll();
            virgin = false;
            return false;
        }

        // Check
        if (value < min) {
            // Out-of-range input is clamped, not rejected. With min 0 and max 100, typing 250
            // commits 100, and the text is rewritten to show 100.
            value = min;
        }
        if (value > max) {
            value = max;
        }

        // Commit
        setBackground(NORMAL_COLOR);

        String formattedValue = "" + value;
        setText(formattedValue);
        // An unchanged value records nothing. lastCommitedValue is updated before updateAll runs,
        // so anything the refresh reads sees the new value.
        if (value != lastCommitedValue) {
            int oldValue = lastCommitedValue;

            lastCommitedValue = value;

            // The edit is applied to the source through do_(), and the result is registered so
            // that undo and redo can reverse it.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new IntegerFieldEdit(oldValue, value, source, editPresentationName).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Tools.convertToPretty(editPresentationName) + " (" + formattedValue + ")");
            MainFrame.getMainFrame().updateAll();
        }

        selectAll();
        virgin = true;

        return true;
    }

    /** Cancels an edit (and returns the field to its original state). */
    @Override
    protected void cancelEdit() {
        // Drops the typed text and restores the last committed value without touching the source
        // or the undo history.
        setBackground(NORMAL_COLOR);
        setText("" + lastCommitedValue);
        selectAll();
        virgin = true;
    }

    /** Updates the field value from the source. */
    @Override
    public void updateValueFromSource() {
        // The source value is clamped only for display. For example, a source holding 150 with max
        // 100 shows 100, while the source itself stays 150 and no edit is recorded.
        int value = source.getValue();
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        if (value != lastCommitedValue) {
            lastCommitedValue = value;
        }

        setBackground(NORMAL_COLOR);
        setText("" + lastCommitedValue);
        selectAll();
        virgin = true;
    }
}
