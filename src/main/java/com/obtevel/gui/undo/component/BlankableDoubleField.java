/*
 * Double field that may also be left empty, meaning the value is not entered. An entered flag is
 * kept next to the committed number. Committing empty text records a blank edit, and committing a
 * number records a value edit. Each edit is applied at once through do_(), added to the main
 * frame's undo manager, written to the history panel and followed by a full refresh. Ctrl+mouse
 * wheel steps an entered value by step within [min, max].
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.BlankableDoubleFieldBlankEdit;
import com.obtevel.gui.undo.BlankableDoubleFieldEdit;
import com.tscommon.Tools;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.text.NumberFormatter;

public class BlankableDoubleField extends AbstractDoubleField<BlankableDoubleField.BlankableDoubleSource> {

    /**
     * Entered flag as of the last commit or refresh; while it is false the text is empty and
     * lastCommitedValue still holds the previous number.
     */
    private boolean lastEnteredStatus;


    public BlankableDoubleField(final BlankableDoubleSource source, double min, double max, double step, NumberFormatter numberFormatter, String editPresentationName) {
        super(source, min, max, step, numberFormatter, editPresentationName);

        this.lastEnteredStatus = source.isEntered();
        // A source that is not entered starts with empty text, even though its number was
        // validated against the range.
        this.setText((this.lastEnteredStatus ? this.formatValueAsString(this.lastCommitedValue) : ""));

        this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!BlankableDoubleField.this.isEnabled()) {
                    return;
                }

                // The wheel only steps the value while Ctrl is held.
                if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) {
                    return;
                }

                // Pending typed text is committed first so the step starts from the value on
                // screen; invalid text aborts the step.
                if (!BlankableDoubleField.this.commitEdit()) {
                    return;
                }

                // A blank field has no number to step from, so the wheel does nothing until a
                // value is typed.
                if (!BlankableDoubleField.this.lastEnteredStatus) {
                    return;
                }

                // A negative rotation increases the value. For example, value 2.5, step 0.5 and
                // max 2.8 give 3.0, which is clamped to 2.8; the commit then records the change as
                // its own undo edit.
                if (e.getWheelRotation() < 0) {
                    double newValue = BlankableDoubleField.this.lastCommitedValue + BlankableDoubleField.this.step;
                    if (newValue > BlankableDoubleField.this.max) {
                        newValue = BlankableDoubleField.this.max;
                    }

                    BlankableDoubleField.this.setText(formatValueAsString(newValue));
                    BlankableDoubleField.this.commitEdit();
                } else {
                    double newValue = BlankableDoubleField.this.lastCommitedValue - BlankableDoubleField.this.step;
                    if (newValue < BlankableDoubleField.this.min) {
                        newValue = BlankableDoubleField.this.min;
                    }

                    BlankableDoubleField.this.setText(formatValueAsString(newValue));
                    BlankableDoubleField.this.commitEdit();
                }
            }
        });
    }


    @Override
    protected boolean commitEdit() {
        // Before the main frame exists there is no undo manager or history, so the commit reports
        // success and changes nothing.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }

        String text = this.getText();
        // Empty text means blank. Only a field that is currently entered records a blank edit, so
        // clearing an already blank field twice adds nothing to the undo history.
        if (text.isEmpty()) {
            if (this.lastEnteredStatus) {
                this.lastEnteredStatus = false;
                MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldBlankEdit(this.source, this.editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Tools.convertToPretty(this.editPresentationName) + " (-)");
                MainFrame.getMainFrame().updateAll();
                this.virgin = true;
            }
            return true;
        }

        double value = formatValue(text);
        // Invalid text keeps the field in an error state (error colour, focus, whole text
        // selected, not virgin) and returns false, so the wheel handler, Enter and
        // setNumberFormatter stop there.
        if ((Double.isNaN(value)) || (Double.isInfinite(value))) {
            this.setBackground(Field.ERROR_COLOR);
            if (this.isVisible()) {
                this.requestFocusInWindow();
            }
            this.selectAll();
            this.virgin = false;
            return false;
        }
        // Out-of-range input is clamped, not rejected: with min 0, typing -3 commits 0 and
        // rewrites the text as 0.
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }

        this.setBackground(Field.NORMAL_COLOR);

        String formattedValue = formatValueAsString(value);
        this.setText(formattedValue);

        // An edit is also recorded when the number is unchanged but the field goes from blank to
        // entered, for example when the old value is typed back into a cleared field.
        if (value != this.lastCommitedValue || !this.lastEnteredStatus) {
            double oldValue = this.lastCommitedValue;
            this.lastCommitedValue = value;
            this.lastEnteredStatus = true;

            // do_() applies the change to the source before its result is handed to the undo
            // manager.
            MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableDoubleFieldEdit(oldValue, value, this.source, this.editPresentationName, this.numberFormatter).do_());
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Tools.convertToPretty(this.editPresentationName) + " (" + formattedValue + ")");
            MainFrame.getMainFrame().updateAll();
        }

        this.selectAll();
        this.virgin = true;
        return true;
    }


    @Override
    protected void cancelEdit() {
        this.setBackground(Field.NORMAL_COLOR);
        // Discards typed text and restores the last committed state: the number if entered,
        // otherwise empty.
        this.setText((this.lastEnteredStatus ? this.formatValueAsString(this.lastCommitedValue) : ""));
        this.selectAll();
        this.virgin = true;
    }


    @Override
    public void updateValueFromSource() {
        // Pulls the entered flag and value from the source without recording an edit. The value is
        // rounded and clamped, and it is stored even when the field is blank.
        this.lastEnteredStatus = this.source.isEntered();

        double value = formatValue(this.source.getValue());
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }
        if (value != this.lastCommitedValue) {
            this.lastCommitedValue = value;
        }

        this.setBackground(Field.NORMAL_COLOR);
        this.setText((this.lastEnteredStatus ? this.formatValueAsString(this.lastCommitedValue) : ""));
        this.selectAll();
        this.virgin = true;
    }


    @Override
    public void setNumberFormatter(NumberFormatter numberFormatter) {
        if (numberFormatter == null) {
            throw new IllegalArgumentException("Number formatter is null");
        }
        if (numberFormatter == this.numberFormatter) {
            return;
        }

        if (!this.commitEdit()) {
            this.cancelEdit();
        }

        this.numberFormatter = numberFormatter;

        this.min = formatValue(this.min);
        this.max = formatValue(this.max);
        this.step = formatValue(this.step);

        // A blank field keeps its old unrounded number and stays empty, so no edit is produced.
        if (!this.lastEnteredStatus) {
            return;
        }

        double value = formatValue(this.lastCommitedValue);
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }

        if (value == this.lastCommitedValue) {
            return;
        }

        this.setText(this.formatValueAsString(value));
        this.commitEdit();
    }


    public interface BlankableDoubleSource extends AbstractDoubleField.AbstractDoubleSource {

        public boolean isEntered();


        public void setEntered(boolean entered);
    }

}
