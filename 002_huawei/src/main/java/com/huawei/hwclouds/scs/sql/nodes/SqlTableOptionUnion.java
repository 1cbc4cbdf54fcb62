/*
 * Holds the UNION option of a MERGE table as the list of joined table names.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * UNION table option of a MERGE table: the tables it joins.
 */
public class SqlTableOptionUnion extends SqlTableOption {
	/**
	 * Created empty; callers add the joined tables to it in order through the getter.
	 */
	private final List<SqlTableName> tables = new ArrayList<>();

	public List<SqlTableName> getTables() {
		return tables;
	}
}
