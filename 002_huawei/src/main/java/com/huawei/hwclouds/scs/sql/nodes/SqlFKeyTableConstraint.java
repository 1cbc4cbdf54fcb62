package com.huawei.hwclouds.scs.sql.nodes;

/**
 * FOREIGN KEY constraint. The target keeps no foreign keys, so only its presence matters.
 */
public class SqlFKeyTableConstraint implements SqlTableConstraint {
}
