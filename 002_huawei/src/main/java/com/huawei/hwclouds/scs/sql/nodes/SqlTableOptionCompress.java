/*
 * Table option carrying one compression setting taken from a fixed set of values.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlTableOptionCompress extends SqlTableOption {

  private COMPRESS compress;

  public COMPRESS getCompress() {
    return compress;
  }

  public void setCompress(COMPRESS compress) {
    this.compress = compress;
  }

  /**
   * Each constant's value is the same as its own name, so getValue and name() give the same text.
   */
  public enum COMPRESS {
    YES("YES"), NO("NO"), LOW("LOW"), MIDDLE("MIDDLE"), HIGH("HIGH");

    private String value;

    COMPRESS(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
