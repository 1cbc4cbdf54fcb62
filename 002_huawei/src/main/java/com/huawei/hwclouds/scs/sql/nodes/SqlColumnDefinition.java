/*
 * Holds one parsed column of a CREATE TABLE as plain mutable fields that the parser fills through
 * setters and later stages read back.
 */
package com.huawei.hwclouds.scs.sql.nodes;

/**
 * A column definition: name, type and attributes. The default value is the expression text.
 */
public class SqlColumnDefinition implements SqlNode {
	private SqlIdentifier columnName;

	private SqlDataTypeSpec dataType;

	/**
	 * Null when neither NULL nor NOT NULL is given.
	 */
	private Boolean notNull;

	private String defaultValue;

	/**
	 * The partition-key strategy reads this flag as its second choice, after configured names and
	 * before table-level PRIMARY KEY constraints.
	 */
	private boolean primaryKey;

	public SqlIdentifier getColumnName() {
		return columnName;
	}

	public void setColumnName(SqlIdentifier columnName) {
		this.columnName = columnName;
	}

	public SqlDataTypeSpec getDataType() {
		return dataType;
	}

	public void setDataType(SqlDataTypeSpec dataType) {
		this.dataType = dataType;
	}

	/**
	 * The three states are null for unspecified, true for NOT NULL and false for NULL, so callers
	 * must not unbox without a null check.
	 */
	public Boolean getNotNull() {
		return notNull;
	}

	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
}
