/*
 * Alter action carrying a list of table options.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/** 
 * 
 * <p class="detail">
 * 功能：其他参数类型的alter语法
 * </p>
 */
public class SqlAlterTableOptionAction extends SqlAlterAction {
	/**
	 * Starts as an empty list; alterOption appends to whichever list is currently set.
	 */
	private SqlNodeList<SqlTableOption> options = new SqlNodeList<SqlTableOption>();

	public SqlNodeList<SqlTableOption> getOptions() {
		return options;
	}

	public void setOptions(SqlNodeList<SqlTableOption> options) {
		this.options = options;
	}

	public void alterOption(SqlTableOption action) {
		options.addNode(action);
	}
}
