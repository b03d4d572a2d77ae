/*
 * Eurocode assistant for an anchor's resistance: as the nail one, with the anchors' partial factor.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.AnchorWizardable;
import com.obtevel.business.Project;
import com.obtevel.gui.undo.component.DoubleField;

@SuppressWarnings("serial")
public class EurocodeAnchorWizard extends EurocodeNailWizard {

	public EurocodeAnchorWizard(AnchorWizardable anchor, DoubleField field) {
		super("assistant_eurocode_tirant", Project.getProject().getDefaultSafetyFactorSet().getGammaAtir(), field);
	}
}
