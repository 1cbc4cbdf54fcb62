/*
 * Immutable name node: the unquoted text plus a flag recording whether it was quoted.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A name without its quotes. Quoted names keep their case in the target and are written in double
 * quotes.
 */
public class SqlIdentifier implements SqlNode {
	private final String identifier;

	private final boolean quoted;

	public SqlIdentifier(String identifier, boolean quoted) {
		this.identifier = identifier;
		this.quoted = quoted;
	}

	/**
	 * Callers compare this text directly; the partition-key strategy ignores both its case and the
	 * quoted flag.
	 */
	public String getIdentifier() {
		return identifier;
	}

	public boolean isQuoted() {
		return quoted;
	}
}
