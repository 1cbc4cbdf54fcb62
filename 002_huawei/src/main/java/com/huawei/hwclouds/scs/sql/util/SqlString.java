/*
 * Immutable wrapper that marks a string as finished SQL text.
 */
package com.huawei.hwclouds.scs.sql.util;

/**
 * Immutable SQL text produced by a writer.
 */
public final class SqlString {
	private final String sql;

	public SqlString(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	@Override
	public String toString() {
		// Returns the raw SQL, so the wrapper can be printed or concatenated directly.
		return sql;
	}
}
