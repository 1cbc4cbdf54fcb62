/*
 * Test helper that loads a Teradata run's settings, fetches pattern lists by key and normalises
 * converted SQL; load must run before patterns or any conversion.
 */
package com.huawei.db.migration.teradata;

import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.DBPropertyLoader;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.MessageLoader;

import java.util.List;

/**
 * Loads the Teradata run-time files of config.dir as a run does, for the rule tests.
 */
final class TeradataTestConfig {

	private TeradataTestConfig() {
	}

	/**
	 * Application, message, Teradata and feature settings as a Teradata run loads them.
	 */
	static void load() {
		ApplicationPropertyLoader.loadProperty("application");
		MessageLoader.loadMessages();
		DBPropertyLoader.loadProperty("teradata");
		FeatureLoader.loadProperty("features-teradata");
	}

	static List<?> patterns(String key) {
		// Returns the parsed JSON entry as an untyped list, the form handleMigrationTask takes for
		// its patterns.
		return new GenericJSONParser().getJSONObject(key);
	}

	/**
	 * Blanks collapsed and dropped around brackets, commas and semicolons, lower case.
	 */
	static String flat(String text) {
		// Delegates to TeradataBulkJobTest.flat, then trims blanks left at either end.
		return TeradataBulkJobTest.flat(text).trim();
	}
}
