/*
 * CHANGE COLUMN action holding the old column identifier and the new column definition.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlAlterTableChangeColumnAction extends SqlAlterAction {
	private SqlIdentifier oldColumn;

	private SqlColumnDefinition newColumn;
	/**
	 * first and brotherColumnName redeclare the inherited fields. The overriding accessors below
	 * read and write these copies, so values set here never reach the base fields, which stay
	 * false and null.
	 */
	private boolean first;
	private SqlIdentifier brotherColumnName;

	public SqlIdentifier getOldColumn() {
		return oldColumn;
	}
	public void setOldColumn(SqlIdentifier oldColumn) {
		this.oldColumn = oldColumn;
	}
	public SqlColumnDefinition getNewColumn() {
		return newColumn;
	}
	public void setNewColumn(SqlColumnDefinition newColumn) {
		this.newColumn = newColumn;
	}
	@Override
	public boolean isFirst() {
		return first;
	}
	@Override
	public void setFirst(boolean first) {
		this.first = first;
	}
	@Override
	public SqlIdentifier getBrotherColumnName() {
		return brotherColumnName;
	}
	@Override
	public void setBrotherColumnName(SqlIdentifier brotherColumnName) {
		this.brotherColumnName = brotherColumnName;
	}

}
