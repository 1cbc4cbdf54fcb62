/*
 * Holds a possibly database-qualified table name; both identifiers are fixed at construction,
 * while the temporary flag can be set later.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A table name with its optional database qualifier.
 */
public class SqlTableName implements SqlNode {
	/**
	 * Null for an unqualified name such as t1, and set for db1.t1.
	 */
	private final SqlIdentifier databaseName;

	private final SqlIdentifier tableName;

	/**
	 * The only mutable field; it defaults to false until a setter marks the table as temporary.
	 */
	private boolean temporaryTable;

	/**
	 * @param databaseName database qualifier, null when absent
	 * @param tableName table name
	 */
	public SqlTableName(SqlIdentifier databaseName, SqlIdentifier tableName) {
		this.databaseName = databaseName;
		this.tableName = tableName;
	}

	public SqlIdentifier getDatabaseName() {
		return databaseName;
	}

	/**
	 * Holds the bare table part without the database qualifier.
	 */
	public SqlIdentifier getTableName() {
		return tableName;
	}

	public boolean isTemporaryTable() {
		return temporaryTable;
	}

	public void setTemporaryTable(boolean temporaryTable) {
		this.temporaryTable = temporaryTable;
	}
}
