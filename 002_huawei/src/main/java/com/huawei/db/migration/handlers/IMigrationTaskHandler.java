package com.huawei.db.migration.handlers;

import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;

/**
 * Supplies the parser that fills the replacer map from a query pattern and the mapper that runs the
 * pattern's constraint checks, for one source database.
 */
public interface IMigrationTaskHandler {

	/**
	 * @return the mapper running the constraint checks of a pattern
	 */
	IMigrationMapper getMapper();

	/**
	 * @return the parser filling the replacer map from a pattern's finder regex
	 */
	IMigrationParser getParser();
}
