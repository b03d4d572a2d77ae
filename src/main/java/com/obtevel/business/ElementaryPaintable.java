package com.obtevel.business;

/**
 * Marker interface for elementary {@link Paintable}s.
 * 
 */
public interface ElementaryPaintable extends Paintable {

}
