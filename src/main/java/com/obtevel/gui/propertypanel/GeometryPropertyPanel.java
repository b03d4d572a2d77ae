/*
 * Editor of the project geometry: a tab with the points (name, x, y; coordinates editable through
 * undoable moves) and a tab with the segments (read-only), each with a delete button. Selecting a
 * row selects the object in the graphical panel; the selection tools push theirs back through
 * setSelectedElementaryPaintable. The two table models are also used by the geometry summary.
 */
package com.obtevel.gui.propertypanel;

import com.obtevel.business.AbstractPoint;
import com.obtevel.business.ElementaryPaintable;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.undo.AbstractPointModificationEdit;
import com.obtevel.gui.undo.PointDeletionEdit;
import com.obtevel.gui.undo.SegmentDeletionEdit;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.NumberFormatter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

@SuppressWarnings("serial")
public class GeometryPropertyPanel extends PropertyPanel {

	/**
	 * Tab 0 holds the points and tab 1 the segments; setSelectedElementaryPaintable relies on
	 * these indices.
	 */
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final PointTableModel pointTableModel = new PointTableModel();
	private final SegmentTableModel segmentTableModel = new SegmentTableModel();
	/**
	 * Row i of this table is project point i, and row i of the segment table is project segment i.
	 */
	private final XTable pointTable = new XTable(pointTableModel);
	private final XTable segmentTable = new XTable(segmentTableModel);
	/**
	 * Set while a selection comes from the graphical panel, so it is not sent back.
	 */
	private boolean selectingFromOutside = false;

	public GeometryPropertyPanel() {
		// The title label gets a null back target.
		JPanel mainPanel = new PropertyPanel.LayoutWithBackButtonPanel(GUIFactory.createLabel("geometrie", "geometrie_tip"), null);

		pointTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(pointTableModel));
		pointTable.setDefaultEditor(Double.class, new XTable.SmartCellEditor());
		// No editor is registered for the segment table.
		segmentTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(segmentTableModel));

		tabbedPane.addTab(Resource.getLabel("points"), createTablePanel(pointTable, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = pointTable.getSelectedRow();
				// Rows past the current point count are ignored, as is a missing selection.
				if (row < 0 || row >= project.getPointCount()) return;
				// Editing is cancelled so that the pending editor value is not written to
				// whichever point takes this row after the deletion.
				if (pointTable.isEditing()) pointTable.getCellEditor().cancelCellEditing();
				Point point = project.getPoint(row);
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				// The point's linked segments are handed to the deletion edit together with the
				// point.
				MainFrame.getMainFrame().getUndoManager().addEdit(new PointDeletionEdit(point, point.getLinkedSegments()).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_supprime"));
				// update() refreshes both tables, because the segment list is refreshed along with
				// the points.
				update();
				moveToNextRowAfterDelete(pointTable, row);
				MainFrame.getMainFrame().updateAll();
			}
		}));
		tabbedPane.addTab(Resource.getLabel("segments"), createTablePanel(segmentTable, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = segmentTable.getSelectedRow();
				if (row < 0 || row >= project.getSegmentCount()) return;
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				// The segment is looked up by row index at click time, after the bound check
				// above.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentDeletionEdit(project.getSegment(row)).do_());
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("segment_supprime"));
				update();
				moveToNextRowAfterDelete(segmentTable, row);
				MainFrame.getMainFrame().updateAll();
			}
		}));

		mainPanel.add(tabbedPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("geometrie")));
		add(mainPanel);

		// A point or segment already selected in the graphical panel is shown at once.
		Object selected = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if (selected instanceof ElementaryPaintable) {
			setSelectedElementaryPaintable((ElementaryPaintable) selected);
		}
	}

	/**
	 * Opens the panel on the points tab with the given point selected.
	 */
	public GeometryPropertyPanel(Point point) {
		this();
		// If the point is not in the project, nothing is selected and the first tab stays as it
		// is.
		setSelectedElementaryPaintable(point);
	}

	private JPanel createTablePanel(final XTable table, ActionListener deleteAction) {
		// Each tab gets its own delete button, enabled only while its table has a selected row.
		final JButton deleteButton = GUIFactory.createButton(Resource.getLabel("supprimer"), null, Resource.getLabel("supprimer_tip"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(deleteAction);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.setRowHeight(20);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return;
				int row = table.getSelectedRow();
				deleteButton.setEnabled(row >= 0);
				// The button state is updated before this return, so a selection coming from
				// outside still enables or disables delete.
				if (selectingFromOutside || row < 0) return;
				// The object chosen in the table becomes the graphical selection.
				if (table == pointTable && row < project.getPointCount()) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(project.getPoint(row));
				} else if (table == segmentTable && row < project.getSegmentCount()) {
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(project.getSegment(row));
				}
				// Views are refreshed even when the row is past the current count and no selection
				// was pushed.
				MainFrame.getMainFrame().updateAll();
			}
		});
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(deleteButton);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(buttonsPanel, BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Shows the tab of the given point or segment and selects its row; any other value clears the
	 * selections.
	 */
	public void setSelectedElementaryPaintable(ElementaryPaintable paintable) {
		selectingFromOutside = true;
		try {
			// Both tables are cleared first, so at most one of them keeps a selected row.
			pointTable.clearSelection();
			segmentTable.clearSelection();
			if (paintable instanceof Point) {
				// indexOf compares with equals, so the row is that of the first project point
				// equal to the argument.
				int row = java.util.Arrays.asList(project.getPoints()).indexOf(paintable);
				if (row >= 0) {
					// The tab is switched only when the object is found.
					tabbedPane.setSelectedIndex(0);
					pointTable.setRowSelectionInterval(row, row);
					scrollToVisible(pointTable, row, 0);
				}
			} else if (paintable instanceof Segment) {
				int row = java.util.Arrays.asList(project.getSegments()).indexOf(paintable);
				if (row >= 0) {
					tabbedPane.setSelectedIndex(1);
					segmentTable.setRowSelectionInterval(row, row);
					scrollToVisible(segmentTable, row, 0);
				}
			}
		} finally {
			// The finally block resets the flag even if a selection call throws.
			selectingFromOutside = false;
		}
	}

	@Override
	public void update() {
		// A running edit is cancelled before the rows are reloaded, so its value does not land on
		// another point.
		if (pointTable.isEditing()) pointTable.getCellEditor().cancelCellEditing();
		Object selected = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		pointTableModel.fireTableDataChanged();
		segmentTableModel.fireTableDataChanged();
		// Anything that is not an ElementaryPaintable, null included, clears both tables.
		setSelectedElementaryPaintable(selected instanceof ElementaryPaintable ? (ElementaryPaintable) selected : null);
	}

	@Override
	public boolean isCorrect() {
		return true;
	}

	/**
	 * The project's points: name, x, y. Editing x or y moves the point through an undoable edit.
	 */
	public static class PointTableModel extends DirectTableModel {
		private final String[] columnNames;
		private final String[] toolTips;

		public PointTableModel() {
			super(new Object[] { "", 0., 0. });
			Project.UnitSystem unitSystem = Project.getProject().getUnitSystem();
			columnNames = new String[] { Resource.getLabel("nom"),
					Resource.getLabel("x_m", "%m", unitSystem.getLengthUnitString()),
					Resource.getLabel("y_m", "%m", unitSystem.getLengthUnitString()) };
			toolTips = new String[] { Resource.getLabel("nom"), Resource.getLabel("x_m_tip"), Resource.getLabel("y_m_tip") };
		}

		public int getRowCount() {
			return Project.getProject().getPointCount();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Class<?> getColumnClass(int column) {
			// Column 0 holds the name as a String; the coordinate columns are Double.
			return column == 0 ? String.class : Double.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column > 0;
		}

		public Object getValueAt(int row, int column) {
			Point point = Project.getProject().getPoint(row);
			switch (column) {
			case 0:
				return point.getName();
			case 1:
				return point.getX();
			default:
				return point.getY();
			}
		}

		public void setValueAt(Object value, int row, int column) {
			// Names cannot be changed here. Non-numeric values and stale rows are ignored.
			if (!(value instanceof Number) || column == 0 || row >= getRowCount()) return;
			double v = ((Number) value).doubleValue();
			Point point = Project.getProject().getPoint(row);
			Point2D newLocation = (column == 1) ? new Point2D.Double(v, point.getY()) : new Point2D.Double(point.getX(), v);
			// An unchanged location returns before any edit is made, so no undo step and no
			// history line are created.
			if (newLocation.getX() == point.getX() && newLocation.getY() == point.getY()) return;
			// The move is applied with do_() and recorded for undo. Undoing or redoing it also
			// refreshes the project geometry.
			MainFrame.getMainFrame().getUndoManager().addEdit(new GeometryPointModificationEdit(point, newLocation).do_());
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("point_deplace"));
			MainFrame.getMainFrame().updateAll();
			// The edited cell is refreshed after all views have been updated.
			fireTableModelChanged(new int[] { row, row, column });
		}

		public Object[] addRow(Object[] values) {
			return null;
		}

		public Object[] removeRow(int rowIndex) {
			return null;
		}

		public String[] getTooltips() {
			return toolTips;
		}

		public NumberFormatter getFormatterFor(String columnName) {
			// Only the name column is left unformatted; both coordinates use
			// METER_DECIMAL_FORMATTER.
			return columnName.equals(columnNames[0]) ? null : METER_DECIMAL_FORMATTER;
		}

		public String getStringForRow(int rowIndex) {
			return Project.getProject().getPoint(rowIndex).getName();
		}

		public Sorter[] getAvailableSorters() {
			// With no sorters, row indices stay equal to project indices, which the delete actions
			// and the selection code rely on.
			return new Sorter[0];
		}
	}

	/**
	 * The project's segments, read-only: name, end points and length.
	 */
	public static class SegmentTableModel extends com.obtevel.gui.tablemodel.SegmentTableModel {
	}

	/**
	 * Move of a geometry point; the linked segments follow through Point.setLocation, and the
	 * polygons are refreshed after each move.
	 */
	public static class GeometryPointModificationEdit extends AbstractPointModificationEdit {
		public GeometryPointModificationEdit(AbstractPoint point, Point2D newLocation) {
			// The history label key is the same one the point table uses after a move.
			super(point, newLocation, "point_deplace");
		}

		@Override
		public void undo() throws CannotUndoException {
			super.undo();
			// The geometry is refreshed after the location is restored, so derived shapes match
			// the point again. redo does the same.
			Project.getProject().refreshGeometry();
		}

		@Override
		public void redo() throws CannotRedoException {
			super.redo();
			Project.getProject().refreshGeometry();
		}
	}
}
