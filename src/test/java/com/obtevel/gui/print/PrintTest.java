package com.obtevel.gui.print;

import static org.junit.Assert.assertTrue;

import com.obtevel.business.Point;
import com.obtevel.business.Project;
import com.obtevel.business.Segment;
import com.obtevel.business.SoilLayer;
import com.obtevel.gui.MainFrame;
import com.obtevel.gui.print.block.TableBlock;
import com.obtevel.gui.print.page.Page;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class PrintTest {

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The project's data print lays out its tables on pages that paint, with the soil layer and point rows. */
	@Test
	public void projectDataPagesHoldTheTables() throws Exception {
		MainFrame.getMainFrame();
		Project project = new Project(new File("print.t5p"));
		Point a = new Point("A", 0, 0);
		Point b = new Point("B", 10, 5);
		project.addPoint(a);
		project.addPoint(b);
		project.addSegment(new Segment("S1", a, b));
		project.addSoilLayer(new SoilLayer("Limon"));
		Project.setProject(project);

		Page[] pages = project.getPrintItem(Project.ProjectPrintType.DATA).getPages();
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			BufferedImage image = new BufferedImage(pages[i].getWidth(), pages[i].getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			pages[i].paint(g2d, i + 1, pages.length);
			g2d.dispose();
			for (Object block : (List<?>) field(pages[i], "blocks")) {
				if (block instanceof TableBlock) {
					cells.append(field(block, "title")).append(':').append(Arrays.deepToString((String[][]) field(block, "cells"))).append('\n');
				}
			}
		}
		String text = cells.toString();
		assertTrue(text, text.contains("Limon"));
		assertTrue(text, text.contains("[A, 0"));
		assertTrue(text, text.contains("[S1, A, B"));
	}

	/** A graphics print shot of the project frames its geometry and gives an image. */
	@Test
	public void graphicsPrintShotFramesTheGeometry() {
		MainFrame.getMainFrame();
		Project project = new Project(new File("shot.t5p"));
		Point a = new Point("A", 0, 0);
		Point b = new Point("B", 10, 5);
		project.addPoint(a);
		project.addPoint(b);
		project.addSegment(new Segment("S1", a, b));
		Project.setProject(project);

		com.obtevel.gui.print.printshot.GraphicsPrintShot shot = new com.obtevel.gui.print.printshot.GraphicsPrintShot(project);
		assertTrue(shot.getXMinBound() <= 0 && shot.getXMaxBound() >= 10);
		assertTrue(shot.getYMinBound() <= 0 && shot.getYMaxBound() >= 5);
		assertTrue(shot.getImage() != null);
	}
}
