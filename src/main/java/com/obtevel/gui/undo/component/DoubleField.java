/*
 * Double field that always holds a number; it has no blank state. Typed text is parsed with the
 * current formatter, clamped to [min, max] and, if it differs from the committed value, applied
 * through an undo edit. A history line is logged and the main frame refreshed. Ctrl+mouse wheel
 * steps the value by step. Replacing the formatter rounds the bounds, step and value again and
 * commits any change.
 */
package com.obtevel.gui.undo.component;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.DoubleFieldEdit;
import com.tscommon.Tools;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.text.NumberFormatter;

public class DoubleField extends AbstractDoubleField<DoubleField.DoubleSource> {

    public DoubleField(final DoubleSource source, double min, double max, double step, NumberFormatter numberFormatter, String editPresentationName) {
        super(source, min, max, step, numberFormatter, editPresentationName);

        // The value was already validated and rounded by the base constructor, so it can be shown
        // directly.
        this.setText(this.formatValueAsString(this.lastCommitedValue));

        this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!DoubleField.this.isEnabled()) {
                    return;
                }

                if ((e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK) {
                    return;
                }

                // Pending text is committed first; if it is invalid the wheel action is dropped.
                if (!DoubleField.this.commitEdit()) {
                    return;
                }

                // Rolling away from the user adds step. With value 0.0, step 0.1 and min 0,
                // rolling the other way gives -0.1, which is clamped to 0, so the commit records
                // nothing.
                if (e.getWheelRotation() < 0) {
                    double newValue = DoubleField.this.lastCommitedValue + DoubleField.this.step;
                    if (newValue > DoubleField.this.max) {
                        newValue = DoubleField.this.max;
                    }

                    DoubleField.this.setText(formatValueAsString(newValue));
                    DoubleField.this.commitEdit();
                } else {
                    double newValue = DoubleField.this.lastCommitedValue - DoubleField.this.step;
                    if (newValue < DoubleField.this.min) {
                        newValue = DoubleField.this.min;
                    }

                    DoubleField.this.setText(formatValueAsString(newValue));
                    DoubleField.this.commitEdit();
                }
            }
        });
    }


    @Override
    protected boolean commitEdit() {
        // Before the main frame is initialized no edit can be recorded, so success is reported
        // without changes.
        if (!MainFrame.isMainFrameInitialized()) {
            return true;
        }

        String text = this.getText();
        // Empty text is parsed like any other text, so anything the formatter cannot turn into a
        // Double, including a blank field, leads to the error state.
        double value = formatValue(text);
        if ((Double.isNaN(value)) || (Double.isInfinite(value))) {
            this.setBackground(Field.ERROR_COLOR);
            if (this.isVisible()) {
                this.requestFocusInWindow();
            }
            this.selectAll();
            this.virgin = false;
            return false;
        }
        // Out-of-range numbers are clamped, not rejected, and the text is rewritten to the clamped
        // value.
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }

        this.setBackground(Field.NORMAL_COLOR);

        String formattedValue = formatValueAsString(value);
        this.setText(formattedValue);

        // Only a real change makes an edit: retyping 1.50 for a committed 1.5 just reformats the
        // text.
        if (value != this.lastCommitedValue) {
            double oldValue = this.lastCommitedValue;
            this.lastCommitedValue = value;

            // do_() applies the new value to the source, and its result is what the undo manager
            // stores.
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleFieldEdit(oldValue, value, this.source, this.editPresentationName, this.numberFormatter).do_());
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
        // Drops typed text and shows the last committed value again.
        this.setText(this.formatValueAsString(this.lastCommitedValue));
        this.selectAll();
        this.virgin = true;
    }


    @Override
    public void updateValueFromSource() {
        // Pulls the source value without recording an edit, rounding it with the formatter and
        // clamping it to the range.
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
        this.setText(this.formatValueAsString(this.lastCommitedValue));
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

        // If rounding with the new formatter changes the value (say 1.234 to 1.2 for one decimal),
        // the new text is committed and recorded as an undo edit; otherwise nothing more happens.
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


    /**
     * Marker type; a plain double field needs nothing beyond getValue and setValue.
     */
    public interface DoubleSource extends AbstractDoubleField.AbstractDoubleSource {
    }

}
