/*
 * Abstract base node for one ALTER TABLE action, holding data its subclasses may share: a column
 * definition, a first flag, a brother column name, the target table, and charset and collation
 * literals. It keeps state only. Every accessor reads or writes its field without checks, and
 * unset fields stay null or false.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public abstract class SqlAlterAction extends SqlCommentNode{

	private SqlColumnDefinition columnDefinition;
	private boolean first;
	private SqlIdentifier brotherColumnName;

	private SqlTableName tableName;
	private SqlLiteral charsetName;
	private SqlLiteral collationName;

	public SqlTableName getTableName() {
		return tableName;
	}

	public void setTableName(SqlTableName tableName) {
		this.tableName = tableName;
	}

	public SqlColumnDefinition getColumnDefinition() {
		return columnDefinition;
	}

	public void setColumnDefinition(SqlColumnDefinition columnDefinition) {
		this.columnDefinition = columnDefinition;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public SqlIdentifier getBrotherColumnName() {
		return brotherColumnName;
	}

	public void setBrotherColumnName(SqlIdentifier brotherColumnName) {
		this.brotherColumnName = brotherColumnName;
	}

	public SqlLiteral getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(SqlLiteral charsetName) {
		this.charsetName = charsetName;
	}

	public SqlLiteral getCollationName() {
		return collationName;
	}

	public void setCollationName(SqlLiteral collationName) {
		this.collationName = collationName;
	}
}
