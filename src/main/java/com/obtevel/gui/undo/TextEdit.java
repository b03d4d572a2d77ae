/*
 * Records one change to a text field by storing the old text plus only the difference to the new
 * one: the constructor works out the common prefix and suffix and keeps either the inserted text
 * or the length removed. Redo rebuilds the new text by applying that difference to the old text
 * and writes it to the text source, and undo writes the old text back. Edit.addEdit and
 * AddEdit.addEditImpl describe how two insertions can be joined into one, while a removal never
 * joins.
 */
package com.obtevel.gui.undo;

import com.obtevel.gui.undo.component.UndoableTextField;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Undoable edit for text-field elements.
 */
public class TextEdit extends ObtevelEdit {

    private final String initialText;
    private final Edit<?> edit;
    private final UndoableTextField.TextSource textSource;
    private final String presentationName;

    public TextEdit(final String oldText,
                    final String newText,
                    final UndoableTextField.TextSource textSource,
                    final String presentationName) {
        this.initialText = oldText;
        // Computed once here; both redo and getPresentationName re-derive the new text from it.
        this.edit = analyzeEdit(oldText, newText);
        this.textSource = textSource;
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        done = false;
        // Undo needs no difference, only the stored old text.
        textSource.setText(initialText);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        textSource.setText(edit.applyEdit(initialText));
        done = true;
    }

    @Override
    public boolean addEdit(final UndoableEdit anEdit) {
        // Returning false keeps every text change as its own entry in the undo manager.
        return false;
    }

    @Override
    public String getPresentationName() {
        // Example: a presentation name of Name and a new text of abc give Name ("abc").
        return presentationName + " (\"" + edit.applyEdit(initialText) + "\")";
    }


    /* Internal methods ----------------------------------------------------- */


    /**
     * Compares the two specified texts and returns the corresponding
     * text modification.
     *
     * @param oldText old text
     * @param newText new text
     * @return text modification
     */
    private static Edit<?> analyzeEdit(final String oldText, final String newText) {
        // get equality start length
        int matchedStartLength = 0;
        // The loop grows the compared length until the prefixes differ or a substring call runs
        // past either string and throws; the decrement then turns the first failing length into
        // the matched length. Example: "ab" to "abc" fails at length 3, since "ab" has no third
        // character, so the matched prefix is 2.
        try {
            while (oldText.substring(0, ++matchedStartLength).
                    equals(newText.substring(0, matchedStartLength)));
        } catch (IndexOutOfBoundsException e) {/* ignore */}
        matchedStartLength--;

        // get equality end length
        int matchedEndLength = 0;
        // The suffix loop also stops once the suffix would reach into the matched prefix of either
        // text, and is decremented the same way.
        try {
            while (oldText.substring(oldText.length() - (++matchedEndLength),
                    oldText.length()).equals(newText.substring(newText.length() -
                    matchedEndLength, newText.length())) &&
                    matchedEndLength < oldText.length() - matchedStartLength &&
                    matchedEndLength < newText.length() - matchedStartLength);
        } catch (IndexOutOfBoundsException e) {/* ignore */}
        matchedEndLength--;

        // return edit
        if (oldText.length() < newText.length()) { // text has been added
            // Example: "ab" to "abc" gives a prefix of 2 and a suffix of 0, so the edit inserts
            // "c" at index 2.
            return new AddEdit(matchedStartLength, newText.substring(
                    matchedStartLength, newText.length() - matchedEndLength));
        } else { // text has been removed
            // A removal keeps only its start and the length difference: "abcd" to "ad" has a
            // prefix of 1, giving a removal of 2 characters at index 1.
            return new RemoveEdit(matchedStartLength, oldText.length() -
                    newText.length());

        }
    }


    /* Inner classes -------------------------------------------------------- */


    private static abstract class Edit<E extends Edit<E>> {

        /**
         * Index of the edit/caret position. To make clear, consider the
         * following scheme: "abc|ghi" with | being the edit index. The index
         * starts from 0.  Note the index is set to the index of the original
         * text, so in case of edits including a multiple character substitution,
         * the edit index is at the index of the first character substituted.
         */
        protected int editIndex;

        /**
         * Applies this edit on the given initial text.
         *
         * @param initialText initial text
         * @return displayed text (with edit applied)
         */
        protected abstract String applyEdit(final String initialText);

        /**
         * Adds the specified edit to this one and returns true if succeeded,
         * false if failed.
         *
         * @param edit edit to add
         * @return true: succeeded, false: failed
         */
        @SuppressWarnings("unchecked")
        private boolean addEdit(final Edit<?> edit) {
            // Only edits of exactly the same class are joined, which makes the unchecked cast
            // below hold.
            if (!getClass().equals(edit.getClass())) {
                return false;
            }
            return addEditImpl((E) edit);
        }

        /**
         * Internal implementation of the edit addition.
         *
         * @param edit edit to add
         * @return true: succeeded, false: failed
         */
        protected abstract boolean addEditImpl(final E edit);
    }

    private static class AddEdit extends Edit<AddEdit> {

        /**
         * Added text.
         */
        private String addedText;

        private AddEdit(final int editIndex, final String addedText) {
            this.editIndex = editIndex;
            this.addedText = addedText;
        }

        /**
         * Splits the original text at editIndex and inserts the added text between the halves.
         */
        protected String applyEdit(final String initialText) {
            return initialText.substring(0, editIndex) + addedText +
                    initialText.substring(editIndex, initialText.length());
        }

        /**
         * Joins only a single typed character that lands right after this edit's added text, and
         * never a space: AddEdit(2, "ab") followed by AddEdit(4, "c") becomes AddEdit(2, "abc"),
         * while a following space starts a new edit.
         */
        @Override
        protected boolean addEditImpl(final AddEdit edit) {
            // do some filtering
            if (edit.addedText.length() == 1 && editIndex + addedText.length() ==
                    edit.editIndex && !edit.addedText.equals(" ")) {
                this.addedText += edit.addedText;
                return true;
            }
            return false;
        }
    }

    private static class RemoveEdit extends Edit<RemoveEdit> {

        /**
         * Removed text length.
         */
        private int removeTextLength;

        private RemoveEdit(final int editIndex, final int removeTextLength) {
            this.editIndex = editIndex;
            this.removeTextLength = removeTextLength;
        }

        /**
         * Keeps the text before editIndex and the text after the removed run.
         */
        protected String applyEdit(final String initialText) {
            return initialText.substring(0, editIndex) +
                    initialText.substring(editIndex + removeTextLength,
                            initialText.length());
        }

        @Override
        protected boolean addEditImpl(final RemoveEdit edit) {
            return false; // no juncture for remove action
        }
    }
}
