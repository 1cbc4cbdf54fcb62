/*
 * Holds a whole partitioning clause: a partition function, a flag and a count for partitions, the
 * same three for subpartitions, and the list of single partition definitions. Definitions are
 * appended one at a time with addDefinition to a list that starts empty. The flags start false,
 * and the function definitions and counts start null.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlPartitionDefinitions implements SqlNode {

  private boolean partitions;

  private SqlPartitionFunctionDefinition partitionFunctionDefinition;

  /**
   * Kept as text, so no numeric range is checked here; it is null until setCount is called.
   */
  private String count;

  private SqlPartitionFunctionDefinition subPartitionFunctionDefinition;

  /**
   * Independent of partitions: both flags can be true, and neither setter checks that a matching
   * function or count is present.
   */
  private boolean subPartitions;

  private String subCount;

  private SqlNodeList<SqlPartitionDefinition> partitionDefinition = new SqlNodeList<>();

  /**
   * Adds to the same list that getPartitionDefinition returns, so the order of calls is the order
   * in which partitions are kept.
   */
  public void addDefinition(SqlPartitionDefinition definition) {
    partitionDefinition.addNode(definition);
  }


  public boolean isPartitions() {
    return partitions;
  }

  public void setPartitions(boolean partitions) {
    this.partitions = partitions;
  }

  public boolean isSubPartitions() {
    return subPartitions;
  }

  public void setSubPartitions(boolean subPartitions) {
    this.subPartitions = subPartitions;
  }

  public SqlPartitionFunctionDefinition getPartitionFunctionDefinition() {
    return partitionFunctionDefinition;
  }

  public void setPartitionFunctionDefinition(SqlPartitionFunctionDefinition partitionFunctionDefinition) {
    this.partitionFunctionDefinition = partitionFunctionDefinition;
  }

  public SqlPartitionFunctionDefinition getSubPartitionFunctionDefinition() {
    return subPartitionFunctionDefinition;
  }

  public void setSubPartitionFunctionDefinition(SqlPartitionFunctionDefinition subPartitionFunctionDefinition) {
    this.subPartitionFunctionDefinition = subPartitionFunctionDefinition;
  }

  public String getCount() {
    return count;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public String getSubCount() {
    return subCount;
  }

  public void setSubCount(String subCount) {
    this.subCount = subCount;
  }

  public SqlNodeList<SqlPartitionDefinition> getPartitionDefinition() {
    return partitionDefinition;
  }

  public void setPartitionDefinition(SqlNodeList<SqlPartitionDefinition> partitionDefinition) {
    this.partitionDefinition = partitionDefinition;
  }
}
