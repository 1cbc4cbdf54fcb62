/*
 * Holds one value of an INSERT row or one SET assignment: a target column and either the DEFAULT
 * keyword or raw expression text.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * One value of an INSERT row or one SET assignment: the column (null without a column list) and
 * either DEFAULT or the expression text.
 */
public class SqlUpdatedElement implements SqlNode {
	/**
	 * Each value is matched to its column by position when the statement has no column list.
	 */
	private SqlIdentifier columnName;

	/**
	 * When this is true, the element is written as DEFAULT and express stays unset.
	 */
	private boolean useDefault;

	/**
	 * Raw text, copied into the output without being parsed further.
	 */
	private String express;

	public SqlIdentifier getColumnName() {
		return columnName;
	}

	public void setColumnName(SqlIdentifier columnName) {
		this.columnName = columnName;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	/**
	 * Null when the value is DEFAULT.
	 */
	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}
}
