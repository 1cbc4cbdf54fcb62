/*
 * Accumulates output SQL in a buffer through chained append calls and answers per-table
 * configuration lookups. Unparsers write into it and then call toSqlString to take the text.
 * cloneEmpty gives nested writers the same dialect and settings with a fresh buffer, so their text
 * can be built separately and added afterwards.
 */
package com.huawei.hwclouds.scs.sql.writer;

import com.huawei.hwclouds.scs.sql.config.ConvertConfig;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;
import com.huawei.hwclouds.scs.sql.util.SqlString;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the SQL text that unparsers write for one dialect, and gives them the conversion
 * settings of the table they write.
 */
public class SqlWriter {
	/**
	 * One indentation level is four spaces, so level 2 adds eight.
	 */
	private static final String INDENT = "    ";

	private final SqlDialect dialect;

	private final ConvertConfig config;

	/**
	 * Keys must be upper case, because getConfig upper-cases the name it looks up.
	 */
	private final Map<String, ? extends ConvertConfig> tableConfigs;

	private final StringBuilder buffer = new StringBuilder();

	/**
	 * @param dialect dialect written
	 * @param config global settings
	 * @param tableConfigs per-table settings keyed by upper-case table name, may be null
	 */
	public SqlWriter(SqlDialect dialect, ConvertConfig config, Map<String, ? extends ConvertConfig> tableConfigs) {
		this.dialect = dialect;
		this.config = config;
		// A null map is replaced with an empty map, so getConfig can look up any name without a
		// null check.
		this.tableConfigs = tableConfigs == null ? Collections.emptyMap() : tableConfigs;
	}

	public SqlDialect getDialect() {
		return dialect;
	}

	/**
	 * Returns a new config holding the table's own settings over the global ones. A null or unknown
	 * table name gives a copy of the global settings. Callers may write into the result.
	 */
	public ConvertConfig getConfig(String tableName) {
		// A new config is built on each call, which keeps callers' changes out of the writer's
		// stored settings objects.
		ConvertConfig result = new ConvertConfig();
		if (tableName != null) {
			// The name is upper-cased with Locale.US, so orders, Orders and ORDERS all find the
			// entry under ORDERS.
			result.merge(tableConfigs.get(tableName.toUpperCase(Locale.US)));
		}
		// The global settings are merged after the table's own settings; an unknown table name
		// looks up null.
		return result.merge(config);
	}

	/**
	 * A writer with the same dialect and settings and no text.
	 */
	public SqlWriter cloneEmpty() {
		// The settings objects are shared with this writer, and only the text buffer is new.
		return new SqlWriter(dialect, config, tableConfigs);
	}

	public SqlString toSqlString() {
		return new SqlString(buffer.toString());
	}

	public SqlWriter append(String text) {
		buffer.append(text);
		return this;
	}

	/**
	 * A count of zero or less writes nothing.
	 */
	public SqlWriter writeSpace(int count) {
		for (int i = 0; i < count; i++) {
			buffer.append(' ');
		}
		return this;
	}

	public SqlWriter newLine() {
		// Uses the platform line separator, so the same statement gives different bytes on Windows
		// and Linux.
		buffer.append(System.lineSeparator());
		return this;
	}

	/**
	 * Level 0 writes nothing; level 2 writes eight spaces.
	 */
	public SqlWriter indentation(int level) {
		for (int i = 0; i < level; i++) {
			buffer.append(INDENT);
		}
		return this;
	}

	/**
	 * Ends a statement.
	 */
	public SqlWriter sqlEnd() {
		buffer.append(';');
		return this;
	}
}
