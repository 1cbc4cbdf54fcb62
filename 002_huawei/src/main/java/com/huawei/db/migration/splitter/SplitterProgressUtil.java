/*
 * Holds the counts in one eagerly built instance. Every method that touches them is synchronized,
 * so concurrent reports can't lose an increment or print out of order. setTotalFileCount must run
 * before the tasks report; displayProgress then raises the count and prints only on a new whole
 * percentage.
 */
package com.huawei.db.migration.splitter;

import com.huawei.db.migration.util.QueryConversionUtility;

/**
 * Shows on the console how many of the converted files have their statement ranges written, as a
 * percentage rewritten in place. One instance is shared by all split tasks, which report from
 * pool threads.
 */
public class SplitterProgressUtil {

	private static final SplitterProgressUtil INSTANCE = new SplitterProgressUtil();

	private int totalFileCount = 0;

	private int doneFileCount = 0;

	private int prevPercentage = 0;

	private SplitterProgressUtil() {
	}

	public static SplitterProgressUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts a new count of files.
	 */
	public synchronized void setTotalFileCount(int fileCount) {
		this.totalFileCount = fileCount;
		this.doneFileCount = 0;
		this.prevPercentage = 0;
	}

	public synchronized void displayInitialProgress() {
		printProgress(0);
	}

	/**
	 * Counts one more file done; the line is rewritten only when the whole percentage rises.
	 */
	public synchronized void displayProgress() {
		// The count stops at the total, so extra reports can't push the figure past 100%.
		if (this.doneFileCount < this.totalFileCount) {
			this.doneFileCount++;
		}
		// Integer division: with 3 files the reports give 33, 66 and 100. A total of 0 reads as
		// done.
		int currentPercentage = (this.totalFileCount > 0) ? this.doneFileCount * 100 / this.totalFileCount : 100;
		if (currentPercentage > this.prevPercentage) {
			this.prevPercentage = currentPercentage;
			printProgress(currentPercentage);
		}
	}

	private void printProgress(int percentage) {
		// The leading \r returns the cursor, so each print overwrites the previous percentage.
		QueryConversionUtility.printConsoleMessage("\rStatement Range Mapping Progress " + percentage + "% completed",
				false);
	}
}
