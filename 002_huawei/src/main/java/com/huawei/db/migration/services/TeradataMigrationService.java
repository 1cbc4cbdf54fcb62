/*
 * Keeps run-wide registries of SET tables, volatile tables and created types in static concurrent
 * collections, filled by the add methods and read by the lookups. handleMigration clears them,
 * stores the file map, runs the inherited conversion, and then calls handlePostProcessing, which
 * gives every converted file to a MigrationPostProcessor on the executor. Because the registries
 * are static, all instances share them, and a new run wipes what the previous one recorded.
 */
package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.common.handlers.MigrationPostProcessor;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the implementation of DBMigrationService for Teradata scripts. While the files are
 * converted the schema conversion records the SET tables, the volatile tables and the types of
 * CREATE TYPE here; after the conversion the post processing rewrites the INSERTs into SET tables
 * and the casts to those types in the converted files.
 */
public class TeradataMigrationService extends DBMigrationService {

	private static final Logger logger = LogManager.getLogger(TeradataMigrationService.class);

	/**
	 * SET tables of the run: name as written in its CREATE (a volatile one as
	 * "fileName-table") to its column entries "column#~#value".
	 */
	private static final Map<String, List<String>> SET_TABLE_MAP = new ConcurrentHashMap<>(10);

	/**
	 * Volatile tables of the run as "fileName-table", the table name normalised by tempTableKey.
	 */
	private static final Set<String> TEMP_TABLE_SET = ConcurrentHashMap.newKeySet();

	/**
	 * The MULTISET ones among the volatile tables, same form.
	 */
	private static final Set<String> MULTISET_TEMP_TABLE_SET = ConcurrentHashMap.newKeySet();

	/**
	 * Types of CREATE TYPE: type name to the text of its base type.
	 */
	private static final Map<String, String> CREATE_TYPE_MAP = new ConcurrentHashMap<>(10);

	/**
	 * Files of the run, kept for the post processing.
	 */
	private Map<String, String> fileMap = null;

	/**
	 * @param fileName file holding the CREATE
	 * @param tableName table name as written, spaces around dots removed
	 * @param temporary true for a volatile table, which is known in its own file only
	 * @param columns column entries "column#~#value"
	 */
	public static void addSetTable(String fileName, String tableName, boolean temporary, List<String> columns) {
		// The columns are copied, so later changes by the caller do not reach the map, and
		// registering the same key again replaces the earlier columns; a volatile table T of a.sql
		// is keyed a.sql-T, without the folding tempTableKey does.
		SET_TABLE_MAP.put(temporary ? fileName + '-' + tableName : tableName, new ArrayList<>(columns));
	}

	/**
	 * @param fileName file holding the CREATE
	 * @param tableName volatile table name
	 * @param multiset true for a MULTISET volatile table
	 */
	public static void addTempTable(String fileName, String tableName, boolean multiset) {
		// A MULTISET volatile table goes into both sets, so chkContainsTempTbl is true for it as
		// well.
		String key = tempTableKey(fileName, tableName);
		TEMP_TABLE_SET.add(key);
		if (multiset) {
			MULTISET_TEMP_TABLE_SET.add(key);
		}
	}

	/**
	 * @param typeName name of the created type
	 * @param baseType text of the type it is based on
	 */
	public static void addCreateType(String typeName, String baseType) {
		CREATE_TYPE_MAP.put(typeName, baseType);
	}

	/**
	 * @return copy of the type name to base type map
	 */
	public static Map<String, String> getCreateTypeMap() {
		// A snapshot: types registered after the call are not in it.
		return new LinkedHashMap<>(CREATE_TYPE_MAP);
	}

	/**
	 * @param fileName file of the INSERT
	 * @param temporary true to look the table up among the volatile tables of the file
	 * @param tableName registered SET table name
	 * @return copy of its column entries "column#~#value", empty when it is not registered
	 */
	public static List<String> getSetTableColumns(String fileName, boolean temporary, String tableName) {
		String key = temporary ? fileName + '-' + tableName : tableName;
		// Keys are stored as written, so the lookup scans all of them and compares ignoring case.
		for (Map.Entry<String, List<String>> entry : SET_TABLE_MAP.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(key)) {
				// Returning a copy keeps callers from changing the registered list.
				return new ArrayList<>(entry.getValue());
			}
		}
		return new ArrayList<>(10);
	}

	/**
	 * @param fileName file of the INSERT
	 * @param tableName table name
	 * @return true when the file created the table as a MULTISET volatile table
	 */
	public static boolean chkContainsMultiSetTempTbl(String fileName, String tableName) {
		return MULTISET_TEMP_TABLE_SET.contains(tempTableKey(fileName, tableName));
	}

	/**
	 * @param fileName file of the INSERT
	 * @param tableName table name
	 * @return true when the file created the table as a volatile table
	 */
	public static boolean chkContainsTempTbl(String fileName, String tableName) {
		return TEMP_TABLE_SET.contains(tempTableKey(fileName, tableName));
	}

	/**
	 * Quotes, comment markers and blanks are left out and the case folded, so the names of the
	 * CREATE and of the INSERT compare equal.
	 */
	private static String tempTableKey(String fileName, String tableName) {
		// For file f.sql and table "Db" . "Tmp" the key is f.sql-db.tmp.
		String table = tableName.replaceAll("(?i)#S#\\d+#E#", "").replace("\"", "").replaceAll("\\s+", "");
		return fileName + '-' + QueryConversionUtility.toLower(table);
	}

	/**
	 * Converts the files, then runs the post processing over the converted files. What an earlier
	 * run registered is dropped first, since its tables belong to other files.
	 */
	@Override
	public void handleMigration(Map<String, String> fileMapInp, IMigrationInputBO objInputData)
			throws MigrationServiceException {
		// Cleared before the conversion, because the conversion itself fills them.
		SET_TABLE_MAP.clear();
		TEMP_TABLE_SET.clear();
		MULTISET_TEMP_TABLE_SET.clear();
		CREATE_TYPE_MAP.clear();
		// Set before the conversion so that handlePostProcessing finds the files.
		this.fileMap = fileMapInp;
		try {
			super.handleMigration(fileMapInp, objInputData);
			// Called after super.handleMigration has returned, so it sees what the conversion
			// registered.
			handlePostProcessing(objInputData, availableProc, defaultThreadCount, appThreadCount);
		} catch (InterruptedException objExp) {
			// An interruption is logged and rethrown as a MigrationServiceException.
			logger.error(MessageLoader.getMessage("threadError") + objExp);
			throw new MigrationServiceException("Concurrent conversion failed.");
		}
	}

	/**
	 * Runs TeradataPostMigrationService over every converted file when a SET table or a type was
	 * registered. With types only the change type is "createtype", which leaves the INSERTs alone.
	 */
	@Override
	public void handlePostProcessing(IMigrationInputBO objInputData, int availProc, int defaultThreadCnt,
			int appThreadCnt) throws InterruptedException {
		// A null file map means handleMigration has not run; with nothing registered there is
		// nothing to rewrite.
		if (fileMap == null || (SET_TABLE_MAP.isEmpty() && CREATE_TYPE_MAP.isEmpty())) {
			return;
		}
		// settable whenever at least one SET table is known; createtype only when there are types
		// but no SET tables.
		String changeType = SET_TABLE_MAP.isEmpty() ? "createtype" : "settable";
		// One copy of the names is shared by all processors, so they all see the same fixed set.
		Set<String> setTableNames = new HashSet<>(SET_TABLE_MAP.keySet());
		logger.info("Started post processing of {} files", fileMap.size());
		ExecutorService executor = getExecutorService();
		ArrayList<Future<?>> futureList = new ArrayList<>(10);
		// Each value of the file map is handed to a processor as its file name.
		for (String fileName : fileMap.values()) {
			futureList.add(executor.submit(new MigrationPostProcessor(fileName, objInputData, setTableNames,
					changeType)));
		}
		clearExecutorService(executor, futureList);
		logger.info("Completed post processing");
	}

	/**
	 * Teradata keeps no property file: the tables and types it records belong to the files of one
	 * run and are dropped when the next run starts.
	 */
	@Override
	public void writePropertiesData() {
		logger.debug("No property file is written for Teradata");
	}
}
