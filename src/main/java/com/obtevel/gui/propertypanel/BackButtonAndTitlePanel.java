/*
 * Builds a header row with a back button on the left and a title area followed by a horizontal
 * separator. Callers put a label in the title with setTitle and choose the button's action with
 * one of two setters. Each setter adds a new listener and none removes earlier ones, so calling
 * them more than once makes one click run every registered action.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.event.ActionListenerWithArguments;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class BackButtonAndTitlePanel extends JPanel {
	private final JPanel title;
	private final JButton back_bt;

	public BackButtonAndTitlePanel() {
		super();

		setLayout(new BorderLayout());

		// BACK BUTTON & TITLE PANEL
		// =========================
		back_bt = GUIFactory.createButton(Resource.getLabel("retour"), Image.getIcon("return_icon.png"), Resource.getLabel("retour"), new Dimension(80, 14));

		JPanel back_bt_panel = new JPanel(new BorderLayout());
		// Leaves a 10-pixel gap below the header row.
		back_bt_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		back_bt_panel.add(back_bt, BorderLayout.WEST);

		title = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JPanel titleLayout = new JPanel(new BorderLayout());
		// The title sits at the west edge so that the separator fills the remaining width to its
		// right.
		titleLayout.add(title, BorderLayout.WEST);
		titleLayout.add(new JSeparator(JSeparator.HORIZONTAL));

		back_bt_panel.add(titleLayout, BorderLayout.CENTER);
		add(back_bt_panel, BorderLayout.NORTH);
	}

	public JPanel getTitle() {
		return title;
	}

	public void setTitle(GUIFactory.PJLabel label) {
		// Existing components are removed first, so the title holds one label at a time.
		title.removeAll();
		title.add(label);
	}

	public void setPropertyPanelForBackButton(final PropertyPanel propertyPanel) {
		// The target panel is stored as argument 0 of the listener and read back on click. That
		// panel becomes the main frame's property panel, and then the whole frame is refreshed.
		back_bt.addActionListener(new ActionListenerWithArguments(new Object[] { propertyPanel }) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				PropertyPanel propertyPanel = (PropertyPanel) getArgument(0);
				MainFrame.getMainFrame().setPropertyPanel(propertyPanel);
				MainFrame.getMainFrame().updateAll();
			};
		});
	}

	public void setProjectNodeSelectedForBackButton() {
		back_bt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A click selects the project node in the staging panel; unlike the other setter,
				// it does not call updateAll here.
				MainFrame.getMainFrame().getStagingPanel().setProjectNodeSelected();
			}
		});
	}

}
