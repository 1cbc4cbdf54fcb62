/*
 * Holds a TABLESPACE table option as the tablespace name, fixed at construction.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * TABLESPACE table option; the storage is the tablespace name, never null.
 */
public class SqlTableOptionTablespace extends SqlTableOption {
	/**
	 * Stored as given; the class itself does not check the value for null.
	 */
	private final String tablespaceStorage;

	public SqlTableOptionTablespace(String tablespaceStorage) {
		this.tablespaceStorage = tablespaceStorage;
	}

	public String getTablespaceStorage() {
		return tablespaceStorage;
	}
}
