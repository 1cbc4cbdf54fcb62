package com.huawei.hwclouds.scs.sql.nodes;

/** 
 * 
 * <p class="detail">
 * 功能：modify column 语法
 * </p>
 */
public class SqlAlterTableModifyColumnAction extends SqlAlterAction{

}
