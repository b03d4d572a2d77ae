/*
 * Checks the engine progress reader: a value below 100 is read, leading spaces ignored, while a
 * finished run at 100 and a deleted file both give zero.
 */
package com.obtevel.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AVADecoderTest {

	@Test
	public void readsTheEngineProgressAndDropsFinishedOrMissingFiles() throws Exception {
		// No path is given to the decoder, so the test writes to tmp/obtevel.ava under the working
		// directory.
		File ava = new File("tmp", "obtevel.ava");
		ava.getParentFile().mkdirs();
		try {
			Files.writeString(ava.toPath(), "avancement\n  42.5\n");
			assertEquals(42.5, new AVADecoder().getPercentage(), 1e-9);
			Files.writeString(ava.toPath(), "avancement\n100.0\n");
			assertEquals(0.0, new AVADecoder().getPercentage(), 0.0);
			ava.delete();
			assertEquals(0.0, new AVADecoder().getPercentage(), 0.0);
		} finally {
			ava.delete();
		}
	}
}
