package com.huawei.hwclouds.scs.sql.nodes;

/**
 * Options of an index or key (USING, KEY_BLOCK_SIZE, COMMENT, ...). DWS keeps none of them.
 */
public class SqlIndexOptions implements SqlNode {
}
