package com.huawei.hwclouds.scs.sql.nodes;

/**
 * ROW_FORMAT table option.
 */
public class SqlTableOptionRowFormat extends SqlTableOption {
	private final String rowFormat;

	public SqlTableOptionRowFormat(String rowFormat) {
		this.rowFormat = rowFormat;
	}

	public String getRowFormat() {
		return rowFormat;
	}
}
