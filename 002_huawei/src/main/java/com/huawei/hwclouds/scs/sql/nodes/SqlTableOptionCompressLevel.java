/*
 * Table option holding a compression level as text, which the setter keeps between 0 and 3.
 */
package com.huawei.hwclouds.scs.sql.nodes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlTableOptionCompressLevel extends SqlTableOption {

  private static final String MAX_COMPRESS_LEVEL = "3";
  
  private static final Logger logger = LogManager.getLogger(SqlTableOptionCompressLevel.class);

  private String compressLevel;

  public String getCompressLevel() {
    return compressLevel;
  }

  /**
   * Input out of range is replaced by the top level and a warning is logged, so "5" and "-1" both
   * store "3" while "2" is stored as given. Null or text that is not an integer makes
   * Integer.parseInt throw NumberFormatException and keeps the old value.
   */
  public void setCompressLevel(String compressLevel) {
    if (isCompressLevelValid(compressLevel)) {
      this.compressLevel = compressLevel;
    } else {
      this.compressLevel = MAX_COMPRESS_LEVEL;
      logger.warn("the configured maxCompressLevel {} exceeds the 0-3 level range "
                      + "that GaussDB OLAP can support", compressLevel);
    }
  }

  private boolean isCompressLevelValid(String compressLevel) {
    if (Integer.parseInt(compressLevel) < 0 || Integer.parseInt(compressLevel) > 3) {
      return false;
    }
    return true;
  }
}
