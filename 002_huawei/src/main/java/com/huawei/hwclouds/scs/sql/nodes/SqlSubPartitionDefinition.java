package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A SUBPARTITION definition with its name and options.
 */
public class SqlSubPartitionDefinition implements SqlNode {
	private SqlLiteral uid;

	private SqlNodeList<SqlPartitionOption> options = new SqlNodeList<>();

	public SqlLiteral getUid() {
		return uid;
	}

	public void setUid(SqlLiteral uid) {
		this.uid = uid;
	}

	public SqlNodeList<SqlPartitionOption> getOptions() {
		return options;
	}
}
