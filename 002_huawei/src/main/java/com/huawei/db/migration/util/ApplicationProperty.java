/*
 * Stores run-time values in the property map inherited from the loader, so every getter sees them.
 * A later loadProperty replaces that map and drops them.
 */
package com.huawei.db.migration.util;

/**
 * The run-time application properties: the loaded application.properties plus the values the
 * run sets (TargetDB, TYPE and the caller's staged properties), in one map.
 */
public class ApplicationProperty extends ApplicationPropertyLoader {

	/**
	 * Sets or overrides a property for this run.
	 *
	 * @param key property name
	 * @param value property value
	 */
	public static void setProperty(String key, String value) {
		propertyMap.put(key, value);
	}
}
