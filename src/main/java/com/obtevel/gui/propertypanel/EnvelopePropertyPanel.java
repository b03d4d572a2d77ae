/*
 * Shows a stage's slope envelope: whether it is drawn by hand, and its segments' end points.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Segment;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.tscommon.Resource;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class EnvelopePropertyPanel extends ValueTablePropertyPanel {

	/**
	 * The stage is read on every call, so the rows follow its current envelope.
	 */
	private final Stage stage;
	private final JCheckBox manualCheckBox = new JCheckBox(Resource.getLabel("enveloppe_manuelle"));

	public EnvelopePropertyPanel(final Stage stage) {
		// The back button returns to the properties of the same stage. The four columns are the
		// two end points of each segment.
		super("enveloppe_talus", new StagePropertyPanel(stage), new String[]{"x1", "y1", "x2", "y2"}, false);
		this.stage = stage;
		manualCheckBox.setSelected(stage.isEnvelopeManuallyDefined());
		manualCheckBox.addActionListener(e -> {
			stage.setEnvelopeManuallyDefined(manualCheckBox.isSelected());
			MainFrame.getMainFrame().updateAll();
		});
		content.add(manualCheckBox, BorderLayout.SOUTH);
	}

	int rowCount() {
		// There is one row per envelope segment, in the stage's order.
		return stage.getEnvelopeSegments().length;
	}

	Object value(int row, int column) {
		Segment segment = stage.getEnvelopeSegments()[row];
		// Columns 0 and 1 are x and y of the first end point, and columns 2 and 3 are x and y of
		// the second. For example, column 3 gives point2's y.
		return column < 2 ? (column == 0 ? segment.getPoint1().getX() : segment.getPoint1().getY())
				: (column == 2 ? segment.getPoint2().getX() : segment.getPoint2().getY());
	}

	@Override
	public void update() {
		// The box is resynchronized before the table refresh, because the flag may have been
		// changed elsewhere, for example by undo.
		manualCheckBox.setSelected(stage.isEnvelopeManuallyDefined());
		super.update();
	}
}
