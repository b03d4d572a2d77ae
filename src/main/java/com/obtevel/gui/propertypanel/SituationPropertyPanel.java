/*
 * Builds and maintains the property form for one Situation. Its text field, combo boxes, numeric
 * fields, check box and radio buttons are bound through anonymous source objects to the
 * situation's getters and setters, so edits go straight into the model, and update() pulls model
 * values back into the widgets. The form sits on an eight-column, twenty-two-row MeshLayout.
 * configureDisplayForCalculationMethod swaps a few rows depending on whether the chosen method is
 * YIELD_DESIGN. Buttons either call MenuPanel actions or replace the main frame's property panel
 * with a more detailed panel for the same situation. Check points become coloured borders and tool
 * tips on the matching controls, and a key dispatcher makes Tab wrap from the last enabled button
 * back to the name field.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.business.TgAlphaExponent;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.MenuPanel;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.IntegerField;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.model.ReadOnlyLabelModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Keeps one Situation for its whole life, and every bound control reaches it through
 * getSituation(). When the model changes elsewhere, update() must be called so that widget values,
 * button enable states and error borders follow the model.
 */
public class SituationPropertyPanel extends PropertyPanel {
	private UndoableEnumComboBox<CalculationMethod> methodComboBox;
	private UndoableComboBox<SafetyFactorSetItem> safetyFactorSetComboBox;
	private UndoableEnumComboBox<Situation.FailureSurfaceType> failureSurfaceComboBox;
	private DoubleField seismicHorizontalField;
	private DoubleField seismicVerticalField;
	private DoubleField xfField;
	private IntegerField sliceCountField;
	private IntegerField discretizationField;
	/**
	 * Toggles whether the situation has seismic characteristics; its source also enables or
	 * disables the acceleration inputs and the seismic help buttons.
	 */
	private UndoableCheckBox seismic_Checkbox;
	private GUIFactory.PJLabel horizontal_coeff_label;
	private GUIFactory.PJLabel vertical_coeff_label;
	private GUIFactory.PJLabel tgAlphaLabel;
	private JButton failureSurfaceBt;
	private JButton conditionPassageBt;
	private JButton assistantJeuCoefButton;
	/**
	 * The jPanel_* fields that configureDisplayForCalculationMethod removes and re-adds are kept
	 * as fields, not locals, so that the same instances can be moved in and out of the grid.
	 */
	private JPanel jPanel_xf;
	private JPanel failureSurfaceBtPanel;
	private JPanel meshLayoutMainPanel;
	private JPanel jPanel_discretisation;
	private JPanel jPanel_spiralAlgorithm;
	private JPanel jPanel_sliceNumber;
	/**
	 * An empty bordered panel; the non-yield-design layout places it at row 5, columns 4 to 7,
	 * where the yield-design layout shows the xf spinner instead.
	 */
	private JPanel jPanel_sliceResult;
	private JPanel jPanel_failureSurfaceComboBox;
	private JPanel jPanel_methodComboBox;
	private JRadioButton tgAlphaExpo1_radioButton;
	private JRadioButton tgAlphaExpo2_radioButton;
	/**
	 * The model object every source reads and writes; isCorrect() compares against it by identity.
	 */
	private Situation situation;
	private JPanel jPanel_sliceNumberSpinner;
	private JPanel jPanel_discretisationSpinner;
	private JPanel jPanel_xfSpinner;
	private UndoableTextField name;
	private JPanel jPanel_safeFactor;
	/**
	 * The calculation and result buttons are created before the display-mode check, so they exist
	 * in every mode for the key dispatcher and update() to test.
	 */
	private final JButton calculateButton;
	private final JButton calculateAllSituationsButton;
	private final JButton calculateAllStagesButton;
	private final JButton goToResultsButton;
	private final JButton deleteResultsButton;
	private final JButton help_seismicButton1;
	private final JButton help_seismicButton2;
	/**
	 * Wraps the seismic check box so that an error or warning border can be drawn around it
	 * without touching the check box's own border.
	 */
	private final JPanel seismic_CheckboxRectanglePanel;

	/**
	 * Used by the anonymous sources and listeners instead of the constructor parameter, so they
	 * read the panel's field at the time of the event.
	 */
	public Situation getSituation() {
		return situation;
	}

	/**
	 * Builds the whole form, but only in vertical display mode with a non-null project. In every
	 * mode it creates the five action buttons and the two seismic help buttons and installs the
	 * Tab key dispatcher.
	 */
	public SituationPropertyPanel(Situation situation) {
		super();
		this.situation=situation;
		// Each action button is 100 pixels wide, with its text to the left of the icon; the height
		// comes from getHeight() at construction time.
		calculateButton = GUIFactory.createButton(Resource.getLabel("calculer"),
				Image.getIcon("calculate_icon.png"),
				Resource.getLabel("calcule_situation_courante"),
				new Dimension(100, getHeight()));
		calculateButton.setHorizontalTextPosition(SwingConstants.LEFT);
		calculateAllSituationsButton = GUIFactory.createButton(Resource.getLabel("calculer"),
				Image.getIcon("calculate_all_situations_icon.png"),
				Resource.getLabel("calcule_toutes_situations"),
				new Dimension(100, getHeight()));
		calculateAllSituationsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		calculateAllStagesButton = GUIFactory.createButton(Resource.getLabel("calculer"),
				Image.getIcon("calculate_all_stages_icon.png"),
				Resource.getLabel("calcule_toutes_phases"),
				new Dimension(100, getHeight()));
		calculateAllStagesButton.setHorizontalTextPosition(SwingConstants.LEFT);
		goToResultsButton = GUIFactory.createButton(Resource.getLabel("acceder"),
				Image.getIcon("results_icon.png"),
				Resource.getLabel("accede_resultats"),
				new Dimension(100, getHeight()));
		goToResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);
		deleteResultsButton = GUIFactory.createButton(Resource.getLabel("supprimer"),
				Image.getIcon("results_icon.png", "delete_cross_icon.png"),
				Resource.getLabel("supprime_resultats"),
				new Dimension(100, getHeight()));
		deleteResultsButton.setHorizontalTextPosition(SwingConstants.LEFT);

        // The two help buttons have an empty caption and show only an icon and a tool tip; each
        // opens a help figure through HelpButtonAction.
        help_seismicButton1 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme1"));  //$NON-NLS-1$
		help_seismicButton2 = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_seisme2")); //$NON-NLS-1$ //$NON-NLS-2$
		// The figure is picked from the configured language: FRENCH selects the plain image name,
		// and any other language selects the _en variant.
		help_seismicButton1.addActionListener(
		        new HelpButtonAction(
		            MainFrame.getMainFrame(),
		            "aide_sur_le_seisme1", //$NON-NLS-1$
		            false,
		            Image.getImage(
		                Config.getConfig().getLanguage() == Config.Language.FRENCH ?
		                        "sismique_pseudostatique1.jpg"
		                          //$NON-NLS-1$
		                        :
		                            "sismique_pseudostatique1_en.jpg")));
		help_seismicButton2.addActionListener(
		        new HelpButtonAction(
		            MainFrame.getMainFrame(),
		            "aide_sur_le_seisme2", //$NON-NLS-1$
		            false,
		            Image.getImage(
		                Config.getConfig().getLanguage() == Config.Language.FRENCH ?
		                        "sismique_pseudostatique2.jpg"
		                          //$NON-NLS-1$
		                        :
		                            "sismique_pseudostatique2_en.jpg")));
		help_seismicButton1.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		help_seismicButton2.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Created outside the mode check because the field is final and must be assigned on every
		// constructor path.
		seismic_CheckboxRectanglePanel = new JPanel(new BorderLayout());
		// All form content is built only here; in any other display mode the editable fields stay
		// null.
		if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
			if (!Project.getProject().isNull()) {
				// Number of grid columns. Zones spanning xLayout columns, such as the separators,
				// cover the full width, and xLayout - 5 gives the three columns 5 to 7 used by the
				// buttons.
				int xLayout = 8;
				//------------------------------------declare Panel-------------------------------------//
				JPanel situationPropPanel = new JPanel(new BorderLayout());
				// MeshZone arguments are column, row, column span and row span, so (4, 0, 4, 1)
				// puts the name editor in columns 4 to 7 of row 0 beside its label in columns 0 to
				// 3.
				final MeshLayout meshLayout = new MeshLayout(xLayout, 22);
				meshLayoutMainPanel = new JPanel(meshLayout);
				situationPropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
				JPanel jPanel_methodeCal = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_methodeCal.add(GUIFactory.createLabel2(Resource
						.getLabel("methode_calcul_situation"),
						Resource.getLabel("methode_calcul_situation_tip")));
				JPanel jPanel_ponderation = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_ponderation.add(GUIFactory.createLabel2(Resource
						.getLabel("ponderation_situation"),
						Resource.getLabel("ponderation_situation_tip")));
				JPanel jPanel_tgAlphaLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				tgAlphaLabel = GUIFactory.createLabel(
						"exposant_tangeant_alpha_situation",
						"exposant_tangeant_alpha_situation_tip");
				jPanel_tgAlphaLabel.add(tgAlphaLabel);
				JPanel jPanel_situationName = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_situationName.add(GUIFactory.createLabel2(
						Resource.getLabel("nom_situation"),
						Resource.getLabel("nom_situation_tip")));
				meshLayoutMainPanel.add(jPanel_situationName,
						new MeshLayout.MeshZone(0, 0, 4, 1));
				// Reads and writes the situation name through the source; the label passed last
				// names the undoable edit.
				name = new UndoableTextField(
						new UndoableTextField.TextSource() {
							public String getText() {
								return getSituation().getName();
							}

							public void setText(String text) {
								getSituation().setName(text);
							}
						},
						Resource.getLabel("modification_nom_situation"));
				name.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				final JPanel namePanel = new JPanel(new BorderLayout());
				// A line border in the panel's own background colour is the neutral look.
				// updateErrorBordersForAll puts this same kind of border back when clearing, and
				// swaps in a notification border when a check point applies.
				namePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				namePanel.add(name, BorderLayout.CENTER);
				namePanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
				meshLayoutMainPanel.add(namePanel, new MeshLayout.MeshZone(4, 0, 4, 1));
				jPanel_xf = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_xf.add(GUIFactory.createLabel2(
						Resource.getLabel("xf"), Resource.getLabel("xf_tip")));
				// Horizontal separators on rows 6, 9, 11, 14 and 16 split the grid into groups:
				// general settings, failure surface, slices or discretization, seismic inputs,
				// passage conditions, and the calculation rows.
				meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshLayout.MeshZone(0, 6, xLayout, 1));
				meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshLayout.MeshZone(0, 9, xLayout, 1));
				final JPanel jPanel_seismic = new JPanel(new BorderLayout(0, 0));
				// Writing the value first updates the model and then enables or disables the
				// seismic inputs, so the inputs follow the checkbox as soon as it is toggled.
				seismic_Checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
																public boolean getValue() {
																	return getSituation()
																			.isSeismicCharacteristicsDefined();
																}

																public void setValue(boolean value) {
																	getSituation()
																			.setSeismicCharacteristicsDefined(
																					value);
																	setSeismicChracteristicsInputDisplay(value);
																}
														   },
						Resource.getLabel("seismic"),
						Resource.getLabel("modification_seisme"));
				seismic_Checkbox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				seismic_Checkbox.setToolTipText(Resource
						.getLabel("seismic_tip"));
				help_seismicButton1.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				help_seismicButton2.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				final JPanel seismicCheckboxPanel = new JPanel(new FlowLayout(
						FlowLayout.LEFT, 0, 0));
				seismic_CheckboxRectanglePanel.add(seismic_Checkbox, BorderLayout.CENTER);
				seismic_Checkbox.setBorder(BorderFactory.createLineBorder(getBackground()));
				seismicCheckboxPanel.add(seismic_CheckboxRectanglePanel);
				jPanel_seismic.add(seismicCheckboxPanel, BorderLayout.NORTH);
				JPanel jPanel_failureSurface = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_failureSurface.add(GUIFactory.createLabel2(
						Resource.getLabel("surface_rupture"),
						Resource.getLabel("surface_rupture_tip")));
				meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshLayout.MeshZone(0, 11, xLayout, 1));
				jPanel_sliceNumber = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_sliceNumber.add(GUIFactory.createLabel2(
						Resource.getLabel("nombre_tranche"),
						Resource.getLabel("nombre_tranche_tip")));
				jPanel_discretisation = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_discretisation.add(GUIFactory.createLabel2(
						Resource.getLabel("discretisation"),
						Resource.getLabel("discretisation_tip")));
				meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshLayout.MeshZone(0, 14, xLayout, 1));
				JPanel jPanel_passageCondition = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				jPanel_passageCondition
						.add(GUIFactory.createLabel2(
								Resource.getLabel("condition_passage"),
								Resource.getLabel("condition_passage_tip")));
				// The label's text comes from a ReadOnlyLabelModel. Each getText call builds the
				// text from the resource label with the current soil-layer condition count, so the
				// shown number follows the model without an explicit refresh.
				GUIFactory.PJLabel nombreConditionLabel = GUIFactory
						.createLabel2(
								"",
								Resource.getLabel("nombre_condition_passage_tip"),
								new ReadOnlyLabelModel() {
									public String getText() {
										return Resource
												.getLabel(
														"nombre_condition_passage",
														"%n",
														String.valueOf(getSituation()
																.getSoilLayerConditionsCount()));
									}
								});

				JPanel jPanel_nombreCondition = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				jPanel_nombreCondition.add(nombreConditionLabel);

				// Fixed label rows: method on row 1, tangent-alpha exponent on row 2,
				// safety-factor set on row 3, failure surface on row 7, and seismic on rows 12 and
				// 13 (a two-row span), with passage conditions on row 15.
				meshLayoutMainPanel.add(jPanel_methodeCal, new MeshLayout.MeshZone(0, 1,
						4, 1));
				meshLayoutMainPanel.add(jPanel_tgAlphaLabel, new MeshLayout.MeshZone(0,
						2, 4, 1));
				meshLayoutMainPanel.add(jPanel_ponderation, new MeshLayout.MeshZone(0, 3,
						4, 1));
				meshLayoutMainPanel.add(jPanel_failureSurface, new MeshLayout.MeshZone(
						0, 7, 4, 1));
				meshLayoutMainPanel.add(jPanel_seismic, new MeshLayout.MeshZone(0, 12, 4,
						2));
				final JPanel seismicHelpButtonsPanel = new JPanel(new FlowLayout(
						FlowLayout.LEFT, 5, 0));
				seismicHelpButtonsPanel.add(help_seismicButton1);
				seismicHelpButtonsPanel.add(help_seismicButton2);
				jPanel_seismic.add(seismicHelpButtonsPanel, BorderLayout.SOUTH);
				meshLayoutMainPanel.add(jPanel_passageCondition, new MeshLayout.MeshZone(
						0, 15, 4, 1));
				meshLayoutMainPanel.add(jPanel_nombreCondition, new MeshLayout.MeshZone(
						4, 15, 1, 1));

				// The method combo offers every CalculationMethod constant and reads its initial
				// value from the situation.
				methodComboBox = new UndoableEnumComboBox<CalculationMethod>(
						new UndoableEnumComboBox.EnumSource<CalculationMethod>() {
							public CalculationMethod getValue() {
								return getSituation().getCalculationMethod();
							}

							public void setValue(CalculationMethod value) {
								// The grid is rearranged for the new method before the model is
								// changed, so the rows shown match the value being stored.
								configureDisplayForCalculationMethod(value);
								getSituation().setCalculationMethod(value);
							}
						}, CalculationMethod.class,
						Resource.getLabel("modification_methode_calcul_situation"));
				methodComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				methodComboBox.setRenderer(new ComboBoxToolTipRenderer(methodComboBox
						.getRenderer()));
				jPanel_methodComboBox = new JPanel(new BorderLayout());
				jPanel_methodComboBox.setPreferredSize(new Dimension(40, getHeight()));
				jPanel_methodComboBox.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_methodComboBox.add(methodComboBox, BorderLayout.CENTER);
				final JPanel jPanel_RadioButtons = new JPanel(new GridLayout(1, 2));
				// One radio button is created per TgAlphaExponent constant and linked into a
				// group. Index 0 is taken as EXPONENT_1 and index 1 as EXPONENT_2; the shared
				// listener relies on that order.
				final JRadioButton[] radioButtons = GUIFactory
						.createLinkedRadioButtons(
								TgAlphaExponent.class,
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// The listener reads the fields assigned just below; this
										// works because it runs only on a later user action, after
										// those assignments.
										if (tgAlphaExpo1_radioButton.isSelected()) {
											getSituation()
													.setTgAlphaExponent(
															TgAlphaExponent.EXPONENT_1);
										} else {
											getSituation()
													.setTgAlphaExponent(
															TgAlphaExponent.EXPONENT_2);
										}
									}
								});
				tgAlphaExpo1_radioButton = radioButtons[0];
				tgAlphaExpo2_radioButton = radioButtons[1];
				tgAlphaExpo1_radioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				tgAlphaExpo2_radioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				final JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
				final JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());

				tgAlphaExpo1_radioButton_panel.add(tgAlphaExpo1_radioButton,BorderLayout.WEST);
				tgAlphaExpo2_radioButton_panel.add(tgAlphaExpo2_radioButton,BorderLayout.WEST);
				jPanel_RadioButtons.add(tgAlphaExpo1_radioButton_panel);
				jPanel_RadioButtons.add(tgAlphaExpo2_radioButton_panel);
				// The initial selection mirrors the model: EXPONENT_1 selects the first button,
				// and any other value selects the second.
				if (situation.getTgAlphaExponent().equals(TgAlphaExponent.EXPONENT_1)) {
					tgAlphaExpo1_radioButton.setSelected(true);
				} else {
					tgAlphaExpo2_radioButton.setSelected(true);
				}
				// Built by a ProjectPropertyPanel helper that fills the items from the project's
				// safety-factor sets and binds the selection to this situation.
				safetyFactorSetComboBox = ProjectPropertyPanel
								.createSafetyFactorSetComboBox(situation,
										Resource.getLabel("modification_ponderations_situation"));
				safetyFactorSetComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_safeFactor = new JPanel(new BorderLayout());
				jPanel_safeFactor.setPreferredSize(new Dimension(40, getHeight()));
				jPanel_safeFactor.add(safetyFactorSetComboBox, BorderLayout.CENTER);
				SafetyFactorSet ponderation;
				// An item may wrap no set (null); the tool tip then shows the resource text for an
				// empty selection instead of a set name.
				ponderation = ((SafetyFactorSetItem) safetyFactorSetComboBox
						.getSelectedItem2()).getSafetyFactorSet();
				if (ponderation != null) {
					safetyFactorSetComboBox.setToolTipText(ponderation.getName());
				} else {
					safetyFactorSetComboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));
				}
				final JPanel jPanel_horizontal_coeff_label = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				// The bounds of plus or minus 1e100 leave the coefficient practically unbounded.
				// The step is 1, and the value is displayed with DECIMAL_FORMATTER_000.
				seismicHorizontalField = new DoubleField(
						new DoubleField.DoubleSource() {
									public double getValue() {
										return getSituation().getAhgCoefficient();
									}

									public void setValue(double value) {
										getSituation().setAhgCoefficient(value);
									}
								},
						-1e100, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_000,
						Resource.getLabel("modification_coefficient_ah"));
				seismicHorizontalField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				final JPanel jPanel_seismic_horizontal_spinner = new JPanel(new BorderLayout());
				jPanel_seismic_horizontal_spinner.setPreferredSize(new Dimension(5,
						getHeight()));
				jPanel_seismic_horizontal_spinner.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_seismic_horizontal_spinner.add(seismicHorizontalField,
						BorderLayout.CENTER);
				horizontal_coeff_label = GUIFactory.createLabel2(Resource
						.getLabel("coeff_accel_horizontal"), Resource
						.getLabel("coeff_accel_horizontal_tip"));
				jPanel_horizontal_coeff_label.add(horizontal_coeff_label);
				// Stays empty; it only fills row 5 on the right-hand side when the method is not
				// YIELD_DESIGN.
				jPanel_sliceResult = new JPanel(new BorderLayout());
				jPanel_sliceResult.setPreferredSize(new Dimension(40, getHeight()));
				jPanel_sliceResult.setBorder(BorderFactory
						.createLineBorder(getBackground()));

				final JPanel jPanel_vertical_coeff_label = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				vertical_coeff_label = GUIFactory.createLabel2(Resource
						.getLabel("coeff_accel_vertical"), Resource
						.getLabel("coeff_accel_vertical_tip"));
				jPanel_vertical_coeff_label.add(vertical_coeff_label);
				seismicVerticalField = new DoubleField(
						new DoubleField.DoubleSource() {
									public double getValue() {
										return getSituation().getAvgCoefficient();
									}

									public void setValue(double value) {
										getSituation().setAvgCoefficient(value);
									}
								},
						-1e100, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_000,
						Resource.getLabel("modification_coefficient_av"));
				seismicVerticalField
						.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				final JPanel jPanel_seismic_vertical_spinner = new JPanel(new BorderLayout());
				jPanel_seismic_vertical_spinner.setPreferredSize(new Dimension(5,
						getHeight()));
				jPanel_seismic_vertical_spinner.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_seismic_vertical_spinner.add(seismicVerticalField,
						BorderLayout.CENTER);

				// The failure surface combo is bound to the situation's surface type. The Selector
				// passed below hides GENETIC_POLYGONAL_SURFACE from the list of choices.
				failureSurfaceComboBox = new UndoableEnumComboBox<Situation.FailureSurfaceType>(
						new UndoableEnumComboBox.EnumSource<Situation.FailureSurfaceType>() {
							public Situation.FailureSurfaceType getValue() {
								return getSituation().getFailureSurfaceType();
							}

							public void setValue(Situation.FailureSurfaceType value) {
								getSituation().setFailureSurfaceType(value);
								// A null selection is stored in the model, but it changes neither
								// the tool tip nor the search type.
								if(value != null){
									failureSurfaceComboBox.setToolTipText(value.toString());
									// Switching to AUTOMATIC_CIRCULAR_SURFACE while the circular
									// search type is FIRST_CIRCLE_INTERCEPTING_THE_SLOPE forces
									// the search type to IMPOSED_PASSAGE_POINT; every other
									// combination keeps its search type.
									if(value.equals(Situation.FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE)
											&& getSituation().getCircularSearchType().equals(Situation.CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE)) {
										getSituation().setCircularSearchType(Situation.CircularSearchType.IMPOSED_PASSAGE_POINT);
									}
								}
							}
						},
						Situation.FailureSurfaceType.class,
						new Selector<Situation.FailureSurfaceType>(){
							public boolean shouldSelect(Situation.FailureSurfaceType t){
								return t != Situation.FailureSurfaceType.GENETIC_POLYGONAL_SURFACE;
							}
						},
						Resource.getLabel("modification_surface_rupture"));
				failureSurfaceComboBox
						.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				failureSurfaceComboBox
						.setRenderer(new ComboBoxToolTipRenderer(failureSurfaceComboBox.getRenderer()));
				// The tool tip starts as the current surface type's text; this call needs
				// getFailureSurfaceType() to be non-null.
				failureSurfaceComboBox.setToolTipText(getSituation().getFailureSurfaceType().toString());
				jPanel_failureSurfaceComboBox = new JPanel(new BorderLayout());
				jPanel_failureSurfaceComboBox.setPreferredSize(new Dimension(40,
						getHeight()));
				jPanel_failureSurfaceComboBox.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_failureSurfaceComboBox.add(failureSurfaceComboBox,
						BorderLayout.CENTER);
				// A grey, display-only marker that yield design shows at row 7 in place of the
				// failure surface combo.
				jPanel_spiralAlgorithm = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_spiralAlgorithm.setBackground(Color.GRAY);
				GUIFactory.PJLabel spiraleLabel = GUIFactory.createLabel2(
						Resource.getLabel("spirale_logarithm"), Resource
								.getLabel("spirale_logarithm"));
				spiraleLabel.setForeground(Color.DARK_GRAY);
				jPanel_spiralAlgorithm
						.add(spiraleLabel);
				failureSurfaceBt = GUIFactory.createButton(
						Resource.getLabel("failure_surface_button"), Image
								.getIcon("go_icon.png"), Resource
								.getLabel("failure_surface_button_tip"),
						new Dimension(80, getHeight()));
				failureSurfaceBt.setHorizontalTextPosition(SwingConstants.LEFT);
				failureSurfaceBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				failureSurfaceBtPanel = new JPanel(new BorderLayout());
				failureSurfaceBtPanel.add(failureSurfaceBt, BorderLayout.WEST);
				// Accepts the full int range, so this field itself does not limit the slice count.
				sliceCountField = new IntegerField(
						new IntegerField.IntegerSource() {
									public int getValue() {
										return getSituation().getSlicesCount();
									}

									public void setValue(int value) {
										getSituation().setSlicesCount(value);
									}
								},
						Integer.MIN_VALUE, Integer.MAX_VALUE, Resource
								.getLabel("modification_nombre_tranche"));
				sliceCountField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_sliceNumberSpinner = new JPanel(new BorderLayout());
				jPanel_sliceNumberSpinner.setPreferredSize(new Dimension(5, getHeight()));
				jPanel_sliceNumberSpinner.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_sliceNumberSpinner.add(sliceCountField, BorderLayout.CENTER);

				discretizationField = new IntegerField(
						new IntegerField.IntegerSource() {
									public int getValue() {
										return getSituation()
												.getDiscretization();
									}

									public void setValue(int value) {
										getSituation()
												.setDiscretization(value);
									}
								},
						Integer.MIN_VALUE, Integer.MAX_VALUE, Resource
								.getLabel("modification_discretisation"));
				discretizationField
						.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_discretisationSpinner = new JPanel(new BorderLayout());

				jPanel_discretisationSpinner.setPreferredSize(new Dimension(5,
						getHeight()));
				jPanel_discretisationSpinner.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				jPanel_discretisationSpinner.add(discretizationField,
						BorderLayout.CENTER);

				JPanel conditionPassageBtPanel = new JPanel(new BorderLayout());
				conditionPassageBt = GUIFactory.createButton(Resource
						.getLabel("condition_passage_button"), Image
						.getIcon("go_icon.png"), Resource
						.getLabel("condition_passage_button_tip"), new Dimension(
						80, getHeight()));
				conditionPassageBt.setHorizontalTextPosition(SwingConstants.LEFT);
				conditionPassageBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				conditionPassageBtPanel.add(conditionPassageBt, BorderLayout.WEST);
				xfField = new DoubleField(
						new DoubleField.DoubleSource() {
									public double getValue() {
										return getSituation().getXf();
									}

									public void setValue(double value) {
										getSituation().setXf(value);
									}
								},
						-1e100, 1e100, 1, GUIFactory.DECIMAL_FORMATTER_000,
						Resource.getLabel("modification_xf"));
				xfField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_xfSpinner = new JPanel(new BorderLayout());
				jPanel_xfSpinner.setPreferredSize(new Dimension(5, getHeight()));
				jPanel_xfSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
				jPanel_xfSpinner.add(xfField, BorderLayout.CENTER);
				// The editors are placed in columns 4 to 7 of their rows, or columns 5 to 7 for
				// buttons and spinners, beside the labels placed earlier in columns 0 to 3.
				meshLayoutMainPanel.add(jPanel_methodComboBox,
						new MeshLayout.MeshZone(4, 1, 4, 1));
				meshLayoutMainPanel
						.add(jPanel_RadioButtons, new MeshLayout.MeshZone(4, 2, 4,
								1));
				meshLayoutMainPanel.add(jPanel_safeFactor, new MeshLayout.MeshZone(4, 3,
						4, 1));
				// xLayout - 5 = 3, so the button spans columns 5, 6 and 7 of row 8.
				meshLayoutMainPanel.add(failureSurfaceBtPanel,
						new MeshLayout.MeshZone(5, 8, xLayout - 5, 1));
				meshLayoutMainPanel.add(jPanel_horizontal_coeff_label,
						new MeshLayout.MeshZone(4, 12, 1, 1));
				meshLayoutMainPanel.add(jPanel_seismic_horizontal_spinner,
						new MeshLayout.MeshZone(5, 12, 2, 1));
				meshLayoutMainPanel.add(jPanel_vertical_coeff_label,
						new MeshLayout.MeshZone(4, 13, 1, 1));
				meshLayoutMainPanel.add(jPanel_seismic_vertical_spinner,
						new MeshLayout.MeshZone(5, 13, 2, 1));
				meshLayoutMainPanel.add(conditionPassageBtPanel,
						new MeshLayout.MeshZone(5, 15, xLayout - 5, 1));
				JPanel assistantJeuCoefPanel = new JPanel(new BorderLayout());
				assistantJeuCoefButton = GUIFactory.createButton(
						Resource.getLabel("voir_assistant_coeff"), Image
								.getIcon("go_icon.png"), Resource
								.getLabel("voir_assistant_coeff_tip"),
						new Dimension(80, getHeight()));
				assistantJeuCoefButton.setHorizontalTextPosition(SwingConstants.LEFT);
				assistantJeuCoefButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				assistantJeuCoefPanel.add(assistantJeuCoefButton, BorderLayout.WEST);
				meshLayoutMainPanel.add(assistantJeuCoefPanel, new MeshLayout.MeshZone(
						5, 4, xLayout - 5, 1));
				meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshLayout.MeshZone(0, 16, xLayout, 1));
				//-------------------------------------Calculation----------------------------//
				setSeismicChracteristicsInputDisplay(situation.isSeismicCharacteristicsDefined());
				// The display is configured from the combo's selection, which the combo took from
				// the model when it was built, so the initial rows match the stored method.
				CalculationMethod method = (CalculationMethod) methodComboBox.getSelectedItem2();
				configureDisplayForCalculationMethod(method);
				JPanel calculationPanel = new JPanel(new BorderLayout());
				calculationPanel.add(calculateButton, BorderLayout.WEST);
				JPanel jPanel_calculLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				
				jPanel_calculLabel.add(GUIFactory.createLabel("calculer_la_situation", "calculer_la_situation"));
				meshLayoutMainPanel.add(jPanel_calculLabel, new MeshLayout.MeshZone(0, 17, 4, 1));
				meshLayoutMainPanel.add(calculationPanel, new MeshLayout.MeshZone(5, 17, xLayout-5, 1));
				calculationPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				// Calculates the project's current situation of its current stage, which is not
				// necessarily this panel's situation. The action silently does nothing when there
				// is no project, no current stage or no current situation.
				calculateButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if(Project.getProject().isNull()) return;
						Stage currentStage = Project.getProject().getCurrentStage();
						if(currentStage == null) return;
						Situation currentSituation = currentStage.getCurrentSituation();
						if(currentSituation == null) return;
						MenuPanel.calculateAction(currentSituation);
					}
				});
				calculateButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				JPanel calculationAllSituationsPanel = new JPanel(new BorderLayout());
				calculationAllSituationsPanel.add(calculateAllSituationsButton, BorderLayout.WEST);
				JPanel jPanel_calculAllSituationsLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				jPanel_calculAllSituationsLabel.add(GUIFactory.createLabel("calculer_toutes_situations", "calculer_toutes_situations_tip"));
				meshLayoutMainPanel.add(jPanel_calculAllSituationsLabel, new MeshLayout.MeshZone(0, 18, 4, 1));
				meshLayoutMainPanel.add(calculationAllSituationsPanel, new MeshLayout.MeshZone(5, 18, xLayout-5, 1));
				calculationAllSituationsPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				// Calculates every situation of the current stage; it returns without action when
				// there is no project or no current stage.
				calculateAllSituationsButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if(Project.getProject().isNull()) return;
						Stage currentStage = Project.getProject().getCurrentStage();
						if(currentStage == null) return;
						MenuPanel.calculateAllSituationsAction(currentStage);
					}
				});
				calculateAllSituationsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				JPanel calculationAllStagesPanel = new JPanel(new BorderLayout());
				calculationAllStagesPanel.add(calculateAllStagesButton, BorderLayout.WEST);
				JPanel jPanel_calculAllStagesLabel = new JPanel(new FlowLayout(
						FlowLayout.LEFT));
				jPanel_calculAllStagesLabel.add(GUIFactory.createLabel("calculer_toutes_phases", "calculer_toutes_phases_tip"));
				meshLayoutMainPanel.add(jPanel_calculAllStagesLabel, new MeshLayout.MeshZone(0, 19, 4, 1));
				meshLayoutMainPanel.add(calculationAllStagesPanel, new MeshLayout.MeshZone(5, 19, xLayout-5, 1));
				calculationAllStagesPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				// Calculates every stage of the project; the only guard is the null-project check.
				calculateAllStagesButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if(Project.getProject().isNull()) return;
						MenuPanel.calculateAllStagesAction(Project.getProject());
					}
				});
				calculateAllStagesButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				JPanel resultPanel = new JPanel(new BorderLayout());
				resultPanel.add(goToResultsButton, BorderLayout.WEST);
				JPanel jPanel_resultLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_resultLabel.add(GUIFactory.createLabel("acceder_au_resultat", "acceder_au_resultat"));
				meshLayoutMainPanel.add(jPanel_resultLabel, new MeshLayout.MeshZone(0, 20, 4, 1));
				meshLayoutMainPanel.add(resultPanel, new MeshLayout.MeshZone(5, 20, xLayout-5, 1));
				resultPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				goToResultsButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if(Project.getProject().isNull()) return;
						Stage currentStage = Project.getProject().getCurrentStage();
						if(currentStage == null) return;
						Situation currentSituation = currentStage.getCurrentSituation();
						if(currentSituation == null) return;
						MenuPanel.goToResultsAction(currentSituation);
					}
				});
				goToResultsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				JPanel deleteResultsPanel = new JPanel(new BorderLayout());
				deleteResultsPanel.add(deleteResultsButton, BorderLayout.WEST);
				JPanel deleteResultsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				deleteResultsLabelPanel.add(GUIFactory.createLabel("supprimer_resultats", "supprimer_resultats"));
				meshLayoutMainPanel.add(deleteResultsLabelPanel, new MeshLayout.MeshZone(0, 21, 4, 1));
				meshLayoutMainPanel.add(deleteResultsPanel, new MeshLayout.MeshZone(5, 21, xLayout-5, 1));
				deleteResultsPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				// Deletes this situation's result files and then refreshes the whole frame, which
				// lets update() disable the delete and results buttons again.
				deleteResultsButton.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						getSituation().removeResultFiles(Project.getProject());
						MainFrame.getMainFrame().updateAll();
					}
				});
				deleteResultsButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				// The initial enable state depends only on whether result files exist on disk for
				// this situation.
				deleteResultsButton.setEnabled(situation.areResultFilesExisting(Project.getProject()));

				// Opens the detailed surface panel. YIELD_DESIGN always leads to the logarithmic
				// surface panel, whatever surface type is selected; the other methods choose by
				// surface type.
				failureSurfaceBt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						CalculationMethod method = (CalculationMethod) methodComboBox
								.getSelectedItem2();
						if (method.equals(CalculationMethod.YIELD_DESIGN)) {
							MainFrame.getMainFrame().setPropertyPanel(
									new LogarithmicSurfacePropertyPanel(
											getSituation()));
						} else {
							Situation.FailureSurfaceType surfaceType = (Situation.FailureSurfaceType) failureSurfaceComboBox
									.getSelectedItem2();
							switch (surfaceType) {
							case AUTOMATIC_CIRCULAR_SURFACE:
								MainFrame
										.getMainFrame()
										.setPropertyPanel(
												new AutomaticCircularSurfacePropertyPanel(
														getSituation()));
								break;
							case MANUAL_CIRCULAR_SURFACE:
								MainFrame
										.getMainFrame()
										.setPropertyPanel(
												new ManualCircularSurfacePropertyPanel(
														getSituation()));
								break;
							case POLYGONAL_SURFACE:
								MainFrame
										.getMainFrame()
										.setPropertyPanel(
												new PolygonalSurfacePropertyPanel(
														getSituation()));
								break;
							// Any other surface type, including one hidden from the combo but
							// already stored in the model, leaves the current panel unchanged.
							default:
								break;
							}
						}
					}
				});
				conditionPassageBt.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().setPropertyPanel(
								new SoilLayerConditionPropertyPanel(
										getSituation()));
					}
				});
				// Passes this panel itself rather than the situation, so the safety-factor panel
				// can reach this panel and, through getSituation(), its situation.
				assistantJeuCoefButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().setPropertyPanel(
								new SafetyFactorSetPropertyPanel(
										SituationPropertyPanel.this));
					}
				});
				// Copies the chosen set, which may be null, into the model. The tool tip changes
				// only when the set is non-null, so after choosing the empty item the previous
				// name stays until updateErrorBordersForAll runs.
				safetyFactorSetComboBox.addItemListener(new ItemListener(){
					public void itemStateChanged(ItemEvent e){
						SafetyFactorSet ponderation;
						ponderation = ((SafetyFactorSetItem) safetyFactorSetComboBox
								.getSelectedItem2()).getSafetyFactorSet();
						getSituation().setSafetyFactorSet(ponderation);
						if(ponderation != null)	safetyFactorSetComboBox.setToolTipText(ponderation.getName());
					}
				});
				final JScrollPane jScrollPane;
				jScrollPane = GUIFactory
						.createWheelFastScrollPane(situationPropPanel);
				jScrollPane.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createLineBorder(Color.GRAY), Resource
								.getLabel("propriete_situation")));
				// The whole form is placed in a titled scroll pane that fills this panel.
				this.setLayout(new BorderLayout());
				this.add(jScrollPane, BorderLayout.CENTER);
				// Explicit focus successors: the seismic fields lead on to the passage-condition
				// button, and both slice count and discretization (only one of which is shown at a
				// time) lead to the seismic check box.
				seismicHorizontalField.setNextComponent(seismicVerticalField);
				seismicVerticalField.setNextComponent(conditionPassageBt);
				xfField.setNextComponent(failureSurfaceBt);
				sliceCountField.setNextComponent(seismic_Checkbox);
				discretizationField.setNextComponent(seismic_Checkbox);
				// Applies the situation's current check points once, so a newly opened panel
				// already shows its errors and warnings.
				updateErrorBordersForAll();
			}
		} else {
			// In other display modes no form is built, so update() and the helpers that touch form
			// fields expect the vertical layout.
			if(!Project.getProject().isNull()){
				
			}
		}
		// Registered globally with the focus manager, so it sees every key event in the
		// application until it removes itself.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher(){
					public boolean dispatchKeyEvent(KeyEvent e){
						// Compares the project captured by the inherited field with the current
						// one; returning false leaves the event to normal handling.
						if(project != Project.getProject()){ // the project has changed: this dispatcher removes itself
							KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
							return false;
						}
						// Shift is checked first, so Shift+Tab and every shifted key keep the
						// default focus traversal.
						if(e.isShiftDown()) return false;
						else if(e.getID() == KeyEvent.KEY_PRESSED){
							if(e.getKeyCode() == KeyEvent.VK_TAB){
								// Tab wraps to the name field when focus is on the last enabled
								// item of the chain: passage condition, calculate,
								// calculate-all-situations, calculate-all-stages, go-to-results,
								// delete-results. For example, if go-to-results is enabled and
								// delete-results is disabled, Tab on go-to-results moves to the
								// name field. Returning true consumes the event.
								if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == conditionPassageBt
										&& !calculateButton.isEnabled()
										&& !calculateAllSituationsButton.isEnabled()
										&& !calculateAllStagesButton.isEnabled()
										&& !goToResultsButton.isEnabled()
										&& !deleteResultsButton.isEnabled()
								){
									name.requestFocusInWindow();
									return true;
								}
								else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateButton
										&& !calculateAllSituationsButton.isEnabled()
										&& !calculateAllStagesButton.isEnabled()
										&& !goToResultsButton.isEnabled()
										&& !deleteResultsButton.isEnabled()
								){
									name.requestFocusInWindow();
									return true;
								}
								else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllSituationsButton
										&& !calculateAllStagesButton.isEnabled()
										&& !goToResultsButton.isEnabled()
										&& !deleteResultsButton.isEnabled()
								){
									name.requestFocusInWindow();
									return true;
								}
								else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == calculateAllStagesButton
										&& !goToResultsButton.isEnabled()
										&& !deleteResultsButton.isEnabled()
								){
									name.requestFocusInWindow();
									return true;
								}
								else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == goToResultsButton
										&& !deleteResultsButton.isEnabled()
								){
									name.requestFocusInWindow();
									return true;
								}
								else if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteResultsButton){
									name.requestFocusInWindow();
									return true;
								}
							}
						}
						return false;
					}
				}
		);
	}

	/**
	 * Enables or disables the two acceleration labels, both coefficient fields and both help
	 * buttons together; the values in the model are left unchanged.
	 */
	private void setSeismicChracteristicsInputDisplay(boolean b) {
		horizontal_coeff_label.setEnabled(b);
		vertical_coeff_label.setEnabled(b);
		seismicHorizontalField.setEnabled(b);
		seismicVerticalField.setEnabled(b);
		help_seismicButton1.setEnabled(b);
		help_seismicButton2.setEnabled(b);
	}

	/**
	 * Only PERTURBATIONS shows the tangent-alpha label and both radio buttons; the stored exponent
	 * is kept while they are hidden.
	 */
	private void setTgAlphaInputDisplay(CalculationMethod method) {
		if (method.equals(CalculationMethod.PERTURBATIONS)) {
			tgAlphaLabel.setVisible(true);
			tgAlphaExpo1_radioButton.setVisible(true);
			tgAlphaExpo2_radioButton.setVisible(true);
		} else {
			tgAlphaLabel.setVisible(false);
			tgAlphaExpo1_radioButton.setVisible(false);
			tgAlphaExpo2_radioButton.setVisible(false);
		}
	}

	/**
	 * The grid is cleared of every swappable panel before one of the two layouts is added. Without
	 * this, panels belonging only to the previously chosen method would stay in the grid.
	 */
	private void configureDisplayForCalculationMethod(
			CalculationMethod method) {
		displayClearOut();
		setTgAlphaInputDisplay(method);

		if (method.equals(CalculationMethod.YIELD_DESIGN)) {
			setYieldDesignDisplay();
		} else {
			setNonYieldDesignDisplay();
		}
	}

	/**
	 * Removes all nine swappable panels, whether or not they are currently shown; removing a panel
	 * that is not a child has no effect.
	 */
	private void displayClearOut() {
		meshLayoutMainPanel.remove(jPanel_xf);
		meshLayoutMainPanel.remove(jPanel_discretisation);
		meshLayoutMainPanel.remove(jPanel_xfSpinner);
		meshLayoutMainPanel.remove(jPanel_spiralAlgorithm);
		meshLayoutMainPanel.remove(jPanel_discretisationSpinner);
		meshLayoutMainPanel.remove(jPanel_sliceNumber);
		meshLayoutMainPanel.remove(jPanel_sliceResult);
		meshLayoutMainPanel.remove(jPanel_sliceNumberSpinner);
		meshLayoutMainPanel.remove(jPanel_failureSurfaceComboBox);
		meshLayoutMainPanel.revalidate();
	}

	/**
	 * Yield design shows xf on row 5, discretization on row 10 and the spiral marker on row 7; the
	 * slice count and the failure surface combo stay out.
	 */
	private void setYieldDesignDisplay() {
		meshLayoutMainPanel.add(jPanel_xf, new MeshLayout.MeshZone(0, 5, 4, 1));
		meshLayoutMainPanel.add(jPanel_discretisation, new MeshLayout.MeshZone(0, 10, 4, 1));
		meshLayoutMainPanel.add(jPanel_xfSpinner, new MeshLayout.MeshZone(5,5,2,1));
		meshLayoutMainPanel.add(jPanel_spiralAlgorithm, new MeshLayout.MeshZone(4, 7, 4, 1));
		meshLayoutMainPanel.add(jPanel_discretisationSpinner, new MeshLayout.MeshZone(5,10,2,1));
		meshLayoutMainPanel.revalidate();

	}

	/**
	 * The other methods show the slice count on row 10, the empty placeholder on row 5 and the
	 * failure surface combo on row 7; xf and discretization stay out.
	 */
	private void setNonYieldDesignDisplay() {
		meshLayoutMainPanel.add(jPanel_sliceNumber, new MeshLayout.MeshZone(0, 10, 4, 1));
		meshLayoutMainPanel.add(jPanel_sliceResult, new MeshLayout.MeshZone(4, 5, 4, 1));
		meshLayoutMainPanel.add(jPanel_failureSurfaceComboBox, new MeshLayout.MeshZone(4, 7, 4, 1));
		meshLayoutMainPanel.add(jPanel_sliceNumberSpinner, new MeshLayout.MeshZone(5,10,2,1));
		meshLayoutMainPanel.revalidate();
	}

	/**
	 * Re-reads every bound control from the model and reapplies the error borders and the
	 * method-dependent layout. It then recomputes which action buttons are enabled.
	 */
	@Override
	public void update() {
		name.updateTextFromSource();
		methodComboBox.updateValueFromSource();
		// A new helper combo is built only to obtain the current list of safety-factor items,
		// which are then copied into the existing combo so that it keeps its listeners.
		UndoableComboBox<SafetyFactorSetItem> comboBox = ProjectPropertyPanel
				.createSafetyFactorSetComboBox(situation,
						Resource.getLabel("modification_ponderations_situation"));
		safetyFactorSetComboBox.updateContentAndValueFromSource(comboBox.getValues());
		failureSurfaceComboBox.updateValueFromSource();
		seismicHorizontalField.updateValueFromSource();
		seismicVerticalField.updateValueFromSource();
		xfField.updateValueFromSource();
		sliceCountField.updateValueFromSource();
		discretizationField.updateValueFromSource();
		seismic_Checkbox.updateValueFromSource();
		updateErrorBordersForAll();
		configureDisplayForCalculationMethod(situation.getCalculationMethod());
		// Button states use this panel's situation and its own stage, not the project's current
		// stage. Any missing project or stage disables the buttons that need it.
		if(!Project.getProject().isNull()){
			Stage currentStage = getSituation().getStage();
			if(currentStage != null){
				Situation currentSituation = getSituation();
				if(currentSituation != null){
					// Calculate is enabled only for a situation valid for calculation; results are
					// reachable when result files exist or results are already loaded.
					calculateButton.setEnabled(currentSituation.isValidForCalculation());
					goToResultsButton.setEnabled (
							currentSituation.areResultFilesExisting(Project.getProject())
							|| currentSituation.areResultsLoaded()
					);
				}
				else{
					calculateButton.setEnabled(false);
					goToResultsButton.setEnabled(false);
				}
				
				// Calculate-all-situations needs at least one situation in the stage and every one
				// of them valid. A stage with one valid and one invalid situation gives false at
				// the invalid one.
				boolean situationsValidForCalculation = true;
				for(Situation aSituation : currentStage.getSituations()){
					if(!aSituation.isValidForCalculation()){
						situationsValidForCalculation = false;
						break;
					}
				}
				if(currentStage.getSituationCount() == 0){
					situationsValidForCalculation = false;
				}
				calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
			}
			else{
				calculateButton.setEnabled(false);
				calculateAllSituationsButton.setEnabled(false);
				goToResultsButton.setEnabled(false);
			}
			
			// The labelled break leaves both loops at the first invalid situation in any stage. A
			// stage with no situations adds nothing and does not block the button.
			boolean situationsValidForCalculation = true;
			stageLoop:
			for(Stage stage : Project.getProject().getStages()){
				for(Situation aSituation : stage.getSituations()){
					if(!aSituation.isValidForCalculation()){
						situationsValidForCalculation = false;
						break stageLoop;
					}
				}
			}
			// With zero stages the loops never run, so this check keeps the button disabled for an
			// empty project.
			if(Project.getProject().getStageCount() == 0){
				situationsValidForCalculation = false;
			}
			calculateAllStagesButton.setEnabled(situationsValidForCalculation);
		}
		else{
			calculateButton.setEnabled(false);
			calculateAllSituationsButton.setEnabled(false);
			calculateAllStagesButton.setEnabled(false);
			goToResultsButton.setEnabled(false);
		}
		// Runs on every path, including the null-project one, with the same test as the
		// constructor.
		deleteResultsButton.setEnabled(situation.areResultFilesExisting(Project.getProject()));
		repaint();
	}
	/**
	 * First resets every notified control to its neutral border and tool tip. It then walks the
	 * situation's check points and marks the control that matches each message, finishing with the
	 * passage-condition button.
	 */
	private void updateErrorBordersForAll(){
		jPanel_safeFactor.setBorder(BorderFactory.createLineBorder(getBackground()));
		safetyFactorSetComboBox.setToolTipText(situation.getSafetyFactorSet() != null ? situation.getSafetyFactorSet().getName() : null);
		conditionPassageBt.setBorder(null);
		failureSurfaceBt.setBorder(null);
		seismic_CheckboxRectanglePanel.setBorder(null);
		seismic_Checkbox.setToolTipText(Resource.getLabel("seismic_tip"));
		jPanel_methodComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
		methodComboBox.setToolTipText(methodComboBox.getSelectedItem2() == null ? null : ((CalculationMethod)methodComboBox.getSelectedItem2()).toString());
		jPanel_xfSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));
		xfField.setToolTipText(null);
		// Check points are matched by comparing their message with the localized resource text.
		// When several check points map to the same control, the one processed last sets its
		// border.
		for(Checkable.CheckPoint checkPoint : getSituation().getCheckPointsToCheck()){
			if(checkPoint.getMessage().equals(Resource.getLabel("situation_ponderation_null_erreur"))){
				updateErrorBordersForSafetyFactorSetComboBox(checkPoint);
			}
			else if(checkPoint.getMessage().equals(Resource.getLabel("polygonal_pas_assez_points_erreur"))
					||
					checkPoint.getMessage().equals(Resource.getLabel("pressions_interstitielles_non_definies_avertissement"))
					|| checkPoint.getMessage().equals(Resource.getLabel("zone_recherche_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("increment_x_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("increment_y_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_x_pas_encore_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_x_null_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_y_pas_encore_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_centre_y_null_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_increment_pas_saisi_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("increment_sur_rayon_pas_encore_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("abcisse_emergence_limite_pas_encore_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_emergence_limite_recherche_man_cir_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_pas_saisi_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_passage_impose_recherche_man_cir_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_recherche_automatique_trop_grand_avertissement"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_inferieur_xmin_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_superieur_xmax_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_entree_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_entree_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_gauche_intervalle_sortie_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("x_droite_intervalle_sortie_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_intervalle_entree_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("nombre_decoupage_intervalle_sortie_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("angle_au_centre_pas_saisie_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("point_droit_intervalle_entree_dehors_enveloppe_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("point_gauche_intervalle_sortie_dehors_enveloppe_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("point_droit_intervalle_sortie_dehors_enveloppe_erreur"))
					|| checkPoint.getMessage().equals(Resource.getLabel("couche_de_sol_null_pour_surface_de_rupture_erreur"))
			){
				// Every message in the list above refers to settings edited on the detailed
				// surface panels, so it is flagged on the button that opens them.
				updateErrorBordersForFailureSurfaceButton(checkPoint);
			}
			else if(checkPoint.getMessage().equals(Resource.getLabel("dans_le_cas_des_surface_quelconques_methodes_bishop_et_fellenius_sont_incompatibles_avec_sismique"))){
				updateErrorBordersForSeismicCheckBox(checkPoint, checkPoint.getMessage());
			}
			else if(checkPoint.getMessage().equals(Resource.getLabel("dans_le_cas_des_surface_quelconques_tout_a_fait_planes_incompatible_avec_perturbation"))){
				updateErrorBordersForMethodComboBox(checkPoint, checkPoint.getMessage());
			}
			else if(checkPoint.getMessage().equals(Resource.getLabel("eurocode_gamma_s3_avertissement"))){
				updateErrorBordersForXF(checkPoint);
			}
		}
		// Runs after the loop because it reads the soil-layer conditions' own check points, not
		// the situation's.
		updateErrorBordersForPassageConditionButton();
	}
	
	/**
	 * Marks the xf spinner panel with the border chosen for the check point and sets a fixed
	 * warning tool tip on the field.
	 */
	private void updateErrorBordersForXF(Checkable.CheckPoint checkPoint){
		jPanel_xfSpinner.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
		xfField.setToolTipText(Resource.getLabel("eurocode_gamma_s3_avertissement"));
	}
	
	/**
	 * Marks the safety-factor combo and replaces its set-name tool tip with the resource text for
	 * a missing set.
	 */
	private void updateErrorBordersForSafetyFactorSetComboBox(Checkable.CheckPoint checkPoint){
		jPanel_safeFactor.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
		safetyFactorSetComboBox.setToolTipText(Resource.getLabel("situation_ponderation_null_erreur"));
	}
	/**
	 * Each soil-layer condition's first ERROR or WARNING check point sets the button border and
	 * ends that condition's loop. A later condition can overwrite the border, so the last
	 * condition holding an error or warning decides it.
	 */
	private void updateErrorBordersForPassageConditionButton(){
		for(Situation.SoilLayerCondition soilLayerCondition : getSituation().getSoilLayerConditions()){
			for(Checkable.CheckPoint checkPoint : soilLayerCondition.getCheckPointsToCheck()){
				if(checkPoint.getCheckPointGravity().equals(Checkable.CheckPointGravity.ERROR)){
					conditionPassageBt.setBorder(ProjectPropertyPanel.ERROR_NOTIFICATION_BORDER);
					break;
				}else if(checkPoint.getCheckPointGravity().equals(Checkable.CheckPointGravity.WARNING)){
					conditionPassageBt.setBorder(ProjectPropertyPanel.WARNING_NOTIFICATION_BORDER);
					break;
				}
			}
		}
	}

	/**
	 * The check point decides the border style through ProjectPropertyPanel.getNotificationBorder.
	 */
	private void updateErrorBordersForFailureSurfaceButton(Checkable.CheckPoint checkPoint){
		failureSurfaceBt.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
	}

	/**
	 * Borders the wrapper panel rather than the check box and shows the check point's message as
	 * the check box tool tip.
	 */
	private void updateErrorBordersForSeismicCheckBox(Checkable.CheckPoint checkPoint, String text){
		seismic_CheckboxRectanglePanel.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
		seismic_Checkbox.setToolTipText(text);
	}

	/**
	 * Borders the panel around the method combo and shows the message as its tool tip, replacing
	 * the method name set during the reset.
	 */
	private void updateErrorBordersForMethodComboBox(Checkable.CheckPoint checkPoint, String text){
		jPanel_methodComboBox.setBorder(ProjectPropertyPanel.getNotificationBorder(checkPoint));
		methodComboBox.setToolTipText(text);
	}

	/**
	 * Returns true only while this panel's situation, compared by identity, still belongs to some
	 * stage of the current project; a deleted situation or a replaced project gives false.
	 */
	@Override
	public boolean isCorrect() {	
		for(Stage stage : Project.getProject().getStages()){
			for(Situation situation : stage.getSituations()){
				// The loop variable shadows the field, so the field is named through
				// this.situation.
				if(situation == this.situation){
					return true;
				}
			}
		}
		return false;

	}
}
