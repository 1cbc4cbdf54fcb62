/*
 * Contract for picking the distribution columns of a table from its definition and that table's
 * config.
 */
package com.huawei.hwclouds.scs.sql.config;

import com.huawei.hwclouds.scs.sql.nodes.SqlColumnDefinition;
import com.huawei.hwclouds.scs.sql.nodes.SqlCreateTable;

import java.util.List;

/**
 * Chooses the columns a table is distributed by (DISTRIBUTE BY HASH). Implementations are named
 * by table.partition-key.choose.strategy and need a public no-argument constructor.
 */
public interface PartitionKeyChooseStrategy {
	/**
	 * Returns the chosen column definitions; the config lets a strategy read per-table settings.
	 */
	List<SqlColumnDefinition> choosePartitionKey(SqlCreateTable table, ConvertConfig config);
}
