/*
 * Names the source and target SQL dialects.
 */
package com.huawei.hwclouds.scs.sql.util;

/**
 * SQL dialects the tool reads or writes: MYSQL is a source, DWS is the target that unparsers are
 * registered for.
 */
public enum SqlDialect {
	MYSQL, DWS
}
