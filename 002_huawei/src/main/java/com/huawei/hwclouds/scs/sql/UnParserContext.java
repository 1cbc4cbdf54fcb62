/*
 * Mutable per-conversion state passed to every unparse call, through which unparsers pass values
 * to each other. For example, statement unparsers set the current table that the column unparsers
 * read.
 */
package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.nodes.SqlTableName;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * State of one conversion: the nodes being unparsed, the table of the current statement and the
 * separator node lists are written with.
 */
public class UnParserContext {
	private static final String DEFAULT_SEPARATOR = ", ";

	/**
	 * Stack of nodes being unparsed: enter pushes and exit pops, so calls must pair, and an exit
	 * with nothing entered throws NoSuchElementException from ArrayDeque.pop.
	 */
	private final Deque<SqlNode> parsers = new ArrayDeque<>();

	private SqlTableName currentTableName;

	/**
	 * Stays at whatever setNodeListSeparator stored until it is reset; SqlNodeListUnParser reads
	 * it once per list.
	 */
	private String nodeListSeparator = DEFAULT_SEPARATOR;

	public void enterCurrentParser(SqlNode node) {
		parsers.push(node);
	}

	public void exitCurrentParser() {
		parsers.pop();
	}

	public SqlTableName getCurrentTableName() {
		return currentTableName;
	}

	public void setCurrentTableName(SqlTableName currentTableName) {
		this.currentTableName = currentTableName;
	}

	public String getNodeListSeparator() {
		return nodeListSeparator;
	}

	public void setNodeListSeparator(String nodeListSeparator) {
		this.nodeListSeparator = nodeListSeparator;
	}

	/**
	 * Goes back to the default separator ", ".
	 */
	public void resetNodeListSeparator() {
		this.nodeListSeparator = DEFAULT_SEPARATOR;
	}
}
