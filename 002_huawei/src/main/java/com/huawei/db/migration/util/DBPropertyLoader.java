/*
 * Keeps the source database properties in one map, replaced whole on each load and read by the
 * conversion helpers on any thread.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.Collections;
import java.util.Map;

/**
 * The properties of the source database ({@code <db>.properties}).
 */
public class DBPropertyLoader {

	/**
	 * It starts empty, so reads before loadProperty find no key; it is volatile so worker threads
	 * see the map a load puts in.
	 */
	private static volatile Map<String, String> dbPropertyMap = Collections.emptyMap();

	/**
	 * Loads {@code <config.dir>/<sourceDb>.properties}.
	 *
	 * @param sourceDb lower-case source database name
	 * @throws MigrationServiceException when the file can not be loaded
	 */
	public static void loadProperty(String sourceDb) throws MigrationServiceException {
		dbPropertyMap = PropertyLoader.loadPropertyFile(sourceDb);
	}

	/**
	 * @param key property name
	 * @return its value, "" when not set
	 */
	public static String getStringProperty(String key) {
		return dbPropertyMap.getOrDefault(key, IGaussDBConstants.EMPTY);
	}
}
