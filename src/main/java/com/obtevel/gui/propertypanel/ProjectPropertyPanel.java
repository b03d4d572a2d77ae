/*
 * Builds and runs a form that edits the current Project's header text, X bounds, unit system,
 * water volumic weight, default calculation method, default safety factor set and tan alpha
 * exponent. It also adds buttons that open other property panels or select nodes in the staging
 * tree. Each input is tied to a source object that reads from and writes to Project.getProject(),
 * so the project stays the single store of values and update() only pulls them back into the
 * widgets. Rejected numeric entries are clamped and flagged by a fading red border.
 * updateErrorBordersForAll resets the flagged boxes and then reapplies borders from the project's
 * check points. A global key dispatcher wraps forward TAB focus from the last button back to the
 * first field.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Checkable;
import com.obtevel.business.Project;
import com.obtevel.business.SafetyFactorSet;
import com.obtevel.business.Situation;
import com.obtevel.business.TgAlphaExponent;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.obtevel.gui.undo.component.UndoableEnumComboBox;
import com.obtevel.gui.undo.component.UndoableTextField;
import com.tscommon.GUIFactory;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * The widget fields below are only assigned when the constructor runs in vertical display mode
 * with a non-null project. update and the border helpers dereference them, so they must only run
 * on a panel built that way.
 */
public class ProjectPropertyPanel extends PropertyPanel {

	//CHAMPS
	//Boxes
	private JLabel tgAlphaLabel; //affiché seulement en mode perturbations
	/**
	 * Lower and upper horizontal bounds. Each setter clamps against the other, so xMin always
	 * stays strictly below xMax.
	 */
	private DoubleField xMinField;
	private DoubleField xMaxField;

	/**
	 * Water volumic weight input. Its label and number formatter are refreshed whenever the unit
	 * system combo box changes.
	 */
	private DoubleField volumicWeightField;
	private UndoableEnumComboBox<Project.UnitSystem> unitSystemComboBox;
	private UndoableEnumComboBox<CalculationMethod> calculationMethodComboBox;
	/**
	 * Items wrap a safety factor set or null. The null item sits at index 0 and means no default
	 * set.
	 */
	private UndoableComboBox<SafetyFactorSetItem> safetyFactorSetComboBox;
	private UndoableTextField numeroAffaireTextField;
	private UndoableTextField titreCalculTextField;
	private UndoableTextField lieuTextField;
	/**
	 * Edited text is pushed to the project on every insert or removal by the document listener
	 * added near the end of the constructor.
	 */
	private JTextArea commentaireTextArea;

	//Boutons
	private JButton assistantJeuCoefButton;

	//autres composants
	private GUIFactory.PJLabel volumicWeightLabel;
	/**
	 * Index 0 of radioButtons maps to EXPONENT_1 and index 1 to EXPONENT_2. setTgAlphaInputDisplay
	 * hides both unless the calculation method is PERTURBATIONS.
	 */
	private JRadioButton tgAlphaExpo1_radioButton;
	private JRadioButton tgAlphaExpo2_radioButton;
	private JRadioButton[] radioButtons;

	//boutons de naviguation vers les groupes
	private JButton geometryBt;
	private JButton loadsBt;
	private JButton reinforcementsBt;
	private JButton soilCharactsBt;

	//conteneurs visuels spécifiques aux types
	private JPanel jPanel_xMinField;
	private JPanel jPanel_xMaxField;
	private JPanel jPanel_poidsVolSpinner;
	private JPanel jPanel_numeroAffaireTextField;
	private JPanel jPanel_titreCalculTextField;
	private JPanel assistantJeuCoefPanel;


	//CONSTRUCTEUR
	public ProjectPropertyPanel() {

		//Gestion de l'affichage selon le mode de l'interface graphique
		if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
			// With a null project nothing is built, and every widget field stays null.
			if (!Project.getProject().isNull()) {
				// Number of MeshLayout columns. Labels use columns 0 to 3 and widgets columns 4 to
				// 7, so layout_x_max - 4 gives the widget width of 4.
				int layout_x_max = 8;
				//STRUCTURE DU PANNEAU GÉNÉRAL
				JPanel projectPropPanel = new JPanel(new BorderLayout());

				//Layout de grille personnalisé
				MeshLayout meshLayout = new MeshLayout(layout_x_max, 25);
				// Rows 0 to 24 of the 25 are used. Separators sit on rows 7, 10, 13, 18 and 20.
				JPanel meshLayoutMainPanel = new JPanel(meshLayout);  //contient tous les composants de l'interface
				// Anchoring the grid to NORTH keeps it at the top of the scroll view rather than
				// stretched to the viewport height.
				projectPropPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

				//Labels au dessus des widgets
				JPanel jPanel_numAffaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_numAffaire.add(GUIFactory.createLabel2(Resource.getLabel("numero_affaire"),
						Resource.getLabel("numero_affaire")));
				JPanel jPanel_titreCalcul = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_titreCalcul.add(GUIFactory.createLabel2(Resource.getLabel("titre_calcul"),
						Resource.getLabel("titre_calcul")));
				JPanel jPanel_lieu = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_lieu.add(GUIFactory.createLabel2(Resource.getLabel("lieu"),
						Resource.getLabel("lieu")));
				JPanel jPanel_commentaire = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_commentaire.add(GUIFactory.createLabel2(Resource.getLabel("commentaire"),
						Resource.getLabel("commentaire")));
				//
				JPanel jPanel_x_min = new JPanel(new FlowLayout(FlowLayout.LEFT));
				// The label is formatted with the length unit of the unit system current at
				// construction. The unit system setter relabels only the volumic weight label, so
				// this text keeps that unit until the panel is rebuilt.
				jPanel_x_min.add(GUIFactory.createLabel2(Resource.getLabel("x_min", new String[]{
								"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),  //on ajoute le string de l'unité de longueur
						Resource.getLabel("x_min_tip")));
				JPanel jPanel_x_max = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_x_max.add(GUIFactory.createLabel2(Resource.getLabel("x_max", new String[]{
								"%s", Project.getProject().getUnitSystem().getLengthUnitString()}),  //on ajoute le string de l'unité de longueur
						Resource.getLabel("x_max_tip")));
				//
				JPanel jPanel_systemeUnite = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_systemeUnite.add(GUIFactory.createLabel2(Resource.getLabel("systeme_unite"),
						Resource.getLabel("systeme_unite")));
				JPanel volumicWeightPanel = new JPanel(new BorderLayout());
				volumicWeightPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));  //padding à gauche
				// The label key is chosen from the unit system by getWaterVolumicWeightUnitLabel.
				// The unit system setter replaces the text when the unit changes.
				volumicWeightLabel = GUIFactory.createLabel(getWaterVolumicWeightUnitLabel(), "poids_volumique_eau_tip");
				volumicWeightPanel.add(volumicWeightLabel, BorderLayout.NORTH);
				JPanel jPanel_methodeCal = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_methodeCal.add(GUIFactory.createLabel2(Resource.getLabel("methode_calcul"),
						Resource.getLabel("methode_calcul_tip")));
				//
				JPanel jPanel_ponderation = new JPanel(new FlowLayout(FlowLayout.LEFT));
				jPanel_ponderation.add(GUIFactory.createLabel2(Resource.getLabel("ponderation_defaut"),
						Resource.getLabel("ponderation_defaut_tip")));
				//
				JPanel jPanel_etoile_par_defaut = new JPanel(new FlowLayout(FlowLayout.LEFT));
				GUIFactory.PJLabel pJLabel = GUIFactory.createLabel2(Resource.getLabel("etoile_par_defaut"),
						Resource.getLabel("etoile_par_defaut_tip"));
				jPanel_etoile_par_defaut.add(pJLabel);
				// The default-star hint is drawn in grey as secondary text.
				pJLabel.setForeground(Color.GRAY);

				//structure en grille
				meshLayoutMainPanel.add(jPanel_numAffaire, new MeshLayout.MeshZone(0, 0, 4, 1));
				meshLayoutMainPanel.add(jPanel_titreCalcul, new MeshLayout.MeshZone(0, 1, 4, 1));
				meshLayoutMainPanel.add(jPanel_lieu, new MeshLayout.MeshZone(0, 2, 4, 1));
				// The comment label spans 3 rows while its text area spans 4 (rows 3 to 6), which
				// leaves row 7 free for the separator.
				meshLayoutMainPanel.add(jPanel_commentaire, new MeshLayout.MeshZone(0, 3, 4, 3));
				//
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 7, layout_x_max, 1));  //séparateur horizontal
				meshLayoutMainPanel.add(jPanel_x_min, new MeshLayout.MeshZone(0, 8, 4, 1));
				meshLayoutMainPanel.add(jPanel_x_max, new MeshLayout.MeshZone(0, 9, 4, 1));
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 10, layout_x_max, 1));  //séparateur horizontal
				meshLayoutMainPanel.add(jPanel_systemeUnite, new MeshLayout.MeshZone(0, 11, 4, 1));
				meshLayoutMainPanel.add(volumicWeightPanel, new MeshLayout.MeshZone(0, 12, 4, 1));
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 13, layout_x_max, 1));  //séparateur horizontal
				meshLayoutMainPanel.add(jPanel_methodeCal, new MeshLayout.MeshZone(0, 14, 4, 1));
				// Row 15, between the method row and the weighting row, is filled later by the tan
				// alpha label and radio buttons.
				meshLayoutMainPanel.add(jPanel_ponderation, new MeshLayout.MeshZone(0, 16, 4, 1));


				/*
				champs de saisie texte
				 */
				numeroAffaireTextField = new UndoableTextField(new UndoableTextField.TextSource() {
					@Override
					public String getText() {
						return Project.getProject().getBusinessNumber();
					}

					@Override
					public void setText(String text) {
						Project.getProject().setBusinessNumber(text);
					}
				}, Resource.getLabel("modification_numero_affaire"));
				numeroAffaireTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_numeroAffaireTextField = new JPanel(new BorderLayout());
				// The wrapper panel has not been laid out yet, so its width and height are 0 here.
				// The shown size comes from the BorderLayout center and the mesh zone.
				numeroAffaireTextField.setPreferredSize(new Dimension(
						jPanel_numeroAffaireTextField.getWidth(), jPanel_numeroAffaireTextField.getHeight()));
				jPanel_numeroAffaireTextField.add(numeroAffaireTextField, BorderLayout.CENTER);
				// The three text fields take the full 4 widget columns on rows 0, 1 and 2.
				meshLayoutMainPanel.add(jPanel_numeroAffaireTextField, new MeshLayout.MeshZone(4, 0, layout_x_max - 4, 1));

				titreCalculTextField = new UndoableTextField(new UndoableTextField.TextSource() {
					@Override
					public String getText() {
						return Project.getProject().getCalculationTitle();
					}

					@Override
					public void setText(String text) {
						Project.getProject().setCalculationTitle(text);
					}
				}, Resource.getLabel("modification_titre_calcul"));
				titreCalculTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_titreCalculTextField = new JPanel(new BorderLayout());
				titreCalculTextField.setPreferredSize(new Dimension(
						jPanel_titreCalculTextField.getWidth(), jPanel_titreCalculTextField.getHeight()));
				jPanel_titreCalculTextField.add(titreCalculTextField, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel_titreCalculTextField, new MeshLayout.MeshZone(4, 1, layout_x_max - 4, 1));

				lieuTextField = new UndoableTextField(new UndoableTextField.TextSource() {
					@Override
					public String getText() {
						return Project.getProject().getLocation();
					}

					@Override
					public void setText(String text) {
						Project.getProject().setLocation(text);
					}
				}, Resource.getLabel("modification_lieu"));
				lieuTextField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel jpanel_lieuTextField = new JPanel(new BorderLayout());
				jpanel_lieuTextField.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				lieuTextField.setPreferredSize(new Dimension(
						jpanel_lieuTextField.getWidth(), jpanel_lieuTextField.getHeight()));
				jpanel_lieuTextField.add(lieuTextField, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jpanel_lieuTextField, new MeshLayout.MeshZone(4, 2, layout_x_max - 4, 1));

				//Zone de saisie
				String userComments = Project.getProject().getUserComments();
				// Backslashes in the stored comment are displayed as line breaks. The document
				// listener later stores the text back with the line breaks as typed.
				userComments = userComments.replace("\\", "\n");
				commentaireTextArea = new JTextArea(userComments);

				commentaireTextArea.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				//gestion de la touche TAB pour naviguer dans l'application plutôt qu'indenter le texte
				//exage pour que cela fonctionne avec shift+tab
				commentaireTextArea.getInputMap().put(KeyStroke.getKeyStroke("shift TAB"), "shiftTab");  //getInputMap par défaut
				// Binding shift TAB to an action that does nothing means the key never edits the
				// comment text.
				commentaireTextArea.getActionMap().put("shiftTab", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						//ne fait rien
					}
				});

				new TabToBypassTextAreaAction(commentaireTextArea, KeyStroke.getKeyStroke("TAB"));
				new TabToBypassTextAreaAction(commentaireTextArea, KeyStroke.getKeyStroke("shift TAB"));

				//intégration dans une barre de défilement
				JScrollPane commentJScrollPane = new JScrollPane(commentaireTextArea);
				// this.getWidth() is still 0 during construction. The 4-row mesh zone decides the
				// shown size of the scroll pane.
				commentJScrollPane.setPreferredSize(new Dimension(this.getWidth(), 20));

				JPanel jpanel_commentJScrollPane = new JPanel(new BorderLayout());
				jpanel_commentJScrollPane.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jpanel_commentJScrollPane.add(commentJScrollPane, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jpanel_commentJScrollPane, new MeshLayout.MeshZone(4, 3, layout_x_max - 4, 4));

				//champs de saisie numérique
				//x min
				xMinField = new DoubleField(new DoubleField.DoubleSource() {

					// Each numeric source owns its timer, so a new rejection can stop the previous
					// fade before starting another on the same wrapper border.
					private Timer timer;

					@Override
					public double getValue() {
						return Project.getProject().getXMin();
					}

					@Override
					public void setValue(double value) {
						// Clamping keeps xMin strictly below xMax. For example, with xMax at 50,
						// an entry of 50 or 60 is stored as 49.
						if (value >= Project.getProject().getXMax()) {
							value = Project.getProject().getXMax() - 1;
							//message d'erreur (bordure animée)
							if (timer != null && timer.isRunning()) {
								// Stopping a running fade first keeps two timers from writing the
								// same border at once.
								timer.stop();
							}
							// Every 200 ms the red shadow is redrawn at the current opacity, which
							// starts at 1 and drops by 0.1 per tick. Once it is no longer
							// positive, the timer stops and the plain background-coloured border
							// returns, so the flash lasts about two seconds over roughly eleven
							// ticks.
							timer = new Timer(200, new ActionListener() {
								float opacity = 1f;

								@Override
								public void actionPerformed(ActionEvent evt) {
									if (jPanel_xMinField != null) {
										DropShadowBorder errorNotificationBorder =
												new DropShadowBorder(Color.RED,
														2, 1f, 2, true,
														true, true, true);

										errorNotificationBorder.setShadowOpacity(opacity);
										jPanel_xMinField.setBorder(errorNotificationBorder);
									}
									if (opacity > 0) {
										opacity -= 0.1f;
									} else {
										timer.stop();
										jPanel_xMinField.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});
							// The static error border shows at once, before the first 200 ms tick
							// replaces it with the fading shadow.
							jPanel_xMinField.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						// The clamped value is still written, so the project only ever receives a
						// bound that respects the ordering.
						Project.getProject().setXMin(value);
						MainFrame.getMainFrame().getGraphicalPanel().update(true);  //paysage recadré

					}
				}, -1E10, 1E10,
						1,
						METER_DECIMAL_FORMATTER,
						Resource.getLabel("modification_xmin"));
				xMinField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_xMinField = new JPanel(new BorderLayout());
				jPanel_xMinField.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jPanel_xMinField.add(xMinField, BorderLayout.CENTER);
				// The numeric fields take only 2 of the 4 widget columns.
				meshLayoutMainPanel.add(jPanel_xMinField, new MeshLayout.MeshZone(4, 8, 2, 1));

				//x max
				xMaxField = new DoubleField(new DoubleField.DoubleSource() {
					Timer timer;

					@Override
					public double getValue() {
						return Project.getProject().getXMax();
					}

					@Override
					public void setValue(double value) {
						// Mirror of the xMin rule: an entry at or below xMin becomes xMin + 1. For
						// example, with xMin at 0, entering -5 stores 1.
						if (value <= Project.getProject().getXMin()) {
							value = Project.getProject().getXMin() + 1;
							//message d'erreur (bordure animée)
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							timer = new Timer(200, new ActionListener() {
								float opacity = 1f;

								@Override
								public void actionPerformed(ActionEvent evt) {
									if (jPanel_xMaxField != null) {
										DropShadowBorder errorNotificationBorder =
												new DropShadowBorder(Color.RED,
														2, 1f, 2, true,
														true, true, true);

										errorNotificationBorder.setShadowOpacity(opacity);
										jPanel_xMaxField.setBorder(errorNotificationBorder);
									}
									if (opacity > 0) {
										opacity -= 0.1f;
									} else {
										timer.stop();
										jPanel_xMaxField.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});
							jPanel_xMaxField.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						Project.getProject().setXMax(value);
						MainFrame.getMainFrame().getGraphicalPanel().update(true);  //paysage recadré

					}
				}, -1E10, 1E10,
						1,
						METER_DECIMAL_FORMATTER,
						Resource.getLabel("modification_xmax"));
				// setNextComponent chains the keyboard order xMin, xMax, unit system, and later
				// water weight, then calculation method.
				xMinField.setNextComponent(xMaxField);
				xMaxField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_xMaxField = new JPanel(new BorderLayout());
				jPanel_xMaxField.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jPanel_xMaxField.add(xMaxField, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel_xMaxField, new MeshLayout.MeshZone(4, 9, 2, 1));

				//combo box pour sélectionner le système d'unités
				unitSystemComboBox = new UndoableEnumComboBox<Project.UnitSystem>(new UndoableEnumComboBox.EnumSource<Project.UnitSystem>() {
					@Override
					public Project.UnitSystem getValue() {
						return Project.getProject().getUnitSystem();
					}

					@Override
					public void setValue(Project.UnitSystem value) {
						// The project is updated before the label and formatter are refreshed, so
						// both read the newly chosen unit system.
						Project.getProject().setUnitSystem(value);

						volumicWeightLabel.setText(Resource.getLabel(ProjectPropertyPanel.getWaterVolumicWeightUnitLabel()));
						volumicWeightField.setNumberFormatter(PropertyPanel.getDynamicNumberFormatter());
					}
				}, Project.UnitSystem.class, Resource.getLabel("modification_systeme_unite"));
				xMaxField.setNextComponent(unitSystemComboBox);
				unitSystemComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				// The wrapping renderer shows each unit system as its unit strings instead of the
				// default item text.
				unitSystemComboBox.setRenderer(new UnitSystemCellRenderer(unitSystemComboBox.getRenderer()));

				JPanel jPanel_unitsComboBox = new JPanel(new BorderLayout());
				jPanel_unitsComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_unitsComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jPanel_unitsComboBox.add(unitSystemComboBox, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel_unitsComboBox, new MeshLayout.MeshZone(4, 11, 4, 1));

				//champ de saisie du poids volumique de l'eau
				volumicWeightField = new DoubleField(new DoubleField.DoubleSource() {
					Timer timer;

					@Override
					public double getValue() {
						return Project.getProject().getWaterVolumicWeight();
					}

					@Override
					public void setValue(double value) {
						// Only negative values are rejected here. Zero is accepted, and any
						// zero-weight warning comes from the project's check points through
						// updateErrorBordersForAll.
						if (value < 0.0) {
							value = 0;
							//message d'erreur (bordure animée)
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							timer = new Timer(200, new ActionListener() {
								float opacity = 1f;

								@Override
								public void actionPerformed(ActionEvent evt) {
									if (jPanel_poidsVolSpinner != null) {
										DropShadowBorder errorNotificationBorder =
												new DropShadowBorder(Color.RED,
														2, 1f, 2, true,
														true, true, true);

										errorNotificationBorder.setShadowOpacity(opacity);
										jPanel_poidsVolSpinner.setBorder(errorNotificationBorder);
									}
									if (opacity > 0) {
										opacity -= 0.1f;
									} else {
										timer.stop();
										// At the end of the fade, borders are recomputed rather
										// than simply reset, so a check-point warning on this box
										// reappears.
										updateErrorBordersForAll();
									}
								}
							});
							jPanel_poidsVolSpinner.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						Project.getProject().setWaterVolumicWeight(value);
						// Recomputing borders after each write raises or clears the zero-weight
						// warning for the new value.
						updateErrorBordersForAll();

					}
				}, 0, 1E10, 1,
						getDynamicNumberFormatter(),
						Resource.getLabel("modification_poids_volumique"));
				// No border is given to this wrapper here. The updateErrorBordersForAll call at
				// the end of the constructor gives it the plain background border.
				jPanel_poidsVolSpinner = new JPanel(new BorderLayout());
				jPanel_poidsVolSpinner.setPreferredSize(new Dimension(40, this.getHeight()));
				volumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				jPanel_poidsVolSpinner.add(volumicWeightField, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel_poidsVolSpinner, new MeshLayout.MeshZone(4, 12, 2, 1));

				//combo box pour sélectionner la méthode de calcul
				calculationMethodComboBox = new UndoableEnumComboBox<CalculationMethod>(new UndoableEnumComboBox.EnumSource<CalculationMethod>() {
					@Override
					public CalculationMethod getValue() {
						return Project.getProject().getDefaultCalculationMethod();
					}

					// Visibility and tooltip follow the new method before the project stores it.
					// PERTURBATIONS shows the tan alpha exponent row and any other method hides
					// it.
					@Override
					public void setValue(CalculationMethod value) {
						//Gestion de l'affichage du Tg(alpha)
						setTgAlphaInputDisplay(value);
						//gestion du tootip
						calculationMethodComboBox.setToolTipText(value.toString());
						//mise à jour du projet
						Project.getProject().setDefaultCalculationMethod(value);
					}
				}, CalculationMethod.class, Resource.getLabel("modification_methode_calcul_defaut"));
				volumicWeightField.setNextComponent(calculationMethodComboBox);
				calculationMethodComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				calculationMethodComboBox.setRenderer(new ComboBoxToolTipRenderer(calculationMethodComboBox.getRenderer()));
				// The tooltip is seeded from the project here, because the setter above only sets
				// it when a new value is written.
				calculationMethodComboBox.setToolTipText(Project.getProject().getDefaultCalculationMethod().toString());

				JPanel jPanel_methodComboBox = new JPanel(new BorderLayout());
				jPanel_methodComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel_methodComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jPanel_methodComboBox.add(calculationMethodComboBox, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel_methodComboBox, new MeshLayout.MeshZone(4, 14, 4, 1));

				//combo box pour sélectionner le jeux de ponderation par défaut
				safetyFactorSetComboBox = createSafetyFactorSetComboBox(null,
						Resource.getLabel("modification_ponderations_defaut"));
				// Passing null as the situation makes this box edit the project's default set
				// rather than a situation's set.
				safetyFactorSetComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				JPanel jPanel = new JPanel(new BorderLayout());
				jPanel.setPreferredSize(new Dimension(40, this.getHeight()));
				jPanel.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				jPanel.add(safetyFactorSetComboBox, BorderLayout.CENTER);
				meshLayoutMainPanel.add(jPanel, new MeshLayout.MeshZone(4, 16, 4, 1));

				//CONSTRUCTION DES BOUTONS
				assistantJeuCoefButton = GUIFactory.createButton(Resource.getLabel("assistant_coeff"), Image.getIcon(new String[]{"go_icon.png"}), Resource.getLabel("assistant_coeff_tip"), new Dimension(80, this.getHeight()));
				assistantJeuCoefButton.setHorizontalTextPosition(SwingConstants.LEFT);
				assistantJeuCoefPanel = new JPanel(new BorderLayout());
				assistantJeuCoefPanel.add(assistantJeuCoefButton, BorderLayout.WEST);
				assistantJeuCoefButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				meshLayoutMainPanel.add(assistantJeuCoefPanel, new MeshLayout.MeshZone(4, 17, layout_x_max - 4, 1));

				/*
				Boutons radio pour le Tg(alpha)
				 */
				JPanel tgAlphaLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				// Kept as a field so setTgAlphaInputDisplay can hide the label together with the
				// radio buttons.
				tgAlphaLabel = GUIFactory.createLabel("exposant_tangeant_alpha", "exposant_tangeant_alpha_tip");
				tgAlphaLabelPanel.add(tgAlphaLabel);
				//Gestion des boutons radio
				JPanel jPanel_RadioButtons = new JPanel(new GridLayout(1, 2));
				// The listener maps a selected first button to EXPONENT_1 and any other state to
				// EXPONENT_2. It reads the fields assigned just below, which are set before the
				// listener can fire from a click.
				radioButtons = GUIFactory.createLinkedRadioButtons(TgAlphaExponent.class, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (tgAlphaExpo1_radioButton.isSelected()) {
							Project.getProject().setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_1);
						} else {
							Project.getProject().setDefaultTgAlphaExponent(TgAlphaExponent.EXPONENT_2);
						}
					}
				});
				// Only indices 0 and 1 are used. Index 0 must correspond to EXPONENT_1 for the
				// listener and the initial selection to agree.
				tgAlphaExpo1_radioButton = radioButtons[0];
				tgAlphaExpo2_radioButton = radioButtons[1];
				tgAlphaExpo1_radioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				tgAlphaExpo2_radioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel tgAlphaExpo1_radioButton_panel = new JPanel(new BorderLayout());
				JPanel tgAlphaExpo2_radioButton_panel = new JPanel(new BorderLayout());
				tgAlphaExpo1_radioButton_panel.add(tgAlphaExpo1_radioButton, BorderLayout.WEST);
				tgAlphaExpo2_radioButton_panel.add(tgAlphaExpo2_radioButton, BorderLayout.WEST);

				jPanel_RadioButtons.add(tgAlphaExpo1_radioButton_panel);
				jPanel_RadioButtons.add(tgAlphaExpo2_radioButton_panel);

				meshLayoutMainPanel.add(tgAlphaLabelPanel, new MeshLayout.MeshZone(0, 15, 4, 1));
				meshLayoutMainPanel.add(jPanel_RadioButtons, new MeshLayout.MeshZone(4, 15, 4, 1));

				// setSelected does not fire ActionEvents, so restoring the project's exponent here
				// does not write it back to the project.
				if (Project.getProject().getDefaultTgAlphaExponent().equals(TgAlphaExponent.EXPONENT_1)) {
					tgAlphaExpo1_radioButton.setSelected(true);
				} else {
					tgAlphaExpo2_radioButton.setSelected(true);
				}

				// This must run after the radio buttons exist, since it changes their visibility.
				// It applies the method selected at construction to the initial layout.
				CalculationMethod method = (CalculationMethod) calculationMethodComboBox.getSelectedItem2();
				setTgAlphaInputDisplay(method);

				meshLayoutMainPanel.add(jPanel_etoile_par_defaut, new MeshLayout.MeshZone(0, 17, 4, 1));

				//Séparateur
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 18, layout_x_max, 1));

				//Bouton vers panneau du fond de plan
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				panel.add(new JLabel(Resource.getLabel("fond_plan")));
				meshLayoutMainPanel.add(panel, new MeshLayout.MeshZone(0, 19, 4, 1));

				// Unlike the other go buttons, this one is built directly and given a fixed
				// preferred and maximum width of 80.
				JButton backgroundButton = new JButton(Resource.getLabel("definir"), Image.getIcon(new String[]{"go_icon.png"}));
				backgroundButton.setHorizontalTextPosition(SwingConstants.LEFT);
				backgroundButton.setPreferredSize(new Dimension(80, this.getHeight()));
				backgroundButton.setMaximumSize(new Dimension(80, this.getHeight()));
				panel = new JPanel(new BorderLayout());
				panel.setBorder(BorderFactory.createLineBorder(getBackground())); //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				panel.add(backgroundButton, BorderLayout.WEST);
				backgroundButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
				meshLayoutMainPanel.add(panel, new MeshLayout.MeshZone(4, 19, layout_x_max - 4, 1));

				//Séparateur
				meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 20, layout_x_max, 1));


				//GEOMETRIE
				JPanel geometryLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				geometryLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("geometrie"),
						Resource.getLabel("geometrie_tip")));
				geometryBt = GUIFactory.createButton(Resource.getLabel("geometrie_bouton"), Image.getIcon(new String[]{"go_icon.png"}),
						Resource.getLabel("geometrie_bouton_tip"), new Dimension(80, getHeight()));
				geometryBt.setHorizontalTextPosition(SwingConstants.LEFT);
				geometryBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel geometryBtPanel = new JPanel(new BorderLayout());
				geometryBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				geometryBtPanel.add(geometryBt, BorderLayout.WEST);

				meshLayoutMainPanel.add(geometryLabelPanel, new MeshLayout.MeshZone(0, 21, 4, 1));
				meshLayoutMainPanel.add(geometryBtPanel, new MeshLayout.MeshZone(4, 21, 4, 1));

				//CARACTÉRISTIQUES SOL
				JPanel soilCharactsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				soilCharactsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("caracteristiques_sol"),
						Resource.getLabel("caracteristiques_sol_tip")));
				soilCharactsBt = GUIFactory.createButton(Resource.getLabel("caracteristiques_sol_bouton"), Image.getIcon(new String[]{"go_icon.png"}),
						Resource.getLabel("caracteristiques_sol_bouton_tip"), new Dimension(80, getHeight()));
				soilCharactsBt.setHorizontalTextPosition(SwingConstants.LEFT);
				soilCharactsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel soilCharactsBtPanel = new JPanel(new BorderLayout());
				soilCharactsBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				soilCharactsBtPanel.add(soilCharactsBt, BorderLayout.WEST);

				meshLayoutMainPanel.add(soilCharactsLabelPanel, new MeshLayout.MeshZone(0, 22, 4, 1));
				meshLayoutMainPanel.add(soilCharactsBtPanel, new MeshLayout.MeshZone(4, 22, 4, 1));

				//SURCHARGES
				JPanel loadsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				loadsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surcharges"),
						Resource.getLabel("surcharges_tip")));
				loadsBt = GUIFactory.createButton(Resource.getLabel("surcharges_bouton"), Image.getIcon(new String[]{"go_icon.png"}),
						Resource.getLabel("surcharges_bouton_tip"), new Dimension(80, getHeight()));
				loadsBt.setHorizontalTextPosition(SwingConstants.LEFT);
				loadsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel loadsBtPanel = new JPanel(new BorderLayout());
				loadsBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				loadsBtPanel.add(loadsBt, BorderLayout.WEST);

				meshLayoutMainPanel.add(loadsLabelPanel, new MeshLayout.MeshZone(0, 23, 4, 1));
				meshLayoutMainPanel.add(loadsBtPanel, new MeshLayout.MeshZone(4, 23, 4, 1));

				//RENFORCEMENTS
				JPanel reinforcementsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				reinforcementsLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("renforcements"),
						Resource.getLabel("renforcements_tip")));
				reinforcementsBt = GUIFactory.createButton(Resource.getLabel("renforcements_bouton"), Image.getIcon(new String[]{"go_icon.png"}),
						Resource.getLabel("renforcements_bouton_tip"), new Dimension(80, getHeight()));
				reinforcementsBt.setHorizontalTextPosition(SwingConstants.LEFT);
				reinforcementsBt.addFocusListener(VISIBILITY_FOCUS_LISTENER);

				JPanel reinforcementsBtPanel = new JPanel(new BorderLayout());
				reinforcementsBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
				reinforcementsBtPanel.add(reinforcementsBt, BorderLayout.WEST);

				meshLayoutMainPanel.add(reinforcementsLabelPanel, new MeshLayout.MeshZone(0, 24, 4, 1));
				meshLayoutMainPanel.add(reinforcementsBtPanel, new MeshLayout.MeshZone(4, 24, 4, 1));

				//Ajout au panneau principal
				JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(projectPropPanel);
				jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY)
						, Resource.getLabel("propriete_projet")));
				add(jScrollPane);

				//LISTENER
				//(liste non exhaustive - certains listeners sont placés à la déclaration des composants)
				commentaireTextArea.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						// Insert and remove both store the whole current text, so the project is
						// written once per edit. changedUpdate only reports attribute changes,
						// which plain typing in a text area does not produce.
						Project.getProject().setUserComments(commentaireTextArea.getText());
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						Project.getProject().setUserComments(commentaireTextArea.getText());
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
					}
				});

				// on ouvre le panneau de configuration des jeux de coefficients au clic sur le bouton d'assistance
				assistantJeuCoefButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The wait cursor covers both the construction of the safety factor set
						// panel, which receives this panel, and its installation in the main
						// frame.
						MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
						MainFrame.getMainFrame().setPropertyPanel(new SafetyFactorSetPropertyPanel(ProjectPropertyPanel.this));
						MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
					}
				});

				//on ouvre le panneau de configuration du fond de plan au clic sur le bouton d'assistance
				backgroundButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
						MainFrame.getMainFrame().setPropertyPanel(new BackgroundPropertyPanel(ProjectPropertyPanel.this));
						MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
					}
				});

				//navigation directe vers le panneau de la géométrie des profils
				geometryBt.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Navigation goes through the staging panel by selecting the geometry
						// node, not by building a panel here.
						MainFrame.getMainFrame().getStagingPanel().setGeometryNodeSelected();
					}
				});
				//navigation directe vers le panneau des surcharges
				loadsBt.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getStagingPanel().setLoadNodeSelected();
					}
				});
				//navigation directe vers le panneau des renforcements
				reinforcementsBt.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getStagingPanel().setReinforcementNodeSelected();
					}
				});
				//navigation directe vers le panneau des caractéristiques du sol
				soilCharactsBt.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						MainFrame.getMainFrame().getStagingPanel().setSoilLayerNodeSelected();
					}
				});

				//AFFICHAGE DES MESSAGES D'ERREURS (bordures rouges autour du wedget en défaut et info-bulles)
				updateErrorBordersForAll();
			}
		} else if (!Project.getProject().isNull()) {
			//le projet ne s'affiche pas dans les autres modes
		}

		//ajout d'un dispatcher pour boucler la navigation au clavier (TAB) lorsque cette page est affichée
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			// The dispatcher is registered for every constructed panel, even when no form was
			// built. It stays installed until a key event arrives while Project.getProject() no
			// longer matches the inherited project field; it then removes itself and lets that
			// event pass.
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				//détection du projet courant
				if (project != Project.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				// Every shifted key passes through untouched, so only a forward TAB wraps.
				if (e.isShiftDown()) {
					return false;
				}
				// A TAB press while reinforcementsBt, the last widget, owns focus moves focus to
				// numeroAffaireTextField, the first widget, and returns true to consume the key.
				// Every other key returns false and is dispatched normally.
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
						&& KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == reinforcementsBt) {
					//bouclage de la navigation de la dernière ligne à la première
					numeroAffaireTextField.requestFocusInWindow();
					return true;
				}
				return false;
			}
		});
	}


	//MÉTHODES
	//*****************************************************************************************************************
	@Override
	public void update() {
		//mise à jour des champs de saisie textes
		numeroAffaireTextField.updateTextFromSource();
		// Pulls every listed value back from the project into its widget. It needs a panel built
		// in vertical mode with a project, since it dereferences the form fields.
		titreCalculTextField.updateTextFromSource();
		lieuTextField.updateTextFromSource();
		//mise à jour des boxes
		xMinField.updateValueFromSource();
		xMaxField.updateValueFromSource();

		volumicWeightField.updateValueFromSource();
		unitSystemComboBox.updateValueFromSource();
		calculationMethodComboBox.updateValueFromSource();
		// A new combo box is built only to get a fresh item list from the project's current sets.
		// The existing box takes that list and its value from its source, so sets added or removed
		// since construction appear.
		UndoableComboBox<SafetyFactorSetItem> comboBox = createSafetyFactorSetComboBox(null,
				Resource.getLabel("modification_ponderations_defaut"));
		safetyFactorSetComboBox.updateContentAndValueFromSource(comboBox.getValues());
		//mise à jour des bords
		updateErrorBordersForAll();
		//rafraichissement de l'interface
		repaint();
	}

	//*****************************************************************************************************************
	public static String getWaterVolumicWeightUnitLabel() {

		// Maps the volumic weight unit string to a resource key for the water weight label. t/m3,
		// kN/m3 and MN/m3 each have a key, and any other unit string returns an empty string.
		String unit = Project.getProject().getUnitSystem().getVolumicWeightUnitString();
		if (unit.equals("t/m3")) {
			return "poids_volumique_eau_t";
		} else if (unit.equals("kN/m3")) {
			return "poids_volumique_eau_kn";
		} else if (unit.equals("MN/m3")) {
			return "poids_volumique_eau_mn";
		}
		return "";
	}

	//*****************************************************************************************************************
	public static String getVolumicWeightUnitLabel() {

		// Same mapping as getWaterVolumicWeightUnitLabel, but to the keys of the general volumic
		// weight label.
		String unit = Project.getProject().getUnitSystem().getVolumicWeightUnitString();

		if (unit.equals("t/m3")) {
			return "poids_volumique_t";
		} else if (unit.equals("kN/m3")) {
			return "poids_volumique_kn";
		} else if (unit.equals("MN/m3")) {
			return "poids_volumique_mn";
		}
		return "";
	}

	//*****************************************************************************************************************
	private static SafetyFactorSetItem[] getSafetyFactorSetItems() {
		// The array has one slot more than the project's set count. Slot 0 holds the empty item
		// for no set and set i goes to slot i + 1, so 3 sets give 4 items.
		SafetyFactorSetItem[] items = new SafetyFactorSetItem[Project.getProject().getSafetyFactorSetCount() + 1];
		//element vide de texte
		items[0] = new SafetyFactorSetItem(null);
		// New item objects are created on every call, so each caller gets an array reflecting the
		// sets at that moment.
		for (int i = 0; i < Project.getProject().getSafetyFactorSetCount(); i++) {
			items[i + 1] = new SafetyFactorSetItem(Project.getProject().getSafetyFactorSet(i));
		}
		return items;
	}

	//*****************************************************************************************************************
	public static UndoableComboBox<SafetyFactorSetItem> createSafetyFactorSetComboBox(Situation situation,
																					  String modificationText) {
		// With a situation, the box reads and writes that situation's set; with null, it reads and
		// writes the project's default set.
		UndoableComboBox<SafetyFactorSetItem> safetyFactorSetItemComboBox = new UndoableComboBox<SafetyFactorSetItem>(
				getSafetyFactorSetItems(),
				modificationText);

		// The local source keeps the combo box, to update its tooltip, and the situation, which
		// selects where reads and writes go.
		class SafetyFactorSetItemSource implements UndoableComboBox.ObjectSource<SafetyFactorSetItem> {

			private final UndoableComboBox<SafetyFactorSetItem> comboBox;
			private final Situation situation;

			public SafetyFactorSetItemSource(UndoableComboBox<SafetyFactorSetItem> comboBox,
											 Situation situation) {
				this.comboBox = comboBox;
				this.situation = situation;
			}

			@Override
			public SafetyFactorSetItem getValue() {
				// The item is found from the set's position in the project list plus one, to skip
				// the empty item. For example, a set at position 2 maps to item 3.
				if (this.situation != null) {
					return getSafetyFactorSetItems()[Tools.indexOf(
							Project.getProject().getSafetyFactorSets(), situation.getSafetyFactorSet()) + 1];
				} else {
					return getSafetyFactorSetItems()[Tools.indexOf(
							Project.getProject().getSafetyFactorSets(), Project.getProject().getDefaultSafetyFactorSet()) + 1];
				}
			}

			@Override
			public void setValue(SafetyFactorSetItem value) {
				// The empty item yields a null set, which is written as is and so clears the
				// situation's or the project's default set.
				SafetyFactorSet ponderation = value.getSafetyFactorSet();
				if (situation != null) {
					situation.setSafetyFactorSet(ponderation);
				} else {
					Project.getProject().setDefaultSafetyFactorSet(ponderation);
				}
				//gestion du tootip
				if (ponderation != null) {
					comboBox.setToolTipText(ponderation.getName());
				} else {
					// The empty item gets a fixed tooltip from the resource label.
					comboBox.setToolTipText(Resource.getLabel("ponderation_item_null"));
				}
			}
		}
		// The source is attached after construction because it needs the finished combo box
		// reference for its tooltip updates.
		safetyFactorSetItemComboBox.setSource(new SafetyFactorSetItemSource(safetyFactorSetItemComboBox, situation));

		//changement du texte de Tips
		SafetyFactorSet safetyFactorSet = ((SafetyFactorSetItem) safetyFactorSetItemComboBox.getSelectedItem2()).getSafetyFactorSet();
		// The initial tooltip follows the selected item. For the empty item, no tooltip is set
		// here.
		if (safetyFactorSet != null) {
			safetyFactorSetItemComboBox.setToolTipText(safetyFactorSet.getName());
		}
		safetyFactorSetItemComboBox.setRenderer(new ComboBoxToolTipRenderer(safetyFactorSetItemComboBox.getRenderer()));

		return safetyFactorSetItemComboBox;
	}

	//*****************************************************************************************************************
	private void setTgAlphaInputDisplay(CalculationMethod method) {
		// Only PERTURBATIONS shows the label and both exponent buttons, and every other method
		// hides them. A null method throws a NullPointerException at this equals call.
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

	//*****************************************************************************************************************
	private void updateErrorBordersForAll() {
		// The wizard button is checked first. The three box borders and tooltips are then reset
		// before check points may flag them again, so a warning the project no longer raises
		// disappears from the form.
		updateErrorBordersForSafeFactorWizardButton();

		//bordures des boxes
		jPanel_titreCalculTextField.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
		titreCalculTextField.setToolTipText(null);
		jPanel_numeroAffaireTextField.setBorder(BorderFactory.createLineBorder(getBackground()));  //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
		numeroAffaireTextField.setToolTipText(null);
		jPanel_poidsVolSpinner.setBorder(BorderFactory.createLineBorder(getBackground()));   //on remplace la bordure (noire) par une pour conserver des dimensions identiques lorsque l'action d'erreur est active
		volumicWeightField.setToolTipText(null);

		// Check points are matched by comparing their message with the resolved resource labels,
		// so a box is flagged only when the message equals that label exactly. Check points that
		// match none of them leave the form unchanged.
		for (Checkable.CheckPoint checkPoint : Project.getProject().getCheckPointsToCheck()) {
			//on affiche une action d'erreur pour les composants qui ne peuvent être vides
			if (checkPoint.getMessage().equals(Resource.getLabel("titre_calcul_vide_avertissement"))) {
				jPanel_titreCalculTextField.setBorder(getNotificationBorder(checkPoint));
				titreCalculTextField.setToolTipText(Resource.getLabel("titre_calcul_vide_avertissement"));
			} else if (checkPoint.getMessage().equals(Resource.getLabel("numero_affaire_vide_avertissement"))) {
				jPanel_numeroAffaireTextField.setBorder(getNotificationBorder(checkPoint));
				numeroAffaireTextField.setToolTipText(Resource.getLabel("numero_affaire_vide_avertissement"));
			} else if (checkPoint.getMessage().equals(Resource.getLabel("poids_volumique_eau_zero_avertissement"))) {
				jPanel_poidsVolSpinner.setBorder(getNotificationBorder(checkPoint));
				volumicWeightField.setToolTipText(Resource.getLabel("poids_volumique_eau_zero_avertissement"));
			}
		}
	}

	//*****************************************************************************************************************
	private void updateErrorBordersForSafeFactorWizardButton() {
		//on vérifie si un des jeux de coefficients est invalide
		for (SafetyFactorSet factorSet : Project.getProject().getSafetyFactorSets()) {
			// The first invalid set is enough to mark the button, so the loop returns early. With
			// no sets, or with all sets valid, the border is cleared.
			if (!factorSet.isValid()) {
				assistantJeuCoefButton.setBorder(PropertyPanel.ERROR_NOTIFICATION_BORDER);  //bordure spéciale d'erreur
				return;
			}
		}
		assistantJeuCoefButton.setBorder(null);
	}

	//*****************************************************************************************************************
	@Override
	public boolean isCorrect() {
		// Always returns true, whatever the field values.
		return true;
	}

	//CLASSES INTERNES
	//*****************************************************************************************************************
	private static class UnitSystemCellRenderer implements ListCellRenderer {

		/**
		 * Delegate renderer; the component it returns is reused and only relabelled.
		 */
		private final ListCellRenderer listCellRenderer;

		private UnitSystemCellRenderer(ListCellRenderer listCellRenderer) {
			this.listCellRenderer = listCellRenderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The delegate's component is cast to JLabel, so the wrapped renderer must return a
			// label, as a combo box's default renderer does.
			JLabel label = (JLabel) listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			Project.UnitSystem unitSystem = (Project.UnitSystem) value;
			// Shows the force, pressure and volumic weight unit strings joined by a comma and a
			// space.
			label.setText(unitSystem.getForceUnitString() + ", " + unitSystem.getPressureUnitString()
					+ ", " + unitSystem.getVolumicWeightUnitString());

			return label;
		}

	}

}
