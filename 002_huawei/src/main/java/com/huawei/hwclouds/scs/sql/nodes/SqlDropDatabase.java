/*
 * Holds a DROP DATABASE or DROP SCHEMA as the bare name of the dropped database.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * DROP DATABASE or DROP SCHEMA statement.
 */
public class SqlDropDatabase extends SqlCommentNode {
	private SqlIdentifier name;

	public SqlIdentifier getName() {
		return name;
	}

	public void setName(SqlIdentifier name) {
		this.name = name;
	}
}
