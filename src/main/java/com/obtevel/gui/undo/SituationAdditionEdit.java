/*
 * Undoable addition of a new situation to a stage at a given index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

public class SituationAdditionEdit extends AbstractSituationAdditionEdit {

    public SituationAdditionEdit(final Situation situation, final int index, final Stage parentStage) {
        super(situation, index, parentStage);
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_situation", new String[]{"%s", situationName});
    }
}
