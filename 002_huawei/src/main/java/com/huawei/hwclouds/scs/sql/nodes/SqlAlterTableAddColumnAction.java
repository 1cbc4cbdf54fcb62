/*
 * ADD COLUMN action carrying an IF NOT EXISTS flag.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlAlterTableAddColumnAction  extends SqlAlterAction {
	private boolean ifNotExists;

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public void setIfNotExists(boolean ifNotExists) {
		this.ifNotExists = ifNotExists;
	}


	/**
	 * Shadows the inherited collation; the overriding accessors use this field, leaving the base
	 * one unset.
	 */
	private SqlLiteral collationName;
	@Override
	public SqlLiteral getCollationName() {
		return collationName;
	}
	@Override
	public void setCollationName(SqlLiteral collationName) {
		this.collationName = collationName;
	}



}
