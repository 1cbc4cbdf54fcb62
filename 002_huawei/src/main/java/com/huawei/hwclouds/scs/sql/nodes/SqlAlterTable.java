/*
 * ALTER TABLE statement node that collects its actions in call order and keeps a separate
 * SqlNodeList of independent statements.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * <p class="detail">
 * 功能：转换后的alter table 语法
 * 包含alter指令和对应的独立表的sql
 * </p>
 */
public class SqlAlterTable extends SqlAlterAction{
	private boolean exists;
	/**
	 * Redeclares tableName with overriding accessors, so the table is stored in this field and the
	 * inherited field stays unset.
	 */
	private SqlTableName tableName;
	/**
	 * Starts empty; setActions replaces the list itself rather than copying it.
	 */
	private List<SqlAlterAction> actions = new ArrayList<SqlAlterAction>();
	private SqlNodeList independentSqls = new SqlNodeList(); 

	public void addAction(SqlAlterAction action) {
		actions.add(action);
	}
	@Override
	public SqlTableName getTableName() {
		return tableName;
	}
	@Override
	public void setTableName(SqlTableName tableName) {
		this.tableName = tableName;
	}
	public boolean isExists() {
		return exists;
	}
	public void setExists(boolean exists) {
		this.exists = exists;
	}
	public List<SqlAlterAction> getActions() {
		return actions;
	}
	public void setActions(List<SqlAlterAction> actions) {
		this.actions = actions;
	}
	public SqlNodeList getIndependentSqls() {
		return independentSqls;
	}
	public void setIndependentSqls(SqlNodeList independentSqls) {
		this.independentSqls = independentSqls;
	}
	

}
