/*
 * Undoable addition, at a given index of a stage, of a situation copied from another one.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.tscommon.Resource;

public class SituationDuplicationEdit extends AbstractSituationAdditionEdit {

    private final String duplicatedSituationName;

    public SituationDuplicationEdit(final Situation situation, final int index, final Stage parentStage, final Situation duplicatedSituation) {
        super(situation, index, parentStage);
        duplicatedSituationName = duplicatedSituation.getName();
    }

    public String getPresentationName() {
        return Resource.getLabel("dupliquer_situation_2", new String[]{"%s", duplicatedSituationName});
    }
}
