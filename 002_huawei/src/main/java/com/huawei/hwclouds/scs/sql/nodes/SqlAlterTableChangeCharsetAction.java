/*
 * Marker subclass for a charset change; all its data is inherited.
 */
package com.huawei.hwclouds.scs.sql.nodes;

public class SqlAlterTableChangeCharsetAction extends SqlAlterAction {

}
