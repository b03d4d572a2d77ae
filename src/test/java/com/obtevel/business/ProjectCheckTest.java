/*
 * Checks that a geometry point raises no error when its abscissa lies between the project's
 * bounds, and exactly one error when it lies five units beyond either bound.
 */
package com.obtevel.business;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

public class ProjectCheckTest {

	/**
	 * Counts only checkpoints of ERROR gravity, so warnings reported on a point leave the count
	 * unchanged.
	 */
	private static long errors(Checkable checkable) {
		return checkable.getCheckPointsToCheck().stream()
				.filter(c -> c.getCheckPointGravity() == Checkable.CheckPointGravity.ERROR).count();
	}

	/** "What is wrong": a geometry point beyond the project's abscissa bounds is reported as an error. */
	@Test
	public void pointOutsideTheBoundsIsAnError() {
		Project project = new Project(new File("check.t5p"));
		Project.setProject(project);
		Point inside = new Point("1", 10, 0);
		Point outside = new Point("2", project.getXMax() + 5, 0);
		Point before = new Point("3", project.getXMin() - 5, 0);
		project.addPoint(inside);
		project.addPoint(outside);
		project.addPoint(before);
		assertEquals(0, errors(inside));
		assertEquals(1, errors(outside));
		assertEquals(1, errors(before));
	}
}
