/*
 * Checks the Netezza-to-GaussDB text rewrites by passing fixed SQL strings to the static
 * NetezzaPreQueryChanges methods and comparing the exact result. It also runs one whole procedure
 * unit through NetezzaBLogicHandler. Each static step is tested on its own: the DDL pre-query
 * changes, the changes shared by the bulk and procedure paths, and the block change used only for
 * procedures. Comparisons are exact, so the spacing in each expected string is part of the rule
 * being checked.
 */
package com.huawei.db.migration.netezza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The Netezza rules GaussDB needs, and the procedure rewrite of NetezzaBLogicHandler.
 */
class NetezzaPreQueryChangesTest {

	/**
	 * Each row is input and expected, split at the pipe because the SQL itself holds commas; the
	 * last row shows that a statement already in the GaussDB form passes through unchanged.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
			"CREATE SEQUENCE s1 AS BIGINT START WITH 1;|CREATE SEQUENCE s1 START WITH 1;",
			"ALTER TABLE t MODIFY COLUMN (c VARCHAR(20));|ALTER TABLE t ALTER COLUMN c TYPE VARCHAR(20);",
			"DROP TABLE t IF EXISTS;|DROP TABLE IF EXISTS t;",
			"DROP VIEW IF EXISTS v;|DROP VIEW IF EXISTS v;" })
	void ddlTakesTheGaussDBForm(String ddl, String expected) {
		assertEquals(expected, NetezzaPreQueryChanges.doPreQueryChanges(ddl));
	}

	/**
	 * DISTRIBUTE ON becomes DISTRIBUTE BY, and in a CREATE ... AS SELECT it moves in front of AS;
	 * the same words inside a string literal stay untouched. A db..name loses its database prefix,
	 * and ORGANIZE ON is kept only as a comment.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
			"CREATE TABLE t (a BYTEINT, d DATETIME) DISTRIBUTE ON HASH (a) ORGANIZE ON NONE;"
					+ "|CREATE TABLE t (a SMALLINT, d TIMESTAMP) DISTRIBUTE BY HASH(a) /* ORGANIZE ON NONE */;",
			"CREATE TEMP TABLE t AS SELECT a FROM db..s WHERE b = 'DISTRIBUTE ON (b)' DISTRIBUTE ON (a);"
					+ "|CREATE TEMP TABLE t DISTRIBUTE BY HASH(a) AS SELECT a FROM s WHERE b = 'DISTRIBUTE ON (b)';",
			"CREATE TABLE t (a INT) #S#1#E# DISTRIBUTE ON RANDOM;|CREATE TABLE t (a INT) #S#1#E# DISTRIBUTE BY ROUNDROBIN;",
			"FOR i IN 1..n LOOP INSERT INTO t SELECT NEXT VALUE FOR s1 FROM db..u; END LOOP;"
					+ "|FOR i IN 1..n LOOP INSERT INTO t SELECT nextval('s1') FROM u; END LOOP;",
			"GENERATE EXPRESS STATISTICS ON t;|ANALYZE t;",
			"GROOM TABLE t RECORDS ALL;|VACUUM t;" })
	void commonChangesCoverDistributionTypesNamesAndMaintenance(String sql, String expected) {
		assertEquals(expected, NetezzaPreQueryChanges.doAddCommonChangesForBothBulkAndBlogic(sql));
	}

	@Test
	void autocommitOptionOfABlockIsDroppedOutsideLiterals() {
		// Only the AUTOCOMMIT ON after the opening BEGIN is removed; the same words inside the
		// quoted literal survive, so the rule has to skip literals.
		assertEquals("BEGIN x := 'BEGIN AUTOCOMMIT OFF'; END;",
				NetezzaPreQueryChanges.doPreBLogicChanges("BEGIN AUTOCOMMIT ON x := 'BEGIN AUTOCOMMIT OFF'; END;"));
	}

	@Test
	void procedureIsRewrittenFromItsSpaceCollapsedText() {
		// The doubled blanks in the body come back as single blanks, so runs of spaces are
		// collapsed before the rewrite; ** becomes ^, RETURNS becomes RETURN, and the NZPLSQL
		// wrapper goes.
		String unit = "CREATE OR REPLACE PROCEDURE p() RETURNS INTEGER LANGUAGE NZPLSQL AS BEGIN_PROC BEGIN  RETURN   2 ** 3;"
				+ " END; END_PROC;";
		// A single-element list comes back, ending in the slash terminator; the empty pattern list
		// shows that this rewrite works without supplied patterns.
		assertEquals(List.of("CREATE OR REPLACE FUNCTION p() RETURN INTEGER  AS  BEGIN RETURN 2 ^ 3; END;/"),
				new NetezzaBLogicHandler().doBLogicProcess(List.of(unit), "p.sql", List.of()));
	}
}
