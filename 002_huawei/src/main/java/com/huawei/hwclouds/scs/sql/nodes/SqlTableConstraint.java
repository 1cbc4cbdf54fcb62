package com.huawei.hwclouds.scs.sql.nodes;

/**
 * Marker of the table-level constraints of CREATE TABLE.
 */
public interface SqlTableConstraint extends SqlNode {
}
