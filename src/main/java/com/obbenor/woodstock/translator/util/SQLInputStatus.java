package com.obbenor.woodstock.translator.util;

/**
 * The input of a translation from a database: the pool the map's queries run on, and whether
 * there is still data to translate (each translation reads the rows of its queries; when its
 * first query finds no more rows, the input is done).
 */
public class SQLInputStatus {

	private final String pool;
	private boolean hasData = true;

	public SQLInputStatus(String pool) {
		this.pool = pool;
	}

	/**
	 * The pool of the jdbcService property set (null: each block's own data source).
	 */
	public String getPool() {
		return pool;
	}

	public boolean hasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
}
