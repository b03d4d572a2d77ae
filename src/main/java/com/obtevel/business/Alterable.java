package com.obtevel.business;

/**
 * The interface to implement to allow an {@link Algorithm} to alter an object, eventually which is an existence condition to consider
 * this object as valid.
 * The alteration may impose that {@link Stage}s of the process in order to alter the {@link Alterable} is/are determined.
 *
 */
public interface Alterable extends Checkable {

	/**
	 * Returns the alteration stages which can occur for this <code>Alterable</code>.
	 * @return the alteration stages which can occur for this <code>Alterable</code>.
	 */
	public Stage[] getAlteringStages();
	
}
