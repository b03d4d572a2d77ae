/*
 * Lets the user adjust the graphics snapshots that will be printed for each print item. The item's
 * printable is either the whole project or one situation. The constructor first drops invalid
 * snapshots from the main frame's snapshot manager. It then builds one tab per item: a snapshot
 * list on the left and an edit form on the right for the selected snapshot. Edits stay in the
 * form's spinners until its validation button writes them to the snapshot. Closing by OK or the
 * title bar runs okAction, which offers to apply pending edits, rebuilds each item's pages,
 * refreshes the print wizard and disposes the dialog. The dialog is modal, so the constructor
 * returns only after that disposal.
 */
package com.obtevel.gui.print.printshot;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.Stage;
import com.obtevel.file.Config;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.print.PrintWizard;
import com.obtevel.gui.print.page.GraphicsPage;
import com.obtevel.gui.print.printitem.PrintItem;
import com.obtevel.gui.task.MovingResultFileTask;
import com.obtevel.gui.task.PreparingPrintingTask;
import com.tscommon.GUIFactory;
import com.tscommon.GraphicalBounds;
import com.tscommon.LoggedDialog;
import com.tscommon.MeshLayout;
import com.tscommon.MeshLayout.MeshZone;
import com.tscommon.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Dialogue offrant des fonctionnalités de configuration des clichés
 * de la scène.
 * 
 */
public class GraphicsConfigurationDialog extends LoggedDialog {

	/**
	 * Only items whose printable is a Project or a Situation get a tab, but okAction rebuilds
	 * pages for every item in this array.
	 */
	private final PrintItem<?>[] printItems;

	/* IHM */
	private final GUIFactory.PJTabbedPane tabbedPane;
	
	public GraphicsConfigurationDialog(final PrintItem<?>[] _printItems) {
		// The true flag makes the dialog modal, so the setVisible(true) call at the end of the
		// constructor blocks until dispose.
		super(PrintWizard.getPrintWizard(), Resource.getLabel("configuration_impression_graphiques"), true);
		printItems = _printItems;
		// Nettoie les PrintShots non valides
		for (final PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {
			if (!printShot.isValid()) {
				MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
			}
		}
		
		final JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		tabbedPane = new GUIFactory.PJTabbedPane();
		for (final PrintItem<?> printItem : printItems) {
			if (printItem.getPrintable() instanceof Project) {
				tabbedPane.addTab(Resource.getLabel("projet"), Image.getIcon("project_icon.png"), new PrintItemTab(printItem));
			} else if (printItem.getPrintable() instanceof Situation) {
				// The label resource is filled by replacing %s1 with the stage name and %s2 with
				// the situation name.
				tabbedPane.addTab(Resource.getLabel("nom_phase_et_nom_situation", "%s1", ((Situation) printItem.getPrintable()).getStage().getName(),
					"%s2", ((Situation) printItem.getPrintable()).getName()), Image.getIcon("situation_icon.png"),
					new PrintItemTab(printItem));
			}
		}
		mainPanel.add(tabbedPane, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel();
		final JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				okAction();
			}
		});
		buttonPanel.add(okButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// The size is fixed and resizing is disabled, so the layout zones below are laid out
		// against a constant 1100x700 window.
		setSize(new Dimension(1100, 700));
		setLocationRelativeTo(PrintWizard.getPrintWizard());
		setResizable(false);
		// With the default close disabled and windowClosing routed to okAction, closing from the
		// title bar behaves exactly like the OK button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				okAction();
			}
		});

		setVisible(true);
	}
	
	/**
	 * The order matters: pending edits must be applied before pages are built from the snapshots,
	 * and the wizard is refreshed only after every item has its new pages.
	 */
	private void okAction() {
		// Vérifie si un onglet ne serait pas modifié mais non validé
		for (final Component c : tabbedPane.getComponents()) {
			if (c instanceof PrintItemTab) {
				final PrintItemTab tab = (PrintItemTab) c;
				if (tab.lastConfigurationPanel != null) {
					// This returns at once when the panel has no pending change. Otherwise it asks
					// the user whether to apply the change.
					tab.lastConfigurationPanel.ensureValidationIsMade();
				}
			}
		}
		// Met à jour les PrintItems
		for (final PrintItem<?> printItem : printItems) {
			// One GraphicsPage is created per snapshot, in list order. An item with no snapshots
			// gets an empty page array.
			final GraphicsPrintShot[] printShots = PreparingPrintingTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable());
			final GraphicsPage[] pages = new GraphicsPage[printShots.length];
			for (int i=0;i<pages.length;i++) {
				pages[i] = new GraphicsPage(printShots[i]);
			}
			printItem.setPagesSpecial(pages);
		}
		// Définit la nouvelle liste de pages
		PrintWizard.getPrintWizard().updatePages();
		// Recalcule les marges, etc.
		PrintWizard.getPrintWizard().resizeAndRefresh();
		PrintWizard.getPrintWizard().updatePrintWizard();
		// Ferme la boîte de dialogue
		dispose();
	}

	/**
	 * One tab per print item. The snapshot list sits in the west and the edit form in the center.
	 * lastConfigurationPanel is the form currently shown and is replaced whenever the selection
	 * changes.
	 */
	private class PrintItemTab extends JPanel {

		private final PrintItem<?> printItem;
		private final JList printShotList;
		private final JScrollPane printShotListScrollPane;

		private PrintShotConfigurationPanel lastConfigurationPanel;
	
		private PrintItemTab(final PrintItem<?> _printItem) {
			super(new BorderLayout());
			printItem = _printItem;
			
			// The list holds an array fetched once. The delete and duplicate actions call
			// setListData to reload it after changing the snapshot manager.
			printShotList = new JList(PreparingPrintingTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
			printShotList.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 15));
			printShotList.setCellRenderer(new PrintShotRenderer());
			printShotList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public synchronized void valueChanged(final ListSelectionEvent e) {
					// Intermediate events during a drag are ignored, so a form is built only for
					// the final selection.
					if (e.getValueIsAdjusting()) return;
					if (lastConfigurationPanel != null) {
						// Pending edits on the outgoing form are offered for validation before it
						// is removed; if declined they are discarded with that form.
						lastConfigurationPanel.ensureValidationIsMade();
						remove(lastConfigurationPanel);
					}
					// getSelectedValue is null after clearSelection, as done by delete and
					// duplicate, and then a form with a null snapshot shows only the prompt label.
					lastConfigurationPanel = new PrintShotConfigurationPanel((GraphicsPrintShot) printShotList.getSelectedValue());
					add(lastConfigurationPanel, BorderLayout.CENTER);
					revalidate();
					repaint();
				}
			});
			printShotListScrollPane = GUIFactory.createWheelFastScrollPane(printShotList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			printShotListScrollPane.setBorder(null);
			printShotListScrollPane.setMinimumSize(new Dimension(350, 200));
			printShotListScrollPane.setPreferredSize(new Dimension(350, 200));
			add(printShotListScrollPane, BorderLayout.WEST);
			// The tab opens with no selection, so it starts with the placeholder form.
			lastConfigurationPanel = new PrintShotConfigurationPanel(null);
			add(lastConfigurationPanel, BorderLayout.CENTER);
		}
		
		/**
		 * Edit form for one snapshot. Any edit that enables validationButton marks the form as
		 * having pending changes, and ensureValidationIsMade checks that flag. The form is shown
		 * only when a snapshot is given.
		 */
		private class PrintShotConfigurationPanel extends JPanel {
			
			private final GraphicsPrintShot printShot;
					
			private final JButton validationButton;
			
			private final JSpinner widthSpinner;
			private final JSpinner heightSpinner;
			private final GUIFactory.PJSpinner xMinSpinner;
			private final GUIFactory.PJSpinner xMaxSpinner;
			private final GUIFactory.PJSpinner yMinSpinner;
			private final GUIFactory.PJSpinner yMaxSpinner;
			
			private final JComponent previewComponent;
			
			private final JCheckBox restrictRatioCheckBox;
			/**
			 * Aspect ratio used to couple width and height while the ratio box is ticked, e.g.
			 * 800x600 gives 1.333.
			 */
			private double ratio;

			private final JCheckBox restrictScaleCheckBox;
			
			private final JLabel scaleLabel;
			
			private PrintShotConfigurationPanel(final GraphicsPrintShot _printShot) {
				super(new GridLayout(1, 1));
				printShot = _printShot;
				final JPanel mainPanel = new JPanel(new MeshLayout(10, 15));
				// With a null snapshot, mainPanel is never added, so the controls built below
				// exist but are not displayed.
				if (printShot != null) {
					add(mainPanel);
					setBorder(BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK, 5, 0.5f, 5, true, true, true, true),
						BorderFactory.createEmptyBorder(20, 20, 20, 20)));
					// Both operands are cast to double, so 800/600 gives 1.333 and not the integer
					// 1.
					ratio = (double) printShot.getWidth() / (double) printShot.getHeight();
				}
				else {
					final JLabel label = new JLabel(Resource.getLabel("veuillez_selectionner_cliche"));
					label.setHorizontalAlignment(SwingConstants.CENTER);
					add(label);
					ratio = 1; // fictive
				}
				validationButton = new JButton(Resource.getLabel("valider_changements"));
				validationButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// Applies the form: out-of-range numbers are clamped and written back to
						// the spinners, the values are pushed to the snapshot, and the scale
						// label, list and preview are refreshed.
						MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
						// Ajuste les nombres qui seraient hors des limites
						int width = (Integer) widthSpinner.getValue();
						int height = (Integer) heightSpinner.getValue();
						double xMin = (Double) xMinSpinner.getValue();
						double xMax = (Double) xMaxSpinner.getValue();
						double yMin = (Double) yMinSpinner.getValue();
						double yMax = (Double) yMaxSpinner.getValue();
						// Width and height are clamped to 1..5000, the same bounds as their
						// spinners.
						if (width < 1) {
							width = 1;
							widthSpinner.setValue(width);
						} else if (width > 5000) {
							width = 5000;
							widthSpinner.setValue(width);
						}
						if (height < 1) {
							height = 1;
							heightSpinner.setValue(height);
						} else if (height > 5000) {
							height = 5000;
							heightSpinner.setValue(height);
						}
						// A max bound not above its min is moved one unit past it, e.g. xMin 12.5
						// and xMax 10 give xMax 13.5.
						if (xMax <= xMin) {
							xMax = xMin+1;
							xMaxSpinner.setValue(xMax);
						}
						if (yMax <= yMin) {
							yMax = yMin+1;
							yMaxSpinner.setValue(yMax);
						}
						// For a project item, setAllValues runs with that project's current stage
						// set to null, and the previous stage is put back right after.
						if (printItem.getPrintable() instanceof Project) {
							final Project project = (Project) printItem.getPrintable();
							final Stage tempCurrentStage = project.getCurrentStage();
							project.setCurrentStage(null);
							printShot.setAllValues(width, height, xMin, xMax, yMin, yMax, restrictScaleCheckBox.isSelected());							project.setCurrentStage(tempCurrentStage);
						}
						else { // l'item d'impression est une situation
							// For a situation item, the global project's current stage and that
							// stage's current situation are switched to this situation. They are
							// restored in reverse order after setAllValues.
							final Situation situation = (Situation) printItem.getPrintable();
							final Stage tempCurrentStage = Project.getProject().getCurrentStage();
							Project.getProject().setCurrentStage(situation.getStage());
							final Situation tempCurrentSituation = situation.getStage().getCurrentSituation();
							situation.getStage().setCurrentSituation(situation);
							printShot.setAllValues(width, height, xMin, xMax, yMin, yMax, restrictScaleCheckBox.isSelected());
							situation.getStage().setCurrentSituation(tempCurrentSituation);
							Project.getProject().setCurrentStage(tempCurrentStage);
						}
						// The calculated scale is truncated to an int, e.g. 250.7 is shown as
						// 1:250.
						scaleLabel.setText(Resource.getLabel("echelle_retenue") + " : 1:" + (int) printShot.getCalculatedScale());
						// Disabling comes after the clamping setValue calls, whose change
						// listeners may have re-enabled the button, so the form ends up marked as
						// having no pending change.
						validationButton.setEnabled(false);
						printShotListScrollPane.revalidate();
						printShotList.repaint();
						previewComponent.repaint();
						MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
					}
				});
				validationButton.setEnabled(false); // tant qu'il n'y a pas eu de modifications, pas de validation à faire
				validationButton.setToolTipText(Resource.getLabel("validation_tip"));
				mainPanel.add(createPanel(validationButton), new MeshZone(7, 4, 3, 1));
				
				// Width and height spinners accept 1..5000 in steps of 1 but are disabled, so
				// their values change only through code such as the clamping above.
				widthSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getWidth() : 1, 1, 5000, 1, 30);
				widthSpinner.setEnabled(false);
				widthSpinner.setMinimumSize(new Dimension(80, 24));
				widthSpinner.setPreferredSize(new Dimension(80, 24));
				widthSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						// With the ratio unlocked, a change neither marks the form modified nor
						// touches the other spinner. With it locked at 1.333, width 1000 sets
						// height to (int) 750.0 = 750.
						if (!restrictRatioCheckBox.isSelected()) return;
						validationButton.setEnabled(true);
						final int width = (Integer) widthSpinner.getValue();
						heightSpinner.setValue((int) ((double) width / ratio));
					}
				});
				heightSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getHeight() : 1, 1, 5000, 1, 30);
				heightSpinner.setEnabled(false);
				heightSpinner.setMinimumSize(new Dimension(80, 24));
				heightSpinner.setPreferredSize(new Dimension(80, 24));
				heightSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						if (!restrictRatioCheckBox.isSelected()) return;
						validationButton.setEnabled(true);
						final int height = (Integer) heightSpinner.getValue();
						// The mirror of the width listener, e.g. height 600 at ratio 1.333 gives
						// width (int) 799.8 = 799.
						widthSpinner.setValue((int) ((double) height * ratio));
					}
				});
					
				// Bound spinners are practically unbounded at ±1e100, step by the project's grid
				// size and show three decimals. Without a snapshot they default to 0 and 10.
				xMinSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getXMinBound() : 0, -1e100, 1e100, Project.getProject().getGridSize(), 30, GUIFactory.DECIMAL_FORMATTER_000);
				xMinSpinner.setMinimumSize(new Dimension(80, 24));
				xMinSpinner.setPreferredSize(new Dimension(80, 24));
				xMinSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						// Any bound change only marks the form modified; nothing reaches the
						// snapshot until validation.
						validationButton.setEnabled(true);
					}
				});
				mainPanel.add(createBorderedPanel(createLabel(Resource.getLabel("borne_x_min"), new Dimension(120, 24)), createPanel(xMinSpinner)), new MeshZone(0, 2, 4, 1));
				xMaxSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getXMaxBound() : 10, -1e100, 1e100, Project.getProject().getGridSize(), 30, GUIFactory.DECIMAL_FORMATTER_000);
				xMaxSpinner.setMinimumSize(new Dimension(80, 24));
				xMaxSpinner.setPreferredSize(new Dimension(80, 24));
				xMaxSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						validationButton.setEnabled(true);
					}
				});
				mainPanel.add(createBorderedPanel(createLabel(Resource.getLabel("borne_x_max"), new Dimension(120, 24)), createPanel(xMaxSpinner)), new MeshZone(4, 2, 4, 1));
				yMinSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getYMinBound() : 0, -1e100, 1e100, Project.getProject().getGridSize(), 30, GUIFactory.DECIMAL_FORMATTER_000);
				yMinSpinner.setMinimumSize(new Dimension(80, 24));
				yMinSpinner.setPreferredSize(new Dimension(80, 24));
				yMinSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						validationButton.setEnabled(true);
					}
				});
				mainPanel.add(createBorderedPanel(createLabel(Resource.getLabel("borne_y_min"), new Dimension(120, 24)), createPanel(yMinSpinner)), new MeshZone(2, 3, 4, 1));
				yMaxSpinner = GUIFactory.createSpinnerNum(printShot != null ? printShot.getYMaxBound() : 10, -1e100, 1e100, Project.getProject().getGridSize(), 30, GUIFactory.DECIMAL_FORMATTER_000);
				yMaxSpinner.setMinimumSize(new Dimension(80, 24));
				yMaxSpinner.setPreferredSize(new Dimension(80, 24));
				yMaxSpinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						validationButton.setEnabled(true);
					}
				});
				mainPanel.add(createBorderedPanel(createLabel(Resource.getLabel("borne_y_max"), new Dimension(120, 24)), createPanel(yMaxSpinner)), new MeshZone(2, 1, 4, 1));
				
				// The preview is only displayed inside mainPanel, which is shown only with a
				// snapshot. The image is stretched into the border's interior: 10 px left and
				// right, 15 px at the top and 7 px at the bottom.
				previewComponent = new JComponent() { // simulateur du cliché
					@Override
					protected void paintComponent(final Graphics g) {
						super.paintComponent(g);
						final Graphics2D g2d = (Graphics2D) g;
						g2d.drawImage(printShot.getImage().getBufferedImage(), 10, 15, getWidth() - 20, getHeight() - 22, this);
					}
				};
				previewComponent.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("apercu")));
				mainPanel.add(previewComponent, new MeshZone(0, 5, 10, 10));
				
				final JButton deleteButton = new JButton(Resource.getLabel("bouton_supprimer"));
				deleteButton.setToolTipText(Resource.getLabel("supprimer_tip"));
				deleteButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// Clearing the selection fires the list listener, which swaps in the
						// placeholder form before the list is reloaded without the removed
						// snapshot.
						MainFrame.getMainFrame().getPrintShotManager().remove(printShot);
						printShotList.clearSelection();
						printShotList.setListData(PreparingPrintingTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
						printShotListScrollPane.revalidate();
						printShotList.repaint();
					}
				});
				// The count is read when the form is built. Each selection builds a new form, so
				// it reflects the list at that moment; with one snapshot the button stays
				// disabled.
				deleteButton.setEnabled(printShotList.getModel().getSize() >= 2); // il faut toujours avoir au moins un cliché
				mainPanel.add(createPanel(deleteButton), new MeshZone(8, 0, 2, 1));
				final JButton duplicateButton = new JButton(Resource.getLabel("dupliquer"));
				duplicateButton.setToolTipText(Resource.getLabel("dupliquer_tip"));
				duplicateButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// Pending edits are offered first, so the copy is taken from the
						// snapshot's applied values.
						ensureValidationIsMade();
						MainFrame.getMainFrame().getPrintShotManager().add(printShot.duplicate());
						printShotList.clearSelection();
						printShotList.setListData(PreparingPrintingTask.getGraphicsPrintShotsForPrintable(printItem.getPrintable()));
						printShotListScrollPane.revalidate();
						printShotList.repaint();
						// Selecting the last entry of the reloaded list fires the selection
						// listener, which builds a form for that entry.
						printShotList.setSelectedIndex(printShotList.getModel().getSize() - 1);
					}
				});
				mainPanel.add(createPanel(duplicateButton), new MeshZone(6, 0, 2, 1));
				
				restrictRatioCheckBox = new JCheckBox(Resource.getLabel("restreindre_ratio"), true);
				restrictRatioCheckBox.setEnabled(false);
				// Re-ticking recomputes the ratio from the snapshot's stored size, not from the
				// spinner values.
				restrictRatioCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						if (restrictRatioCheckBox.isSelected()) {
							ratio = (double) printShot.getWidth() / (double) printShot.getHeight();
						}
					}
				});
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(restrictRatioCheckBox, BorderLayout.CENTER);
				
				// The scale restriction starts from the snapshot's stored flag. It reaches the
				// snapshot only through setAllValues on validation.
				restrictScaleCheckBox = new JCheckBox(Resource.getLabel("restreindre_echelle"), printShot != null ? printShot.isRestrictKutchScales() : false);
				// The tooltip's %e placeholder is filled with the list from Config.getKutches().
				restrictScaleCheckBox.setToolTipText(Resource.getLabel("restreindre_echelle_tip", "%e", Config.getConfig().getKutches()));
				restrictScaleCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						validationButton.setEnabled(true);
					}
				});
				panel = new JPanel(new BorderLayout());
				panel.add(restrictScaleCheckBox, BorderLayout.CENTER);
				mainPanel.add(panel, new MeshZone(1, 4, 3, 1));
				scaleLabel = createLabel(Resource.getLabel("echelle_retenue") + " : 1:" + (printShot != null ? (int) printShot.getCalculatedScale() : 1), new Dimension(140, 24));
				mainPanel.add(createPanel(scaleLabel), new MeshZone(4, 4, 3, 1));

				mainPanel.add(createPanel(createLabel(Resource.getLabel("dimensions_scene") + " :", new Dimension(320, 24))), new MeshZone(0, 0, 5, 1));
			
				final JButton resetButton = new JButton(Resource.getLabel("reinitialiser"));
				resetButton.setToolTipText(Resource.getLabel("reinitialiser_tip"));
				resetButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// Resets only the four bound spinners to the printable's graphical bounds,
						// x to x+width and y to y+height. The snapshot changes only if the form is
						// then validated.
						final GraphicalBounds graphicalBounds = printItem.getPrintable().getGraphicalBounds(null);
						xMinSpinner.setValue(graphicalBounds.x);
						xMaxSpinner.setValue(graphicalBounds.x + graphicalBounds.width);
						yMinSpinner.setValue(graphicalBounds.y);
						yMaxSpinner.setValue(graphicalBounds.y + graphicalBounds.height);
						validationButton.setEnabled(true);
					}
				});
				mainPanel.add(createPanel(resetButton), new MeshZone(8, 2, 2, 1));
			}
			
			/**
			 * An enabled validation button means unapplied edits. The user is asked, naming the
			 * project or the situation, whether to apply them. On yes, doClick runs the validation
			 * action synchronously; on no, nothing is applied.
			 */
			private void ensureValidationIsMade() {
				if (!validationButton.isEnabled()) {
					return; // c'est bon, pas de modifications
				}
				final String s;
				if (printItem.getPrintable() instanceof Project) {
					s = Resource.getLabel("le_projet");
				} else {
					s = Resource.getLabel("la_situation") + " \"" + printItem.getPrintable().getName() + "\"";
				}
				if (JOptionPane.showConfirmDialog(GraphicsConfigurationDialog.this, Resource.getLabel("confirmation_fermer_sans_valider", "%p", s), Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					validationButton.doClick();
				}
			}
		}
		
	}

	/**
	 * Right-aligned label with fixed minimum and preferred sizes, used as the caption beside a
	 * field.
	 */
	private static JLabel createLabel(final String title, final Dimension size) {
		final JLabel label = new JLabel(title);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setMinimumSize(size);
		label.setPreferredSize(size);
		return label;
	}

	/**
	 * Pairs a caption (west) and a control (center) inside a light gray line border.
	 */
	private static JPanel createBorderedPanel(final JComponent top, final JComponent bottom) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		panel.add(top, BorderLayout.WEST);
		panel.add(bottom, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * The wrapper's default FlowLayout keeps the component at its preferred size instead of
	 * stretching it to fill its layout zone.
	 */
	private static JPanel createPanel(final JComponent component) {
		final JPanel panel = new JPanel();
		panel.add(component);
		return panel;
	}
	
	/**
	 * Shows each snapshot as three centered HTML lines: how it was created, creation date (plus
	 * modification date when modified), and image size with memory use.
	 */
	private static class PrintShotRenderer extends DefaultListCellRenderer {
	
		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The border is rebuilt on every call because the inherited renderer may reset it for
			// each cell.
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			
			final GraphicsPrintShot printShot = (GraphicsPrintShot) value;
			String s = "<html><center>";
			if (printShot.isDefaultPrintShot()) {
				s += Resource.getLabel("cliche_cree_automatiquement");
			} else {
				s += Resource.getLabel("cliche_cree_par_utilisateur");
			}
			s += "<br/>";
			s += Resource.getLabel("cree_le") + " " + SimpleDateFormat.getDateTimeInstance().format(printShot.getCreationDate());
			if (printShot.isModified()) {
				s += ", " + Resource.getLabel("modifie_le") + " " + SimpleDateFormat.getDateTimeInstance().format(printShot.getModificationDate());
			}
			s += "<br/>";
			s += Resource.getLabel("taille_image") + " : " + printShot.getWidth() + "x" + printShot.getHeight();
			s += ", " + Resource.getLabel("taille_en_memoire") + " : " + MovingResultFileTask.formatByteSize(printShot.getMemoryAmount());
			s += "</center></html>";
			setText(s);
		
			return this;
		}
	}

}
