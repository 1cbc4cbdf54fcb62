/*
 * Describes one partition of a partitioning clause: an identifying literal, lists of definer atoms
 * and options, nested subpartition definitions, and a tag for the form the definition took. The
 * three lists start empty and are returned directly, so a parser can build a definition by calling
 * addSubDefinition or by adding to the returned lists as it reads.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlPartitionDefinition implements SqlNode {
  private SqlLiteral uid;

  private SqlNodeList<SqlPartitionDefinerAtom> partitionDefinerAtom = new SqlNodeList<>();

  private SqlNodeList<SqlPartitionOption> partitionOption = new SqlNodeList<>();

  private SqlNodeList<SqlSubPartitionDefinition> subpartitionDefinition = new SqlNodeList<>();

  /**
   * Stays null until setDefinition is called, so readers must handle a definition with no form
   * recorded.
   */
  private DefinitionType definition;

  public enum DefinitionType {
    COMPARISION, LIST_ATOM, LIST_VECTOR, SIMPLE
  }

  /**
   * Appends to whichever list is current, including one installed through
   * setSubpartitionDefinition; if that setter was given null, this call throws
   * NullPointerException.
   */
  public void addSubDefinition(SqlSubPartitionDefinition subDefinition) {
    subpartitionDefinition.addNode(subDefinition);
  }

  public DefinitionType getDefinition() {
    return definition;
  }

  public void setDefinition(
      SqlPartitionDefinition.DefinitionType definition) {
    this.definition = definition;
  }

  public SqlLiteral getUid() {
    return uid;
  }

  public void setUid(SqlLiteral uid) {
    this.uid = uid;
  }

  public SqlNodeList<SqlPartitionDefinerAtom> getPartitionDefinerAtom() {
    return partitionDefinerAtom;
  }

  public void setPartitionDefinerAtom(SqlNodeList<SqlPartitionDefinerAtom> partitionDefinerAtom) {
    this.partitionDefinerAtom = partitionDefinerAtom;
  }

  public SqlNodeList<SqlPartitionOption> getPartitionOption() {
    return partitionOption;
  }

  public void setPartitionOption(SqlNodeList<SqlPartitionOption> partitionOption) {
    this.partitionOption = partitionOption;
  }

  public SqlNodeList<SqlSubPartitionDefinition> getSubpartitionDefinition() {
    return subpartitionDefinition;
  }

  public void setSubpartitionDefinition(SqlNodeList<SqlSubPartitionDefinition> subpartitionDefinition) {
    this.subpartitionDefinition = subpartitionDefinition;
  }
}
