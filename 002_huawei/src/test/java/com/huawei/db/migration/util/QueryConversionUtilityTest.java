/*
 * Exercises the text helpers of QueryConversionUtility, along with ColumnSplitter and
 * QuerySplitterPatternsBO. The helpers mask quotes, comments and literals behind numbered keys and
 * restore them, split column lists, find subqueries and aliases, cut schema queries out and put
 * them back, and pre-validate statements. Restoring always goes through getRplFromMap with a regex
 * for the key form. The last test changes a static range and puts it back in finally.
 */
package com.huawei.db.migration.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.database.bo.QuerySplitterPatternsBO;
import com.huawei.db.migration.interfaces.IMigrationTaskService;
import com.huawei.db.migration.interfaces.IReplacerMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Rules of the shared helpers that the Netezza and DB2 jobs rest on.
 */
class QueryConversionUtilityTest {

	/**
	 * Matches quote keys such as ##QUOTE##0#.
	 */
	private static final String QUOTE_KEY = "(##QUOTE##\\d+#)";

	@Test
	void quotesAndCommentsAreMaskedAndRestored() {
		String sql = "select 'a /* b' , x /* it's */ from t -- 'open";
		Map<String, String> quotes = new LinkedHashMap<>();
		Map<String, String> comments = new LinkedHashMap<>();
		String masked = QueryConversionUtility.replacementQuoteComment(sql, quotes, comments);
		assertEquals("select ##QUOTE##0# , x ##COMMENT##0# from t -- 'open", masked);
		String restored = QueryConversionUtility.getRplFromMap(masked, comments, "(##COMMENT##\\d+#)");
		assertEquals(sql, QueryConversionUtility.getRplFromMap(restored, quotes, QUOTE_KEY));

		String values = "insert into t values ('it''s $1', \"Col  A\")";
		quotes.clear();
		// The doubled '' stays inside one literal, and double-quoted identifiers are masked too;
		// keys are numbered 0, 1 in order of appearance.
		masked = QueryConversionUtility.getSingleDoubleQuoteMap(values, quotes);
		assertEquals("insert into t values (##QUOTE##0#, ##QUOTE##1#)", masked);
		assertEquals(values, QueryConversionUtility.getRplFromMap(masked, quotes, QUOTE_KEY));
		// Blank and tab runs collapse to one blank outside quotes, the newline is kept, and the
		// double blank inside 'x  y' survives.
		assertEquals("select a, 'x  y'\nfrom t", QueryConversionUtility.doRemoveExtraSpace("select   a,\t'x  y'\nfrom  t"));
	}

	@Test
	void excludePatternsDoNotSeeMaskedLiterals() {
		String block = "insert into t select 'DELETE' from s;";
		Map<String, String> quotes = new LinkedHashMap<>();
		// The caller passes the quote, its regex and the key prefix, so the keys read ~#~~#~~0#,
		// matching the restore regex below.
		String masked = QueryConversionUtility.getSingleOrDoubleQuoteMap(block, quotes, "'", "\\'.*?\\'", "~#~~#~~");
		// True means no excluded word was found. Once 'DELETE' is masked, "delete" no longer
		// matches. On the raw block it matches despite the case difference, so the result is
		// false.
		assertTrue(QueryConversionUtility.excludePatternValidation(List.of("delete"), masked));
		assertFalse(QueryConversionUtility.excludePatternValidation(List.of("delete"), block));
		assertEquals(block, QueryConversionUtility.getRplFromMap(masked, quotes, "(~#~~#~~\\d+#)"));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {"a, nvl(b, c), 'x,y'|a; nvl(b, c); 'x,y'", "f(g(1,2),3),b|f(g(1,2),3);b"})
	void columnsSplitOnTopLevelCommasOnly(String columns, String expected) {
		// The expected cell splits on ';', so commas inside brackets or quotes stay in one column,
		// and each later column keeps its leading blank.
		assertEquals(List.of(expected.split(";")), new ColumnSplitter().doGetAllColumns(columns));
	}

	@Test
	void innermostSubqueriesAreListed() {
		String query = "select * from (select a from (select a from t where b = ')(select') x) y "
				+ "where c in ( SELECT c from u)";
		// Only subqueries with no select inside are listed, in order. The quoted ')(select'
		// neither closes nor opens one, and an upper-case SELECT is found too.
		assertEquals(List.of("(select a from t where b = ')(select')", "( SELECT c from u)"),
				QueryConversionUtility.getSubQueryList(query));
	}

	@Test
	void aliasesAndColumnsOfASelectList() {
		List<String> columns = List.of("t.b", " count(*) cnt", "x AS \"Y\"", "case when a then 1 else 0 end", "c + d");
		// The alias is taken after a qualifier dot, after a blank, or after AS with its quotes
		// kept. The case expression and c + d have no alias and come back whole.
		assertEquals(List.of("b", "cnt", "\"Y\"", "case when a then 1 else 0 end", "c + d"),
				QueryConversionUtility.doGetAliasList(columns));
		// The reverse: the alias is dropped and the column kept, leading blank trimmed, while a
		// trailing #S#1#E# marker stays on the column.
		assertEquals(List.of("t.a", "b #S#1#E#", "c"),
				QueryConversionUtility.getColList(List.of("t.a AS x", " b y #S#1#E#", "c")));
	}

	@Test
	void schemaQueriesAreCutOutConvertedAndPutBack() {
		String ddl = "CREATE TABLE t AS (SELECT a FROM s WHERE b = 1) WITH DATA;~#~3";
		Map<String, String> queries = new LinkedHashMap<>();
		// The bracketed query after AS is cut out under ##QUERY## plus the passed counter 0. The
		// brackets and the text after ';' stay in place.
		String schema = QueryConversionUtility.doGetSchemaQueries(ddl, queries, 0);
		assertEquals("CREATE TABLE t AS (##QUERY##0#) WITH DATA;~#~3", schema);
		assertEquals(Map.of("##QUERY##0#", "SELECT a FROM s WHERE b = 1"), queries);
		// Without brackets, the select runs to the ';', and counter 1 keeps its key apart from the
		// first in the same map.
		assertEquals("create table t as ##QUERY##1#;",
				QueryConversionUtility.doGetSchemaQueries("create table t as select * from s;", queries, 1));

		// Each stored query goes through the String overload of the given service, and the result
		// is written back into the map; this stub only turns every lower-case s into s2.
		QueryConversionUtility.doMigrateSchemaQueries("f.sql", List.of(), List.of(), queries, new IMigrationTaskService() {
			@Override
			public List<String> handleMigrationTask(List<String> in, String file, List<?> p, List<?> s) {
				return in;
			}

			@Override
			public String handleMigrationTask(String in, String file, List<?> p, List<?> s) {
				return in.replace("s", "s2");
			}
		});
		// Restoring shows the converted text back under its key, with everything outside it
		// unchanged.
		assertEquals("CREATE TABLE t AS (SELECT a FROM s2 WHERE b = 1) WITH DATA;~#~3",
				QueryConversionUtility.doReplaceFunctionVariables(schema, queries, "##QUERY##"));

		Map<String, String> nested = Map.of("##SUBQRY##1", "(x ##SUBQRY##10)", "##SUBQRY##10", "(y)");
		// ##SUBQRY##1 is a prefix of ##SUBQRY##10, yet each key is replaced whole, and the value
		// of the outer key is expanded again for the inner one.
		assertEquals("a (x (y))", QueryConversionUtility.doReplaceFunctionVariables("a ##SUBQRY##1", nested, "##SUBQRY##"));
	}

	@Test
	void splitterPatternSplitsIntoNamedParts() {
		QuerySplitterPatternsBO splitter = new QuerySplitterPatternsBO();
		// Group 1 is the optional insert part and group 2 the select; the attribute map names each
		// group by its number.
		splitter.setSplitterPattern("^(insert\\s+into\\s+\\w+\\s+)?(select.*)$");
		splitter.getSplitterMapAtt().put("outterquery", "1");
		splitter.getSplitterMapAtt().put("innerquery", "2");
		// The match ignores case and crosses the newline. Group values are trimmed, so the blank
		// before SELECT goes, and doSqlReplacement fills the ${name} placeholders.
		IReplacerMap parts = QueryConversionUtility.doGetInrOutrQry("INSERT INTO t SELECT a\nFROM s", splitter, true);
		assertEquals("INSERT INTO t", parts.get("outterquery"));
		assertEquals("INSERT INTO t / SELECT a\nFROM s", parts.doSqlReplacement("${outterquery} / ${innerquery}"));
		// An optional group that did not match yields "" when the flag is true and no key when it
		// is false; text the pattern does not match gives an empty map.
		assertEquals("", QueryConversionUtility.doGetInrOutrQry("select 1", splitter, true).get("outterquery"));
		assertFalse(QueryConversionUtility.doGetInrOutrQry("select 1", splitter, false).containsKey("outterquery"));
		assertTrue(QueryConversionUtility.doGetInrOutrQry("delete from t", splitter, true).isEmpty());
	}

	@Test
	void preValidationRejectsOverlongAndUnbalancedStatements() {
		// Application properties are loaded before the range is read, and the old range is put
		// back in finally, because the setting is static and outlives this test.
		ApplicationPropertyLoader.loadProperty("application");
		int range = QueryConversionUtility.getRange();
		try {
			// With 40, the 42-character last statement fails while the 32-character first one
			// passes. The second fails on its open bracket and the third on its open quote, and
			// the quoted ')' in the first statement is not counted.
			QueryConversionUtility.setRange(40);
			assertTrue(QueryConversionUtility.preQueryValidator("select ')' from t where (a = 1);"));
			assertFalse(QueryConversionUtility.preQueryValidator("select a from t where (a = 1;"));
			assertFalse(QueryConversionUtility.preQueryValidator("select 'a from t;"));
			assertFalse(QueryConversionUtility.preQueryValidator("select a, b, c, d, e, f, g, h from table1;"));
		} finally {
			QueryConversionUtility.setRange(range);
		}
	}
}
