package com.obtevel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtevel.gui.MainFrame;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class ProjectFileTest {

	/** A project built in code is saved to .t5p, closed and opened again by MainFrame, with the same content. */
	@Test
	public void savedProjectOpensWithTheSameContent() throws Exception {
		File file = new File(Files.createTempDirectory("t5p").toFile(), "pente.t5p");
		Project project = new Project(file);
		Point a = new Point("1", 0, 0);
		Point b = new Point("2", 20, 0);
		Point c = new Point("3", 20, 10);
		for (Point p : new Point[]{a, b, c}) {
			project.addPoint(p);
		}
		project.addSegment(new Segment("1", a, b));
		project.addSegment(new Segment("2", b, c));
		project.addSegment(new Segment("3", c, a));
		project.addSoilLayer(new SoilLayer("Argile"));
		Stage stage = new Stage("Phase 1", 1, project);
		stage.addSituation(new Situation("Situation 1", 1, stage, CalculationMethod.FELLENIUS));
		project.addStage(stage);
		project.setCurrentStage(stage);

		MainFrame frame = MainFrame.getMainFrame();
		Project.setProject(project);
		frame.saveProject();
		frame.closeProject();
		assertTrue(Project.getProject().isNull());
		assertEquals(0, frame.openProject(file, true).length);

		Project opened = Project.getProject();
		assertEquals(3, opened.getPointCount());
		assertEquals(20, opened.getPoint(2).getX(), 1e-9);
		assertEquals(10, opened.getPoint(2).getY(), 1e-9);
		assertEquals(3, opened.getSegmentCount());
		assertEquals("Argile", opened.getSoilLayer(0).getName());
		assertEquals(1, opened.getStageCount());
		assertEquals(CalculationMethod.FELLENIUS, opened.getStage(0).getSituation(0).getCalculationMethod());
	}
}
