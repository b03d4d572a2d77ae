/*
 * Checks that the configuration setters persist their values: a second instance, built and loaded
 * through reflection, reads the same mode, bounds, recent file, directory and flag back. It also
 * checks that a label placeholder is replaced by its value.
 */
package com.obtevel.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tscommon.DllLink;
import com.tscommon.Resource;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

public class ConfigTest {

	/** The setters save the configuration through XMLUtils; loading the file again gives the same values. */
	@Test
	public void savedConfigurationIsReadBackEqual() throws Exception {
		Config config = Config.getConfig();
		config.setMode(DllLink.Mode.EVALUATION);
		config.setMainFrameBounds(new Rectangle(12, 34, 567, 89));
		config.addRecentProjectFile(new File("example.t5p"));
		config.setLastDirectoryUsed("dir");
		config.setForceAFifth(true);

		// The fresh instance only knows what was saved to the file, so equal values show that the
		// setters wrote it rather than kept values in memory.
		Constructor<Config> constructor = Config.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Config copy = constructor.newInstance();
		Method load = Config.class.getDeclaredMethod("load");
		load.setAccessible(true);
		load.invoke(copy);

		assertEquals(DllLink.Mode.EVALUATION, copy.getMode());
		assertEquals(new Rectangle(12, 34, 567, 89), copy.getMainFrameBounds());
		// The recent file comes back in absolute form and is looked up in the last recent slot.
		assertEquals(new File("example.t5p").getAbsoluteFile(), copy.getRecentProjectFile(copy.getRecentProjectFilesCount() - 1));
		assertEquals("dir", copy.getLastDirectoryUsed());
		assertTrue(copy.isForceAFifth());
	}

	@Test
	public void labelPlaceholderIsFilled() {
		String label = Resource.getLabel("projet_enregistre", new String[]{"%p", "pente.t5p"});
		assertTrue(label.endsWith("pente.t5p"));
		assertFalse(label.contains("%p"));
	}
}
