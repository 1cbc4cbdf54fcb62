package com.huawei.hwclouds.scs.sql.nodes;

/**
 * Base of the table options of CREATE TABLE and ALTER TABLE.
 */
public abstract class SqlTableOption implements SqlNode {
}
