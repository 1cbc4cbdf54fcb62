package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A column of an index or key, with its prefix length and sort order when given.
 */
public class SqlIndexColumnName implements SqlNode {
	private final SqlIdentifier column;

	private final Long length;

	private final String sortType;

	public SqlIndexColumnName(SqlIdentifier column, Long length, String sortType) {
		this.column = column;
		this.length = length;
		this.sortType = sortType;
	}

	public SqlIdentifier getColumn() {
		return column;
	}

	public Long getLength() {
		return length;
	}

	public String getSortType() {
		return sortType;
	}
}
