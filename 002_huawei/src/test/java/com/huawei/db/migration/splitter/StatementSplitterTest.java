/*
 * Writes one SQL file to output/sub/a.sql in a temporary target and runs
 * SqlStatementRangeGenerator for a splitter type. It then expects one start-end line pair per
 * statement in rangeMapper/sub/a.sql, which has the same relative path.
 */
package com.huawei.db.migration.splitter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.db.migration.util.ApplicationPropertyLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Line ranges of the statements of converted files, written under rangeMapper for verify.py, which
 * runs them one by one.
 */
class StatementSplitterTest {

	private static final String BULK = "-- header; not a statement\n"
			+ "select 'a;b' from t;\n"
			+ "insert into t\n"
			+ "values (1, \"x;y\");\n"
			+ "/* block; comment */\n"
			+ "create function f() returns int as $body$ begin return 1; end; $body$ language plpgsql;\n"
			+ "/\n"
			+ "update t set a = 1; delete from t\n"
			+ "where a = 2;\n"
			+ "select 1\n";

	private static final String BLOGIC = "CREATE OR REPLACE PROCEDURE p1 (x integer) AS\n"
			+ "BEGIN\n"
			+ "-- end; /\n"
			+ "IF x > 1 THEN\n"
			+ "insert into t values (x / 2);\n"
			+ "END IF;\n"
			+ "END;\n"
			+ "/\n"
			+ "\n"
			+ "CREATE PROCEDURE p2 AS\n"
			+ "BEGIN\n"
			+ "NULL;\n"
			+ "END p2 ;\n"
			+ "/\n";

	@TempDir
	Path target;

	@ParameterizedTest
	@CsvSource({ "bulk,BULK,2-2 3-4 6-7 8-8 8-9 10-10", "BLOGIC,BLOGIC,1-8 10-14" })
	void eachStatementOfEachOutputFileGetsItsLineRange(String type, String file, String expected) throws Exception {
		ApplicationPropertyLoader.loadProperty("application");
		Path sql = target.resolve("output/sub/a.sql");
		Files.createDirectories(sql.getParent());
		Files.writeString(sql, "BULK".equals(file) ? BULK : BLOGIC);
		SqlStatementRangeGenerator.generateSqlStatementRanges(target.toString(), type);
		assertEquals(List.of(expected.split(" ")), Files.readAllLines(target.resolve("rangeMapper/sub/a.sql")));
	}

	@Test
	void aFileThatCouldNotBeOpenedHasNoStatements() {
		// A null input yields an empty list rather than an exception.
		assertEquals(List.of(), new BlogicStatementSplitter().generateStatementRange(null));
	}
}
