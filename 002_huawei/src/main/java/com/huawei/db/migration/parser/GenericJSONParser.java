/*
 * Loads a JSON pattern file once per path and turns one named array in it into pattern objects.
 * getJSONObject takes the database name from the key and loadFile reads and caches the file's root
 * object. findArray then picks the member for the key, and getElementType chooses from the key's
 * suffix the class Gson builds each element into.
 */
package com.huawei.db.migration.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.db.migration.database.bo.BulkSplitPatternsBO;
import com.huawei.db.migration.database.bo.QueryPatternsBO;
import com.huawei.db.migration.database.bo.QuerySplitterPatternsBO;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.ErrorLoggerUtility;
import com.huawei.db.migration.util.IGaussDBConstants;
import com.huawei.db.migration.util.CommandInjectionChecker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the pattern sets of a source database from {@code <config.dir>/<db>.json}. The file holds
 * one JSON object whose members are the pattern set keys (for example "netezza-BULK"), each an
 * array of pattern objects whose member names are the fields of the pattern classes.
 */
public class GenericJSONParser {

	private static final Logger logger = LogManager.getLogger(GenericJSONParser.class);

	/**
	 * Parsed files by path. Pattern objects are built anew on each call, since worker threads
	 * share nothing but this cache.
	 */
	private static final Map<String, JsonObject> PARSED_FILES = new ConcurrentHashMap<>();

	private static final Gson GSON = new Gson();

	/**
	 * Gives the pattern set of a key, the database being the part before the first '-'.
	 *
	 * @param key pattern set key, matched ignoring case
	 * @return list of QueryPatternsBO, QuerySplitterPatternsBO or BulkSplitPatternsBO; empty when
	 *         the file has no such set
	 * @throws MigrationServiceException when the file can not be read or parsed
	 */
	public List<?> getJSONObject(String key) throws MigrationServiceException {
		List<Object> patterns = new ArrayList<>();
		// For key netezza-BULK the file is netezza, a dot and IGaussDBConstants.JSON inside the
		// config directory.
		String dbName = CommandInjectionChecker.toLower(key.split("-")[0]);
		JsonArray array = findArray(loadFile(dbName), key);
		// A key the file lacks, or whose member is not an array, yields an empty list rather than
		// an error.
		if (array == null) {
			return patterns;
		}
		Class<?> elementType = getElementType(CommandInjectionChecker.toLower(key));
		for (JsonElement element : array) {
			patterns.add(GSON.fromJson(element, elementType));
		}
		return patterns;
	}

	private static Class<?> getElementType(String lowerKey) {
		// Checked first because a -query-splitter key also ends with -splitter:
		// netezza-query-splitter gives QuerySplitterPatternsBO, netezza-splitter gives
		// BulkSplitPatternsBO, and any other suffix gives QueryPatternsBO.
		if (lowerKey.endsWith("-query-splitter")) {
			return QuerySplitterPatternsBO.class;
		}
		if (lowerKey.endsWith("-bulk") || lowerKey.endsWith("-blogic") || lowerKey.endsWith("-splitter")) {
			return BulkSplitPatternsBO.class;
		}
		return QueryPatternsBO.class;
	}

	private static JsonArray findArray(JsonObject root, String key) {
		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			// Member names are compared ignoring case, and the first matching array wins.
			if (entry.getKey().equalsIgnoreCase(key) && entry.getValue().isJsonArray()) {
				return entry.getValue().getAsJsonArray();
			}
		}
		return null;
	}

	private static JsonObject loadFile(String dbName) throws MigrationServiceException {
		// FilenameUtils.normalize gives null for a missing property and for a path whose .. steps
		// climb above its root; both stop the load.
		String configDir = FilenameUtils.normalize(System.getProperty("config.dir"));
		if (configDir == null) {
			throw new MigrationServiceException("Error while loading the pattern files from config directory");
		}
		File file = new File(configDir, dbName + "." + IGaussDBConstants.JSON);
		// The absolute path is the key, so each file is read and parsed once per JVM and later
		// edits are not seen; an exception thrown here leaves no entry, so a failed load is
		// retried on the next call.
		return PARSED_FILES.computeIfAbsent(file.getAbsolutePath(), path -> {
			try {
				String text = FileUtils.readFileToString(file, Charset.forName(IGaussDBConstants.UTF));
				logger.info("Successfully loaded pattern file : {}", path);
				// getAsJsonObject throws IllegalStateException when the root is not an object,
				// which is caught below like a read or syntax error.
				return JsonParser.parseString(text).getAsJsonObject();
			} catch (IOException | JsonParseException | IllegalStateException e) {
				logger.error(ErrorLoggerUtility.getExceptionDetails(e) + " Error while loading the pattern file :" + path);
				throw new MigrationServiceException("Error while loading the pattern file :" + path);
			}
		});
	}
}
