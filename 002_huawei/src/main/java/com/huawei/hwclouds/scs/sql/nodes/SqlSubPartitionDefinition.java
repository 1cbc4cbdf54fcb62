package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A SUBPARTITION definition. DWS has no sub-partitions, so none is kept.
 */
public class SqlSubPartitionDefinition implements SqlNode {
}
