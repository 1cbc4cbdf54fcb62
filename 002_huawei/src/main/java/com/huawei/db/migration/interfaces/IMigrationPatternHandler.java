package com.huawei.db.migration.interfaces;

import java.util.List;

/**
 * Splits a query into its sub queries and converts each with the pattern set.
 */
public interface IMigrationPatternHandler {
	/**
	 * @param input query
	 * @param patterns query patterns
	 * @param splitterPatterns splitter patterns
	 * @param position position of the sub query
	 * @return converted query
	 */
	String doSplit(String input, List<?> patterns, List<?> splitterPatterns, int position);
}
