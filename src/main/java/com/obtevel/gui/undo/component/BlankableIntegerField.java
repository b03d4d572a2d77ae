/*
 * Integer field that may also be left empty, meaning the value is not entered, following the same
 * flow as the blankable double field. It steps by 1 instead of a step value and shows numbers as
 * plain decimal text rather than through a formatter. Commits record a blank edit or a value edit
 * on the main frame's undo manager, log a history line and refresh everything. Range checks and
 * parsing come from the integer base class; Integer.MAX_VALUE from its formatValue is read as a
 * parse failure.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.BlankableIntegerFieldBlankEdit;
import com.obtevel.gui.undo.BlankableIntegerFieldEdit;
import com.tscommon.Tools;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class BlankableIntegerField extends AbstractIntegerField<BlankableIntegerField.BlankableIntegerSource> {

    /**
     * Entered flag as of the last commit or refresh; while false the text is empty and
     * lastCommitedValue keeps the previous number.
     */
    private boolean lastEnteredStatus;


    public BlankableIntegerField(final BlankableIntegerSource source, int min, int max, String editPresentationName) {
        super(source, min, max, editPresentationName);

        this.lastEnteredStatus = source.isEntered();
        // Numbers are shown with plain string concatenation, so no grouping or locale formatting
        // is applied.
        this.setText((this.lastEnteredStatus ? "" + this.lastCommitedValue : ""));

        this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!BlankableIntegerField.this.isEnabled()) {
                    return;
                }

                if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) {
                    return;
                }

                // Typed text is committed first so the step starts from what is shown; invalid
                // text stops the wheel action.
                if (!BlankableIntegerField.this.commitEdit()) {
                    return;
                }

                // A blank field has nothing to step from.
                if (!BlankableIntegerField.this.lastEnteredStatus) {
                    return;
                }

                // With value 10 and max 10, the wheel gives 11, which is clamped back to 10; the
                // commit then sees no change and records no edit.
                if (e.getWheelRotation() < 0) {
                    int newValue = BlankableIntegerField.this.lastCommitedValue + 1;
                    if (newValue > BlankableIntegerField.this.max) {
                        newValue = BlankableIntegerField.this.max;
                    }
                    BlankableIntegerField.this.setText("" + newValue);
                    BlankableIntegerField.this.commitEdit();
                } else {
                    int newValue = BlankableIntegerField.this.lastCommitedValue - 1;
                    if (newValue < BlankableIntegerField.this.min) {
                        newValue = BlankableIntegerField.this.min;
                    }
                    BlankableIntegerField.this.setText("" + newValue);
                    BlankableIntegerField.this.commitEdit();
                }
            }
        });
    }


    @Override
    protected boolean commitEdit() {
        // Without an initialized main frame there is nowhere to record an edit, so success is
        // reported and nothing changes.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }

        String text = this.getText();
        // Only the change from entered to blank records an edit; an already blank field stays
        // silent.
        if (text.isEmpty()) {
            if (this.lastEnteredStatus) {
                this.lastEnteredStatus = false;
                MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableIntegerFieldBlankEdit(this.source, this.editPresentationName).do_());
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Tools.convertToPretty(this.editPresentationName) + " (-)");
                MainFrame.getMainFrame().updateAll();
                this.virgin = true;
            }
            return true;
        }

        int value = formatValue(text);
        // Any text for which formatValue returns Integer.MAX_VALUE is treated as invalid and
        // leaves the field in the error state with false returned.
        if (value == Integer.MAX_VALUE) {
            this.setBackground(Field.ERROR_COLOR);
            if (this.isVisible()) {
                this.requestFocusInWindow();
            }
            this.selectAll();
            this.virgin = false;
            return false;
        }

        // Values outside [min, max] are clamped and the text is rewritten with the clamped number.
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }

        this.setBackground(Field.NORMAL_COLOR);

        String formattedValue = value + "";
        this.setText(formattedValue);

        // Records an edit when the number changes or when a blank field becomes entered again,
        // even with the same number.
        if (value != this.lastCommitedValue || !this.lastEnteredStatus) {
            int oldValue = this.lastCommitedValue;
            this.lastCommitedValue = value;
            this.lastEnteredStatus = true;

            MainFrame.getMainFrame().getUndoManager().addEdit(new BlankableIntegerFieldEdit(oldValue, value, this.source, this.editPresentationName).do_());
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
        // Restores the last committed number, or empty text when blank.
        this.setText((this.lastEnteredStatus ? "" + this.lastCommitedValue : ""));
        this.selectAll();
        this.virgin = true;
    }


    @Override
    public void updateValueFromSource() {
        this.lastEnteredStatus = this.source.isEntered();

        // The source value is used as given and only clamped; unlike the double fields there is no
        // formatter rounding.
        int value = this.source.getValue();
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
        this.setText((this.lastEnteredStatus ? "" + this.lastCommitedValue : ""));
        this.selectAll();
        this.virgin = true;
    }


    public interface BlankableIntegerSource extends AbstractIntegerSource {

        public boolean isEntered();


        public void setEntered(boolean entered);
    }

}
