/*
 * Converts a set of input files concurrently by submitting one MigrationProcessor task per file to
 * a fixed thread pool. handleMigration first sets the thread counts, then loads the query and
 * splitter pattern lists, builds the pool, queues the files, and waits for the pool to finish.
 * Only after that does it complete the progress and print the run summary. The counts are held in
 * fields shared with getExecutorService, which sizes the pool from them.
 */
package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.common.handlers.MigrationProcessor;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.interfaces.IDBMigrationService;
import com.huawei.db.migration.parser.GenericJSONParser;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.ProgressUtil;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class which defines the migration template for the Database
 * Migration.
 * 
 */
public abstract class DBMigrationService implements IDBMigrationService {
     
	private static final Logger logger =
			LogManager.getLogger(DBMigrationService.class);
	
	/**
	 * Read once when the service object is created, not on each run.
	 */
	protected int availableProc =  Runtime.getRuntime().availableProcessors();
	/**
	 * Both counts are set at the start of each handleMigration call and read by
	 * getExecutorService, so the pool is built only after they are set.
	 */
	protected int defaultThreadCount ;	
	protected int appThreadCount;

	@Override
	public void handleMigration(final Map<String, String> fileMap,
			final IMigrationInputBO objInputData)
			throws MigrationServiceException {
		// One processor is left free, so a host with 8 processors defaults to 7 threads.
		// At least one thread is always used.
		defaultThreadCount = Math.max(1, availableProc - 1);
		appThreadCount = QueryConversionUtility
				.doGetAppThreadCnt(defaultThreadCount);
		try {
			GenericJSONParser objJSONParser = new GenericJSONParser();
			// Pattern lists are looked up under "<sourceDb>-<task>" and the same key plus
			// "-splitter"; sourceDb "db2" with task "X" gives "db2-X" and "db2-X-splitter".
			List<?> queryPatterns = objJSONParser.getJSONObject(
				objInputData.getSourceDb() + "-" + objInputData.getMigTaskName());
			List<?> querySplitterPatterns = objJSONParser.getJSONObject(
					objInputData.getSourceDb() + "-" + objInputData.getMigTaskName()+ "-" +"splitter");
			logger.info(MessageLoader.getMessage("processor"),
					availableProc);
			logger.info(MessageLoader.getMessage("userConfigProcessor"),
					appThreadCount);
			// Built here so that it uses the thread counts computed just above.
			ExecutorService executor = getExecutorService();
			ArrayList<Future<?>> futureList;
			try {
				futureList = scheduleMigrationThread(fileMap, objInputData, queryPatterns,
						querySplitterPatterns, executor);
			} catch (MigrationServiceException objExp) {
				// Stops the files already queued, so the pool threads do not keep the JVM alive.
				executor.shutdownNow();
				throw objExp;
			}
			// Destroy the executor service.
			clearExecutorService(executor, futureList);
		} catch (InterruptedException objExp) {
			logger.error(
					MessageLoader.getMessage("threadError")
							+ objExp);
			// The interruption is logged and reported as a MigrationServiceException, so the
			// progress completion and summary below are skipped.
			throw new MigrationServiceException(
					"Concurrent migration failed.");
		}

		// Complete the progress.
		ProgressUtil.completeProgress();
		// The summary's total file count comes from a static value in MigrationService, not from
		// fileMap.
		MigrationService.printConsoleMessage(fileMap);
	}
	
	protected final void clearExecutorService(ExecutorService executor,
			ArrayList<Future<?>> futureList) throws InterruptedException {
		// shutdown stops new submissions but lets queued files finish.
		executor.shutdown();
		// Waits for at most the configured timeout, in hours; if it runs out, the method goes on
		// without waiting further.
		executor.awaitTermination(
				QueryConversionUtility.getApplicationTimeout(),
				TimeUnit.HOURS);
		QueryConversionUtility.clearFutureList(futureList);
	}

	private ArrayList<Future<?>> scheduleMigrationThread(
			final Map<String, String> fileMap,
			final IMigrationInputBO objInputData, 
			final List<?> queryPatterns,
			final List<?> querySplitterPatterns,
			ExecutorService executor) {
		MigrationValidatorService validator = new MigrationValidatorService();
		Iterator<Map.Entry<String, String>> entries = fileMap.entrySet()
				.iterator();
		ArrayList<Future<?>> futureList = new ArrayList<Future<?>>(10);
		while (entries.hasNext()) {
			Map.Entry<String, String> thisEntry = entries.next();
			// Disk space is checked for each file just before it is queued, so files queued
			// earlier may already be running when a later check throws.
			validator.freeDiskSpaceChkFile(thisEntry.getValue(),
					objInputData.getTargetFolderLoc());
			Object value = thisEntry.getValue();
			// Entries whose value is null are skipped, since instanceof is false for null.
			if (value instanceof String) {
				String str = (String) value;
				// Each task receives the full file count, not the number actually queued.
				futureList.add(executor.submit(new MigrationProcessor(
						str, objInputData, fileMap.size(),
						queryPatterns, querySplitterPatterns)));
			}
		}
		return futureList;
	}

	protected final ExecutorService getExecutorService() {
		ExecutorService executor = null;
		// Example: with 8 processors the default is 7; a configured count of 8 or more falls back
		// to 7, while a configured 4 gives a pool of 4.
		if (availableProc <= appThreadCount) {
		    // These messages are built only when info logging is on.
		    if (logger.isInfoEnabled()) {
			logger.info("Configured simultaneous processes("
				+ appThreadCount
				+ ") cannot be higher than or equal to the available "
				+ "system processes(" + availableProc + ").");
			logger.info("So DSC has been started with default("
				+ defaultThreadCount
				+ ") simultaneous processes.");
			logger.info(MessageLoader.getMessage("systemProcessor"), " ",
				defaultThreadCount);			
		    }
			executor = Executors.newFixedThreadPool(defaultThreadCount);
		} else {
			executor = Executors.newFixedThreadPool(appThreadCount);
		}
		return executor;
	}    
}
