package com.huawei.hwclouds.scs.sql.nodes;

/**
 * ROW_FORMAT table option, which has no DWS form.
 */
public class SqlTableOptionRowFormat extends SqlTableOption {
}
