/*
 * Runs a Netezza bulk conversion in the same JVM with formatting switched on and off, and compares
 * the whole output file with the expected text.
 */
package com.huawei.db.migration.clu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * A Netezza Bulk run with formatterrequired on and off: formatted statements, or the plain
 * converted text, both with the user's comments back in place.
 */
class FormattedOutputTest {

	@TempDir
	Path tmp;

	/**
	 * The '|' delimiter leaves the commas inside the SQL intact, and whitespace trimming is off so
	 * the leading space of the unformatted row is kept. Written \n sequences stand for line
	 * breaks.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', ignoreLeadingAndTrailingWhitespace = false, value = {
			"true|/*  the table */\\nCREATE\\n    TABLE\\n        t1 (\\n            id INTEGER\\n"
					+ "            ,name VARCHAR( 20 )\\n        ) DISTRIBUTE BY HASH (id) ;\\nSELECT\\n        id\\n"
					+ "    FROM\\n        t1\\n    WHERE\\n        id > 1\\n        AND name LIKE 'a%' ;\\n",
			"false| /*  the table */ CREATE TABLE t1 (id INTEGER, name VARCHAR(20)) DISTRIBUTE BY HASH(id);\\n"
					+ "select id from t1 where id > 1 and name like 'a%';\\n" })
	void bulkOutputFollowsFormatterRequired(String formatterRequired, String expected) throws Exception {
		Path in = tmp.resolve("in/a.sql");
		Files.createDirectories(in.getParent());
		Files.writeString(in, "-- the table\nCREATE TABLE t1 (id INTEGER, name VARCHAR(20)) DISTRIBUTE ON (id);\n"
				+ "select id from t1 where id > 1 and name like 'a%';\n");
		// The property is set in this JVM before main runs; main is called directly here rather
		// than in a child process.
		CLMigrationUtility.setApplicationProperty("formatterrequired", formatterRequired);
		CLMigrationUtility.main(new String[] { in.getParent().toString(), tmp.resolve("out").toString(), "netezza",
				"bulk" });
		// Written \n sequences in the expected text become the platform separator, which matches
		// how the writer ends its lines.
		assertEquals(expected.replace("\\n", System.lineSeparator()),
				Files.readString(tmp.resolve("out/output/a.sql")));
	}
}
