package com.huawei.hwclouds.scs.sql.nodes;

/**
 * An option of a partition, e.g. ENGINE or COMMENT, as name and value text.
 */
public class SqlPartitionOption implements SqlNode {
	private final String name;

	private final String value;

	public SqlPartitionOption(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
