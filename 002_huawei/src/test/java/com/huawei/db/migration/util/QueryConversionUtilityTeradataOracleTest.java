/*
 * Checks static helpers of QueryConversionUtility directly, without loading any configuration.
 * Masking helpers are paired with their restore step to show the round trip, and every map-filling
 * call gets a fresh LinkedHashMap, so the order of the keys can be asserted.
 */
package com.huawei.db.migration.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Rules of the QueryConversionUtility members that the Teradata and Oracle query conversions
 * rest on: bracket matching, group replacement, set-operator splitting, masking and the IN to
 * EXISTS subquery rewrite.
 */
class QueryConversionUtilityTeradataOracleTest {

	/**
	 * The CSV quote character is ', so the third row's value is unquoted and keeps its leading
	 * blank. The expected result is the text up to the bracket closing the first one, skipping a
	 * nested (b) and a ')' in quotes. Without any bracket, the text runs to the first comma. "((a,
	 * b)" never balances, so the result is empty.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"nvl2(a,(b),c) x|nvl2(a,(b),c)",
			"f(a, ')') + 1|f(a, ')')",
			"' AS BASICFILE, b clob'|' AS BASICFILE'",
			"((a, b)|''"})
	void replaceStringEndsAtTheMatchingBracket(String input, String expected) {
		assertEquals(expected, QueryConversionUtility.doGetReplaceString(input));
	}

	@Test
	void parenthesisAndColumnListsAreUnwrapped() {
		// Drops the function name and the outer brackets and trims; text with no bracket comes
		// back unchanged, leading blank included.
		assertEquals("sal", QueryConversionUtility.removeParenthesis("RATIO_TO_REPORT(sal) "));
		assertEquals(" x > 1", QueryConversionUtility.removeParenthesis(" x > 1"));
		// The outer brackets and trailing blank go first; the split is then on top-level commas
		// only and keeps the blank after each comma.
		assertEquals(Arrays.asList("a", " nvl(b,1)"), Arrays.asList(QueryConversionUtility.doGetColArr("(a, nvl(b,1)) ")));
	}

	@Test
	void specificGroupIsReplacedOrWrapped() {
		assertEquals("x NUMBER(38, 2)", QueryConversionUtility.doReplaceSpecificGrp("x NUMBER(*, 2)",
				"(?i)(?<!\\w)NUMBER(?!\\w)\\s*\\(\\s*(\\*)\\s*,\\s*\\d+\\s*\\)", "", "38", 1, false));
		assertEquals("begin /*commit;*/ null; end;", QueryConversionUtility.doReplaceSpecificGrp("begin commit; end;",
				"(?i)(?<!\\w)(commit\\s*;)", "/*", "*/ null;", 1, true));
		assertEquals("a  x", QueryConversionUtility.doReplaceSpecificGrp("a (b) x", "(\\(b\\))", null, "", 1, false));
	}

	@Test
	void unionSplitterSplitsOnlyTopLevelSetOperators() {
		Map<String, String> parts = new LinkedHashMap<>();
		// Parts are keyed #n# from the passed start 0. Each value is the operator that follows the
		// part, and the last part gets "". A union inside brackets or quotes is not split, and
		// MINUS keeps its case.
		assertTrue(QueryConversionUtility.unionSplitter(
				"select a from t union all select b from (select c from u union select d from v) x MINUS select 'union' from w;",
				parts, 0));
		assertEquals(Arrays.asList("#0#select a from t ",
				"#1# select b from (select c from u union select d from v) x ", "#2# select 'union' from w;"),
				List.copyOf(parts.keySet()));
		assertEquals(Arrays.asList("union all", "MINUS", ""), List.copyOf(parts.values()));

		Map<String, String> none = new LinkedHashMap<>();
		// With only a nested union, the method returns false and adds nothing.
		assertFalse(QueryConversionUtility.unionSplitter("select a from (select b from u union select c from v) x", none, 0));
		assertTrue(none.isEmpty());
	}

	@Test
	void dollarAndOverPartsAreMaskedWithNumberedKeys() {
		String query = "select * from ${DB}.t where a = '$x'";
		Map<String, String> dollars = new LinkedHashMap<>();
		// ${DB} and $x are both masked, even inside quotes, with keys counted from 1; restoring
		// with the key regex gives back the query exactly.
		String masked = QueryConversionUtility.getDollarMap(query, dollars);
		assertEquals("select * from ##DOLLAR##1#.t where a = '##DOLLAR##2#'", masked);
		assertEquals(query, QueryConversionUtility.getRplFromMap(masked, dollars, "(##DOLLAR##\\d+#)"));

		Map<String, String> overs = new LinkedHashMap<>();
		// The OVER clause is cut up to its own closing bracket, past the nested f(b), and the
		// blank before the key stays.
		assertEquals("select rank() ##OVER##1# r from t", QueryConversionUtility
				.doReplaceOverStr("select rank() over (partition by a order by f(b)) r from t", overs));
		assertEquals("over (partition by a order by f(b))", overs.get("##OVER##1#"));
	}

	@Test
	void inSubqueryGetsTheCorrelation() {
		Map<String, String> subQueries = new LinkedHashMap<>();
		subQueries.put("##SUBQUERY##1__", "(select x from t2 where z = 1 or y = 2 order by x)");
		subQueries.put("##SUBQUERY##2__", "(select x, max(y) m from t2 group by x)");
		// The IN column c is tied to the select column as T1.c = x. The existing OR is bracketed
		// so the AND covers all of it, and the condition goes before ORDER BY. False reports that
		// no bracket was left open.
		assertFalse(QueryConversionUtility.doGetupdatedSubQryStr("c", subQueries, "T1", "##SUBQUERY##1__"));
		assertEquals("(select x from t2 where (z = 1 or y = 2) and T1.c = x order by x)",
				subQueries.get("##SUBQUERY##1__"));
		// A "(" the columns leave open belongs to the outer condition and is reported back.
		assertTrue(QueryConversionUtility.doGetupdatedSubQryStr("((a, b)", subQueries, "", "##SUBQUERY##2__"));
		assertEquals("(select x, max(y) m from t2 group by x having a = x and b = max(y))",
				subQueries.get("##SUBQUERY##2__"));
	}
}
