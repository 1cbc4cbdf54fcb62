/*
 * Runs the bulk Teradata conversion on table-driven JUnit cases. Each case sends a list of
 * statements through TeradataBulkMigrationService with the teradata-BULK patterns, joins the
 * output with spaces, flattens it with TeradataTestConfig.flat and compares it with one expected
 * string. One parameterized test first sets a feature key and checks that the rewrite follows its
 * value. The other runs plain statements under the loaded feature settings. Feature properties are
 * shared static state, so the configuration is loaded once before all tests and features-teradata
 * is reloaded after each one.
 */
package com.huawei.db.migration.teradata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.FeatureLoaderExtended;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The feature keys of features-teradata and the statement level steps of the Bulk handler, on
 * the statements of one file.
 */
class TeradataBulkRulesTest {

	/**
	 * Both tdMigrateRANGE_N cases use this one statement, so only the feature value separates
	 * their expected outputs. With range, RANGE_N becomes a range partition with start, end and
	 * every. With comment, the PARTITION BY and RANGE_N text survive only inside comments.
	 */
	private static final String RANGE_TABLE = "CREATE TABLE s.t (store_cd VARCHAR(10)) PRIMARY INDEX (store_cd) "
			+ "PARTITION BY RANGE_N(store_cd BETWEEN 'brand01' AND 'zz99' EACH 1);";

	@BeforeAll
	static void load() {
		TeradataTestConfig.load();
	}

	/**
	 * Undoes the FeatureLoaderExtended.setProperty call of the case just run. Without it, a key
	 * such as deleteToTruncate=false would stay set for every later case and change its expected
	 * text.
	 */
	@AfterEach
	void resetFeatures() {
		FeatureLoader.loadProperty("features-teradata");
	}

	/**
	 * The expected strings are compared after flat, so they are written in its lower-case, tightly
	 * spaced form. Several statements are joined with single spaces, which is why multi-statement
	 * cases read as one line.
	 */
	private static String convert(List<String> statements) {
		List<String> out = new TeradataBulkMigrationService().handleMigrationTask(statements, "b.sql",
				TeradataTestConfig.patterns("teradata-BULK"), null);
		return TeradataTestConfig.flat(String.join(" ", out));
	}

	/**
	 * Each row gives a key, its value, the input statements and the expected text. Most keys
	 * appear once per value, so both branches of a switch are checked against the same input, for
	 * example deleteToTruncate true gives truncate table and false gives delete from.
	 */
	static Stream<Arguments> features() {
		return Stream.of(
			Arguments.of("deleteToTruncate", "true", List.of("DELETE FROM s.t;"), "truncate table s.t;"),
			Arguments.of("deleteToTruncate", "false", List.of("DEL FROM s.t;"), "delete from s.t;"),
			Arguments.of("tdMigrateRANGE_N", "range", List.of(RANGE_TABLE), "create table s.t(store_cd varchar(10))"
					+ "distribute by hash(store_cd)partition by range(store_cd)(partition t_1 start('brand01')"
					+ "end('zz99')every(1));"),
			Arguments.of("tdMigrateRANGE_N", "comment", List.of(RANGE_TABLE), "create table s.t(store_cd varchar(10))"
					+ "distribute by hash(store_cd)/* partition by */ /* range_n(store_cd between 'brand01' and 'zz99' "
					+ "each 1)*/;"),
			Arguments.of("tdMigrateCASE_N", "keep", List.of("CREATE TABLE c (id INTEGER) PRIMARY INDEX (id) "
					+ "PARTITION BY CASE_N(id = 0, NO CASE);"), "create table c(id integer)distribute by hash(id)"
							+ "partition by case_n(id = 0,no case);"),
			Arguments.of("tdMigrateCASE_N", "comment", List.of("CREATE TABLE c (id INTEGER) PRIMARY INDEX (id) "
					+ "PARTITION BY CASE_N(id = 0, NO CASE);"), "create table c(id integer)distribute by hash(id)"
							+ "/* partition by */ /* case_n(id = 0,no case)*/;"),
			Arguments.of("rowstoreToColumnstore", "true", List.of("CREATE TABLE c (id INTEGER) PRIMARY INDEX (id);"),
					"create table c(id integer)with(orientation = column)distribute by hash(id);"),
			Arguments.of("rowstoreToColumnstore", "false", List.of("CREATE TABLE c (id INTEGER) PRIMARY INDEX (id);"),
					"create table c(id integer)distribute by hash(id);"),
			Arguments.of("tdMigrateAddMonth", "true", List.of("SELECT ADD_MONTHS(DATE, 1) FROM t;"),
					"select mig_td_ext.add_months(current_date,1)from t;"),
			Arguments.of("tdMigrateAddMonth", "false", List.of("SELECT ADD_MONTHS(DATE, 1) FROM t;"),
					"select add_months(current_date,1)from t;"),
			// Without the BTEQ conversion dot commands go, BT and ET stay.
			Arguments.of("terdataUtilities", "false", List.of(".LOGON tdp/u,p;", "BT;", "UPDATE t SET a = 1;", "ET;",
					".EXPORT FILE = o.txt;", "SEL a FROM t;", ".QUIT;"),
					"bt;update t set a = 1;et;copy(select a from t)to 'o.txt' csv header delimiter e' ';"),
			// A statement on several lines still has its BT and ET turned into a block.
			Arguments.of("terdataUtilities", "true", List.of("BT;", "UPDATE t\nSET a = 1;", "ET;",
					".IF ERRORCODE <> 0 THEN .QUIT 8;"), "declare v_verify integer := 0;v_errorcode integer := 0;"
							+ "begin begin begin update t set a = 1;get diagnostics v_verify = row_count;v_errorcode"
							+ " := 0;exception when others then v_errorcode := 1;end;end;if v_errorcode <> 0 then "
							+ "raise exception 'bteq exit code 8';end if;end;/"),
			// Only BT and ET statements are transaction keywords, not names.
			Arguments.of("terdataUtilities", "true", List.of("BT;", "UPDATE t bt SET a = 1 WHERE bt.et = 2;", "/* done */ ET;"),
					"start transaction;update t bt set a = 1 where bt.et = 2;/* done */ commit;"),
			Arguments.of("dsqlSupport", "true", List.of("SEL 'a' FROM t;", ".IF ACTIVITYCOUNT = 0 THEN .GOTO l;",
					".LABEL l;"), "declare v_verify integer := 0;v_errorcode integer := 0;begin execute immediate "
							+ "'select ''a'' from t';get diagnostics v_verify = row_count;if v_verify = 0 then goto l;"
							+ "end if;<<l>> null;end;/"));
	}

	@ParameterizedTest
	@MethodSource("features")
	void featureKeysSwitchTheirRewrite(String key, String value, List<String> statements, String expected) {
		// The key stays set only until resetFeatures reloads the property file after this case.
		FeatureLoaderExtended.setProperty(key, value);
		// The dsqlSupport case expects a declare/begin block with execute immediate and goto. That
		// is the BTEQ block form, which the terdataUtilities=true cases also produce, so the
		// second key is switched on with it.
		if ("dsqlSupport".equals(key)) {
			FeatureLoaderExtended.setProperty("terdataUtilities", "true");
		}
		assertEquals(expected, convert(statements));
	}

	/**
	 * Each row gives statements and the expected text under the feature values loaded from
	 * features-teradata. Two cases are worth tracing. A REPLACE FUNCTION becomes create or replace
	 * with DETERMINISTIC turned into immutable, in either letter case. A CREATE TABLE AS with
	 * STATS gains an analyze wrapped in start transaction and commit.
	 */
	static Stream<Arguments> statements() {
		return Stream.of(
			// With "temporary" in its text the view keeps RECURSIVE and becomes CREATE OR REPLACE.
			Arguments.of(List.of("CREATE RECURSIVE VIEW v (n) AS SELECT n FROM temporary_nums;"),
					"create or replace recursive view v(n)as select n from temporary_nums;"),
			Arguments.of(List.of("REPLACE FUNCTION f(x INTEGER) RETURNS INTEGER LANGUAGE SQL DETERMINISTIC RETURN x + 1;"),
					"create or replace function f(x integer)returns integer language sql immutable as $$ select x + 1 $$;"),
			Arguments.of(List.of("replace function f(x integer) returns integer language sql deterministic return x + 1;"),
					"create or replace function f(x integer)returns integer language sql immutable as $$ select x + 1 $$;"),
			Arguments.of(List.of("COMMENT ON TABLE s.t IS 'orders';", "COMMENT ON TABLE s.t AS 'orders';"),
					"comment on table s.t is 'orders';comment on table s.t is 'orders';"),
			Arguments.of(List.of("SELECT CURRENT_DATE - DATE '2017-01-01' AS days, name FROM t WHERE code = 'A';"),
					"select extract('day' from(current_date - cast('2017-01-01' as date)))as days,name from t "
							+ "where code = 'a';"),
			Arguments.of(List.of("CREATE TABLE t2 AS (SELECT a FROM t) WITH DATA AND STATS PRIMARY INDEX (a);"),
					"start transaction;create table t2 distribute by hash(a)as(select a from t)with data;analyze t2;"
							+ "commit;"),
			Arguments.of(List.of("COLLECT STATISTICS ON s.t COLUMN (a);", "LOCKING ROW FOR ACCESS SEL a FROM t;"),
					"analyze s.t(a);/* locking row for access */ select a from t;"),
			// The ligature of the first name is one character more once canonicalized; the commented
			// PARTITION BY is still cut at its place.
			Arguments.of(List.of("CREATE TABLE t (\ufb01eld INTEGER, b INTEGER) PRIMARY INDEX (b) PARTITION BY b;"),
					"create table t(field integer,b integer)distribute by hash(b)/* partition by b */;"),
			// A statement no pattern types keeps its text.
			Arguments.of(List.of("HELLO WORLD;"), "hello world;"));
	}

	@ParameterizedTest
	@MethodSource("statements")
	void bulkStepsConvertTheStatements(List<String> statements, String expected) {
		// The last row shows that an unrecognised statement such as HELLO WORLD passes through,
		// changed only by flat.
		assertEquals(expected, convert(statements));
	}
}
