package com.obtevel.business;

/**
 * The interface to implement to illustrate the possibility to input/output points through an anchor point wizard.
 * 
 *
 */
public interface AnchorWizardable {

}
