package com.obtevel.file;

import static org.junit.Assert.assertEquals;

import com.obtevel.business.Project;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class ImportTest {

	/** A .dxf with two lines meeting at one end becomes three points and two segments. */
	@Test
	public void dxfLinesBecomeTheGeometry() throws Exception {
		File dxf = new File(Files.createTempDirectory("dxf").toFile(), "talus.dxf");
		String text = "0\nSECTION\n2\nENTITIES\n"
				+ "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n11\n10.0\n21\n0.0\n"
				+ "0\nLINE\n8\n0\n10\n10.0\n20\n0.0\n11\n10.0\n21\n5.0004\n"
				+ "0\nENDSEC\n0\nEOF\n";
		Files.write(dxf.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		Project project = new DXFDecoder(dxf).getProject();
		assertEquals(3, project.getPointCount());
		assertEquals(2, project.getSegmentCount());
		assertEquals(5.0, project.getPoint(2).getY(), 1e-9);
		assertEquals(1, project.getStageCount());
	}
}
