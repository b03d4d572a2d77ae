/*
 * Base for text fields that edit an integer held by a source. Integer.MAX_VALUE stands for text
 * that cannot be parsed. The constructor rejects a source value outside [min, max] instead of
 * clamping it. Subclasses supply commit and cancel, and share the committed value and bounds held
 * here.
 */
package com.obtevel.gui.undo.component;

public abstract class AbstractIntegerField<S extends AbstractIntegerField.AbstractIntegerSource> extends Field<S> {

    /** Value last written to the source. */
    protected int lastCommitedValue;
    protected int min;
    protected int max;


    protected AbstractIntegerField(final S source, int min, int max, String editPresentationName) {
        super(source, editPresentationName);

        this.lastCommitedValue = source.getValue();
        if (this.lastCommitedValue < min || this.lastCommitedValue > max) {
            throw new IllegalArgumentException("Value given by the source is out of [" + min + ", " + max + "] (" + this.lastCommitedValue + ")");
        }
        this.min = min;
        this.max = max;
    }


    /** Parses text into an integer; unparsable text gives Integer.MAX_VALUE. */
    protected int formatValue(final String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException nfe) {
            return Integer.MAX_VALUE;
        }
    }


    public interface AbstractIntegerSource extends Source {

        public int getValue();


        public void setValue(int value);
    }

}
