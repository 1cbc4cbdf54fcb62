package com.huawei.hwclouds.scs.sql.nodes;

/**
 * DROP DATABASE or DROP SCHEMA statement.
 */
public class SqlDropDatabase extends SqlCommentNode {
	private SqlIdentifier name;

	private boolean ifExists;

	public SqlIdentifier getName() {
		return name;
	}

	public void setName(SqlIdentifier name) {
		this.name = name;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	public void setIfExists(boolean ifExists) {
		this.ifExists = ifExists;
	}
}
