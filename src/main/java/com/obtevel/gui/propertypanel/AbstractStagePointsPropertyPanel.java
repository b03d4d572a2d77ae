/*
 * Shared base of the stage hydraulic point editors (groundwater, groundwater bottom, external
 * groundwater): a back button to the stage properties, an optional option component, a table of
 * the points (number, x, y and, for the groundwater top, the angle) read straight from the stage,
 * and a delete button. Moving a point from the table and deleting one go through the undo edits
 * given by the subclass; selecting a row selects the point in the graphical panel.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.Project;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.ObtevelEdit;
import com.tscommon.GUIFactory;
import com.tscommon.Resource;
import com.tscommon.XTable;
import com.tscommon.model.DirectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.NumberFormatter;

/**
 * T is the concrete point type of the stage. A subclass supplies the point array through getPoints
 * and the undo edits that move or delete a point. Every table method reads the points again
 * through getPoints and does not hold its own list.
 */
@SuppressWarnings("serial")
abstract class AbstractStagePointsPropertyPanel<T extends AbstractPoint> extends PropertyPanel {

	/**
	 * Protected so that subclasses can read their points from the stage in getPoints.
	 */
	protected final Stage stage;
	private final XTable table;
	/**
	 * The model reads the stage live on each call, so the table shows changes made elsewhere only
	 * after fireTableDataChanged, which update() and the delete action call.
	 */
	private final StagePointTableModel model;
	private final JButton deleteButton;
	/**
	 * Set while the table selection is changed from the graphical panel, so that it is not sent
	 * back to it.
	 */
	private boolean selectingFromOutside = false;

	/**
	 * @param options component shown above the table (check box...), or null
	 */
	protected AbstractStagePointsPropertyPanel(Stage stage, String titleKey, JComponent options) {
		// This is assigned first because the last statement of this constructor (selectPoint)
		// already calls the subclass's getPoints. That runs before the subclass constructor body,
		// so getPoints may rely only on this field, not on subclass fields.
		this.stage = stage;
		// The back button leads to a new StagePropertyPanel for the same stage.
		JPanel mainPanel = new PropertyPanel.LayoutWithBackButtonPanel(GUIFactory.createLabel(titleKey, titleKey + "_tip"),
				new StagePropertyPanel(stage));

		deleteButton = GUIFactory.createButton(Resource.getLabel("supprimer"), null, Resource.getLabel("supprimer_tip"));
		// The button starts disabled. The selection listener enables it whenever a row is selected
		// and disables it when the selection is cleared.
		deleteButton.setEnabled(false);
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(deleteButton);

		model = new StagePointTableModel();
		table = new XTable(model);
		// Double cells are formatted through the model's getFormatterFor: METER_DECIMAL_FORMATTER
		// for x and y, and ANGLE_DECIMAL_FORMATTER for the angle column.
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(model));
		table.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.setRowHeight(20);
		// A preferred width of 1 shrinks the read-only number column, which leaves the width to
		// the coordinate columns.
		table.getColumnModel().getColumn(0).setPreferredWidth(1);
		// Tab and shift Tab move between editable cells and hand the focus to the delete button
		// past the last or first one. The Enter actions below get no exit component, so they wrap
		// around inside the table.
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), deleteButton);
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), deleteButton);
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events of a selection still being changed are skipped, so only the
				// final row is acted on.
				if (e.getValueIsAdjusting()) return;
				int row = table.getSelectedRow();
				deleteButton.setEnabled(row >= 0);
				// The point chosen in the table becomes the selection of the graphical panel.
				if (!selectingFromOutside && row >= 0 && row < getPoints().length) {
					// The bound check covers a row that no longer exists after the stage lost
					// points. Without it the array access would throw.
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(getPoints()[row]);
					MainFrame.getMainFrame().updateAll();
				}
			}
		});

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// With no selected row, or a row past the current end of the point array, nothing
				// is deleted.
				if (row < 0 || row >= getPoints().length) return;
				// Editing is cancelled rather than stopped, so the pending editor value is not
				// written through setValueAt into a point that is about to disappear.
				if (table.isEditing()) table.getCellEditor().cancelCellEditing();
				// The graphical selection is cleared first so that it does not keep pointing at
				// the deleted point.
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				// do_() performs the deletion, and its result is registered with the undo manager.
				// The history line is added afterwards with the subclass's label key.
				MainFrame.getMainFrame().getUndoManager().addEdit(createDeletionEdit(getPoints()[row]).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(getDeletionLabelKey()));
				// The table is refreshed before moving the selection, so moveToNextRowAfterDelete
				// sees the reduced row count.
				model.fireTableDataChanged();
				moveToNextRowAfterDelete(table, row);
				MainFrame.getMainFrame().updateAll();
			}
		});

		JPanel centerPanel = new JPanel(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		// With null options, only the delete button sits above the table.
		if (options != null) northPanel.add(options, BorderLayout.NORTH);
		northPanel.add(buttonsPanel, BorderLayout.SOUTH);
		centerPanel.add(northPanel, BorderLayout.NORTH);
		centerPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		// The border title is the stage-properties label, not the title key given to the
		// constructor.
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
		add(mainPanel);

		// The point already selected in the graphical panel, if it is one of ours, is shown.
		selectPoint(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable());
	}

	/**
	 * Row i of the table is element i of this array, so the array order defines the row numbers.
	 */
	protected abstract T[] getPoints();

	/**
	 * Called from setValueAt with the point's current location changed in one coordinate. The
	 * returned edit is applied with do_().
	 */
	protected abstract ObtevelEdit createModificationEdit(T point, Point2D newLocation);

	protected abstract ObtevelEdit createDeletionEdit(T point);

	/**
	 * The label keys are resolved with Resource.getLabel for the history line shown after each
	 * move or deletion.
	 */
	protected abstract String getModificationLabelKey();

	protected abstract String getDeletionLabelKey();

	/**
	 * Only the groundwater top has an angle column.
	 */
	protected boolean hasAngle() {
		// When true, the model is built with a fourth column that reads and writes through
		// getAngle and setAngle. This runs while the base constructor creates the model, so an
		// override must not depend on subclass fields.
		return false;
	}

	protected double getAngle(T point) {
		return 0;
	}

	/**
	 * An angle set here is applied directly: unlike a move, it goes through no undo edit and adds
	 * no history line.
	 */
	protected void setAngle(T point, double angle) {
	}

	/**
	 * Selects the row of the given point, or clears the selection when it is not one of the
	 * stage's points (null included).
	 */
	protected void selectPoint(Object point) {
		// The flag keeps the selection listener from pushing this selection back to the graphical
		// panel. The finally block resets it on the early return as well.
		selectingFromOutside = true;
		try {
			// A running edit is dropped before the row selection changes, so its value is not
			// applied to another row.
			if (table.isEditing()) table.getCellEditor().cancelCellEditing();
			T[] points = getPoints();
			for (int i = 0; i < points.length; i++) {
				// Points are matched by identity (==), so only the very object from this stage
				// selects a row.
				if (points[i] == point) {
					table.setRowSelectionInterval(i, i);
					scrollToVisible(table, i, 0);
					return;
				}
			}
			// When nothing matches, or the argument is null, the selection is cleared, and the
			// listener then disables the delete button.
			table.clearSelection();
		} finally {
			selectingFromOutside = false;
		}
	}

	@Override
	public void update() {
		// fireTableDataChanged drops the table's row selection, so the row is restored afterwards
		// from the graphical panel's selection.
		Object selected = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		model.fireTableDataChanged();
		selectPoint(selected);
	}

	@Override
	public boolean isCorrect() {
		// There are no fields to validate here; a cell edit is applied as soon as it is committed.
		return true;
	}

	/**
	 * Rows are the stage's points in their order; nothing is copied.
	 */
	private class StagePointTableModel extends DirectTableModel {
		/**
		 * Column names and tooltips are fixed at construction: three entries, or four when
		 * hasAngle() is true.
		 */
		private final String[] columnNames;
		private final String[] toolTips;

		StagePointTableModel() {
			super(new Object[] { 0, 0., 0., 0. });
			// The unit strings are read once, so the headers keep the units in force when the
			// panel was built.
			Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
			if (hasAngle()) {
				columnNames = new String[] { Resource.getLabel("numero"),
						Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
						Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()),
						Resource.getLabel("angle_degree", "%d", unitSystem.getAngleUnitString()) };
				toolTips = new String[] { Resource.getLabel("numero"), Resource.getLabel("x_m_tip"),
						Resource.getLabel("y_m_tip"), Resource.getLabel("angle_degree_tip") };
			} else {
				columnNames = new String[] { Resource.getLabel("numero"),
						Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
						Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()) };
				toolTips = new String[] { Resource.getLabel("numero"), Resource.getLabel("x_m_tip"),
						Resource.getLabel("y_m_tip") };
			}
		}

		public int getRowCount() {
			return getPoints().length;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class<?> getColumnClass(int column) {
			// Column 0 is Integer and the rest are Double, so the table's Double renderer and
			// editor apply to the coordinates and the angle.
			return column == 0 ? Integer.class : Double.class;
		}

		public boolean isCellEditable(int row, int column) {
			// Only the number column is read-only.
			return column > 0;
		}

		public Object getValueAt(int row, int column) {
			T point = getPoints()[row];
			switch (column) {
			case 0:
				// The displayed number is the 1-based row index; it is not stored on the point.
				// For example, row 0 shows 1.
				return row + 1;
			case 1:
				return point.getX();
			case 2:
				return point.getY();
			default:
				// This is reached only for column 3, which exists only when hasAngle() is true.
				return getAngle(point);
			}
		}

		public void setValueAt(Object value, int row, int column) {
			// Non-numeric values are ignored, and so are rows past the end of the array, which can
			// happen after points were removed while a cell was being edited.
			if (!(value instanceof Number) || row >= getPoints().length) return;
			double v = ((Number) value).doubleValue();
			T point = getPoints()[row];
			if (column == 1 || column == 2) {
				// Only the edited coordinate changes. For example, typing 4.0 in the x column of a
				// point at (2, 3) gives the new location (4, 3).
				Point2D newLocation = (column == 1) ? new Point2D.Double(v, point.getY()) : new Point2D.Double(point.getX(), v);
				// An unchanged location returns before any edit is made, so no empty undo step and
				// no history line are created.
				if (newLocation.getX() == point.getX() && newLocation.getY() == point.getY()) return;
				MainFrame.getMainFrame().getUndoManager().addEdit(createModificationEdit(point, newLocation).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel(getModificationLabelKey()));
			} else if (column == 3) {
				// The angle goes straight to the point, with no undo edit and no history line.
				setAngle(point, v);
			}
			MainFrame.getMainFrame().updateAll();
			fireTableModelChanged(new int[] { row, row, column });
		}

		public Object[] addRow(Object[] values) {
			// The model never adds rows; points are created elsewhere.
			return null;
		}

		public Object[] removeRow(int rowIndex) {
			// Rows are never removed through the model; deletion goes only through the delete
			// button.
			return null;
		}

		public String[] getTooltips() {
			return toolTips;
		}

		public NumberFormatter getFormatterFor(String columnName) {
			// The number column gets no formatter.
			if (columnName.equals(columnNames[0])) return null;
			// columnNames[3] is read only when hasAngle() is true; without the angle column the
			// array has three entries and index 3 would throw.
			if (hasAngle() && columnName.equals(columnNames[3])) return ANGLE_DECIMAL_FORMATTER;
			return METER_DECIMAL_FORMATTER;
		}

		public String getStringForRow(int rowIndex) {
			// The text for a row is the point's name.
			return getPoints()[rowIndex].getName();
		}

		public Sorter[] getAvailableSorters() {
			// With no sorters, the visual row order stays equal to the array order, which
			// selectPoint and the edit methods depend on.
			return new Sorter[0];
		}
	}
}
