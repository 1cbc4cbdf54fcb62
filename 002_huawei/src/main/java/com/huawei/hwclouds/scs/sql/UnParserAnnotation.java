/*
 * Read at runtime by UnParserFactory, which keys each registered unparser by its dialect and
 * sqlnode.
 */
package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.nodes.SqlNode;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers an unparser for a node class and a dialect. Unsupported marks a node the dialect has
 * no form for: nothing is written for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UnParserAnnotation {
	SqlDialect dialect();

	/**
	 * The exact node class matched; subclasses without an entry of their own fall back to it
	 * through the factory's superclass walk.
	 */
	Class<? extends SqlNode> sqlnode();

	boolean Unsupported() default false;
}
