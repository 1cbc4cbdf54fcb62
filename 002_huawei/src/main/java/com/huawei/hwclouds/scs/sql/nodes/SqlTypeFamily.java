/*
 * Groups column types into coarse categories so that related types can be handled as one.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * Families of column types, see {@link SqlTypeName}.
 */
public enum SqlTypeFamily {
	NUMERIC, BOOLEAN, CHARACTER, BINARY, DATE, TIME, TIMESTAMP, INTERVAL_YEAR_MONTH, INTERVAL_DAY_TIME, GEOGRAPHY,
	NULL, ANY, MULTISET, ARRAY, MAP
}
