/*
 * Checks the importers of outside formats: DXF text, binary PLX and P2D records, PRJ sections and
 * TAL engine input each become points and segments of a project. Each test writes a small file to
 * a fresh temporary directory, decodes it, then checks counts, the third point's ordinate and,
 * where the format holds them, segment ends or soil layers.
 */
package com.obtevel.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtevel.business.Polygon;
import com.obtevel.business.Project;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class ImportTest {

	/** A .dxf with two lines meeting at one end becomes three points and two segments. */
	@Test
	public void dxfLinesBecomeTheGeometry() throws Exception {
		File dxf = new File(Files.createTempDirectory("dxf").toFile(), "talus.dxf");
		// DXF pairs a group code line with a value line: 10 and 20 give a line's start x and y, 11
		// and 21 its end; the shared end (10, 0) is expected to merge, so two lines give three
		// points.
		String text = "0\nSECTION\n2\nENTITIES\n"
				+ "0\nLINE\n8\n0\n10\n0.0\n20\n0.0\n11\n10.0\n21\n0.0\n"
				+ "0\nLINE\n8\n0\n10\n10.0\n20\n0.0\n11\n10.0\n21\n5.0004\n"
				+ "0\nENDSEC\n0\nEOF\n";
		Files.write(dxf.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		Project project = new DXFDecoder(dxf).getProject();
		assertEquals(3, project.getPointCount());
		assertEquals(2, project.getSegmentCount());
		// Index 2 is the third point, written as (10, 5.0004) and read back as 5.0, so coordinates
		// are rounded on import.
		assertEquals(5.0, project.getPoint(2).getY(), 1e-9);
		assertEquals(1, project.getStageCount());
	}

	/** A record as the binary geometry files hold it: name, zero byte, little-endian size, content. */
	private static void record(ByteArrayOutputStream out, String name, ByteBuffer content) throws Exception {
		out.write(name.getBytes(StandardCharsets.US_ASCII));
		out.write(0);
		// The size is the buffer's position, the bytes actually put, not its 64-byte capacity.
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(content.position()).array());
		out.write(content.array(), 0, content.position());
	}

	private static ByteBuffer buffer() {
		// 64 bytes hold the largest record built here: a LINES record takes 52 bytes and a POINTS
		// record 40.
		return ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The .plx and .p2D readers turn POINTS and LINES records into points and segments. */
	@Test
	public void plxAndP2dRecordsBecomeTheGeometry() throws Exception {
		ByteArrayOutputStream geo = new ByteArrayOutputStream();
		double[][] points = {{0, 0}, {10, 0}, {10, 5.0004}};
		for (int i = 0; i < points.length; i++) {
			// Each POINTS record holds a 1-based number, then x and y; the trailing zeros fill the
			// remaining fields.
			record(geo, "POINTS", buffer().putInt(i + 1).putDouble(points[i][0]).putDouble(points[i][1]).putDouble(0).putInt(0).putDouble(0));
		}
		for (int i = 1; i <= 2; i++) {
			// Segment i joins point numbers i and i+1, so segment 2 ends on point 3.
			record(geo, "LINES", buffer().putInt(i).putInt(i).putInt(i + 1).putInt(0).putInt(0).putInt(0).putDouble(0)
					.putInt(0).putInt(0).putInt(0).putInt(0).putShort((short) 0).putShort((short) 0));
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Setting the position to the full size makes record write the whole nested content.
		record(file, "GEO", ByteBuffer.wrap(geo.toByteArray()).position(geo.size()));
		File dir = Files.createTempDirectory("plx").toFile();
		File plx = new File(dir, "talus.plx");
		File p2d = new File(dir, "talus.p2D");
		Files.write(plx.toPath(), file.toByteArray());
		Files.write(p2d.toPath(), file.toByteArray());
		for (Project project : new Project[] {new PLXDecoder(plx).getProject(), new P2DDecoder(p2d).getProject()}) {
			assertEquals(3, project.getPointCount());
			assertEquals(2, project.getSegmentCount());
			assertEquals(5.0, project.getPoint(2).getY(), 1e-9);
			// Segment index 1 is the second segment, whose end must be the same object as the
			// third point.
			assertEquals(project.getPoint(2), project.getSegment(1).getPoint2());
		}
	}

	/** A .prj's POINTS and SEGMENTS sections become the geometry; a segment naming an unknown point is refused. */
	@Test
	public void prjSectionsBecomeTheGeometry() throws Exception {
		File prj = new File(Files.createTempDirectory("prj").toFile(), "talus.prj");
		// The third point is written with a tab and a decimal comma, and is still read as 5.5.
		Files.write(prj.toPath(), "Talus\nPOINTS 3\nA 0 0\nB 10 0\nC 10\t5,5\nSEGMENTS 2\n1 A B\n2 B C\n".getBytes(StandardCharsets.US_ASCII));
		Project project = new PRJDecoder(prj).getProject();
		assertEquals(3, project.getPointCount());
		assertEquals(5.5, project.getSegment(1).getPoint2().getY(), 1e-9);

		Files.write(prj.toPath(), "POINTS 1\nA 0 0\nSEGMENTS 1\n1 A Z\n".getBytes(StandardCharsets.US_ASCII));
		try {
			new PRJDecoder(prj);
			assertTrue("unknown end point accepted", false);
		} catch (DecoderException e) {
			assertTrue(e.getMessage().contains("Line 4"));
		}
	}

	/**
	 * A .tal (the engine's input text) becomes the geometry and soil layers; each segment's layer
	 * number goes to the polygon under it.
	 */
	@Test
	public void talBecomesGeometryAndSoilLayers() throws Exception {
		String[] lines = {"A-12", "Talus", "Calcul", "0", "1 1 1 1", "1", "2", "100", "1", "0 0 0 0 0 0 10 10", "1 0 10", "0 0", "0", "1",
				"8", "1 0 0", "2 40 0", "3 40 4", "4 40 10", "5 25 10", "6 10 2", "7 0 2", "8 0 1",
				"9", "1 1 2 0 1", "2 2 3 2 1", "3 3 4 1 1", "4 5 4 1 1", "5 6 5 1 1", "6 7 6 1 1", "7 8 7 1 1", "8 1 8 2 1", "9 8 3 2 1",
				"3", "6", "5", "4", "2 1 0", "1 20 10 0 20 0 0 0 0 0 1", "2 20 0 0 30 0 0 0 0 0 1",
				"0", "0", "0 0 0", "0", "0 0 0", "0 0 0 0 0 0 0 0 0", ""};
		File tal = new File(Files.createTempDirectory("tal").toFile(), "talus.tal");
		// Lines are joined with CRLF, and the final empty entry leaves a line ending after the
		// last line.
		Files.write(tal.toPath(), String.join("\r\n", lines).getBytes(StandardCharsets.US_ASCII));
		Project project = new TALDecoder(tal).getProject();
		assertEquals("A-12", project.getBusinessNumber());
		assertEquals(8, project.getPointCount());
		assertEquals(9, project.getSegmentCount());
		Polygon upper = null;
		Polygon lower = null;
		for (Polygon polygon : project.getPolygons()) {
			// Polygons are found by which one contains a probe point, not by their index.
			upper = polygon.getPolygonArea().contains(20, 5) ? polygon : upper;
			lower = polygon.getPolygonArea().contains(20, 0.5) ? polygon : lower;
		}
		assertEquals(10, project.getAffectedSoilLayerForPolygon(upper).getCohesion(), 1e-9);
		assertEquals(30, project.getAffectedSoilLayerForPolygon(lower).getFrictionAngle(), 1e-9);
	}
}
