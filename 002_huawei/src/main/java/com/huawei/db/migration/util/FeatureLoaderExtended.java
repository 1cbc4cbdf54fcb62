/*
 * Puts a caller's feature values into the map FeatureLoader loaded; a later loadProperty replaces
 * that map and drops them.
 */
package com.huawei.db.migration.util;

/**
 * The feature switches with the values a calling program passes in, which take precedence over
 * the feature file.
 */
public class FeatureLoaderExtended extends FeatureLoader {

	/**
	 * @param key feature name
	 * @param value value that overrides the feature file for this run
	 */
	public static void setProperty(String key, String value) {
		featureMap.put(key, value);
	}
}
