/*
 * Loads, in a fixed order, the application properties, the messages, the oracle database
 * properties and the features-oracle switches through static loader calls, then sets TargetDB
 * last. The rule tests call load once before converting, and the private constructor keeps the
 * class from being instantiated.
 */
package com.huawei.db.migration.oracle;

import com.huawei.db.migration.util.ApplicationProperty;
import com.huawei.db.migration.util.ApplicationPropertyLoader;
import com.huawei.db.migration.util.DBPropertyLoader;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.MessageLoader;

/**
 * Loads the Oracle run-time files of config.dir as a run for GaussDB A does, for the rule tests.
 */
final class OracleTestConfig {

	private OracleTestConfig() {
	}

	/**
	 * Application, message, Oracle and feature settings as an Oracle run for GaussDB A loads them.
	 */
	static void load() {
		ApplicationPropertyLoader.loadProperty("application");
		MessageLoader.loadMessages();
		DBPropertyLoader.loadProperty("oracle");
		FeatureLoader.loadProperty("features-oracle");
		ApplicationProperty.setProperty("TargetDB", "");
	}
}
