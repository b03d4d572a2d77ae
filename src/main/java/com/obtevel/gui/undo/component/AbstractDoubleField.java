/*
 * Base for text fields that edit a double held by a source, keeping every stored number in the
 * form the NumberFormatter can show. Each number is formatted to text and parsed back, and NaN
 * stands for any failure, so callers only need to test for NaN or infinity. The constructor checks
 * the source value, min, max and step, and rejects bad ones instead of clamping them. Subclasses
 * supply commit, cancel and formatter replacement, and share the committed value, bounds and step
 * held here.
 */
package com.obtevel.gui.undo.component;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;

public abstract class AbstractDoubleField<S extends AbstractDoubleField.AbstractDoubleSource> extends Field<S> {

    /**
     * Value last written to the source, already rounded by the formatter; subclasses compare new
     * input with it to decide whether an undo edit is needed.
     */
    protected double lastCommitedValue;
    protected double min;
    protected double max;
    protected double step;

    protected NumberFormatter numberFormatter;


    protected AbstractDoubleField(final S source, double min, double max, double step, NumberFormatter numberFormatter, String editPresentationName) {
        super(source, editPresentationName);

        if (numberFormatter == null) {
            throw new IllegalArgumentException("Number formatter is null");
        }
        this.numberFormatter = numberFormatter;

        // The source value goes through a format-and-parse round trip first, so with a formatter
        // limited to two fraction digits 1.234 would be stored as 1.23.
        this.lastCommitedValue = formatValue(source.getValue());
        if ((Double.isNaN(this.lastCommitedValue)) || (Double.isInfinite(this.lastCommitedValue))) {
            throw new IllegalArgumentException("Value given by the source is invalid (" + this.lastCommitedValue + ")");
        }

        min = formatValue(min);
        if ((Double.isNaN(min)) || (Double.isInfinite(min))) {
            throw new IllegalArgumentException("Min value is invalid (" + min + ")");
        }
        // The source value must lie within the rounded bounds when the field is built; here it
        // throws, while later commits clamp instead.
        if (this.lastCommitedValue < min) {
            throw new IllegalArgumentException("value given by the source is inferior to min value (" + this.lastCommitedValue + "<" + min + ")");
        }
        this.min = min;

        max = formatValue(max);
        if ((Double.isNaN(max)) || (Double.isInfinite(max))) {
            throw new IllegalArgumentException("Max value is invalid (" + max + ")");
        }
        if (this.lastCommitedValue > max) {
            throw new IllegalArgumentException("value given by the source is superior to max value (" + this.lastCommitedValue + ">" + max + ")");
        }
        this.max = max;

        step = formatValue(step);
        if ((Double.isNaN(step)) || (Double.isInfinite(step))) {
            throw new IllegalArgumentException("Step value is invalid (" + step + ")");
        }
        this.step = step;
    }


    public NumberFormatter getNumberFormatter() {
        return this.numberFormatter;
    }


    public abstract void setNumberFormatter(NumberFormatter numberFormatter);


    /**
     * Parses text into a double. Unparsable text and any parse result other than a Double (for
     * example a Long) both give NaN, so callers have a single failure value to test.
     */
    protected double formatValue(final String value) {
        String formatedValue = value;

        Object parsedValue;
        try {
            // Lets users type 1e3 as well as 1E3.
            formatedValue = formatedValue.replace("e", "E"); // exponent marker is parsed in upper case
            parsedValue = this.numberFormatter.stringToValue(formatedValue);
        } catch (ParseException pe) {
            return Double.NaN;
        }

        if (!(parsedValue instanceof Double)) {
            return Double.NaN;
        }

        return (double) parsedValue;
    }


    /**
     * Snaps a number to the formatter's precision by formatting it and parsing the text back;
     * failure at either step yields NaN.
     */
    protected double formatValue(double value) {
        String formatedValue;
        try {
            formatedValue = this.numberFormatter.valueToString(value);
        } catch (ParseException pe) {
            return Double.NaN;
        }

        return this.formatValue(formatedValue);
    }


    /**
     * Never throws: on a formatting failure the literal text "NaN" is returned for display.
     */
    protected String formatValueAsString(final double value) {
        try {
            return this.numberFormatter.valueToString(value);
        } catch (ParseException pe) {
            return "NaN";

        }
    }


    public interface AbstractDoubleSource extends Source {

        public double getValue();


        public void setValue(double value);
    }

}
