/*
 * Holds a parsed CREATE TABLE; the column, constraint and index lists are created empty and filled
 * through their getters, while options and partitions are set as whole nodes.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE statement: columns, table constraints, the KEY/INDEX definitions (written as their
 * own CREATE INDEX statements), options and partitions.
 */
public class SqlCreateTable extends SqlCommentNode {
	private SqlTableName tableName;

	private boolean temporary;

	private boolean ifNotExists;

	/**
	 * Kept in declaration order; the partition-key strategy uses the first entry when no key can
	 * be found.
	 */
	private final List<SqlColumnDefinition> columns = new ArrayList<>();

	/**
	 * Scanned by the partition-key strategy for a PRIMARY KEY constraint when no column carries
	 * the primary key flag.
	 */
	private final List<SqlTableConstraint> constraints = new ArrayList<>();

	private final List<SqlCreateIndex> indexs = new ArrayList<>();

	/**
	 * Null until set, so readers must check it before walking the options.
	 */
	private SqlNodeList<SqlTableOption> options;

	/**
	 * Null until set, which marks a table without partitions.
	 */
	private SqlPartitionDefinitions partitionDefinitions;

	public SqlTableName getTableName() {
		return tableName;
	}

	public void setTableName(SqlTableName tableName) {
		this.tableName = tableName;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public void setIfNotExists(boolean ifNotExists) {
		this.ifNotExists = ifNotExists;
	}

	/**
	 * The list has no setter; columns are added to the returned list directly.
	 */
	public List<SqlColumnDefinition> getColumns() {
		return columns;
	}

	public List<SqlTableConstraint> getConstraints() {
		return constraints;
	}

	public List<SqlCreateIndex> getIndexs() {
		return indexs;
	}

	public SqlNodeList<SqlTableOption> getOptions() {
		return options;
	}

	public void setOptions(SqlNodeList<SqlTableOption> options) {
		this.options = options;
	}

	public SqlPartitionDefinitions getPartitionDefinitions() {
		return partitionDefinitions;
	}

	public void setPartitionDefinitions(SqlPartitionDefinitions partitionDefinitions) {
		this.partitionDefinitions = partitionDefinitions;
	}
}
