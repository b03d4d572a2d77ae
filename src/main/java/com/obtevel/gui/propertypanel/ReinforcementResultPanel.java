/*
 * Shows, for one calculation situation, the per-reinforcement results on a chosen failure surface:
 * a combo box lists the situation's failure surfaces, and a tabbed pane below it holds one
 * read-only table for each reinforcement kind (nail, anchor, strip, strut) that has stresses on
 * that surface. At construction the critical surface is preselected and highlighted, and the tabs
 * are built from its stresses. Each later selection goes through the combo box's item listener,
 * which pushes the new surface's stresses into the table models of the tabs already present.
 * Enum-to-code helpers turn each stress's classification into the integers shown in the code
 * columns, and the matching tooltip helpers turn those integers back into labels when a cell is
 * rendered. Static helpers also build a surface's summary text and pick a title tooltip key for a
 * display type.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.Situation;
import com.obtevel.business.result.AnchorStress;
import com.obtevel.business.result.FailureCircle;
import com.obtevel.business.result.FailurePolyline;
import com.obtevel.business.result.FailureSurface;
import com.obtevel.business.result.LogarithmicFailureSpiral;
import com.obtevel.business.result.NailStress;
import com.obtevel.business.result.ReinforcementStress;
import com.obtevel.business.result.StripStress;
import com.obtevel.business.result.StrutStress;
import com.obtevel.gui.GraphicalPanel;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.NullTabPreviewPainter;
import com.obtevel.gui.image.Image;
import com.obtevel.gui.wizard.SummaryWizard;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Tools;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;
import com.tscommon.model.ReadOnlyDirectTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.NumberFormatter;

/**
 * The combo box, the tabbed pane and the tab set are built once in the constructor; after that
 * only the data held by the table models inside the tabs changes.
 */
public class ReinforcementResultPanel extends JPanel {

	private final Situation situation;
	
	private final ResultPropertyPanel.DisplayTableType displayTableType;

	/**
	 * Items are the situation's failure surfaces in list order, so position i in the box is the
	 * surface counted as i+1 by criticalSurfaceIndex.
	 */
	private final GUIFactory.PJComboBox<FailureSurface> numSurfComboBox;

	private final JTabbedPane tabbedPane;
	
	private final int criticalSurfaceIndex; // >= 1
	
	public Situation getSituation() {
		return situation;
	}

	/**
	 * In ]0 ; n], with n the number of surfaces
	 */
	public int getCriticalSurfaceIndex() {
		return criticalSurfaceIndex;
	}

	/**
	 * Expects criticalSurfaceIndex between 1 and the number of failure surfaces, because it is
	 * turned into a 0-based combo position. The listener is attached last, so the preselection
	 * made here does not run the update path; the tabs for that first surface come from
	 * createReinforcementsTabbedPane instead.
	 */
	public ReinforcementResultPanel(ResultPropertyPanel.DisplayTableType type, Situation situation, int criticalSurfaceIndex) {

		this.situation = situation;
		this.displayTableType = type;
		this.criticalSurfaceIndex = criticalSurfaceIndex;

		this.setLayout(new BorderLayout());

		JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		numSurfLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surface") + ":", Resource.getLabel("num_surf_tip")));		

		// The combo box takes its items from situation.getFailureSurfaces(); every other part of
		// this panel reads the selected surface back from it.
		numSurfComboBox = GUIFactory.createComboBox(situation.getFailureSurfaces());
		//Now, renderer
		numSurfComboBox.setRenderer(new SurfaceNumberComboBoxRenderer(numSurfComboBox.getRenderer(), criticalSurfaceIndex));
		// Example: criticalSurfaceIndex 3 selects position 2, the third surface.
		numSurfComboBox.setSelectedIndex(criticalSurfaceIndex-1);//0 based (from 1 based)
		// The closed box is coloured here because Swing renders the closed box's shown value with
		// index -1, which the custom renderer never highlights (it only colours row
		// criticalSurfaceIndex-1, and that index is at least 1).
		numSurfComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
		// The tooltip carries the same summary text the renderer shows for the selected surface,
		// so the full coordinates can be read on hover.
		numSurfComboBox.setToolTipText(getDisplayItemForFailureSurface(numSurfComboBox.getSelectedItem2()));


		//container
		JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
		// A line border drawn in the panel's own background colour reads as a one-pixel margin
		// around the surface selector rather than as a visible frame.
		jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		jPanel_numSurfComboBox.add(numSurfComboBox, BorderLayout.CENTER);
		jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);
		
		
		//separator
		JPanel separatorPanel = new JPanel(new GridLayout(1, 1));
		// Adds 10 pixels of space above the separator and 5 below it, between the surface selector
		// and the tabs.
		separatorPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 5, 1));		
		separatorPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);
		
		tabbedPane = new JTabbedPane();

		// Installs a NullTabPreviewPainter under this client property key, which the look-and-feel
		// widget layer reads when it draws tab previews.
		tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
		
		// Builds the initial tab set from the preselected surface; this is the only call that adds
		// or removes tabs.
		createReinforcementsTabbedPane(tabbedPane, numSurfComboBox.getSelectedItem2());
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
		centerPanel.add(tabbedPane, BorderLayout.CENTER);
		
		this.add(centerPanel, BorderLayout.CENTER);

		
		//Listener
		numSurfComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {

				// The handler does not look at e.getStateChange(). Swing sends a DESELECTED and
				// then a SELECTED event for one change, so this body runs twice, and each time it
				// reads the current selection, so both runs give the same tables, colour and
				// tooltip.
				updateReinforcementsTabbedPane(tabbedPane, numSurfComboBox.getSelectedItem2());
				// Compares the 0-based position with the 1-based critical index. Example: with
				// critical index 2, the box is highlighted only while position 1 is selected; any
				// other choice goes back to the panel's plain background.
				if(numSurfComboBox.getSelectedIndex() == getCriticalSurfaceIndex()-1) //1 based -> 0 based
					numSurfComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
				else
					numSurfComboBox.setBackground(getBackground());
				// The tooltip is refreshed here as well, so it always describes the surface now
				// selected and not the one chosen at construction.
				numSurfComboBox.setToolTipText(getDisplayItemForFailureSurface(numSurfComboBox.getSelectedItem2()));
			}
		});

		
	}
	

	/**
	 * Clears the pane, then adds one tab for each reinforcement kind that has at least one stress
	 * on the surface, always in the order nail, anchor, strip, strut. A null surface leaves the
	 * pane as it was. A surface with no reinforcement stresses leaves the pane empty.
	 */
	private void createReinforcementsTabbedPane(JTabbedPane tabbedPane, FailureSurface failureSurfaceSelected) {

		if(failureSurfaceSelected != null) {
			tabbedPane.removeAll();//refresh

			// Each of the four calls filters the surface's full stress list down to one subtype,
			// so a stress shows up only in the tab of its own class.
			NailStress[] nailStresses = getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
			AnchorStress[] anchorStresses = getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
			StripStress[] stripStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
			StrutStress[] strutStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);

			
			if(nailStresses.length > 0) {
				tabbedPane.add(Resource.getLabel("clou"), new NailStressTab(situation, nailStresses));
			}
			if(anchorStresses.length > 0) {
				tabbedPane.add(Resource.getLabel("tirant"), new AnchorStressTab(situation, anchorStresses));
			}
			if(stripStresses.length > 0) {
				tabbedPane.add(Resource.getLabel("bande"), new StripStressTab(situation, stripStresses));
			}
			if(strutStresses.length > 0) {
				tabbedPane.add(Resource.getLabel("buton"), new StrutStressTab(situation, strutStresses));
			}
			
		}
		
	}
	
	/**
	 * Reuses the tabs created at construction instead of rebuilding them. For each kind with a
	 * non-empty array, it hands that array to the first tab of the matching class. No tab is added
	 * or removed here, so a kind with no tab gets nothing, and a kind whose new array is empty
	 * keeps the rows it had before.
	 */
	private void updateReinforcementsTabbedPane(JTabbedPane tabbedPane, FailureSurface failureSurfaceSelected) {

		if(failureSurfaceSelected != null) {
			NailStress[] nailStresses = getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
			AnchorStress[] anchorStresses = getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
			StripStress[] stripStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
			StrutStress[] strutStresses = getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);
			
			if(nailStresses.length > 0) {
				// Scans the pane's child components for the tab of this kind; the break stops at
				// the first match, since createReinforcementsTabbedPane adds at most one tab per
				// kind.
				for(Component c : tabbedPane.getComponents()) {
					if(c instanceof NailStressTab) {
						((NailStressTab)c).updateTableModel(nailStresses);
						break;
					}
				}
			}
			if(anchorStresses.length > 0) {
				for(Component c : tabbedPane.getComponents()) {
					if(c instanceof AnchorStressTab) {
						((AnchorStressTab)c).updateTableModel(anchorStresses);
						break;
					}
				}
			}
			if(stripStresses.length > 0) {
				for(Component c : tabbedPane.getComponents()) {
					if(c instanceof StripStressTab) {
						((StripStressTab)c).updateTableModel(stripStresses);
						break;
					}
				}
			}
			if(strutStresses.length > 0) {
				for(Component c : tabbedPane.getComponents()) {
					if(c instanceof StrutStressTab) {
						((StrutStressTab)c).updateTableModel(strutStresses);
						break;
					}
				}
			}
		}

	}
	
	@SuppressWarnings("unchecked")
	private <R extends ReinforcementStress> R[] getReinforcementStressFromSurface(FailureSurface failureSurface, Class<R> reinforcementClass) {
		// The unchecked cast to R[] compiles to the erased bound, so the caller's assignment to a
		// typed array, for example NailStress[], only works if Tools.filterSubtype returns an
		// array whose runtime type is that class; otherwise the call site throws
		// ClassCastException.
		return (R[])Tools.filterSubtype(failureSurface.getReinforcementStresses(), reinforcementClass);
	}

	
	/**
	 * Returns a resource key, not resolved text, so the caller must still look it up. Any display
	 * type not listed here, and null, give an empty string.
	 */
	public static String getTitleTooltip(ResultPropertyPanel.DisplayTableType type) {

		String title = "";
		if(type == ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE) {
			title = "resultat_detaille_par_renforcement_tip_non_perturbation_circulaire";
		}
		else if(type == ResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE) {
			title = "resultat_detaille_par_renforcement_tip_non_perturbation_quelconque";
		}
		else if(type == ResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
			title = "resultat_detaille_par_renforcement_tip_perturbation_circulaire";
		}
		else if(type == ResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE) {
			title = "resultat_detaille_par_renforcement_tip_perturbation_quelconque";
		}
		else if(type == ResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRALS) {
			title = "resultat_detaille_par_renforcement_tip_rupture";
		}
		
		return title;
		
	}

	
	
	
	/**
	 * A scrollable table of nail stresses with eight columns: name, useful length, tr, the ITR and
	 * IPTR tensile codes, tc, and the ICIS and IPCI shear codes. The four code columns get cell
	 * tooltips. Two buttons send the current table contents to the clipboard or to a spreadsheet
	 * export.
	 */
	private static class NailStressTab extends JPanel {

		private final Situation situation;
		private final NailStress[] reinforcementStress;
		private final NailStressTableModel nailStressTableModel;
		private final XTable table;

		public NailStressTab(Situation situation, NailStress[] reinforcementStress) {

			this.situation = situation;
			this.reinforcementStress = reinforcementStress;
			
			this.setLayout(new BorderLayout());

			nailStressTableModel = new NailStressTableModel(reinforcementStress);
			table = new XTable(nailStressTableModel) {
				/**
				 * Implements cell level tooltip
				 */
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

					// The base renderer sets up the cell first, and the tooltip and font are
					// applied after it. Each cell outside the code columns gets a null tooltip,
					// because one renderer component is reused for many cells and would otherwise
					// keep a tooltip set for a code cell.
					Component c = super.prepareRenderer(renderer, row, column);

					if (c instanceof JComponent) {
						JComponent jc = (JComponent)c;
						Font font = jc.getFont();
						if(column == 3) {
							// The cell value is turned to text and parsed back to an int before
							// the lookup. Example: an ITR cell holding 2 gives "2", then 2, then
							// the itr_par_frottement label.
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForITR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 4) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForIPTR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 6) {
							// Columns 6 and 7 exist only in the nail table, because only
							// NailStress carries the shear classifications.
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForICIS(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 7) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForIPCI(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else {
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, font);
						}
					}
					return c;
				}
			};
			// The Double renderer asks the model's getFormatterFor for each column, so number
			// formatting is chosen by column header and not by value.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(nailStressTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			JScrollPane scrollPane = new JScrollPane(table);

			// The small preferred viewport size leaves the layout free to size the table. With
			// fillsViewportHeight set, the table's area also covers the empty space below the last
			// row.
			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(true);

			table.setRowHeight(20);
			
			this.add(scrollPane, BorderLayout.CENTER);
			
			//action button
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The export reads the model at click time, so after a surface change it
					// writes the rows of the surface now selected.
					SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(copyButton);

			JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
			exportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(exportButton);

			this.add(buttonPanel, BorderLayout.SOUTH);

		}

		/**
		 * Swaps the rows shown without rebuilding the table, renderer or buttons.
		 */
		public void updateTableModel(NailStress[] reinforcementStress) {

			nailStressTableModel.update(reinforcementStress);

		}

		
		/**
		 * The order of entries in columnNames, the branches in getValueAt, the column numbers
		 * tested in prepareRenderer and the header indices in getFormatterFor all have to match.
		 * Adding or moving a column means changing all four.
		 */
		private class NailStressTableModel extends ReadOnlyDirectTableModel {

			private NailStress[] reinforcementStress;
			private final String[] columnNames = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile"),
					Resource.getLabel("tr_pas_unite"),
					Resource.getLabel("itr"),
					Resource.getLabel("iptr"),
					Resource.getLabel("tc"),
					Resource.getLabel("icis"),
					Resource.getLabel("ipci")
			};
			/**
			 * Labels and unit strings are read once, when the model is created, from the project's
			 * current unit system; a unit change made later does not reach these tooltips until a
			 * new tab is built.
			 */
			private final String[] tooltips = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile_tip", "%s", Project.getProject().getUnitSystem().getLengthUnitString()),
					Resource.getLabel("tr_pas_unite_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),
					Resource.getLabel("itr_tip"),
					Resource.getLabel("iptr_tip"),
					Resource.getLabel("tc_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),
					Resource.getLabel("icis_tip"),
					Resource.getLabel("ipci_tip")
			};

			public NailStressTableModel(NailStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}


			public void setReinforcementStress(NailStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}

			@Override
			public String[] getTooltips() {

				return tooltips;
			}

			@Override
			public String getStringForRow(int rowIndex) {

				// Every row gives an empty string from getStringForRow.
				return ""; 
			}

			@Override
			public NumberFormatter getFormatterFor(String columnName) {
				// Useful length, tr and tc use the meter decimal formatter. A null result leaves
				// the other columns, including the integer codes, to the renderer's default
				// handling.
				if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[5])) {
					return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
				}	

				return null;
			}

			@Override
			public DirectTableModel.Sorter[] getAvailableSorters() {
				// Returning no sorters means the table offers no sort options.
				return new DirectTableModel.Sorter[0];
			}

			@Override
			public int getRowCount() {

				// The row count is the length of the array handed in last, so setting an empty
				// array gives an empty table.
				return reinforcementStress.length;
			}

			@Override
			public int getColumnCount() {

				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {

				// Only the name column is String; every other column is declared Double, so the
				// Double renderer and editor set on the table cover columns 1 to 7, code columns
				// included.
				return columnIndex == 0 ? String.class : Double.class;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {

				if(columnIndex == 0) {
					return reinforcementStress[rowIndex].getReinforcement().getName();
				} else if(columnIndex == 1) {
					return reinforcementStress[rowIndex].getLu();
				} else if(columnIndex == 2) {
					return reinforcementStress[rowIndex].getTr();
				} else if(columnIndex == 3) {
					// Code columns hold the small ints from the mapping helpers. Example:
					// SOIL_NAIL_INTERACTION becomes 2, which the renderer later turns into a
					// tooltip.
					return getITensilePropertyFromObject(reinforcementStress[rowIndex].getITensileProperty());
				} else if(columnIndex == 4) {
					return getIPTensilePropertyFromObject(reinforcementStress[rowIndex].getIPTensileProperty());
				} else if(columnIndex == 5) {
					return reinforcementStress[rowIndex].getTc();
				} else if(columnIndex == 6) {
					return getIShearPropertyFromObject(reinforcementStress[rowIndex].getIShearProperty());
				} else if(columnIndex == 7) {
					return getIPShearPropertyFromObject(reinforcementStress[rowIndex].getIPShearProperty());
				}

				// Any column index outside 0 to 7 gives 0.0.
				return 0.0;
			}

			/**
			 * Replaces the displayed stresses and notifies the table.
			 * @param reinforcementStress the new stresses to display
			 */
			private void update(NailStress[] reinforcementStress){

				setReinforcementStress(reinforcementStress);

				// Sends the last row index twice, then -1 and TableModelEvent.INSERT. Example:
				// after switching to 3 stresses the array is {2, 2, -1, INSERT}; with an empty
				// array both row entries are -1.
				fireTableModelChanged(new int[]{getRowCount()-1, getRowCount()-1, -1, TableModelEvent.INSERT});
			}

		}

	}
	
	
	/**
	 * Same layout as the nail tab, but with only five columns (name, useful length, tr, ITR,
	 * IPTR), so only columns 3 and 4 get code tooltips.
	 */
	private static class AnchorStressTab extends JPanel {

		private final Situation situation;
		private final AnchorStress[] reinforcementStress;
		private final AnchorStressTableModel anchorStressTableModel;
		private final XTable table;

		public AnchorStressTab(Situation situation, AnchorStress[] reinforcementStress) {

			this.situation = situation;
			this.reinforcementStress = reinforcementStress;
			
			this.setLayout(new BorderLayout());

			anchorStressTableModel = new AnchorStressTableModel(reinforcementStress);
			table = new XTable(anchorStressTableModel) {
				/**
				 * Implements cell level tooltip
				 */
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

					Component c = super.prepareRenderer(renderer, row, column);

					if (c instanceof JComponent) {
						JComponent jc = (JComponent)c;
						Font font = jc.getFont();
						if(column == 3) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForITR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 4) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForIPTR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else {
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, font);
						}
					}
					return c;
				}
			};
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anchorStressTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			JScrollPane scrollPane = new JScrollPane(table);

			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(true);

			table.setRowHeight(20);
			
			this.add(scrollPane, BorderLayout.CENTER);
			
			//action button
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(copyButton);

			JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
			exportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(exportButton);

			this.add(buttonPanel, BorderLayout.SOUTH);

		}

		public void updateTableModel(AnchorStress[] reinforcementStress) {

			anchorStressTableModel.update(reinforcementStress);

		}

		
		/**
		 * Holds the anchor rows. Column order here must match the column numbers in this tab's
		 * prepareRenderer and in getFormatterFor.
		 */
		private class AnchorStressTableModel extends ReadOnlyDirectTableModel {

			private AnchorStress[] reinforcementStress;
			private final String[] columnNames = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile"),
					Resource.getLabel("tr_pas_unite"),
					Resource.getLabel("itr"),
					Resource.getLabel("iptr")
			};
			private final String[] tooltips = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile_tip", "%s", Project.getProject().getUnitSystem().getLengthUnitString()),
					Resource.getLabel("tr_pas_unite_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),
					Resource.getLabel("itr_tip"),
					Resource.getLabel("iptr_tip")
			};

			public AnchorStressTableModel(AnchorStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}


			public void setReinforcementStress(AnchorStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}

			@Override
			public String[] getTooltips() {

				return tooltips;
			}

			@Override
			public String getStringForRow(int rowIndex) {

				return ""; 
			}

			@Override
			public NumberFormatter getFormatterFor(String columnName) {
				// Only useful length and tr use the meter decimal formatter; the two code columns
				// get null.
				if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
					return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
				}	

				return null;
			}

			@Override
			public DirectTableModel.Sorter[] getAvailableSorters() {
				return new DirectTableModel.Sorter[0];
			}

			@Override
			public int getRowCount() {

				return reinforcementStress.length;
			}

			@Override
			public int getColumnCount() {

				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {

				return columnIndex == 0 ? String.class : Double.class;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {

				if(columnIndex == 0) {
					return reinforcementStress[rowIndex].getReinforcement().getName();
				} else if(columnIndex == 1) {
					return reinforcementStress[rowIndex].getLu();
				} else if(columnIndex == 2) {
					return reinforcementStress[rowIndex].getTr();
				} else if(columnIndex == 3) {
					return getITensilePropertyFromObject(reinforcementStress[rowIndex].getITensileProperty());
				} else if(columnIndex == 4) {
					return getIPTensilePropertyFromObject(reinforcementStress[rowIndex].getIPTensileProperty());
				}

				return 0.0;
			}

			/**
			 * Replaces the displayed stresses and notifies the table.
			 * @param reinforcementStress the new stresses to display
			 */
			private void update(AnchorStress[] reinforcementStress){

				setReinforcementStress(reinforcementStress);

				// Same notification as the other models: for 4 new rows the array is {3, 3, -1,
				// INSERT}.
				fireTableModelChanged(new int[]{getRowCount()-1, getRowCount()-1, -1, TableModelEvent.INSERT});
			}

		}

	}

	
	
	/**
	 * Same five-column layout and code tooltips as the anchor tab, filled with StripStress rows.
	 */
	private static class StripStressTab extends JPanel {

		private final Situation situation;
		private final StripStress[] reinforcementStress;
		private final StripStressTableModel stripStressTableModel;
		private final XTable table;

		public StripStressTab(Situation situation, StripStress[] reinforcementStress) {

			this.situation = situation;
			this.reinforcementStress = reinforcementStress;
			
			this.setLayout(new BorderLayout());

			stripStressTableModel = new StripStressTableModel(reinforcementStress);
			table = new XTable(stripStressTableModel) {
				/**
				 * Implements cell level tooltip
				 */
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

					Component c = super.prepareRenderer(renderer, row, column);

					if (c instanceof JComponent) {
						JComponent jc = (JComponent)c;
						Font font = jc.getFont();
						if(column == 3) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForITR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 4) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForIPTR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else {
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, font);
						}
					}
					return c;
				}
			};
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(stripStressTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			JScrollPane scrollPane = new JScrollPane(table);

			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(true);

			table.setRowHeight(20);
			
			this.add(scrollPane, BorderLayout.CENTER);
			
			//action button
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(copyButton);

			JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
			exportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(exportButton);

			this.add(buttonPanel, BorderLayout.SOUTH);

		}

		public void updateTableModel(StripStress[] reinforcementStress) {

			stripStressTableModel.update(reinforcementStress);

		}

		
		/**
		 * Holds the strip rows; its columns, formatters and fallback are the same as in the anchor
		 * model.
		 */
		private class StripStressTableModel extends ReadOnlyDirectTableModel {

			private StripStress[] reinforcementStress;
			private final String[] columnNames = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile"),
					Resource.getLabel("tr_pas_unite"),
					Resource.getLabel("itr"),
					Resource.getLabel("iptr")
			};
			private final String[] tooltips = {
					Resource.getLabel("nom"),
					Resource.getLabel("longueur_utile_tip", "%s", Project.getProject().getUnitSystem().getLengthUnitString()),
					Resource.getLabel("tr_pas_unite_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),
					Resource.getLabel("itr_tip"),
					Resource.getLabel("iptr_tip")
			};

			public StripStressTableModel(StripStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}


			public void setReinforcementStress(StripStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}

			@Override
			public String[] getTooltips() {

				return tooltips;
			}

			@Override
			public String getStringForRow(int rowIndex) {

				return ""; 
			}

			@Override
			public NumberFormatter getFormatterFor(String columnName) {
				if(columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
					return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
				}	

				return null;
			}

			@Override
			public DirectTableModel.Sorter[] getAvailableSorters() {
				return new DirectTableModel.Sorter[0];
			}

			@Override
			public int getRowCount() {

				return reinforcementStress.length;
			}

			@Override
			public int getColumnCount() {

				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {

				return columnIndex == 0 ? String.class : Double.class;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {

				if(columnIndex == 0) {
					return reinforcementStress[rowIndex].getReinforcement().getName();
				} else if(columnIndex == 1) {
					return reinforcementStress[rowIndex].getLu();
				} else if(columnIndex == 2) {
					return reinforcementStress[rowIndex].getTr();
				} else if(columnIndex == 3) {
					return getITensilePropertyFromObject(reinforcementStress[rowIndex].getITensileProperty());
				} else if(columnIndex == 4) {
					return getIPTensilePropertyFromObject(reinforcementStress[rowIndex].getIPTensileProperty());
				}

				return 0.0;
			}

			/**
			 * Replaces the displayed stresses and notifies the table.
			 * @param reinforcementStress the new stresses to display
			 */
			private void update(StripStress[] reinforcementStress){

				setReinforcementStress(reinforcementStress);

				fireTableModelChanged(new int[]{getRowCount()-1, getRowCount()-1, -1, TableModelEvent.INSERT});
			}

		}

	}

	
	/**
	 * Struts have no useful-length column, so every later column moves left by one: ITR sits at
	 * column 2 and IPTR at column 3.
	 */
	private static class StrutStressTab extends JPanel {

		private final Situation situation;
		private final StrutStress[] reinforcementStress;
		private final StrutStressTableModel strutStressTableModel;
		private final XTable table;

		public StrutStressTab(Situation situation, StrutStress[] reinforcementStress) {

			this.situation = situation;
			this.reinforcementStress = reinforcementStress;
			
			this.setLayout(new BorderLayout());

			strutStressTableModel = new StrutStressTableModel(reinforcementStress);
			table = new XTable(strutStressTableModel) {
				/**
				 * Implements cell level tooltip
				 */
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

					Component c = super.prepareRenderer(renderer, row, column);

					if (c instanceof JComponent) {
						JComponent jc = (JComponent)c;
						Font font = jc.getFont();
						// These column numbers are one lower than in the other tabs because of the
						// missing length column; they must follow StrutStressTableModel's column
						// order.
						if(column == 2) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForITR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else if(column == 3) {
							int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
							String tooltip = getTooltipForIPTR(value);
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
						}
						else {
							PropertyPanel.setTooltipAndFontStyleForCellTable(jc, null, font);
						}
					}
					return c;
				}
			};
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(strutStressTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			JScrollPane scrollPane = new JScrollPane(table);

			table.setPreferredScrollableViewportSize(new Dimension(50, 70));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(true);

			table.setRowHeight(20);
			
			this.add(scrollPane, BorderLayout.CENTER);
			
			//action button
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(copyButton);

			JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
			exportButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame());
				}
			});
			buttonPanel.add(exportButton);

			this.add(buttonPanel, BorderLayout.SOUTH);

		}

		public void updateTableModel(StrutStress[] reinforcementStress) {

			strutStressTableModel.update(reinforcementStress);

		}

		
		private class StrutStressTableModel extends ReadOnlyDirectTableModel {

			private StrutStress[] reinforcementStress;
			/**
			 * Four columns only; getValueAt, getFormatterFor and the renderer's code columns 2 and
			 * 3 depend on this order.
			 */
			private final String[] columnNames = {
					Resource.getLabel("nom"),
					Resource.getLabel("tr_pas_unite"),
					Resource.getLabel("itr"),
					Resource.getLabel("iptr")
			};
			private final String[] tooltips = {
					Resource.getLabel("nom"),
					Resource.getLabel("tr_pas_unite_tip", "%s", Project.getProject().getUnitSystem().getForceUnitString()),
					Resource.getLabel("itr_tip"),
					Resource.getLabel("iptr_tip")
			};

			public StrutStressTableModel(StrutStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}


			public void setReinforcementStress(StrutStress[] reinforcementStress) {
				this.reinforcementStress = reinforcementStress;
			}

			@Override
			public String[] getTooltips() {

				return tooltips;
			}

			@Override
			public String getStringForRow(int rowIndex) {

				return ""; 
			}

			@Override
			public NumberFormatter getFormatterFor(String columnName) {
				// Only tr, at index 1 here, uses the meter decimal formatter.
				if(columnName.equals(columnNames[1])) {
					return ProjectPropertyPanel.METER_DECIMAL_FORMATTER;
				}	

				return null;
			}

			@Override
			public DirectTableModel.Sorter[] getAvailableSorters() {
				return new DirectTableModel.Sorter[0];
			}

			@Override
			public int getRowCount() {

				return reinforcementStress.length;
			}

			@Override
			public int getColumnCount() {

				return columnNames.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {

				return columnIndex == 0 ? String.class : Double.class;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {

				if(columnIndex == 0) {
					return reinforcementStress[rowIndex].getReinforcement().getName();
				} else if(columnIndex == 1) {
					return reinforcementStress[rowIndex].getTr();
				} else if(columnIndex == 2) {
					return getITensilePropertyFromObject(reinforcementStress[rowIndex].getITensileProperty());
				} else if(columnIndex == 3) {
					return getIPTensilePropertyFromObject(reinforcementStress[rowIndex].getIPTensileProperty());
				}

				// Any column index outside 0 to 3 gives 0.0.
				return 0.0;
			}

			/**
			 * Replaces the displayed stresses and notifies the table.
			 * @param reinforcementStress the new stresses to display
			 */
			private void update(StrutStress[] reinforcementStress){

				setReinforcementStress(reinforcementStress);

				fireTableModelChanged(new int[]{getRowCount()-1, getRowCount()-1, -1, TableModelEvent.INSERT});
			}

		}

	}

	/**
	 * Renderer
	 */
	public static class SurfaceNumberComboBoxRenderer implements ListCellRenderer {

		/**
		 * The renderer wraps the combo box's original renderer, so the base look stays the same
		 * and only the text, tooltip and critical-row background are replaced.
		 */
		private ListCellRenderer listCellRenderer;
		private final int criticalSurfaceIndex;

		public SurfaceNumberComboBoxRenderer(ListCellRenderer renderer, int criticalSurfaceIndex) {
			this.listCellRenderer = renderer;
			this.criticalSurfaceIndex = criticalSurfaceIndex;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// The cast expects the wrapped renderer to return a JLabel; any other component type
			// throws ClassCastException here.
			JLabel label = (JLabel) listCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String toDisplay = "";

			// A null value gives an empty string, because getDisplayItemForFailureSurface matches
			// none of its instanceof tests for null.
			toDisplay = getDisplayItemForFailureSurface((FailureSurface)value);
			
			label.setText(toDisplay);
			label.setToolTipText(toDisplay);
			
			// Only list row criticalSurfaceIndex-1 gets the highlight; every other row keeps the
			// background the wrapped renderer set for selection state. Example: critical index 1
			// colours row 0.
			if(index == criticalSurfaceIndex-1) //0 based (from 1 based)
				label.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
			
			return label;
			
		}
		

	}
	
	/**
	 * Builds one line of text per surface type, from the surface number and its defining
	 * coordinates, each formatted by DECIMAL_FORMATTER_00. A coordinate that fails to format shows
	 * as "#", so one bad value does not hide the rest of the line.
	 */
	public static String getDisplayItemForFailureSurface(FailureSurface value) {
		
		String toDisplay = "";

		if(value instanceof FailureCircle) {
			FailureCircle failureCircle = (FailureCircle)value;
			String x0;
			
			try {
				x0 = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getCenter().getX());
			} catch (ParseException e) {
				x0 = "#";
			}
			
			String y0;
			try {
				y0 = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getCenter().getY());
			} catch (ParseException e) {
				y0 = "#";
			}
			String r;
			try {
				r = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failureCircle.getRadius());
			} catch (ParseException e) {
				r = "#";
			}
			// Circles show number, centre and radius. Example: circle 4 gives the numcercle label,
			// "= 4", then "; X0= ", "; Y0= " and "; R= ", each followed by its formatted value.
			toDisplay = Resource.getLabel("numcercle") + "= " + failureCircle.getSurfaceNumber() + 
					"; X0= " + x0 +
					"; Y0= " + y0 +
					"; R= " + r ;          
		} else if(value instanceof FailurePolyline) {
			FailurePolyline failurePolygon = (FailurePolyline)value;
			String x;
			try {
				x = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failurePolygon.getInterval1Point().getX());
			} catch (ParseException e) {
				x = "#";
			}
			String y;
			try {
				y = GUIFactory.DECIMAL_FORMATTER_00.valueToString(failurePolygon.getInterval1Point().getY());
			} catch (ParseException e) {
				y = "#";
			}

			// Polylines show their number and the point returned by getInterval1Point.
			toDisplay = Resource.getLabel("numsurf") + "= " + failurePolygon.getSurfaceNumber() + 
					"; XINT1= " + x +
					"; YINT1= " + y ;          
		} else if(value instanceof LogarithmicFailureSpiral) {
			LogarithmicFailureSpiral logarithmicFailureSpiral = (LogarithmicFailureSpiral)value;
			String x;
			try {
				x = GUIFactory.DECIMAL_FORMATTER_00.valueToString(logarithmicFailureSpiral.getPole().getX());
			} catch (ParseException e) {
				x = "#";
			}
			String y;
			try {
				y = GUIFactory.DECIMAL_FORMATTER_00.valueToString(logarithmicFailureSpiral.getPole().getY());
			} catch (ParseException e) {
				y = "#";
			}

			// For spirals, the separator text before each pole coordinate comes from resource
			// labels instead of fixed strings.
			toDisplay = Resource.getLabel("numsurf") + "= " + logarithmicFailureSpiral.getSurfaceNumber() + 
					Resource.getLabel("xpole_comboBoxRenderer") + x +
					Resource.getLabel("ypole_comboBoxRenderer") + y ;          
		}
		
		// Null, and any FailureSurface subtype other than circle, polyline or spiral, give an
		// empty string.
		return toDisplay;
	}
	
	
	/**
	 * Maps the tensile classification to the code shown in the ITR column: STEEL to 1,
	 * SOIL_NAIL_INTERACTION to 2, anything else to 0. A null id makes the switch throw
	 * NullPointerException.
	 */
	public static int getITensilePropertyFromObject(ReinforcementStress.ITensileProperty id) {
		switch(id) {
		case STEEL : return 1;
		case SOIL_NAIL_INTERACTION : return 2;
		default : return 0; //NO_TENSILE_FORCE 
		}
	}
	
	/**
	 * IPTR codes 0 to 3 follow the enum order shown. Any other constant also gives 0, so on screen
	 * it looks the same as NO_CALCULATED_FORCE.
	 */
	public static int getIPTensilePropertyFromObject(ReinforcementStress.IPTensileProperty id) {
		switch(id) {
		case NO_CALCULATED_FORCE : return 0;
		case CALCULATION_ON_PRESCRIBED_EXTERNAL_PART : return 1;
		case CALCULATION_ON_EXTERNAL_SIDE : return 2;
		case CALCULATION_ON_INTERNAL_SIDE : return 3;
		default : return 0;
		}
	}

	/**
	 * ICIS codes 1 to 5; any other constant gives 0, which getTooltipForICIS has no label for.
	 */
	public static int getIShearPropertyFromObject(NailStress.IShearProperty id) {
		switch(id) {
		case LONG_RIGID_INCLUSION : return 1;
		case LONG_FLEXIBLE_INCLUSION : return 2;
		case SHORT_RIGID_INCLUSION : return 3;
		case SHORT_FLEXIBLE_INCLUSION : return 4;
		case TR_BY_TWO_CRITERION : return 5;
		default : return 0;
		}
	}
	/**
	 * IPCI codes 0 to 5. The first four match the IPTR codes, so the IPCI tooltips reuse the IPTR
	 * labels for those values.
	 */
	public static int getIPShearPropertyFromObject(NailStress.IPShearProperty id) {
		switch(id) {
		case NO_CALCULATED_FORCE : return 0;
		case CALCULATION_ON_PRESCRIBED_EXTERNAL_PART : return 1;
		case CALCULATION_ON_EXTERNAL_SIDE : return 2;
		case CALCULATION_ON_INTERNAL_SIDE : return 3;
		case LONG_INCLUSION_ON_BOTH_SIDES : return 4;
		case PRESCRIBED_SHEAR : return 5;
		default : return 0;
		}
	}
	
	/**
	 * Tooltip text for an ITR code shown in a table cell.
	 * @param itr the ITR code
	 * @return the tooltip, or null for an unknown code
	 */
	private static String getTooltipForITR(int itr) {
		
		// Code 0 (no tensile force) and any unknown code give null, so such cells show no tooltip.
		switch (itr) {
		case 1: return Resource.getLabel("itr_par_acier");
		case 2: return Resource.getLabel("itr_par_frottement");
		default: return null;
		}
	}
	
	/**
	 * Every value getIPTensilePropertyFromObject can return (0 to 3) has a label here.
	 */
	private static String getTooltipForIPTR(int iptr) {
		
		switch (iptr) {
		case 0: return Resource.getLabel("iptr_pas_effort_calcul");
		case 1: return Resource.getLabel("iptr_calcul_partie_externe_imposee");
		case 2: return Resource.getLabel("iptr_calcul_partie_externe");
		case 3: return Resource.getLabel("iptr_calcul_partie_interne");
		default: return null;
		}
	}

	/**
	 * Covers codes 1 to 5 from getIShearPropertyFromObject; 0 gives null and so no tooltip.
	 */
	private static String getTooltipForICIS(int iptr) {
		
		switch (iptr) {
		case 1: return Resource.getLabel("icis_inclusion_longue_resistante");
		case 2: return Resource.getLabel("icis_inclusion_longue_peu_resistante");
		case 3: return Resource.getLabel("icis_inclusion_courte_resistante");
		case 4: return Resource.getLabel("icis_inclusion_courte_peu_resistante");
		case 5: return Resource.getLabel("icis_limitation_tr_sur_2");
		default: return null;
		}
	}
	
	/**
	 * Codes 0 to 3 reuse the iptr labels, because the first four shear calculation options are the
	 * same as the tensile ones; 4 and 5 have labels of their own.
	 */
	private static String getTooltipForIPCI(int iptr) {
		
		switch (iptr) {
		case 0: return Resource.getLabel("iptr_pas_effort_calcul");
		case 1: return Resource.getLabel("iptr_calcul_partie_externe_imposee");
		case 2: return Resource.getLabel("iptr_calcul_partie_externe");
		case 3: return Resource.getLabel("iptr_calcul_partie_interne");
		case 4: return Resource.getLabel("ipci_inclusion_longue");
		case 5: return Resource.getLabel("ipci_cisaillement_impose");
		default: return null;
		}
	}

	
} //end class
