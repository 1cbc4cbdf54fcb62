/*
 * Keeps run-wide counters in static atomic fields and a concurrent set, so worker threads can
 * count statements and failures at the same time without locks. It also turns a stack trace into
 * text for the log.
 */
package com.huawei.db.migration.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts the statements and the failed files and statements of a run, and formats exceptions
 * for the logs. Its errors go to the error log.
 */
public class ErrorLoggerUtility {

	private static final Logger logger = LogManager.getLogger(ErrorLoggerUtility.class);

	/**
	 * Files that could not be converted completely, each once.
	 */
	public static final Set<String> FAILED_FILES = ConcurrentHashMap.newKeySet();

	/**
	 * Counts every statement read; failed ones are counted on their own in FAILED_QUERY_COUNT.
	 */
	private static final AtomicInteger QUERY_COUNT = new AtomicInteger();

	private static final AtomicInteger FAILED_QUERY_COUNT = new AtomicInteger();

	/**
	 * Records a file that failed.
	 *
	 * @param fileName file name
	 */
	public static void failedFileCnt(String fileName) {
		// add returns false for a file already in the set, so a file that fails in several
		// statements is logged only once.
		if (FAILED_FILES.add(fileName)) {
			logger.error("Failed to convert the file : {}", fileName);
		}
	}

	/**
	 * Counts a statement that failed.
	 */
	public static void failedQryCnt() {
		logger.error("Statements failed so far : {}", FAILED_QUERY_COUNT.incrementAndGet());
	}

	/**
	 * Counts a statement read.
	 */
	public static void updateQryCnt() {
		QUERY_COUNT.incrementAndGet();
	}

	/**
	 * @return number of statements read
	 */
	public static int totalQryCnt() {
		return QUERY_COUNT.get();
	}

	/**
	 * @param throwable exception
	 * @return its class, message and stack trace as text
	 */
	public static String getExceptionDetails(Throwable throwable) {
		// printStackTrace writes through the PrintWriter into the StringWriter, and the text
		// includes any chained causes.
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
