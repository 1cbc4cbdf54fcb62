/*
 * Runs Teradata DDL through TeradataSchemaMigrationService with the teradata-schema pattern list
 * and compares the flattened output. It then checks what those conversions recorded in
 * TeradataMigrationService under the file name passed in, and how TeradataPostMigrationService
 * uses those records. Configuration is loaded once, before any test. In the stateful tests, the
 * schema conversions must run before the post-processing calls, because the post step reads
 * records keyed by the same file name ("p.sql", "as.sql", "w.sql").
 */
package com.huawei.db.migration.teradata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.services.TeradataMigrationService;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The teradata-schema patterns, the tables and types they record, and the post processing that
 * reads them.
 */
class TeradataSchemaRulesTest {

	@BeforeAll
	static void load() {
		// Property, message and feature files must be in place before any pattern lookup or
		// conversion, and @BeforeAll runs this once for the whole class.
		TeradataTestConfig.load();
	}

	/**
	 * Converts one statement with a fresh service and passes null as the last argument. The result
	 * is flattened, so expectations ignore spacing and case. The file name matters: it is the key
	 * under which set tables and types are recorded, and the other tests look them up by it.
	 */
	private static String convert(String fileName, String sql) {
		return TeradataTestConfig.flat(new TeradataSchemaMigrationService().handleMigrationTask(sql, fileName,
				TeradataTestConfig.patterns("teradata-schema"), null));
	}

	/**
	 * Worked case from the first row: BYTEINT becomes smallint, NUMBER becomes numeric, and LONG
	 * VARCHAR and GRAPHIC become text. PERIOD(DATE) becomes tsrange and BLOB loses its size.
	 * PRIMARY INDEX (a) turns into distribute by hash(a), while NO FALLBACK and the secondary
	 * INDEX are wrapped in comments rather than removed. An expression like DEFAULT DATE becomes
	 * current_date, and CREATE TABLE AS moves the distribution ahead of AS.
	 */
	static Stream<Arguments> statements() {
		return Stream.of(
			// Constraints without every distribution column are commented, the others kept.
			Arguments.of("CREATE SET TABLE s.t1 ,NO FALLBACK (a INTEGER NOT NULL, b BYTEINT, c NUMBER(10,2), d LONG VARCHAR, "
					+ "e GRAPHIC(10), f BLOB(100), g PERIOD(DATE), UNIQUE (b), CONSTRAINT pk PRIMARY KEY (a, b)) "
					+ "PRIMARY INDEX (a) INDEX idx1 (b);",
					"create table s.t1 /*,no fallback */(a integer not null,b smallint,c numeric(10,2),d text,e text,"
							+ "f blob,g tsrange/*,unique(b)*/,constraint pk primary key(a,b))distribute by hash(a)"
							+ "/* index idx1(b)*/;"),
			Arguments.of("CREATE TABLE t5 (id INTEGER PRIMARY KEY, x INTEGER UNIQUE) UNIQUE PRIMARY INDEX (id);",
					"create table t5(id integer primary key,x integer /*unique*/)distribute by hash(id);"),
			// Teradata's volatile tables drop their rows at commit unless they say otherwise.
			Arguments.of("CREATE VOLATILE TABLE vt1 (a INTEGER) PRIMARY INDEX (a);",
					"create local temporary table vt1(a integer)on commit delete rows distribute by hash(a);"),
			Arguments.of("CREATE TABLE t3 (a INTEGER, b CHAR(2) UPPERCASE DEFAULT DATE) NO PRIMARY INDEX;",
					"create table t3(a integer,b char(2)/* uppercase */ default current_date)/* no primary index */;"),
			Arguments.of("CREATE TABLE t4 AS ##QUERY##0# WITH DATA PRIMARY INDEX (a);",
					"create table t4 distribute by hash(a)as ##query##0# with data;"),
			Arguments.of("CREATE TYPE addr AS (street VARCHAR(20), zip CHAR(5)) NOT FINAL;",
					"create type addr as(street varchar(20),zip char(5));"),
			// The primary index names a column the table does not have: the statement is left.
			Arguments.of("CREATE TABLE t2 (a INTEGER) PRIMARY INDEX (z);", "create table t2(a integer)primary index(z);"));
	}

	@ParameterizedTest
	@MethodSource("statements")
	void schemaPatternsConvertTheStatement(String sql, String expected) {
		// Every row uses s.sql; only the converted text is compared, not any recorded state.
		assertEquals(expected, convert("s.sql", sql));
	}

	@Test
	void insertIntoRecordedSetTableBecomesMinusAndCastsGetTheBaseType() {
		// Records vt with its columns and defaults: a has no default, so it is stored as NULL cast
		// to INTEGER, while b keeps 0. Name and value are joined by #~#.
		convert("p.sql", "CREATE SET VOLATILE TABLE vt (a INTEGER, b INTEGER DEFAULT 0) PRIMARY INDEX (a);");
		// Records money_t, so later casts to it can be rewritten to its base type DECIMAL(10,2).
		convert("p.sql", "CREATE TYPE money_t AS DECIMAL(10,2) FINAL;");
		// The table was created as vt and is found as VT, so this lookup ignores case.
		assertTrue(TeradataMigrationService.chkContainsTempTbl("p.sql", "VT"));
		// A SET table, so the multiset check is false.
		assertFalse(TeradataMigrationService.chkContainsMultiSetTempTbl("p.sql", "vt"));
		// The flag is true here for the volatile table; the as.sql test passes false for an
		// ordinary SET table.
		assertEquals(List.of("a#~#NULL::INTEGER", "b#~#0"), TeradataMigrationService.getSetTableColumns("p.sql", true,
				"vt"));

		// The set key here joins the file name and the table with a dash, and "settable" selects
		// the set-table handling.
		List<String> out = new TeradataPostMigrationService().handlePostMigration("p.sql", List.of(
				"INSERT INTO vt (a) SELECT x FROM s;", "SELECT CAST(x AS money_t) FROM s;",
				"SELECT CAST(extras AS money_t) FROM s;"), Set.of("p.sql-vt"), "settable");
		// The insert names only a, but the rewrite lists every recorded column, fills b from its
		// default 0 and subtracts the rows already in vt with MINUS. This keeps set semantics: no
		// duplicate row is added. The column order b,a comes from the rewrite.
		assertEquals("insert into vt(b,a)(select 0,x from s)minus select b,a from vt;",
				TeradataTestConfig.flat(out.get(0)));
		assertEquals("select cast(x as decimal(10,2))from s;", TeradataTestConfig.flat(out.get(1)));
		// The column extras contains "as", which must not be read as the AS of the cast.
		assertEquals("select cast(extras as decimal(10,2))from s;", TeradataTestConfig.flat(out.get(2)));
	}

	@Test
	void setTableColumnNamedWithAsPrefixIsRecorded() {
		// asset_id begins with "as", and both columns must still be recorded; b has no default, so
		// it gets NULL::INTEGER like a column without one.
		convert("as.sql", "CREATE SET TABLE ta (asset_id INTEGER, b INTEGER) PRIMARY INDEX (b);");
		assertEquals(List.of("asset_id#~#NULL::INTEGER", "b#~#NULL::INTEGER"),
				TeradataMigrationService.getSetTableColumns("as.sql", false, "ta"));
	}

	@Test
	void failedInsertKeepsItsWithPrefixAndTheNextStatementGetsNone() {
		convert("w.sql", "CREATE SET TABLE wt (a INTEGER) PRIMARY INDEX (a);");
		// Without its ';' the first insert can not be rewritten.
		List<String> out = new TeradataPostMigrationService().handlePostMigration("w.sql", List.of(
				"WITH c AS (SELECT 1 AS x) INSERT INTO wt SELECT x FROM c", "INSERT INTO other SELECT 1;"),
				Set.of("wt"), "settable");
		// The unterminated statement comes back exactly as given, not flattened, with its WITH
		// clause still in front.
		assertEquals("WITH c AS (SELECT 1 AS x) INSERT INTO wt SELECT x FROM c", out.get(0));
		// The WITH prefix of the failed statement is not carried into this statement, and other
		// gets no MINUS rewrite.
		assertEquals("insert into other select 1;", TeradataTestConfig.flat(out.get(1)));
	}
}
