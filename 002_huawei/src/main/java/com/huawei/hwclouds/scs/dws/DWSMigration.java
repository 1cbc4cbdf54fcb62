/*
 * Converts one SQL file per task. run reads the input through parseFile, which groups lines into
 * statements ending in a semicolon and converts each on this task's MysqlConvertor, then writes
 * the joined result to the output path. A file is counted in DWSMain.FAILED_FILES when a statement
 * line breaks the length limit or when conversion throws. On a throw, the input is copied
 * unchanged to the output. Tasks that reach the end of run bump a class-wide counter and print
 * overall progress.
 */
package com.huawei.hwclouds.scs.dws;

import com.huawei.hwclouds.scs.sql.DatabaseConvertor;
import com.huawei.hwclouds.scs.sql.config.ApplicationPropertyLoader;
import com.huawei.hwclouds.scs.sql.util.CommonUtils;
import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.SqlString;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DWSMigration implements Runnable {
    private final File inputFile;
    private final String outputFile;
    private DatabaseConvertor convertor;
    private static final Logger LOGGER = LogManager.getLogger(DWSMigration.class);
    private final int range;
    private final int countValidFiles;

    /**
     * Shared by all instances and threads, never reset, and changed only through the synchronized
     * incrementFileCounter.
     */
    private static int fileNumber=0;

    DWSMigration(File inFile, String outFile, int rangNum, int countValidFilesNum) {
        this.inputFile = inFile;
        this.outputFile = outFile;
        this.range = rangNum;
        this.countValidFiles = countValidFilesNum;
        // Each task builds its own convertor, so concurrent tasks do not share parser state.
        convertor = new MysqlConvertor(null);
    }

    @Override
    public void run() {
        try {
            String resSql = parseFile(inputFile, convertor, range);
            // null means a statement line broke the length limit; no output file is written in
            // that case.
            if (resSql == null) {
                DWSMain.FAILED_FILES.incrementAndGet();
                return;
            }
            boolean fileCreate = CommonUtils.createNewFile(outputFile, false);
            if (!fileCreate) {
                LOGGER.error("Error while creating file");
                return;
            }
            String encodingFormat = getEncodingFormat();
            FileUtils.write(new File(outputFile), resSql, encodingFormat);
        } catch (Exception e) {
            LOGGER.error("Failed to parse " + inputFile.getName(), e);
            try {
                // On any parse or write failure, the untouched input is copied to the output path
                // instead.
                FileUtils.copyFile(inputFile, new File(outputFile));
            } catch (IOException pe) {
                LOGGER.error("Faild to copy file " + inputFile.getName());
            }
            DWSMain.FAILED_FILES.incrementAndGet();
        }
        // The early returns above skip this, so progress is printed only for files that reach
        // here. For example, the third of 4 finished files prints 3 * 100 / 4 = 75%.
        int percent = 100;
        incrementFileCounter();
        int status = countValidFiles>0 ? (fileNumber * percent / countValidFiles) : 0;
        DWSMain.printConsoleMessage(status + "% completed");
    }

    private static synchronized void incrementFileCounter() {
    	fileNumber++;
    }

    /**
     * Lines accumulate in sb until a non-comment line ends with ';'. That buffered statement is
     * then parsed and converted, after reset clears the previous state. A blank line while the
     * buffer is empty goes straight to the output, keeping the spacing. Whatever remains after the
     * last ';' is converted too, with no trailing separator.
     */
    private static String parseFile(File inputFile, DatabaseConvertor convertor, int rangeNum)
            throws ParserException, IOException {
        StringBuilder resSql = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        String encodingFormat =  getEncodingFormat();
        int validLength = rangeNum;
        LineIterator it = FileUtils.lineIterator(inputFile, encodingFormat);
        try {
            while (it.hasNext()) {
                String line = it.nextLine();
                sb.append(line);
                // && binds tighter than ||, so the separator stays in the statement when the line
                // has text or the buffer already holds text.
                if (line != null && !line.isEmpty() || !sb.toString().trim().isEmpty()) {
                    sb.append(System.lineSeparator());
                } else {
                    resSql.append(System.lineSeparator());
                }
                // A comment line ending with ';' does not close a statement.
                if (line == null || isSqlComment(line) || !line.trim().endsWith(";")) {
                    continue;
                }
                int inputLen = line.length();
                // Only the closing line's length is checked, not the whole statement. A line over
                // the limit, or one of at most one character such as a lone ";", makes the whole
                // file fail with null.
                if (inputLen > validLength || inputLen <= 1) {
                    LOGGER.warn("Migration of the following file exceeds the max Sql Length: {}", inputFile.toString());
                    return null;
                }
                convertor.reset();
                convertor.parse(sb.toString());
                SqlString str = convertor.convert();
                resSql.append(str.getSql());
                resSql.append(System.lineSeparator());
                sb.delete(0, sb.length());
            }
            convertor.reset();
            convertor.parse(sb.toString());
            SqlString str = convertor.convert();
            resSql.append(str.getSql());
            sb.delete(0, sb.length());
        } finally {
            // Closes the file even when parsing throws.
            LineIterator.closeQuietly(it);
        }
        return resSql.toString();
    }

    /**
     * An empty encodingFormat property falls back to UTF8.
     */
    private static String getEncodingFormat() {
        String encodingFormat = null;
        encodingFormat = ApplicationPropertyLoader.getStringProperty("encodingFormat");
        if (encodingFormat.equals("")) {
          encodingFormat = "UTF8";
          LOGGER.info("Files encoding is set to default UTF8");
        }
        LOGGER.info("Files encoding is set from configuration in Application properties file : {}",
            encodingFormat);
        return encodingFormat;
    }

    private static boolean isSqlComment(String sql) {
        String str = sql.trim();
        if (str.startsWith("#")) {
            return true;
        }
        if (str.startsWith("--")) {
            return true;
        }
        if (str.startsWith("*")) {
            return true;
        }
        if (str.startsWith("/*")) {
            return true;
        }
        if (str.startsWith("*/")) {
            return true;
        }
        return false;
    }
}
