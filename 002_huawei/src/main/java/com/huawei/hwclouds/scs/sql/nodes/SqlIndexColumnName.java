/*
 * Wraps the single identifier of an index or key column; the node is immutable after construction.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A column of an index or key. DWS has no prefix indexes and the index unparsers write no sort
 * order, so only the column is kept.
 */
public class SqlIndexColumnName implements SqlNode {
	private final SqlIdentifier column;

	public SqlIndexColumnName(SqlIdentifier column) {
		this.column = column;
	}

	/**
	 * The partition-key strategy reads this to match primary key constraint columns to table
	 * columns.
	 */
	public SqlIdentifier getColumn() {
		return column;
	}
}
