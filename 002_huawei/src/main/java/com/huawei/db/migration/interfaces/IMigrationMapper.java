package com.huawei.db.migration.interfaces;

import com.huawei.db.migration.database.bo.IQueryPatternsBO;

/**
 * Maps the parts a parser found onto the target form of a pattern.
 */
public interface IMigrationMapper {
	/**
	 * @param sqlQuery query
	 * @param mapper pattern
	 * @param parserMap parts found by the parser
	 * @return true when mapped
	 */
	boolean doMapping(String sqlQuery, IQueryPatternsBO mapper, IReplacerMap parserMap);
}
