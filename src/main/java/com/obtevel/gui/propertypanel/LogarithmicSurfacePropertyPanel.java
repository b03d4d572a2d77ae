/*
 * Builds and keeps in sync a Swing form that edits one Situation's logarithmic-spiral search
 * settings: the left and right points of an input interval and of an output interval, their
 * division counts, the spiral concavity, the scan type, the radius accuracy and, for single-spiral
 * scans, a center angle. Each editor is bound to the Situation through an anonymous source object
 * whose getters and setters read and write the model directly, and update() pulls every value back
 * after outside changes. After construction, after each update and after each angle edit,
 * updateErrorBordersForAll clears every highlight and re-marks fields from the Situation's current
 * check points by matching their message text against resource labels. The scan type decides
 * whether the angle editor is visible, and next-component links plus a global key dispatcher form
 * a Tab cycle that wraps back to the left input X field. isCorrect reports whether the edited
 * Situation still belongs to a stage of the current project.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.tool.LeftInputIntervalPointModificationTool;
import com.obtevel.gui.tool.LeftOutputIntervalPointModificationTool;
import com.obtevel.gui.tool.RightInputIntervalPointModificationTool;
import com.obtevel.gui.tool.RightOutputIntervalPointModificationTool;
import com.obtevel.gui.undo.component.BlankableDoubleField;
import com.obtevel.gui.undo.component.BlankableIntegerField;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.Field;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.tscommon.GUIFactory;
import com.tscommon.GUIFactory.PJLabel;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Property panel for a single Situation. All widgets, and the fields that refer to them, are
 * created only when the main frame is in vertical display mode and the project is not null;
 * update, displayAngleSpinner and the error-border methods dereference those fields, so they rely
 * on that construction having taken place.
 */
public class LogarithmicSurfacePropertyPanel extends PropertyPanel
{
	// Input interval
	private BlankableDoubleField pointGEXField;
	/**
	 * Y coordinate of the left point of the input interval; it pairs with pointGEXField, declared
	 * just above, which is bound to the X coordinate of the same point.
	 */
	private BlankableDoubleField pointGEYField;
	private BlankableDoubleField pointDEXField;
	private BlankableDoubleField pointDEYField;
	/**
	 * Division count of the input interval, held in the Situation as an int with its own separate
	 * enabled flag.
	 */
	private BlankableIntegerField nbDecoupagesEField;

	// Output interval
	private BlankableDoubleField pointGSXField;
	/**
	 * Y coordinate of the left point of the output interval; it pairs with pointGSXField, which is
	 * bound to the X coordinate of the same point.
	 */
	private BlankableDoubleField pointGSYField;
	private BlankableDoubleField pointDSXField;
	private BlankableDoubleField pointDSYField;
	/**
	 * Division count of the output interval, bound to the Situation in the same way as
	 * nbDecoupagesEField.
	 */
	private BlankableIntegerField nbDecoupagesSField;

	/**
	 * Both combo boxes write the chosen enum constant straight into the Situation; the scan type
	 * box also toggles the center angle editor through displayAngleSpinner.
	 */
	private UndoableEnumComboBox<Situation.ConcavityDirection> concavityComboBox;
	private UndoableEnumComboBox<Situation.ScanType> scanComboBox;

	/**
	 * Radius accuracy. Its source has no entered flag, unlike the blankable fields, so nothing
	 * here records whether the user has filled it in.
	 */
	private DoubleField precisionRayonField;

	/**
	 * Center angle editor, shown only while the scan type is SINGLE_SPIRAL. angle_label is hidden
	 * and shown together with it.
	 */
	private BlankableDoubleField angleField;
	private PJLabel angle_label;

	/**
	 * Each button selects a modification tool on the menu panel for the matching interval point.
	 */
	private JButton pointGEButton;
	private JButton pointDEButton;
	private JButton pointGSButton;
	private JButton pointDSButton;

	/**
	 * Wrapper around angleField whose border carries both the clamp flash and the angle's
	 * check-point highlight. It is assigned after angleField is built, and the timer listeners
	 * test it for null before painting.
	 */
	private JPanel jPanel_angle_spinner;

	/**
	 * The Situation under edit. Every source object reads it through getSituation, so all edits
	 * land on this single instance.
	 */
	private final Situation situation;

	public Situation getSituation()
	{
		return situation;
	}

	/**
	 * One inner wrapper per blankable field, holding only the error border.
	 * updateErrorBordersForAll resets all of them, and the per-group methods re-mark them.
	 */
	private JPanel pointGEX_spinner_panel;
	private JPanel pointGEY_spinner_panel;
	private JPanel pointDEX_spinner_panel;
	private JPanel pointDEY_spinner_panel;
	private JPanel pointDSX_spinner_panel;
	private JPanel pointDSY_spinner_panel;
	private JPanel pointGSX_spinner_panel;
	private JPanel pointGSY_spinner_panel;
	private JPanel nbDecoupageEntree_spinner_panel;
	private JPanel nbDecoupageSortie_spinner_panel;

	/**
	 * The full form is built only in vertical display mode. The key dispatcher at the end is
	 * installed in every mode.
	 */
	public LogarithmicSurfacePropertyPanel(Situation situation)
	{
		this.situation = situation;

		// In any other display mode the branch below does nothing, so the widget fields stay null.
		if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE)
		{
			if (!Project.getProject().isNull())
			{
				// Create a panel with a back button to switch panels in onglet
				JPanel logarithmicSpiralsPropPanel = new LayoutWithBackButtonPanel(GUIFactory.createLabel("surface_rupture_spiral_titre", "surface_rupture_spiral"), new SituationPropertyPanel(getSituation()));

				// The mesh grid holds every labelled editor. It sits at NORTH of mainPanel so that
				// the surface count label, added to CENTER at the end, appears below it.
				final JPanel meshLayoutMainPanel = new JPanel(new MeshLayout(7, 16));
				final JPanel mainPanel = new JPanel(new BorderLayout());
				mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
				// mainPanel fills the center of the back-button panel, and that whole panel is
				// wrapped in a scroll pane further down.
				logarithmicSpiralsPropPanel.add(mainPanel, BorderLayout.CENTER);

				// LEFT INPUT DESIGN INTERACTION BUTTON
				JPanel jPanel_pointGEButton = new JPanel(new BorderLayout());
				// Pressing this button only selects the LeftInputIntervalPointModificationTool
				// class on the menu panel; the next three buttons do the same for the right input,
				// left output and right output tools.
				pointGEButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_left_input_interval_point_icon.png"}), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
				// The shared VISIBILITY_FOCUS_LISTENER inherited from PropertyPanel is added to
				// every focusable editor built here.
				pointGEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				pointGEButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LeftInputIntervalPointModificationTool.class);
					}
				});
				jPanel_pointGEButton.add(pointGEButton, BorderLayout.WEST);

				// RIGHT INPUT DESIGN INTERACTION BUTTON
				JPanel jPanel_pointDEButton = new JPanel(new BorderLayout());
				pointDEButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_right_input_interval_point_icon.png"}), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
				pointDEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				pointDEButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().setSelectedTool(RightInputIntervalPointModificationTool.class);
					}
				});
				jPanel_pointDEButton.add(pointDEButton, BorderLayout.WEST);

				// LEFT OUTPUT DESIGN INTERACTION BUTTON
				JPanel jPanel_pointGSButton = new JPanel(new BorderLayout());
				pointGSButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_left_output_interval_point_icon.png"}), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
				pointGSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				pointGSButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LeftOutputIntervalPointModificationTool.class);
					}
				});
				jPanel_pointGSButton.add(pointGSButton, BorderLayout.WEST);

				// RIGHT OUTPUT DESIGN INTERACTION BUTTON
				JPanel jPanel_pointDSButton = new JPanel(new BorderLayout());
				pointDSButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_right_output_interval_point_icon.png"}), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
				pointDSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				pointDSButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						MainFrame.getMainFrame().getMenuPanel().setSelectedTool(RightOutputIntervalPointModificationTool.class);
					}
				});
				jPanel_pointDSButton.add(pointDSButton, BorderLayout.WEST);


				// Input interval MAIN -----------------------------------------------------------
				PJLabel intervalleEntree_label = GUIFactory.createLabel("intervalle_entree", "intervalle_entree");
				final JPanel intervalleEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				intervalleEntree_panel.add(intervalleEntree_label);

				// unit x/y
				PJLabel pointGEX_label = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_gauche_entree_x_m_tip"));
				// Each unit label puts the project's length unit in place of the %m placeholder.
				// The text therefore shows the unit system in effect when the panel is built and
				// does not change afterwards.
				PJLabel pointGEY_label = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_gauche_entree_y_m_tip"));
				PJLabel pointDEX_label = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_droit_entree_x_m_tip"));
				PJLabel pointDEY_label = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_droit_entree_y_m_tip"));


				// Input points Left
				PJLabel pointGaucheEntree_label = GUIFactory.createLabel2(Resource.getLabel("point_gauche_entree"), Resource.getLabel("point_gauche_entree_tip"));
				final JPanel pointGaucheEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				pointGaucheEntree_panel.add(pointGaucheEntree_label);


				// Input points Right
				PJLabel pointDroitEntree_label = GUIFactory.createLabel2(Resource.getLabel("point_droit_entree"), Resource.getLabel("point_droit_entree_tip"));
				final JPanel pointDroitEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				pointDroitEntree_panel.add(pointDroitEntree_label);

				// createMatteBorder takes top, left, bottom and right in that order. The X wrapper
				// therefore gets 4 pixels on its right and the Y wrapper 4 on its left, which
				// leaves 8 pixels between adjacent X and Y editors. Both are painted in the panel
				// background, so they act as spacing only.
				Border borderPointsSpinnerX = BorderFactory.createMatteBorder(1, 1, 1, 4, this.getBackground());
				Border borderPointsSpinnerY = BorderFactory.createMatteBorder(1, 4, 1, 1, this.getBackground());


				// Left Input points panel
				pointGEXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					// These source methods read and write the left input X in the Situation, and
					// the entered flag is stored next to it, so the model keeps whether the value
					// counts as entered.
					@Override
					public double getValue()
					{
						return getSituation().getLeftInputIntervalPointX();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setLeftInputIntervalPointX(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isLeftInputIntervalPointXEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setLeftInputIntervalPointXEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_entree_x"));
				// The ±1E100 bounds passed above leave coordinates practically unlimited. A point
				// that is out of range or missing is reported through the Situation's check points
				// and highlighted by updateErrorBordersForAll instead.
				this.pointGEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				// The inner panel exists to carry the error border, while the outer wrapper
				// carries the spacing border and the unit label. Resetting the error border
				// therefore never removes the spacing.
				this.pointGEX_spinner_panel = new JPanel(new BorderLayout());
				this.pointGEX_spinner_panel.add(this.pointGEXField, BorderLayout.CENTER);
				final JPanel jPanel_pointGEX_spinner = new JPanel(new BorderLayout(2, 0));
				// Only the 40-pixel width is a fixed figure here; the height comes from the
				// panel's current height at the moment this line runs.
				jPanel_pointGEX_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointGEX_spinner.setBorder(borderPointsSpinnerX);
				jPanel_pointGEX_spinner.add(this.pointGEX_spinner_panel, BorderLayout.CENTER);
				jPanel_pointGEX_spinner.add(pointGEX_label, BorderLayout.WEST);


				this.pointGEYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getLeftInputIntervalPointY();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setLeftInputIntervalPointY(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isLeftInputIntervalPointYEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setLeftInputIntervalPointYEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_entree_y"));
				// Tab order is built link by link as each field is created: left input X, Y, right
				// input X, Y, input divisions, the four output coordinates in the same order,
				// output divisions, and then concavity.
				this.pointGEXField.setNextComponent(this.pointGEYField);
				this.pointGEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointGEY_spinner_panel = new JPanel(new BorderLayout());
				this.pointGEY_spinner_panel.add(this.pointGEYField, BorderLayout.CENTER);
				final JPanel jPanel_pointGEY_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointGEY_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointGEY_spinner.setBorder(borderPointsSpinnerY);
				jPanel_pointGEY_spinner.add(this.pointGEY_spinner_panel, BorderLayout.CENTER);
				jPanel_pointGEY_spinner.add(pointGEY_label, BorderLayout.WEST);


				// Right Input points panel
				this.pointDEXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getRightInputIntervalPointX();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setRightInputIntervalPointX(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isRightInputIntervalPointXEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setRightInputIntervalPointXEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_entree_x"));
				// Moves the chain from the left input point to the right input point.
				this.pointGEYField.setNextComponent(this.pointDEXField);
				this.pointDEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointDEX_spinner_panel = new JPanel(new BorderLayout());
				this.pointDEX_spinner_panel.add(this.pointDEXField, BorderLayout.CENTER);
				final JPanel jPanel_pointDEX_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointDEX_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointDEX_spinner.setBorder(borderPointsSpinnerX);
				jPanel_pointDEX_spinner.add(this.pointDEX_spinner_panel, BorderLayout.CENTER);
				jPanel_pointDEX_spinner.add(pointDEX_label, BorderLayout.WEST);


				this.pointDEYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getRightInputIntervalPointY();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setRightInputIntervalPointY(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isRightInputIntervalPointYEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setRightInputIntervalPointYEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_entree_y"));
				this.pointDEXField.setNextComponent(this.pointDEYField);
				this.pointDEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointDEY_spinner_panel = new JPanel(new BorderLayout());
				this.pointDEY_spinner_panel.add(this.pointDEYField, BorderLayout.CENTER);
				final JPanel jPanel_pointDEY_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointDEY_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointDEY_spinner.setBorder(borderPointsSpinnerY);
				jPanel_pointDEY_spinner.add(this.pointDEY_spinner_panel, BorderLayout.CENTER);
				jPanel_pointDEY_spinner.add(pointDEY_label, BorderLayout.WEST);


				// Number of divisions : input
				JLabel nbDecoupageEntree = GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource.getLabel("nombre_decoupage_entree_tip"));

				final JPanel nbDecoupageEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				nbDecoupageEntree_panel.add(nbDecoupageEntree);

				// The integer bounds cover the whole int range, so the field itself rejects no
				// count. A count that has not been entered shows up as a check point and a
				// highlighted border.
				this.nbDecoupagesEField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource()
				{
					@Override
					public int getValue()
					{
						return getSituation().getInputIntervalDivisionsCount();
					}

					@Override
					public void setValue(final int value)
					{
						getSituation().setInputIntervalDivisionsCount(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isInputIntervalDivisionsCountEnabled();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setInputIntervalDivisionsCountEnabled(val);
					}
				}, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_entree"));
				// Links the last input coordinate to the input divisions count.
				this.pointDEYField.setNextComponent(this.nbDecoupagesEField);
				this.nbDecoupagesEField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.nbDecoupageEntree_spinner_panel = new JPanel(new BorderLayout());
				this.nbDecoupageEntree_spinner_panel.add(this.nbDecoupagesEField, BorderLayout.CENTER);

				final JPanel jPanel_nbDecoupageEntree_spinner = new JPanel(new BorderLayout());
				// A 28-pixel left inset, painted in the background colour, leaves a visible gap in
				// front of the divisions editor, while the other sides get 1 or 4 pixels.
				final Border nbDecoupageEntree_spinner_Border = BorderFactory.createMatteBorder(1, 28, 1, 4, this.getBackground());
				jPanel_nbDecoupageEntree_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_nbDecoupageEntree_spinner.setBorder(nbDecoupageEntree_spinner_Border);
				jPanel_nbDecoupageEntree_spinner.add(this.nbDecoupageEntree_spinner_panel, BorderLayout.CENTER);

				// The third MeshZone argument is 7 for headers and separators, the same as the
				// first MeshLayout argument, while point labels and editors take 2 and tool
				// buttons take 1. For example, the left input row places its label at (0,1), X at
				// (2,1), Y at (4,1) and its button at (6,1).
				meshLayoutMainPanel.add(intervalleEntree_panel, new MeshLayout.MeshZone(0, 0, 7, 1));

				meshLayoutMainPanel.add(pointGaucheEntree_panel, new MeshLayout.MeshZone(0, 1, 2, 1));
				meshLayoutMainPanel.add(pointDroitEntree_panel, new MeshLayout.MeshZone(0, 2, 2, 1));

				meshLayoutMainPanel.add(jPanel_pointGEX_spinner, new MeshLayout.MeshZone(2, 1, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointGEY_spinner, new MeshLayout.MeshZone(4, 1, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointGEButton, new MeshLayout.MeshZone(6, 1, 1, 1));

				meshLayoutMainPanel.add(jPanel_pointDEX_spinner, new MeshLayout.MeshZone(2, 2, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointDEY_spinner, new MeshLayout.MeshZone(4, 2, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointDEButton, new MeshLayout.MeshZone(6, 2, 1, 1));

				meshLayoutMainPanel.add(nbDecoupageEntree_panel, new MeshLayout.MeshZone(0, 3, 2, 1));
				meshLayoutMainPanel.add(jPanel_nbDecoupageEntree_spinner, new MeshLayout.MeshZone(2, 3, 2, 1));
				// The separator closes the input block. The output block below repeats the same
				// zones with the second argument shifted by 5.
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 7, 1));


				// Output interval MAIN -----------------------------------------------------------
				PJLabel intervalleSortie_label = GUIFactory.createLabel("intervalle_sortie", "intervalle_sortie");
				final JPanel intervalleSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				intervalleSortie_panel.add(intervalleSortie_label);

				// unit x/y
				PJLabel pointGSX_label = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_gauche_sortie_x_m_tip"));
				PJLabel pointGSY_label = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_gauche_sortie_y_m_tip"));
				PJLabel pointDSX_label = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_droit_sortie_x_m_tip"));
				PJLabel pointDSY_label = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", Project.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_droit_sortie_y_m_tip"));


				// Output points Left
				PJLabel pointGaucheSortie_label = GUIFactory.createLabel2(Resource.getLabel("point_gauche_sortie"), Resource.getLabel("point_gauche_sortie_tip"));
				final JPanel pointGaucheSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				pointGaucheSortie_panel.add(pointGaucheSortie_label);

				// Output points Right
				PJLabel pointDroitSortie_label = GUIFactory.createLabel2(Resource.getLabel("point_droit_sortie"), Resource.getLabel("point_droit_sortie_tip"));
				final JPanel pointDroitSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				pointDroitSortie_panel.add(pointDroitSortie_label);


				// Left Output points panel
				this.pointGSXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getLeftOutputIntervalPointX();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setLeftOutputIntervalPointX(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isLeftOutputIntervalPointXEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setLeftOutputIntervalPointXEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_sortie_x"));
				// The input divisions field passes Tab on to the first output field, which joins
				// the two blocks into a single chain.
				this.nbDecoupagesEField.setNextComponent(this.pointGSXField);
				this.pointGSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointGSX_spinner_panel = new JPanel(new BorderLayout());
				this.pointGSX_spinner_panel.add(this.pointGSXField, BorderLayout.CENTER);
				final JPanel jPanel_pointGSX_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointGSX_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointGSX_spinner.setBorder(borderPointsSpinnerX);
				jPanel_pointGSX_spinner.add(this.pointGSX_spinner_panel, BorderLayout.CENTER);
				jPanel_pointGSX_spinner.add(pointGSX_label, BorderLayout.WEST);


				this.pointGSYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getLeftOutputIntervalPointY();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setLeftOutputIntervalPointY(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isLeftOutputIntervalPointYEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setLeftOutputIntervalPointYEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_gauche_sortie_y"));
				this.pointGSXField.setNextComponent(this.pointGSYField);
				this.pointGSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointGSY_spinner_panel = new JPanel(new BorderLayout());
				this.pointGSY_spinner_panel.add(this.pointGSYField, BorderLayout.CENTER);
				final JPanel jPanel_pointGSY_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointGSY_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointGSY_spinner.setBorder(borderPointsSpinnerY);
				jPanel_pointGSY_spinner.add(this.pointGSY_spinner_panel, BorderLayout.CENTER);
				jPanel_pointGSY_spinner.add(pointGSY_label, BorderLayout.WEST);


				// Right Output points panel
				this.pointDSXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getRightOutputIntervalPointX();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setRightOutputIntervalPointX(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isRightOutputIntervalPointXEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setRightOutputIntervalPointXEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_sortie_x"));
				this.pointGSYField.setNextComponent(this.pointDSXField);
				this.pointDSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointDSX_spinner_panel = new JPanel(new BorderLayout());
				this.pointDSX_spinner_panel.add(this.pointDSXField, BorderLayout.CENTER);
				final JPanel jPanel_pointDSX_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointDSX_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointDSX_spinner.setBorder(borderPointsSpinnerX);
				jPanel_pointDSX_spinner.add(this.pointDSX_spinner_panel, BorderLayout.CENTER);
				jPanel_pointDSX_spinner.add(pointDSX_label, BorderLayout.WEST);


				this.pointDSYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getRightOutputIntervalPointY();
					}

					@Override
					public void setValue(final double value)
					{
						getSituation().setRightOutputIntervalPointY(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isRightOutputIntervalPointYEntered();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setRightOutputIntervalPointYEntered(val);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_droite_sortie_y"));
				this.pointDSXField.setNextComponent(this.pointDSYField);
				this.pointDSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.pointDSY_spinner_panel = new JPanel(new BorderLayout());
				this.pointDSY_spinner_panel.add(this.pointDSYField, BorderLayout.CENTER);
				final JPanel jPanel_pointDSY_spinner = new JPanel(new BorderLayout(2, 0));
				jPanel_pointDSY_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_pointDSY_spinner.setBorder(borderPointsSpinnerY);
				jPanel_pointDSY_spinner.add(this.pointDSY_spinner_panel, BorderLayout.CENTER);
				jPanel_pointDSY_spinner.add(pointDSY_label, BorderLayout.WEST);


				// Number of divisions : output
				JLabel nbDecoupageSortie = GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource.getLabel("nombre_decoupage_sortie_tip"));

				final JPanel nbDecoupageSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				nbDecoupageSortie_panel.add(nbDecoupageSortie);

				this.nbDecoupagesSField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource()
				{
					@Override
					public int getValue()
					{
						return getSituation().getOutputIntervalDivisionsCount();
					}

					@Override
					public void setValue(final int value)
					{
						getSituation().setOutputIntervalDivisionsCount(value);
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isOutputIntervalDivisionsCountEnabled();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setOutputIntervalDivisionsCountEnabled(val);
					}
				}, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_sortie"));
				this.pointDSYField.setNextComponent(this.nbDecoupagesSField);
				this.nbDecoupagesSField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				this.nbDecoupageSortie_spinner_panel = new JPanel(new BorderLayout());
				this.nbDecoupageSortie_spinner_panel.add(this.nbDecoupagesSField, BorderLayout.CENTER);

				final JPanel jPanel_nbDecoupageSortie_spinner = new JPanel(new BorderLayout());
				final Border nbDecoupageSortie_spinner_Border = BorderFactory.createMatteBorder(1, 28, 1, 4, this.getBackground());
				jPanel_nbDecoupageSortie_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_nbDecoupageSortie_spinner.setBorder(nbDecoupageSortie_spinner_Border);
				jPanel_nbDecoupageSortie_spinner.add(this.nbDecoupageSortie_spinner_panel, BorderLayout.CENTER);

				// Same layout as the input block, five further down. For example, the left output
				// X wrapper sits at (2,6), and its input counterpart at (2,1).
				meshLayoutMainPanel.add(intervalleSortie_panel, new MeshLayout.MeshZone(0, 5, 7, 1));

				meshLayoutMainPanel.add(pointGaucheSortie_panel, new MeshLayout.MeshZone(0, 6, 2, 1));
				meshLayoutMainPanel.add(pointDroitSortie_panel, new MeshLayout.MeshZone(0, 7, 2, 1));

				meshLayoutMainPanel.add(jPanel_pointGSX_spinner, new MeshLayout.MeshZone(2, 6, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointGSY_spinner, new MeshLayout.MeshZone(4, 6, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointGSButton, new MeshLayout.MeshZone(6, 6, 1, 1));

				meshLayoutMainPanel.add(jPanel_pointDSX_spinner, new MeshLayout.MeshZone(2, 7, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointDSY_spinner, new MeshLayout.MeshZone(4, 7, 2, 1));
				meshLayoutMainPanel.add(jPanel_pointDSButton, new MeshLayout.MeshZone(6, 7, 1, 1));

				meshLayoutMainPanel.add(nbDecoupageSortie_panel, new MeshLayout.MeshZone(0, 8, 2, 1));
				meshLayoutMainPanel.add(jPanel_nbDecoupageSortie_spinner, new MeshLayout.MeshZone(2, 8, 2, 1));
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 9, 7, 1));


				// Spirals direction
				PJLabel concavityLabel = GUIFactory.createLabel2(Resource.getLabel("spirales"), Resource.getLabel("spirales"));
				JPanel concavityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				concavityPanel.add(concavityLabel);

				// The source writes the chosen constant into the Situation and then refreshes the
				// tooltip, so after any change the tooltip shows that constant's toString.
				this.concavityComboBox = new UndoableEnumComboBox<>(new UndoableEnumComboBox.EnumSource<Situation.ConcavityDirection>()
				{
					@Override
					public Situation.ConcavityDirection getValue()
					{
						return getSituation().getConcavityDirection();
					}

					@Override
					public void setValue(Situation.ConcavityDirection value)
					{
						getSituation().setConcavityDirection(value);
						// This reads the concavityComboBox field when setValue runs, which can
						// only happen after construction has assigned it.
						concavityComboBox.setToolTipText(value.toString());
					}
				}, Situation.ConcavityDirection.class, Resource.getLabel("modification_spirale"));
				// Concavity is the last link in the setNextComponent chain. The scan type combo
				// box receives no setNextComponent call.
				this.nbDecoupagesSField.setNextComponent(this.concavityComboBox);
				this.concavityComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				// The combo box's existing renderer is handed to ComboBoxToolTipRenderer, which
				// then takes its place.
				this.concavityComboBox.setRenderer(new ComboBoxToolTipRenderer(this.concavityComboBox.getRenderer()));
				// The tooltip is first set from the model here, because the source's setValue only
				// refreshes it when the value changes.
				this.concavityComboBox.setToolTipText(getSituation().getConcavityDirection().toString());

				final JPanel jPanel_concavityComboBox = new JPanel(new BorderLayout());
				jPanel_concavityComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_concavityComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
				jPanel_concavityComboBox.add(this.concavityComboBox, BorderLayout.CENTER);

				meshLayoutMainPanel.add(concavityPanel, new MeshLayout.MeshZone(0, 10, 2, 1));
				meshLayoutMainPanel.add(jPanel_concavityComboBox, new MeshLayout.MeshZone(2, 10, 4, 1));


				// Scan type
				PJLabel scanLabel = GUIFactory.createLabel2(Resource.getLabel("exploration"), Resource.getLabel("exploration"));
				JPanel scanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				scanPanel.add(scanLabel);

				this.scanComboBox = new UndoableEnumComboBox<>(new UndoableEnumComboBox.EnumSource<Situation.ScanType>()
				{
					@Override
					public Situation.ScanType getValue()
					{
						return getSituation().getScanType();
					}

					@Override
					public void setValue(Situation.ScanType value)
					{
						getSituation().setScanType(value);
						scanComboBox.setToolTipText(value.toString());
						// Changing the scan type shows or hides the center angle editor at once,
						// without waiting for update().
						displayAngleSpinner(value);
					}
				}, Situation.ScanType.class, Resource.getLabel("modification_exploration"));
				this.scanComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				this.scanComboBox.setRenderer(new ComboBoxToolTipRenderer(this.scanComboBox.getRenderer()));
				this.scanComboBox.setToolTipText(getSituation().getScanType().toString());

				final JPanel jPanel_scanComboBox = new JPanel(new BorderLayout());
				jPanel_scanComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_scanComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
				jPanel_scanComboBox.add(this.scanComboBox, BorderLayout.CENTER);

				meshLayoutMainPanel.add(scanPanel, new MeshLayout.MeshZone(0, 11, 2, 1));
				meshLayoutMainPanel.add(jPanel_scanComboBox, new MeshLayout.MeshZone(2, 11, 4, 1));


				// Radius accuracy
				PJLabel precision_rayonLabel = GUIFactory.createLabel2(Resource.getLabel("precision_rayon"), Resource.getLabel("precision_rayon_tip"));
				JPanel precision_rayonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				precision_rayonPanel.add(precision_rayonLabel);

				this.precisionRayonField = new DoubleField(new DoubleField.DoubleSource()
				{
					@Override
					public double getValue()
					{
						return getSituation().getAccuracyOnRadius();
					}

					@Override
					public void setValue(double value)
					{
						getSituation().setAccuracyOnRadius(value);
					}
				}, -1E100, 1E100, 1.0, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_precision_rayon"));
				// The next component is chosen at the moment Tab is pressed. If the scan type is
				// SINGLE_SPIRAL, the angle field is visible and, when enabled, receives focus. For
				// any other scan type the cycle wraps back to pointGEXField.
				this.precisionRayonField.setNextComponent(new Field.NextComponentSelector()
				{
					@Override
					public JComponent getNextComponent()
					{
						if (LogarithmicSurfacePropertyPanel.this.angleField.isVisible() && LogarithmicSurfacePropertyPanel.this.angleField.isEnabled())
						{
							return LogarithmicSurfacePropertyPanel.this.angleField;
						}
						return LogarithmicSurfacePropertyPanel.this.pointGEXField;
					}
				});
				this.precisionRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				// The line border in the background colour occupies the space that the other
				// wrappers use for spacing, with no visible outline.
				final JPanel jPanel_precision_rayon_spinner = new JPanel(new BorderLayout());
				jPanel_precision_rayon_spinner.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_precision_rayon_spinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
				jPanel_precision_rayon_spinner.add(this.precisionRayonField, BorderLayout.CENTER);

				meshLayoutMainPanel.add(precision_rayonPanel, new MeshLayout.MeshZone(0, 12, 2, 1));
				meshLayoutMainPanel.add(jPanel_precision_rayon_spinner, new MeshLayout.MeshZone(2, 12, 2, 1));


				// Center angle
				this.angle_label = GUIFactory.createLabel2(Resource.getLabel("angle_centre", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_centre_tip", new String[]{"%d", Project.getProject().getUnitSystem().getAngleUnitString()}));
				// The angle label and its tooltip both put the project's angle unit in place of
				// the %d placeholder.
				JPanel jPanel_angle_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_angle_label.add(this.angle_label);

				// Besides passing 0 and 180 as the field's bounds, the source clamps the value
				// again in setValue. A clamped entry starts a red flash before the Situation is
				// written.
				this.angleField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource()
				{
					// The source keeps one timer, so a new out-of-range entry stops a fade that is
					// still running before starting another, and two timers never repaint the same
					// border at once.
					Timer timer;

					@Override
					public double getValue()
					{
						return getSituation().getCenterAngle();
					}

					@Override
					public void setValue(double value)
					{
						// Example: an entry of -5 stores 0.0 and an entry of 200 stores 180.0,
						// each with a flash, while an entry of 90 is stored unchanged and starts
						// no flash.
						if (value < 0.0)
						{
							value = 0.0;

							if (timer != null && timer.isRunning())
							{
								timer.stop();
							}
							// Every 200 ms the listener paints a red drop shadow and lowers its
							// opacity by 0.1 from 1.0. The fade therefore lasts about ten ticks,
							// roughly two seconds, before the else branch stops the timer.
							timer = new Timer(200, new ActionListener()
							{
								// Opacity belongs to each listener, so every new flash starts
								// fully opaque.
								float opacity = 1.0f;

								@Override
								public void actionPerformed(ActionEvent evt)
								{
									if (jPanel_angle_spinner != null)
									{
										// A new border object is built on each tick because the
										// opacity is set on that border before it is installed.
										DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										jPanel_angle_spinner.setBorder(errorNotificationBorder);
									}
									if (this.opacity > 0.0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										// At the end of a fade started by a negative entry, the
										// wrapper gets a plain line border in the background
										// colour.
										jPanel_angle_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});
							// ERROR_NOTIFICATION_BORDER is shown straight away, 200 ms before the
							// first timer tick repaints the border.
							jPanel_angle_spinner.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						else if (value > 180.0)
						{
							value = 180.0;

							if (timer != null && timer.isRunning())
							{
								timer.stop();
							}
							timer = new Timer(200, new ActionListener()
							{
								float opacity = 1.0f;

								@Override
								public void actionPerformed(ActionEvent evt)
								{
									if (jPanel_angle_spinner != null)
									{
										DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										jPanel_angle_spinner.setBorder(errorNotificationBorder);
									}
									if (this.opacity > 0.0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										// At the end of a fade started by an entry above 180, all
										// borders are recomputed from the check points, which can
										// bring back the angle's own highlight.
										updateErrorBordersForAll();
									}
								}
							});
							jPanel_angle_spinner.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}

						// The clamped value is what gets stored. updateErrorBordersForAll then
						// resets the angle wrapper's border as well, so after a clamp the red seen
						// on screen comes from the timer ticks that follow.
						getSituation().setCenterAngle(value);
						updateErrorBordersForAll();
					}

					@Override
					public boolean isEntered()
					{
						return getSituation().isCenterAngleEnabled();
					}

					@Override
					public void setEntered(boolean val)
					{
						getSituation().setCenterAngleEnabled(true);
					}
				}, 0.0, 180.0, 1.0, ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_centre"));
				// Tab from the angle wraps back to the first field, closing the cycle whenever the
				// angle is shown.
				this.angleField.setNextComponent(this.pointGEXField);
				this.angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				// Assigned only after angleField exists. The timers and the error-border methods
				// reach the angle's border through this panel.
				jPanel_angle_spinner = new JPanel(new BorderLayout());
				jPanel_angle_spinner.add(this.angleField, BorderLayout.CENTER);

				meshLayoutMainPanel.add(jPanel_angle_label, new MeshLayout.MeshZone(0, 13, 2, 1));
				meshLayoutMainPanel.add(jPanel_angle_spinner, new MeshLayout.MeshZone(2, 13, 2, 1));

				/* Wrap logarithmicSpiralsPropPanel on a scrollable */
				final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(logarithmicSpiralsPropPanel);
				// Gives the scrolled form a grey titled outline.
				jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
				this.add(jScrollPane);


				// The initial visibility of the angle editor follows the scan type currently shown
				// in the combo box.
				displayAngleSpinner(this.scanComboBox.getSelectedItem2());


				// Placeholder
				pointGEButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
					}
				});

				pointDEButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
					}
				});

				pointGSButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
					}
				});

				pointDSButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent e)
					{
					}
				});

				// The first highlight pass runs here, once every wrapper exists, because
				// updateErrorBordersForAll touches all of them.
				updateErrorBordersForAll();

				// The text is rebuilt from the Situation each time the model is asked for it, so a
				// count of 120 appears as the resource text followed by " : 120".
				PJLabel countLabel = new PJLabel(new ReadOnlyLabelModel()
				{
					@Override
					public String getText()
					{
						return Resource.getLabel("nombre_surfaces_susceptibles") + " : " + LogarithmicSurfacePropertyPanel.this.situation.getPotentialFailureSurfaceCount();
					}
				});

				countLabel.setVerticalAlignment(SwingConstants.TOP);
				countLabel.setPreferredSize(new Dimension(320, 20));
				countLabel.setMinimumSize(new Dimension(320, 20));
				JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel.add(countLabel);
				countLabel.setFont(new Font(this.getFont().getName(), Font.ITALIC, this.getFont().getSize()));
				countLabel.setForeground(Color.GRAY);
				// The label goes into mainPanel's CENTER, under the mesh grid that sits at NORTH.
				mainPanel.add(jPanel, BorderLayout.CENTER);
			}
		}
		else
		{
			if (!Project.getProject().isNull())
			{

			}
		}



		// Use this to detect when escape a component
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher( new KeyEventDispatcher()
		{
			// The dispatcher is registered with the global focus manager, so it sees key events
			// from every window, not just this panel.
			@Override
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				// When the current project is no longer the one held by this panel, the dispatcher
				// removes itself so that dispatchers from old panels do not pile up, and it lets
				// the event through.
				if (project != Project.getProject())
				{
					// Trash this listener
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}

				// Shift+Tab and any other shifted key pass through untouched, so backward
				// traversal is left to the normal focus handling.
				if (e.isShiftDown())
				{
					return false;
				}

				// Only presses of Tab are handled; releases and typed events pass on to the next
				// dispatcher.
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
				{
					// Tab leaving the last visible field goes back to the first one
					if (situation.getScanType() == Situation.ScanType.SINGLE_SPIRAL && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == angleField)
					{
						// SINGLE_SPIRAL with focus in the angle field: focus is sent to the first
						// field, and returning true consumes the Tab so the focus manager does not
						// move focus a second time.
						pointGEXField.requestFocusInWindow();
						return true;
					}
					else if (situation.getScanType() != Situation.ScanType.SINGLE_SPIRAL && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == precisionRayonField)
					{
						// For any other scan type the angle is hidden, so radius accuracy is the
						// last visible field and Tab from it also wraps to the first field.
						pointGEXField.requestFocusInWindow();
						return true;
					}
				}
				// If returns false, event will be passed to the next key event dispatcher.
				return false;
			}
		});
	}

	/**
	 * For SINGLE_SPIRAL both the angle field and its label are shown; any other scan type hides
	 * both. Hiding the field also takes it out of the Tab cycle, because of the visibility test in
	 * the radius accuracy selector.
	 */
	private void displayAngleSpinner(Situation.ScanType scanType)
	{
		if (scanType.equals(Situation.ScanType.SINGLE_SPIRAL))
		{
			this.angleField.setVisible(true);
			this.angle_label.setVisible(true);
		}
		else
		{
			this.angleField.setVisible(false);
			this.angle_label.setVisible(false);
		}
	}

	/**
	 * Pulls every editor's value back from the Situation after outside changes. The scan type
	 * combo box is refreshed before displayAngleSpinner reads its selection, so the angle's
	 * visibility matches the model, and the borders are recomputed last, once all values are
	 * current.
	 */
	@Override
	public void update()
	{
		pointGEXField.updateValueFromSource();
		pointGEYField.updateValueFromSource();
		pointDEXField.updateValueFromSource();
		pointDEYField.updateValueFromSource();
		pointGSXField.updateValueFromSource();
		pointGSYField.updateValueFromSource();
		pointDSXField.updateValueFromSource();
		pointDSYField.updateValueFromSource();
		nbDecoupagesEField.updateValueFromSource();
		nbDecoupagesSField.updateValueFromSource();
		angleField.updateValueFromSource();

		concavityComboBox.updateValueFromSource();

		precisionRayonField.updateValueFromSource();

		scanComboBox.updateValueFromSource();

		displayAngleSpinner(this.scanComboBox.getSelectedItem2());

		updateErrorBordersForAll();
	}

	private void updateErrorBordersForAll()
	{
		// Reset pass: each wrapper gets a plain line border in the background colour and each
		// field loses its tooltip, so highlights from check points that no longer apply disappear
		// before the loop re-marks the current ones.
		pointGEX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointGEXField.setToolTipText(null);
		pointGEY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointGEYField.setToolTipText(null);
		pointDEX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointDEXField.setToolTipText(null);
		pointDEY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointDEYField.setToolTipText(null);

		pointGSX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointGSXField.setToolTipText(null);
		pointGSY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointGSYField.setToolTipText(null);
		pointDSX_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointDSXField.setToolTipText(null);
		pointDSY_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		pointDSYField.setToolTipText(null);

		nbDecoupageEntree_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		nbDecoupagesEField.setToolTipText(null);
		nbDecoupageSortie_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		nbDecoupagesSField.setToolTipText(null);

		jPanel_angle_spinner.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		angleField.setToolTipText(null);


		// Each check point is routed by exact equality of its message with a resource label. Four
		// messages select each of the left input, right input, left output and right output
		// groups; the remaining messages are tested against the two divisions messages and the
		// center angle message, and any other message leaves no mark. Check points are handled in
		// list order, so a later one for the same wrapper replaces the border and tooltip set by
		// an earlier one.
		for (Checkable.CheckPoint checkPoint : getSituation().getCheckPointsToCheck())
		{
			// A message that is not one of the four left input messages falls through to the right
			// input test, and so on through the output groups.
			if (!checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_pas_saisie_erreur"))
					&& !checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_inferieur_xmin_erreur"))
					&& !checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_superieur_xmax_erreur"))
					&& !checkPoint.getMessage().equals(Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur")))
			{
				if (!checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_pas_saisie_erreur"))
						&& !checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_inferieur_xmin_erreur"))
						&& !checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_superieur_xmax_erreur"))
						&& !checkPoint.getMessage().equals(Resource.getLabel("point_droit_intervalle_entree_dehors_enveloppe_erreur")))
				{
					if (!checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_pas_saisie_erreur"))
							&& !checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_inferieur_xmin_erreur"))
							&& !checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_superieur_xmax_erreur"))
							&& !checkPoint.getMessage().equals(Resource.getLabel("point_gauche_intervalle_sortie_dehors_enveloppe_erreur")))
					{
						if (!checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_pas_saisie_erreur"))
								&& !checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_inferieur_xmin_erreur"))
								&& !checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_superieur_xmax_erreur"))
								&& !checkPoint.getMessage().equals(Resource.getLabel("point_droit_intervalle_sortie_dehors_enveloppe_erreur")))
						{
							// Only messages outside all four point groups get this far.
							if (checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_intervalle_entree_pas_saisie_erreur")))
							{
								updateErrorBordersForInputIntervalDivisionsCount(checkPoint, checkPoint.getMessage());
							}
							else if (checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_intervalle_sortie_pas_saisie_erreur")))
							{
								updateErrorBordersForOutputIntervalDivisionsCount(checkPoint, checkPoint.getMessage());
							}
							else if (checkPoint.getMessage().equals(Resource.getLabel("angle_au_centre_pas_saisie_erreur")))
							{
								updateErrorBordersForCenterAngle(checkPoint, checkPoint.getMessage());
							}
						}
						else
						{
							// right output
							updateErrorBordersForRightOutput(checkPoint, checkPoint.getMessage());
						}
					}
					else
					{
						// left output
						updateErrorBordersForLeftOutput(checkPoint, checkPoint.getMessage());
					}
				}
				else
				{
					// right input
					updateErrorBordersForRightInput(checkPoint, checkPoint.getMessage());
				}
			}
			else
			{
				// left input
				updateErrorBordersForLeftInput(checkPoint, checkPoint.getMessage());
			}
		}
	}

	/**
	 * For the _pas_saisie_erreur and _dehors_enveloppe_erreur messages of this group, both the X
	 * and Y wrappers are marked. For the _inferieur_xmin_erreur and _superieur_xmax_erreur
	 * messages only X is marked, and in every case the message becomes the field's tooltip.
	 */
	private void updateErrorBordersForLeftInput(Checkable.CheckPoint checkPoint, String message)
	{
		if (message.equals(Resource.getLabel("x_gauche_intervalle_entree_pas_saisie_erreur")) || message.equals(Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur")))
		{
			pointGEY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
			pointGEYField.setToolTipText(message);
		}
		// X is marked for all four messages of the group.
		pointGEX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		pointGEXField.setToolTipText(message);
	}

	/**
	 * Same pattern for the right input point: Y is added only for its not-entered and envelope
	 * messages.
	 */
	private void updateErrorBordersForRightInput(Checkable.CheckPoint checkPoint, String message)
	{
		if (message.equals(Resource.getLabel("x_droite_intervalle_entree_pas_saisie_erreur")) || message.equals(Resource.getLabel("point_droit_intervalle_entree_dehors_enveloppe_erreur")))
		{
			pointDEY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
			pointDEYField.setToolTipText(message);
		}
		pointDEX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		pointDEXField.setToolTipText(message);
	}

	/**
	 * Same pattern for the left output point, using the sortie message keys.
	 */
	private void updateErrorBordersForLeftOutput(Checkable.CheckPoint checkPoint, String message)
	{
		if (message.equals(Resource.getLabel("x_gauche_intervalle_sortie_pas_saisie_erreur")) || message.equals(Resource.getLabel("point_gauche_intervalle_sortie_dehors_enveloppe_erreur")))
		{
			pointGSY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
			pointGSYField.setToolTipText(message);
		}
		pointGSX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		pointGSXField.setToolTipText(message);
	}

	/**
	 * Same pattern for the right output point.
	 */
	private void updateErrorBordersForRightOutput(Checkable.CheckPoint checkPoint, String message)
	{
		if (message.equals(Resource.getLabel("x_droite_intervalle_sortie_pas_saisie_erreur")) || message.equals(Resource.getLabel("point_droit_intervalle_sortie_dehors_enveloppe_erreur")))
		{
			pointDSY_spinner_panel.setBorder(getNotificationBorder(checkPoint));
			pointDSYField.setToolTipText(message);
		}
		pointDSX_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		pointDSXField.setToolTipText(message);
	}

	/**
	 * A single message maps here, and only the divisions wrapper and its tooltip change.
	 */
	private void updateErrorBordersForInputIntervalDivisionsCount(Checkable.CheckPoint checkPoint, String message)
	{
		nbDecoupageEntree_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		nbDecoupagesEField.setToolTipText(message);
	}

	private void updateErrorBordersForOutputIntervalDivisionsCount(Checkable.CheckPoint checkPoint, String message)
	{
		nbDecoupageSortie_spinner_panel.setBorder(getNotificationBorder(checkPoint));
		nbDecoupagesSField.setToolTipText(message);
	}

	/**
	 * Marks the angle wrapper, the same panel whose border the clamp flash uses.
	 */
	private void updateErrorBordersForCenterAngle(Checkable.CheckPoint checkPoint, String message)
	{
		jPanel_angle_spinner.setBorder(getNotificationBorder(checkPoint));
		angleField.setToolTipText(message);
	}

	/**
	 * Compares by reference against every situation of every stage of the current project. If the
	 * situation has been removed, or a new project has replaced the old one, the result is false
	 * even when an equal-looking situation exists.
	 */
	@Override
	public boolean isCorrect()
	{
		// Just to check if selected object is still there
		for (Stage stage : Project.getProject().getStages())
		{
			for (Situation situationTmp : stage.getSituations())
			{
				if (situationTmp == this.situation)
				{
					// Returns on the first match, so a situation listed in several stages still
					// counts once.
					return true;
				}
			}
		}

		// Reached when no stage holds this exact instance, including when the project has no
		// stages at all.
		return false;
	}
}
