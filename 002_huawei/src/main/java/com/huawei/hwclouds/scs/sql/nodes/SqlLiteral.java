/*
 * Immutable constant node pairing a type name with a value whose Java class depends on that type.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A constant: a Boolean for BOOLEAN, a String for VARCHAR and CHAR, the value text for the others.
 */
public class SqlLiteral implements SqlNode {
	private final SqlTypeName type;

	private final Object value;

	public SqlLiteral(SqlTypeName type, Object value) {
		this.type = type;
		this.value = value;
	}

	public SqlTypeName getType() {
		return type;
	}

	/**
	 * Callers must check getType before casting, since the value may be a Boolean or a String.
	 */
	public Object getValue() {
		return value;
	}
}
