package com.huawei.db.migration.interfaces;

import java.util.Map;

/**
 * Map of named query parts that can fill a replacement pattern holding ${name} tokens.
 */
public interface IReplacerMap extends Map<String, String> {
	/**
	 * @param replacementPattern pattern with ${name} tokens
	 * @return the pattern with every known token replaced by its value
	 */
	String doSqlReplacement(String replacementPattern);
}
