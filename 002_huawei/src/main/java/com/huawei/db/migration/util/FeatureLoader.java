/*
 * Keeps the feature switches in a map that each load replaces. FeatureLoaderExtended writes
 * overrides into the same map, so an override must come after the load or it is lost.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The feature switches of the source database ({@code features-<db>.properties}).
 */
public class FeatureLoader {

	/**
	 * Replaced on each load; read by the worker threads.
	 */
	protected static volatile Map<String, String> featureMap = new ConcurrentHashMap<>();

	/**
	 * Loads {@code <config.dir>/<featureFile>.properties}.
	 *
	 * @param featureFile feature file name without extension
	 * @throws MigrationServiceException when the file can not be loaded
	 */
	public static void loadProperty(String featureFile) throws MigrationServiceException {
		// The loaded map is copied into a ConcurrentHashMap so overrides can be put while workers
		// read. Such a map rejects a null key or value.
		featureMap = new ConcurrentHashMap<>(PropertyLoader.loadPropertyFile(featureFile));
	}

	/**
	 * @param key feature name
	 * @return its value, "" when not set
	 */
	public static String getStringProperty(String key) {
		return featureMap.getOrDefault(key, IGaussDBConstants.EMPTY);
	}

	/**
	 * @param key feature name
	 * @return true when the value is "true" in any case
	 */
	public static boolean getBooleanProperty(String key) {
		// A missing key gives null, which equalsIgnoreCase treats as not equal, so an unset
		// feature is false.
		return IGaussDBConstants.BOOLEANTRUE.equalsIgnoreCase(featureMap.get(key));
	}
}
