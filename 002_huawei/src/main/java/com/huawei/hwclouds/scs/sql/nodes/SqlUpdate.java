/*
 * Holds a parsed single-table UPDATE: the target table with an optional alias, an ignore flag, the
 * assigned columns and the condition text. The condition is kept as a plain string and not as a
 * node tree, so nothing here parses or checks it.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlUpdate extends SqlCommentNode {

  private SqlTableName tableName;

  /**
   * False unless setIgnore(true) is called.
   */
  private boolean ignore;

  private SqlIdentifier tableNameAlias;

  /**
   * Null until set, so readers must check it before iterating.
   */
  private SqlNodeList<SqlUpdatedElement> updateColumns;

  private String whereClause;

  public SqlTableName getTableName() {
    return tableName;
  }

  public void setTableName(SqlTableName tableName) {
    this.tableName = tableName;
  }

  public boolean isIgnore() {
    return ignore;
  }

  public void setIgnore(boolean ignore) {
    this.ignore = ignore;
  }

  public SqlIdentifier getTableNameAlias() {
    return tableNameAlias;
  }

  public void setTableNameAlias(SqlIdentifier tableNameAlias) {
    this.tableNameAlias = tableNameAlias;
  }

  public SqlNodeList<SqlUpdatedElement> getUpdateColumns() {
    return updateColumns;
  }

  public void setUpdateColumns(SqlNodeList<SqlUpdatedElement> updateColumns) {
    this.updateColumns = updateColumns;
  }

  /**
   * The text after WHERE, or null when the statement has no condition.
   */
  public String getWhereClause() {
    return whereClause;
  }

  public void setWhereClause(String whereClause) {
    this.whereClause = whereClause;
  }
}
