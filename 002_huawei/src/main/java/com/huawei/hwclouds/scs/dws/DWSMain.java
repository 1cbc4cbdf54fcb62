/*
 * Drives a batch conversion of MySQL SQL scripts. main loads application properties and
 * command-line options, then parseSqls collects the input files. executionThread drops files over
 * MaxFileSize, reads MaxSqlLen into the shared range value and submits one DWSMigration task per
 * remaining file to a fixed thread pool. Each output path mirrors the file's place under the input
 * folder, and the needed subfolders are created before the task is built. Workers report failures
 * through the shared FAILED_FILES counter, which printStats reads after awaitTermination returns
 * or times out.
 */
package com.huawei.hwclouds.scs.dws;

import com.huawei.db.migration.util.QueryConversionUtility;
import com.huawei.db.migration.util.SetFilePermission;
import com.huawei.hwclouds.scs.sql.DatabaseConvertor;
import com.huawei.hwclouds.scs.sql.FileHandler;
import com.huawei.hwclouds.scs.sql.cli.CliOptions;
import com.huawei.hwclouds.scs.sql.cli.CliParser;
import com.huawei.hwclouds.scs.sql.config.ApplicationPropertyLoader;
import com.huawei.hwclouds.scs.sql.config.IGaussDBConstants;
import com.huawei.hwclouds.scs.sql.util.ParserException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DWSMain {

    private static final Logger LOGGER = LogManager.getLogger(DWSMain.class);
    /**
     * Set only in printStats, from the LOGFILE_PATH system property, for the closing log-location
     * messages.
     */
    private static Path logPath;
    private static DatabaseConvertor convertor = null;
    /**
     * Shared by all worker threads: DWSMigration increments it for each failed file, and
     * printStats subtracts it from the valid-file count, so an atomic counter keeps concurrent
     * increments from being lost.
     */
    protected static final AtomicInteger FAILED_FILES = new AtomicInteger(0);
    /**
     * Exclusive upper bound for MaxSqlLen; a value of 50 MiB or more is replaced by
     * DEFAULT_QRY_LENGTH, which is 1 MiB.
     */
    private static final int MAX_QRY_LENGTH = 50 * 1024 * 1024;
    private static final int DEFAULT_QRY_LENGTH = 1024 * 1024;
    /**
     * Per-line length limit handed to every DWSMigration. doSetRange must run before the tasks are
     * created, because each task copies the value in its constructor. It stays 0 if MaxSqlLen is
     * not all digits.
     */
    private static int range = 0;

    /**
     * Stops without converting when argument parsing fails or yields null. A failure to load
     * application.properties is only logged, and the run continues.
     */
    public static void main(final String[] args) throws IOException {
        try {
            ApplicationPropertyLoader.loadProperty("application");
        } catch (ParserException e) {
            LOGGER.error("Failed to load application.properties.");
        }
        CliParser cli = new CliParser();
        CliOptions options = null;
        try {
            options = cli.parser(args);
        } catch (ParserException e) {
            LOGGER.error("Failed to parse arguments.", e);
            return;
        }
        if (options == null) {
            LOGGER.error("Failed to parse arguments, options are empty.");
            return;
        }
        // Captured before any work so that printStats can report the total elapsed milliseconds.
        final Date startDate = new Date();
        printConsoleMessage("DSC is initiated by " + System.getProperty("user.name"));
        LOGGER.info("DSC is initiated by {}", System.getProperty("user.name"));
        parseSqls(options, startDate);
    }

    /**
     * Only the MYSQL dialect leads to conversion; any other dialect just logs an error. A null or
     * empty file map ends the run before any thread pool is created.
     */
    private static void parseSqls(final CliOptions options, final Date startDate) {
        switch (options.getSourceDialect()) {
            case MYSQL: {
                convertor = new MysqlConvertor(null);
                FileHandler objFileHandler = new FileHandler();
                Map<String, String> files = objFileHandler.processSQLFiles(options.getInputFolder(),
                        new LinkedHashMap<>(10));
                if (files == null || files.size() == 0) {
                    LOGGER.info("DSC Application failed to start : No SQL files found in the input folder.");
                    printConsoleMessage("DSC Application failed to start : No SQL files found in the input folder.");
                    break;
                }
                executionThread(options, files, startDate);
                break;
            }
            default: {
                LOGGER.error("Only MySQL source database is supported now");
            }
        }
    }

    private static void executionThread(CliOptions options, Map<String, String> files, Date startDate) {
        int availableProc = Runtime.getRuntime().availableProcessors();
        // The default and upper bound is one less than the core count, but at least 1, e.g. 8
        // cores gives 7 threads.
        int configureProc = getConfiguredProcessors(Math.max(1, availableProc - 1));
        printThreadInfo(startDate, availableProc, configureProc);
        // totalFiles is read before checkMaxFileSize, which removes oversized entries from files
        // itself, so countValidFiles counts only files that will be converted. For example, 10
        // files with 2 too large gives totalFiles 10 and countValidFiles 8.
        int totalFiles = files.size();
        checkMaxFileSize(files);
        String rangeStr = ApplicationPropertyLoader.getStringProperty("MaxSqlLen")
                .trim();
        doSetRange(rangeStr);
        int failedNumber = 0;
        int countValidFiles = files.size();
        // Each submitted DWSMigration converts one whole file, so the pool size caps how many
        // files are converted at once.
        ExecutorService mysqlExecutor = Executors.newFixedThreadPool(configureProc);
        ArrayList<Future<?>> futureList = new ArrayList<>();
        for (String val : files.values()) {
            File file = new File(val);
            String outputFile = getOutputFile(file, options.getOutputFolder(), options.getInputFolder());
            DWSMigration migration = new DWSMigration(file, outputFile, range, countValidFiles);
            futureList.add(mysqlExecutor.submit(migration));
        }
        String confValueTimeOut = ApplicationPropertyLoader.getStringProperty("Timeout");
        try {
            // shutdown blocks new submissions but lets queued tasks finish; awaitTermination then
            // waits for up to Timeout hours.
            mysqlExecutor.shutdown();
            if (!mysqlExecutor.awaitTermination(Integer.parseInt(confValueTimeOut), TimeUnit.HOURS)) {
                // A timeout is turned into InterruptedException so that it shares the catch block
                // with a real interrupt of this waiting thread.
                throw new InterruptedException();
            }
            QueryConversionUtility.clearFutureList(futureList);
        } catch (InterruptedException e) {
            LOGGER.error(
                    "DSC timeout exception occurs due to exceeding {} hours. This paramater is configured in application.properties",
                    confValueTimeOut);
            printConsoleMessage("DSC timeout exception occurs due to exceeding " + confValueTimeOut
                    + " hours. Please reference dscError.log for details.");
            // shutdownNow interrupts tasks still running and discards those not yet started; the
            // stats are still printed afterwards.
            mysqlExecutor.shutdownNow();
        }
        printStats(startDate, countValidFiles, totalFiles, failedNumber);
    }

    /**
     * Accepts only an all-digit string. Values from 2 up to MAX_QRY_LENGTH - 1 are kept, and other
     * numbers, e.g. "0", "1" or "52428800", fall back to DEFAULT_QRY_LENGTH. A non-numeric value
     * is only logged and leaves range unchanged.
     */
    private static void doSetRange(String rangeStr) {
        boolean flag;
        flag = rangeStr.matches("\\d+");
        if (flag) {
            range = Integer.parseInt(rangeStr);
            if (range >= MAX_QRY_LENGTH || range <= 1) {
                printConsoleMessage("The query length parameter (MaxSqlLen) value is out of range. Resetting to default value.");
                range = DEFAULT_QRY_LENGTH;
            }
        } else {
            LOGGER.info("The query length parameter (MaxSqlLen) value is invalid");
        }
    }

    /**
     * Reads MaxFileSize as a number followed by a unit, found anywhere in the trimmed text, e.g.
     * "20MB" or "512 KB". An unmatched value, or a GB value above 1, falls back to 20 MB, so 1GB
     * is the largest accepted limit. Oversized files are then removed from files and listed for
     * the user.
     */
    private static void checkMaxFileSize(Map<String, String> files) {
        int size = 0;
        String byteVal = null;
        List<String> fileMaxSizeExceedList = new ArrayList<>(10);
        String maxSize = ApplicationPropertyLoader.getStringProperty("MaxFileSize").trim();
        Pattern pattern = Pattern.compile("(\\d+)\\s*(GB|MB|KB|B)");
        Matcher match = pattern.matcher(maxSize);
        if (match.find()) {
            size = Integer.parseInt(match.group(1));
            byteVal = match.group(2);
        } else {
            LOGGER.info("Invalid Value Specified for MaxFileSize configuration. {}",
                    " Hence setting the default max file size as 20MB.");
            size = 20;
            byteVal = "MB";
        }
        if (byteVal.equals("GB")) {
            if (size > 1) {
                LOGGER.info("MaxFileSize size is out of range.{}", " Hence setting the default max file size as 20MB.");
                size = 20;
                byteVal = "MB";
            }
        } else if (byteVal.equals("B") || byteVal.equals("KB") || byteVal.equals("MB")) {
        } else {
            LOGGER.info("MaxFileSize size is out of range.{}", " Hence setting the default max file size as 20MB.");
            size = 20;
            byteVal = "MB";
        }
        getMaxFileSizeExceedList(files, size, byteVal, fileMaxSizeExceedList);
        showMaxSizeExceedfiles(size, byteVal, fileMaxSizeExceedList);
    }

    private static void showMaxSizeExceedfiles(int size, String byteVal, List<String> fileList) {
        if (!fileList.isEmpty()) {
            LOGGER.info(
                    "Migration of the following files exceeds the max file size: {} {} , these files will not be migrated", size,
                    byteVal);
            printConsoleMessage("**************************************************************************");
            printConsoleMessage("[WARN]: Migration of the following files exceeds the max file size:" + size + byteVal
                    + ", these files will not be migrated.");
            for (String fStr : fileList) {
                printConsoleMessage(fStr);
                LOGGER.info(fStr);
            }
            printConsoleMessage("**************************************************************************");
        }
    }

    /**
     * Each size is converted to the configured unit with integer division before the comparison,
     * so the fraction is dropped. With a 20 MB limit, a file of 20 MB plus a few KB truncates to
     * 20 and is kept, while a 21 MB file is removed.
     */
    private static void getMaxFileSizeExceedList(Map<String, String> files, int size, String byteVal,
            List<String> filesList) {
        Long fsize = null;
        Long byteSize = null;
        Iterator<Map.Entry<String, String>> it = files.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> file = it.next();
            fsize = FileUtils.sizeOf(new File(file.getValue()));
            byteSize = doGetFileSize(fsize, byteVal);
            if (byteSize > size) {
                filesList.add(file.getValue());
                // Removing through the iterator avoids ConcurrentModificationException and changes
                // the caller's map, which is how excluded files are kept out of the task loop.
                it.remove();
            }
        }
    }

    /**
     * Divides the byte count by ONE_KB once per unit step above bytes: once for KB, twice for MB
     * and three times for GB, truncating at each step.
     */
    private static Long doGetFileSize(final Long fsize, final String byteVal) {
        Long byteSize = 0l;
        switch (byteVal) {
            case "B": {
                byteSize = fsize;
                break;
            }
            case "KB": {
                byteSize = fsize / IGaussDBConstants.ONE_KB;
                break;
            }
            case "MB": {
                byteSize = fsize / IGaussDBConstants.ONE_KB;
                byteSize = byteSize / IGaussDBConstants.ONE_KB;
                break;
            }
            case "GB": {
                byteSize = fsize / IGaussDBConstants.ONE_KB;
                byteSize = byteSize / IGaussDBConstants.ONE_KB;
                byteSize = byteSize / IGaussDBConstants.ONE_KB;
                break;
            }
            default:
                byteSize = fsize;
                break;
        }
        return byteSize;
    }

    /**
     * Mirrors the input tree under the output folder. With input folder /in and file
     * /in/a/b/x.sql, the relative path is a/b/x.sql, folders a and a/b are created under the
     * output folder, and the result is the canonical output folder plus /a/b/x.sql. Returns null
     * if the canonical path cannot be resolved.
     */
    private static String getOutputFile(final File inputFile, final String outputDirectory, final String inputDirectory) {
        String sqlName = inputFile.getName();
        String[] fileExtension = FileHandler.getValidFileExtension();
        List<String> fileExtensionList = Arrays.asList(fileExtension);
        // An unexpected extension is only logged, and the file is still processed. With no dot in
        // the name, lastIndexOf gives -1, so the whole lowercased name is compared.
        if (!fileExtensionList.contains(sqlName.toLowerCase(Locale.ROOT).substring(sqlName.lastIndexOf(".") + 1))) {
            LOGGER.info("Invalid input file format");
        }
        final Path inputDirPath = Paths.get(inputDirectory);
        final Path relativePath = inputDirPath.relativize(inputFile.toPath());
        // A relative path with no separator means the file sits directly in the input folder, so
        // no subfolders are needed.
        if (relativePath.toString().contains(File.separator)) {
            createRecursiveFolderPermission(relativePath, outputDirectory);
        }
        String outputFile = null;
        try {
            String outputFolder = new File(outputDirectory).getCanonicalPath();
            // Avoids a doubled separator when the canonical path already ends with one, as a
            // filesystem root does.
            if (outputFolder.endsWith(File.separator)) {
                outputFile = outputFolder + relativePath.toString();
            } else {
                outputFile = outputFolder + File.separator + relativePath.toString();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create outputFolder.");
        }
        return outputFile;
    }

    /**
     * Chooses the folder-creation routine from the os.name system property; when the OS name
     * contains neither windows nor linux, no folders are created here.
     */
    private static void createRecursiveFolderPermission(Path relativePath, String outputDirectory) {
        String relativePathString = relativePath.toString();

        String osType = System.getProperty("os.name").toLowerCase();
        String splitRegex = Pattern.quote(System.getProperty("file.separator"));

        if (osType.indexOf("windows") >= 0) {
            String[] folders = relativePathString.split(splitRegex);
            doCreateRecursiveFolderPermission(folders, outputDirectory, "Win");
        }
        if (osType.indexOf("linux") >= 0) {
            String[] folders = relativePathString.split(splitRegex);
            doCreateRecursiveFolderPermission(folders, outputDirectory, "Linux");
        }
    }

    /**
     * Skips the last element, the file name, and builds each level cumulatively onto
     * outputDirectory as given. For folders [a, b, x.sql] it creates outputDirectory/a and then
     * outputDirectory/a/b, parents before children.
     */
    private static void doCreateRecursiveFolderPermission(String[] folders, String outputDirectory,
            String type) {
        SetFilePermission setFilePermission = new SetFilePermission();
        String recentLayerPath = "";
        for (int i = 0; i < folders.length - 1; i++) {
            recentLayerPath = recentLayerPath + File.separator + folders[i];
            if (type.equals("Win")) {
                setFilePermission.createFolderWithPermissionInWin(outputDirectory + recentLayerPath,
                        false);
            } else {
                setFilePermission.createFolderWithPermissionInLinux(outputDirectory + recentLayerPath,
                        false);
            }
        }
    }

    /**
     * Successful files are totalValidFileNum minus FAILED_FILES; e.g. 8 valid files with 1 failure
     * reports 7 migrated. totalInputFileCount also includes the files skipped for size.
     */
    private static void printStats(Date startDate, int totalValidFileNum, int totalInputFileCount, int failedNumber) {
        logPath = Paths.get(System.getProperty("LOGFILE_PATH")).normalize();
        printConsoleMessage("**************************************************************************");
        printConsoleMessage("Total number of files in input folder : " + totalInputFileCount);
        LOGGER.info("Total number of files in input folder : {}", totalInputFileCount);
        printConsoleMessage("Total number of valid files in input folder : " + totalValidFileNum);
        LOGGER.info("Total number of valid files in input folder : {}", totalValidFileNum);
        printConsoleMessage("Number of files failed : " + FAILED_FILES.intValue());
        LOGGER.info("Number of files failed : {}", FAILED_FILES.intValue());
        printConsoleMessage(
                "Number of files migrated successfully : " + (totalValidFileNum - FAILED_FILES.intValue()));
        long diff = totalValidFileNum - FAILED_FILES.intValue();
        LOGGER.info("Number of files migrated successfully : {}", diff);
        printConsoleMessage("**************************************************************************");

        printConsoleMessage("Log file : dsc.log is placed in path : " + logPath);
        LOGGER.info("Log file : dsc.log is placed in path : {}", logPath);
        printConsoleMessage("Error Log file : dscError.log is placed in path : " + logPath);
        LOGGER.info("Error Log file : dscError.log is placed in path : {}", logPath);
        final Date endDate = new Date();
        printConsoleMessage("DSC process end time : " + endDate);
        LOGGER.info("DSC process end time : {}", endDate);
        final long timeInMS = endDate.getTime() - startDate.getTime();
        printConsoleMessage("Total process time : " + timeInMS + " ms");
        LOGGER.info("Total process time : {} ms", timeInMS);
    }

    private static void printThreadInfo(Date startDate, int availableProc, int configureProc) {
        printConsoleMessage("DSC process start time : " + startDate);
        LOGGER.info("DSC process start time : {}", startDate);
        LOGGER.info("Number of available processors : {}", availableProc);
        printConsoleMessage("Configured simultaneous processes in the tool : " + configureProc);
        LOGGER.info("Configured simultaneous processes in the tool : {}", configureProc);
    }

    /**
     * Delegates to QueryConversionUtility, passing defaultVal as the fallback thread count.
     */
    public static int getConfiguredProcessors(int defaultVal) {
        return QueryConversionUtility.doGetAppThreadCnt(defaultVal);
    }

    /**
     * Output progress message of the dsc process
     *
     * @param messageInp progress message to be outputted
     */
    public static void printConsoleMessage(String messageInp) {
        QueryConversionUtility.printConsoleMessage(messageInp);
    }
}
