/*
 * Table option recording whether a table is stored by row or by column.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlTableOptionOrientation extends SqlTableOption {

  private ORIENTATION orientation;

  public ORIENTATION getOrientation() {
    return orientation;
  }

  public void setOrientation(ORIENTATION orientation) {
    this.orientation = orientation;
  }

  /**
   * getValue returns the same text as each constant's name, "ROW" or "COLUMN".
   */
  public enum ORIENTATION {
    ROW("ROW"), COLUMN("COLUMN");

    private String value;

    ORIENTATION(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
