package com.obbenor.woodstock.standards.interfaces;

/**
 * The key of a translation map in the map cache: its name, type and organization; toString()
 * is the cache key.
 */
public interface IMapCompositeKey {

	void setName(String name);

	void setType(int type);

	void setOrgKey(String orgKey);
}
