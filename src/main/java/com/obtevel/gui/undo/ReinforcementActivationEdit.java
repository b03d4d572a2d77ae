/*
 * Undoable toggle of a reinforcement's activation in a stage: redo and undo both switch the reinforcement's enabled
 * flag in that stage.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.obtevel.business.soilaction.Reinforcement;
import com.tscommon.Resource;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Toggles whether a reinforcement is enabled in one stage. Undo and redo make the same call, each
 * flipping the flag from its current value, so the edit stores no before or after state, only the
 * direction used for its label.
 */
public class ReinforcementActivationEdit extends IndependantObtevelEdit {

    private final Reinforcement reinforcement;
    private final Stage stage;
    private final boolean enabling;

    public ReinforcementActivationEdit(final Reinforcement reinforcement, final Stage stage) {
        this.reinforcement = reinforcement;
        this.stage = stage;
        // Taken before the toggle: if the reinforcement is disabled when the edit is built,
        // enabling is true and the label reads as an activation.
        this.enabling = !stage.isReinforcementEnabled(reinforcement);
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // Undo reverses whatever the flag currently is, so it relies on no other change to this
        // reinforcement's flag in this stage since redo.
        stage.setReinforcementEnabled(reinforcement, !stage.isReinforcementEnabled(reinforcement));
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setReinforcementEnabled(reinforcement, !stage.isReinforcementEnabled(reinforcement));
        done = true;
    }

    public String getPresentationName() {
        // The label does not flip on undo; it names the direction of the original change.
        return Resource.getLabel(enabling ? "renforcement_active" : "renforcement_desactive");
    }
}
