/*
 * Holds one partition bound or list member, either as value texts or as the MAXVALUE flag.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * One bound of VALUES LESS THAN or one member of VALUES IN: the value texts (several for a
 * vector), or MAXVALUE.
 */
public class SqlPartitionDefinerAtom implements SqlNode {
	/**
	 * A single bound holds one text; a vector bound such as (1, 'a') holds one text per element,
	 * in order.
	 */
	private final List<String> values = new ArrayList<>();

	private boolean maxValue;

	public List<String> getValues() {
		return values;
	}

	public boolean isMaxValue() {
		return maxValue;
	}

	/**
	 * Setting the flag does not clear values, so writers must check isMaxValue first.
	 */
	public void setMaxValue(boolean maxValue) {
		this.maxValue = maxValue;
	}
}
