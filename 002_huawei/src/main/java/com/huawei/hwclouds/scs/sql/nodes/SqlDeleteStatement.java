/*
 * Holds a parsed single-table DELETE as its table name and raw condition text.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * DELETE statement of one table; the condition is the text after WHERE, or null.
 */
public class SqlDeleteStatement extends SqlCommentNode {
	private SqlTableName tableName;

	/**
	 * Kept as raw text, so it is written out unchanged rather than converted node by node.
	 */
	private String whereClause;

	public SqlTableName getTableName() {
		return tableName;
	}

	public void setTableName(SqlTableName tableName) {
		this.tableName = tableName;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
}
