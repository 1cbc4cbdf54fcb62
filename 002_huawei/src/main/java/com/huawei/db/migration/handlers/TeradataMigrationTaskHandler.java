/*
 * Supplies the Teradata parser and mapper, a new instance of each on every call, so each caller
 * works with its own objects.
 */
package com.huawei.db.migration.handlers;

import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.teradata.TeradataMapper;
import com.huawei.db.migration.teradata.TeradataParser;

/**
 * Teradata parser and mapper for the pattern loop of TeradataPatternHandler.
 */
public class TeradataMigrationTaskHandler implements IMigrationTaskHandler {

	@Override
	public IMigrationMapper getMapper() {
		return new TeradataMapper();
	}

	@Override
	public IMigrationParser getParser() {
		return new TeradataParser();
	}
}
