/*
 * Passes single statements to the static GaussSQLQueryFormatter.format and compares the exact
 * string returned. The comparison includes the indentation of four spaces per level and the blank
 * before each closing semicolon. Expected layouts are written with \n and converted to the
 * platform line separator before comparing.
 */
package com.huawei.db.migration.sqlformatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Layout rules of the formatter behind formatterrequired: keyword case, clause lines, indent
 * levels, function brackets, and the fallback for text it can't format.
 */
class GaussSQLQueryFormatterTest {

	/**
	 * Where the separator is already \n the replace changes nothing; elsewhere it lets the same
	 * expected literal match output whose lines end with the platform separator.
	 */
	private static String lines(String text) {
		return text.replace("\n", System.lineSeparator());
	}

	@Test
	void clausesGoOnTheirOwnLinesWithKeywordsUpperCased() {
		assertEquals(lines("SELECT\n        a.c1\n        ,b.c2\n    FROM\n        t1 a INNER JOIN t2 b\n"
				+ "            ON a.id = b.id\n    WHERE\n        a.x = 1\n        AND b.y BETWEEN 2 AND 3\n"
				+ "    ORDER BY\n        a.c1 ;"),
				GaussSQLQueryFormatter.format("select a.c1, b.c2 from t1 a inner join t2 b on a.id = b.id "
						+ "where a.x = 1 and b.y between 2 and 3 order by a.c1;"));
	}

	@Test
	void functionArgumentsStayOnOneLineOtherBracketsBreak() {
		assertEquals(lines("SELECT\n        nvl( a ,0 )\n    FROM\n        t\n    WHERE\n        x IN (\n"
				+ "            1\n            ,2\n        ) ;"),
				GaussSQLQueryFormatter.format("select nvl(a, 0) from t where x in (1, 2);"));
	}

	@Test
	void blocksIndentTheirStatements() {
		assertEquals(lines("CREATE OR REPLACE PROCEDURE p1 AS\n    BEGIN\n        UPDATE\n            t\n"
				+ "        SET\n            a = 1 ;\n        \nEND ;\n/"),
				GaussSQLQueryFormatter.format("create or replace procedure p1 as\nbegin\nupdate t set a = 1;\nend;\n/"));
	}

	/**
	 * Each row is input|expected, where \\n in the source becomes a backslash and n that the test
	 * body turns into a line break. Quoted literals and a < comparison pass through as written,
	 * and a \\i line only gains a blank before its semicolon. Text with an unclosed block comment
	 * comes back unchanged after the error notice and a line break.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"select a from t where b = 'x'|SELECT\\n        a\\n    FROM\\n        t\\n    WHERE\\n        b = 'x'",
			"select a from t where a < b|SELECT\\n        a\\n    FROM\\n        t\\n    WHERE\\n        a < b",
			"\\i /tmp/load.sql;|\\i /tmp/load.sql ;",
			"select /* open|/*Error occurred while formatting! Returning unformatted SQL: */\\nselect /* open" })
	void textAtTheEdgesOfAStatementIsKeptWholeOrReturnedBehindTheNotice(String sql, String expected) {
		assertEquals(lines(expected.replace("\\n", "\n")), GaussSQLQueryFormatter.format(sql));
	}
}
