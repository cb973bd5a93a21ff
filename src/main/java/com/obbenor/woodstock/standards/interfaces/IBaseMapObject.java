package com.obbenor.woodstock.standards.interfaces;

/**
 * A translation map held in the map cache.
 */
public interface IBaseMapObject {

	/** The compiled map. */
	Object getObject();
}
