package com.huawei.db.migration.interfaces;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;

/**
 * Parses a query with a pattern into named parts.
 */
public interface IMigrationParser {
	/**
	 * @param sqlQuery query
	 * @param mapper pattern
	 * @param parserMap map to fill
	 * @return the filled map
	 */
	IReplacerMap doParsing(String sqlQuery, IQueryPatternsBO mapper, IReplacerMap parserMap);
}
