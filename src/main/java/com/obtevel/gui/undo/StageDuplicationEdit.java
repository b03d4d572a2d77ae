/*
 * Undoable addition, at a given index, of a stage copied from another one.
 */
package com.obtevel.gui.undo;

import com.obtevel.business.Stage;
import com.tscommon.Resource;

public class StageDuplicationEdit extends AbstractStageAdditionEdit {

    private final String duplicatedStageName;

    public StageDuplicationEdit(final Stage stage, final int index, final Stage duplicatedStage) {
        super(stage, index);
        duplicatedStageName = duplicatedStage.getName();
    }

    public String getPresentationName() {
        return Resource.getLabel("dupliquer_phase", new String[]{"%p", duplicatedStageName});
    }
}
