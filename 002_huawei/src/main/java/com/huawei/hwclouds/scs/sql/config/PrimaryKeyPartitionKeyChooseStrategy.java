/*
 * Chooses the distribution columns of a CREATE TABLE through a chain of fallbacks, each tried only
 * while the key list is still empty: the names in the table.partition-key.name setting, then
 * columns flagged as primary key, then the columns of a PRIMARY KEY table constraint, and last the
 * first column. Every name is resolved against the table's own column list through addColumn.
 */
package com.huawei.hwclouds.scs.sql.config;

import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateTable;
import com.huawei.hwclouds.scs.sql.nodes.SqlIndexColumnName;
import com.huawei.hwclouds.scs.sql.nodes.SqlPKeyTableConstraint;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Distributes a table by the columns named in table.partition-key.name (a comma list), else by its
 * primary key, else by its first column.
 */
public class PrimaryKeyPartitionKeyChooseStrategy implements PartitionKeyChooseStrategy {
	private static final String PARTITION_KEY_NAME = "table.partition-key.name";

	@Override
	public List<SqlColumnDefinition> choosePartitionKey(SqlCreateTable table, ConvertConfig config) {
		List<SqlColumnDefinition> keys = new ArrayList<>();
		String names = config.getStringValue(PARTITION_KEY_NAME, "");
		// Each name is trimmed before matching, so a setting of "b, a" yields column b and then
		// column a, in the listed order rather than the table's order.
		for (String name : names.split(",")) {
			addColumn(table, name.trim(), keys);
		}
		if (keys.isEmpty()) {
			for (SqlColumnDefinition column : table.getColumns()) {
				if (column.isPrimaryKey()) {
					keys.add(column);
				}
			}
		}
		if (keys.isEmpty()) {
			for (SqlTableConstraint constraint : table.getConstraints()) {
				if (constraint instanceof SqlPKeyTableConstraint) {
					// Constraint columns are found by name among the table's columns, so a name
					// that matches no column adds nothing.
					for (Object node : ((SqlPKeyTableConstraint) constraint).getIndexColumns().getNodes()) {
						addColumn(table, ((SqlIndexColumnName) node).getColumn().getIdentifier(), keys);
					}
				}
			}
		}
		// A table with no columns gets an empty list back.
		if (keys.isEmpty() && !table.getColumns().isEmpty()) {
			keys.add(table.getColumns().get(0));
		}
		return keys;
	}

	/**
	 * Names match case-insensitively whether or not the identifier was quoted, and a column
	 * already in the list is not added twice.
	 */
	private static void addColumn(SqlCreateTable table, String name, List<SqlColumnDefinition> keys) {
		for (SqlColumnDefinition column : table.getColumns()) {
			if (column.getColumnName().getIdentifier().equalsIgnoreCase(name) && !keys.contains(column)) {
				keys.add(column);
			}
		}
	}
}
