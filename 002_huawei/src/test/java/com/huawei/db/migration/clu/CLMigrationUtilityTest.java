/*
 * Runs the command-line entry point in a separate JVM and checks its console text and output files
 * for version and help arguments, wrong argument counts, rejected inputs and the target_files
 * policy. Each test gets a fresh temporary root holding a config copy, input, output and log
 * folders, so settings written by one test never reach another. Within a single test, however, the
 * config copy persists and settings appended by one run stay in place for later runs.
 */
package com.huawei.db.migration.clu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The DSC start as a user runs it: each run is a new JVM with its own config folder, so the
 * console text and the settings of one run do not leak into another.
 */
class CLMigrationUtilityTest {

	/**
	 * JUnit creates a new folder for each test method and deletes it afterwards.
	 */
	@TempDir
	Path tmp;

	/**
	 * A Netezza table with a DISTRIBUTE ON clause, which a successful bulk run converts to a.sql
	 * in the output folder.
	 */
	private static final String NETEZZA_TABLE = "CREATE TABLE t1 (id INTEGER, name VARCHAR(20)) DISTRIBUTE ON (id);\n";

	/** Runs CLMigrationUtility.main in a new JVM with a copy of the config folder changed by the settings. */
	private String run(String settings, String... args) throws IOException, InterruptedException {
		// The config folder is copied only on the first run of a test, so later runs reuse it
		// together with its earlier appended settings.
		Path config = tmp.resolve("config");
		if (!Files.exists(config)) {
			FileUtils.copyDirectory(new File(System.getProperty("config.dir")), config.toFile());
			Files.createDirectories(tmp.resolve("log"));
		}
		Path app = config.resolve("application.properties");
		// The settings line is added at the end of the existing properties text, so it is read
		// after the defaults in that file.
		Files.writeString(app, Files.readString(app) + "\n" + settings + "\n");
		// The child runs on the same Java installation and class path, and system properties point
		// its config and log folders into the temporary root.
		List<String> command = new ArrayList<>(List.of(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dconfig.dir=" + config, "-DLOGFILE_PATH=" + tmp.resolve("log"),
				CLMigrationUtility.class.getName()));
		command.addAll(List.of(args));
		// Standard error is merged into standard output, so messages from either stream can be
		// asserted on.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waiting, so the child cannot stall on a full output
		// pipe.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// If the child does not exit within two minutes, the test fails.
		assertTrue(process.waitFor(2, TimeUnit.MINUTES), "the run must end");
		return out;
	}

	/**
	 * Returns the input folder rather than the file, since the program takes a folder argument.
	 */
	private Path input(String name, String text) throws IOException {
		Path file = tmp.resolve("in").resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return tmp.resolve("in");
	}

	/**
	 * Each row pairs a lone argument with text that its output must contain; -X is an unknown flag
	 * that gets the usage hint.
	 */
	@ParameterizedTest
	@CsvSource({ "-V,Version: GaussDB Tools DSC 8.0.1", "--version,Version: GaussDB Tools DSC 8.0.1",
			"-H,-S | --source-db", "--help,sh dsc.sh -H | --help",
			"-X,Please enter valid Input parameters" })
	void singleArgumentShowsVersionHelpOrHint(String arg, String expected) throws Exception {
		assertTrue(run("", arg).contains(expected));
	}

	@Test
	void wrongArgumentCountIsRejected() throws Exception {
		assertTrue(run("", "a", "b").contains("The number of input arguments to the application is not expected."));
	}

	/**
	 * Columns are the input folder, source database, migration type, extra setting and expected
	 * message. The folder "missing" is never created, and an empty setting column reaches the
	 * method as null.
	 */
	@ParameterizedTest
	@CsvSource({ "missing,netezza,bulk,,The source directory is invalid or does not exist.",
			"in,mysql,bulk,,Currently we are not supporting this Database : mysql",
			"in,netezza,convert,,The migration type is invalid",
			"in,netezza,bulk,MaxSqlLen=12a,The query length parameter (MaxSqlLen) value is invalid",
			"in,netezza,bulk,fileExtension=txt,No valid files found in the input folder" })
	void harmlessMistakesStopTheRunWithTheirMessage(String folder, String db, String type, String setting,
			String expected) throws Exception {
		input("a.sql", NETEZZA_TABLE);
		// A null setting becomes an empty line, so run still appends something valid to the
		// config.
		String out = run(setting == null ? "" : setting, tmp.resolve(folder).toString(),
				tmp.resolve("out").toString(), db, type);
		assertTrue(out.contains(expected), out);
		// Every one of these rejections must stop the run before any output file is written.
		assertFalse(Files.exists(tmp.resolve("out/output/a.sql")));
	}

	/**
	 * Each row gives a target_files value, whether the earlier file survives, and whether the
	 * conversion writes a.sql.
	 */
	@ParameterizedTest
	@CsvSource({ "delete,false,true", "cancel,true,false", "overwrite,true,true" })
	void outputFolderHoldingFilesFollowsTargetFiles(String setting, boolean oldKept, boolean converted)
			throws Exception {
		Path in = input("a.sql", NETEZZA_TABLE);
		// A file already placed in the output folder shows what each policy does with existing
		// content.
		Path old = tmp.resolve("out/old.txt");
		Files.createDirectories(old.getParent());
		Files.writeString(old, "x");
		String out = run("target_files=" + setting, in.toString(), tmp.resolve("out").toString(), "netezza", "bulk");
		assertEquals(oldKept, Files.exists(old), out);
		assertEquals(converted, Files.exists(tmp.resolve("out/output/a.sql")), out);
	}
}
