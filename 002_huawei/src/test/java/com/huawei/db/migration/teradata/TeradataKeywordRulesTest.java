/*
 * Calls three conversion steps directly on short strings: the static pre-change steps of
 * TeradataQueryKeywordReplacer, the data type mapping of TeradataMapHelperAlias, and
 * MergeFeature.mergeFn. No configuration is loaded here, and the output is compared exactly,
 * including its blanks.
 */
package com.huawei.db.migration.teradata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.db.migration.common.features.MergeFeature;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Keyword and data type rules of the Teradata conversion.
 */
class TeradataKeywordRulesTest {

	/**
	 * doPreChangesOnInput expands SEL, INS, UPD and CT, but leaves text in quotes such as 'SEL x'
	 * and placeholders such as ${DEL} alone. It adds INTO after INS only where INTO is missing,
	 * and leaves MERGE unchanged.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
		"SEL a FROM t WHERE c = 'SEL x';|SELECT a FROM t WHERE c = 'SEL x';",
		"INS t VALUES (1);|INSERT INTO t VALUES (1);",
		"INS INTO t SEL * FROM s;|INSERT INTO t SELECT * FROM s;",
		"UPD t SET a = ${DEL};|UPDATE t SET a = ${DEL};",
		"MERGE INTO t USING s ON t.a = s.a WHEN NOT MATCHED THEN INSERT VALUES (s.a);"
				+ "|MERGE INTO t USING s ON t.a = s.a WHEN NOT MATCHED THEN INSERT VALUES (s.a);",
		"CT t1 (a INT);|CREATE TABLE t1 (a INT);"})
	void shortFormsAreWrittenOut(String input, String expected) {
		assertEquals(expected, TeradataQueryKeywordReplacer.doPreChangesOnInput(input));
	}

	/**
	 * doPreBulkChanges turns GE, NE, EQ and MOD into operators outside literals, so 'GE' stays,
	 * and ** becomes ^. It removes (CS), leaving two blanks, and rewrites COLLECT STATS COLUMN (a,
	 * b) ON s.t as ANALYZE s.t (a, b).
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', quoteCharacter = '"', value = {
		"SELECT ZEROIFNULL(SUM(a)), NULLIFZERO(b) FROM t;|SELECT COALESCE(SUM(a), 0), NULLIF(b, 0) FROM t;",
		"SELECT a FROM t WHERE a GE 1 AND b NE 'GE' AND c MOD 2 EQ 0;"
				+ "|SELECT a FROM t WHERE a >= 1 AND b <> 'GE' AND c % 2 = 0;",
		"SELECT a ** 2 FROM t WHERE b (CS) = 'x';|SELECT a ^ 2 FROM t WHERE b  = 'x';",
		"COLLECT STATS COLUMN (a, b) ON s.t;|ANALYZE s.t (a, b);"})
	void teradataOperatorsAndFunctionsBecomeGaussDb(String input, String expected) {
		assertEquals(expected, TeradataQueryKeywordReplacer.doPreBulkChanges(input));
	}

	/**
	 * Sizes carry over for NUMBER, CHARACTER VARYING, CHARACTER and DECIMAL, but are dropped where
	 * the target type has none: VARBYTE(10) becomes BYTEA and CLOB(2M) becomes CLOB.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"BYTEINT|SMALLINT", "INT|INTEGER", "FLOAT|DOUBLE PRECISION", "NUMBER(5)|NUMERIC(5)", "LONG VARCHAR|TEXT",
		"CHARACTER VARYING(9)|VARCHAR(9)", "CHARACTER(2)|CHAR(2)", "VARBYTE(10)|BYTEA", "VARGRAPHIC(10)|TEXT",
		"CLOB(2M)|CLOB", "PERIOD(TIMESTAMP(6))|TSRANGE", "DECIMAL(5,2)|DECIMAL(5,2)"})
	void dataTypesAreMapped(String teradataType, String gaussType) {
		assertEquals(gaussType, new TeradataMapHelperAlias().doReplaceDataType(teradataType));
	}

	/**
	 * mergeFn reads query1, table2, oncondition and query2 and writes table2name and table2alias
	 * into the same map. The #S#3#E# marker after the alias is removed, leaving "emp " with its
	 * trailing blank as the name and e as the alias.
	 */
	@Test
	void mergeTablesLoseTheirCommentMarkers() {
		Map<String, String> tokens = new HashMap<>();
		tokens.put("query1", "src s");
		tokens.put("table2", "emp e #S#3#E#");
		tokens.put("oncondition", "(s.id = e.id)");
		tokens.put("query2", "SET a = s.a");
		new MergeFeature().mergeFn(tokens);
		assertEquals("emp ", tokens.get("table2name"));
		assertEquals("e", tokens.get("table2alias"));
	}
}
