/*
 * Undoable addition of a new stage at a given index.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.tscommon.Resource;

public class StageAdditionEdit extends AbstractStageAdditionEdit {

    public StageAdditionEdit(final Stage stage, final int index) {
        super(stage, index);
    }

    public String getPresentationName() {
        return Resource.getLabel("ajouter_phase", new String[]{"%p", stageName});
    }
}
