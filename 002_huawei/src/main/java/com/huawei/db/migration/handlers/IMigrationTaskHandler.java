package com.huawei.db.migration.handlers;

import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;

/**
 * Gives a database's pattern loop the parser that matches a query pattern and the mapper that
 * checks the pattern's constraints.
 */
public interface IMigrationTaskHandler {

	/**
	 * @return the mapper of the database
	 */
	IMigrationMapper getMapper();

	/**
	 * @return the parser of the database
	 */
	IMigrationParser getParser();
}
