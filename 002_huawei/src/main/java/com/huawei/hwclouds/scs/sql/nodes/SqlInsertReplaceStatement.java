/*
 * Holds the parsed parts of an insert-style statement so they can be unparsed later: a target
 * table, an optional column list, a list of element groups, a separate flat list of elements, and
 * a choice of how duplicates are handled. The getters return the stored lists themselves, so
 * callers can fill them in place. Both element lists start empty, while the table, the columns and
 * the priority start null.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlInsertReplaceStatement extends SqlCommentNode {

  public DuplicationPriority getDuplicationPriority() {
    return duplicationPriority;
  }

  public void setDuplicationPriority(DuplicationPriority duplicationPriority) {
    this.duplicationPriority = duplicationPriority;
  }

  /**
   * The three-way choice read from duplicationPriority; a freshly built statement holds null, not
   * DEFAULT, until the setter is called.
   */
  public enum DuplicationPriority {
    IGNORE, REPLACE, DEFAULT;
  }

  private SqlTableName tableName;

  private SqlNodeList<SqlColumnDefinition> columns;

  /**
   * Nested list with one inner list per group, so two groups of three elements give an outer list
   * of size two.
   */
  private SqlNodeList<SqlNodeList<SqlUpdatedElement>> sqlUpdatedElement = new SqlNodeList<>();

  private SqlNodeList<SqlUpdatedElement> sqlDuplicateUpdatedElement = new SqlNodeList<>();

  private DuplicationPriority duplicationPriority;

  public SqlTableName getTableName() {
    return tableName;
  }

  public void setTableName(SqlTableName tableName) {
    this.tableName = tableName;
  }

  public SqlNodeList<SqlColumnDefinition> getColumns() {
    return columns;
  }

  public void setColumns(SqlNodeList<SqlColumnDefinition> columns) {
    this.columns = columns;
  }

  public SqlNodeList<SqlNodeList<SqlUpdatedElement>> getSqlUpdatedElement() {
    return sqlUpdatedElement;
  }

  public void setSqlUpdatedElement(SqlNodeList<SqlNodeList<SqlUpdatedElement>> sqlUpdatedElement) {
    this.sqlUpdatedElement = sqlUpdatedElement;
  }

  public SqlNodeList<SqlUpdatedElement> getSqlDuplicateUpdatedElement() {
    return sqlDuplicateUpdatedElement;
  }

  public void setSqlDuplicateUpdatedElement(
      SqlNodeList<SqlUpdatedElement> sqlDuplicateUpdatedElement) {
    this.sqlDuplicateUpdatedElement = sqlDuplicateUpdatedElement;
  }
}
