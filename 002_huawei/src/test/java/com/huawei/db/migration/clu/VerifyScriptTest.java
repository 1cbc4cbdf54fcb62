/*
 * Runs the Python verify script on a five-statement file against a database reached through stub
 * commands, and checks that the report names the file, the failing lines and the totals. A
 * per-test check skips the test when the database cannot be reached, unless the CI variable is
 * set. For the gaussdbt target, the statement range files are generated first, as the converter
 * does.
 */
package com.huawei.db.migration.clu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.splitter.SqlStatementRangeGenerator;
import com.huawei.db.migration.util.ApplicationPropertyLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * verify.py run as CLMigrationUtility runs it after a conversion (for gaussdbt after writing the
 * statement ranges), against the PostgreSQL server behind stubs/gsql and stubs/zsql (the user,
 * database and password that .ci/run creates). Skipped when that server can't be reached, except
 * in CI.
 */
class VerifyScriptTest {

	/**
	 * The same password is given to the reachability check as an argument and to the verify run
	 * through the environment.
	 */
	private static final String PASSWORD = "DscTest_123";

	/**
	 * The tool home is the parent of the config folder, and the script paths below are resolved
	 * from it.
	 */
	private static final File HOME = new File(System.getProperty("config.dir")).getAbsoluteFile().getParentFile();

	private static final File STUBS = new File(HOME.getParentFile(), "stubs");

	private static final String SCRIPT = "drop table if exists vt_a;\n"
			+ "create table vt_a (id int);\n"
			+ "insert into vt_a\n"
			+ "values (1);\n"
			+ "select * from vt_missing;\n"
			+ "drop table vt_a;\n";

	@TempDir
	Path out;

	private static String run(List<String> command) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		Map<String, String> env = builder.environment();
		// The stubs folder goes first on PATH, so gsql and zsql resolve to the stubs before any
		// installed client.
		env.put("PATH", STUBS + File.pathSeparator + env.get("PATH"));
		env.put("PGDATABASE", "dscdb");
		env.put("gaussdb-password", PASSWORD);
		Process process = builder.start();
		String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The whole output is read before waiting, so a full pipe cannot stall the child.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the run must end");
		return text;
	}

	@BeforeEach
	void serverReachable() throws InterruptedException {
		String result;
		try {
			result = run(List.of(new File(STUBS, "gsql").getPath(), "-d", "dscdb", "-p", "5432", "-U", "dsc", "-W", PASSWORD, "-h", "127.0.0.1",
					"-q", "-f", new File(HOME, "scripts/verifyGaussPython/testconn.sql").getPath()));
		} catch (IOException e) {
			// A missing command shows up as an IOException, whose message becomes the text checked
			// below.
			result = e.getMessage();
		}
		// The connection test returns a RESULTCOL column when the server answers; when CI is set,
		// the test runs even without it and fails.
		Assumptions.assumeTrue(result.toUpperCase().contains("RESULTCOL") || System.getenv("CI") != null,
				"no PostgreSQL server with user dsc and database dscdb: " + result);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"gaussdba|failed at line 5: ERROR:|Total: 1 file(s), 0 passed, 1 failed; 1 statement(s) failed",
			"gaussdbt|failed at lines 5-5: ERROR:|Total: 1 file(s), 0 passed, 1 failed; 4 of 5 statement(s) ran, 1 failed" })
	void failingStatementsAreNamedByTheirLines(String target, String failure, String total) throws Exception {
		Path sql = out.resolve("output/sub/a.sql");
		Files.createDirectories(sql.getParent());
		Files.writeString(sql, SCRIPT);
		// Only gaussdbt reads statement ranges, which are built from the loaded application
		// properties for the output folder in BULK mode.
		if ("gaussdbt".equals(target)) {
			ApplicationPropertyLoader.loadProperty("application");
			SqlStatementRangeGenerator.generateSqlStatementRanges(out.toString(), "BULK");
		}
		// Python is started by name, so it must be on the PATH inherited by the run.
		String report = run(List.of("python", new File(HOME, "scripts/verifyGaussPython/python/verify.py").getPath(),
				"BULK", HOME.getPath(), out.toString(), target));
		assertTrue(report.contains("sub/a.sql: FAILED") && report.contains(failure) && report.contains(total), report);
	}
}
