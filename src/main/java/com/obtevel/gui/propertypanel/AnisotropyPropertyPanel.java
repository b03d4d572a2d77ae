/*
 * Shows a soil layer's anisotropy values as an editable table of angle and cohesion pairs above a
 * chart of the same points, and edits those values in place. The constructor fills the panel only
 * in vertical display mode when the project is not null. In any other case the panel stays empty.
 * The table model reads and writes the SoilLayer directly. Each edit updates the layer, rebuilds
 * the chart from the layer's current values and asks the main frame to refresh everything. Rows
 * whose index the layer reports as having an out-of-range angle are highlighted and get a tooltip
 * naming the row.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.Project;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.Curve;
import com.obtevel.gui.CurvePanel;
import com.obtevel.gui.MainFrame;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.Selector;
import com.tscommon.SmartList;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.NumberFormatter;

import org.jfree.data.Range;

public class AnisotropyPropertyPanel extends PropertyPanel {
	private final SoilLayer soilLayer;
	private CurvePanel curvePanel;
	/**
	 * Kept in a field so that setValueAt can rebuild the chart with the same layout and selector
	 * settings used at construction.
	 */
	private CurvePanel.ChartInfo chartInfo;

	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	public static final Dimension CURVE_PANEL_DIMENSION = new Dimension(200, 150);

	public AnisotropyPropertyPanel(SoilLayer soilLayer) {
		super();
		this.soilLayer = soilLayer;

		// Content is built only in vertical mode. The else branch adds nothing, so in other modes
		// the panel has only what the superclass gives it.
		if (MainFrame.getMainFrame().getDisplayMode() == MainFrame.DisplayMode.VERTICAL_MODE) {
			if (!Project.getProject().isNull()) {
				JPanel assistantPropPanel = new LayoutWithBackButtonPanel(
						GUIFactory.createLabel("courbe_anisotropie_titre", "courbe_anisotropie"),
						new SoilLayerPropertyPanel(getSoilLayer()));

				JPanel tablePanel = new JPanel(new BorderLayout());
				tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				tablePanel.add(new AnisotropyCurveTable(), BorderLayout.NORTH);
				// Both ranges are passed as null, and the only selector is
				// CurvePanel.ALL_POINTS_SELECTOR.
				chartInfo = new CurvePanel.ChartInfo((Range) null, (Range) null, CurvePanel.ChartLayout.CHART_WITH_TOP_MARGIN,
						new Selector[] { CurvePanel.ALL_POINTS_SELECTOR });
				curvePanel = new CurvePanel(Resource.getLabel("anisotropie_assistant_courbe"),
						Resource.getLabel("angle_degree", "%d",
								Project.getProject().getUnitSystem().getAngleUnitString()), Resource.getLabel("c_unite",
								"%u", Project.getProject().getUnitSystem().getForceUnitString()),
						createCurveFromAnisotropyValues(getSoilLayer().getAnisotropyValues()), chartInfo);
				// setValueAt repeats these three adjustments after each setChart call, so a
				// changed chart also has no title or legend.
				curvePanel.setChartTitle(null);
				curvePanel.setPreferredSize(CURVE_PANEL_DIMENSION);
				curvePanel.getChart().removeLegend();
				tablePanel.add(curvePanel, BorderLayout.CENTER);

				JScrollPane scrollPane = new JScrollPane(tablePanel);

				assistantPropPanel.add(scrollPane, BorderLayout.CENTER);
				setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
						Resource.getLabel("propriete_projet")));

				add(assistantPropPanel);
			}
		} else {
			if (!Project.getProject().isNull()) {
			}
		}

	}

	/**
	 * Turns each value into one point, with the angle as x and the cohesion as y, in array order.
	 * An empty array gives a curve with no points. The axis labels use the same resource keys and
	 * unit strings as the panel's axes.
	 */
	private Curve createCurveFromAnisotropyValues(SoilLayer.AnisotropyValue[] anisotropyValues) {
		SmartList<Point2D> anisotropyPoints = new SmartList<Point2D>();
		for (SoilLayer.AnisotropyValue anisotropyValue : anisotropyValues) {
			anisotropyPoints.add(new Point2D.Double(anisotropyValue.getAngle(), anisotropyValue.getCohesion()));
		}
		return new Curve("c", anisotropyPoints, Resource.getLabel("angle_degree", "%d", Project.getProject()
				.getUnitSystem().getAngleUnitString()), Resource.getLabel("c_unite", "%u", Project.getProject()
				.getUnitSystem().getForceUnitString()));
	}

	private class AnisotropyCurveTable extends JPanel {
		private final XTable table;
		private final AnisotropyCurveTableModel anisotropyCurveTableModel;
		private final JScrollPane scrollPane;

		public AnisotropyCurveTable() {
			setLayout(new BorderLayout());

			// TABLE
			// =====
			anisotropyCurveTableModel = new AnisotropyCurveTableModel();
			table = new XTable(anisotropyCurveTableModel) {
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;

						// The layer is asked again for every rendered cell, so highlighting
						// follows edits without any cached state.
						SmartList<Integer> pointsWithAngleOutOfRange = getSoilLayer().pointsWithAngleOutOfRange();
						// Row indexes are 0-based, but the tooltip shows row + 1 to match the
						// number column; for example, row 2 is reported as "3".
						if (pointsWithAngleOutOfRange.contains(new Integer(row))) {
							jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
							jc
									.setToolTipText(Resource.getLabel("angle_hors_limite_erreur", "%u", "" + (row + 1)));
						}
						else {
							// Clears the tooltip so that a reused renderer component does not keep
							// the message from an earlier out-of-range row.
							jc.setToolTipText(null);
						}
					}
					return c;
				}
			};

			// The same focus action is registered for four keys, the forward and backward Tab and
			// Enter variants.
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
			new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

			// Both Double columns use the model's formatter. getFormatterFor returns
			// GUIFactory.DECIMAL_FORMATTER_000 for every column name.
			table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anisotropyCurveTableModel));
			table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());

			// Horizontal centering for first column (numbers).
			DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
			// Column 0 reports Integer.class, so the Double renderer above does not apply to it;
			// it gets its own centered renderer.
			table.getColumnModel().getColumn(AnisotropyCurveTableModel.NUM_C_COLUMN_INDEX).setCellRenderer(defaultTableCellRenderer);

			JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			scrollPane = new JScrollPane(table);

			table.setPreferredScrollableViewportSize(new Dimension(200, 160));
			table.setFillsViewportHeight(true);
			table.getTableHeader().setResizingAllowed(false);
			table.setRowHeight(20);

			add(topPanel, BorderLayout.NORTH);
			add(scrollPane, BorderLayout.CENTER);

			// Must run after the table and its columns exist, because it reads the column model.
			initColumnWidth(table);
		}// AnisotropyCurveTable()

		private class AnisotropyCurveTableModel extends DirectTableModel {
			public static final int NUM_C_COLUMN_INDEX = 0;
            private final String[] columnNames = { Resource.getLabel("numero"),
					Resource.getLabel("angle_degree", "%d", Project.getProject().getUnitSystem().getAngleUnitString()),
					Resource.getLabel("c_unite", "%u", Project.getProject().getUnitSystem().getForceUnitString()) };

			private final String[] tooltips = { Resource.getLabel("numero_elements_anisotropie_courbe_tip"),
					Resource.getLabel("angle_degree_tip"), Resource.getLabel("c_unite_tip") };

			public AnisotropyCurveTableModel() {
				super(new Object[] { 0, 0, 0 });
			}

			public Object[] addRow(Object[] values) {
				return null;
			}

			public Object[] removeRow(int rowIndex) {
				return null;
			}

			@Override
			public String[] getTooltips() {
				return tooltips;
			}

			@Override
			public NumberFormatter getFormatterFor(String columnName) {
				return GUIFactory.DECIMAL_FORMATTER_000;
			}

			@Override
			public String getStringForRow(int rowIndex) {
				return "";
			}

			@Override
			public Sorter[] getAvailableSorters() {
				return new Sorter[] {};
			}

			@Override
			public int getRowCount() {
				return getSoilLayer().getAnisotropyValuesCount();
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
				// Column 0 is Integer and the others are Double, which picks the Double renderer
				// and editor registered on the table.
				return (columnIndex == 0 ? Integer.class : Double.class);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// The angle in rows 0 and 7 is fixed, while cohesion stays editable on every row.
				// For example, (0,1) and (7,1) are not editable but (7,2) is. The number column is
				// never editable.
				if (columnIndex == 1 && (rowIndex == 0 || rowIndex == 7)) {
					return false;
				}
				return (columnIndex > 0);
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 0 is computed as the 1-based row number; only columns 1 and 2 come from
				// the layer.
				if (columnIndex == NUM_C_COLUMN_INDEX)
					return rowIndex + 1;
				else if (columnIndex == 1)
					return getSoilLayer().getAnisotropyValue(rowIndex).getAngle();
				else if (columnIndex == 2)
					return getSoilLayer().getAnisotropyValue(rowIndex).getCohesion();
				else
					return 0;

			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				// The editor value is cast to Double. Any other column is not written, but the
				// notification and chart rebuild below still run.
				if (columnIndex == 1)
					getSoilLayer().getAnisotropyValue(rowIndex).setAngle((Double) aValue);
				else if (columnIndex == 2)
					getSoilLayer().getAnisotropyValue(rowIndex).setCohesion((Double) aValue);
				fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });

				// The chart is rebuilt from all of the layer's values, not just the edited row,
				// reusing the chartInfo stored at construction.
				curvePanel.setChart(Resource.getLabel("anisotropie_assistant_courbe"), new Curve[] { createCurveFromAnisotropyValues(getSoilLayer()
						.getAnisotropyValues()) }, chartInfo);
				curvePanel.setChartTitle(null);
				curvePanel.getChart().removeLegend();
				MainFrame.getMainFrame().updateAll();
			}

		}
	}

	@Override
	public void update() {

	}

	@Override
	public boolean isCorrect() {
		// Always reports the panel as correct, whatever the angle checks find.
		return true;
	}

	/**
	 * Column 0 gets a preferred width of 1 so it shrinks toward its minimum. Each other column is
	 * resized to fit its header cell.
	 */
	public void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(1);
			}
			else {
				column.sizeWidthToFit();
			}
		}
	}

}
