package com.obtevel.gui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;
import org.junit.Test;

public class LauncherTest {

	/** The start opens the main window; the licence stand-in finds no key, so the mode stays unset. */
	@Test
	public void startOpensMainFrameWithoutKey() throws Exception {
		Launcher.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(MainFrame.isMainFrameInitialized());
		assertNull(Launcher.lastGoodKeyType);
	}
}
