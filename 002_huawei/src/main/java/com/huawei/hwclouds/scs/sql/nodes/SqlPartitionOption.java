package com.huawei.hwclouds.scs.sql.nodes;

/**
 * An option of a partition, e.g. ENGINE or COMMENT. DWS keeps none of them.
 */
public class SqlPartitionOption implements SqlNode {
}
