package com.huawei.db.migration.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class used to calculate the query count
 */
public class ProgressUtil {

    /** The Constant logger. */
    private static final Logger logger = LogManager.getLogger(ProgressUtil.class);

    /** while process starts waiting time. */
    private static final int PROCESS_WAIT_TIME = 10000;

    /** The counting keywords */
    private static final String[] KEYWORDS = { "COMMENT", "CREATE", "ALTER", "FUNCTION", "PROCEDURE", "SELECT", "INSERT",
            "UPDATE", "DELETE", "MERGE", "DROP", "PURGE" };

    private static final String[] KEYWORDS_ORA_T = { "PACKAGE" };

    /**
     * The completed count of Queries or DDLs executed (currStatementCount), Percentage of Progress Completed
     * (prevPercentage)
     */
    private static int currStatementCount = 0;

    private static int prevPercentage = 0;

    /** Processor Information. */
    private static final int availableProc = Runtime.getRuntime().availableProcessors();

    /** Count of the query in all the input files. */
    private static int totalStatementCount = 0;

    /** The Current file count. */
    private static int currFileCount = 0;

    /** Total number of files to process. */
    private static int totalFileCount = 0;

    /**
     * This method calculates the progress of the use for conversion/migration process, which will be displayed on
     * console whenever the percentage increases.
     *
     */
    public static void printProgress() {
        // All counting threads and progress calls lock on the shared logger, so the counts and the
        // shown percentage are read and changed together.
        synchronized (logger) {
            incrementProgressCounter();
            calculateProgress();
        }
    }

    /**
     * This method will calculate progress of statement migration and display it on console.
     */
    private static void calculateProgress() {
        if (totalStatementCount > 0) {
            // Integer division rounds down: 37 of 200 statements gives 18%.
            int currentPercentage = currStatementCount * 100 / totalStatementCount;

            // The line is printed only when the whole percentage rises, so the console is
            // rewritten at most about once per percent.
            if (prevPercentage < currentPercentage) {
                printConsoleMessage(currentPercentage, false);
                prevPercentage = currentPercentage;
            }
        }
    }

    /**
     * Reset.
     */
    public static void reset() {
        currFileCount = 0;
        prevPercentage = 0;
    }

    /**
     * This method will print percentage of completion of a file to the user.
     *
     * @param currentPercentage
     *            the current percentage
     * @param newLine
     *            if set to true will print progress message on new line otherwise overwrites previously printed message
     *            on the console.
     */
    private static void printConsoleMessage(int currentPercentage, boolean newLine) {
        QueryConversionUtility.printConsoleMessage("\rSchema Conversion Progress " + currentPercentage + "% completed",
                newLine);
    }

    /**
     * This method will increase the progress by incrementing current query count by 1 until total query count reaches
     * the total statement count.
     */
    private static void incrementProgressCounter() {

        // The counter never goes past the total. Once it reaches the total, file progress is also
        // marked complete.
        if (currStatementCount < totalStatementCount) {
            ++currStatementCount;
        }
        if (currStatementCount == totalStatementCount) {
            currFileCount = totalFileCount;
        }
    }

    /**
     * This method is to print the progress of conversion of batch of input files. It is incremented only after
     * completion file.
     *
     * @param increment
     *            the increment
     */
    private static void printStatementProgress(boolean increment) {
        synchronized (logger) {
            if (currFileCount < totalFileCount && increment) {
                currFileCount++;
            }

            if (totalFileCount > 0) {

                // Example: 3 of 8 files gives 37%. A newline is added only when the last file is
                // done, so earlier messages overwrite each other through the leading carriage
                // return.
                int currentPercentage = currFileCount * 100 / totalFileCount;
                QueryConversionUtility.printConsoleMessage("\rStatement count progress " + currentPercentage
                        + "% completed [FILE(" + currFileCount + "/" + totalFileCount + ")]",
                        currFileCount == totalFileCount);
            }
        }
    }

    /**
     * Update total count.
     *
     * @param count
     *            the count
     */
    public static void updateTotalCount(int count) {
        synchronized (logger) {
            totalStatementCount += count;
            // Each call restarts the completed count at one percent of the new total, e.g. 1234
            // gives 12, so progress never starts from zero.
            currStatementCount = totalStatementCount / 100;
        }
    }

    /**
     * Update total files.
     *
     * @param count
     *            the count
     */
    public static void updateTotalFiles(int count) {
        totalFileCount = count;
    }

    /**
     * Increment file count.
     */
    public static void incrementFileCount() {
        synchronized (logger) {
            if (currFileCount < totalFileCount) {
                currFileCount++;
            }

            // Finishing the last file forces statement progress to 100%. Otherwise the last shown
            // percentage is printed again.
            if (currFileCount == totalFileCount) {
                currStatementCount = totalStatementCount;
                printConsoleMessage(100, false);
            }

            else {
                printConsoleMessage(prevPercentage, false);
            }
        }
    }

    /**
     * This method is to set the status of progress to 100%.
     */
    public static void completeProgress() {
        // Every counter is set to its end value and 100% is printed on a new line, whatever the
        // counts were.
        currStatementCount = totalStatementCount;
        currFileCount = totalFileCount;
        prevPercentage = 100;
        printConsoleMessage(100, true);
    }

    /**
     * This method will return the total statements to be executed/converted.
     *
     * @return statement count
     */
    public static int getStatementCount() {
        return totalStatementCount;
    }

    /**
     * This method will calculate the query count of the given files using multithread.
     *
     * @param files
     *            the files
     */

    public static void calculateStatementCount(Map<String, String> files) {
        // Shows the initial file progress line before any counting task is submitted.
        printStatementProgress(false);

        ExecutorService executor = getExecutorService();

        ArrayList<Future<?>> futureList = scheduleMigrationThread(files, executor);

        try {
            clearExecutorService(executor, futureList);
        } catch (InterruptedException e) {
            logger.error("Query count calculation is interrupted.");
        }
        // Pads the total by one percent, e.g. 1000 becomes 1010, so that many more increments are
        // needed before statement progress reaches 100%.
        totalStatementCount += totalStatementCount / 100;
        QueryConversionUtility.printConsoleMessage(IGaussDBConstants.NEW_LINE);
    }

    /**
     * Thread for execute statement count.
     */
    private static class StatementCount implements Runnable {

        /** The file path. */
        private String filePath;

        /**
         * Instantiates a new statement count.
         *
         * @param path
         *            the path
         */
        public StatementCount(String path) {
            this.filePath = path;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            boolean isWindows = QueryConversionUtility.containsCheck(System.getProperty("os.name"), "win");
            int count = 0;
            // Each keyword counts matching lines as a case-insensitive substring match, so a line
            // holding two keywords adds two.
            String[] keywords = KEYWORDS;
            if (QueryConversionUtility.isGaus100() && QueryConversionUtility
                    .equalCheck("blogic", ApplicationProperty.getStringProperty("TYPE"))) {
                keywords = KEYWORDS_ORA_T;
            }
            for (String keyword : keywords) {
                try {

                    String[] command = new String[] { "find", "\"" + keyword + "\"", "", "/c", "/i" };
                    // grep is run directly, without a shell, so the file path is passed as a plain argument
                    if (!isWindows) {
                        command = new String[] { "grep", "-ic", keyword, "--", "" };
                    }
                    if (isWindows) {
                        command[2] = this.filePath;
                    } else {
                        command[4] = this.filePath;
                    }

                    String stdOutput = executeCommand(command);

                    // Windows find output ends with the count after the file name, and only those
                    // trailing digits are kept. grep -c prints just the number.
                    String countStr = isWindows ? stdOutput.replaceAll(".*?(\\d+)$", "$1") : stdOutput;

                    // Empty or non-numeric output, such as error text merged from stderr, throws
                    // NumberFormatException, and that keyword then adds nothing.
                    count += Integer.parseInt(countStr);
                }

                catch (NumberFormatException | IOException | InterruptedException e) {
                    logger.error("Error in counting the statement for " + this.filePath);
                }
            }

            // A file adds its keyword count, plus 2% of it, plus one percent of its line count.
            // E.g. 250 matches and 4000 lines add 250 + 4 + 40 = 294.
            updateTotalCount(count);
            updateTotalCount(count / 100 * 2);

            try {
                List<String> lines = FileUtils.readLines(new File(this.filePath), "utf-8");
                int linescount = lines.size() / 100;
                lines.clear();
                updateTotalCount(linescount);
            } catch (IOException e) {
                logger.error("Error in counting the statement for " + this.filePath);
            }
            // The file counts as done only after all its totals have been added.
            printStatementProgress(true);
        }

    }

    /**
     * This method executes the given command using ProcessBuilder and redirecting the error stream to given standard
     * output stream.
     *
     * @param command
     *            the command
     * @return String
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InterruptedException
     *             the interrupted exception
     */
    private static String executeCommand(String[] command) throws IOException, InterruptedException {
        @SuppressWarnings("squid:S2095")
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);

        Process proc = pb.start();
        StringBuffer stdOutBuffer = new StringBuffer(IGaussDBConstants.STRING_BUFFER_INIT);

        // Output is read to the end of the stream before waiting, so the child cannot block on a
        // full pipe.
        try (final InputStream is = proc.getInputStream();) {
            int charMaxVal = Character.MAX_VALUE;
            int cData;
            while ((cData = is.read()) != (-1)) {
                // skip line feed and carriage return characters
                if ((cData != 10 && cData != 13)
                        && cData <= charMaxVal) {
                    stdOutBuffer.append((char) cData);
                }
            }
        }
        // Waits at most 10 seconds. On timeout, the output already read is still returned.
        boolean retStatus = proc.waitFor(PROCESS_WAIT_TIME, TimeUnit.MILLISECONDS);
        if (!retStatus) {
            QueryConversionUtility.printConsoleMessage("Error while waiting for other threads to complete.");
        }
        return stdOutBuffer.toString();
    }

    private static ExecutorService getExecutorService() {
        ExecutorService executor = null;

        int defaultThreadCount = Math.max(1, availableProc - 1);

        int appThreadCount = QueryConversionUtility.doGetAppThreadCnt(defaultThreadCount);

        // The configured thread count is used only when it is below the processor count; otherwise
        // the pool gets processors minus one, but at least one. With 8 processors, 12 gives 7
        // threads and 4 gives 4.
        if (availableProc <= appThreadCount) {
            executor = Executors.newFixedThreadPool(defaultThreadCount);
        } else {
            executor = Executors.newFixedThreadPool(appThreadCount);
        }

        return executor;
    }

    private static ArrayList<Future<?>> scheduleMigrationThread(Map<String, String> files,
            ExecutorService executor) {
        ArrayList<Future<?>> futureList = new ArrayList<>(10);

        for (String filePath : files.values()) {
            futureList.add(executor.submit(new StatementCount(filePath)));
        }

        return futureList;
    }

    private static void clearExecutorService(ExecutorService executor, ArrayList<Future<?>> futureList)
            throws InterruptedException {

        executor.shutdown();

        // Blocks until all counting tasks finish or the configured number of hours passes.
        executor.awaitTermination(QueryConversionUtility.getApplicationTimeout(), TimeUnit.HOURS);

        QueryConversionUtility.clearFutureList(futureList);

    }
}
