package com.huawei.hwclouds.scs.sql;

import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.SqlString;

/**
 * Converts SQL text of a source database, one chunk per reset, parse and convert cycle.
 */
public interface DatabaseConvertor {
	/**
	 * Forgets the statements of the previous chunk.
	 */
	void reset();

	/**
	 * Parses a chunk of zero or more statements, comments included.
	 *
	 * @throws ParserException on a syntax error
	 */
	void parse(String sql) throws ParserException;

	/**
	 * Writes the statements parsed since the last reset in the target dialect.
	 */
	SqlString convert();
}
