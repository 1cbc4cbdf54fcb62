/*
 * Holds the partitioning method and its keys, splitting each key by whether it is a bare column or
 * a free expression.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The function of PARTITION BY or SUBPARTITION BY. Each partitioning expression is kept as a
 * column when it is a plain column name, otherwise as text in expressions.
 */
public class SqlPartitionFunctionDefinition implements SqlNode {
	/**
	 * Partitioning kinds.
	 */
	public enum FunctionType {
		/**
		 * HASH and KEY spread rows by hashing, while RANGE and LIST pair with partition bounds
		 * such as VALUES LESS THAN or VALUES IN.
		 */
		HASH, KEY, RANGE, LIST
	}

	private final FunctionType type;

	/**
	 * Plain column keys go here and all other keys go to expressions; with two separate lists, the
	 * original interleaving of columns and expressions is not recorded.
	 */
	private final List<SqlIdentifier> columns = new ArrayList<>();

	private final List<String> expressions = new ArrayList<>();

	public SqlPartitionFunctionDefinition(FunctionType type) {
		this.type = type;
	}

	public FunctionType getType() {
		return type;
	}

	public List<SqlIdentifier> getColumns() {
		return columns;
	}

	public List<String> getExpressions() {
		return expressions;
	}
}
