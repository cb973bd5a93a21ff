package com.obbenor.woodstock.install.db.data;

/**
 * Hands out the processor that loads a kind of data.
 */
public class DBDataProcessorFactory {

	private DBDataProcessorFactory() {
	}

	public static DBDataProcessor getDataProcessor(DBDataProcessorType type) {
		return new DBDataProcessor(type);
	}
}
