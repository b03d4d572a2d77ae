/*
 * Tab preview painter that paints nothing. Panels store an instance under the
 * "lafwidgets.tabbedpanePreviewPainter" client property of their tabbed panes, so that a
 * look-and-feel honouring that key shows no tab previews. No such look-and-feel library is on the
 * classpath, so the class implements no interface and has no members beyond its constructor.
 */
package com.obtevel.gui;

public class NullTabPreviewPainter {

	public NullTabPreviewPainter() {
	}
}
