package com.obtevel.business;

/**
 * Marker interface.
 * 
 */
public interface NailWizardable {

}
