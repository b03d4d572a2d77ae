package com.obtevel.business;

import java.awt.Color;

/**
 * Defines the interface that all the classes which has been declared as Activable must implement. An <code>Activable</code> is just
 * a {@link Paintable} which can paint itself as <i>activated</i> or <i>un activated</i>.
 *
 */
public interface Activable extends Paintable {
	
	/**
	 * A gray semi transparent color, used for painting this object when it is not activated.
	 */
	public static final Color DISABLED_COLOR = new Color(200, 200, 200, 150);
}
