/*
 * Token type codes stored in tokens; parseSQL stops at END and does not store it.
 */
package com.huawei.db.migration.sqlformatter;

public interface IGaussSQLTokenConstants
{
	final int SPACE = 0;
    final int SYMBOL = 1;
    final int KEYWORD = 2;
    final int NAME = 3;
    final int VALUE = 4;
    final int COMMENT = 5;
    final int END = 6;
    final int UNKNOWN = 7;
}
