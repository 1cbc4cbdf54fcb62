/*
 * Keeps the message texts in one map that loadMessages replaces. Lookups fall back to the key, so
 * log calls still print something before loading or for an unknown key.
 */
package com.huawei.db.migration.util;

import com.huawei.db.migration.exception.MigrationServiceException;

import java.util.Collections;
import java.util.Map;

/**
 * The log message texts ({@code <config.dir>/messages.properties}). A text may hold {} place
 * holders for the values its log call passes.
 */
public class MessageLoader {

	/**
	 * It is volatile and empty at start, so any thread that reads before loadMessages gets the key
	 * itself.
	 */
	private static volatile Map<String, String> messageMap = Collections.emptyMap();

	/**
	 * Loads the message file.
	 *
	 * @throws MigrationServiceException when the file can not be loaded
	 */
	public static void loadMessages() throws MigrationServiceException {
		messageMap = PropertyLoader.loadPropertyFile(IGaussDBConstants.MESSAGES);
	}

	/**
	 * @param key message key
	 * @return its text; the key itself when the file has none
	 */
	public static String getMessage(String key) {
		return messageMap.getOrDefault(key, key);
	}
}
