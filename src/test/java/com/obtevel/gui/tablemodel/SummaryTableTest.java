/*
 * Builds a two-point project with one segment, layer, distributed load and nail, then reads it
 * back through the summary table models. A point is then edited through the geometry panel's table
 * model, and the edit must be undone by the main frame's undo manager. Every model is created
 * after Project.setProject, with no panel around it.
 */
package com.obtevel.gui.tablemodel;

import static org.junit.Assert.assertEquals;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.soilaction.DistributedLoad;
import com.obtevel.business.soilaction.Nail;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.propertypanel.GeometryPropertyPanel;
import java.io.File;
import org.junit.Test;

public class SummaryTableTest {

	/** The summaries list the project's geometry, layers, loads and reinforcements; a point edit in the geometry table is undoable. */
	@Test
	public void summariesShowTheProjectAndAnEditIsUndone() {
		MainFrame.getMainFrame();
		Project project = new Project(new File("summary.t5p"));
		Point a = new Point("A", 0, 0);
		Point b = new Point("B", 3, 4);
		project.addPoint(a);
		project.addPoint(b);
		project.addSegment(new Segment("S1", a, b));
		project.addSoilLayer(new SoilLayer("Marne"));
		project.addLoad(new DistributedLoad("q1"));
		project.addReinforcement(new Nail("C1"));
		Project.setProject(project);

		SegmentTableModel segments = new SegmentTableModel();
		assertEquals(1, segments.getRowCount());
		assertEquals("A", segments.getValueAt(0, 1));
		assertEquals("B", segments.getValueAt(0, 2));
		// Column 3 is the segment's length: from (0, 0) to (3, 4) it is √(9 + 16) = 5.
		assertEquals(5.0, ((Number) segments.getValueAt(0, 3)).doubleValue(), 1e-9);
		assertEquals("Marne", new SoilLayerTableModel().getValueAt(0, 0));
		assertEquals(1, new DistributedLoadTableModel().getRowCount());
		assertEquals(1, new NailTableModel().getRowCount());

		GeometryPropertyPanel.PointTableModel points = new GeometryPropertyPanel.PointTableModel();
		// Row 1 is point B and column 1 its x, which goes from 3 to 7; the undo below must bring
		// it back to 3.
		points.setValueAt(7.0, 1, 1);
		assertEquals(7, b.getX(), 1e-9);
		MainFrame.getMainFrame().getUndoManager().undo();
		assertEquals(3, b.getX(), 1e-9);
	}
}
