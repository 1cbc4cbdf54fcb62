/*
 * Holds the parsed pieces of a primary-key table constraint: a constraint literal, an index name
 * and type, the indexed columns and the index options, each null until set.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlPKeyTableConstraint implements SqlTableConstraint {

  private SqlLiteral constraint;

  private SqlIdentifier indexName;

  private String indexType;

  /**
   * A raw SqlNodeList with no element type, so the compiler checks nothing that callers put in it
   * or read from it.
   */
  private SqlNodeList indexColumns;

  private SqlIndexOptions options;

  public void setIndexName(SqlIdentifier indexName) {
    this.indexName = indexName;
  }

  public SqlIdentifier getIndexName() {
    return indexName;
  }

  public SqlLiteral getConstraint() {
    return constraint;
  }

  public void setConstraint(SqlLiteral constraint) {
    this.constraint = constraint;
  }

  public String getIndexType() {
    return indexType;
  }

  public void setIndexType(String indexType) {
    this.indexType = indexType;
  }

  public SqlNodeList getIndexColumns() {
    return indexColumns;
  }

  public void setIndexColumns(SqlNodeList indexColumns) {
    this.indexColumns = indexColumns;
  }

  public SqlIndexOptions getOptions() {
    return options;
  }

  public void setOptions(SqlIndexOptions options) {
    this.options = options;
  }
}
