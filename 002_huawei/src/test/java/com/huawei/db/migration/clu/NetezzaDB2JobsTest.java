/*
 * Runs the Netezza and DB2 bulk and blogic jobs on copies of test resource folders, plus two
 * inline scripts, and checks converted fragments in the output files. Output and expected text are
 * compared with all whitespace removed, so formatter layout does not matter, but the expected
 * tokens must still appear in that order.
 */
package com.huawei.db.migration.clu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Netezza and DB2 Bulk and BLogic jobs through the DSC start, on the scripts under
 * src/test/resources. The formatter lays the statements out on several lines, so the texts are
 * compared without their blanks.
 */
class NetezzaDB2JobsTest {

	@TempDir
	Path tmp;

	/** Copies the resource folder into the temporary folder and converts it. */
	private Path run(String resource, String db, String type, HashMap<String, String> features)
			throws IOException, URISyntaxException {
		Path in = tmp.resolve("in");
		// The resources are copied first so the job reads and writes only under the temporary
		// folder. Converting the resource URL to a File works only when the resources are a folder
		// on disk.
		FileUtils.copyDirectory(new File(getClass().getResource("/" + resource).toURI()), in.toFile());
		Path out = tmp.resolve("out");
		// The features map is passed to main; the other tests pass null.
		CLMigrationUtility.main(new String[] {in.toString(), out.toString(), db, type}, features);
		// Converted files sit under the output subfolder and keep the input's relative paths.
		return out.resolve("output");
	}

	private static String flat(Path file) throws IOException {
		return flat(Files.readString(file, StandardCharsets.UTF_8));
	}

	private static String flat(String text) {
		// For example, "DISTRIBUTE BY HASH (id)" becomes "DISTRIBUTEBYHASH(id)".
		return text.replaceAll("\\s+", "");
	}

	private static void assertHas(String flatText, String... parts) {
		for (String part : parts) {
			// The expected part is flattened the same way, so it may be written with normal
			// spacing.
			assertTrue(flatText.contains(flat(part)), part + " not in " + flatText);
		}
	}

	@Test
	void netezzaBulkConvertsTablesViewsSequencesAndDmlOfEachSubFolder() throws Exception {
		Path out = run("netezza/bulk", "netezza", "bulk", null);
		String tables = flat(out.resolve("tables.sql"));
		assertHas(tables, "store_id SMALLINT", "sold_at TIMESTAMP",
				"DISTRIBUTE BY HASH(sale_id) /* ORGANIZE ON (sold_at) */;",
				"CREATE TABLE sales_copy DISTRIBUTE BY ROUNDROBIN AS SELECT sale_id FROM sales_fact;",
				"CREATE SEQUENCE sale_seq START WITH 1;", "CREATE VIEW v_sales AS SELECT sale_id, store_id FROM sales_fact;");
		// The sub folder of the input is mirrored in the output, so its dml.sql sits under
		// out/sub.
		String dml = flat(out.resolve("sub/dml.sql"));
		// The expected fragments include sequence calls rewritten with nextval, a date difference
		// rewritten with EXTRACT, and three statements that stay separate.
		assertHas(dml, "SELECT nextval('sale_seq'), id FROM stage_rows;",
				"EXTRACT('DAY' FROM (sold_at - CAST('2020-01-01' AS DATE))) AS age, translate(note, 'ab', 'xy')",
				"WHERE note = 'a';", "VACUUM sales_fact;",
				"SELECT id FROM t1; SELECT id FROM t2; SELECT id FROM t3;");
	}

	@Test
	void netezzaBLogicTurnsAProcedureIntoAFunctionWithItsDmlConverted() throws Exception {
		Path out = run("netezza/blogic", "netezza", "blogic", null);
		// A procedure becomes a function: RETURNS becomes RETURN and the declarations move ahead
		// of BEGIN. The function keeps its DML, row count and loop, and ends with END; and a
		// slash.
		assertHas(flat(out.resolve("procs.sql")),
				"CREATE OR REPLACE FUNCTION admin.sp_load(INTEGER) RETURN INTEGER AS v_rows INTEGER; r RECORD; BEGIN INSERT",
				"SELECT nextval('sale_seq') FROM stage_rows WHERE id > 2 ^ 3;", "v_rows := SQL%ROWCOUNT;",
				"FOR r IN (SELECT sale_id FROM sales_fact) LOOP", "RETURN v_rows; END;/");
	}

	@Test
	void netezzaBLogicDropsTheDatabaseOnlyFromTheProcedureName() throws Exception {
		Path in = Files.createDirectories(tmp.resolve("in"));
		// The three-part name sales.admin.sp_tag also has "sales" inside the string 'sales.east'
		// and as part of presales.stage_t, which shows that only the procedure name is changed.
		Files.writeString(in.resolve("p.sql"), "CREATE OR REPLACE PROCEDURE sales.admin.sp_tag(INTEGER)\nRETURNS INTEGER\n"
				+ "LANGUAGE NZPLSQL AS\nBEGIN_PROC\nBEGIN\n    UPDATE presales.stage_t SET tag = 'sales.east';\n"
				+ "    RETURN 1;\nEND;\nEND_PROC;\n");
		Path out = tmp.resolve("out");
		CLMigrationUtility.main(new String[] {in.toString(), out.toString(), "netezza", "blogic"}, null);
		// The converted procedure keeps admin.sp_tag, and its UPDATE statement is left word for
		// word.
		assertHas(flat(out.resolve("output/p.sql")), "CREATE OR REPLACE FUNCTION admin.sp_tag(INTEGER)",
				"UPDATE presales.stage_t SET tag = 'sales.east';");
	}

	@Test
	void db2BulkConvertsTablesIndexesDatesAndSchemaSwitch() throws Exception {
		String text = flat(run("db2/bulk", "db2", "bulk", null).resolve("db2.sql"));
		// The fragments cover the schema switch, a sequence made for a column default, a CHECK
		// constraint, the tablespace option, an index with its option as a comment, a date
		// expression, LIMIT and a padded translate call.
		assertHas(text, "ALTER SESSION SET CURRENT_SCHEMA app;",
				"CREATE SEQUENCE mseq_emp_id START WITH 1 INCREMENT BY 1; CREATE TABLE app.emp (id INTEGER DEFAULT mseq_emp_id.NEXTVAL",
				"CHECK (grade IN (1, 2))", "notes CLOB ) TABLESPACE ts_data;",
				"CREATE INDEX idx_emp ON app.emp (grade) /* allow reverse scans */",
				"(TRUNC(CURRENT_DATE - TO_DATE('0001/01/01', 'YYYY/MM/DD'))+1) - (TRUNC(hired -", "LIMIT 5;",
				"translate(notes, 'ab', RPAD('xy', LENGTH('ab'), ''))");
	}

	@Test
	void db2BLogicConvertsTheStatementsOfAProcedure() throws Exception {
		String text = flat(run("db2/blogic", "db2", "blogic", null).resolve("proc.sql"));
		// Statements inside a procedure body are converted too, including the date expression and
		// a DELETE inside an IF block.
		assertHas(text, "SELECT (TRUNC(hired - TO_DATE('0001/01/01', 'YYYY/MM/DD'))+1) INTO v_days FROM app.emp",
				"THEN DELETE FROM app.emp_log WHERE id = p_id; END IF;");
	}

	/**
	 * Passing "grade" in the keywords_addressed_using_as feature makes each bare column alias
	 * grade get AS, overriding the feature file.
	 */
	@Test
	void featureGivenByTheCallerOverridesTheFeatureFile() throws Exception {
		Path in = Files.createDirectories(tmp.resolve("in"));
		Files.writeString(in.resolve("q.sql"), "SELECT id, salary grade, name, bonus grade FROM emp;\n");
		HashMap<String, String> features = new HashMap<>();
		features.put("keywords_addressed_using_as", "grade");
		Path out = tmp.resolve("out");
		CLMigrationUtility.main(new String[] {in.toString(), out.toString(), "netezza", "bulk"}, features);
		String text = flat(out.resolve("output/q.sql"));
		assertHas(text, "salary AS grade");
		assertHas(text, "bonus AS grade");
		// In the flattened text, "salarygrade" would show that an alias was left without AS;
		// asserting its absence proves both aliases were changed.
		assertFalse(text.contains("salarygrade"), text);
	}
}
