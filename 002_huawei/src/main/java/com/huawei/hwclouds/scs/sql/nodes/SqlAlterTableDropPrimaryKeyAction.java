package com.huawei.hwclouds.scs.sql.nodes;

/** 
 * 
 * <p class="detail">
 * 功能：drop primary key 语法
 * </p>
 */
public class SqlAlterTableDropPrimaryKeyAction extends SqlAlterAction{

}
