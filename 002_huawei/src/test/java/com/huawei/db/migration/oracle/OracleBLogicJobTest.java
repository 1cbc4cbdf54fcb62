/*
 * Runs the whole command-line program, CLMigrationUtility.main, on small Oracle scripts and checks
 * the converted files it writes. convert copies the folder named by the config.dir system property
 * into a temporary folder once per test and writes the script as an input file. It then points
 * config.dir and LOGFILE_PATH at the temporary copies for the length of the call, restores them
 * afterwards, and reads the output with all whitespace removed. setFeatures has to run before
 * convert, because convert keeps a config copy that already exists and so keeps the appended
 * settings. One test starts a separate JVM to capture the console text.
 */
package com.huawei.db.migration.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.db.migration.clu.CLMigrationUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The Oracle BLogic jobs through the program's start. A run writes the Oracle state files into its
 * config folder, so each test works on a copy of the module's config folder. The package and file
 * names differ between tests, because the package data of a run stays in the JVM. Texts are
 * compared without blanks, as the formatter lays them out.
 */
class OracleBLogicJobTest {

	/**
	 * %1$s is the name after CREATE, which may carry a schema, and %2$s the name after END, so a
	 * test can pass scott.t_pkg and t_pkg. get_count calls add_emp and add_emp changes g_count,
	 * which covers member calls and both reads and writes of a package variable.
	 */
	private static final String PACKAGE = String.join("\n",
			"CREATE OR REPLACE PACKAGE %1$s AS",
			"  g_count NUMBER := 0;",
			"  PROCEDURE add_emp (p_name IN VARCHAR2);",
			"  FUNCTION get_count RETURN NUMBER;",
			"END %2$s;",
			"/",
			"CREATE OR REPLACE PACKAGE BODY %1$s AS",
			"  PROCEDURE add_emp (p_name IN VARCHAR2) IS",
			"  BEGIN",
			"    INSERT INTO emp (id, name) VALUES (emp_seq.NEXTVAL, p_name);",
			"    g_count := g_count + 1;",
			"  END add_emp;",
			"  FUNCTION get_count RETURN NUMBER IS",
			"  BEGIN",
			"    add_emp('x');",
			"    RETURN g_count;",
			"  END get_count;",
			"END %2$s;",
			"/",
			"GRANT EXECUTE ON %1$s TO app_user;", "");

	/**
	 * Holds the config copy, the inputs, the outputs and the logs of one test.
	 */
	@TempDir
	Path tmp;

	/** Runs the program on the script (file name.sql) with the copied config folder; the output without blanks. */
	private String convert(String task, String target, String name, String script) throws IOException {
		Path config = tmp.resolve("config");
		// The config copy is made only once per test, so a second run sees the state files the
		// first run wrote, and settings added by setFeatures are not overwritten.
		if (!Files.exists(config)) {
			FileUtils.copyDirectory(new File(System.getProperty("config.dir")), config.toFile());
		}
		// Input and output folders carry the task name, so two runs in one test keep their files
		// apart.
		Path in = tmp.resolve("in-" + task);
		Files.createDirectories(in);
		Files.writeString(in.resolve(name + ".sql"), script);
		// The arguments are input folder, output folder, source database, task and an optional
		// target; tests that want the default target pass null.
		List<String> args = new ArrayList<>(List.of(in.toString(), tmp.resolve("out-" + task).toString(), "oracle",
				task));
		if (target != null) {
			args.add(target);
		}
		// The old values are saved so that the finally block can put them back even when the run
		// throws; later tests in the same JVM read config.dir again.
		String configDir = System.getProperty("config.dir");
		String logDir = System.getProperty("LOGFILE_PATH");
		System.setProperty("config.dir", config.toString());
		System.setProperty("LOGFILE_PATH", Files.createDirectories(tmp.resolve("log")).toString());
		try {
			CLMigrationUtility.main(args.toArray(new String[0]));
		} finally {
			// System.setProperty throws NullPointerException on a null value, so these restores
			// need config.dir and LOGFILE_PATH to be set when the test starts.
			System.setProperty("config.dir", configDir);
			System.setProperty("LOGFILE_PATH", logDir);
		}
		// The output lands in out-<task>/output/<name>.sql; removing every blank makes the checks
		// independent of how the formatter lays out the text.
		return Files.readString(tmp.resolve("out-" + task + "/output/" + name + ".sql")).replaceAll("\\s+", "");
	}

	/** Adds feature settings to both feature files of the copied config folder. */
	private void setFeatures(String settings) throws IOException {
		// Copies the module's config folder again, so the settings are added to fresh files and
		// are not stacked on earlier ones.
		FileUtils.copyDirectory(new File(System.getProperty("config.dir")), tmp.resolve("config").toFile());
		for (String name : new String[] {"features-oracle.properties", "features-oracle-gaussdbt.properties"}) {
			Path features = tmp.resolve("config").resolve(name);
			// Settings are passed separated by ';' and written one per line at the end of both the
			// default and the gaussdbt feature file, so they apply whatever target the run uses.
			Files.writeString(features, Files.readString(features) + "\n" + settings.replace(';', '\n') + "\n");
		}
	}

	private static void assertHas(String output, String... parts) {
		for (String part : parts) {
			// The expected part is stripped of blanks as well, so it can be written readably and
			// still match the stripped output.
			assertTrue(output.contains(part.replaceAll("\\s+", "")), part + " missing in: " + output);
		}
	}

	@Test
	void blogicForGaussDBA() throws IOException {
		// A standalone procedure using the substitution variable &job_pct follows the package in
		// the same file.
		String out = convert("blogic", null, "job_pkg", String.format(PACKAGE, "job_pkg", "job_pkg") + String.join("\n",
				"CREATE OR REPLACE PROCEDURE job_raise (p_id IN NUMBER) IS",
				"BEGIN",
				"  UPDATE emp SET sal = sal * &job_pct WHERE id = p_id;",
				"END job_raise;",
				"/", ""));
		// The specification is kept as a comment and g_count is stored as a row. Members become
		// objects named package.member that read g_count into a local copy before use and write it
		// back. The sequence's NEXTVAL becomes a function call, and the package GRANT is commented
		// and replaced by one GRANT per member with its argument types.
		assertHas(out, "/* CREATE OR REPLACE PACKAGE job_pkg AS",
				"VALUES ('JOB_PKG', 'S', 'g_count', 'NUMBER', 'N', '0', 'N')",
				"CREATE OR REPLACE PROCEDURE job_pkg.add_emp (p_name IN VARCHAR2) IS",
				"MIG_PV_VAL_DUMMY_G_COUNT NUMBER := MIG_ORA_EXT.MIG_FN_GET_PKG_VARIABLE(current_user, 'JOB_PKG',"
						+ " 'g_count')::NUMBER",
				"VALUES (MIG_ORA_EXT.NEXTVAL('emp_seq'), p_name)",
				"MIG_ORA_EXT.MIG_FN_SET_PKG_VARIABLE(current_user, 'JOB_PKG', 'g_count', MIG_PV_VAL_DUMMY_G_COUNT)",
				"CREATE OR REPLACE FUNCTION job_pkg.get_count RETURN NUMBER", "job_pkg.add_emp('x')",
				"/* GRANT EXECUTE ON job_pkg TO app_user; */",
				"GRANT EXECUTE ON FUNCTION job_pkg.add_emp (VARCHAR2) TO app_user;",
				"GRANT EXECUTE ON FUNCTION job_pkg.get_count () TO app_user;",
				"CREATE OR REPLACE PROCEDURE job_raise (p_id IN NUMBER) IS BEGIN UPDATE emp");
		// Splitting with limit -1 counts every occurrence; the GRANT for add_emp has to appear
		// exactly once even though add_emp is referenced twice.
		assertEquals(1, out.split("GRANTEXECUTEONFUNCTIONjob_pkg.add_emp", -1).length - 1);
		// The run records the variable in package-names-oracle.properties in the config copy, with
		// owner, package and type joined by '-'.
		assertTrue(Files.readString(tmp.resolve("config/package-names-oracle.properties"))
				.contains("job_pkg.g_count=current_user-JOB_PKG-NUMBER"));
	}

	/** The console of a run in its own JVM names the substitution variables left in the scripts. */
	@Test
	void userAttentionForSubstitutionVariables() throws IOException, InterruptedException {
		// The check needs a child JVM because the message goes to the console of the process; the
		// child gets the test's class path, the copied config and a log folder through -D options.
		Path config = tmp.resolve("config");
		FileUtils.copyDirectory(new File(System.getProperty("config.dir")), config.toFile());
		Path in = Files.createDirectories(tmp.resolve("in"));
		Files.writeString(in.resolve("ua.sql"), "CREATE OR REPLACE PROCEDURE ua_p IS BEGIN\n"
				+ "UPDATE emp SET sal = sal * &ua_pct;\nEND;\n/\n");
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dconfig.dir=" + config,
				"-DLOGFILE_PATH=" + Files.createDirectories(tmp.resolve("log")), CLMigrationUtility.class.getName(),
				in.toString(), tmp.resolve("out").toString(), "oracle", "blogic").redirectErrorStream(true).start();
		// Reading all output before waitFor, with the error stream merged in, keeps the child from
		// blocking on a full pipe.
		String console = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the child is still running after two minutes, which fails the
		// test instead of hanging it.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the run must end");
		// The expected text joins the two lines with the platform line separator and quotes the
		// full input path.
		assertTrue(console.contains("USER ATTENTION!!!" + System.lineSeparator() + "Variable: &ua_pct should be "
				+ "substituted in the file : \"" + in.resolve("ua.sql") + "\""), console);
	}

	@Test
	void blogicForGaussDBT() throws IOException {
		// The package is created as scott.t_pkg. For gaussdbt, members become scott.t_pkg#member,
		// and the variable functions get the schema and package as literals instead of
		// current_user.
		String out = convert("blogic", "gaussdbt", "t_pkg", String.format(PACKAGE, "scott.t_pkg", "t_pkg"));
		assertHas(out, "CREATE OR REPLACE PROCEDURE scott.t_pkg#add_emp (p_name IN VARCHAR2)",
				"MIG_ORA_EXT.MIG_FN_GET_PKG_VARIABLE('SCOTT', 'T_PKG', 'g_count')::NUMBER",
				"MIG_ORA_EXT.MIG_FN_SET_PKG_VARIABLE('SCOTT', 'T_PKG', 'g_count', MIG_PV_VAL_DUMMY_G_COUNT)",
				"scott.t_pkg#add_emp('x')", "GRANT EXECUTE ON FUNCTION scott.t_pkg#get_count () TO app_user;");
	}

	@Test
	void blogicUsesColumnTypesRecordedByBulk() throws IOException {
		// The bulk run records the table's column types in the shared config copy, and the blogic
		// run that follows reads them.
		convert("bulk", null, "j5_emp", "CREATE TABLE j5_emp (id NUMBER(10), sal NUMBER(10,2));\n");
		String out = convert("blogic", null, "j5_show", String.join("\n",
				"CREATE OR REPLACE PROCEDURE j5_show (p_id IN NUMBER) IS",
				"  v_sal j5_emp.sal%TYPE;",
				"BEGIN",
				"  SELECT sal INTO v_sal FROM j5_emp WHERE id = p_id;",
				"END;",
				"/", ""));
		// v_sal declared as j5_emp.sal%TYPE becomes the recorded NUMBER(10,2).
		assertHas(out, "IS v_sal NUMBER(10,2);");
	}

	/** SELECT INTO a variable of another package fills the local copy that is declared and stored back. */
	@Test
	void selectIntoAVariableOfAnotherPackage() throws IOException {
		// The specification of j6_cfg and the body of j6_pkg sit in one file, and the body selects
		// into j6_cfg's variable.
		String out = convert("blogic", null, "j6_pkg", String.join("\n",
				"CREATE OR REPLACE PACKAGE j6_cfg AS",
				"  g_rate NUMBER := 5;",
				"END j6_cfg;",
				"/",
				"CREATE OR REPLACE PACKAGE BODY j6_pkg AS",
				"  PROCEDURE load_rate IS",
				"  BEGIN",
				"    SELECT sal INTO j6_cfg.g_rate FROM emp WHERE id = 1;",
				"  END load_rate;",
				"END j6_pkg;",
				"/", ""));
		// The INTO target becomes a local copy, declared from the value stored for J6_CFG.
		assertHas(out, "MIG_PV_VAL_DUMMY_G_RATE NUMBER := MIG_ORA_EXT.MIG_FN_GET_PKG_VARIABLE(current_user, 'J6_CFG',"
				+ " 'g_rate')::NUMBER", "SELECT sal INTO MIG_PV_VAL_DUMMY_G_RATE FROM emp");
	}

	/**
	 * Columns are settings, target (empty means none), package name, text that must appear and
	 * text that must not. Each row uses its own package name, so the package data held from
	 * earlier runs in the same JVM cannot mix in.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"pkgSchemaNaming=false||f1_pkg|CREATE OR REPLACE PROCEDURE f1_pkg#add_emp|PROCEDURE f1_pkg.add_emp",
		"pkgvariable=none||f2_pkg|g_count := g_count + 1|MIG_PKG_VARIABLES",
		"pkgvariable=sys_set_context||f3_pkg|SYS_CONTEXT('F3_PKG', 'g_count')::NUMBER|MIG_PKG_VARIABLES",
		"supportPkgSplitDBT=false|gaussdbt|f4_pkg|CREATE OR REPLACE PACKAGE BODY f4_pkg AS|f4_pkg#add_emp",
		"exceptionHandler=true||f5_pkg|/*EXCEPTION WHEN OTHERS THEN NULL; */END|OTHERS THEN NULL; END"})
	void featureSettingsChangeTheBLogicOutput(String settings, String target, String pkg, String expected,
			String absent) throws IOException {
		setFeatures(settings);
		// Adds an exception handler to get_count, so that the exceptionHandler row has something
		// to change.
		String script = String.format(PACKAGE, pkg, pkg).replace("RETURN g_count;",
				"RETURN g_count; EXCEPTION WHEN OTHERS THEN NULL;");
		String out = convert("blogic", target, pkg, script);
		assertHas(out, expected);
		// The absent text is stripped like the output before the search.
		assertFalse(out.contains(absent.replaceAll("\\s+", "")), out);
	}
}
