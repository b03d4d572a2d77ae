/*
 * Shows a dialog of advanced settings split into tabs, built entirely in the constructor, which
 * ends by making the dialog visible. A first tab appears only when the current Project reports
 * isNull() as false. It binds grid, rule, snapping, name-display and paint-mode controls to that
 * project through undoable components whose sources call Project.getProject() again on each read
 * and write. A second tab, always present, holds plain checkboxes that write straight to Config on
 * every toggle. It also holds checkboxes labelled 1:20 to 1:5000, whose state isThereThisKutch
 * loads from Config and whose combined selection compileKutchString stores back as one
 * comma-separated string.
 */
package com.obtevel.gui.wizard;

import com.obtevel.business.Project;
import com.obtevel.business.Project.PaintMode;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.NullTabPreviewPainter;
import com.obtevel.gui.undo.component.DoubleField;
import com.obtevel.gui.undo.component.DoubleField.DoubleSource;
import com.obtevel.gui.undo.component.IntegerField;
import com.obtevel.gui.undo.component.IntegerField.IntegerSource;
import com.obtevel.gui.undo.component.UndoableCheckBox;
import com.obtevel.gui.undo.component.UndoableCheckBox.BooleanSource;
import com.obtevel.gui.undo.component.UndoableComboBox;
import com.obtevel.gui.undo.component.UndoableComboBox.ObjectSource;
import com.tscommon.GUIFactory;
import com.tscommon.LoggedDialog;
import com.tscommon.MeshLayout;
import com.tscommon.Resource;
import com.tscommon.SmartList;
import com.tscommon.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AdvancedParametersWizard extends LoggedDialog
{
	/**
	 * Project-tab controls, from here through paintModeComboBox, are assigned only when a project
	 * exists and hold null otherwise, so any new code that touches them outside the constructor
	 * must check for null first.
	 */
	private final UndoableCheckBox gridEnabledCheckBox;

	private final DoubleField gridSizeField;

	private final UndoableCheckBox rulesEnabledCheckBox;

	private final UndoableCheckBox snapToGridCheckBox;

	private final UndoableCheckBox snapToGeometryCheckBox;

	private final IntegerField snapToGridStepField;

	private final IntegerField snapToGeometryStepField;

	private final UndoableCheckBox showPointNamesCheckBox;

	private final UndoableCheckBox showSegmentNamesCheckBox;

	private final UndoableCheckBox showLoadNamesCheckBox;

	private final UndoableCheckBox showReinforcementNamesCheckBox;

	private final UndoableComboBox<PaintMode> paintModeComboBox;

	/**
	 * General-tab controls are always built; they are plain Swing checkboxes, so their changes go
	 * to Config directly instead of through the undoable components.
	 */
	private final JCheckBox forceAFifthCheckBox;

	private final JCheckBox doNotRecalculateWhenAlreadyCalculatedCheckBox;

	private final JCheckBox showScrollBarsCheckBox;

	/**
	 * Each of the following boxes matches the number in its field name and label;
	 * compileKutchString reads every one of them, so adding a value needs a field, a check there
	 * and an isThereThisKutch lookup in the constructor.
	 */
	private final JCheckBox kutch20CheckBox;

	private final JCheckBox kutch25CheckBox;

	private final JCheckBox kutch50CheckBox;

	private final JCheckBox kutch75CheckBox;

	private final JCheckBox kutch100CheckBox;

	private final JCheckBox kutch125CheckBox;

	private final JCheckBox kutch200CheckBox;

	private final JCheckBox kutch250CheckBox;

	private final JCheckBox kutch300CheckBox;

	private final JCheckBox kutch400CheckBox;

	private final JCheckBox kutch500CheckBox;

	private final JCheckBox kutch1000CheckBox;

	private final JCheckBox kutch1250CheckBox;

	private final JCheckBox kutch1500CheckBox;

	private final JCheckBox kutch2000CheckBox;

	private final JCheckBox kutch2500CheckBox;

	private final JCheckBox kutch5000CheckBox;

	/**
	 * Builds both tabs, positions the dialog and shows it; this class has no separate show method,
	 * so constructing it is what displays it.
	 */
	public AdvancedParametersWizard()
	{
		// Parented to the main frame and titled from a resource label; the true flag is passed on
		// to LoggedDialog as given.
		super(MainFrame.getMainFrame(), Resource.getLabel("parametres_avances"), true);

		// Size is fixed at 640x400 and cannot be changed by the user, so everything placed in the
		// tabs has to fit that area.
		setResizable(false);
		setSize(640, 400);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		// lower panel

		JPanel buttonPanel = new JPanel();
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// The general-tab boxes write Config as soon as they change, so OK only disposes the
		// dialog; this class offers no cancel button to roll values back.
		JButton closeButton = new JButton(Resource.getLabel("ok"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttonPanel.add(closeButton);

		// tabbed pane

		JTabbedPane tabbedPane = new JTabbedPane();
		// Registers a NullTabPreviewPainter under this client property key on the tabbed pane;
		// nothing in this class reads the key back.
		tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		// Java requires every final field to be assigned on each constructor path, which is why
		// the else branch sets all project-tab fields to null explicitly.
		if(!Project.getProject().isNull())
		{
			JPanel projectPanel = new JPanel(new MeshLayout(17, 10));
			tabbedPane.add(Resource.getLabel("parametres_projet"), projectPanel);

			// The vertical separator's zone starts at 8, between the left-hand controls, whose
			// zones start at 0 to 4, and the name checkboxes, whose zones start at 9.
			projectPanel.add(new JSeparator(JSeparator.VERTICAL), new MeshLayout.MeshZone(8, 0, 1, 10));

			// Each BooleanSource calls Project.getProject() on every get and set instead of
			// keeping a reference, so the box acts on whichever project is current at that moment;
			// the last label argument is handed to UndoableCheckBox alongside the displayed one.
			gridEnabledCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isGridEnabled();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setGridEnabled(value);
				}
			}, Resource.getLabel("affichage_grille"), Resource.getLabel("modification_affichage_grille"));

			// Every control is wrapped in its own FlowLayout panel, LEFT or RIGHT aligned, before
			// that panel is added to the mesh.
			JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(gridEnabledCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 3, 1));

			// The three numbers and the formatter are passed unchanged to DoubleField; the stored
			// value lives in the project and is read back through getValue.
			gridSizeField = new DoubleField(new DoubleSource()
			{
				public double getValue()
				{
					return Project.getProject().getGridSize();
				}

				public void setValue(double value)
				{
					Project.getProject().setGridSize(value);
				}
			}, 0.001D, 1000D, 0.5D, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_taille_grille"));
			gridSizeField.setPreferredSize(new Dimension(60, 24));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			tempPanel.add(new JLabel(Resource.getLabel("taille_grille")));
			tempPanel.add(gridSizeField);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(3, 0, 5, 1));

			rulesEnabledCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isRulesEnabled();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setRulesEnabled(value);
				}
			}, Resource.getLabel("affichage_regles"), Resource.getLabel("modification_affichage_regles"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(rulesEnabledCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 8, 1));

			snapToGridCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isSnapToGrid();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setSnapToGrid(value);
				}
			}, Resource.getLabel("magnetise_sur_grille"), Resource.getLabel("modification_magnetisation_grille"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(snapToGridCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 4, 1));

			// IntegerField receives the bounds 0 and 1000; the geometry step field below uses the
			// same pair.
			snapToGridStepField = new IntegerField(new IntegerSource()
			{
				public int getValue()
				{
					return Project.getProject().getSnapToGridStep();
				}

				public void setValue(int value)
				{
					Project.getProject().setSnapToGridStep(value);
				}
			}, 0, 1000, Resource.getLabel("modification_distance_magnetisation_grille"));
			snapToGridStepField.setPreferredSize(new Dimension(40, 24));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_grille")));
			tempPanel.add(snapToGridStepField);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(4, 2, 4, 1));

			snapToGeometryCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isSnapToGeometry();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setSnapToGeometry(value);
				}
			}, Resource.getLabel("magnetise_sur_geometrie"), Resource.getLabel("modification_magnetisation_geometrie"));
			// Geometry snapping is created and bound like the other boxes but disabled, so it
			// cannot be changed here, while its step field below is left enabled.
			snapToGeometryCheckBox.setEnabled(false);

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(snapToGeometryCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 3, 4, 1));

			snapToGeometryStepField = new IntegerField(new IntegerSource()
			{
				public int getValue()
				{
					return Project.getProject().getSnapToGeometryStep();
				}

				public void setValue(int value)
				{
					Project.getProject().setSnapToGeometryStep(value);
				}
			}, 0, 1000, Resource.getLabel("modification_distance_magnetisation_geometrie"));
			snapToGeometryStepField.setPreferredSize(new Dimension(40, 24));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			tempPanel.add(new JLabel(Resource.getLabel("pas_magnetisation_geometrie")));
			tempPanel.add(snapToGeometryStepField);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(4, 3, 4, 1));

			// The four name-display boxes share one pattern: each toggles one Project display flag
			// and sits in the zones starting at 9, one per row from 0 to 3.
			showPointNamesCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isShowPointNames();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setShowPointNames(value);
				}
			}, Resource.getLabel("affichage_noms_points"), Resource.getLabel("modification_noms_points"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(showPointNamesCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 0, 8, 1));

			showSegmentNamesCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isShowSegmentNames();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setShowSegmentNames(value);
				}
			}, Resource.getLabel("affichage_noms_segments"), Resource.getLabel("modification_noms_segments"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(showSegmentNamesCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 1, 8, 1));

			showLoadNamesCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isShowLoadNames();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setShowLoadNames(value);
				}
			}, Resource.getLabel("affichage_noms_charges"), Resource.getLabel("modification_noms_charges"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(showLoadNamesCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 2, 8, 1));

			showReinforcementNamesCheckBox = new UndoableCheckBox(new BooleanSource()
			{
				public boolean getValue()
				{
					return Project.getProject().isShowReinforcementNames();
				}

				public void setValue(boolean value)
				{
					Project.getProject().setShowReinforcementNames(value);
				}
			}, Resource.getLabel("affichage_noms_renforcements"), Resource.getLabel("modification_noms_renforcements"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tempPanel.add(showReinforcementNamesCheckBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(9, 3, 8, 1));

			// The combo offers every PaintMode constant in the order values() returns them, and
			// reads and writes the project's mode through the ObjectSource.
			paintModeComboBox = new UndoableComboBox<PaintMode>(new ObjectSource<PaintMode>()
			{
				public PaintMode getValue()
				{
					return Project.getProject().getPaintMode();
				}

				public void setValue(PaintMode value)
				{
					Project.getProject().setPaintMode(value);
				}
			}, PaintMode.values(), Resource.getLabel("modification_mode_remplissage"));

			tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JLabel tempLabel = new JLabel(Resource.getLabel("mode_remplissage"));
			tempPanel.add(tempLabel);
			tempPanel.add(paintModeComboBox);
			projectPanel.add(tempPanel, new MeshLayout.MeshZone(0, 4, 8, 1));
		}
		else
		{
			// No project: these controls stay null and no project tab is added, so the general tab
			// is the only one shown.
			gridEnabledCheckBox = null;
			gridSizeField = null;
			rulesEnabledCheckBox = null;
			snapToGridCheckBox = null;
			snapToGeometryCheckBox = null;
			snapToGridStepField = null;
			snapToGeometryStepField = null;
			showPointNamesCheckBox = null;
			showSegmentNamesCheckBox = null;
			showLoadNamesCheckBox = null;
			showReinforcementNamesCheckBox = null;
			paintModeComboBox = null;
		}

		// -------------
		// general panel
		// -------------

		JPanel generalPanel = new JPanel(new MeshLayout(17, 10));
		tabbedPane.add(Resource.getLabel("parametres_generaux"), generalPanel);

		generalPanel.add(new JSeparator(JSeparator.VERTICAL), new MeshLayout.MeshZone(8, 0, 1, 10));

		// Each box gets its starting state from Config in its constructor, before the listener is
		// attached, so building the dialog does not write anything back to Config.
		forceAFifthCheckBox = new JCheckBox(Resource.getLabel("forcer_cinquieme"), Config.getConfig().isForceAFifth());
		forceAFifthCheckBox.setToolTipText(Resource.getLabel("forcer_cinquieme_tip"));
		forceAFifthCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Runs on every selection change and copies isSelected() into Config at once.
				Config.getConfig().setForceAFifth(forceAFifthCheckBox.isSelected());
			}
		});

		JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(forceAFifthCheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 8, 1));

		doNotRecalculateWhenAlreadyCalculatedCheckBox = new JCheckBox(Resource.getLabel("ne_pas_recalculer"),
				Config.getConfig().isDoNotRecalculateWhenAlreadyCalculated());
		doNotRecalculateWhenAlreadyCalculatedCheckBox.setToolTipText(Resource.getLabel("ne_pas_recalculer_tip"));
		doNotRecalculateWhenAlreadyCalculatedCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setDoNotRecalculateWhenAlreadyCalculated(doNotRecalculateWhenAlreadyCalculatedCheckBox.isSelected());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(doNotRecalculateWhenAlreadyCalculatedCheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 8, 1));

		showScrollBarsCheckBox = new JCheckBox(Resource.getLabel("afficher_barres_defilement"), Config.getConfig().isShowScrollBars());
		showScrollBarsCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Writes the setting first, then refreshes the graphical panel and calls
				// ensurePaintableIsVisible on the current project, so the drawing reflects the new
				// value straight away.
				Config.getConfig().setShowScrollBars(showScrollBarsCheckBox.isSelected());
				MainFrame.getMainFrame().getGraphicalPanel().update(true);
				MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(Project.getProject());
			}
		});
		// A ChangeListener on a Swing button fires on any button-model change, such as press, arm
		// or rollover, not only on selection, so this refresh also runs when the mouse hovers over
		// or presses the box.
		showScrollBarsCheckBox.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				MainFrame.getMainFrame().getGraphicalPanel().update(true);
				MainFrame.getMainFrame().getGraphicalPanel().ensurePaintableIsVisible(Project.getProject());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(showScrollBarsCheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 8, 1));

		// The Config values are read once here; changes made to Config elsewhere while the dialog
		// is open do not update these boxes.
		int[] kutches = Config.getConfig().getKutchesAsArray();

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(new JLabel(Resource.getLabel("echelles_kutch") + " :"));
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 0, 8, 1));

		// Every ratio box's listener rebuilds the full selection from all boxes instead of adding
		// or removing one value, so Config always receives the whole current set. Listeners fire
		// only on user toggles, by which time every kutch field is assigned, which
		// compileKutchString relies on.
		kutch20CheckBox = new JCheckBox("1:20", isThereThisKutch(kutches, 20));
		kutch20CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch20CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 1, 4, 1));

		kutch25CheckBox = new JCheckBox("1:25", isThereThisKutch(kutches, 25));
		kutch25CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch25CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 2, 4, 1));

		kutch50CheckBox = new JCheckBox("1:50", isThereThisKutch(kutches, 50));
		kutch50CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch50CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 3, 4, 1));

		kutch75CheckBox = new JCheckBox("1:75", isThereThisKutch(kutches, 75));
		kutch75CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch75CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 4, 4, 1));

		kutch100CheckBox = new JCheckBox("1:100", isThereThisKutch(kutches, 100));
		kutch100CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch100CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 5, 4, 1));

		kutch125CheckBox = new JCheckBox("1:125", isThereThisKutch(kutches, 125));
		kutch125CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch125CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 6, 4, 1));

		kutch200CheckBox = new JCheckBox("1:200", isThereThisKutch(kutches, 200));
		kutch200CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch200CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 7, 4, 1));

		kutch250CheckBox = new JCheckBox("1:250", isThereThisKutch(kutches, 250));
		kutch250CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch250CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 8, 4, 1));

		kutch300CheckBox = new JCheckBox("1:300", isThereThisKutch(kutches, 300));
		kutch300CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch300CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(9, 9, 4, 1));

		kutch400CheckBox = new JCheckBox("1:400", isThereThisKutch(kutches, 400));
		kutch400CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch400CheckBox);
		// From 1:400 onward the zones start at 13 instead of 9, with the second value restarting
		// at 1, placing the remaining boxes in a second group.
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 1, 4, 1));

		kutch500CheckBox = new JCheckBox("1:500", isThereThisKutch(kutches, 500));
		kutch500CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch500CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 2, 4, 1));

		kutch1000CheckBox = new JCheckBox("1:1000", isThereThisKutch(kutches, 1000));
		kutch1000CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch1000CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 3, 4, 1));

		kutch1250CheckBox = new JCheckBox("1:1250", isThereThisKutch(kutches, 1250));
		kutch1250CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch1250CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 4, 4, 1));

		kutch1500CheckBox = new JCheckBox("1:1500", isThereThisKutch(kutches, 1500));
		kutch1500CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch1500CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 5, 4, 1));

		kutch2000CheckBox = new JCheckBox("1:2000", isThereThisKutch(kutches, 2000));
		kutch2000CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch2000CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 6, 4, 1));

		kutch2500CheckBox = new JCheckBox("1:2500", isThereThisKutch(kutches, 2500));
		kutch2500CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch2500CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 7, 4, 1));

		kutch5000CheckBox = new JCheckBox("1:5000", isThereThisKutch(kutches, 5000));
		kutch5000CheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				Config.getConfig().setKutches(compileKutchString());
			}
		});

		tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tempPanel.add(kutch5000CheckBox);
		generalPanel.add(tempPanel, new MeshLayout.MeshZone(13, 8, 4, 1));

		// Positioning runs only after the size and all contents are final, and setVisible comes
		// last, so the dialog is shown fully built.
		Tools.center(this);
		setVisible(true);
	}

	/**
	 * Builds the string given to Config.setKutches from the selected boxes, always in this fixed
	 * ascending order whatever order they were clicked in. Example: with 1:20, 1:100 and 1:5000
	 * selected, the list is [20, 100, 5000], and the loop below produces 20,100,5000. With nothing
	 * selected the loop never runs and the empty string is returned.
	 */
	private String compileKutchString()
	{
		SmartList<Integer> list = new SmartList<Integer>();
		if(kutch20CheckBox.isSelected())
		{
			list.add(Integer.valueOf(20));
		}
		if(kutch25CheckBox.isSelected())
		{
			list.add(Integer.valueOf(25));
		}
		if(kutch50CheckBox.isSelected())
		{
			list.add(Integer.valueOf(50));
		}
		if(kutch75CheckBox.isSelected())
		{
			list.add(Integer.valueOf(75));
		}
		if(kutch100CheckBox.isSelected())
		{
			list.add(Integer.valueOf(100));
		}
		if(kutch125CheckBox.isSelected())
		{
			list.add(Integer.valueOf(125));
		}
		if(kutch200CheckBox.isSelected())
		{
			list.add(Integer.valueOf(200));
		}
		if(kutch250CheckBox.isSelected())
		{
			list.add(Integer.valueOf(250));
		}
		if(kutch300CheckBox.isSelected())
		{
			list.add(Integer.valueOf(300));
		}
		if(kutch400CheckBox.isSelected())
		{
			list.add(Integer.valueOf(400));
		}
		if(kutch500CheckBox.isSelected())
		{
			list.add(Integer.valueOf(500));
		}
		if(kutch1000CheckBox.isSelected())
		{
			list.add(Integer.valueOf(1000));
		}
		if(kutch1250CheckBox.isSelected())
		{
			list.add(Integer.valueOf(1250));
		}
		if(kutch1500CheckBox.isSelected())
		{
			list.add(Integer.valueOf(1500));
		}
		if(kutch2000CheckBox.isSelected())
		{
			list.add(Integer.valueOf(2000));
		}
		if(kutch2500CheckBox.isSelected())
		{
			list.add(Integer.valueOf(2500));
		}
		if(kutch5000CheckBox.isSelected())
		{
			list.add(Integer.valueOf(5000));
		}

		// A comma follows an item only while i < size - 1, so there is no trailing comma; a single
		// selection such as 50 gives just 50.
		String s = "";
		for(int i = 0; i < list.size(); i++)
		{
			// String concatenation appends the Integer's decimal text, for example 1250 becomes
			// the characters 1250.
			s += list.get(i);
			if(i < list.size() - 1)
			{
				s += ",";
			}
		}
		return s;
	}

	/**
	 * Linear scan that returns true at the first match; an empty array gives false, duplicate
	 * entries change nothing, and a null array would throw NullPointerException at kutches.length.
	 */
	private static boolean isThereThisKutch(int[] kutches, int kutch)
	{
		for(int i = 0; i < kutches.length; i++)
		{
			if(kutches[i] == kutch)
			{
				return true;
			}
		}
		return false;
	}
}
