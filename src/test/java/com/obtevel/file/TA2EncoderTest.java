/*
 * Builds a closed five-point slope in memory with one soil layer, one stage and one Bishop
 * situation, then writes the engine input file with TA2Encoder and checks the points block in its
 * text. The steps run in a fixed order: the stage and situation are attached and the project is
 * made current, then polygonization and the geometry refresh run, and only then is polygon 0
 * looked up and given the layer.
 */
package com.obtevel.file;

import static org.junit.Assert.assertTrue;

import com.obtevel.business.CalculationMethod;
import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.Situation;
import com.obtevel.business.SoilLayer;
import com.obtevel.business.Stage;
import com.obtevel.gui.MainFrame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class TA2EncoderTest {

	/** The engine's input file is written for a situation of a project built in code. */
	@Test
	public void inputFileIsWrittenForASituation() throws Exception {
		MainFrame.getMainFrame();
		File dir = Files.createTempDirectory("ta2").toFile();
		Project project = new Project(new File(dir, "pente.t5p"));
		Point[] p = {new Point("1", 0, 0), new Point("2", 30, 0), new Point("3", 30, 10), new Point("4", 15, 10), new Point("5", 0, 5)};
		for (Point point : p) {
			project.addPoint(point);
		}
		for (int i = 0; i < p.length; i++) {
			// Each segment joins point i to point i + 1, and the modulo closes the outline: for i
			// = 4, 5 % 5 = 0 links point 5 back to point 1.
			project.addSegment(new Segment(String.valueOf(i + 1), p[i], p[(i + 1) % p.length]));
		}
		SoilLayer clay = new SoilLayer("Argile");
		project.addSoilLayer(clay);
		project.setXMax(30);
		Stage stage = new Stage("Phase 1", 1, project);
		Situation situation = new Situation("Situation 1", 1, stage, CalculationMethod.BISHOP);
		situation.setSafetyFactorSet(new com.obtevel.business.SafetyFactorSet("Neutre"));
		stage.addSituation(situation);
		project.addStage(stage);
		project.setCurrentStage(stage);
		Project.setProject(project);
		project.runPolygonization();
		project.refreshGeometry();
		project.setAffectedSoilLayerForPolygon(project.getPolygon(0), clay);

		File ta2 = new File(dir, "STU-1.ta2");
		new TA2Encoder(project, situation, ta2);
		// ISO-8859-1 maps each byte to one char, so the text can be searched whatever bytes the
		// file holds. The check strips carriage returns, so CRLF and LF line ends both match.
		String text = new String(Files.readAllBytes(ta2.toPath()), StandardCharsets.ISO_8859_1);
		// The points block: their count, then number, x and y of each.
		assertTrue(text.replace("\r", "").contains("\n5\n1 0 0\n2 30 0\n3 30 10\n4 15 10\n5 0 5\n"));
	}
}
