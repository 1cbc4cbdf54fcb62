/*
 * Holds a parsed unique-key table constraint: constraint and index literals, index format and type
 * as text, an index name, the indexed columns and index options. The class extends SqlIndexOptions
 * and also keeps a separate options field, and its own getters and setters read and write only
 * that field. All members start null except the column list.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import java.util.ArrayList;
import java.util.List;

public class SqlUKeyTableConstraint extends SqlIndexOptions implements SqlTableConstraint {

  private SqlLiteral constraint;

  private String indexFormat;

  private String indexType;

  private SqlIdentifier indexName;

  private SqlLiteral index;

  /**
   * Starts as an empty list and is returned directly, so callers can add columns in place; only
   * setIndexColumns can make it null.
   */
  private List<SqlIndexColumnName> indexColumns = new ArrayList<>();

  private SqlIndexOptions options;

  public SqlLiteral getConstraint() {
    return constraint;
  }

  public void setConstraint(SqlLiteral constraint) {
    this.constraint = constraint;
  }

  public SqlLiteral getIndex() {
    return index;
  }

  public void setIndex(SqlLiteral index) {
    this.index = index;
  }

  public String getIndexFormat() {
    return indexFormat;
  }

  public void setIndexFormat(String indexFormat) {
    this.indexFormat = indexFormat;
  }

  public String getIndexType() {
    return indexType;
  }

  public void setIndexType(String indexType) {
    this.indexType = indexType;
  }

  public SqlIdentifier getIndexName() {
    return indexName;
  }

  public void setIndexName(SqlIdentifier indexName) {
    this.indexName = indexName;
  }

  public List<SqlIndexColumnName> getIndexColumns() {
    return indexColumns;
  }

  public void setIndexColumns(List<SqlIndexColumnName> indexColumns) {
    this.indexColumns = indexColumns;
  }

  public SqlIndexOptions getOptions() {
    return options;
  }

  public void setOptions(SqlIndexOptions options) {
    this.options = options;
  }
}
