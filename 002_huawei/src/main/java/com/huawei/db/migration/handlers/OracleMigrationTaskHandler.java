/*
 * Pairs the Oracle parser, which matches a query against a pattern into named parts, with the
 * Oracle mapper, which maps those parts onto the pattern's target form.
 */
package com.huawei.db.migration.handlers;

import com.huawei.db.migration.interfaces.IMigrationMapper;
import com.huawei.db.migration.interfaces.IMigrationParser;
import com.huawei.db.migration.oracle.OracleMapper;
import com.huawei.db.migration.oracle.OracleParser;

/**
 * Oracle parser and mapper for the query patterns. Each call returns a new object, so callers in
 * different threads share nothing.
 */
public class OracleMigrationTaskHandler implements IMigrationTaskHandler {

	@Override
	public IMigrationMapper getMapper() {
		return new OracleMapper();
	}

	@Override
	public IMigrationParser getParser() {
		return new OracleParser();
	}
}
